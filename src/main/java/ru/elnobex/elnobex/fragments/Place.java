/*
 * Builds the screen where a sklad is picked from an autocomplete list and then used as the context
 * for place actions started in CollectData. Picking a suggestion copies its id and name into the
 * sklad and skladName views, and every button reads those views back and sends them as extras, so
 * a button pressed before a pick sends whatever the layout put there. The mode preference is read
 * once, when the view is created, and mode 0 hides the six place buttons so only mestoInfo stays
 * usable. mestoInfo starts CollectData for a result and passes 11 to parent.setMode, while the six
 * place buttons just start it.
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

public class Place extends Fragment {
    String scanlib;
    String url;
    /**
     * Copy of the "mode" preference taken in onCreateView; a later change to the preference
     * reaches the buttons only when the view is built again.
     */
    int mode;
    Button delPl;
    TextView mTextView;
    TextView on,skladName,sklad;
    Button placeUIN,mestoInfo,addOsnPl,delOsnPl,addOsnPlMv,itPlMv;
    Button addPl;
    SharedPreferences pref;
    AutoCompleteTextView sklads;
    SuggestionAdapter adapter;
    String apikey;
    ProgressBar pb;
    private Activity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource for this fragment

        View view = inflater.inflate( R.layout.activity_place, null);

        // Assumes the inflater's context is the Activity itself; any other context makes this cast
        // throw.
        host = (Activity) view.getContext();
        // A MainActivity object created here, not the activity hosting the fragment; the click
        // handler hands it mode numbers through setMode.
        final MainActivity parent = new MainActivity();
        pref = getActivity().getSharedPreferences("setup", Context.MODE_PRIVATE);
        // Defaults to 0 when "setup" has no "mode" key, which selects the scanner-less branch
        // below.
        mode = pref.getInt("mode", 0);
        sklad = (TextView)view.findViewById(R.id.sklad);
        skladName = (TextView)view.findViewById(R.id.skladName);

        mestoInfo = (Button) view.findViewById(R.id.mestoInfo);
        placeUIN = (Button) view.findViewById(R.id.placeUIN);
        placeUIN.setVisibility(View.GONE);

        pb = (ProgressBar)view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);


        mestoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        final Intent intent = new Intent(host, CollectData.class);
                        intent.putExtra("action", "getMestoInfo");

                        // getText returns a CharSequence, so the sklad and skladName extras arrive
                        // as CharSequence, not String.
                        intent.putExtra("sklad", sklad.getText());
                        intent.putExtra("skladName", skladName.getText());
                        intent.putExtra("doc", "0");

                        // Request code 2; the mode number is passed to parent only after the
                        // activity has been asked to start.
                        startActivityForResult(intent, 2);
                        parent.setMode(11);
                }
        });




        // Each place button's id is the CollectData action it opens for the chosen sklad.
        addOsnPl = (Button) view.findViewById(R.id.addOsnPl);
        addPl = (Button) view.findViewById(R.id.addPl);
        delOsnPl = (Button) view.findViewById(R.id.delOsnPl);
        delPl = (Button) view.findViewById(R.id.delPl);
        addOsnPlMv = (Button) view.findViewById(R.id.addOsnPlMv);
        itPlMv = (Button) view.findViewById(R.id.itPlMv);
        for (Button b : new Button[]{addOsnPl, addPl, delOsnPl, delPl, addOsnPlMv, itPlMv}) {
            // Their chains need the hardware scanner: camera mode sends no item or warehouse.
            if (mode == 0)
                b.setVisibility(View.GONE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(host, CollectData.class);
                    // The action is the button's id name, so a tap on R.id.addPl sends "addPl";
                    // renaming an id in the layout changes the action CollectData receives.
                    intent.putExtra("action", getResources().getResourceEntryName(v.getId()));
                    intent.putExtra("sklad", sklad.getText());
                    intent.putExtra("skladName", skladName.getText());
                    intent.putExtra("doc", "0");
                    startActivity(intent);
                }
            });
        }

        // AutoComplete Text Load Strt
        sklads =  (AutoCompleteTextView) view.findViewById(R.id.sklads);
        // Built with the field's text at creation time, which is whatever the layout holds, since
        // nothing has been typed yet.
        adapter = new SuggestionAdapter(host,sklads.getText().toString(),2,0);
        sklads.setAdapter(adapter);
        sklads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes into getAllUpdatedSuggestion, so that list must be the one the
                // dropdown is showing, or the wrong sklad is picked.
                SuggestGetSet selectedSuggestGetSet= adapter.getAllUpdatedSuggestion().get(position);
                String skladVal = selectedSuggestGetSet.getId();
                String skladNm = selectedSuggestGetSet.getName();
                Log.e("sklad", skladVal);
                sklad.setText(skladVal);
                skladName.setText(skladNm);
                // mestoInfo is shown once a sklad has been chosen, so its extras carry a real id.
                mestoInfo.setVisibility(View.VISIBLE);

            }
        });
        sklads.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opens the suggestion list on focus, before anything is typed.
                if(hasFocus)
                    sklads.showDropDown();
            }
        });


        // AutoComplete Text Load Stop

        return view;
    }




}
