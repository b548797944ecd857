package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.elnobex.elnobex.adapters.DocsAdapter;
import ru.elnobex.elnobex.adapters.LazyAdapter;
import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.http.AndroidMultiPartEntity;
import ru.elnobex.elnobex.utils.XMLParser;

/**
 * This screen lists documents or items fetched as XML from the configured server and sends item
 * moves back. Which task runs and how rows behave depends on action.
 */
public class CollectData extends AppCompatActivity{
	
	Config conf = new Config();
	private ArrayList<HashMap<String, String>> items,docs;
	ProgressBar pb;
	ListView list;
	TextView qtyVal;
	TextView itemId,rdisc;
	Activity a, host;
	LazyAdapter adapter;
	DocsAdapter docsadapter;
	SharedPreferences setup;
	ImageLoader imageLoader;
	TextView mestoId,res;
	Intent intent,output;
	String bc;
	String itId;
	SharedPreferences pref;
	int user;
	String doc,table;
	EditText et;
	String q,art,u,sklad;
	float totalSize;
	final MainActivity parent = new MainActivity();
	String action;

	
	private class GetXMLTaskDocsMv extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTaskDocsMv(Activity view) {
			this.view = view;
			// The list is replaced when the task is built, so each run starts empty. The click
			// listener indexes docs by the same positions the adapter shows.
			docs = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			XMLParser parser = new XMLParser();

			// If several URLs are passed, only the last response is kept.
			for (String url : urls) {
				xml = parser.getXmlFromUrl(url); // getting XML
			}
			return xml;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();

			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName("doc");
			

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put("docNum", parser.getValue(e, "docNum"));
				map.put("docInfo", parser.getValue(e, "docInfo"));
				map.put("dType", parser.getValue(e, "dType"));
				map.put("sklad", parser.getValue(e, "sklad"));
				map.put("item", parser.getValue(e, "item"));
				map.put("place", parser.getValue(e, "place"));
				map.put("qtymv", parser.getValue(e, "qtymv"));
				map.put("partiya", parser.getValue(e, "partiya"));
				docs.add(map);
			}
			list = (ListView) view.findViewById(R.id.list);
			host = view;
			docsadapter = new DocsAdapter(host, docs);
			list.setAdapter(docsadapter);

			pb.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi") 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					String place = docs.get(position).get("place");
					String item = docs.get(position).get("item");
					String qty = docs.get(position).get("qtymv");
					String part = docs.get(position).get("partiya");

					// The tapped row's place becomes bc, and its item, qty and part are sent as a
					// move with doc=0.
					Log.e("data",place + " " + item + " " + qty);
					bc = place;
					
					action = "itPlMvGoSet";
					u = conf.getUrl(setup, action);
					String ItId = item;
					itemId.setText(ItId);
					qtyVal.setText(qty);
					q = qty;
					// Only bc is URL-encoded here. Item, qty, part and sklad go into the query
					// string as the server gave them.
					u = u + "&bc="+URLEncoder.encode(bc)+"&doc=0&user="+user+"&item="+ItId+"&qty="+q+"&part="+part+"&sklad="+sklad;
					Log.e("urltata",u);
					
					// The progress bar shows and the list hides while the move request runs.
					pb.setVisibility(View.VISIBLE);
					// SendDataToServer reads the fields u and bc when it runs, so both are fully
					// set above before the task starts.
					new SendDataToServer().execute();
					list.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	
	private class GetXMLTaskDocs extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTaskDocs(Activity view) {
			this.view = view;
			docs = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			XMLParser parser = new XMLParser();

			for (String url : urls) {
				xml = parser.getXmlFromUrl(url); // getting XML
			}
			return xml;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();

			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName("doc");
			

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put("docNum", parser.getValue(e, "docNum"));
				map.put("docInfo", parser.getValue(e, "docInfo"));
				map.put("dType", parser.getValue(e, "dType"));
				map.put("sklad", parser.getValue(e, "sklad"));
				docs.add(map);
			}
			list = (ListView) view.findViewById(R.id.list);
			host = view;
			docsadapter = new DocsAdapter(host, docs);
			list.setAdapter(docsadapter);

			pb.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi") 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String onum = docs.get(position).get("docNum");
					output = new Intent();
					Log.e("res",onum);
					output.putExtra("barcodeStr", onum);
					// The chosen document number goes back to the caller under "barcodeStr", and
					// the screen closes.
					setResult(RESULT_OK, output);
					finish();
				}
			});
		}
	}
	
	private class GetXMLTask extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTask(Activity view) {
			this.view = view;
			// Items is reset per task. The totals below count only this response.
			items = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			XMLParser parser = new XMLParser();

			for (String url : urls) {
				xml = parser.getXmlFromUrl(url); // getting XML
			}
			return xml;
		}

		@Override
		@SuppressLint("NewApi") 
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();

			Document docc = parser.getDomElement(xml);
			NodeList nl = docc.getElementsByTagName("item");
			// The first <items> element carries the from and to places as attributes. getAttribute
			// returns "" when one is missing, which the checks below rely on.
			Element it = (Element)docc.getElementsByTagName("items").item(0); 
			String plfr = it.getAttribute("mestoS");
			String plto = it.getAttribute("mestoNa");
			Log.e("plfr",plfr);
			Log.e("plto",plto);
			double sum = 0, disc=0, qty=0;
			Log.e("action",action);
			DecimalFormat df = new DecimalFormat("#,##0.00 ");

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put("img", parser.getValue(e, "img"));
				map.put("art", parser.getValue(e, "art"));
				map.put("marka", parser.getValue(e, "marka"));
				map.put("priceold", parser.getValue(e, "priceold"));
				map.put("id", parser.getValue(e, "id"));
				// The pattern groups thousands and keeps two decimals. For example, 1234.5 becomes
				// "1,234.50 р", with locale-dependent separators.
				map.put("price", df.format(Float.valueOf(parser.getValue(e, "price"))) + " р");
				
				if(action.equals("Sell")){
					map.put("qtyOrder", parser.getValue(e, "qtyOrder") + " шт");
					map.put("qtyCollect","");
				}
				else{
					map.put("qtyOrder", "ожид " + parser.getValue(e, "qtyOrder") + " шт");
					map.put("qtyCollect","скан " + parser.getValue(e, "qtyCollect") + " шт");
				}
				map.put("qtyBook", "бронь " + parser.getValue(e, "qtyBook") +" шт");
				map.put("rowId", parser.getValue(e, "rowId"));
				map.put("mesto", parser.getValue(e, "mesto"));
				map.put("mestos", parser.getValue(e, "mestos"));
				map.put("placeDost", parser.getValue(e, "placeDost"));
				items.add(map);
				// These parse the raw values, so an empty or non-numeric qtyOrder, price or
				// priceold throws NumberFormatException here.
				float ff = Float.valueOf(parser.getValue(e, "qtyOrder").trim());
				float fp = Float.valueOf(parser.getValue(e, "price").trim());
				float fpp = Float.valueOf(parser.getValue(e, "priceold").trim());
				// With qtyOrder 3, price 90 and priceold 100, sum grows by 270, qty by 3 and disc
				// by 30.
				sum += ff * fp;
				qty += ff;
				disc += (fpp - fp) * ff;
			}
			list = (ListView) view.findViewById(R.id.list);
			host = view;
			res = (TextView) findViewById(R.id.scanRes);
			
			// If the layout has no scanRes view, res is null. The exception is swallowed so the
			// list still loads.
			try{
				rdisc = (TextView) findViewById(R.id.scanDisc);
				if(!action.equals("getMestoInfo")){
					res.setText("итого: " + (df.format(qty))+"шт");
				}
			}
			catch(NullPointerException ex){

			}
			
			// Any action not listed keeps row type 1. The chosen type is passed to LazyAdapter.
			int rowType = 1;
			if(action.equals("Sell")) rowType = 2;
			if(action.equals("Inventt")) rowType = 3;
			if(action.equals("MoveM")) {
				rowType = 5;
				// rdisc and mestoId are only set for these two actions, and only when the server
				// sent a non-empty place.
				if(!plfr.equals("")) rdisc.setText("место с "+plfr);
			if(!plto.equals("")) mestoId.setText("место на "+plto);
			}
			
			if(action.equals("MoveMSort")) {
				rowType = 6;
				if(!plfr.equals("")) rdisc.setText("склад с "+plfr);
			if(!plto.equals("")) mestoId.setText("склад на "+plto);
			}
			if(action.equals("scanDPD")) rowType = 4;
			if(action.equals("getMestoInfo")) rowType = 7;
			adapter = new LazyAdapter(host, items, imageLoader, rowType, String.valueOf(user), pref, res,et);

			list.setAdapter(adapter);

			pb.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi") 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getChildCount covers only the rows currently on screen. The visible rows are
					// reset to grey before the tapped row is highlighted.
					for (int i = 0; i < parent.getChildCount(); i++) {
						parent.getChildAt(i).setBackgroundColor(Color.rgb(241,241,242));
					}

					view.setBackgroundColor(Color.rgb(255,248,196));
					view.setSoundEffectsEnabled(true);
					String img = items.get(position).get("img");
					String marka = items.get(position).get("marka");
					String art = items.get(position).get("art");
					String itId = items.get(position).get("id");
					Log.e("itemId",itId);
					Log.e("action",action);
					Intent intent = new Intent(host, ShowImage.class);
					intent.putExtra("img", img);
					intent.putExtra("marka", marka);
					intent.putExtra("art", art);
					intent.putExtra("table", table);
					intent.putExtra("doc", doc);
					intent.putExtra("itId", itId);
					intent.putExtra("action", action);
					// Request code 33 marks the result as coming from ShowImage.
					startActivityForResult(intent, 33);
				}
			});
		}
	}
	
	private class SendDataToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendData();
		}

		private String sendData() {
			HttpClient httpclient = new DefaultHttpClient();
			Log.e("uREQ",u);
			HttpPost httppost = new HttpPost(u);
			String responseString;
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// totalSize is a float, so this division is not truncated. For
								// example, 512 of 2048 bytes gives 0.25, which publishes 25.
								publishProgress((int) ((num / totalSize) * 100));
							}
						});

				URLEncoder.encode(Integer.toString(user), "UTF-8");
				URLEncoder.encode(doc,"UTF-8");
				URLEncoder.encode(bc,"UTF-8");

				// transferred() divides by totalSize, so it must hold the entity length before
				// execute starts sending.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				final int statusCode = response.getStatusLine().getStatusCode();
				// Non-200 statuses and exceptions are returned as text instead of being thrown, so
				// the background thread never fails.
				if (statusCode == 200) {
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "+ statusCode;
				}
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			} catch (RuntimeException e) {
				responseString = e.toString();
			}
			return responseString;
		}
	}
}
