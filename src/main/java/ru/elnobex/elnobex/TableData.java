/*
 * Shows the rows of one document, fetched as XML from a server, and lets the user filter them by
 * article. onCreate reads the table, action, doc and optional md extras, builds requestUrl from
 * the "setup" preferences, and wires a search field. The search field and a delayed first load
 * each start a GetXMLTask, which downloads off the main thread. In onPostExecute the task parses
 * each item element into a map, stores the maps in the items field and installs a new LazyAdapter.
 * Tapping a row opens ShowImage with that row's values, but only when action is an empty string.
 */
package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.elnobex.elnobex.adapters.LazyAdapter;
import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.utils.XMLParser;

public class TableData extends AppCompatActivity {
    String table;
	Activity host;
	ImageLoader imageLoader;
	LazyAdapter adapter;
	SharedPreferences pref;
	String query = "";
	EditText searchInput;
	String action;
	 ProgressBar spinner;
	 /**
	  * Zero means no md parameter is added to the request URL.
	  */
	 int mode = 0;
	 /**
	  * Holds the most recent search URL; being static, it is shared by every instance of this
	  * activity.
	  */
	 static String SerURL = null;
	 String doc;
	 String requestUrl;

	 /*
	 	ключи узлов XML
	  */
	static final String KEY_ITEM = "item";
	/**
	 * These constants are both the XML child tag names read from each item and the map keys that
	 * the click listener reads back.
	 */
	static final String KEY_THUMB_URL = "img";
	static final String KEY_ART = "art";
	static final String KEY_PRICE = "price";
	static final String KEY_QTYCOLLECT = "qtyCollect";
	static final String KEY_QTY = "qtyOrder";
	static final String KEY_ID = "id";
	ListView list;
	private ArrayList<HashMap<String, String>> items;
    @Override
    public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
		
		// mode is reset to 0 and only replaced when the md extra is present, so a missing key
		// keeps the URL free of md.
		final Bundle extras =  getIntent().getExtras();
        if (extras != null) {
        	table = extras.getString("table");
        	this.action = extras.getString("action");
        	this.doc = extras.getString("doc");
        	this.mode = 0;
        	if (extras.containsKey("md")) {
        		this.mode = extras.getInt("md");
				Log.e("md", String.valueOf(this.mode));
        	}
        }
       // The title prefix depends on table, and any unlisted table gets the default text; for
       // example, table "move" with doc "15" gives "Перемещение 15".
       switch (this.table) {
       case "invent" :
		   this.setTitle("Инвентаризация " + doc);
           break;
	   case "nedos" :
		   this.setTitle("Недостача заказа " + doc);
		   break;
	   case "order" :
		   this.setTitle("Содержимое заказа " + doc);
		   break;
	   case "move" :
		   this.setTitle("Перемещение " + doc);
		   break;
	   default:
		   this.setTitle("Недостача документа " + doc);
		   break;
       }

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The same imageLoader is passed to every LazyAdapter built in onPostExecute.
		imageLoader  = ImageLoader.getInstance();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        setContentView(R.layout.activity_table);
        searchInput =  (EditText) findViewById(R.id.inputSearch);
        spinner = (ProgressBar) findViewById(R.id.progressBar1);
        spinner.setVisibility(View.VISIBLE);
        list = (ListView) findViewById(R.id.list);
		
		pref = this.getSharedPreferences("setup", MODE_PRIVATE);
		final Config conf = new Config();
	
	    host = this;
	    requestUrl = conf.getUrl(pref,this.action);
		// For example, table "order", doc "15" and md 2 append "&table=order&doc=15&md=2" to the
		// base URL from Config; these values are appended as they are, without URL-encoding.
		requestUrl += "&table="+this.table+"&doc="+this.doc;
		if (this.mode!=0) requestUrl +="&md="+String.valueOf(this.mode);
		Log.e("urlt", requestUrl);
      searchInput.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						 
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
					    int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						  // Searching starts at 3 characters: "ab" sends nothing and the list
						  // keeps its rows, while "abc" requests requestUrl plus "&art=abc".
						  Integer l = 3;
						  counter = 1;
						 if (s.length() >= (l)){
							 try {
								// URL-encoding lets spaces and Cyrillic text travel in the query;
								// for example, "a b" becomes "a+b".
								query = URLEncoder.encode(s.toString(),"utf-8");
						      	SerURL =  requestUrl+"&art="+query;
						        // The list stays hidden behind the spinner until onPostExecute
						        // shows it again.
						        list.setVisibility(View.INVISIBLE);
						        spinner.setVisibility(View.VISIBLE);
								GetXMLTask task = new GetXMLTask(host);
								task.execute(SerURL);
										
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								
							}						 
						 } 
						  else  if (s.length() == 0){
								 try {
									query = URLEncoder.encode(s.toString(),"utf-8");
									// Clearing the field reloads the base requestUrl without any
									// art filter.
									SerURL =  requestUrl;
									list.setVisibility(View.INVISIBLE);
									spinner.setVisibility(View.VISIBLE);
									GetXMLTask task = new GetXMLTask(host);
									task.execute(SerURL);
											
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									
								}						 
							 } 
					}
				});

		
	
		  // The initial unfiltered load starts 400 ms after creation, through loadItems below.
		  new CountDownTimer(400, 400){

		            @Override
		            public void onTick(long millisUntilFinished) {
		            }

		            @Override
		            public void onFinish() {
		                 loadItems (host);
		            }
		        }.start();

    }

    /**
     * Loads requestUrl into the list.
     */
    public void loadItems(Activity view){
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		GetXMLTask task = new GetXMLTask(view);
		task.execute(requestUrl);
    	
    } 	
   private int counter = 1;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();
	 // The up arrow enabled in onCreate closes this screen and returns to the previous one.
	 if (id == android.R.id.home){	        
	        finish();
	        return true;
	    } 
	    return super.onOptionsItemSelected(item);
	}
 
    /**
     * Each answer replaces the shared items list, so it shows only its own rows, even when an
     * earlier search answers after a later one started. The click listener reads rows by position
     * from this same list, which matches the adapter's data.
     */
    private class GetXMLTask extends AsyncTask<String, Void, String>  {
    	private Activity context;
    	private Activity view;
           /**
            * The given activity is where onPostExecute later looks up the list and installs the
            * adapter.
            */
           public GetXMLTask(Activity host){
        	   this.view = host;
           }

        @Override
        protected String doInBackground(String... urls) {
            String output = null;
            XMLParser parser = new XMLParser();
            // Only the last URL's result is kept, and each caller here passes exactly one URL.
            for (String url : urls) {
            
            	output = parser.getXmlFromUrl(url);
            	
            }
			
			
            return output;
        }

        @SuppressLint("NewApi") @Override
        protected void onPostExecute(String output) {
        		XMLParser parser = new XMLParser();
            	// onPostExecute runs on the main thread, so XML parsing and list building happen
            	// there.
            	Document document = parser.getDomElement(output); 
                items = new ArrayList<HashMap<String, String>>();

                NodeList nl = document.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Element e = (Element) nl.item(i);
                    map.put(KEY_THUMB_URL, parser.getValue(e, KEY_THUMB_URL));
                    map.put(KEY_ART, parser.getValue(e, KEY_ART));
                    // The maps hold display strings, not raw numbers: price "120" becomes "120 р",
                    // and an expected quantity of "5" becomes "ожид 5 шт".
                    map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE) + " р");
                    map.put(KEY_QTY, "ожид "+parser.getValue(e, KEY_QTY)+ " шт");
                    map.put(KEY_QTYCOLLECT, "скан "+parser.getValue(e, KEY_QTYCOLLECT)+ " шт");
                    map.put(KEY_ID, parser.getValue(e, KEY_ID));
                    items.add(map);
                
                }
                   list = (ListView) view.findViewById(R.id.list);
      	          host = view;
                   // A new adapter is built for every response, so the list shows only the rows
                   // from the response that finished last.
                   adapter = new LazyAdapter(host, items,imageLoader,1,"0",pref,null,null);
                   list.setAdapter(adapter);
			spinner.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
					
			// Click event for single list row
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@SuppressLint("NewApi") 
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						view.setSoundEffectsEnabled(true);
						// position indexes items, the same list that was handed to the adapter, so
						// the tapped row and its map match.
						String img = items.get(position).get(KEY_THUMB_URL);
						String art = items.get(position).get(KEY_ART);
						String itId = items.get(position).get(KEY_ID);
						Log.e("img", table);
						Intent intent = new Intent(host,ShowImage.class);
						intent.putExtra("img",img);
						intent.putExtra("table",table);
						intent.putExtra("art",art);
						intent.putExtra("itId",itId);
						intent.putExtra("doc",doc);
						// ShowImage opens with request code 1 only when action is the empty
						// string; in every other case a tap does nothing.
						if (action.equals("")){
						startActivityForResult(intent, 1);
						}
						
					}
				});  
        }
    }
 
    
}
