/*
 * Shows one product image at full width and hands a choice back to the activity that started it.
 * onCreate reads the image URL, table, article, item and document from the intent extras. It sizes
 * the image as a square of the screen width and loads it with Glide while a progress bar runs. The
 * table value decides which buttons appear. The handlers sendCode and chaneItem return RESULT_OK
 * with different extras. setGTD asks for a GTD number and posts it through SendDataToServer, which
 * reports the outcome in a dialog. Back and toolbar home return RESULT_CANCELED.
 */
package ru.elnobex.elnobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.http.AndroidMultiPartEntity;
import ru.elnobex.elnobex.utils.ImageLoader;

public class ShowImage extends AppCompatActivity {
    public ImageLoader imageLoader;
    ImageView bigImage;
    ProgressBar progressBar;
    String[] imageUrls;
    SharedPreferences login;
    Button button2;
    Button button3;
    Button change;
    SharedPreferences setup;
    /**
     * These start as empty strings and keep those values when the intent carries no extras at all.
     */
    String img = "";
    String marka = "";
    String art = "";
    String table = "";
    String itId = "";
    String action = "";
    String doc = "";
    /**
     * This is built by setGTD's dialog, then extended and sent by SendDataToServer.
     */
    String requestUrl = "";
    int id = 0;
    /**
     * This is the logged-in user id from "logInPref", 0 when absent, and it is appended to the GTD
     * request.
     */
    int user = 0;
    /**
     * This is the request body length, used as the denominator of the upload percentage.
     */
    float totalSize;
    Config conf = new Config();
    private String m_Text = "";
    /**
     * onPostExecute uses this as the context for its result dialog.
     */
    Context mContext = this;
    TextView itemName;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setTitle("Изображение");
        if (extras != null) {
            img = extras.getString("img");
            table = extras.getString("table");
            marka = extras.getString("marka");
            action = extras.getString("action");
            if(extras.containsKey("art")){
                art = extras.getString("art");
            }
            else{
                art = "";
            }

            if(extras.containsKey("itId")){
                itId = extras.getString("itId");
            }
            else{
                itId = "";
            }

            if(extras.containsKey("doc")){
                doc = extras.getString("doc");
            }
            else{
                doc = "";
            }
            Log.e("art", art);
            Log.e("table", table);
            Log.e("action", action);
        }
        setup = getSharedPreferences("setup", MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // This drops the "/big/" path segment wherever it occurs. For example, ".../big/a.jpg"
        // becomes ".../a.jpg".
        img = img.replace("/big/", "/");
        setContentView(R.layout.activity_image);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        change = (Button) findViewById(R.id.buttonChange);
        // All three action buttons start hidden, and only the table value reveals them.
        change.setVisibility(View.GONE);
        itemName = (TextView)findViewById(R.id.itemName);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        // "nedos" shows only button2 and titles the screen with the item and order. "prihodnedos"
        // also shows button3 and names the receipt document instead.
        if(table.equals("nedos")) {
            button2.setVisibility(View.VISIBLE);
            setTitle(itId+" собрать в заказ "+doc);
        }

        if(table.equals("prihodnedos")) {
            button2.setVisibility(View.VISIBLE);
            setTitle(itId+" собрать в приход "+doc);
        }
        if(table.equals("prihodnedos")){
            button3.setVisibility(View.VISIBLE);
        }
        itemName.setText(art);
        progressBar.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The image is a square of the screen width in pixels, for example 1080x1080 on a
        // 1080-pixel-wide display. It is anchored below the lowest visible button, with a 50 px
        // top margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        if(table.equals("prihodnedos")){
            lp.addRule(RelativeLayout.BELOW, R.id.button3);
        }
        else {
            lp.addRule(RelativeLayout.BELOW, R.id.button2);
        }
        lp.setMargins(0,50,0,0);
        bigImage.setLayoutParams(lp);
        // Both callbacks hide the progress bar and return false. Glide then still handles the
        // result itself, either setting the drawable with a cross-fade or applying its own failure
        // handling.
        Glide.with(this).load(img).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.e("done", "loaded");
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).transition(DrawableTransitionOptions.withCrossFade()).into(bigImage);

        this.login = this.getSharedPreferences("logInPref", MODE_PRIVATE);
        user = login.getInt("user", 0);
        mContext = this;

    }

    /**
     * This puts the trimmed item code under "bc" and the received action on the result intent,
     * marks the result RESULT_OK, and closes.
     */
    public void sendCode(View v){

        String id = itId.trim();
        Intent resultIntent = new Intent();
        Log.e("data", String.valueOf(id));
        Log.e("action", action);

        resultIntent.putExtra("bc", id);

        setResult(RESULT_OK, resultIntent);
        resultIntent.putExtra("action", action);

        finish();
    }

    /**
     * This asks for a GTD number for the current item and document. Nothing is sent unless the
     * user presses the save button.
     */
    public void setGTD(View v){
        final String id = itId.trim();
        final String pr = doc.trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Введите номер ГТД товара");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text = input.getText().toString();
                Log.e("item", String.valueOf(id));
                Log.e("doc", String.valueOf(pr));
                Log.e("value", String.valueOf(m_Text));
                // requestUrl is rebuilt from scratch on each confirmation, so the "&" appended in
                // sendData does not pile up across saves. Only the GTD text is URL-encoded; item
                // and doc are inserted as they are.
                requestUrl  = conf.getUrl(setup, "setGTD") + "&item="+String.valueOf(id)+"&doc="+String.valueOf(pr)+"&gtd="+URLEncoder.encode(String.valueOf(m_Text))+"&user="+user;
                progressBar.setVisibility(View.VISIBLE);
                // The progress bar stays visible until onPostExecute hides it.
                new SendDataToServer().execute();
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * This differs from sendCode by carrying waitForChange "1" and art instead of action.
     */
    public void chaneItem(View v){
        String id = itId.trim();
        Intent resultIntent = new Intent();

        resultIntent.putExtra("bc", id);
            resultIntent.putExtra("waitForChange", "1");
            resultIntent.putExtra("art", art);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Both back and toolbar home set RESULT_CANCELED with an empty intent before finishing.
     */
    @Override
    public void onBackPressed()
    {
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch(item.getItemId()){

            case android.R.id.home:
                Intent resultIntent = new Intent();


                setResult(RESULT_CANCELED, resultIntent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This reads the item, doc and bc extras from a returned result and only logs bc.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String item = data.getStringExtra("item");
        String doc = data.getStringExtra("doc");
        String code = data.getStringExtra("bc");
        Log.e("urltat", code);
    }


    /**
     * This posts requestUrl off the UI thread and shows the outcome on it. An AsyncTask instance
     * can execute only once, so setGTD creates a new one per save.
     */
    class SendDataToServer extends AsyncTask<Void, Integer, String> {
        // Set only when the server answered 200.
        boolean saved;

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


            HttpClient httpclient = new DefaultHttpClient();

            // A trailing separator is appended to whatever setGTD built, because all the data
            // travels in the query string.
            requestUrl += "&";

            Log.e("uREQ", String.valueOf(requestUrl));
            HttpPost httppost = new HttpPost(requestUrl);
            String responseString;
            try{


                // No parts are added to the multipart body here. The listener turns bytes sent
                // into a percentage; for example, 512 of 2048 bytes gives 25.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // totalSize is set after the entity exists but before execute, so the listener
                // divides by this length once the transfer runs.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Only status 200 reads the body and marks the save as done. Other codes and any
                // caught exception become the text shown in the dialog.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                    saved = true;
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            }
            catch(ClientProtocolException e){
                responseString = e.toString();
            }
            catch(IOException e){
                responseString = e.toString();
            }
            catch(RuntimeException e){
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread and shows the confirmation, or the failure, using mContext.
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder goLogin = new AlertDialog.Builder(mContext);
            // On success this shows a fixed confirmation rather than the server body. On failure
            // it shows the status or exception text.
            goLogin.setMessage(saved ? "Номер ГТД сохранен" : result);
            goLogin.setCancelable(false);
            goLogin.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alertLogin = goLogin.create();
            alertLogin.show();
        }

    }

    /**
     * This fetches a bitmap from urls[0] on a background thread. Any exception is swallowed and
     * leaves the result null.
     */
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public ImageDownloader() {

        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap mIcon = null;
            try {
                InputStream in = new URL(url).openStream();
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {

            }
            return mIcon;
        }

        /**
         * This sets the bitmap (a null one clears the view), fades the view to full opacity over
         * 1000 ms and hides the progress bar.
         */
        protected void onPostExecute(Bitmap result) {
            bigImage.setImageBitmap(result);
            bigImage.animate().alpha(1).setDuration(1000);
            progressBar.setVisibility(View.GONE);
        }
    }
}
