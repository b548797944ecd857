package ru.elnobex.elnobex;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import ru.elnobex.elnobex.adapters.SuggestGetSet;
import ru.elnobex.elnobex.adapters.SuggestionAdapter;
import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.zxing.IntentIntegrator;

/**
 * One activity serves every scanning flow in the app. The "action" extra picks the window title
 * and, in hardware-scanner mode, the layout, the server table and which listeners get wired.
 * Several flows start further instances of this same class with startActivityForResult to pick a
 * place or a warehouse, so more than one CollectData can be alive at once.
 */
public class CollectData extends AppCompatActivity {
    /**
     * Static, so every live CollectData shares one broadcast action. Each onCreate overwrites it
     * from the "lib" and "ustr" settings, which means the most recently created instance decides
     * the value for all of them.
     */
    private static String SCAN_ACTION = "";
    private boolean isScaning = false;
    String action;
    ImageLoader imageLoader;
    Config conf = new Config();
    SharedPreferences pref;
    SharedPreferences setup;
    SharedPreferences login;
    private ArrayList<HashMap<String, String>> items;
    int tables;
    int mode;
    int md;
    Button scan;
    Button clear;
    Button mesta;
    Button mestona;
    Button chooseit;
    Button send;
    ListView list;
    EditText et;
    AutoCompleteTextView itemss;
    AutoCompleteTextView mestas;
    ProgressBar pb;
    TextView res;
    TextView rdisc;
    TextView mestoId;
    TextView itemId;
    TextView qtyVal;
    TextView skladF;
    /**
     * Static and shared across instances, like SCAN_ACTION. A nested picker started from this
     * class overwrites the value the calling instance last set. Every search path assigns it
     * immediately before it starts a task, so nothing should rely on its earlier value.
     */
    static String SerURL = null;
    String u;
    String doc;
    String action2;
    String q;
    int user;
    String bc;
    String ustr;
    String skladName;
    String sklad;
    String chItem;
    String art;
    String table;
    Activity a;
    private int counter = 1;
    SuggestionAdapter sadapter;
    Activity host;
    final MainActivity parent = new MainActivity();
    Intent intent;
    int showTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set as soon as the activity is created and never reset in this method.
        this.isScaning = true;
        showTable = 0;
        boolean keyy = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            // Precondition: the "doc" extra must be present whenever any extras are passed,
            // because it is trimmed without a null check. The nested pickers started below pass an
            // empty string for exactly this reason.
            doc = extras.getString("doc").trim();
            Log.e("doc in extra", doc);
            md = 0;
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
            // Defaults used when the extras omit these keys: an empty warehouse name and warehouse
            // "0".
            skladName = "";
            if (extras.containsKey("skladName")){
                skladName = extras.getString("skladName");
                Log.e("skladName",String.valueOf(skladName));
            }
            sklad = "0";
            if (extras.containsKey("sklad")){
                sklad = extras.getString("sklad");
                Log.e("sklad",String.valueOf(sklad));
            }
            if (extras.containsKey("showTable")){
                showTable = extras.getInt("showTable");
                keyy = true;
                Log.e("showTable",String.valueOf(showTable));
            }
        }
        setup = getSharedPreferences("setup", 0);
        mode= setup.getInt("mode",0);
        tables = setup.getInt("tables",0);
        // The "showTable" extra overrides the stored "tables" setting only when the key is
        // present. containsKey is checked rather than the value, so an explicit showTable of 0
        // still forces 0 even if the stored setting is 1.
        if (keyy) {
            tables = showTable;
        }
        // Read before the scanner-type switch. The "caribian" type keeps this stored value unless
        // it is an empty string, "M3Mobile" and "urovo" always replace it, and any other "ustr"
        // value uses it unchanged.
        SCAN_ACTION = setup.getString("lib",null);
        // Precondition: the "ustr" setting must exist. It is trimmed without a null check, and the
        // switch below depends on it.
        ustr = setup.getString("ustr", null).trim();
        login = getSharedPreferences("logInPref", 0);
        user = login.getInt("user",0);
        Log.e("scan_type",ustr);
        // Only these three scanner types are recognised. For any other value SCAN_ACTION stays
        // exactly as read from "lib".
        switch (ustr){
            case "caribian":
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
        imageLoader = ImageLoader.getInstance();
        // Configures the shared image loader with default settings for this context on every
        // create.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Precondition: "action" must be non-null, because switching on a null String throws
        // NullPointerException. An action with no case here keeps the activity's default title;
        // "getReturnNum", for example, has no title but does have a layout case further down.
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
        // Mode 0 uses the camera layout with a start button, and mode 1 uses per-action scanner
        // layouts. For any other mode no content view is set at all.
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
                    // The camera result comes back to this activity through the activity-result
                    // callback. The result label is hidden until that result arrives.
                    a = (Activity) v.getContext();
                    IntentIntegrator scanIntegrator = new IntentIntegrator(a);
                    scanIntegrator.initiateScan();
                    res.setVisibility(View.GONE);
                }
            });
        }else if (mode == 1) {
            Log.e("action",action);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // This local instance shadows the field. All the listeners created below capture this
            // one rather than the field.
            Config conf = new Config();
            // In scanner mode the action also picks the layout. The branches look up different ids
            // (progressBar1 in the list layouts, progressBar in activity_collect_scanner), so pb
            // must always be looked up from the layout that was just inflated.
            switch (action) {
                case "collectOrder":
                    table = "nedos";
                    setContentView(R.layout.activity_collect_scanner_odata);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("ожидаю ШК");
                    this.res.setVisibility(View.VISIBLE);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.et.setVisibility(View.GONE);
                    // With tables set to 0, the document's rows are loaded and can be searched.
                    // With any other value only the scan prompt is shown: no search listener, no
                    // initial load and no timer.
                    if (tables == 0) {
                        this.et = (EditText) findViewById(R.id.inputSearch);
                        this.et.setVisibility(View.VISIBLE);
                        this.pb.setVisibility(View.VISIBLE);
                        this.pref = getSharedPreferences("setup", 0);
                        this.host = this;
                        // "getTable" lists the rows of one document, so doc goes into the URL. The
                        // number-picking branches further down use "getTableDocs" to list whole
                        // documents instead.
                        this.action2 = "getTable";
                        this.u = conf.getUrl(this.pref, action2);
                        // For example, doc "123" gives the suffix "&table=nedos&doc=123".
                        this.u += "&table=" + table + "&doc=" + doc;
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
                                // Search rule: two or more characters query the server filtered by
                                // "art". Exactly one character sends nothing, so the previous list
                                // stays on screen. An empty field reloads the unfiltered list.
                                if (s.length() >= 2) {
                                    try {
                                        u = conf.getUrl(pref, action2);
                                        u += "&table=" + table + "&doc=" + doc;
                                        // URLEncoder form-encodes the text as UTF-8, so a space
                                        // becomes '+'. For example "ab c" is sent as "&art=ab+c".
                                        q = URLEncoder.encode(s.toString(), "utf-8");
                                        SerURL = u + "&art=" + q;
                                        // list is touched on every edit, so the field must already
                                        // be assigned by the time the user types. Of the branches
                                        // in this method, only getMestoInfo looks it up.
                                        list.setVisibility(View.INVISIBLE);
                                        pb.setVisibility(View.VISIBLE);
                                        new GetXMLTask(host).execute(SerURL);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The empty-text branch reuses whatever u holds at that moment
                                    // instead of rebuilding it. The value q encodes here is not
                                    // used in the URL.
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

                        // Used only as a one-shot 400 ms delay, since onTick is empty.
                        // finish(host) runs on the main thread after onCreate has returned. The
                        // timer is not cancelled in this class, so it still fires if the activity
                        // closes first.
                        CountDownTimer tt = new CountDownTimer(400, 400) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                finish(host);
                            }
                        }.start();
                    }
                    break;
                case "getOrderNum":
                    // The number-picking branches all share one layout and differ only in table
                    // and title. The prompt text is set after the timer starts, so it is already
                    // showing when the delayed call runs.
                    table = "order";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    Log.e("log",pb.toString());
                    this.pref = getSharedPreferences("setup", 0);
                    this.host = this;
                    // Whole documents are listed here, so no doc parameter is sent. Results go
                    // through GetXMLTaskDocs rather than GetXMLTask.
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

                    CountDownTimer t2 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            finish2(host);
                        }
                    }.start();

                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                case "getPrihodNum":
                    table = "prihod";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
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
                            finish2(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                case "getReturnNum":
                    table = "return";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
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
                            finish2(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                case "getMoveNum":
                    table = "move";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    // "move" is shared by getMoveNum and getMoveInNum. Only the md flag separates
                    // them: "f" here and "t" for the inbound variant. The watcher below must
                    // append the same flag, or a filtered search would list the other kind.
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
                            finish2(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                case "getMoveInNum":
                    table = "move";
                    setContentView(R.layout.activity_collect_scanner_otowork);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
                    this.host = this;
                    this.action2 = "getTableDocs";
                    this.u = conf.getUrl(this.pref, action2);
                    // Same table as getMoveNum. "&md=t" is what makes this the inbound list, both
                    // for the initial load and inside the watcher.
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
                            finish2(host);
                        }
                    }.start();
                    this.res.setText("ожидаю ШК/выберите из списка");
                    break;
                case "collectPrihod":
                    // The table name differs from collectOrder. Everything else in this flow,
                    // including the tables gate, matches that branch.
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
                        this.pref = getSharedPreferences("setup", 0);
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

                        CountDownTimer t8 = new CountDownTimer(400, 400) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                finish(host);
                            }
                        }.start();
                    }
                    // Set on every path, including when tables is 0, so the prompt shows whether
                    // or not the list is loaded.
                    this.res.setText("ожидаю ШК");
                    break;
                case "MoveM":
                    // The MoveM state lives in two labels. rdisc holds the source place and
                    // mestoId the destination place, each starting with a fixed prefix. An
                    // unchanged prefix means nothing has been chosen yet, and the send handler
                    // relies on that.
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
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.mesta = (Button) findViewById(R.id.mestoPr);
                    this.mestona = (Button) findViewById(R.id.mestoNa);
                    this.send = (Button) findViewById(R.id.clearPr);
                    // The bar stays visible from here until the delayed finish(host) call and its
                    // load have run.
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
                    this.host = this;
                    this.action2 = "getTable";
                    this.u = conf.getUrl(this.pref, action2);
                    // The initial URL carries doc and user. The filtered search and the reloads
                    // after clear or send carry user but not doc.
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
                                    // doc is deliberately absent here, so MoveM search results are
                                    // scoped by user and table only.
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

                    // A confirmation dialog comes first, so a single tap never clears the list.
                    // Choosing "no" has no handler and changes nothing.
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
                                                    // This overwrites u with the clearMV URL. The
                                                    // response handler restores it to the list URL, but
                                                    // only when a response arrives.
                                                    u = conf.getUrl(pref, "clearMV");
                                                    u += "&table=" + table + "&user=" + user;
                                                    Log.e("movemCl", u);
                                                    pb.setVisibility(View.VISIBLE);
                                                    RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    Log.e("res", response);
                                                                    // The labels are reset only after the server
                                                                    // answers, so on a failed request they keep showing
                                                                    // the chosen places.
                                                                    mestoId.setText("место на ");
                                                                    rdisc.setText("место с ");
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
                                                        // On failure nothing is shown and the progress bar
                                                        // stays visible, because only the success path hides
                                                        // it.
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    // Sending needs a confirmed dialog and a chosen destination. The server call
                    // only happens on "yes".
                    this.send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captured as final before the dialog opens, so the request uses the
                            // label values from the moment of the tap, even if they change while
                            // the dialog is open.
                            final String mestoIdVar = (String) mestoId.getText();
                            final String mestoS = (String) rdisc.getText();
                            Log.e("mestoIdVar",mestoIdVar);
                            // Only the destination label is checked. The source label can still
                            // hold just its prefix, in which case an empty "mestos" is sent.
                            if (!mestoIdVar.equals("место на ")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание перемещения")
                                        .setMessage("Вы хотите создать перемещение из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makeMV");
                                                        // The prefix is stripped and the rest trimmed before
                                                        // encoding. For example, "место на 15" is sent as
                                                        // "&mesto=15" and "место с 7" as "&mestos=7".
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
                                                                            // missing, the catch block runs before the bar is
                                                                            // hidden, so it stays visible.
                                                                            JSONObject jObject = new JSONObject(ress);
                                                                            int state = jObject.getInt("state");
                                                                            String msg = jObject.getString("msg");
                                                                            pb.setVisibility(View.GONE);
                                                                            // State 1 clears both labels and reloads the list.
                                                                            // State 0 shows the server's msg in a dialog. Any
                                                                            // other state only hides the bar.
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
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {

                                                            }
                                                        });
                                                        queue.add(stringRequest);
                                                    }
                                                }).setNegativeButton(android.R.string.no, null).show();
                            } else {
                                // Reached when the destination still shows only its prefix. The
                                // dialog's buttons do nothing except close it.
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

                    // Opens a nested CollectData as a place picker. Request code 42 separates this
                    // result from the destination pick, which uses 43.
                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumS");
                            // doc is passed as an empty string because onCreate trims it without a
                            // null check.
                            intent.putExtra("doc","");
                            startActivityForResult(intent,42);
                        }
                    });

                    // Destination pick, request code 43. This is the same nested flow as the
                    // source pick above but with a different action.
                    this.mestona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumNa");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,43);
                        }
                    });

                    // Same one-shot 400 ms delay as in the list branches. Here it runs whatever
                    // the tables setting is, because this branch has no tables gate.
                    CountDownTimer t12 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            finish(host);
                        }
                    }.start();
                    break;
                case "MoveMSort":
                    // Same structure as MoveM, but the labels are prefixed "склад с " / "склад на
                    // " and the server calls are clearMV and makeMVSort. The pickers use request
                    // codes 44, 45 and 48.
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
                    this.pref = getSharedPreferences("setup", 0);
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
                                                    u = conf.getUrl(pref, "clearMV");
                                                    u += "&table=" + table + "&user=" + user;
                                                    Log.e("movemCl", u);
                                                    // Unlike MoveM, the labels are reset before the
                                                    // request is sent, so they are cleared even if the
                                                    // request fails.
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
                            // The guard compares against this branch's own prefix, "склад на ". If
                            // the label prefix changes, this check must change with it.
                            if (!mestoIdVar.equals("склад на ")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание перемещения сортировки")
                                        .setMessage("Вы хотите создать перемещение сортировку из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makeMVSort");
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
                                                                            JSONObject jObject = new JSONObject(ress);
                                                                            int state = jObject.getInt("state");
                                                                            String msg = jObject.getString("msg");
                                                                            pb.setVisibility(View.GONE);
                                                                            // Same JSON contract as MoveM: 1 for success with a
                                                                            // reload, 0 for the server message, anything else
                                                                            // only hides the bar.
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
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {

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

                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            // Warehouse pickers for this flow are separate actions. They use
                            // suggestion type 5, while the place pickers use type 4.
                            intent.putExtra("action","getMvMestoNumSSort");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,44);
                        }
                    });

                    this.mestona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getMvMestoNumNaSort");
                            intent.putExtra("doc","");
                            startActivityForResult(intent,45);
                        }
                    });

                    // Request code 48 opens the nested item picker. Its result is kept apart from
                    // the warehouse picks, which use 44 and 45.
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
                            finish(host);
                        }
                    }.start();
                    break;
                case "Inventt":
                    // The inventory list has no place labels. rdisc is emptied and hidden, so this
                    // flow keeps no client-side state apart from the list itself.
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
                    this.pref = getSharedPreferences("setup", 0);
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


                                                        }
                                                    });
                                                    queue.add(stringRequest);
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    // Unlike the move and receipt flows, sending is not guarded by any label.
                    // Every check happens on the server.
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
                                                                        // The list is reloaded before the reply is checked,
                                                                        // so it refreshes on every outcome, including the
                                                                        // error replies.
                                                                        u = conf.getUrl(pref, action2);
                                                                        u += "&table=" + table + "&user=" + user;
                                                                        SerURL = u;
                                                                        list.setVisibility(View.VISIBLE);
                                                                        Log.e("sell",u);
                                                                        pb.setVisibility(View.VISIBLE);
                                                                        new GetXMLTask(host).execute(SerURL);
                                                                        // The reply is plain text, not JSON. "1" means some
                                                                        // items have no place, "2" means reserved quantity
                                                                        // exceeds the counted quantity, and any other body
                                                                        // is treated as success.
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
                            finish(host);
                        }
                    }.start();
                    break;
                case "Sell":
                    table = "sell";
                    setContentView(R.layout.activity_collect_scanner_sell);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setText("");
                    this.res.setVisibility(View.VISIBLE);
                    this.rdisc = (TextView) findViewById(R.id.scanDisc);
                    this.mestoId = (TextView) findViewById(R.id.mestoId);
                    // Hidden, but it still holds the chosen place id. The value "0" means no place
                    // has been chosen, and the send guard below depends on it.
                    this.mestoId.setVisibility(View.GONE);
                    this.rdisc.setText("место ");
                    this.pb = (ProgressBar) findViewById(R.id.progressBar1);
                    this.pb.setVisibility(View.GONE);
                    this.et = (EditText) findViewById(R.id.inputSearch);
                    this.clear = (Button) findViewById(R.id.closePr);
                    this.mesta = (Button) findViewById(R.id.mestoPr);
                    this.send = (Button) findViewById(R.id.clearPr);
                    this.pb.setVisibility(View.VISIBLE);
                    this.pref = getSharedPreferences("setup", 0);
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
                                                                    // Clearing puts the hidden place id back to "0", so
                                                                    // a later send asks for a place again.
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
                            // Precondition: before any place is picked, the layout's initial text
                            // for mestoId must be "0". This branch never sets it to "0" itself,
                            // and the guard only works if it starts that way.
                            if (!mestoIdVar.equals("0")) {
                                new AlertDialog.Builder(CollectData.this)
                                        .setTitle("Создание прихода")
                                        .setMessage("Вы хотите создать приход из списка?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        u = conf.getUrl(pref, "makePR");
                                                        // The raw label text is appended as is. For example,
                                                        // a place id of "15" gives "&mesto=15".
                                                        u += "&table=" + table + "&user=" + user + "&mesto=" + mestoIdVar;
                                                        Log.e("uuu", u);
                                                        pb.setVisibility(View.VISIBLE);
                                                        RequestQueue queue = Volley.newRequestQueue(CollectData.this);
                                                        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                                                                new Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        Log.e("res", response);
                                                                        // The reply is not inspected. Any response resets
                                                                        // the place to "0" and shows the success toast.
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

                    this.mesta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action","getPrMestoNum");
                            intent.putExtra("doc","");
                            // Request code 40 opens the nested receipt-place picker
                            // (getPrMestoNum).
                            startActivityForResult(intent,40);
                        }
                    });

                    CountDownTimer t15 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            finish(host);
                        }
                    }.start();
                    break;
                case "changeItem":
                    // Only the layout and prompt are set. No autocomplete and no timer are wired
                    // in this branch.
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК для замены позиции "+art+ " в заказе " + doc);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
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
                    // The adapter is seeded with the field's current text, which is empty right
                    // after inflation. Suggestion type 1 is shared with addOsnPl, addOsnPlMv,
                    // itPlMv and the default branch.
                    sadapter = new SuggestionAdapter(host, itemss.getText().toString(), 1, user);
                    itemss.setAdapter(sadapter);
                    itemss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the adapter's latest suggestion list. That list has
                            // to be the one the dropdown is showing, or the wrong item is taken.
                            SuggestGetSet selectedSuggestGetSet = sadapter.getAllUpdatedSuggestion().get(position);
                            String itemVal = selectedSuggestGetSet.getId();
                            String itemNm = selectedSuggestGetSet.getName();
                            Log.e("item", itemNm + " " + itemVal);
                            // The URL is built from the current action itself, not from action2.
                            // Each placement action therefore calls the server endpoint of the
                            // same name.
                            bc = itemVal;
                            u = conf.getUrl(setup, action);
                            u += "&user=" + user + "&sklad=" + sklad + "&bc=" + bc;
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                            // The field is cleared after the task starts. The chosen id has
                            // already been copied into bc.
                            itemss.setText("");
                        }
                    });
                    break;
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
                case "delPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для удаления дополнительного места на складе "+skladName);
                    // No autocomplete is wired here, so the only way in is a scan.
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                case "delOsnPl":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара для удаления основного места на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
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
                            // The item id comes from the itemId label, not from the suggestion. bc
                            // carries the chosen barcode or place, URL-encoded.
                            String ItId = itemId.getText().toString();
                            u += "&user=" + user + "&item=" + ItId + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                            itemss.setText("");
                        }
                    });
                    break;
                case "itPlMv":
                    // The "movest" table is listed with GetXMLTaskDocsMv and set up with finish3.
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
                    this.pref = getSharedPreferences("setup", 0);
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
                            // list is hidden while the request runs, so the field must be assigned
                            // before the first suggestion is picked.
                            list.setVisibility(View.INVISIBLE);
                            new SendDataToServer().execute();
                            itemss.setText("");
                        }
                    });
                    // action2 is read when the text changes, not when the watcher is created. It
                    // is assigned here, after the autocomplete is wired, and the watcher below
                    // sees this value.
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
                    // The delayed call for this flow is finish3, not finish or finish2.
                    CountDownTimer t18 = new CountDownTimer(400, 400) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            finish3(host);
                        }
                    }.start();
                    break;
                case "raspak":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    this.res.setText("ожидаю ШК товара (упаковки) для распаковки на складе "+skladName);
                    this.pb = (ProgressBar) findViewById(R.id.progressBar);
                    this.pb.setVisibility(View.GONE);
                    break;
                case "getMestoInfo":
                    this.pref = getSharedPreferences("setup", 0);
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
                    // chItem is overwritten with the warehouse id, so the suggestions for this
                    // picker are scoped by sklad. Any "item" extra passed in is lost.
                    this.chItem = sklad;
                    sadapter = new SuggestionAdapter(host, this.chItem, 8, user);
                    mestas.setAdapter(sadapter);
                    // The only branch in this method that looks up list.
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
                    // Only action2 changes here. No search listener is attached in this branch.
                    if (tables == 0){
                        action2 = "getTable";
                    }
                    break;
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
                    // Place pickers start with the field's empty text and use suggestion type 4.
                    // The chosen id is sent with user only, so no warehouse or doc goes with it.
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
                case "getMvMestoNumSSort":
                    setContentView(R.layout.activity_collect_scanner);
                    this.res = (TextView) findViewById(R.id.scanRes);
                    this.itemId = (TextView) findViewById(R.id.itemId);
                    this.res.setVisibility(View.VISIBLE);
                    // The sort variants expect a warehouse name rather than a place barcode, and
                    // use suggestion type 5.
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
                            // Inventory place picking also sends doc, tying the chosen place to
                            // the document passed in.
                            u += "&user=" + user + "&doc=" + doc + "&bc=" + URLEncoder.encode(bc);
                            Log.e("urltata for getInMestoNum", u);
                            pb.setVisibility(View.VISIBLE);
                            new SendDataToServer().execute();
                        }
                    });
                    break;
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
                    // Seeded from the "item" extra. If the caller did not pass one, chItem is
                    // still null when the adapter is created.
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
                case "scanPLACE":
                    // Shares the table name with scanDPD. Only the layout and prompt are set, with
                    // no list and no timer.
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
                        this.pref = getSharedPreferences("setup", 0);
                        this.host = this;
                        this.action2 = "getTable";
                        this.u = conf.getUrl(this.pref, action2);
                        // For DPD the warehouse id is sent as "mp", both for the initial load and
                        // inside the watcher.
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
                                finish(host);
                            }
                        }.start();
                    }
                    this.res.setText("ожидаю ШК");
                    break;
                // Any action without its own case gets a plain autocomplete picker. Its URL is
                // built from the action name, so a new action only needs a matching server
                // endpoint to work here.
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
                    // This watcher only logs and never queries anything. Suggestions come from the
                    // adapter alone.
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
                            u += "&user=" + user + "&bc=" + bc;
                            Log.e("urltata", u);
                            pb.setVisibility(View.VISIBLE);
                            // Here the field is cleared before the task starts, the reverse of the
                            // placement branches. bc already holds the chosen id.
                            itemss.setText("");
                            new SendDataToServer().execute();
                        }
                    });



                    break;
            }
        }
    }

}
