/*
 * Shows a button that opens CollectData with the getInfo action, plus a text view for item
 * information. The user id and mode are read when the view is built, and the click records mode 11
 * on a MainActivity object. getItId hands out the text view so the result can be written into it.
 */
package ru.elnobex.elnobex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.MainActivity;
import ru.elnobex.elnobex.R;
import ru.elnobex.elnobex.adapters.SuggestionAdapter;
import ru.elnobex.elnobex.conf.Config;

public class Info extends Fragment {
    TextView mTextView;
    TextView on;
    TextView itd;
    Button getItId;
    AutoCompleteTextView id;
    AutoCompleteTextView art;
    Button shCodeData;
    ProgressBar pb;
    SharedPreferences pref;
    int mode;
    SuggestionAdapter adapter;
    float totalSize;
    Intent intent;
    /**
     * Sent as the doc extra for getInfo; nothing in this class reassigns it, so every request
     * carries "0".
     */
    String newCat = "0";
    String SerURL = "";
    private Activity host;
    int user;
    String u;
    String apikey;
    String url;
    SharedPreferences login;
    Config conf = new Config();
    String scanlib;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_info, null);
        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();
        login = host.getSharedPreferences("logInPref", Context.MODE_PRIVATE);
        // Defaults to 0 when no user is stored in the login preferences.
        user = login.getInt("user", 0);
        // Preferences come from that MainActivity object's getPref rather than straight from a
        // named file, and mode is read from them only here.
        pref = parent.getPref();
        mode = pref.getInt("mode", 0);
        itd = (TextView) view.findViewById(R.id.it_data);
        getItId = (Button) view.findViewById(R.id.getItId);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);
        getItId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "getInfo");
                intent.putExtra("doc", newCat);
                // CollectData starts with request code 2, and mode 11 is stored only after the
                // launch call.
                startActivityForResult(intent, 2);
                parent.setMode(11);
            }
        });
        return view;
    }
    /**
     * Returns null until onCreateView has assigned the view.
     */
    public TextView getItId(){
        return itd;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
