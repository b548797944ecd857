/*
 * Builds the screen for a return document: getting its number, collecting it and opening two
 * tables for it. getOrder branches on the mode preference read once at creation: mode 0 hides the
 * previous result views, passes 7 to parent.setMode and starts a barcode scan; any other mode
 * starts CollectData for a result with action "getReturnNum" and passes 8. The layout reuses the
 * prihod view ids, so the field names match the Prihod fragment. on and the collect, data and
 * nedos buttons start hidden and nothing here shows them again, so the public getters are how they
 * are reached.
 */
package ru.elnobex.elnobex.fragments;

import android.app.Activity;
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

public class Return extends Fragment {
    String scanlib;
    String url;
    int mode;
    Button getOrder,orderData,orderNedos;
    TextView mTextView;
    TextView on;

    SharedPreferences pref;

    String apikey;
    ProgressBar pb;
    Button collectOrder;
    private Activity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource for this fragment

        View view = inflater.inflate( R.layout.activity_return, null);

        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();

        // Preferences come from parent.getPref(); mode defaults to 0 when the key is absent.
        pref = parent.getPref();
        mode = pref.getInt("mode", 0);

        mTextView = (TextView) view.findViewById(R.id.prihod_collect);
        on = (TextView)view.findViewById(R.id.prihod_num);
        getOrder = (Button) view.findViewById(R.id.getPrihodNum);

        collectOrder = (Button) view.findViewById(R.id.collectPrihod);
        orderData = (Button) view.findViewById(R.id.prihodData);
        orderNedos = (Button) view.findViewById(R.id.prihodNedos);
        pb = (ProgressBar)view.findViewById(R.id.progressBarPrihod);

        // The result views stay hidden until a return number exists for them to act on.
        collectOrder.setVisibility(View.GONE);
        orderData.setVisibility(View.GONE);
        orderNedos.setVisibility(View.GONE);
        on.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);


        getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode == 0) {
                    // Clears the previous document's text and buttons before a new scan.
                    mTextView.setVisibility(View.GONE);

                    collectOrder.setVisibility(View.GONE);
                    orderData.setVisibility(View.GONE);
                    orderNedos.setVisibility(View.GONE);
                    parent.setMode(7);

                    IntentIntegrator scanIntegrator  = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();

                }else{
                    final Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "getReturnNum");
                    // Empty doc, because the number is not known until CollectData returns one.
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(8);
                }
            }
        });


        // Collect orders Data
        orderData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(host, TableData.class);
                intent.putExtra("table", "return");
                intent.putExtra("action", "getTable");
                // If on shows "45", TableData gets table "return", action "getTable" and doc "45";
                // an empty view sends "".
                intent.putExtra("doc", on.getText().toString());
                {
                    startActivity(intent);
                }
            }
        });

        collectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(host, CollectData.class);



                intent.putExtra("action", "collectReturn");
                // Sends the number shown in on, the same source the table buttons use.
                intent.putExtra("doc", on.getText().toString());

                startActivity(intent);
            }
        });
        orderNedos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(host, TableData.class);
                // Same request as orderData except the table name "returnnedos".
                intent.putExtra("table", "returnnedos");
                intent.putExtra("action", "getTable");
                intent.putExtra("doc", on.getText().toString());
                {
                    startActivity(intent);
                }
            }
        });

        return view;
    }


    /**
     * These getters return null until onCreateView has run, because the fields are assigned only
     * there.
     */
    public TextView getOrderTextView() {
        return mTextView;
    }
    public TextView getOrderNumTextView() {
        return on;
    }

    public Button getOrderCollectButton() {
        return collectOrder;
    }
    public ProgressBar getProgressBar() {
        return pb;
    }

    public Button getOrderDataButton() {
        return orderData;
    }
    public Button getOrderNedosButton() {
        return orderNedos;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds no state of its own beyond what the superclass saves.
        super.onSaveInstanceState(outState);
    }

}
