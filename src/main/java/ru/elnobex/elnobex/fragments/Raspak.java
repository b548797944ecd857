/*
 * Builds the raspak screen: a sklad is chosen from an autocomplete list, stored in the "setup"
 * preferences and then used when addOsnPl is pressed. On creation the stored skladVal and
 * skladValNm are read back into the sklad and skladName views and into the field, so the last
 * choice survives the view being rebuilt. A pick in the dropdown writes both keys, passes the id
 * to parent.setSklad and shows addOsnPl. addOsnPl starts a barcode scan in mode 0; in any other
 * mode it starts CollectData with action "raspak" and the shown sklad.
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

public class Raspak extends Fragment {
    String scanlib;
    String url;
    int mode;
    TextView mTextView;
    TextView on,skladName,sklad;
    Button addOsnPl;
    SharedPreferences pref;
    AutoCompleteTextView sklads;
    SuggestionAdapter adapter;
    String apikey;
    ProgressBar pb;
    private Activity host;

    /**
     * Created together with the fragment object rather than in onCreateView, and shared by both
     * listeners.
     */
    final MainActivity parent = new MainActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource for this fragment

        View view = inflater.inflate( R.layout.activity_ras, null);

        host = (Activity) view.getContext();

        pref = getActivity().getSharedPreferences("setup", Context.MODE_PRIVATE);
        mode = pref.getInt("mode", 0);
        // Stays null when no sklad was stored; setText(null) below then shows empty text.
        String skladValDef = null;
        if (pref.contains("skladVal")) {
                skladValDef = pref.getString("skladVal", null);
            Log.e("skladValDef", skladValDef);
        }
        String skladValNm = null;
        if (pref.contains("skladValNm")) {
            skladValNm = pref.getString("skladValNm", null);
            Log.e("skladValNm", skladValNm);
        }
        sklad = (TextView)view.findViewById(R.id.sklad);
        skladName = (TextView)view.findViewById(R.id.skladName);

        addOsnPl = (Button) view.findViewById(R.id.addOsnPl);

        pb = (ProgressBar)view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);

        sklad.setText(skladValDef);
        skladName.setText(skladValNm);

        // The button is revealed only when a stored sklad exists; otherwise the layout's
        // visibility stands until a pick.
        if (skladValDef !=null) {
            addOsnPl.setVisibility(View.VISIBLE);
        }

        addOsnPl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    // The scan path passes 1 to parent and sends no sklad at all.
                    parent.setMode(1);

                    IntentIntegrator scanIntegrator  = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();


                }else{
                        final Intent intent = new Intent(host, CollectData.class);

                    intent.putExtra("action", "raspak");

                    intent.putExtra("sklad", sklad.getText());
                    intent.putExtra("skladName", skladName.getText());
                    // doc is always "0" here; only the sklad extras vary.
                    intent.putExtra("doc", "0");

                    startActivity(intent);
                }
            }
        });


// AutoComplete Text
        sklads =  (AutoCompleteTextView) view.findViewById(R.id.sklads);
        adapter = new SuggestionAdapter(host,sklads.getText().toString(),2,0);
        sklads.setAdapter(adapter);
        sklads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentA, View view, int position, long id) {
                SuggestGetSet selectedSuggestGetSet= adapter.getAllUpdatedSuggestion().get(position);
                String skladVal = selectedSuggestGetSet.getId();
                String skladNm = selectedSuggestGetSet.getName();
                Log.e("sklad", skladVal);
                // Both keys go into one edit, so the stored id and name always come from the same
                // suggestion.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("skladVal", skladVal);
                editor.putString("skladValNm", skladNm);
                // commit writes before returning, so a view rebuilt right after already reads the
                // new sklad.
                editor.commit();
                parent.setSklad(skladVal);
                sklad.setText(skladVal);
                skladName.setText(skladNm);
                addOsnPl.setVisibility(View.VISIBLE);

            }
        });
        // Prefills the field with the stored name; a null name leaves it empty.
        sklads.setText(skladValNm);



        return view;
    }

}
