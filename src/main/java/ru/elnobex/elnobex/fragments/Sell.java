/*
 * Shows a single button that starts a sale. In mode 0, read once at creation from the "mode" key
 * of the "setup" preferences, the button passes 1 to parent.setMode and starts a barcode scan
 * through IntentIntegrator. In any other mode it starts CollectData for a result with action
 * "Sell" and an empty doc, then passes 4. getOrderNumButton exposes that button to outside code
 * and returns null before onCreateView has run.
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
import android.widget.Button;
import android.widget.ProgressBar;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.MainActivity;
import ru.elnobex.elnobex.R;
import ru.elnobex.elnobex.zxing.IntentIntegrator;

public class Sell extends Fragment {
    String scanlib;
    String url;
    int mode;
    Button getOrder;
    SharedPreferences pref;

    String apikey;
    ProgressBar pb;
    private Activity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource for this fragment

        View view = inflater.inflate( R.layout.activity_sell, null);

        host = (Activity) view.getContext();
        // A MainActivity object created here, not the hosting activity; the click handler hands it
        // the mode number.
        final MainActivity parent = new MainActivity();
        pref = getActivity().getSharedPreferences("setup", Context.MODE_PRIVATE);
        mode = pref.getInt("mode", 0);
        getOrder = (Button) view.findViewById(R.id.getOrderNum);

        pb = (ProgressBar)view.findViewById(R.id.progressBar1);
        pb.setVisibility(View.GONE);

        getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode == 0) {
                    parent.setMode(1);

                    IntentIntegrator scanIntegrator  = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();


                }else{

                            final Intent intent = new Intent(host, CollectData.class);
                            intent.putExtra("action", "Sell");
                            // Empty doc, because the sale has no number yet.
                            intent.putExtra("doc", "");

                            // Request code 2; the mode number is passed only after the activity
                            // has been asked to start.
                            startActivityForResult(intent,2);
                            parent.setMode(4);
                            Log.d("start sell","sell");

                }
            }
        });
        return view;
    }

    public Button getOrderNumButton() {
        return getOrder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
