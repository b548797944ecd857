/*
 * Builds a screen where an item is looked up by typing into an autocomplete field and its id is
 * handed to CollectData. Choosing a suggestion stores its id in newCat, copies the field's text
 * into it_art_lbl, shows getItId and clicks it at once, so CollectData starts with action
 * "setIdSh" on that same tap. The click sends newCat as doc, clears the field and passes 9 to
 * parent.setMode. The progress bar and the itd view start hidden and are reachable from outside
 * only through the public getters.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.MainActivity;
import ru.elnobex.elnobex.R;
import ru.elnobex.elnobex.adapters.SuggestGetSet;
import ru.elnobex.elnobex.adapters.SuggestionAdapter;
import ru.elnobex.elnobex.conf.Config;

public class ShCode extends Fragment {
    Intent intent;
    String scanlib;
    String url;
    int mode, user;
    Button getItId;
    TextView on,itd,mTextView,it_art_lbl;
    SharedPreferences pref;
    SharedPreferences login;
    AutoCompleteTextView id,art;
    String apikey;
    SuggestionAdapter adapter;
    ProgressBar pb;
    Button shCodeData;
    String u;
    Config conf = new Config();
    private Activity host;
    /**
     * Default doc value; getItId is hidden until a pick, so in practice a chosen id replaces it
     * before any click.
     */
    String newCat = "0";
    String SerURL = "";
    float totalSize;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource for this fragment

        View view = inflater.inflate( R.layout.activity_shcode, null);

        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();

        login = host.getSharedPreferences("logInPref", Context.MODE_PRIVATE);
        // Defaults to 0 when "logInPref" holds no "user" key.
        user = login.getInt("user", 0);


        pref = parent.getPref();
        mode = pref.getInt("mode", 0);

        it_art_lbl = (TextView)view.findViewById(R.id.it_art_lbl);
        itd = (TextView)view.findViewById(R.id.it_data);
        getItId = (Button) view.findViewById(R.id.getItId);




        art = (AutoCompleteTextView) view.findViewById(R.id.it_art);

        pb = (ProgressBar)view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);
        getItId.setVisibility(View.GONE);
        itd.setVisibility(View.GONE);


        // Built with the field's initial text, since nothing has been typed when the view is
        // created.
        adapter = new SuggestionAdapter(host,art.getText().toString(),1,0);
        art.setAdapter(adapter);
        art.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestGetSet selectedSuggestGetSet= adapter.getAllUpdatedSuggestion().get(position);
                String itId = selectedSuggestGetSet.getId();

                // Must be set before performClick below, because the click listener reads newCat.
                newCat = itId;


                // Reads the field after the selection, so the label shows the text the dropdown
                // put into it.
                String res= art.getText().toString();

                it_art_lbl.setText(res);
                getItId.setVisibility(View.VISIBLE);
                // Runs the getItId listener at once, so one tap on a suggestion both selects the
                // item and launches CollectData.
                getItId.performClick();
            }
        });
        getItId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "setIdSh");
                intent.putExtra("doc", newCat);
                startActivityForResult(intent,2);
                // Cleared after newCat has gone into the intent, so the sent doc is unaffected.
                art.setText("");
                parent.setMode(9);
            }
        });


        return view;
    }

    /**
     * Returns the itd data view, not the getItId button.
     */
    public TextView getItId() {
        return itd;
    }
    public ProgressBar getProgressBar(){
        return pb;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
