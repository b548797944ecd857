/*
 * Shows a login form, unless the "logInPref" preferences already mark the user as logged in, in
 * which case it goes straight to MainActivity. With no active network it only shows a
 * no-connection layout. Tapping send hides both buttons and runs LoginToServer in the background.
 * That task first reads the configured login URL with a plain GET, then POSTs the login and
 * password as a multipart body to the same URL. onPostExecute parses the reply as JSON: on success
 * it stores logedin, user and name and slides to MainActivity, and otherwise it restores the
 * buttons and shows an alert.
 */
package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.http.AndroidMultiPartEntity;

public class LoginActivity extends Activity {
    Button sendBtn;
    Button setupBtn;
    SharedPreferences pref;
    EditText login,password;
    /**
     * Spinner shown while the login request runs; it starts hidden in onCreate and is hidden again
     * in onPostExecute whatever the outcome.
     */
    private ProgressBar loader;
    /**
     * Byte length of the multipart body, set just before the POST so the progress listener has a
     * denominator; it is written and read on the background thread.
     */
    long totalSize = 0;
    /**
     * Read from "logInPref" in onCreate with a default of false, so a first launch with no stored
     * key shows the form.
     */
    Boolean logedin=false;
    /**
     * Stored user id from a previous login; onPostExecute declares its own local user, so a new
     * login does not change this field.
     */
    int user=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // проверяем доступность сети
        if (isInternetAvailable()) {
            // читаем данные запроса из настроек
            final SharedPreferences logInPref = this.getSharedPreferences("logInPref", Context.MODE_PRIVATE);
            pref = getSharedPreferences("setup", MODE_PRIVATE);
            logedin=logInPref.getBoolean("logedin", false);
            user=logInPref.getInt("user", 0);
            Log.e("userin", String.valueOf(logedin));
            // Only the not-logged-in branch inflates the form and wires the buttons; the other
            // branch never touches the views.
            if (!logedin) {
                setContentView(R.layout.activity_login);
                loader = (ProgressBar) findViewById(R.id.progressBar1);
                // The spinner stays hidden until a send starts.
                loader.setVisibility(View.GONE);
                sendBtn=(Button)findViewById(R.id.button);
                setupBtn=(Button)findViewById(R.id.buttonSetup);
                login=(EditText)findViewById(R.id.login);
                password=(EditText)findViewById(R.id.password);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        Config conf=new Config();
                        // Hiding both buttons before starting the task stops a second tap from
                        // launching a parallel login while one runs; onPostExecute shows them
                        // again on every failure path.
                        if (conf.getUrl(pref,"login")!="0") {
                            sendBtn.setVisibility(View.GONE);
                            setupBtn.setVisibility(View.GONE);
                            loader.setVisibility(View.VISIBLE);
                            new LoginToServer().execute();
                        }
                        else {
                            showAlert("Вы не ввели настройки URL, ключ");
                            return;
                        }

                    }
                });
                setupBtn.setOnClickListener(new Button.OnClickListener(){
                    public void onClick(final View v)
                    {
                        launchSetup(v);
                    }

                });
            }
            else {
                // finish() takes the login screen off the back stack, so Back from MainActivity
                // does not return here.
                Intent intent = new Intent (LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else {
            // No listeners are set in this branch, so this screen offers no way to retry; it has
            // to be reopened.
            setTitle("нет соединения с интернетом");
            setContentView(R.layout.activity_no_internet);
        }
    }
    /**
     * запуск настроек
     **/
    public void launchSetup(View view)
    {
        // SetupActivity is opened with the slide-in and slide-out animations; this activity then
        // closes itself after the timer below.
        Intent slideactivity = new Intent(LoginActivity.this, SetupActivity.class);

        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim_slide_in_left,R.anim.anim_slide_out_left).toBundle();
        startActivity(slideactivity, bndlanimation);

        // With the tick interval equal to the total of 850 ms, onTick does nothing and onFinish
        // runs once, so finish() comes 850 ms after startActivity instead of at once.
        new CountDownTimer(850, 850) {
            public void onFinish() {
                // When timer is finished
                finish();
            }

            public void onTick(long millisUntilFinished) {
                // millisUntilFinished    The amount of time until finished.
            }
        }.start();
    }
    /**
     * всплывающие сообщения
     **/
    private  void showAlert(String mes) {
        // Действия получения ошибки
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only OK dismisses it; the OK listener is empty, and
        // pressing it just closes the dialog.
        builder.setMessage(mes)
                .setTitle("ошибка авторизации")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * check internet connection availability
     */
    public boolean isInternetAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any active network exists; it does not check that the login server can be
        // reached.
        return cm.getActiveNetworkInfo() != null;
    }
    /**
     *  проверка пользователя в бд
     */
    private class LoginToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread, yet reads the login and password EditTexts directly.
            return uploadFile();
        }

        private String uploadFile() {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            Config conf=new Config();
            String u;
            // The same URL string serves the GET below and the POST.
            u=conf.getUrl(pref,"login");
            Log.e("login url", u);
            HttpPost httppost = new HttpPost(u);
            InputStreamReader in = null;
            StringBuilder sb = new StringBuilder();
            try {
                // This first request's reply is only logged. The login result comes from the POST
                // below. Any failure here is returned as text, so the POST is not attempted.
                URL url = new URL(u);
                URLConnection urlConn = url.openConnection();
                if (urlConn!=null)
                    urlConn.setReadTimeout(60 * 1000);
                if (urlConn!=null && urlConn.getInputStream()!=null) {
                    in = new InputStreamReader(urlConn.getInputStream(),
                            Charset.defaultCharset());
                    BufferedReader bufferedReader = new BufferedReader(in);
                    int cp;
                    while ((cp = bufferedReader.read()) != -1) {
                        sb.append((char) cp);
                    }
                    bufferedReader.close();
                }
                in.close();
            } catch (Exception e) {
                // Returning here skips the POST; the exception text is not JSON, so onPostExecute
                // shows it to the user.
                return e.toString();
            }
            Log.e("url resp", sb.toString());
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent of the body sent, e.g. 150 of 300 bytes gives (150 /
                                // 300f) * 100 = 50.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // Both fields are URL-encoded before being placed in the parts, so the server
                // receives the encoded form, e.g. "a b" arrives as "a+b".
                String log=URLEncoder.encode(login.getText().toString(), "UTF-8");
                String pass=URLEncoder.encode(password.getText().toString(), "UTF-8");
                entity.addPart("login", new StringBody(log));
                entity.addPart("password", new StringBody(pass));
                // Set after both parts are added and before execute, so the listener divides by
                // the full body length.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply passes its body on; any other code becomes a text such as
                // "Error occurred! Http Status Code: 404", which later fails the JSON parse and is
                // shown as an alert.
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
            loader.setVisibility(View.GONE);
            try {
                Log.e("user", String.valueOf(result));
                // The reply must carry name, error, user and message; each getX throws
                // JSONException when its key is missing, so even an error reply needs all four
                // keys to reach the error branch.
                JSONObject jObject = new JSONObject(result);
                String name = jObject.getString("name");
                Boolean err = jObject.getBoolean("error");
                int user = jObject.getInt("user");
                Log.e("user", String.valueOf(user));
                String mes = jObject.getString("message");
                // An error reply restores both buttons so the user can edit the fields and try
                // again.
                if (err==true) {
                    sendBtn.setVisibility(View.VISIBLE);
                    setupBtn.setVisibility(View.VISIBLE);
                    showAlert(mes);
                }
                else if(err==false) {
                    // наполняем настройки
                    SharedPreferences logInPref = getSharedPreferences("logInPref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = logInPref.edit();
                    // These stored values make the next onCreate skip the form and go straight to
                    // MainActivity.
                    ed.putBoolean("logedin", true);
                    ed.putInt("user", user);
                    ed.putString("name", name);
                    // commit() writes synchronously, so the values are saved before MainActivity
                    // starts.
                    ed.commit();
                    Intent slideactivity = new Intent(LoginActivity.this, MainActivity.class);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim_slide_in_left,R.anim.anim_slide_out_left).toBundle();
                    startActivity(slideactivity, bndlanimation);

                    // Same 850 ms delayed finish() as in launchSetup.
                    new CountDownTimer(850, 850) {
                        public void onFinish() {
                            // When timer is finished
                            finish();
                        }

                        public void onTick(long millisUntilFinished) {
                            // millisUntilFinished    The amount of time until finished.
                        }
                    }.start();
                }
            } catch (JSONException e) {
                // On a parse failure the buttons come back and the reply is shown.
                sendBtn.setVisibility(View.VISIBLE);
                setupBtn.setVisibility(View.VISIBLE);
                e.printStackTrace();
                // The raw result is shown, e.g. an exception's text or the HTTP status message
                // built in uploadFile.
                showAlert(result);
            }
            super.onPostExecute(result);
        }
    }

}
