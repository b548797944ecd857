/*
 * Runs the warehouse scanner's main screen: it loads the logged-in user and the store settings
 * from two preference files, stacks eleven task fragments in one container, and switches which one
 * is visible from a navigation drawer. On start it sends the device's Firebase token to the server
 * with a Volley GET and opens an MQTT subscription whose messages become order notifications. Scan
 * results arrive in onActivityResult, which uses the static mode to pick a server action and a
 * target fragment. It fills the shared fields u, doc, bc, tw, on and pb, then starts
 * SendDataToServer. That task posts user, doc and barcode as multipart text, and its JSON reply
 * updates the views those same fields point to, so each run depends on what the previous caller
 * left in them.
 */
package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.fragments.DPD;
import ru.elnobex.elnobex.fragments.Info;
import ru.elnobex.elnobex.fragments.Invent;
import ru.elnobex.elnobex.fragments.Move;
import ru.elnobex.elnobex.fragments.Order;
import ru.elnobex.elnobex.fragments.Place;
import ru.elnobex.elnobex.fragments.Prihod;
import ru.elnobex.elnobex.fragments.Raspak;
import ru.elnobex.elnobex.fragments.Return;
import ru.elnobex.elnobex.fragments.Sell;
import ru.elnobex.elnobex.fragments.ShCode;
import ru.elnobex.elnobex.helper.MqttHelper;
import ru.elnobex.elnobex.http.AndroidMultiPartEntity;
import ru.elnobex.elnobex.res.ErrActivity;
import ru.elnobex.elnobex.res.SucActivity;
import ru.elnobex.elnobex.zxing.IntentIntegrator;
import ru.elnobex.elnobex.zxing.IntentResult;

/**
 * The static fields mode, moved, sklad and pref belong to the class, not to one instance. mode
 * picks the branch in both onActivityResult and onPostExecute, so it has to be set before a
 * scanner is launched.
 */
public class MainActivity extends AppCompatActivity  {
    /**
     * Stays empty unless the setup preferences hold "skladVal", which onCreate copies in through
     * setSklad.
     */
    public static String sklad = "";
    /**
     * The "setup" preference file. It supplies url and apikey for the token request and is passed
     * to Config to build every SendDataToServer URL.
     */
    public static SharedPreferences pref;
    public NavigationView nv;
    public DrawerLayout dl;
    public ActionBarDrawerToggle t;
    private String name;
    /**
     * Posted as the "barcode" part. Scan branches set it to the scanned code, and sendColOrder
     * sets it to an empty string.
     */
    private String bc;
    /**
     * Each fragment is created once in onCreate and kept so the drawer can show or hide it and the
     * request code can reach its views and buttons.
     */
    private Order O;
    private Invent I;
    private Move M;
    private Prihod P;
    private ShCode S;
    private Return Ret;
    private Sell Sel;
    private Raspak Ras;
    private Info Inf;
    private Place Pl;
    private DPD DPD;
    /**
     * The "logInPref" file written at login, read here for the user id and display name.
     */
    SharedPreferences sPref;
    /**
     * Target URL for the next SendDataToServer run. sendData reads it on the worker thread, so
     * every caller assigns it before calling execute.
     */
    private String u;
    /**
     * Values 1 to 12 select the scan handling and the buttons revealed on a state 4 reply. A
     * move-out reply with os equal to 1 changes 10 to 11.
     */
    public static int mode = 0;
    /**
     * Posted as the "doc" part and overwritten by the "doc" key of every parsed reply. Scan
     * branches reset it to an empty string, except barcode binding, which uses the item id.
     */
    public String doc;
    /**
     * Set to 2 when a move-out reply switches mode from 10 to 11.
     */
    public static int moved = 0;
    private Fragment mContent;
    Fragment fragment = null;
    /**
     * User id from the login preferences, defaulting to 0. It is sent in the token URL and as the
     * "user" part of every post.
     */
    int user;
    final String UID = "uid";
    double current_lattitude;
    double current_longitude;
    private String image = "";
    public Context currentactvity = null;
    /**
     * Last parsed scanner result and its text content, shared by all scan branches.
     */
    IntentResult scanningResult;
    String scanContent = null;
    /**
     * The TextView that receives the returned doc number. It belongs to the fragment that issued
     * the latest request.
     */
    TextView on;
    /**
     * Progress bar of the requesting fragment. It is made visible before execute and hidden first
     * thing in onPostExecute.
     */
    ProgressBar pb;
    /**
     * The message TextView of the requesting fragment. The reply's mes text goes here for states 2
     * and 4.
     */
    TextView tw;
    /**
     * Byte length of the multipart body, set just before the post so upload progress can be turned
     * into a percentage.
     */
    float totalSize;

    @Override
    @NonNull
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the set added below is the only one.
        super.onCreate(null);
        // Preferences and the title are set before the fragments so the first screen already shows
        // the user's name.
        setContentView(R.layout.activity_main);
        // The id defaults to 0 and the name to null when the login file lacks them.
        sPref = getSharedPreferences("logInPref", Context.MODE_PRIVATE);
        user = sPref.getInt("user",0);
        name = sPref.getString("name",null);
        setTitle( name + " - CRM склад");
        pref = getSharedPreferences("setup",Context.MODE_PRIVATE);
        // Only a stored store value replaces the empty default.
        if (pref.contains("skladVal")){
            setSklad(pref.getString("skladVal",null));
            Log.e("sklad",pref.getString("skladVal",null));
        }
        // The toggle links the drawer to the action bar's home button. syncState sets the icon to
        // match the drawer's current open or closed state.
        dl = (DrawerLayout) findViewById(R.id.activity_main);
        t = new ActionBarDrawerToggle(this,dl,R.string.Open,R.string.Close);
        dl.addDrawerListener(t);
        t.syncState();

        // All eleven fragments are added to the same container, then every one but Prihod is
        // hidden, so the first visible screen is income. The transactions are queued and run in
        // commit order, so each add runs before the hide or show that targets the same fragment.
        if(mContent == null){
            O = new Order();
            I = new Invent();
            M = new Move();
            Pl = new Place();
            P = new Prihod();
            S = new ShCode();
            Ret = new Return();
            Sel = new Sell();
            Ras = new Raspak();
            Inf = new Info();
            DPD = new DPD();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, O).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, I).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, M).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, P).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, S).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Ret).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Inf).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Sel).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Ras).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Pl).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, DPD).commit();
            getSupportFragmentManager().beginTransaction().hide(O).commit();
            getSupportFragmentManager().beginTransaction().hide(I).commit();
            getSupportFragmentManager().beginTransaction().hide(M).commit();
            getSupportFragmentManager().beginTransaction().show(P).commit();
            getSupportFragmentManager().beginTransaction().hide(S).commit();
            getSupportFragmentManager().beginTransaction().hide(Ret).commit();
            getSupportFragmentManager().beginTransaction().hide(Inf).commit();
            getSupportFragmentManager().beginTransaction().hide(Sel).commit();
            getSupportFragmentManager().beginTransaction().hide(Ras).commit();
            getSupportFragmentManager().beginTransaction().hide(Pl).commit();
            getSupportFragmentManager().beginTransaction().hide(DPD).commit();
        }

        // Shows the home button that the drawer toggle draws its icon on.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nv = (NavigationView) findViewById(R.id.nv);
        // A null tint list keeps each menu icon's own colours.
        nv.setItemIconTintList(null);
        final Menu menu = nv.getMenu();
        MenuItem mi;
        // The first drawer item shows the user's name in lower case.
        mi = menu.getItem(0);
        mi.setTitle(name.toLowerCase());
        // The token itself is not written to the log
        Log.e("Firebase", "token " + (FirebaseInstanceId.getInstance().getToken() != null ? "received" : "null"));
        // url defaults to an empty string and apikey to null. With url "base/", apikey "k" and
        // user 5, the request goes to "base/cms/scannerNew/savet.php?&apikey=k&user=5&token="
        // followed by the token.
        String url = pref.getString("url","");
        String apikey = pref.getString("apikey",null);
        String u = url+"cms/scannerNew/savet.php?"+"&apikey="+apikey+"&user=" + String.valueOf(user)+"&token="+FirebaseInstanceId.getInstance().getToken();
        Log.e("url", url + "cms/scannerNew/savet.php");
        RequestQueue queue = Volley.newRequestQueue(this);
        // The reply is only logged and an error is dropped, so nothing on screen depends on this
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, u, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("res", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
        // Opens the MQTT subscription after the token request is queued; it does not wait for that
        // reply.
        startMqtt();

        // Each case sets a title, shows exactly one fragment and hides the other ten. A new
        // fragment must be added here in every case as well as to the initial add and hide set.
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                switch (id){
                    case R.id.income:
                        setTitle("CRM склад сборка прихода");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().show(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.invent:
                        setTitle("CRM склад инвентаризация");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().show(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.barcode:
                        setTitle("CRM склад внесние ШК");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().show(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.order:
                        setTitle("CRM склад сборка заказа");
                        getSupportFragmentManager().beginTransaction().show(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.move:
                        setTitle("CRM склад перемещение");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().show(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.ret:
                        setTitle("CRM склад возврат");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().show(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    // Shows the same Order fragment as the order item and only restores the start
                    // title with the user's name.
                    case R.id.main:
                        setTitle( name + " - CRM склад");
                        getSupportFragmentManager().beginTransaction().show(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.raspak:
                        setTitle("CRM склад распаковка");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().show(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.info:
                        setTitle("CRM склад инфо о товаре");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().show(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.place:
                        setTitle("CRM склад адресное хранение");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().show(Pl).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(DPD).commit();
                        break;
                    case R.id.dpd:
                        setTitle("CRM склад сборка DPD");
                        getSupportFragmentManager().beginTransaction().hide(O).commit();
                        getSupportFragmentManager().beginTransaction().hide(I).commit();
                        getSupportFragmentManager().beginTransaction().hide(M).commit();
                        getSupportFragmentManager().beginTransaction().hide(P).commit();
                        getSupportFragmentManager().beginTransaction().hide(S).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ret).commit();
                        getSupportFragmentManager().beginTransaction().hide(Inf).commit();
                        getSupportFragmentManager().beginTransaction().hide(Sel).commit();
                        getSupportFragmentManager().beginTransaction().hide(Ras).commit();
                        getSupportFragmentManager().beginTransaction().hide(Pl).commit();
                        getSupportFragmentManager().beginTransaction().show(DPD).commit();
                        break;
                    // commit writes the cleared login flag synchronously, so LoginActivity already
                    // sees the user as logged out when it starts.
                    case R.id.signout:
                        SharedPreferences preferences = getSharedPreferences("logInPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("logedin", false);
                        editor.commit();
                        Intent slideactivity = new Intent(getApplicationContext(), LoginActivity.class);
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim_slide_in_right_2,R.anim.anim_slide_out_right_2).toBundle();
                        startActivity(slideactivity, bndlanimation);
                        // finish runs when the 850 ms timer ends. Because the tick interval equals
                        // the total, onTick has no work.
                        new CountDownTimer(850, 850){
                            @Override
                            public void onTick(long millisUntilFinished){

                            }
                            @Override
                            public void onFinish(){
                                finish();
                            }
                        }.start();
                        break;
                }

                // Runs for every item, sign-out included, before the listener reports the click as
                // handled.
                dl.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    /**
     * Writes the static mode, which the next onActivityResult and reply handling read.
     */
    public void setMode(int m){
        mode = m;
    }

    /**
     * Writes the static moved flag that the move screens read through getMoved.
     */
    public void setMoved(int m){
        moved = m;
    }

    /**
     * Writes the static store value shared by every user of the class.
     */
    public void setSklad(String m){
        sklad = m;
    }

    public String getSklad(){
        return sklad;
    }

    public int getMoved() {
        return moved;
    }

    /**
     * Gives fragments the setup preferences so they can build URLs through Config.
     */
    public SharedPreferences getPref(){
        return pref;
    }

    /**
     * Sends an order number straight to the colOrder action, without a scan. For order "123" the
     * URL from Config gets "&doc=123" appended, doc is posted as "123" and barcode as an empty
     * string, and the reply fills Order's views.
     */
    public void sendColOrder(String order)
    {
        Log.e("ord",order);
        Config conf = new Config();
        u = conf.getUrl(pref, "colOrder");
        u = u + "&doc=" + order;
        doc = order;
        bc = "";
        tw = O.getOrderTextView();
        on = O.getOrderNumTextView();
        pb = O.getProgressBar();
        pb.setVisibility(View.VISIBLE);
        new SendDataToServer().execute();
    }

    /**
     * Only u changes here. The posted doc and barcode, and the views the reply updates, are
     * whatever the previous request left, and the bar passed in is shown while the reply hides the
     * field pb.
     */
    public void setPrihod(ProgressBar pb){
        Config conf = new Config();
        u = conf.getUrl(pref, "setPrihod");
        Log.e("url",u);
        pb.setVisibility(View.VISIBLE);
        new SendDataToServer().execute();
    }

    /**
     * The toggle handles the home button by opening or closing the drawer and reports it as
     * consumed. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //При открытии боковой панели происходит анимация нажатой кнопки, мы ее фиксируем
        if (t.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //здесь обрабатываем поступающие от элементов данные, например данные формы
        Log.e("mode",String.valueOf(mode));
        // Dispatch is keyed on the static mode, not on requestCode or resultCode. Modes 1, 2, 3
        // and 7 parse a zxing result, 10 and 11 either; the others read the "barcodeStr" extra.
        // Pairs: 1/4 order, 2/5 prihod, 3/6 invent, 7/8 return, 9 barcode binding, 10 move out,
        // 11 move in, 12 log only.
        switch (mode) {
            // A camera scan of an order barcode. It is sent with an empty doc to getOrderNum, and
            // the reply fills Order's views and buttons.
            case 1:
                //scan
                scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                scanContent = scanningResult.getContents();
                if (scanContent != null) {
                    //we have a result
                    Config conf = new Config();
                    u = conf.getUrl(pref, "getOrderNum");
                    doc = "";
                    bc = scanContent;
                    tw = O.getOrderTextView();
                    on = O.getOrderNumTextView();
                    pb = O.getProgressBar();
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                }
                break;
            // Same as case 1 but for income: the action is getPrihodNum and the target is the
            // Prihod fragment.
            case 2:
                //scan
                scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                scanContent = scanningResult.getContents();
                if (scanContent != null) {
                    //we have a result
                    Config conf = new Config();
                    u = conf.getUrl(pref, "getPrihodNum");
                    doc = "";
                    bc = scanContent;
                    tw = P.getOrderTextView();
                    on = P.getOrderNumTextView();
                    pb = P.getProgressBar();
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                }
                break;
            // Same as case 1 but for inventory: the action is getInventNum and the target is the
            // Invent fragment.
            case 3:
                //scan
                scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                scanContent = scanningResult.getContents();
                if (scanContent != null) {
                    //we have a result
                    Config conf = new Config();
                    u = conf.getUrl(pref, "getInventNum");
                    doc = "";
                    bc = scanContent;
                    tw = I.getOrderTextView();
                    on = I.getOrderNumTextView();
                    pb = I.getProgressBar();
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                }
                break;
            // Order lookup from a barcode returned by another activity. The null check covers a
            // result delivered without data, such as a cancelled activity.
            case 4:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getOrderNum");
                        doc = "";
                        bc = scanContent;
                        tw = O.getOrderTextView();
                        on = O.getOrderNumTextView();
                        pb = O.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Income lookup from a returned "barcodeStr" extra, otherwise the same as case 2.
            case 5:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getPrihodNum");
                        doc = "";
                        bc = scanContent;
                        tw = P.getOrderTextView();
                        on = P.getOrderNumTextView();
                        pb = P.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Inventory lookup from a returned "barcodeStr" extra, otherwise the same as case 3.
            case 6:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getInventNum");
                        doc = "";
                        bc = scanContent;
                        tw = I.getOrderTextView();
                        on = I.getOrderNumTextView();
                        pb = I.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // A camera scan for a return document, sent to getReturnNum with the Return fragment
            // as the target.
            case 7:
                //scan
                scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                scanContent = scanningResult.getContents();
                if (scanContent != null) {
                    //we have a result
                    Config conf = new Config();
                    u = conf.getUrl(pref, "getReturnNum");
                    doc = "";
                    bc = scanContent;
                    tw = Ret.getOrderTextView();
                    on = Ret.getOrderNumTextView();
                    pb = Ret.getProgressBar();
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                }
                break;
            // Return lookup from a returned "barcodeStr" extra, otherwise the same as case 7.
            case 8:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getReturnNum");
                        doc = "";
                        bc = scanContent;
                        tw = Ret.getOrderTextView();
                        on = Ret.getOrderNumTextView();
                        pb = Ret.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Binds a barcode to an item: the scanned code goes in barcode and the item id shown
            // in ShCode goes in doc.
            case 9:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "setIdSh");
                        doc = "";
                        bc = scanContent;
                        tw = S.getItId();
                        // doc is overwritten here after the reset above, so the item id is what
                        // gets posted.
                        doc = (String) tw.getText();
                        // The answer goes to ShCode's own views.
                        on = tw;
                        pb = S.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Move-out lookup through getMoveNum. A reply with os equal to 1 switches mode to 11,
            // so the next scan takes the move-in branch.
            case 10:
                if(intent != null) {
                    // A camera scan's result comes from the barcode-scanner app, a picker's as "barcodeStr".
                    scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    scanContent = scanningResult != null ? scanningResult.getContents() : intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getMoveNum");
                        doc = "";
                        bc = scanContent;
                        tw = M.getOrderTextView();
                        on = M.getOrderNumTextView();
                        pb = M.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Move-in lookup through getMoveInNum, using the same Move views as case 10.
            case 11:
                if(intent != null) {
                    scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    scanContent = scanningResult != null ? scanningResult.getContents() : intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Config conf = new Config();
                        u = conf.getUrl(pref, "getMoveInNum");
                        doc = "";
                        bc = scanContent;
                        tw = M.getOrderTextView();
                        on = M.getOrderNumTextView();
                        pb = M.getProgressBar();
                        pb.setVisibility(View.VISIBLE);
                        new SendDataToServer().execute();
                    }
                }
                break;
            // Only logs the returned barcode; no request is sent.
            case 12:
                if(intent != null) {
                    scanContent = intent.getStringExtra("barcodeStr");
                    if (scanContent != null) {
                        //we have a result
                        Log.e(scanContent,"popo");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a notification that opens this activity when tapped and posts it under id 0, so a
     * newer one replaces the previous one. The request code is the current time in milliseconds
     * cast to int, so calls made in different milliseconds get distinct PendingIntents.
     */
    public void createNotification(String ordn){
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
        Notification noti = new Notification.Builder(this)
                .setContentTitle("Новый заказ на сборку " + ordn)
                .setContentText("Пора собирать заказ номер " + ordn).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).build();
        // Auto-cancel removes the notification from the shade once it is tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, noti);
        // The default notification sound is played after posting the notification.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * Created in startMqtt from onCreate and given the callback that turns messages into
     * notifications.
     */
    MqttHelper mqttHelper;



    /**
     * The helper gets the application context rather than the activity. Each arriving message's
     * text becomes the order number in createNotification, while connection loss and delivery
     * events are ignored.
     */
    private void startMqtt(){
        mqttHelper = new MqttHelper(getApplicationContext());
        mqttHelper.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean b, String s) {
                Log.w("Debug","connected");
            }

            @Override
            public void connectionLost(Throwable throwable) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                createNotification(mqttMessage.toString());
                    }
            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });
    }

    /**
     * The network post runs on a worker thread and the reply is handled on the UI thread. Both
     * sides read the activity's shared fields when they run, not when execute is called.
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

        @SuppressWarnings("deprecation")
        private String sendData() {

            // Posts to u as multipart form data with user, doc and barcode parts, each URL-encoded
            // first. For example, barcode "A B" is posted as "A+B".
            HttpClient httpclient = new DefaultHttpClient();
            Log.e("work url",u);
            HttpPost httppost = new HttpPost(u);
            String responseString;

            try {

                // Set up the multipart post
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Converts bytes sent into a percentage of totalSize. For example,
                                // 512 of 2048 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                String us =  URLEncoder.encode(Integer.toString(user), "UTF-8");
                String d =  URLEncoder.encode(doc, "UTF-8");
                String b =  URLEncoder.encode(bc, "UTF-8");
                entity.addPart("user", new StringBody(us));
                entity.addPart("doc", new StringBody(d));
                entity.addPart("barcode", new StringBody(b));

                // The length has to be known before execute starts streaming, because the progress
                // callback divides by it.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status, like an I/O failure below, becomes plain text. onPostExecute
                // then fails to parse it as JSON and shows it on the error screen.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            // The bar is hidden before parsing, so it disappears whether the reply is valid JSON
            // or not.
            pb.setVisibility(View.GONE);
            try {
                // Expected keys: state (int), mes and doc (strings) are required, and os (int) is
                // optional with a default of 0. A missing required key throws JSONException,
                // which skips every UI update below and shows the reply on the error screen.
                JSONObject jObject = new JSONObject(result);
                int state = jObject.getInt("state");
                String mes = jObject.getString("mes");
                // The returned doc replaces the field, so a later request that does not reset doc
                // posts this value.
                doc = jObject.getString("doc");
                int os = 0;
                if(jObject.has("os")) {
                    os = jObject.getInt("os");
                }
                // The os flag only matters in mode 10. For example, mode 10 with os 1 becomes mode
                // 11 with moved 2, while mode 4 with os 1 is left unchanged.
                if(os == 1 && mode == 10) {
                    setMode(11);
                    setMoved(2);
                }
                Log.e("popo",String.valueOf(os) + " " + String.valueOf(mode) + " " + String.valueOf(moved));
                // The doc number and message visibility are updated for every state, before the
                // state switch.
                on.setText(doc);
                Log.e("doc",on.getText().toString());
                tw.setVisibility(View.VISIBLE);
                // State 2 shows the message and opens the error screen, state 3 opens the success
                // screen without touching tw, and state 4 reveals buttons. Any other state only
                // updates the doc number.
                switch (state){

                    case 2:
                        tw.setText(mes);
                        Intent intent = new Intent(MainActivity.this, ErrActivity.class);
                        intent.putExtra("mes",mes);
                        startActivity(intent);
                        break;
                    case 3:
                        Log.e("doc",mes);
                        Intent intent1 = new Intent(MainActivity.this, SucActivity.class);
                        intent1.putExtra("mes",mes);
                        startActivity(intent1);
                        break;
                    case 4:

                        tw.setText(mes);
                        Log.e("mes",mes);
                        Button collectOrder = null;
                        Button colOrder = null;
                        Button addOrder = null;
                        Button orderData = null;
                        Button orderNedos = null;
                        // Order modes 1 and 4 reveal all five buttons and also click collect,
                        // which runs Order's own handler. Income, return and move reveal three
                        // buttons, and inventory reveals two.
                        if(mode == 1){
                            collectOrder = O.getOrderCollectButton();
                            colOrder = O.getOrderColButton();
                            addOrder = O.getOrderAddButton();
                            orderData = O.getOrderDataButton();
                            orderNedos = O.getOrderNedosButton();
                            collectOrder.performClick();
                        }else if(mode == 2){
                            collectOrder = P.getOrderCollectButton();
                            orderData = P.getOrderDataButton();
                            orderNedos = P.getOrderNedosButton();
                        }else if(mode == 3){
                            collectOrder = I.getOrderCollectButton();
                            orderData = I.getOrderDataButton();
                        }else if(mode == 4){
                            colOrder = O.getOrderColButton();
                            collectOrder = O.getOrderCollectButton();
                            addOrder = O.getOrderAddButton();
                            orderData = O.getOrderDataButton();
                            orderNedos = O.getOrderNedosButton();
                            collectOrder.performClick();
                        }else if(mode == 5) {
                            collectOrder = P.getOrderCollectButton();
                            orderData = P.getOrderDataButton();
                            orderNedos = P.getOrderNedosButton();
                        }else if(mode == 6){
                            collectOrder = I.getOrderCollectButton();
                            orderData = I.getOrderDataButton();
                        }else if(mode == 7){
                            collectOrder = Ret.getOrderCollectButton();
                            orderData = Ret.getOrderDataButton();
                            orderNedos = Ret.getOrderNedosButton();
                        }else if(mode == 8){
                            collectOrder = Ret.getOrderCollectButton();
                            orderData = Ret.getOrderDataButton();
                            orderNedos = Ret.getOrderNedosButton();
                        }else if(mode == 10){
                            collectOrder = M.getOrderCollectButton();
                            orderData = M.getOrderDataButton();
                            orderNedos = M.getOrderNedosButton();
                        }else if(mode == 11){
                            collectOrder = M.getOrderCollectButton();
                            orderData = M.getOrderDataButton();
                            orderNedos = M.getOrderNedosButton();
                        }

                        Log.e("colord",String.valueOf(collectOrder));
                        // The checks are needed because modes with no branch above, such as 9 and
                        // 12, leave every button null.
                        if(collectOrder != null)
                        collectOrder.setVisibility(View.VISIBLE);
                        if(orderData != null)
                        orderData.setVisibility(View.VISIBLE);
                        if(orderNedos != null)
                        orderNedos.setVisibility(View.VISIBLE);
                        if(addOrder != null)
                        addOrder.setVisibility(View.VISIBLE);
                        if(colOrder != null)
                        colOrder.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(MainActivity.this, ErrActivity.class);
                intent.putExtra("mes", result);
                startActivity(intent);
            }

            super.onPostExecute(result);
        }

    }
}
