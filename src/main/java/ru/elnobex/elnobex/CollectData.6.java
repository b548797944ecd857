package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;
import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.res.ErrActivity;
import ru.elnobex.elnobex.res.SucActivity;

public class CollectData extends AppCompatActivity {
	/**
	 * Static, so the last built URL is shared by all instances of this activity.
	 */
	static String SerURL=null;
	SharedPreferences pref;
	String doc;
	int user,tables,prec;
	Config conf = new Config();
	TextView qtyVal, itemId, skladF;
	ListView list;
	TextView res;
	EditText et;
	Activity host;
	ProgressBar pb;
	String partt;
	String action, action2, sklad, itId, bc, mesto, u, q;
	String table;
	Intent intent;
	int md;

	/**
	 * Handles one server reply on the UI thread. The reply's "state" decides whether to open
	 * another screen, return a result, or change action and send a follow-up request.
	 */
	private class SendDataToServer extends AsyncTask<Void, Integer, String>
	{
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			// The bar is hidden before parsing so it is also hidden after a failed parse. It is
			// shown again only when a follow-up request starts below.
			pb.setVisibility(ProgressBar.GONE);
			JSONObject jObject;
			// This local prec hides the field of the same name. It stays 0 when the response has
			// no "prec", and only this local is passed to the quantity screens.
			int state, prec = 0;
			try {
				Log.e("user",Integer.toString(user));
				Log.e("result",result);
				jObject = new JSONObject(result);
				// state, qty, mes and doc are read with get*, so a response missing any of them
				// throws JSONException. The switch and follow-up request are then skipped, leaving
				// only the progress bar hidden.
				state = jObject.getInt("state");
				if (jObject.has("prec")) prec = jObject.getInt("prec");
				// These four fields are reset on every response so an older response's item,
				// sklad, mesto or part cannot carry into this one. "0" and "" stand for absent.
				itId = "0";
				if (jObject.has("itemId")) itId = jObject.getString("itemId");
				sklad = "0";
				if (jObject.has("sklad")) sklad = jObject.getString("sklad");
				mesto = "";
				if (jObject.has("mesto")) mesto = jObject.getString("mesto");
				partt = "";
				if (jObject.has("part")) partt = jObject.getString("part");
				String qty = jObject.getString("qty");
				// The qty field is required and must parse as a float (for example "2.5" gives
				// 2.5f). Only JSON and encoding errors are caught below.
				float qtyy = Float.parseFloat(qty);
				String mes = jObject.getString("mes");
				doc = jObject.getString("doc");

				res.setVisibility(res.VISIBLE);
				itemId = (TextView) findViewById(R.id.itemId);
				skladF = (TextView) findViewById(R.id.mp);
				Log.e("state", String.valueOf(state));
				Log.e("state", action);

				// the server's state code selects the next step
				switch (state) {
					case 1:
						Log.e("mes", "start act qty " + qtyy);
						intent = new Intent(CollectData.this, QtyActivity.class);
						intent.putExtra("action", action);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("qty", qtyy);
						intent.putExtra("mes", mes);
						intent.putExtra("prec", prec);
						intent.putExtra("item", itId);
						intent.putExtra("sklad", sklad);
						startActivityForResult(intent, 1);
						break;
					case 2:  // ошибка
						res.setText(mes);
						intent = new Intent(CollectData.this, ErrActivity.class);
						intent.putExtra("mes", mes);
						startActivity(intent);
						break;
					case 3:
						res.setText(mes);
						intent = new Intent(CollectData.this, SucActivity.class);
						intent.putExtra("mes", mes);
						startActivity(intent);
						break;
					case 4:
						res.setText(mes);
						break;
					case 5:
						// Cases that only reassign action set up the next scan. The tables == 0
						// block below already sees the new value within this same call.
						action="addOsnPlGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						break;
					case 6:
						action="addPlGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						break;
					case 7:
						action="delOsnPlGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						break;
					case 8:
						action="delPlGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						break;
					case 9: {
						// This local action2 shadows the field. It only names the step for
						// QtyActivity. The field action2 used in the follow-up URLs is left
						// unchanged.
						String action2 = "changeItemQty";
						Log.e("urlTata", "start act qty ");
						intent = new Intent(CollectData.this, QtyActivity.class);
						intent.putExtra("action", action2);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("item", itId);
						intent.putExtra("mes", mes);
						intent.putExtra("prec", prec);
						// Request codes 1, 37, 38 and 39 tell the returning screens apart in
						// onActivityResult. States 19 and 20 share 39 and differ only by the
						// hidePart extra.
						startActivityForResult(intent, 37);
						break;
					}
					case 11:
						action="addDPDGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId+"_"+qty);
						Log.e("sklad",sklad);
						skladF.setText(sklad);
						break;
					case 12:
						action="scanDPD";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText("");
						Log.e("sklad",sklad);
						break;
					case 13:
						action="scanPLACE";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText("");
						Log.e("sklad",sklad);
						break;
					case 14:
						action="addPLACEGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText("");
						Log.e("sklad",sklad);
						break;
					case 15:
						action="addOsnPlMvGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						Log.e("sklad",sklad);
						break;
					case 16: {
						String action2 = "addOsnPlMvGoVal";
						Log.e("urlTata", "start act qty ");
						intent = new Intent(CollectData.this, QtyActivityPart.class);
						intent.putExtra("action", action2);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("item", itId);
						intent.putExtra("mes", mes);
						intent.putExtra("sklad", sklad);
						intent.putExtra("prec", prec);
						startActivityForResult(intent, 38);
						break;
					}
					case 17:
						res.setText(mes);
						action="addOsnPlMv";
						intent = new Intent(CollectData.this, SucActivity.class);
						intent.putExtra("mes", mes);
						startActivity(intent);
						break;
					case 18:
						action="itPlMvGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						Log.e("sklad",sklad);
						list.setVisibility(list.VISIBLE);
						break;
					case 19: {
						String action2 = "";
						Log.e("urlTata", "start act qty ");
						intent = new Intent(CollectData.this, QtyActivityPart.class);
						intent.putExtra("action", action2);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("item", itId);
						intent.putExtra("mes", mes);
						intent.putExtra("sklad", sklad);
						intent.putExtra("prec", prec);
						intent.putExtra("hidePart", 1);
						startActivityForResult(intent, 39);
						break;
					}
					case 20: {
						String action2 = "";
						Log.e("urlTata", "start act qty ");
						intent = new Intent(CollectData.this, QtyActivityPart.class);
						intent.putExtra("action", action2);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("item", itId);
						intent.putExtra("mes", mes);
						intent.putExtra("sklad", sklad);
						intent.putExtra("prec", prec);
						intent.putExtra("hidePart", 0);
						startActivityForResult(intent, 39);
						break;
					}
					case 21:
						action="itPlMvGoDone";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						qtyVal.setText(qty);
						Log.e("sklad",sklad);
						list.setVisibility(list.VISIBLE);
						break;
					case 22:
						res.setText(mes);
						action="itPlMv";
						itemId.setText("");
						qtyVal.setText("");
						intent = new Intent(CollectData.this, SucActivity.class);
						intent.putExtra("mes", mes);
						list.setVisibility(list.VISIBLE);
						startActivity(intent);
						break;
					case 23:
						// States 23 to 25 end this screen and hand the server's doc value back to
						// the caller under the key that caller expects.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("place", mes);
						returnIntent.putExtra("placeId", doc);
						setResult(RESULT_OK, returnIntent);
						finish();
						break;
					case 24:
						Intent returnIntent2 = new Intent();
						returnIntent2.putExtra("place", mes);
						returnIntent2.putExtra("rowId", doc);
						returnIntent2.putExtra("md", md);
						setResult(RESULT_OK, returnIntent2);
						finish();
						break;
					case 25:
						Intent returnIntent3 = new Intent();
						// Both "bc" and "doc" carry the same doc value.
						returnIntent3.putExtra("bc", doc);
						returnIntent3.putExtra("doc",doc);
						Log.e("getItId",doc);
						setResult(RESULT_OK, returnIntent3);
						finish();
						break;
				}
				Log.e("tables", String.valueOf(tables));
				// The follow-up request uses action after the switch may have changed it. Several
				// branches can match only if action held that value before this response.
				if (tables == 0) {
					if (action.equals("collectOrder")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&doc="+doc;
						// Only the scanned text is URL-encoded. table, doc, user, sklad and mesto
						// go into the URL as they are.
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("changeItemQty")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&doc="+doc;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("collectPrihod")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&doc="+doc;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("Sell")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("sell",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("MoveM")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("MoveM",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("MoveMSort")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("MoveMSort",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("Inventt")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("inventt",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					if (action.equals("scanDPD")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user+"&mp="+sklad;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("scanDPD",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}
					Log.e("action now",action);

					// These two actions load their list through GetXMLTaskDocsMv rather than
					// GetXMLTask.
					if (action.equals("itPlMv")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("scanDPD",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTaskDocsMv(host).execute(SerURL);
					}
					if (action.equals("itPlMvGoDone")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user;
						q=URLEncoder.encode(et.getText().toString(), "utf-8");
						SerURL = u + "&art=" + q;
						list.setVisibility(list.VISIBLE);
						Log.e("scanDPD",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTaskDocsMv(host).execute(SerURL);
					}

					if(action.equals("getMestoInfo")){
						// Overwriting the field makes "getMestoInfo" the table for every later
						// request from this screen too.
						table="getMestoInfo";
						Log.e("action2",action2);
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&user="+user+"&mesto="+mesto+"&sklad="+sklad;
						SerURL = u;
						list.setVisibility(list.VISIBLE);
						Log.e("getMestoInfo table",u);
						pb.setVisibility(ProgressBar.VISIBLE);
						new GetXMLTask(host).execute(SerURL);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
