/*
 * Drives the move screen: two lookup buttons find an outgoing or incoming move document, by camera
 * scan in mode 0 or through CollectData otherwise, and record a direction on a MainActivity
 * object. The table, collect and nedos buttons read that direction back and send it with the
 * number shown in the number view. Two further buttons start the MoveM and MoveMSort flows without
 * touching the direction. Result views begin hidden and are handed out through getters.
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

public class Move extends Fragment {
    private Activity host;
    TextView mTextView;
    TextView on;
    Button getOrder;
    Button getOrderIn;
    Button collectOrder;
    Button orderData;
    Button orderNedos;
    /**
     * These start the MoveM and MoveMSort flows and do not use a looked-up document number.
     */
    Button setMoveNum;
    Button setMoveNumSort;
    ProgressBar pb;
    SharedPreferences pref;
    /**
     * Read once when the view is built, default 0; unlike Invent, any non-zero mode takes the
     * CollectData path on every button here.
     */
    int mode;
    String apikey;
    String url;
    String scanlib;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_move, null);
        host = (Activity) view.getContext();
        // Every listener below captures this single object, so the direction a lookup stores with
        // setMoved is the one the later handlers get back. A rebuilt view gets a new object and
        // starts over.
        final MainActivity parent = new MainActivity();
        pref = parent.getPref();
        mode = pref.getInt("mode", 0);
        mTextView = (TextView) view.findViewById(R.id.order_collect);
        on = (TextView) view.findViewById(R.id.order_num);
        setMoveNum = (Button) view.findViewById(R.id.setMoveNum);
        setMoveNumSort = (Button) view.findViewById(R.id.setMoveNumSort);
        getOrder = (Button) view.findViewById(R.id.getOrderNum);
        getOrderIn = (Button) view.findViewById(R.id.getOrderNumIn);
        collectOrder = (Button) view.findViewById(R.id.collectOrder);
        orderData = (Button) view.findViewById(R.id.orderData);
        orderNedos = (Button) view.findViewById(R.id.orderNedos);
        pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        // These act on a found document, and nothing in this class shows them again; that is left
        // to holders of the getters.
        collectOrder.setVisibility(View.GONE);
        orderData.setVisibility(View.GONE);
        orderNedos.setVisibility(View.GONE);
        on.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        getOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 hides results from a previous lookup before scanning. Both lookups record
                // the same mode and direction whether the camera or the picker scans.
                if (mode == 0) {
                    mTextView.setVisibility(View.GONE);
                    collectOrder.setVisibility(View.GONE);
                    orderData.setVisibility(View.GONE);
                    orderNedos.setVisibility(View.GONE);
                    parent.setMode(10);
                    parent.setMoved(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "getMoveNum");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(10);
                    // setMoved records the direction: 1 for an outgoing lookup, 2 for incoming.
                    // The table, collect and nedos buttons read it back through getMoved().
                    parent.setMoved(1);
                }
            }
        });

        // Mirrors getOrder for incoming documents, storing mode 11 and asking CollectData for
        // getMoveInNum.
        getOrderIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    mTextView.setVisibility(View.GONE);
                    collectOrder.setVisibility(View.GONE);
                    orderData.setVisibility(View.GONE);
                    orderNedos.setVisibility(View.GONE);
                    parent.setMode(11);
                    parent.setMoved(2);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "getMoveInNum");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(11);
                    parent.setMoved(2);
                }
            }
        });
        orderData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, TableData.class);
                // The direction is read at tap time, so it reflects the most recent lookup made
                // from this view, and is sent as md beside the document number.
                int md = parent.getMoved();
                intent.putExtra("table", "move");
                intent.putExtra("action", "getTable");
                intent.putExtra("doc", on.getText().toString());
                intent.putExtra("md", md);
                startActivity(intent);
            }
        });
        collectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, CollectData.class);
                int md = parent.getMoved();
                // The direction picks the collect action: 1 gives collectMove and 2 gives
                // collectMoveIn. Any other value leaves the action extra unset, while doc and md
                // are still sent.
                if (md == 1) {
                    intent.putExtra("action", "collectMove");
                } else if (md == 2) {
                    intent.putExtra("action", "collectMoveIn");
                }
                intent.putExtra("doc", on.getText().toString());
                intent.putExtra("md", md);
                startActivity(intent);
            }
        });
        orderNedos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, TableData.class);
                int md = parent.getMoved();
                // Same extras as orderData except the table name nedosMove, so the two buttons
                // differ only in which table TableData is asked for.
                intent.putExtra("table", "nedosMove");
                intent.putExtra("action", "getTable");
                intent.putExtra("doc", on.getText().toString());
                intent.putExtra("md", md);
                startActivity(intent);
            }
        });
        setMoveNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 scans with mode 1 stored; otherwise CollectData opens with MoveM, request
                // code 2 and mode 4. Neither path calls setMoved, so the direction from an earlier
                // lookup is kept.
                if (mode == 0) {
                    parent.setMode(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "MoveM");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(4);
                    Log.d("start moveM", "moveM");
                }
            }
        });
        setMoveNumSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical to setMoveNum apart from the MoveMSort action and its log tag, so both
                // store the same modes 1 and 4.
                if (mode == 0) {
                    parent.setMode(1);
                    IntentIntegrator scanIntegrator = new IntentIntegrator(host);
                    scanIntegrator.initiateScan();
                } else {
                    Intent intent = new Intent(host, CollectData.class);
                    intent.putExtra("action", "MoveMSort");
                    intent.putExtra("doc", "");
                    startActivityForResult(intent, 2);
                    parent.setMode(4);
                    Log.d("start MoveMSort", "MoveMSort");
                }
            }
        });

        return view;
    }
    /**
     * Each getter returns a view assigned in onCreateView and so returns null before the view is
     * built.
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
     * The nedos button is only ever hidden in this class; this getter hands it out along with the
     * other result views.
     */
    public Button getOrderNedosButton(){
        return orderNedos;
    }

    /**
     * Saves nothing of its own beyond the superclass state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
