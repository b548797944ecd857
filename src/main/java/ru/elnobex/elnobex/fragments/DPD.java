/*
 * Lets the user pick a warehouse from autocomplete suggestions and then start a DPD scan for it.
 * Picking a suggestion copies its id and name into two text views and reveals the add button. That
 * button either starts a camera scan or opens CollectData with the warehouse as extras, depending
 * on the mode read when the view was built. Each path also stores a mode number on the
 * MainActivity object built in onCreateView.
 */
package ru.elnobex.elnobex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import ru.elnobex.elnobex.zxing.IntentIntegrator;

public class DPD extends Fragment {
    TextView mTextView;
    TextView on;
    TextView mp;
    TextView mpName;
    Button addPl;
    Button delPl;
    Button addOsnPl;
    Button delOsnPl;
    ProgressBar pb;
    AutoCompleteTextView sklads;
    /**
     * Read once from the setup preferences in onCreateView, default 0, so a later change to the
     * stored value only applies after the view is rebuilt.
     */
    int mode;
    SharedPreferences pref;
    private Activity host;
    SuggestionAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_dpd, null);
        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();
        pref = getActivity().getSharedPreferences("setup", Context.MODE_PRIVATE);
        mode = pref.getInt("mode", 0);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);
        mp = (TextView) view.findViewById(R.id.sklad);
        mpName = (TextView) view.findViewById(R.id.skladName);
        addOsnPl = (Button) view.findViewById(R.id.addOsnPl);
        sklads = (AutoCompleteTextView) view.findViewById(R.id.sklads);
        adapter = new SuggestionAdapter(host, sklads.getText().toString(),3,0);
        sklads.setAdapter(adapter);
        sklads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's current suggestion list, so the
                // adapter read here must be the same instance that feeds the field.
                SuggestGetSet selectedSuggestGetSet = adapter.getAllUpdatedSuggestion().get(position);
                String skladVal = selectedSuggestGetSet.getId();
                String skladNm = selectedSuggestGetSet.getName();
                Log.e("sklad", skladVal);
                mp.setText(skladVal);
                mpName.setText(skladNm);
                addOsnPl.setVisibility(View.VISIBLE);
            }
        });
        addOsnPl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    parent.setMode(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "scanDPD");
                    // The id and name go in as the TextViews' CharSequence text, and doc is always
                    // "0" for this action.
                    intent.putExtra("sklad", mp.getText());
                    intent.putExtra("skladName", mpName.getText());
                    intent.putExtra("doc", "0");
                    startActivityForResult(intent, 2);
                    // Mode 12 is stored after the launch, on the MainActivity object constructed
                    // at the top of onCreateView rather than on host.
                    parent.setMode(12);
                }
            }
        });

        return view;
    }
}
