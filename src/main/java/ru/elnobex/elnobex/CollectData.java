/*
 * Runs one barcode-driven warehouse screen whose behavior is picked by the "action" extra.
 * onCreate chooses a title and a layout, and in scanner mode it wires the search fields, buttons
 * and autocomplete pickers that action needs. Barcodes arrive through the broadcast receiver
 * registered in onResume and are turned into a request URL stored in the shared field u.
 * SendDataToServer posts that URL and reads a JSON reply whose state code can open a quantity,
 * error or success screen, move action to its next step, or return a result and finish. The list
 * tasks fetch XML from u or SerURL, rebuild their rows and attach click handlers. onActivityResult
 * turns results from child screens, often other CollectData instances, into new requests or label
 * changes, so action, doc, sklad, bc and u always hold whatever the previous step left in them.
 */
package ru.elnobex.elnobex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.device.ScanDevice;
import android.device.ScanManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import ru.elnobex.elnobex.adapters.DocsAdapter;
import ru.elnobex.elnobex.adapters.LazyAdapter;
import ru.elnobex.elnobex.adapters.SuggestionAdapter;
import ru.elnobex.elnobex.conf.Config;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import java.net.URLEncoder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.UnsupportedEncodingException;
import org.json.JSONException;
import org.json.JSONObject;
import ru.elnobex.elnobex.adapters.SuggestGetSet;
import ru.elnobex.elnobex.zxing.IntentIntegrator;
import android.content.IntentFilter;
import android.view.MenuItem;
import ru.elnobex.elnobex.zxing.IntentResult;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import java.io.IOException;
import java.text.DecimalFormat;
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
import ru.elnobex.elnobex.http.AndroidMultiPartEntity;
import ru.elnobex.elnobex.utils.XMLParser;
import ru.elnobex.elnobex.res.ErrActivity;
import ru.elnobex.elnobex.res.SucActivity;

/**
 * Each instance serves one flow, named by its action extra. Place, warehouse and item pickers are
 * started as new CollectData instances with their own action and report back through setResult, so
 * one instance of this screen is often stacked on top of another. Static fields such as SerURL and
 * SCAN_ACTION are therefore shared between the caller and the picker, while all other fields
 * belong to one instance.
 */
public class CollectData extends AppCompatActivity {

    /**
     * Row adapter for the item lists built by GetXMLTask. It is replaced on every item reply, and
     * onActivityResult later updates it in place for request codes 41, 46 and 47 and then redraws
     * it. Those result codes therefore expect an item list to have loaded first.
     */
    LazyAdapter adapter;
    /**
     * Adapter for the document lists. GetXMLTaskDocs and GetXMLTaskDocsMv build a new one on each
     * reply, over the docs rows that their click handlers read.
     */
    DocsAdapter docsadapter;
    /**
     * Autocomplete adapter for whichever picker the current action sets up. The int passed to its
     * constructor selects the kind of suggestion: 1 for items, 4 for places, 5 for warehouses, 6
     * and 7 for take and put places, and 8 for places filtered by warehouse. The selection
     * handlers read the chosen entry back by position through getAllUpdatedSuggestion.
     */
    SuggestionAdapter sadapter;
    /**
     * Builds endpoint URLs from the setup preferences and an endpoint name. Every request in this
     * class adds its parameters to the returned string with a leading '&'.
     */
    Config conf = new Config();
    /**
     * Last list URL sent by a search, a reload or a reply follow-up. Because it is static, every
     * CollectData instance shares it, including picker screens stacked on top of a list.
     */
    static String SerURL = null;
    /**
     * The "setup" preferences, assigned only in the onCreate branches that build list or picker
     * URLs. The search watchers, the reply follow-up and LazyAdapter read it. Flows that never
     * assign it leave it null.
     */
    SharedPreferences pref;

    /**
     * Broadcast action the receiver listens for. Every onCreate sets it from the same setup values
     * before onResume builds the filter, so sharing it as a static value gives every instance the
     * same action.
     */
    private static String SCAN_ACTION = "";

    /**
     * These keys name the map entries that the list tasks fill. The tasks write the same names as
     * literal strings, so renaming a key on one side means renaming it on the other.
     */
    static final String KEY_ID = "id";
    static final String KEY_QTY = "qtyOrder";
    static final String KEY_QTYBOOK = "qtyBook";
    static final String KEY_QTYCOLLECT = "qtyCollect";
    static final String KEY_ART = "art";
    static final String KEY_MESTOS = "mestos";
    static final String KEY_PLDOST = "placeDost";
    static final String KEY_MARKA = "marka";
    static final String KEY_PRICE = "price";
    static final String KEY_PRICEOLD = "priceold";
    static final String KEY_ROWID = "rowId";
    static final String KEY_MESTO = "mesto";
    static final String KEY_ITEM = "item";
    static final String KEY_ITEMS = "items";
    static final String KEY_DOC = "doc";
    static final String KEY_DOC_NUM = "docNum";
    static final String KEY_DOC_QTY = "qtymv";
    static final String KEY_DOC_PART = "partiya";
    static final String KEY_DOC_PLACE = "place";
    static final String KEY_SKLAD = "sklad";
    static final String KEY_DEL_TYPE = "dType";
    static final String KEY_DOC_INFO = "docInfo";
    static final String KEY_THUMB_URL = "img";


    /**
     * State shared by all flows. action is the current step and is changed by server replies.
     * action2 is the list endpoint name. u is the URL the next task sends. bc is the last scanned
     * code or picked id. doc and sklad start from the extras and are later replaced by reply
     * values. mesto and partt carry reply data into the next scan of the move flow.
     */
    String action, action2, mesto, table, doc, q, partt, barcodeStr, art, ustr, chItem, itId, u, bc;
    ListView list;
    /**
     * View references fetched for the current layout. Any view that the chosen layout branch does
     * not look up stays null, so code reached from another flow works only when the action set the
     * view it touches.
     */
    TextView itemId, mestoId, rdisc, qtyVal, res, skladF;
    /**
     * Progress bar of the current layout. Code that starts a request shows it, and the list tasks,
     * SendDataToServer and requestFailed hide it when their work ends.
     */
    ProgressBar pb;
    ImageLoader imageLoader;
    Button scan, send, chooseit, mesta, mestona, clear;
    AutoCompleteTextView itemss, mestas, sklads;
    /**
     * mode is 0 for the camera layout and 1 for the scanner layouts. tables set to 0 means the
     * list and search box are shown. md comes from the extras, is sent in move URLs and is
     * returned by reply state 24. user is the logged-in id sent with almost every request.
     */
    int mode, tables, md, prec, user, showTable;
    ScanDevice sm;
    /**
     * Content length of the posted entity. The upload progress callback divides the bytes
     * transferred by it to get a percentage.
     */
    float totalSize;
    EditText et;
    /**
     * intent holds the last child screen started from a server reply. output carries the
     * "barcodeStr" result that the number-reading actions return to their caller.
     */
    Intent intent, output;
    Activity a;

    // Массив для списка
    private ArrayList<HashMap<String, String>> items;
    /**
     * Rows of the last document reply. The document list click handlers index it by adapter
     * position, so it must be the same list the adapter was built from; each reply replaces both
     * together.
     */
    private ArrayList<HashMap<String, String>> docs;
    /**
     * Activity passed to the list tasks, adapters and pickers. It is set to this in each branch
     * that needs it, and every list reply sets it again from the task's view.
     */
    Activity host;
    /**
     * login holds the user id under "user". setup holds the device settings mode, tables, lib and
     * ustr, and is also handed to conf.getUrl for scan URLs.
     */
    SharedPreferences login;
    SharedPreferences setup;
    /**
     * sklad defaults to "0" and skladName to an empty string when the extras omit them. sklad is
     * later overwritten by each server reply, falling back to "0" when the reply has no sklad key.
     */
    String sklad, skladName;

    //Scanner
    private ScanManager mScanManager;
    /**
     * Set to true in onCreate and on each broadcast that carries a barcode, and set to false in
     * onPause after decoding is stopped on ScanManager devices.
     */
    private boolean isScaning = false;
    private boolean bContinuousScan;
    /**
     * Reset to 1 by each search watcher on every edit of the box.
     */
    private int counter = 1;

    /**
     * Supplies getSklad for the quantity result that comes back under request code 1.
     */
    final MainActivity parent = new MainActivity();

    // Receives scanned barcodes and handles them according to the current action
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        // Reads the barcode in one of two ways, chosen by the ustr setting; each way tries several
        // extras in turn. It then dispatches on action. Most cases build a URL in u and start
        // SendDataToServer, while changeItem and the get...Num cases hand the code straight back
        // to the caller and finish.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Logs the context, the intent and every extra before anything is read, which shows
            // which extra key a given device actually used.
            Log.e("contexttt", String.valueOf(context));
            Log.e("intenttt", String.valueOf(intent));

            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.e("extrass", key + " : " + (value != null ? value : "NULL"));
                }
            }

            // ustr is read from setup in onCreate, and onCreate runs before onResume registers
            // this receiver, so ustr is set whenever a broadcast can arrive.
            Log.e("ustr", ustr);
            // Reset on each broadcast so that a value from an earlier scan cannot carry over into
            // this one.
            barcodeStr = "null";
            // This is a contains test, unlike the exact string switch in onCreate and initScan, so
            // any ustr holding this text takes the first branch.
            if (ustr.contains("caribian")) {
                try {
                    // If the extra is missing the call returns null and reading length throws.
                    // Control then passes to the fallback extras in the catch block.
                    byte[] barocode = intent.getByteArrayExtra("scanContext");
                    int barocodelen = barocode.length;
                    // Decodes the whole array with the platform default charset. This extra comes
                    // without a length, so every byte is used.
                    barcodeStr = new String(barocode, 0, barocodelen);
                    // Whitespace anywhere in the code is removed. For example, "12 34\n" becomes
                    // "1234" before it is sent or returned.
                    barcodeStr = barcodeStr.replaceAll("\\s+", "");
                    Log.e("res", barcodeStr);
                    // A device with no notification sound, or a sound that fails to play, keeps
                    // the code read above.
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception ringEx) {
                        Log.e("ringtone", String.valueOf(ringEx));
                    }
                } catch (Exception ex) {
                    Log.e("No DD", "onReceive scanner - null raw data");
                    try {
                        // Second source: a byte array with a separate "length" extra. Without the
                        // length extra the count is 0 and the result is an empty string. An empty
                        // string is not null, so it still passes the null check and reaches the
                        // action switch.
                        byte[] barocode = intent.getByteArrayExtra("barocode");
                        int barocodelen = intent.getIntExtra("length", 0);
                        barcodeStr = new String(barocode, 0, barocodelen);
                    } catch (Exception eex) {
                        try {
                            // Last source for this branch: a plain string extra. It is null when
                            // absent, and the null check below then ends the broadcast.
                            barcodeStr = intent.getStringExtra("DATA");
                            Log.e("barcodeStr", barcodeStr);
                        } catch (Exception ewx) {
                            Log.e("No DD by DATA", "onReceive scanner - null raw data");
                        }
                    }
                }
            }
            else{
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        Log.e("extrass", key + " : " + (value != null ? value : "NULL"));
                    }
                }

                try {
                    // Decodes only the first length bytes. A length larger than the array throws,
                    // which moves on to the string extras below.
                    byte[] barocode = intent.getByteArrayExtra("barcode");
                    // length defaults to 0. An array sent without a length extra therefore gives
                    // an empty code rather than falling through to the other extras.
                    int barocodelen = intent.getIntExtra("length", 0);
                    barcodeStr = new String(barocode, 0, barocodelen);
                    Log.e("barcodeStr", barcodeStr);
                } catch (Exception ex) {
                    Log.e("No DD", "onReceive scanner - null raw data");
                    try {
                        // Fallback string extra, tried when the byte array is missing or its
                        // length is out of range.
                        barcodeStr = intent.getStringExtra("m3scannerdata");
                        Log.e("barcodeStr", barcodeStr);
                    } catch (Exception eex) {
                        Log.e("No DD by DATA", "onReceive scanner - null raw data");
                        try {
                            barcodeStr = intent.getStringExtra("DATA");
                            Log.e("barcodeStr", barcodeStr);
                        } catch (Exception eeeex) {
                            Log.e("No DD by DATA", "onReceive scanner - null raw data");
                        }
                    }
                }

            }

            // A broadcast that carries no barcode is not a scan.
            if (barcodeStr == null) return;
            // Set on every broadcast that carries a barcode.
            isScaning = true;
            Log.e("action", action);

            // The switch uses the current action, which server replies may have changed since
            // onCreate. The same screen therefore sends each scan to a different endpoint as a
            // flow moves through its steps.
            switch (action) {
                // Item information: only user and the encoded code are sent. The reply's state
                // decides which screen or message appears.
                case "getInfo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    // The try covers a layout that has no list view, where list is still null.
                    try{
                        list.setVisibility(View.INVISIBLE);
                    }
                    catch (NullPointerException e){
                        ;
                    }

                    // SendDataToServer reads the field u when it runs, so u must be fully built
                    // before execute is called here and in every other case.
                    new SendDataToServer().execute();
                    break;

                // Place information: the warehouse from the extras or from the last reply goes
                // with the scanned place. The follow-up after the reply loads the place's
                // contents.
                case "getMestoInfo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    new SendDataToServer().execute();
                    break;

                // First step of setting a main place. Reply state 5 switches action to addOsnPlGo
                // and shows the item id, so the next scan is taken as the place.
                case "addOsnPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Pickup-point collection sends sklad as mp. Reply state 11 moves to addDPDGo, and
                // states 12 and 13 set action back to scanDPD or scanPLACE.
                case "scanDPD":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&mp=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Placing a unit: the scanned code is also the mp value. Reply state 14 moves to
                // addPLACEGo.
                case "scanPLACE":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&mp=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    // The scanned code is shown in skladF, and the addPLACEGo and addDPDGo steps
                    // later read it back as sklad.
                    skladF.setText(bc);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Second pickup step. item and sklad come from the labels that reply state 11
                // filled, so the previous reply decides what this scan sends. For example, after
                // state 11 with itemId 57 and qty 3, item=57_3 is sent.
                case "addDPDGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    String item = itemId.getText().toString();
                    sklad = skladF.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Same shape as addDPDGo, but reached through reply state 14, which clears itemId.
                // The item parameter is therefore empty unless another step has filled the label
                // since.
                case "addPLACEGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    sklad = skladF.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Second step of a main place, entered through reply state 5. The item is the id
                // that reply put in itemId, and bc is the place just scanned.
                case "addOsnPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    // finish() runs before the request is started, so the screen is closing while
                    // the request is still being sent.
                    finish();
                    new SendDataToServer().execute();
                    break;

                // First step for an extra place. Reply state 6 switches action to addPlGo.
                case "addPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user +  "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Second step for an extra place, entered from reply state 6 with itemId holding
                // the item.
                case "addPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // First step of removing a main place. Reply state 7 switches action to
                // delOsnPlGo.
                case "delOsnPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Second step of removing a main place. As in addOsnPlGo, finish() comes before
                // the request is started.
                case "delOsnPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    finish();
                    new SendDataToServer().execute();
                    break;

                // First step of removing an extra place. Reply state 8 switches action to delPlGo.
                case "delPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Placement flow. Reply state 15 moves on to addOsnPlMvGo, and state 16 opens the
                // quantity-and-part screen under request code 38.
                case "addOsnPlMv":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Move between places. The list is hidden while the request runs. Reply states 18
                // to 22 walk the move through itPlMvGo, quantity entry and itPlMvGoDone, and the
                // follow-up reloads the list through GetXMLTaskDocsMv.
                case "itPlMv":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Entered from reply state 18. Reply states 19 and 20 open the part screen under
                // request code 39.
                case "itPlMvGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Final move scan. It sends the place, quantity and part left by reply state 21:
                // mesto and partt from that reply's fields, and q from the qtyVal label.
                case "itPlMvGoDone":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    q = qtyVal.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&mesto="+mesto+"&qty="+q+"&part="+partt+"&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "addOsnPlMvGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "delPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // No request here. The item being replaced, the document and the new code go back
                // to the screen that started this one with request code 35, and that screen then
                // sends changeItem.
                case "changeItem":
                    bc = barcodeStr;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("item", chItem);
                    resultIntent.putExtra("doc", doc);
                    resultIntent.putExtra ("waitForChangeQty", "1");
                    resultIntent.putExtra ("bc", bc);

                    // setResult must come before finish so that the caller receives the extras.
                    CollectData.this.setResult(RESULT_OK, resultIntent);
                    finish();

                    break;

                case "raspak":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Sell, MoveM, MoveMSort and Inventt send only user and the code. The list stays
                // hidden until the reply follow-up reloads it with the current search text.
                case "Sell"://sell
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for sell", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "MoveM":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for MoveM", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "MoveMSort":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for MoveMSort", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "Inventt"://inventt
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for inventt", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Place and warehouse pickers: the scanned code goes to the server, and the screen
                // closes only when the reply's state is 23, 24 or 25, which return values to the
                // caller.
                case "getPrMestoNum":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getPrMestoNum", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "getMvMestoNumS":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getMvMestoNumS", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "getMvMestoNumNa":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getMvMestoNumNa", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // From this case on, the inventory and sort-move place pickers also send the doc
                // extra with the code.
                case "getInMestoNum":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getInMestoNum", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "getMvMestoNumPut":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getMvMestoNumPut", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "getMvMestoNumTake":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata for getMvMestoNumTake", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Sends the code for doc and closes the screen before the request is started.
                case "setIdSh":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    finish();
                    new SendDataToServer().execute();
                    break;

                // Document flows send doc, user and the code. A reply with state 1 asks for a
                // quantity, and when tables is 0 the follow-up reloads the list for the
                // collectOrder and collectPrihod actions.
                case "collectOrder":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "addOrder":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "collectReturn":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "collectPrihod":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Move flows also send md, taken from the extras or 0.
                case "collectMove":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user;
                    u += "&md=" + String.valueOf(md) + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "collectMoveIn":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user;
                    u += "&md=" + String.valueOf(md) + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "collectInvent":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                // Number readers return the code as "barcodeStr" without contacting the server. A
                // row click in the document list returns the same extra, so the caller cannot tell
                // which was used.
                case "getOrderNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();
                    break;

                case "getInventNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();

                    break;

                case "getPrihodNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();

                    break;

                case "getMoveNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();

                    break;

                case "getMoveInNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();

                    break;

                case "getReturnNum":
                    output = new Intent();
                    output.putExtra("barcodeStr", barcodeStr);
                    CollectData.this.setResult(RESULT_OK, output);
                    finish();

                    break;

                // An action with no case here sends nothing. The bar is shown and stays visible
                // until another request hides it.
                default:
                    pb.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    /**
     * Reads the extras, the scanner setup and the login, picks the broadcast action, then builds
     * the layout and listeners for the action. The "action" extra is required, since a switch on a
     * null String throws NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isScaning = true;
        showTable = 0;
        boolean keyy = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            // Whenever extras exist, the "doc" extra must be present, because trim is called on
            // it. Every picker started from this class puts "doc", even when it is empty.
            doc = extras.getString("doc").trim();
            Log.e("doc in extra", doc);
            md = 0;
            // md stays 0 unless the caller passes it. Reply state 24 returns it unchanged to the
            // caller.
            if (extras.containsKey("md")){
                md = extras.getInt("md");
                Log.e("md",String.valueOf(md));
            }
            if (extras.containsKey("art")){
                art = extras.getString("art");
                Log.e("artChange",String.valueOf(art));
            }
            if (extras.containsKey("item")){
                chItem = extras.getString("item");
                Log.e("chIt",String.valueOf(chItem));
            }
            skladName = "";
            if (extras.containsKey("skladName")){
                skladName = extras.getString("skladName");
                Log.e("skladName",String.valueOf(skladName));
            }
            // Warehouse "0" is the default when the caller passes none. It is sent as sklad or mp
            // until a reply replaces it.
            sklad = "0";
            if (extras.containsKey("sklad")){
                sklad = extras.getString("sklad");
                Log.e("sklad",String.valueOf(sklad));
            }
            // When present, showTable overrides the setup value of tables below. For example,
            // setup tables 1 with showTable 0 gives tables 0, and the list is loaded.
            if (extras.containsKey("showTable")){
                showTable = extras.getInt("showTable");
                keyy = true;
                Log.e("showTable",String.valueOf(showTable));
            }
        }
        // mode and tables are device settings, read again on every start of this screen.
        setup = getSharedPreferences("setup", MODE_PRIVATE);
        mode= setup.getInt("mode",0);
        tables = setup.getInt("tables",0);
        if (keyy) {
            tables = showTable;
        }
        // For the two ScanManager settings in the switch below this value is replaced. For any
        // other setting, "lib" is used as it is.
        SCAN_ACTION = setup.getString("lib",null);
        // ustr must be stored in setup, because trim is called on it directly.
        ustr = setup.getString("ustr", null).trim();
        login = getSharedPreferences("logInPref", MODE_PRIVATE);
        user = login.getInt("user",0);
        Log.e("scan_type",ustr);
        // Exact match on ustr, unlike the contains test in the receiver.
        switch (ustr){
            case "caribian":
                // An empty lib falls back to a default broadcast action for this setting. lib must
                // be stored in setup for equals to be called here.
                if(SCAN_ACTION.equals("")){
                    SCAN_ACTION = "com.action.SCAN_RESULT";
                }
                break;
            case "M3Mobile":
                SCAN_ACTION = "com.android.server.scannerservice.broadcast";
                break;
            case "urovo":
                SCAN_ACTION = "urovo.rcv.message";
                break;
        }
        Log.e("scan_act",SCAN_ACTION);
        // Opens the hardware scanner where the setting needs it, before any layout is built.
        initScan();
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader with default settings. The list adapter receives the
        // loader from the imageLoader field.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Only the title depends on this switch. Actions not listed keep the activity's default
        // title.
        switch(action){
            case "collectOrder":
                setTitle("сборка заказа "+doc);
                break;
            case "addOrder":
                setTitle("добавление позиции в заказ "+doc);
                break;
            case "collectPrihod":
                setTitle("сборка прихода "+doc);
                break;
            case "collectInvent":
                setTitle("инвентаризация "+doc);
                break;
            case "getOrderNum":
                setTitle("считывание номера заказа");
                break;
            case "getMoveNum":
                setTitle("считывание номера перемещения выход");
                break;
            case "getMoveInNum":
                setTitle("считывание номера перемещения вход");
                break;
            case "getPrihodNum":
                setTitle("считывание номера прихода");
                break;
            case "getInventNum":
                setTitle("считывание номера инвентаризации");
                break;
            case "setIdSh":
                setTitle("считывание ШК для "+doc);
                break;
            case "getInfo":
                setTitle("считывание ШК для получения инфо");
                break;
            case "collectMove":
                setTitle("обработка перемещения выход "+doc);
                break;
            case "collectMoveIn":
                setTitle("обработка перемещения вход "+doc);
                break;
            case "Sell":
                setTitle("приход ожидаю ШК");
                break;
            case "MoveM":
                setTitle("перемещение ожидаю ШК");
                break;
            case "MoveMSort":
                setTitle("пер. сорт. ожидаю ШК");
                break;
            case "Inventt":
                setTitle("инвентаризация ожидаю ШК");
                break;
            case "addOsnPl":
                setTitle("ожидаю ШК товара для задания основного места");
                break;
            case "scanDPD":
                setTitle("сборка DPD");
                break;
            case "scanPLACE":
                setTitle("положить УИН на место");
                break;
            case "addPl":
                setTitle("ожидаю ШК товара для задания дополнительного места");
                break;
            case "delOsnPl":
                setTitle("ожидаю ШК товара для удаления основного места");
                break;
            case "delPl":
                setTitle("ожидаю ШК товара для удаления дополнительного места");
                break;
            case "addOsnPlMv":
                setTitle("ожидаю ШК для размещения на месте на складе "+skladName);
                break;
            case "itPlMv":
                setTitle("ожидаю ШК для перемещения между местами на складе "+skladName);
                break;
            case "changeItem" :
                setTitle("замена позиции в док "+doc);
                break;
            case "raspak" :
                setTitle("ожидаю ШК товара(упаковки) для распаковки на складе "+skladName);
                break;
            case "getMestoInfo" :
                setTitle("ожидаю ШК места для получения информации на складе "+skladName);
                break;
            case "getPrMestoNum" :
                setTitle("ожидаю ШК места для прихода");
                break;
            case "getInMestoNum" :
                setTitle("ожидаю ШК места для инвентаризации");
                break;
            case "getMvMestoNumTake" :
                setTitle("ожидаю ШК места для перемещения");
                break;
            case "getMvMestoNumPut" :
                setTitle("ожидаю ШК места для перемещения");
                break;
            case "getForMove" :
                setTitle("ожидаю ШК товара");
                break;
        }
        // mode 0 uses the camera layout for every action. The scan button starts the integrator,
        // and its result comes back through the last branch of onActivityResult, which sends it
        // under the current action.
        if (mode == 0) {
            setContentView(R.layout.activity_collect_camera);
            scan = (Button) findViewById(R.id.startScan);
            res = (TextView) findViewById(R.id.scanRes);
            rdisc = (TextView) findViewById(R.id.scanDisc);
            mestoId = (TextView) findViewById(R.id.mestoId);
            pb = (ProgressBar) findViewById(R.id.progressBar1);
            pb.setVisibility(View.GONE);
            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's context is this activity, and the integrator starts the camera
                    // scanner from it.
                    a = (Activity) v.getContext();
                    IntentIntegrator scanIntegrator = new IntentIntegrator(a);
                    scanIntegrator.initiateScan();
                    res.setVisibility(View.GONE);
                }
            });
        }else if (mode == 1) {
            // Scanner mode. The up arrow added here is handled by onOptionsItemSelected, and each
            // action then gets its own layout and listeners.
            Log.e("action",action);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // This local Config shadows the field, and the anonymous listeners below capture the
            // local copy.
            Config conf = new Config();
            switch (action) {
                // Order collection. The search box, the list load and the search watcher are set
                // up only when tables is 0. Otherwise the screen shows only the prompt and reacts
                // to scans.
                case "collectOrder":
                    table = "nedos";
                    setContentView(R.layout.activity_collect_scanner_odata);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("ожидаю ШК");
                    this.res.setVisibility(View.VISIBLE);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    // Hidden first and shown again below only when the list is enabled.
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.et.setVisibility(View.GONE);
                    if (tables == 0) {
                        this.et = (EditText) findViewById(R.id.inputSearch);
                        this.et.setVisibility(View.VISIBLE);
                        this.pb.setVisibility(View.VISIBLE);
                        this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                        this.host = this;
                        // getTable endpoint with the order's table and doc. The reply follow-up
                        // rebuilds this same URL after each scan.
                        this.action2 = "getTable";
                        this.u = conf.getUrl(this.pref, action2);
                        this.u += "&table=" + table + "&doc=" + doc;
                        Log.e("u", this.u);
                        this.et.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            // Search rules: two or more characters filter by art, an empty box
                            // reloads the whole list, and a single character sends nothing. For
                            // example, typing "ab" sends u plus &art=ab; deleting back to "a"
                            // keeps the old rows; clearing the box reloads everything.
                            @Override
                            public void afterTextChanged(Editable s) {
                                counter = 1;
                                if (s.length() >= 2) {
                                    try {
                                        // u is rebuilt without the filter each time, so the
                                        // empty-box branch can later send the unfiltered list URL
                                        // straight from u.
                                        u = conf.getUrl(pref, action2);
                                        u += "&table=" + table + "&doc=" + doc;
                                        // UTF-8 is a charset every Java platform must support, so
                                        // the catch below is not expected to run.
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u + "&art=" + q;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (s.length() == 0) {
                                        try {
                                            q = URLEncoder.encode(s.toString(), "utf-8");
                                            // Sends whatever u holds at this moment. After a
                                            // search or a reply follow-up, that is the unfiltered
                                            // list URL.
                                            SerURL = u;
                                            list.setVisibility(View.INVISIBLE);
                                            pb.setVisibility(View.VISIBLE);
                                            new GetXMLTask(host).execute(SerURL);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                        // Used only as a one-shot 400 ms delay, since onTick is empty.
                        // loadItems(host) runs on the main thread after onCreate has returned. The
                        // timer is not cancelled in this class, so it still fires if the activity
                        // closes first.
                        CountDownTimer tt = new CountDownTimer(400, 400) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                loadItems(host);
                            }
                        }.start();
                    }
                    break;
                // Order number reader. It lists order documents from getTableDocs and lets the
                // user scan or pick one; the number goes back to the caller as "barcodeStr".
                case "getOrderNum":
                    table = "order";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    // Visible until the delayed loadDocs reply hides it.
                    this.pb.setVisibility(View.VISIBLE);
                    Log.e("log",pb.toString());
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocs(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocs(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });

                    // Same one-shot 400 ms delay as the item lists, but here it loads the document
                    // list through loadDocs.
                    CountDownTimer t2 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocs(host);
                        }
                    }.start();

                    // Set after the listeners, replacing any text the layout had.
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                // Incoming-goods number reader. Same flow as getOrderNum with another table.
                case "getPrihodNum":
                    table = "prihod";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocs(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocs(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    CountDownTimer t3 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocs(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                // Return number reader. Same flow with the return table.
                case "getReturnNum":
                    table = "return";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocs(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocs(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    CountDownTimer t4 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocs(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                // Outgoing move reader. md=f is added to the base URL and kept on every search,
                // while getMoveInNum uses md=t on the same table.
                case "getMoveNum":
                    table = "move";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    // This md flag is a literal letter, unlike the numeric md field that
                    // collectMove sends.
                    this.u += "&table=" + table+"&md=f";
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table+"&md=f";
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocs(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocs(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    CountDownTimer t5 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocs(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                // Incoming move reader: same table as getMoveNum, with md=t.
                case "getMoveInNum":
                    table = "move";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table+"&md=t";
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table+"&md=t";
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocs(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocs(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    CountDownTimer t7 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocs(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                // Incoming-goods collection, set up like collectOrder with its own table. The list
                // is shown only when tables is 0.
                case "collectPrihod":
                    table = "prihodnedos";
                    setContentView(R.layout.activity_collect_scanner_odata);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et.setVisibility(View.GONE);
                    if (tables == 0) {
                        this.et.setVisibility(View.VISIBLE);
                        this.pb.setVisibility(View.VISIBLE);
                        this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                        this.host = this;
                        this.action2 = "getTable";
                        this.u = conf.getUrl(this.pref, action2);
                        this.u += "&table=" + table + "&doc=" + doc;
                        Log.e("u", this.u);
                        this.et.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            // Same search rules as the order list; the table and doc stay in every
                            // URL.
                            @Override
                            public void afterTextChanged(Editable s) {
                                counter = 1;
                                if (s.length() >= 2) {
                                    try {
                                        u = conf.getUrl(pref, action2);
                                        u += "&table=" + table + "&doc=" + doc;
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u + "&art=" + q;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (s.length() == 0) {
                                        try {
                                            q = URLEncoder.encode(s.toString(), "utf-8");
                                            SerURL = u;
                                            list.setVisibility(View.INVISIBLE);
                                            pb.setVisibility(View.VISIBLE);
                                            new GetXMLTask(host).execute(SerURL);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                        // Same delayed first load as the order list.
                        CountDownTimer t8 = new CountDownTimer(400, 400) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                loadItems(host);
                            }
                        }.start();
                    }
                    this.res.setText("ожидаю ШК");
                    break;
                // Move list. The labels rdisc and mestoId start as the bare prefixes "место с "
                // and "место на ". The send button treats an unchanged destination prefix as
                // meaning no place has been chosen.
                case "MoveM":
                    table = "movem";
                    setContentView(R.layout.activity_collect_scanner_move);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("");
                    this.res.setVisibility(View.VISIBLE);
                    this.rdisc = (TextView) findViewById(R.id.scanDisc);
                    this.mestoId = (TextView) findViewById(R.id.mestoId);
                    this.rdisc.setText("место с ");
                    this.mestoId.setText("место на ");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    // The field names and view ids do not follow the buttons' roles: clear is
                    // found by closePr and empties the list, send is found by clearPr and creates
                    // the move.
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.mesta = (Button) findViewById(R.id.mestoPr);
                    this.mestona = (Button) findViewById(R.id.mestoNa);
                    this.send = (Button) findViewById(R.id.clearPr);
                    // The bar stays visible from here until the delayed loadItems(host) call and its
                    // load have run.
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTable";
                    this.u = conf.getUrl(this.pref, action2);
                    // The first load includes doc. Later searches and reloads in this flow use
                    // only table and user.
                    this.u += "&table=" + table + "&doc=" + doc + "&user=" + user;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    // The filtered URL drops doc, unlike the first load.
                                    u += "&table=" + table + "&user=" + user;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("movem ser", SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTask(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    // Clearing asks for confirmation first, then calls clearMV with a Volley GET.
                    // The reply text is only logged: any successful reply resets both labels and
                    // reloads the list.
                    this.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(CollectData.this)
                                    .setTitle("Очистка перемещения")
                                    .setMessage("Вы хотите очистить список на перемещение?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    u = conf.getUrl(pref, "clearMV");
                                                    u += "&table=" + table + "&user=" + user;
                                                    Log.e("movemCl", u);
                                                    pb.setVisibility(View.VISIBLE);
                                                    // A new request queue per confirmation. Volley
                                                    // delivers both callbacks on the main thread, so
                                                    // they may update the views directly.
                                                    RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.e("res", response);
                                                                    // The labels go back to the bare prefixes, so the
                                                                    // send check again sees no destination.
                                                                    mestoId.setText("место на ");
                                                                    rdisc.setText("место с ");
                                                                    pb.setVisibility(View.GONE);
                                                                    u = conf.getUrl(pref, action2);
                                                                    u += "&table=" + table + "&user=" + user;
                                                                    SerURL = u;
                                                                    // The list is shown before the reload; the task
                                                                    // replaces its rows when the reply arrives.
                                                                    list.setVisibility(View.VISIBLE);
                                                                    Log.e("movem",u);
                                                                    pb.setVisibility(View.VISIBLE);
                                                                    new GetXMLTask(host).execute(SerURL);


                                                                }
                                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // A network failure leaves the labels and list as
                                                            // they were and only hides the bar with a message.
                                                            requestFailed("ошибка связи с сервером");


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    // Creating a move reads both labels. The destination must have been chosen;
                    // the source label is not checked here.
                    this.send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String mestoIdVar = (String) mestoId.getText();
                            final String mestoS = (String) rdisc.getText();
                            Log.e("mestoIdVar",mestoIdVar);
                            // Compares with the bare prefix. A label still equal to "место на "
                            // means no destination was picked under request code 43 and none came
                            // from a list reply.
                            if (!mestoIdVar.equals("место на ")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание перемещения")
                                        .setMessage("Вы хотите создать перемещение из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makeMV");
                                                        // Strips the prefixes to get the place values. For
                                                        // example, the labels "место на A-12" and "место с
                                                        // B-3" send mesto=A-12 and mestos=B-3. replaceAll
                                                        // takes a regex, but these prefixes contain no regex
                                                        // special characters.
                                                        u += "&table=" + table + "&user=" + user + "&mesto=" + URLEncoder.encode(mestoIdVar.replaceAll("место на ", "").trim())
                                                                + "&mestos=" + URLEncoder.encode(mestoS.replaceAll("место с ", "").trim());
                                                        Log.e("uuu", u);
                                                        pb.setVisibility(View.VISIBLE);
                                                        RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String ress) {
                                                                        Log.e("res", ress);
                                                                        try {
                                                                            // The reply must be JSON with an integer "state" and
                                                                            // a string "msg". If parsing fails or either key is
                                                                            // missing, the catch block hides the bar and shows
                                                                            // the reply.
                                                                            JSONObject jObject = new JSONObject(ress);
                                                                            int state = jObject.getInt("state");
                                                                            String msg = jObject.getString("msg");
                                                                            pb.setVisibility(View.GONE);
                                                                            // State 1 resets the labels and reloads the list.
                                                                            // State 0 shows msg in a dialog. Any other state
                                                                            // only hides the bar.
                                                                            if (state == 1 ) {
                                                                                mestoId.setText("место на ");
                                                                                rdisc.setText("место с ");
                                                                                Toast.makeText(getApplicationContext(), "перемещение создано успешно", Toast.LENGTH_LONG).show();
                                                                                u = conf.getUrl(pref, action2);
                                                                                u += "&table=" + table + "&user=" + user;
                                                                                SerURL = u;
                                                                                list.setVisibility(View.VISIBLE);
                                                                                Log.e("movem",u);
                                                                                pb.setVisibility(View.VISIBLE);
                                                                                new GetXMLTask(host).execute(SerURL);

                                                                            } else if (state == 0 ){
                                                                                new AlertDialog.Builder(CollectData.this)
                                                                                        .setTitle("Ошибка создания перемещения")
                                                                                        .setMessage(msg)
                                                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                        .setPositiveButton(android.R.string.yes,
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                    }
                                                                                                }).setNegativeButton(android.R.string.no, null).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            // A reply that is not JSON with both keys is shown
                                                                            // in full after the failure text.
                                                                            requestFailed("перемещение не создано: " + ress);
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                requestFailed("ошибка связи с сервером");

                                                            }
                                                        });
                                                        queue.add(stringRequest);
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            } else {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Необходимо место")
                                        .setMessage("Для создания пемещения внесите место отправления и место назначения!")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            }
                        }
                    });

                    // Starts a source-place picker under request code 42. The returned place is
                    // shown after "место с " in rdisc, where the send button later reads it.
                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumS");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,42);
                        }
                    });

                    // Destination picker under request code 43. The returned place goes into
                    // mestoId after "место на ", which lets the send check pass.
                    this.mestona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumNa");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,43);
                        }
                    });

                    // Delayed first load through loadItems, as in the other item lists.
                    CountDownTimer t12 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadItems(host);
                        }
                    }.start();
                    break;
                // Sort move. Same flow as MoveM, but the labels hold warehouses with the prefixes
                // "склад с " and "склад на ", and a third button picks an item to add.
                case "MoveMSort":
                    table = "movemsort";
                    setContentView(R.layout.activity_collect_scanner_movesort);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("");
                    this.res.setVisibility(View.VISIBLE);
                    this.mesta = (Button) findViewById(R.id.mestoPr);
                    this.mestona = (Button) findViewById(R.id.mestoNa);
                    this.chooseit = (Button) findViewById(R.id.chooseIt);
                    this.rdisc = (TextView) findViewById(R.id.scanDisc);
                    this.mestoId = (TextView) findViewById(R.id.mestoId);
                    this.rdisc.setText("склад с ");
                    this.mestoId.setText("склад на ");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.send = (Button) findViewById(R.id.clearPr);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTable";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table + "&doc=" + doc + "&user=" + user;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table + "&user=" + user;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("movemsort ser", SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTask(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    this.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(CollectData.this)
                                    .setTitle("Очистка пер. сорт.")
                                    .setMessage("Вы хотите очистить список на перемещение сортировку?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Unlike MoveM, the labels are reset before the
                                                    // request is sent, so they are blank even if
                                                    // clearing fails.
                                                    u = conf.getUrl(pref, "clearMV");
                                                    u += "&table=" + table + "&user=" + user;
                                                    Log.e("movemCl", u);
                                                    mestoId.setText("склад на ");
                                                    rdisc.setText("склад с ");
                                                    pb.setVisibility(View.VISIBLE);
                                                    RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.e("res", response);
                                                                    pb.setVisibility(View.GONE);
                                                                    u = conf.getUrl(pref, action2);
                                                                    u += "&table=" + table + "&user=" + user;
                                                                    SerURL = u;
                                                                    list.setVisibility(View.VISIBLE);
                                                                    Log.e("movem",u);
                                                                    pb.setVisibility(View.VISIBLE);
                                                                    new GetXMLTask(host).execute(SerURL);


                                                                }
                                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            requestFailed("ошибка связи с сервером");


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    this.send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String mestoIdVar = (String) mestoId.getText();
                            final String mestoS = (String) rdisc.getText();
                            Log.e("mestoIdVar",mestoIdVar);
                            // Same check as MoveM, using the warehouse prefix.
                            if (!mestoIdVar.equals("склад на ")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание перемещения сортировки")
                                        .setMessage("Вы хотите создать перемещение сортировку из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Calls makeMVSort with both warehouse names
                                                        // stripped of their prefixes, encoded like the move
                                                        // places.
                                                        u = conf.getUrl(pref, "makeMVSort");
                                                        u += "&table=" + table + "&user=" + user + "&mesto=" + URLEncoder.encode(mestoIdVar.replaceAll("склад на ", "").trim())
                                                                + "&mestos=" + URLEncoder.encode(mestoS.replaceAll("склад с ", "").trim());
                                                        Log.e("uuu", u);
                                                        pb.setVisibility(View.VISIBLE);
                                                        RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String ress) {
                                                                        Log.e("res", ress);
                                                                        try {
                                                                            JSONObject jObject = new JSONObject(ress);
                                                                            int state = jObject.getInt("state");
                                                                            String msg = jObject.getString("msg");
                                                                            pb.setVisibility(View.GONE);
                                                                            // Same state handling as MoveM: state 1 resets and
                                                                            // reloads, state 0 shows msg.
                                                                            if (state == 1 ) {
                                                                                mestoId.setText("склад на ");
                                                                                rdisc.setText("склад с ");
                                                                                Toast.makeText(getApplicationContext(), "перемещение создано успешно", Toast.LENGTH_LONG).show();
                                                                                u = conf.getUrl(pref, action2);
                                                                                u += "&table=" + table + "&user=" + user;
                                                                                SerURL = u;
                                                                                list.setVisibility(View.VISIBLE);
                                                                                Log.e("movem",u);
                                                                                pb.setVisibility(View.VISIBLE);
                                                                                new GetXMLTask(host).execute(SerURL);

                                                                            } else if (state == 0 ){
                                                                                new AlertDialog.Builder(CollectData.this)
                                                                                        .setTitle("Ошибка создания перемещения")
                                                                                        .setMessage(msg)
                                                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                        .setPositiveButton(android.R.string.yes,
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                    }
                                                                                                }).setNegativeButton(android.R.string.no, null).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            requestFailed("перемещение не создано: " + ress);
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                requestFailed("ошибка связи с сервером");

                                                            }
                                                        });
                                                        queue.add(stringRequest);
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            } else {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Необходим склад")
                                        .setMessage("Для создания пемещения внесите склад отправления и склад назначения!")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            }
                        }
                    });

                    // Source warehouse picker under request code 44. Its result also reloads the
                    // list with the current filter.
                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumSSort");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,44);
                        }
                    });

                    // Destination warehouse picker under request code 45. Its result only sets the
                    // label.
                    this.mestona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumNaSort");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,45);
                        }
                    });

                    // Item picker with action getForMove under request code 48. The chosen code is
                    // then sent as a MoveMSort scan.
                    this.chooseit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getForMove");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,48);
                        }
                    });

                    CountDownTimer t13 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadItems(host);
                        }
                    }.start();
                    break;
                // Inventory list. rdisc is hidden and there are no place labels; clear calls
                // clearIN and send calls makeIN2.
                case "Inventt":
                    table = "inventt";
                    setContentView(R.layout.activity_collect_scanner_invent);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("");
                    this.res.setVisibility(View.VISIBLE);
                    this.rdisc = (TextView) findViewById(R.id.scanDisc);
                    this.rdisc.setText("");
                    this.rdisc.setVisibility(View.GONE);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.send = (Button) findViewById(R.id.clearPr);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTable";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table + "&doc=" + doc + "&user=" + user;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table + "&user=" + user;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("inventt", SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTask(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    this.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(CollectData.this)
                                    .setTitle("Очистка инвентаризации")
                                    .setMessage("Вы хотите очистить список инвентаризации?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Unlike the move lists, the clear URL is not logged
                                                    // and no labels are reset.
                                                    u = conf.getUrl(pref, "clearIN");
                                                    u += "&table=" + table + "&user=" + user;
                                                    pb.setVisibility(View.VISIBLE);
                                                    RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.e("res", response);
                                                                    pb.setVisibility(View.GONE);
                                                                    u = conf.getUrl(pref, action2);
                                                                    u += "&table=" + table + "&user=" + user;
                                                                    SerURL = u;
                                                                    list.setVisibility(View.VISIBLE);
                                                                    Log.e("inventt",u);
                                                                    pb.setVisibility(View.VISIBLE);
                                                                    new GetXMLTask(host).execute(SerURL);


                                                                }
                                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            requestFailed("ошибка связи с сервером");


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    // Posting the inventory has no local check. Every confirmation sends makeIN2,
                    // and the reply text decides which message appears.
                    this.send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Проведение инвентаризации")
                                        .setMessage("Вы хотите провести инвентаризацию списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makeIN2");
                                                        u += "&table=" + table + "&user=" + user;
                                                        Log.e("uuu", u);
                                                        pb.setVisibility(View.VISIBLE);
                                                        RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.e("res", response);
                                                                        pb.setVisibility(View.GONE);
                                                                        // The list reloads before the reply is checked,
                                                                        // whatever the result.
                                                                        u = conf.getUrl(pref, action2);
                                                                        u += "&table=" + table + "&user=" + user;
                                                                        SerURL = u;
                                                                        list.setVisibility(View.VISIBLE);
                                                                        Log.e("sell",u);
                                                                        pb.setVisibility(View.VISIBLE);
                                                                        new GetXMLTask(host).execute(SerURL);
                                                                        // The reply here is plain text, not JSON. "1" and
                                                                        // "2" show the two error dialogs. Any other text,
                                                                        // including an error page from the server, shows the
                                                                        // success toast.
                                                                        if (response.equals("1")) {
                                                                            new AlertDialog.Builder(CollectData.this)
                                                                                    .setTitle("Необходимо место")
                                                                                    .setMessage("Для проведения инвентаризации внесите места для всех товаров!")
                                                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                    .setPositiveButton(android.R.string.yes,
                                                                                            new DialogInterface.OnClickListener() {
                                                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                }
                                                                                            }).setNegativeButton(android.R.string.no, null).show();
                                                                        } else if (response.equals("2")) {
                                                                            new AlertDialog.Builder(CollectData.this)
                                                                                    .setTitle("Неверное количество")
                                                                                    .setMessage("Количество товара в брони превышает количество товара по инвентаризации! Проведите открытые документы или добавьте количество товара!")
                                                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                    .setPositiveButton(android.R.string.yes,
                                                                                            new DialogInterface.OnClickListener() {
                                                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                }
                                                                                            }).setNegativeButton(android.R.string.no, null).show();
                                                                        } else {
                                                                            Toast.makeText(getApplicationContext(), "инвентаризация проведена успешно", Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                requestFailed("ошибка связи с сервером");


                                                            }
                                                        });
                                                        queue.add(stringRequest);
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();

                        }
                    });
                    CountDownTimer t14 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadItems(host);
                        }
                    }.start();
                    break;
                // Incoming list for a place. mestoId is hidden and holds the chosen place id, with
                // "0" meaning none. rdisc shows the place name after "место ".
                case "Sell":
                    table = "sell";
                    setContentView(R.layout.activity_collect_scanner_sell);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("");
                    this.res.setVisibility(View.VISIBLE);
                    this.rdisc = (TextView) findViewById(R.id.scanDisc);
                    this.mestoId = (TextView) findViewById(R.id.mestoId);
                    this.mestoId.setVisibility(View.GONE);
                    this.rdisc.setText("место ");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.mesta = (Button) findViewById(R.id.mestoPr);
                    this.send = (Button) findViewById(R.id.clearPr);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.action2 = "getTable";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table + "&doc=" + doc+ "&user=" + user ;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table + "&user=" + user;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("sell ser",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTask(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

                    this.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(CollectData.this)
                                    .setTitle("Очистка прихода")
                                    .setMessage("Вы хотите очистить список на приход?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    u = conf.getUrl(pref, "clearPR");
                                                    u += "&table=" + table + "&user=" + user;
                                                    pb.setVisibility(View.VISIBLE);
                                                    RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.e("res", response);
                                                                    // Clearing resets the hidden place id to "0", so the
                                                                    // send check asks for a place again.
                                                                    mestoId.setText("0");
                                                                    rdisc.setText("место ");
                                                                    pb.setVisibility(View.GONE);
                                                                    u = conf.getUrl(pref, action2);
                                                                    u += "&table=" + table + "&user=" + user;
                                                                    SerURL = u;
                                                                    list.setVisibility(View.VISIBLE);
                                                                    Log.e("sell",u);
                                                                    pb.setVisibility(View.VISIBLE);
                                                                    new GetXMLTask(host).execute(SerURL);


                                                                }
                                                            }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            requestFailed("ошибка связи с сервером");


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    this.send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String mestoIdVar = (String) mestoId.getText();
                            Log.e("mestoIdVar",mestoIdVar);
                            // A place id other than "0" here is one put by the picker result under
                            // request code 40.
                            if (!mestoIdVar.equals("0")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание прихода")
                                        .setMessage("Вы хотите создать приход из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makePR");
                                                        // The place id is added to the URL without encoding.
                                                        u += "&table=" + table + "&user=" + user + "&mesto=" + mestoIdVar;
                                                        Log.e("uuu", u);
                                                        pb.setVisibility(View.VISIBLE);
                                                        RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.e("res", response);
                                                                        // After a reply the place is reset, so each new
                                                                        // incoming list needs a new place.
                                                                        mestoId.setText("0");
                                                                        rdisc.setText("место ");
                                                                        Toast.makeText(getApplicationContext(), "приход создан успешно", Toast.LENGTH_LONG).show();
                                                                        pb.setVisibility(View.GONE);
                                                                        u = conf.getUrl(pref, action2);
                                                                        u += "&table=" + table + "&user=" + user;
                                                                        SerURL = u;
                                                                        list.setVisibility(View.VISIBLE);
                                                                        Log.e("sell",u);
                                                                        pb.setVisibility(View.VISIBLE);
                                                                        new GetXMLTask(host).execute(SerURL);

                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                requestFailed("ошибка связи с сервером");


                                                            }
                                                        });
                                                        queue.add(stringRequest);
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            } else {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Необходимо место")
                                        .setMessage("Для создания прихода внесите место!")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            }
                        }
                    });

                    // Place picker under request code 40. Its result fills both the visible name
                    // and the hidden id.
                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getPrMestoNum");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,40);
                        }
                    });

                    // Delayed first load of the incoming list.
                    CountDownTimer t15 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadItems(host);
                        }
                    }.start();
                    break;
                // Change-item mode only waits for a scan. The receiver's changeItem case returns
                // the code without a request.
                case "changeItem":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК для замены позиции "+art+ " в заказе " + doc);
                    // Layouts without a list use the id progressBar; the list layouts use
                    // progressBar1.
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                // Extra-place setup. Either a scan or a suggestion picked from the box starts the
                // first step. A picked id is sent unencoded, unlike scanned codes.
                case "addPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для указания дополнительного места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.host = this;
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    itemss.dismissDropDown();
                    // Suggestion kind 1 is used for item pickers. The adapter is built with the
                    // box's current text.
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position refers to the adapter's current suggestions, so this
                            // must be the list that the dropdown showed.
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&sklad=" + sklad + "&bc=" + bc;
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                            // Emptied after sending so the next search starts blank.
                            itemss.setText("");
                        }
                    });
                    break;
                // Main-place setup, following the same pattern as addPl.
                case "addOsnPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для указания основного места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.host = this;
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    itemss.dismissDropDown();
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&sklad=" + sklad + "&bc=" + bc;
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                            itemss.setText("");
                        }
                    });
                    break;
                // Scan only: removing an extra place has no picker.
                case "delPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для удаления дополнительного места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                // Scan only, like delPl.
                case "delOsnPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для удаления основного места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                // Placement setup. Picked items are sent together with the item id currently shown
                // in itemId.
                case "addOsnPlMv":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для размещения на месте на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.host = this;
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    itemss.dismissDropDown();
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            selectedSuggestGetSet.getName();
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            String ItId = itemId.getText().toString();
                            // Here the picked id is encoded, unlike the addPl and addOsnPl
                            // pickers.
                            u += "&user=" + user + "&item=" + ItId + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                            itemss.setText("");
                        }
                    });
                    break;
                case "itPlMv":
                    // The "movest" table is listed with GetXMLTaskDocsMv and set up with loadDocsMv.
                    // The progress bar starts visible and is not hidden in this branch.
                    table = "movest";
                    setContentView(R.layout.activity_collect_scanner_movest);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.qtyVal = (TextView) findViewById(R.id.qty);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для перемещения между местами на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    this.host = this;
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    itemss.dismissDropDown();
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            String ItId = itemId.getText().toString();
                            u += "&user=" + user + "&item=" + ItId + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            // Hides the move list; the reply follow-up shows it again.
                            list.setVisibility(View.INVISIBLE);
                            new SendDataToServer().execute();
                            itemss.setText("");
                        }
                    });
                    // The move list uses the document endpoint with table and user.
                    action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    this.u += "&table=" + table + "&user=" + user;
                    Log.e("u", this.u);
                    this.et.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            counter = 1;
                            if (s.length() >= 2) {
                                try {
                                    u = conf.getUrl(pref, action2);
                                    u += "&table=" + table + "&user=" + user;
                                    q = URLEncoder.encode(s.toString(), "utf-8");
                                    SerURL = u + "&art=" + q;
                                    Log.e("url",SerURL);
                                    list.setVisibility(View.INVISIBLE);
                                    pb.setVisibility(View.VISIBLE);
                                    new GetXMLTaskDocsMv(host).execute(SerURL);

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (s.length() == 0) {
                                    try {
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTaskDocsMv(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    // The delayed call for this flow is loadDocsMv, not loadItems or loadDocs.
                    CountDownTimer t18 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            loadDocsMv(host);
                        }
                    }.start();
                    break;
                // Unpacking waits for a scan only.
                case "raspak":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара (упаковки) для распаковки на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                // Place information. A place picked from the kind-8 suggestions, filtered by sklad
                // through chItem, or a scanned place is sent. When tables is 0, the reply
                // follow-up then loads that place's contents into the list.
                case "getMestoInfo":
                    this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                    setContentView(R.layout.activity_collect_scanner_placeinfo);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.host = this;
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.mestas.dismissDropDown();
                    // chItem is reused here to carry the warehouse into the adapter.
                    this.chItem = sklad;
                    sadapter = new SuggestionAdapter(host, this.chItem, 8, user);
                    mestas.setAdapter(sadapter);
                    this.list = (ListView) findViewById(R.id.list);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getInMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    // action2 is needed by the follow-up that loads the place's rows. When tables
                    // is not 0 it stays unset, but that follow-up is skipped anyway.
                    if (tables == 0){
                        action2 = "getTable";
                    }
                    break;
                // Place reader for incoming goods. It uses kind-4 suggestions with the item box
                // hidden, and the picked id or scanned code is sent under this action.
                case "getPrMestoNum":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места для размещения прихода");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    this.mestas.dismissDropDown();
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 4, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getPrMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Source place reader for MoveM, started by the caller under request code 42.
                case "getMvMestoNumS":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места отправления перемещения");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 4, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getMvMestoNumS", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Source warehouse reader for MoveMSort, using kind-5 suggestions.
                case "getMvMestoNumSSort":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю название склада отправления перемещения");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 5, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getMvMestoNumS", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Destination place reader for MoveM, request code 43 on the caller's side.
                case "getMvMestoNumNa":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места назначения перемещения");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 4, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getMvMestoNumNa", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Destination warehouse reader for MoveMSort, request code 45 on the caller's
                // side.
                case "getMvMestoNumNaSort":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю название склада назначения перемещения");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 5, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getMvMestoNumNaSort", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Inventory place reader. doc is sent with each pick.
                case "getInMestoNum":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места для размещения при проведении инвентаризации");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.mestas.getText().toString(), 4, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getInMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Take-place reader. Its kind-6 suggestions are built from the item extra held in
                // chItem.
                case "getMvMestoNumTake":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места для забора при проведении пер сорт");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.chItem, 6, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getInMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Put-place reader. Its kind-7 suggestions are also built from chItem.
                case "getMvMestoNumPut":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК места для расположения при проведении пер сорт");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    this.itemss.setVisibility(View.GONE);
                    this.mestas = (AutoCompleteTextView) findViewById(R.id.mesta);
                    this.mestas.setVisibility(View.VISIBLE);
                    this.host = this;
                    sadapter = new SuggestionAdapter(host, this.chItem, 7, user);
                    mestas.setAdapter(sadapter);
                    mestas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getInMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
                // Placing a unit. The scanned code goes into skladF and is sent as mp. This layout
                // has no list.
                case "scanPLACE":
                    table = "scanDPD";
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.skladF = (TextView) findViewById(R.id.mp);
                    this.res.setText("ожидаю ШК УИН");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                // Collection for the point given by sklad. The list and search box are shown only
                // when tables is 0, and every list URL carries mp.
                case "scanDPD":
                    table = "scanDPD";
                    setContentView(R.layout.activity_collect_scanner_odata);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.skladF = (TextView) findViewById(R.id.mp);
                    this.res.setText("ожидаю ШК для сборки DPD на МП "+skladName);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et.setVisibility(View.GONE);
                    if (tables == 0) {
                        this.et.setVisibility(View.VISIBLE);
                        this.pb.setVisibility(View.VISIBLE);
                        this.pref = getSharedPreferences("setup", MODE_PRIVATE);
                        this.host = this;
                        this.action2 = "getTable";
                        this.u = conf.getUrl(this.pref, action2);
                        this.u += "&table=" + table + "&doc=" + doc + "&mp=" + sklad;
                        Log.e("u", this.u);
                        this.et.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                counter = 1;
                                // Same search rules, with mp kept on every filtered URL.
                                if (s.length() >= 2) {
                                    try {
                                        u = conf.getUrl(pref, action2);
                                        u += "&table=" + table + "&doc=" + doc + "&mp=" + sklad;
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u + "&art=" + q;
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (s.length() == 0) {
                                        try {
                                            q = URLEncoder.encode(s.toString(), "utf-8");
                                            SerURL = u;
                                            list.setVisibility(View.INVISIBLE);
                                            pb.setVisibility(View.VISIBLE);
                                            new GetXMLTask(host).execute(SerURL);

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                        CountDownTimer t8 = new CountDownTimer(400, 400) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                loadItems(host);
                            }
                        }.start();
                    }
                    // Overwrites the pickup-point prompt set above.
                    this.res.setText("ожидаю ШК");
                    break;
                // Any other action, including getInfo and getForMove, gets an item box with kind-1
                // suggestions. Picking an entry sends the current action with its id.
                default:
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    this.host = this;
                    this.itemss = (AutoCompleteTextView) findViewById(R.id.items);
                    Log.e("action",action);
                    itemss.dismissDropDown();
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {
                            Log.e("clicked",s.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            Log.e("now val",s.toString());
                        }
                    });
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.e("CurValue",String.valueOf(itemss.getText()));
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            Log.e("SCAN_ACTION",SCAN_ACTION);
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            // The picked id is sent unencoded.
                            u += "&user=" + user + "&bc=" + bc;
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            // Cleared before the request; the request reads bc and u, not the box.
                            itemss.setText("");
                            new SendDataToServer().execute();
                        }
                    });



                    break;
            }
            // The list layouts' search watchers hide the list before the first load has filled it.
            this.list = (ListView) findViewById(R.id.list);
        }
    }

    /**
     * Routes child results by request code. Codes 1 and 33 to 39 send a follow-up request, 40 to
     * 47 update labels or adapter rows, 48 sends a picked item, and any other code is parsed as a
     * camera scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("urltata", String.valueOf(requestCode));

        if (requestCode==1) //Qty for item
            {
            if (resultCode==RESULT_OK) {
                float qty;
                // Quantity from the quantity screen, 0 when it is missing. The local doc, action
                // and bc hide the fields, so the field action stays as it was for the reply
                // follow-up.
                qty = intent.getFloatExtra("qty",0);
                String doc = intent.getStringExtra("doc");
                String action = intent.getStringExtra("action");
                String bc = intent.getStringExtra("bc");
                // The endpoint is the returned action plus "Qty". For example, action
                // "collectOrder" calls "collectOrderQty".
                u = conf.getUrl(setup,action+"Qty");
                u=u+"&bc="+ URLEncoder.encode(bc)+"&doc="+doc+"&qty="+String.valueOf(qty)+"&user="+user;
                String sklad = parent.getSklad();
                //Добавляем склад в урл если он был выбран
                if (sklad!="") {
                    u = u+"&sklad="+sklad;
                    }
                Log.e("url",u);
                pb.setVisibility(View.VISIBLE);

                new SendDataToServer().execute();
            }
        }
            else // Other requestCodes
            if (requestCode == 33) {
                // Only results that carry bc are acted on; a cancelled item screen does nothing.
                if (resultCode == RESULT_OK && intent.hasExtra("bc")) {
                    // A marked result starts a replacement. A new CollectData opens in changeItem
                    // mode with the old item in "item" and the article in "art", under request
                    // code 35.
                    if (intent.hasExtra("waitForChange")) {
                        bc = intent.getStringExtra("bc").trim();
                        String art=intent.getStringExtra("art").trim();
                        Log.e("bc", bc);
                        // run changeItem activity
                        Intent intentChange = new Intent(host, CollectData.class);
                        intentChange.putExtra("action", "changeItem");
                        intentChange.putExtra("doc", doc);
                        intentChange.putExtra("item", bc);
                        intentChange.putExtra("art", art);
                        startActivityForResult(intentChange, 35);

                    } else {
                        // Otherwise the returned code is sent as a scan under the current action,
                        // with the current doc.
                        bc = intent.getStringExtra("bc").trim();
                        Log.e("bc", bc);

                        u = conf.getUrl(setup,action);
                        u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user;
                        Log.e("urltata", u);
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
            } else if (requestCode == 35) {
                // call back changeItem with Data
                if (resultCode == RESULT_OK) {
                    // The changeItem endpoint receives the old item, the document and the new
                    // code. A reply with state 9 then asks for a quantity under request code 37.
                    String action="changeItem";
                    Log.e("urltata", "getAllData and send to server");
                    String item = intent.getStringExtra("item");
                    String doc = intent.getStringExtra("doc");
                    String bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);
                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user + "&item=" + item;
                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);

                    new SendDataToServer().execute();
                }
            } else if (requestCode == 37) {
                // call back changeItem with Data
                if (resultCode == RESULT_OK) {
                    Log.e("urltata", "now we got qty and can run script on server");
                    // Sends changeItemQty with the quantity entered for the replacement.
                    String action="changeItemQty";
                    float qty;
                    qty = intent.getFloatExtra("qty",0);
                    // The item id comes back under "itId", not "item".
                    String item = intent.getStringExtra("itId");
                    String doc = intent.getStringExtra("doc");
                    String bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);
                            u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user + "&item=" + item + "&qty=" + qty;
                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);

                    new SendDataToServer().execute();
                }
            } else if (requestCode == 38) {
                // call back MMGo with Data to make mv automatic
                if (resultCode == RESULT_OK) {
                    Log.e("urltata", "now we got qty and can run script on server");
                    // Result of reply state 16. The quantity and part go to addOsnPlMvGoSet
                    // together with the current sklad field.
                    String action="addOsnPlMvGoSet";
                    float qty;
                    qty = intent.getFloatExtra("qty",0);
                    String part = intent.getStringExtra("part");

                    String item = intent.getStringExtra("itId");
                    String doc = intent.getStringExtra("doc");
                    String bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);
                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user + "&item=" + item + "&qty=" + qty+"&part="+part+"&sklad="+sklad;
                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);

                    new SendDataToServer().execute();
                }
            } else if (requestCode==39) { // New ItQty for MMGO
                if (resultCode == RESULT_OK) {
                    // Result of reply state 19 or 20, sent as itPlMvGoSet with the current sklad
                    // field.
                    String action="itPlMvGoSet";
                    float qty;
                    qty = intent.getFloatExtra("qty",0);
                    String part = intent.getStringExtra("part");

                    String item = intent.getStringExtra("itId");
                    String doc = intent.getStringExtra("doc");
                    String bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);
                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user + "&item=" + item + "&qty=" + qty+"&part="+part+"&sklad="+sklad;
                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);

                    new SendDataToServer().execute();
                }
            }
            else if (requestCode==40) { // Select Mesto for FIND
                if (resultCode == RESULT_OK) {
                    // Sell place result. The name is shown in rdisc and the id kept in mestoId for
                    // makePR.
                    String place = intent.getStringExtra("place");
                    String placeId = intent.getStringExtra("placeId");

                    Log.e("place",place+" "+placeId);
                    rdisc.setText("место "+place);
                    mestoId.setText(placeId);

                }
            }
            // INVENT MD from any
            else if (requestCode==41) {
                if (resultCode == RESULT_OK) {

                    // Passes md and place to the adapter's setMvMestoTo and redraws the rows. No
                    // request is sent.
                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("rowId");
                    int mdd = intent.getIntExtra("md",0);
                    Log.e("INVENT Change to ", place + " docId " + docId);

                    et.getText().toString();
                    adapter.setMvMestoTo(mdd,place);
                    adapter.notifyDataSetChanged();

                }
            }
            // CHANGE RELOCATION
        else if (requestCode==42) {
            if (resultCode == RESULT_OK) {

                // docId is only logged.
                String place = intent.getStringExtra("place");
                String docId = intent.getStringExtra("docId");
                Log.e("change to ", place + " "+place+" docId " + docId);
                // Source label for MoveM, read back by the send button.
                rdisc.setText("место с " + place);

            }
        }
            else if (requestCode==43) {
                if (resultCode == RESULT_OK) {

                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("docId");
                    Log.e("Change to ", place + " "+place+" docId " + docId);

                    // Destination label. Once it is set, the send check passes.
                    mestoId.setText("место на " + place);

                }
            }
            // change sklad from
            else if (requestCode==44) {
                if (resultCode == RESULT_OK) {
                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("docId");
                    Log.e("Change to ", place + " "+place+" docId " + docId);
                    // A warehouse change also reloads the sort list, keeping the search text still
                    // in et.
                    rdisc.setText("склад с " + place);
                    try {
                        u = conf.getUrl(pref,action2);
                        u = u + "&table=" + table+"&user="+user;
                        q = URLEncoder.encode(et.getText().toString(), "utf-8");
                        SerURL = u + "&art=" + q;
                        Log.e("movemsort ser", SerURL);
                        list.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        // Uses host, set when the sort layout was built.
                        GetXMLTask task = new GetXMLTask(this.host);

                        task.execute(new String[] { SerURL});

                    } catch (
                            UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            // CHANGE sklad TO
            else if (requestCode==45) {
                if (resultCode == RESULT_OK) {

                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("docId");
                    Log.e("Change to sklad na ", place + " "+place+" docId " + docId);

                    // Destination warehouse label for MoveMSort.
                    mestoId.setText("склад на " + place);
                }
            }
            // Move item from place to place
            else if (requestCode==46) {
                if (resultCode == RESULT_OK) {

                    // Passes md and place to the adapter's setMvMesto and redraws the rows.
                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("rowId");
                    int mdd = intent.getIntExtra("md",0);
                    Log.e("Change to ", place + " docId " + docId);

                    et.getText().toString();
                    adapter.setMvMesto(mdd,place);
                    adapter.notifyDataSetChanged();

                }
            }
            else if (requestCode==47) {
                if (resultCode == RESULT_OK) {

                    // Same handling as request code 41.
                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("rowId");
                    int mdd = intent.getIntExtra("md",0);
                    Log.e("Change to ", place + " docId " + docId);

                    et.getText().toString();
                    adapter.setMvMestoTo(mdd,place);
                    adapter.notifyDataSetChanged();

                }
            }
            else if (requestCode==48) {
                if (resultCode == RESULT_OK) {
                    Log.e("choose it", "choose it");
                    // The item chosen in the getForMove screen is sent as if it had been scanned
                    // under MoveMSort. The bc field is set so that the sender's encoding step sees
                    // it.
                    String action="MoveMSort";

                    String doc = intent.getStringExtra("doc");
                    bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);

                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user;

                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();

                }
            }

            else  {
                // Result of an off-line scan by the integrator
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // A null parse result makes getContents throw, and the catch ignores it. A
                // cancelled scan with no contents sends nothing either.
                try {
                    String scanContent = scanningResult.getContents();
                    if (scanContent != null) {
                        bc = scanContent;
                        // The camera scan is sent under the current action with doc and user.
                        u = conf.getUrl(setup,action);
                        u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user;
                        Log.e("urltata", u);
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }

                } catch (NullPointerException e) {

                }
                }
    }

    /**
     * For the two settings that use ScanManager, opens the scanner and sets output mode 0. For the
     * other handled setting it only logs.
     */
    private void initScan()
    {
        switch (ustr){
            case "urovo":
                mScanManager = new ScanManager();
                mScanManager.openScanner();
                mScanManager.switchOutputMode( 0);
                break;
            case "M3Mobile":
                mScanManager = new ScanManager();
                mScanManager.openScanner();
                mScanManager.switchOutputMode( 0);
                break;
            case "caribian":
                Log.e("ustr",ustr);
                break;
        }
    }
    /**
     * Stops decoding where a ScanManager exists and unregisters the receiver. Together with the
     * registration in onResume, this means scans reach only the screen in front.
     */
    @Override
    protected void onPause() {
        Log.e("onPause","onPause");
        super.onPause();
        switch (ustr){
            case "urovo":
                if (mScanManager != null) {
                    mScanManager.stopDecode();
                    isScaning = false;
                }
                break;
            case "M3Mobile":
                if (mScanManager != null) {
                    mScanManager.stopDecode();
                    isScaning = false;
                }
                break;
            case "caribian":

                break;
        }
        unregisterReceiver(mScanReceiver);
    }

    /**
     * Registers the receiver for SCAN_ACTION on every resume. onCreate has set that action before
     * the first resume.
     */
    @Override
    protected void onResume() {
        Log.e("ddd","resume");
        super.onResume();

        IntentFilter filter = new IntentFilter();
        Log.e("SCAN_ACTION",SCAN_ACTION);
        filter.addAction(SCAN_ACTION);
        registerReceiver(mScanReceiver, filter);
    }

    /** A list or move request that failed: the bar goes and the message shows. */
    private void requestFailed(String mes) {
        pb.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads item rows from u as it stands when this is called. The timers call it 400 ms after
     * onCreate, so any URL stored in u in between is what gets loaded.
     */
    public void loadItems(Activity view) {
        GetXMLTask task = new GetXMLTask(view);
        task.execute(new String[]{u});
    }

    /**
     * Same for document rows.
     */
    public void loadDocs(Activity view) {
        GetXMLTaskDocs task = new GetXMLTaskDocs(view);
        task.execute(new String[]{u});
    }

    /**
     * Same for the move rows of the itPlMv flow.
     */
    public void loadDocsMv(Activity view) {
        GetXMLTaskDocsMv task = new GetXMLTaskDocsMv(view);
        task.execute(new String[]{u});
    }

        /**
         * The up arrow closes the screen without setting a result.
         */
        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { // toolBar Up arrow
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

	/**
	 * Loads the itPlMv move rows. Each "doc" element gives a place, item, quantity and part, and a
	 * row click sends itPlMvGoSet for that row.
	 */
	private class GetXMLTaskDocsMv extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTaskDocsMv(Activity view) {
			this.view = view;
		}

		@Override
		protected String doInBackground(String... urls) {
			String xml = null;
			XMLParser parser = new XMLParser();

			// With several URLs only the last reply is kept; every caller passes one URL.
			for (String url : urls) {
				xml = parser.getXmlFromUrl(url); // getting XML
			}
			return xml;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();

			// Parsing runs on the main thread after the download.
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName("doc");
			// The list is replaced by each reply, so each answer starts empty, even when an
			// earlier search answers after a later one started. The click listener indexes docs
			// by the same positions the adapter shows.
			docs = new ArrayList<HashMap<String, String>>();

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
			// The list is looked up in the activity given to the constructor.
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

					Log.e("data",place + " " + item + " " + qty);
					bc = place;
					
					// action changes for good here. The receiver has no case for itPlMvGoSet, so
					// scans only show the bar until a reply sets another action.
					action = "itPlMvGoSet";
					u = conf.getUrl(setup, action);
					String ItId = item;
					// The labels keep the chosen row for later steps.
					itemId.setText(ItId);
					qtyVal.setText(qty);
					q = qty;
					// doc is sent as 0 for this step.
					u = u + "&bc="+URLEncoder.encode(bc)+"&doc=0&user="+user+"&item="+ItId+"&qty="+q+"&part="+part+"&sklad="+sklad;
					Log.e("urltata",u);
					
					pb.setVisibility(View.VISIBLE);
					new SendDataToServer().execute();
					list.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	
	/**
	 * Loads document numbers for the reader actions and returns the clicked number to the caller.
	 */
	private class GetXMLTaskDocs extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTaskDocs(Activity view) {
			this.view = view;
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
			// The list is replaced by each reply, so each answer starts empty, even when an
			// earlier search answers after a later one started. The click listener indexes docs
			// by the same positions the adapter shows.
			docs = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// Only four fields are read for each document.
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
					// Same contract as the receiver's number cases: the number goes back as
					// "barcodeStr" and the screen closes.
					String onum = docs.get(position).get("docNum");
					output = new Intent();
					Log.e("res",onum);
					output.putExtra("barcodeStr", onum);
					setResult(RESULT_OK, output);
					finish();
				}
			});
		}
	}
	
	/**
	 * Loads item rows for the collection, move, inventory, incoming and place-information lists,
	 * updates the total and the place labels, and opens the item screen when a row is clicked.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, String> {
		private Activity context;
		private Activity view;

		public GetXMLTask(Activity view) {
			this.view = view;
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
			// The reply needs an items element. Its mestoS and mestoNa attributes carry the
			// current places, and getAttribute returns an empty string when one is absent.
			Element it = (Element)docc.getElementsByTagName("items").item(0); 
			String plfr = it.getAttribute("mestoS");
			String plto = it.getAttribute("mestoNa");
			Log.e("plfr",plfr);
			Log.e("plto",plto);
			// Items is replaced by each reply. The totals below count only this response.
			items = new ArrayList<HashMap<String, String>>();
			double sum = 0, disc=0, qty=0;
			Log.e("action",action);
			// Formats prices and totals with two decimals and grouping in the default locale. For
			// example, with an English locale 1234.5 becomes "1,234.50 ".
			DecimalFormat df = new DecimalFormat("#,##0.00 ");

			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put("img", parser.getValue(e, "img"));
				map.put("art", parser.getValue(e, "art"));
				map.put("marka", parser.getValue(e, "marka"));
				map.put("priceold", parser.getValue(e, "priceold"));
				map.put("id", parser.getValue(e, "id"));
				// price must parse as a float. The currency suffix follows the format's trailing
				// space.
				map.put("price", df.format(Float.valueOf(parser.getValue(e, "price"))) + " р");
				
				// Sell rows show only the quantity; the other lists show the expected and scanned
				// counts.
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
				// qtyOrder, price and priceold must all parse as floats for every row.
				float ff = Float.valueOf(parser.getValue(e, "qtyOrder").trim());
				float fp = Float.valueOf(parser.getValue(e, "price").trim());
				float fpp = Float.valueOf(parser.getValue(e, "priceold").trim());
				sum += ff * fp;
				// qty totals the ordered quantity. For example, rows with 2 and 3 give the label
				// "итого: 5.00 шт".
				qty += ff;
				disc += (fpp - fp) * ff;
			}
			list = (ListView) view.findViewById(R.id.list);
			host = view;
			// res is looked up in this activity, not in view.
			res = (TextView) findViewById(R.id.scanRes);
			
			try{
				rdisc = (TextView) findViewById(R.id.scanDisc);
				// The place-information list keeps the reply's message instead of showing a total.
				if(!action.equals("getMestoInfo")){
					res.setText("итого: " + (df.format(qty))+"шт");
				}
			}
			catch(NullPointerException ex){

			}
			
			// rowType tells LazyAdapter which row layout to use: 1 by default, 2 for Sell, 3 for
			// Inventt, 4 for scanDPD, 5 for MoveM, 6 for MoveMSort and 7 for getMestoInfo.
			int rowType = 1;
			if(action.equals("Sell")) rowType = 2;
			if(action.equals("Inventt")) rowType = 3;
			if(action.equals("MoveM")) {
				rowType = 5;
				// Non-empty places from the reply refill the labels, so a reloaded MoveM list
				// shows the places the server holds.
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
			// The adapter also receives user, the setup preferences, the result label and the
			// search box.
			adapter = new LazyAdapter(host, items, imageLoader, rowType, String.valueOf(user), pref, res,et);

			list.setAdapter(adapter);

			pb.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi") 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Resets the background of the visible rows and marks the clicked one.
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
					// Opens ShowImage with the row's data under request code 33. Its result may
					// start an item replacement.
					Intent intent = new Intent(host, ShowImage.class);
					intent.putExtra("img", img);
					intent.putExtra("marka", marka);
					intent.putExtra("art", art);
					intent.putExtra("table", table);
					intent.putExtra("doc", doc);
					intent.putExtra("itId", itId);
					intent.putExtra("action", action);
					startActivityForResult(intent, 33);
				}
			});
		}
	}
	
	/**
	 * Posts u on a background thread and acts on the JSON reply on the main thread.
	 */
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
			// Nothing is added to the entity here, so all data travels in the query string of u.
			HttpClient httpclient = new DefaultHttpClient();
			Log.e("uREQ",u);
			HttpPost httppost = new HttpPost(u);
			String responseString;
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percent of totalSize transferred so far.
								publishProgress((int) ((num / totalSize) * 100));
							}
						});

				URLEncoder.encode(Integer.toString(user), "UTF-8");
				URLEncoder.encode(doc,"UTF-8");
				URLEncoder.encode(bc,"UTF-8");

				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				// Any status other than 200 becomes a text message, which then fails JSON parsing
				// and is shown on the error screen. For example, status 500 shows "Error occurred!
				// Http Status Code: 500".
				final int statusCode = response.getStatusLine().getStatusCode();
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

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			// The bar is hidden first; branches that reload a list show it again.
			pb.setVisibility(ProgressBar.GONE);
			JSONObject jObject;
			// prec is a local that hides the field. It stays 0 unless the reply includes it.
			int state, prec = 0;
			try {
				Log.e("user",Integer.toString(user));
				Log.e("result",result);
				jObject = new JSONObject(result);
				// state, qty, mes and doc are read with get*, so a response missing any of them
				// throws JSONException. The switch and follow-up request are then skipped, and the
				// reply is shown on the error screen.
				state = jObject.getInt("state");
				// Optional keys fall back to fixed values: itemId "0", sklad "0", and empty mesto
				// and part. A reply without sklad therefore makes later requests send sklad=0.
				if (jObject.has("prec")) prec = jObject.getInt("prec");
				itId = "0";
				if (jObject.has("itemId")) itId = jObject.getString("itemId");
				sklad = "0";
				if (jObject.has("sklad")) sklad = jObject.getString("sklad");
				mesto = "";
				if (jObject.has("mesto")) mesto = jObject.getString("mesto");
				partt = "";
				if (jObject.has("part")) partt = jObject.getString("part");
				String qty = jObject.getString("qty");
				float qtyy = Float.parseFloat(qty);
				String mes = jObject.getString("mes");
				// doc is replaced by the reply's value, and later scans and list reloads send that
				// value.
				doc = jObject.getString("doc");

				res.setVisibility(res.VISIBLE);
				// itemId and skladF are fetched again; in layouts without those views they are
				// null.
				itemId = (TextView) findViewById(R.id.itemId);
				skladF = (TextView) findViewById(R.id.mp);
				Log.e("state", String.valueOf(state));
				Log.e("state", action);

				// the server's state code selects the next step
				switch (state) {
					// Quantity entry for the current action under request code 1. Its result is
					// sent to the action name plus "Qty".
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
					// Shows mes and opens the success screen. action stays the same.
					case 3:
						res.setText(mes);
						intent = new Intent(CollectData.this, SucActivity.class);
						intent.putExtra("mes", mes);
						startActivity(intent);
						break;
					// Shows the message only.
					case 4:
						res.setText(mes);
						break;
					// States 5 to 8 move to the second step of setting or removing a main or extra
					// place. The next scan sends the item id shown in itemId together with the
					// place code.
					case 5:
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
					// Quantity for the replacement item under request code 37. action2 here is a
					// local name, not the field.
					case 9: {
						String action2 = "changeItemQty";
						Log.e("urlTata", "start act qty ");
						intent = new Intent(CollectData.this, QtyActivity.class);
						intent.putExtra("action", action2);
						intent.putExtra("doc", doc);
						intent.putExtra("bc", bc);
						intent.putExtra("item", itId);
						intent.putExtra("mes", mes);
						intent.putExtra("prec", prec);
						startActivityForResult(intent, 37);
						break;
					}
					// Stores "itemId_qty" in itemId and the reply's sklad in skladF for addDPDGo.
					// For example, itemId 57 and qty 3 give "57_3".
					case 11:
						action="addDPDGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId+"_"+qty);
						Log.e("sklad",sklad);
						skladF.setText(sklad);
						break;
					// Back to the first step with the item label cleared.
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
					// The next scan goes to addPLACEGo with an empty item label.
					case 14:
						action="addPLACEGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText("");
						Log.e("sklad",sklad);
						break;
					// The next scan goes to addOsnPlMvGo with the item in itemId.
					case 15:
						action="addOsnPlMvGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						Log.e("sklad",sklad);
						break;
					// Quantity and part screen under request code 38, whose result is sent as
					// addOsnPlMvGoSet.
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
					// Success screen, then back to the first placement step.
					case 17:
						res.setText(mes);
						action="addOsnPlMv";
						intent = new Intent(CollectData.this, SucActivity.class);
						intent.putExtra("mes", mes);
						startActivity(intent);
						break;
					// The next scan is the target place; the list is shown again.
					case 18:
						action="itPlMvGo";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						Log.e("sklad",sklad);
						list.setVisibility(list.VISIBLE);
						break;
					// States 19 and 20 open the same screen under request code 39 and differ only
					// in hidePart, 1 or 0.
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
					// Stores the quantity in qtyVal. The next scan sends it with mesto and partt
					// from this reply.
					case 21:
						action="itPlMvGoDone";
						res.setText(mes);
						Log.e("popo",itId);
						itemId.setText(itId);
						qtyVal.setText(qty);
						Log.e("sklad",sklad);
						list.setVisibility(list.VISIBLE);
						break;
					// Move finished: the labels are cleared and the first step is restored.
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
					// Picker result: the reply's mes goes back as place and its doc as placeId.
					case 23:
						Intent returnIntent = new Intent();
						returnIntent.putExtra("place", mes);
						returnIntent.putExtra("placeId", doc);
						setResult(RESULT_OK, returnIntent);
						finish();
						break;
					// Returns place, rowId and the md this screen received in its extras.
					case 24:
						Intent returnIntent2 = new Intent();
						returnIntent2.putExtra("place", mes);
						returnIntent2.putExtra("rowId", doc);
						returnIntent2.putExtra("md", md);
						setResult(RESULT_OK, returnIntent2);
						finish();
						break;
					// Returns doc both as bc and as doc. Request code 48 sends it as a scan.
					case 25:
						Intent returnIntent3 = new Intent();
						returnIntent3.putExtra("bc", doc);
						returnIntent3.putExtra("doc",doc);
						Log.e("getItId",doc);
						setResult(RESULT_OK, returnIntent3);
						finish();
						break;
				}
				Log.e("tables", String.valueOf(tables));
				// The follow-up request uses action after the switch may have changed it. Several
				// branches can match only if action held that value before this response. The
				// camera layout (mode 0) has no list to reload.
				if (tables == 0 && mode == 1) {
					// The order and incoming lists filter by the reply's doc and the current
					// search text.
					if (action.equals("collectOrder")) {
						u = conf.getUrl(pref, action2);
						u = u + "&table=" + table+"&doc="+doc;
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
					// Sell, MoveM, MoveMSort and Inventt reload by table and user, keeping the
					// current search.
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
					// Adds mp with the sklad from this reply.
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

					// The move flow reloads through GetXMLTaskDocsMv.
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

					// Loads the place's contents. table becomes getMestoInfo, with mesto and sklad
					// taken from this reply.
					if(action.equals("getMestoInfo")){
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
				// A failed request or a reply that is not the expected JSON is shown as an error.
				intent = new Intent(CollectData.this, ErrActivity.class);
				intent.putExtra("mes", result);
				startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
