package ru.elnobex.elnobex;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import ru.elnobex.elnobex.adapters.LazyAdapter;
import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.zxing.IntentIntegrator;
import ru.elnobex.elnobex.zxing.IntentResult;

public class CollectData extends AppCompatActivity {

    String u,action,doc,bc,q,action2,art,table,sklad;
    static String SerURL = null;
    EditText et;
    TextView mestoId,rdisc;
    int user;
    ListView list;
    Activity host;
    ProgressBar pb;
    LazyAdapter adapter;
    Config conf= new Config();
    SharedPreferences pref;
    SharedPreferences setup;
    private ScanManager mScanManager;

    String ustr;
    private static String SCAN_ACTION = "";
    private boolean isScaning = false;
    final MainActivity parent=    new MainActivity();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("urltata", String.valueOf(requestCode));

        // Each request code is the one used to start the child activity. Codes not matched below
        // fall through to the barcode integrator at the end.
        if (requestCode==1) //Qty for item
            {
            if (resultCode==RESULT_OK) {
                float qty;
                qty = intent.getFloatExtra("qty",0);
                String doc = intent.getStringExtra("doc");
                String action = intent.getStringExtra("action");
                String bc = intent.getStringExtra("bc");
                // The URL key is the returned action plus "Qty". For example, an action of "X"
                // looks up "XQty".
                u = conf.getUrl(setup,action+"Qty");
                // The quantity is sent as a float string, so 3 becomes "3.0" and 2.5 becomes
                // "2.5". If the child sent no "qty" extra, 0.0 is sent.
                u=u+"&bc="+ URLEncoder.encode(bc)+"&doc="+doc+"&qty="+String.valueOf(qty)+"&user="+user;
                String sklad = parent.getSklad();
                //Добавляем склад в урл если он был выбран
                if (sklad!="") {
                    u = u+"&sklad="+sklad;
                    }
                Log.e("url",u);
                pb.setVisibility(View.VISIBLE);

                // The task gets no URL argument, so u must be fully built before execute is
                // called.
                new SendDataToServer().execute();
            }
        }
            else // Other requestCodes
            if (requestCode == 33) {
                if (intent.hasExtra("bc")) {
                    // Only the presence of "waitForChange" is checked, not its value.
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
                        bc = intent.getStringExtra("bc").trim();
                        Log.e("bc", bc);

                        // This branch uses this activity's own action and doc fields, not values
                        // from the returned intent.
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
                    // These locals shadow the action, doc and bc fields, so the fields keep their
                    // values after this branch.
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
                    String action="changeItemQty";
                    float qty;
                    qty = intent.getFloatExtra("qty",0);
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
                    String action="addOsnPlMvGoSet";
                    float qty;
                    qty = intent.getFloatExtra("qty",0);
                    String part = intent.getStringExtra("part");

                    String item = intent.getStringExtra("itId");
                    String doc = intent.getStringExtra("doc");
                    String bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);
                    // The sklad field is always appended here, even when it has not been set.
                    // Branch 1 instead takes the value from parent.getSklad().
                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user + "&item=" + item + "&qty=" + qty+"&part="+part+"&sklad="+sklad;
                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);

                    new SendDataToServer().execute();
                }
            } else if (requestCode==39) { // New ItQty for MMGO
                if (resultCode == RESULT_OK) {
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

                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("rowId");
                    // If the child sent no "md" extra, the row index defaults to 0.
                    int mdd = intent.getIntExtra("md",0);
                    Log.e("INVENT Change to ", place + " docId " + docId);

                    et.getText().toString();
                    // Branches 41 and 47 set the destination place on the adapter row, while 46
                    // sets the source place. notifyDataSetChanged then redraws the list.
                    adapter.setMvMestoTo(mdd,place);
                    adapter.notifyDataSetChanged();

                }
            }
            // CHANGE RELOCATION
        else if (requestCode==42) {
            if (resultCode == RESULT_OK) {

                String place = intent.getStringExtra("place");
                String docId = intent.getStringExtra("docId");
                Log.e("change to ", place + " "+place+" docId " + docId);
                rdisc.setText("место с " + place);

            }
        }
            else if (requestCode==43) {
                if (resultCode == RESULT_OK) {

                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("docId");
                    Log.e("Change to ", place + " "+place+" docId " + docId);

                    mestoId.setText("место на " + place);

                }
            }
            // change sklad from
            else if (requestCode==44) {
                if (resultCode == RESULT_OK) {
                    String place = intent.getStringExtra("place");
                    String docId = intent.getStringExtra("docId");
                    Log.e("Change to ", place + " "+place+" docId " + docId);
                    rdisc.setText("склад с " + place);
                    try {
                        // This branch reads the URL from pref rather than setup, and uses action2
                        // and table instead of action.
                        u = conf.getUrl(pref,action2);
                        u = u + "&table=" + table+"&user="+user;
                        // Every Java platform supports UTF-8, so the catch below is not expected
                        // to run.
                        q = URLEncoder.encode(et.getText().toString(), "utf-8");
                        // SerURL is static, so all instances of this activity share the last URL
                        // built here.
                        SerURL = u + "&art=" + q;
                        Log.e("movemsort ser", SerURL);
                        // The list stays hidden and the progress bar stays visible until the task
                        // changes them.
                        list.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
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

                    mestoId.setText("склад на " + place);
                }
            }
            // Move item from place to place
            else if (requestCode==46) {
                if (resultCode == RESULT_OK) {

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
                    String action="MoveMSort";

                    String doc = intent.getStringExtra("doc");
                    bc = intent.getStringExtra("bc");
                    u =  conf.getUrl(setup,action);

                    // The bc field is overwritten here, so later scans that read bc see this
                    // value.
                    u = u + "&bc=" + URLEncoder.encode(bc) + "&doc=" + doc + "&user=" + user;

                    Log.e("urltatach", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();

                }
            }

            else  {
                // Result of an off-line scan by the integrator
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                try {
                    // A null result from parsing, or a result with no contents, sends nothing. The
                    // NullPointerException that a null result causes is caught and ignored.
                    String scanContent = scanningResult.getContents();
                    if (scanContent != null) {
                        bc = scanContent;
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

    private void initScan()
    {
        // Switching on a null String throws NullPointerException, so ustr must be set before this
        // runs. Any value other than the three listed opens no scanner.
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
    @Override
    protected void onPause() {
        Log.e("onPause","onPause");
        super.onPause();
        // Decoding is stopped only on the two ScanManager devices, and only if initScan created
        // the manager.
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
        // This pairs with the registerReceiver call in onResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mScanReceiver);
    }

    @Override
    protected void onResume() {
        Log.e("ddd","resume");
        super.onResume();

        IntentFilter filter = new IntentFilter();
        Log.e("SCAN_ACTION",SCAN_ACTION);
        // Only broadcasts with the action in SCAN_ACTION reach mScanReceiver. Because the field is
        // static, it is shared by every instance.
        filter.addAction(SCAN_ACTION);
        // The receiver is registered again on every resume, to match the unregister in onPause.
        registerReceiver(mScanReceiver, filter);
    }

    public void finish(Activity view) {
        // The task uses whatever u holds when this is called, so u must already hold the list URL.
        GetXMLTask task = new GetXMLTask(view);
        task.execute(new String[]{u});
    }

    public void finish2(Activity view) {
        GetXMLTaskDocs task = new GetXMLTaskDocs(view);
        task.execute(new String[]{u});
    }

    public void finish3(Activity view) {
        GetXMLTaskDocsMv task = new GetXMLTaskDocsMv(view);
        task.execute(new String[]{u});
    }

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow closes this activity instead of navigating to a parent.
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

}
