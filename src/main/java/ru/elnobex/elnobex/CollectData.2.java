package ru.elnobex.elnobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.net.URLEncoder;
import ru.elnobex.elnobex.conf.Config;

/**
 * Screen that waits for a scanner broadcast. It then either sends the scan to the server with
 * parameters chosen by action, or returns it to the calling activity.
 */
public class CollectData extends AppCompatActivity {

    /**
     * Request URL, rebuilt from getUrl on each scan and then extended with query parameters.
     */
    String u;
    String action;
    SharedPreferences setup;
    int user;
    String doc, chItem, bc, mesto, q, partt;
    Intent output;
    ListView list;
    int md;
    TextView itemId, skladF, qtyVal;
    String sklad, ustr, barcodeStr;
    Intent intent;

    /**
     * Becomes true after the first broadcast and is never reset.
     */
    private boolean isScaning = false;
    Config conf = new Config();
    ProgressBar pb;

    // Receives scanned barcodes and handles them according to the current action
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("contexttt", String.valueOf(context));
            Log.e("intenttt", String.valueOf(intent));

            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.e("extrass", key + " : " + (value != null ? value : "NULL"));
                }
            }

            // ustr and action must be set before the first broadcast arrives. ustr.contains() and
            // the switch on action both throw on null.
            Log.e("ustr", ustr);
            // If every extraction step throws before assigning, the four-letter text "null" is
            // what gets sent or returned, not a Java null.
            barcodeStr = "null";
            // Which extras hold the barcode depends on ustr. Each branch tries its keys in a fixed
            // order and stops at the first one that does not throw.
            if (ustr.contains("caribian")) {
                try {
                    byte[] barocode = intent.getByteArrayExtra("scanContext");
                    // A null array throws here, which is what sends control to the fallback keys.
                    int barocodelen = barocode.length;
                    barcodeStr = new String(barocode, 0, barocodelen);
                    // Removes all whitespace, including any inside the code, not just at the ends.
                    barcodeStr = barcodeStr.replaceAll("\\s+", "");
                    Log.e("res", barcodeStr);
                    // In this branch the code is URL-encoded here and again wherever bc is
                    // appended, so a "+" reaches the server as "%252B". The get...Num cases also
                    // hand this already-encoded text back to the caller.
                    barcodeStr = URLEncoder.encode(barcodeStr);
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    // Any exception in this block, including one from getting or playing the
                    // ringtone, falls through to the fallback extras below, which then overwrite
                    // barcodeStr.
                    r.play();
                } catch (Exception ex) {
                    Log.e("No DD", "onReceive scanner - null raw data");
                    try {
                        byte[] barocode = intent.getByteArrayExtra("barocode");
                        // A missing "length" extra gives 0 and an empty string. A length larger
                        // than the array makes new String throw, which moves on to the next key.
                        int barocodelen = intent.getIntExtra("length", 0);
                        barcodeStr = new String(barocode, 0, barocodelen);
                    } catch (Exception eex) {
                        try {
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
                    byte[] barocode = intent.getByteArrayExtra("barcode");
                    // Same length rule as the other branch: a default of 0 gives an empty code,
                    // and an oversized length throws and falls back to the string extras.
                    int barocodelen = intent.getIntExtra("length", 0);
                    barcodeStr = new String(barocode, 0, barocodelen);
                    Log.e("barcodeStr", barcodeStr);
                } catch (Exception ex) {
                    Log.e("No DD", "onReceive scanner - null raw data");
                    try {
                        // getStringExtra returns null rather than throwing when the key is absent,
                        // so a later key is tried only if something else in this block throws.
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

            // Set on every broadcast, whether or not a barcode was extracted.
            isScaning = true;
            Log.e("action", action);

            switch (action) {
                case "getInfo":
                    bc = barcodeStr;
                    // The appended parameters begin with "&", so the URL from getUrl must already
                    // contain a query part.
                    u = conf.getUrl(setup, action);
                    // Only the barcode is URL-encoded. user, sklad, item, doc, mesto, q, partt and
                    // md go in as they are, so they must already be safe inside a query string.
                    u += "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    // Only this case tolerates a missing list. Every other case that hides list
                    // calls it directly, so list must be set before those actions are used.
                    try{
                        list.setVisibility(View.INVISIBLE);
                    }
                    catch (NullPointerException e){
                        ;
                    }

                    new SendDataToServer().execute();
                    break;

                case "getMestoInfo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    new SendDataToServer().execute();
                    break;

                case "addOsnPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "scanDPD":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    // scanDPD and scanPLACE send the warehouse value under "mp", not "sklad".
                    u += "&user=" + user + "&mp=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "scanPLACE":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user + "&mp=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    // The scanned place is shown in skladF before the request. addDPDGo and
                    // addPLACEGo later read skladF back into sklad, so the value shown here is
                    // what they send.
                    skladF.setText(bc);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "addDPDGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    // This local is declared in this case but is in scope for every later case,
                    // which assigns it before use; moving or deleting this case breaks compilation
                    // of the later ones.
                    String item = itemId.getText().toString();
                    // sklad is overwritten from the screen here. Cases that use the sklad field
                    // directly, such as addOsnPlGo, do not refresh it.
                    sklad = skladF.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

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

                case "addOsnPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    // finish() only schedules the close, so the request on the next line still
                    // starts. The same holds in delOsnPlGo and setIdSh.
                    finish();
                    new SendDataToServer().execute();
                    break;

                case "addPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&user=" + user +  "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "addPlGo":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "delOsnPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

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

                case "delPl":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

                case "addOsnPlMv":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    u += "&user=" + user + "&item=" + item + "&sklad=" + sklad + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    new SendDataToServer().execute();
                    break;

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

                case "itPlMvGoDone":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    item = itemId.getText().toString();
                    q = qtyVal.getText().toString();
                    // This is the only request that also carries mesto, qty and part. q is read
                    // from qtyVal at scan time, while mesto and partt must already be set.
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

                // No request is made here. The scan is returned to the caller together with chItem
                // and doc, and waitForChangeQty is sent as the string "1", not a boolean.
                case "changeItem":
                    bc = barcodeStr;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("item", chItem);
                    resultIntent.putExtra("doc", doc);
                    resultIntent.putExtra ("waitForChangeQty", "1");
                    resultIntent.putExtra ("bc", bc);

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

                case "setIdSh":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user + "&bc=" + URLEncoder.encode(bc);
                    Log.e("urltata", u);
                    pb.setVisibility(View.VISIBLE);
                    finish();
                    new SendDataToServer().execute();
                    break;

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

                case "collectMove":
                    bc = barcodeStr;
                    u = conf.getUrl(setup, action);
                    u += "&doc=" + doc + "&user=" + user;
                    // md is sent as its decimal text, for example 0 becomes "md=0".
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

                // The get...Num cases only return the raw scan in "barcodeStr" and close, without
                // showing progress or calling the server.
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

                // An action with no case shows the progress bar but sends nothing, so the bar
                // stays visible.
                default:
                    pb.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };
}
