/*
 * Drives the inventory screen: one button looks up an inventory document and another starts
 * accumulating inventory data. Each works by camera scan in mode 0 or through CollectData
 * otherwise. The table and collect buttons send whatever document number the number view currently
 * shows to TableData or CollectData. Result views start hidden and are handed out through getters,
 * and every lookup stores a mode number on the MainActivity object built in onCreateView.
 */
package ru.elnobex.elnobex.fragments;

import android.app.Activity;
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
import android.widget.TextView;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.MainActivity;
import ru.elnobex.elnobex.R;
import ru.elnobex.elnobex.TableData;
import ru.elnobex.elnobex.zxing.IntentIntegrator;

public class Invent extends Fragment{
    TextView mTextView;
    TextView on;
    Button getOrder;
    Button collectOrder;
    Button orderData;
    Button nakopData;
    ProgressBar pb;
    SharedPreferences pref;
    /**
     * Read once from that object's preferences when the view is built, default 0.
     */
    int mode;
    private Activity host;
    String apikey;
    String url;
    String scanlib;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_invent, null);
        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();
        pref = parent.getPref();
        mode = pref.getInt("mode", 0);
        mTextView = (TextView) view.findViewById(R.id.order_collect);
        on = (TextView) view.findViewById(R.id.order_num);
        getOrder = (Button) view.findViewById(R.id.getOrderNum);
        collectOrder = (Button) view.findViewById(R.id.collectOrder);
        orderData = (Button) view.findViewById(R.id.orderData);
        nakopData = (Button) view.findViewById(R.id.nakopData);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        // These depend on a document number, and nothing in this class makes them visible again;
        // that is left to holders of the getters.
        collectOrder.setVisibility(View.GONE);
        orderData.setVisibility(View.GONE);
        on.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only modes 0 and 1 are handled here. Mode 0 hides earlier results and scans with
                // mode 3 stored, and mode 1 opens CollectData with request code 2 and mode 6. Any
                // other mode makes the tap do nothing.
                if (mode == 0) {
                    mTextView.setVisibility(View.GONE);
                    collectOrder.setVisibility(View.GONE);
                    orderData.setVisibility(View.GONE);
                    parent.setMode(3);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else if (mode == 1) {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "getInventNum");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(6);
                }
            }
        });
        orderData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, TableData.class);
                intent.putExtra("table", "invent");
                intent.putExtra("action", "getTable");
                // The table is requested for the number currently shown in on, read at tap time.
                intent.putExtra("doc", on.getText().toString());
                startActivity(intent);
            }
        });
        collectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "collectInvent");
                intent.putExtra("doc", on.getText().toString());
                // Started with startActivity, so no request code is attached and no result comes
                // back to this fragment.
                startActivity(intent);
            }
        });
        nakopData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike getOrder, every non-zero mode takes the CollectData path here, with
                // action Inventt and mode 4 stored after launch.
                if (mode == 0) {
                    parent.setMode(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "Inventt");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(4);
                    Log.d("start inventt", "inventt");
                }
            }
        });
        return view;
    }

    /**
     * Each getter returns a view assigned in onCreateView, so all of them return null before the
     * view exists.
     */
    public TextView getOrderTextView(){
        return mTextView;
    }
    public TextView getOrderNumTextView(){
        return on;
    }
    public Button getOrderCollectButton(){
        return collectOrder;
    }
    public ProgressBar getProgressBar(){
        return pb;
    }
    public Button getOrderDataButton(){
        return orderData;
    }
    /**
     * Stores nothing of its own beyond what the superclass saves.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
