/*
 * Builds the screen for a prihod document: getting its number, then collecting it and opening two
 * tables for it. getOrder and setOrder branch on the mode preference read once at creation: mode 0
 * starts a barcode scan through IntentIntegrator, and any other mode starts CollectData for a
 * result. Both branches hand a number to parent.setMode, 2 or 5 for getOrder and 1 or 4 for
 * setOrder. The number view on and the collect, data and nedos buttons start hidden and nothing in
 * this class shows them again, so the public getters are how they are reached. Those three buttons
 * send on's current text as the "doc" extra.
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

public class Prihod extends Fragment {
    String scanlib;
    String url;
    int mode;
    Button getOrder,orderData,orderNedos,setOrder;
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

        View view = inflater.inflate( R.layout.activity_prihod, null);

        host = (Activity) view.getContext();
        final MainActivity parent = new MainActivity();

        // Preferences come from parent.getPref(), not from getActivity() as in Place.
        pref = parent.getPref();
        mode = pref.getInt("mode", 0);

        mTextView = (TextView) view.findViewById(R.id.prihod_collect);
        on = (TextView)view.findViewById(R.id.prihod_num);
        getOrder = (Button) view.findViewById(R.id.getPrihodNum);
        setOrder = (Button) view.findViewById(R.id.setPrihodNum);

        collectOrder = (Button) view.findViewById(R.id.collectPrihod);
        orderData = (Button) view.findViewById(R.id.prihodData);
        orderNedos = (Button) view.findViewById(R.id.prihodNedos);
        pb = (ProgressBar)view.findViewById(R.id.progressBarPrihod);

        // These views stay hidden until a document number exists for them to act on.
        collectOrder.setVisibility(View.GONE);
        orderData.setVisibility(View.GONE);
        orderNedos.setVisibility(View.GONE);
        on.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);


        getOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode == 0) {
                        // Hides the previous document's text and buttons before a new scan, so
                        // nothing tied to the old number stays on screen.
                        mTextView.setVisibility(View.GONE);

                        collectOrder.setVisibility(View.GONE);
                        orderData.setVisibility(View.GONE);
                        orderNedos.setVisibility(View.GONE);
                        parent.setMode(2);

                        IntentIntegrator scanIntegrator  = new IntentIntegrator(host);
                        scanIntegrator.initiateScan();

                    }else{

                                final Intent intent = new Intent(host, CollectData.class);
                                intent.putExtra("action", "getPrihodNum");
                                // Empty doc, because no number is known before CollectData returns
                                // one.
                                intent.putExtra("doc", "");
                                startActivityForResult(intent, 2);
                                parent.setMode(5);
                    }
                }
        });


        setOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    parent.setMode(1);

                    IntentIntegrator scanIntegrator  = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();

                }else{

                    final Intent intent = new Intent(host, CollectData.class);
                    // The non-scan path of setOrder sends the same "Sell" action and mode 4 as the
                    // Sell fragment's button.
                    intent.putExtra("action", "Sell");
                    intent.putExtra("doc", "");
                    {
                            startActivityForResult(intent, 2);
                        parent.setMode(4);
                        Log.d("start sell", "sell");
                    }
                }
            }
        });


        orderData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    final Intent intent = new Intent(host, TableData.class);
                    intent.putExtra("table", "prihod");
                    intent.putExtra("action", "getTable");
                    // If on shows "123", TableData gets table "prihod", action "getTable" and doc
                    // "123"; an empty view sends "".
                    intent.putExtra("doc", on.getText().toString());
                    startActivity(intent);

            }
        });

        collectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(host, CollectData.class);
                intent.putExtra("action", "collectPrihod");
                // Same doc source as the table buttons, so all three act on the number currently
                // shown in on.
                intent.putExtra("doc", on.getText().toString());
                startActivity(intent);

            }
        });
        orderNedos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(host, TableData.class);
                // Same request as orderData except the table name "prihodnedos".
                intent.putExtra("table", "prihodnedos");
                intent.putExtra("action", "getTable");
                intent.putExtra("doc", on.getText().toString());
                startActivity(intent);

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
