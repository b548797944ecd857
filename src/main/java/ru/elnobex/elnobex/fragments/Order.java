/*
 * Drives the order screen: the lookup button finds an order by camera scan in mode 0 or through
 * CollectData otherwise, and the remaining buttons act on the number shown in the number view. The
 * table, collect, add and nedos buttons open TableData or CollectData with that number. The col
 * button hands it to the hosting MainActivity's sendColOrder. Result views start hidden and are
 * handed out through getters, and lookups store a mode number on a MainActivity object built in
 * onCreateView.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.MainActivity;
import ru.elnobex.elnobex.R;
import ru.elnobex.elnobex.TableData;
import ru.elnobex.elnobex.zxing.IntentIntegrator;

public class Order extends Fragment{
    TextView mTextView;
    TextView on;
    Button getOrder;
    Button collectOrder;
    Button colOrder;
    Button orderData;
    Button addOrder;
    Button orderNedos;
    ProgressBar pb;
    SharedPreferences pref;
    int mode;
    private Activity host;
    String apikey;
    String url;
    String scanlib;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_order, null);
        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();
        // Mode is read once from the setup preferences file directly, default 0.
        pref = getActivity().getSharedPreferences("setup", Context.MODE_PRIVATE);
        mode = pref.getInt("mode", 0);
        mTextView = (TextView) view.findViewById(R.id.order_collect);
        on = (TextView) view.findViewById(R.id.order_num);
        getOrder = (Button) view.findViewById(R.id.getOrderNum);
        collectOrder = (Button) view.findViewById(R.id.collectOrder);
        colOrder = (Button) view.findViewById(R.id.colOrder);
        addOrder = (Button) view.findViewById(R.id.addOrder);
        orderData = (Button) view.findViewById(R.id.orderData);
        orderNedos = (Button) view.findViewById(R.id.orderNedos);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Every result button and the number view start hidden; nothing in this class shows them,
        // which is left to holders of the getters.
        collectOrder.setVisibility(View.GONE);
        colOrder.setVisibility(View.GONE);
        addOrder.setVisibility(View.GONE);
        orderData.setVisibility(View.GONE);
        orderNedos.setVisibility(View.GONE);
        on.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 hides all six result views before scanning with mode 1 stored, so results
                // of a previous order are not shown during the new scan. Other modes open
                // CollectData with getOrderNum, request code 2 and mode 4.
                if (mode == 0) {
                    mTextView.setVisibility(View.GONE);
                    collectOrder.setVisibility(View.GONE);
                    colOrder.setVisibility(View.GONE);
                    addOrder.setVisibility(View.GONE);
                    orderData.setVisibility(View.GONE);
                    orderNedos.setVisibility(View.GONE);
                    parent.setMode(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "getOrderNum");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(4);
                }
            }
        });
        orderData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, TableData.class);
                intent.putExtra("table", "order");
                intent.putExtra("action", "getTable");
                intent.putExtra("doc", on.getText().toString());
                startActivity(intent);
            }
        });
        collectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "collectOrder");
                intent.putExtra("doc", on.getText().toString());
                // Started with startActivity, so nothing returns to this fragment when collecting
                // ends.
                startActivity(intent);
            }
        });
        colOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at tap time from on and passed to host, which must be a
                // MainActivity or the cast throws ClassCastException. This is the one handler that
                // calls host instead of parent.
                String ord = on.getText().toString();
                ((MainActivity) host).sendColOrder(ord);
            }
        });
        addOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "addOrder");
                intent.putExtra("doc", on.getText().toString());
                startActivity(intent);
            }
        });
        orderNedos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "collectOrder");
                intent.putExtra("doc", on.getText().toString());
                // Uses the same collectOrder action as the collect button, plus showTable set to
                // 0; that extra is the only difference between the two launches.
                intent.putExtra("showTable", 0);
                startActivity(intent);
            }
        });

        return view;
    }
    /**
     * Getters return views assigned in onCreateView and are null before the view is built.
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
    public Button getOrderColButton(){
        return colOrder;
    }
    public Button getOrderAddButton(){
        return addOrder;
    }
    public ProgressBar getProgressBar(){
        return pb;
    }
    public Button getOrderDataButton(){
        return orderData;
    }
    public Button getOrderNedosButton(){
        return orderNedos;
    }
    /**
     * Also hands out the lookup button, the one view here whose visibility this class never
     * changes.
     */
    public Button getOrderNumButton(){
        return getOrder;
    }
    /**
     * Saves nothing beyond the superclass state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
