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

/**
 * Activity whose fields hold the scanner state, preference handles, views and row lists used while
 * collecting. Views and lists stay null until assigned, because only conf, the flags and counter
 * get values at construction.
 */
public class CollectData extends AppCompatActivity {

    LazyAdapter adapter;
    DocsAdapter docsadapter;
    SuggestionAdapter sadapter;
    Config conf = new Config();
    /**
     * Static, so one value is shared by every instance of this activity in the process and
     * outlives each one. It starts as null.
     */
    static String SerURL = null;
    SharedPreferences pref;

    /**
     * Also static and not final, so an assignment from any instance changes it for all of them.
     */
    private static String SCAN_ACTION = "";

    /**
     * Key names are kept as constants so the same text is used wherever they are referenced.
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


    String action, action2, mesto, table, doc, q, partt, barcodeStr, art, ustr, chItem, itId, u, bc;
    ListView list;
    TextView itemId, mestoId, rdisc, qtyVal, res, skladF;
    ProgressBar pb;
    ImageLoader imageLoader;
    Button scan, send, chooseit, mesta, mestona, clear;
    AutoCompleteTextView itemss, mestas, sklads;
    int mode, tables, md, prec, user, showTable;
    ScanDevice sm;
    float totalSize;
    EditText et;
    Intent intent, output;
    Activity a;

    // Массив для списка
    private ArrayList<HashMap<String, String>> items;
    private ArrayList<HashMap<String, String>> docs;
    Activity host;
    SharedPreferences login;
    SharedPreferences setup;
    String sklad, skladName;

    //Scanner
    private ScanManager mScanManager;
    /**
     * Starts false, so no scan counts as running until this is set.
     */
    private boolean isScaning = false;
    private boolean bContinuousScan;
    /**
     * Counting starts at 1, not 0.
     */
    private int counter = 1;

    final MainActivity parent = new MainActivity();

}
