/*
 * Shows a list of items, each a map of strings, as rows whose layout and buttons depend on the
 * mode `tp`. The mode is set in the constructor. Modes 2, 3, 5 and 6 also set which server actions
 * the save and delete buttons call. getView fills each row from its map and wires its buttons.
 * Save and delete send GET requests through Volley to the base URL and API key read from
 * SharedPreferences, then write the returned total into the shared total view. The place buttons
 * start CollectData for a result with request codes 41, 46 and 47. setMvMesto and setMvMestoTo
 * write place values into the same map list that getView reads in modes 3 and 6.
 */
package ru.elnobex.elnobex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import ru.elnobex.elnobex.CollectData;
import ru.elnobex.elnobex.R;

public class LazyAdapter extends BaseAdapter {
    /**
     * act and act2 are the server action names for save and delete; msg is the delete confirmation
     * text. They are set only when a row view is inflated in modes 2, 3, 5 or 6, and the click
     * listeners read them from the fields at click time.
     */
    String act,act2,usr,msg;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter instance shares it; each constructor call replaces it with the
     * inflater of its own activity.
     */
    private static LayoutInflater inflater=null;
    private ImageLoader il;
    private int tp;
    SharedPreferences prf;
    TextView tvv;
    EditText et,ett;

    /**
     * `d` is kept by reference, so writes made here, such as the quantity update after a save,
     * change the caller's list too. `tv` receives the server's total and `ettv` is refreshed after
     * a delete; either may be null, and then that step is skipped.
     */
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d,ImageLoader imageLoader,int tpp,String user,SharedPreferences mSettings,TextView tv,EditText ettv) {
        activity = a;
        data=d;
        il=imageLoader;
        tp=tpp;
        usr=user;
        prf=mSettings;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tvv = tv;
        ett = ettv;
    }

    /**
     * Stores a place under the "mestos" key of the item at ps, which mode 6 shows as the source
     * place. It always returns 0 and throws if ps is out of range.
     */
    public int setMvMesto(int ps,String mesto){
        data.get(ps).put("mestos",mesto);
        Log.e("position", String.valueOf(data.get(ps)));
        return 0;
    }

    /**
     * Stores a place under the "mesto" key, which mode 3 shows as the place and mode 6 as the
     * target place.
     */
    public int setMvMestoTo(int ps,String mesto){
        data.get(ps).put("mesto",mesto);
        Log.e("position", String.valueOf(data.get(ps)));
        return 0;
    }
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; callers that need the item must index into the
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is used as is, so its layout must match the current mode. The
        // chain below only inflates when there is no view to reuse.
        View vi = convertView;
        if (convertView == null) {
            if(tp==1) {
                vi = inflater.inflate(R.layout.list_row, null);
            }else if(tp==2){
                act="savePrQty";act2="delPrQty";msg="Вы хотите удалить позицию на приход?";
                vi = inflater.inflate(R.layout.list_row_pr, null);
            }else if(tp==3){
                act="saveInQty";act2="delInQty";msg="Вы хотите удалить позицию из инвентаризации?";
                vi = inflater.inflate(R.layout.list_row_in, null);
            }else if(tp==4){
                vi = inflater.inflate(R.layout.list_row_dpd, null);
            }else if(tp==5){
                act="saveMvQty";act2="delMvQty";msg="Вы хотите удалить позицию на перемещение?";
                vi = inflater.inflate(R.layout.list_row_pr, null);
            }
            else if(tp==6){
                act="saveMvQty";act2="delMvQty";msg="Вы хотите удалить позицию из инвентаризации?";
                vi = inflater.inflate(R.layout.list_row_insort, null);
            }
            else if(tp==7){
                vi = inflater.inflate(R.layout.list_row_place, null);
            }

        }


        // Layouts differ in which views they contain, so each lookup may return null; buttons and
        // the input field are null-checked, while the text views are used only in the modes whose
        // layout has them.
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        final TextView artist = (TextView)vi.findViewById(R.id.artist);
        TextView duration = (TextView)vi.findViewById(R.id.duration); // duration
        TextView duration2 = (TextView)vi.findViewById(R.id.qtyCollect);
        TextView qtyPl = (TextView)vi.findViewById(R.id.qtyCollectPl);
        TextView qtyOrder = (TextView)vi.findViewById(R.id.qtyBook);
        TextView qtyDost = (TextView)vi.findViewById(R.id.qtyDost);
        TextView nmestoNum = (TextView)vi.findViewById(R.id.mestoNum);
        TextView nmestoNumPut = (TextView)vi.findViewById(R.id.mestoNumPut);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
        final EditText et = (EditText)vi.findViewById(R.id.inputSearch);
        Button bt = (Button) vi.findViewById(R.id.closePr);
        Button btdel = (Button) vi.findViewById(R.id.delPr);
        Button addpl = (Button) vi.findViewById(R.id.addPl);
        Button addplPut = (Button) vi.findViewById(R.id.addPlPut);
        Button addplTake = (Button) vi.findViewById(R.id.addPlTake);
        final Context context = parent.getContext();
        HashMap<String, String> song = new HashMap<String, String>();
        // Every row map must have "qtyOrder", "qtyCollect" and "img", and modes 1, 3, 5 and 6 need
        // "price" or "placeDost", or the calls below throw on null.
        song = data.get(position);
        String qty = song.get("qtyOrder");
        // Removes the display prefix and unit so that, for example, "ожид 5 шт" becomes "5"; the
        // result is parsed as a number further down and must be numeric.
        qty=qty.replaceAll("ожид ","");qty=qty.replaceAll(" шт","");
        // Each row's buttons keep their own row's item.
        final String id=song.get("id");
        final String qtyBook=song.get("qtyBook");
        final String rowIdc=song.get("rowId");
if(et!=null) {
    // The new text is set, then the cursor is placed at its end. The soft keyboard is
    // suppressed for this field.
    et.setText(qty);
    et.setSelection(et.getText().length());
    et.setShowSoftInputOnFocus(false);
}
        // Save button: posts the edited quantity for this row using the `act` action.
        if(bt!=null) {
            Log.e("btn","btnExt");
            final String s=rowIdc;
            final TextView view=artist;
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("btn", "btnRow " + view.getText()+" "+usr+" "+et.getText());
                    String url = prf.getString("url", "");
                    String apikey = prf.getString("apikey", null);
                    // Captured at click time so the success callback stores the same value that
                    // was sent.
                    final String qty=String.valueOf(et.getText());
                    // Only a number is a quantity; anything else is not sent or kept.
                    try {
                        Float.parseFloat(qty);
                    } catch (NumberFormatException e) {
                        et.setError("введите количество");
                        return;
                    }
                    // `item` is whatever text the artist view shows, which is the item id in modes
                    // 2, 3, 5 and 6. rowId identifies the row on the server.
                    String u = url + "cms/scannerNew/action.php?action="+act+"&apikey=" + apikey + "&user=" + usr + "&item=" + view.getText()+"&qty=" + et.getText()+"&rowId="+s;
                    // the API key is masked in the log
                    Log.e("url", u.replace("&apikey=" + apikey, "&apikey=***"));
                    // A new request queue is created on each click; the response and error
                    // callbacks run on the main thread, so they may touch views directly.
                    RequestQueue queue = Volley.newRequestQueue(context);
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, u, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("res to change qty", response);
                            Log.e("new qty val", qty);
                            Log.e("position", String.valueOf(data.get(position).get("qtyOrder")));
                            if(tvv!=null) {
                                // The server's reply is taken as the new total; a reply of "12"
                                // shows "итого: 12,00 шт".
                                tvv.setText("итого: "+response+",00 шт");
                                data.get(position).put("qtyOrder", "ожид " + qty + " шт");
                            }
                            // Both dialog buttons only dismiss it; the dialog just confirms
                            // success.
                            new AlertDialog.Builder(context)
                                    .setTitle("Количество обновлено")
                                    .setMessage("Количество успешно обновлено!")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("res", "error");
                            Toast.makeText(context, "Количество не обновлено: ошибка связи с сервером", Toast.LENGTH_LONG).show();
                        }
                    });
                    queue.add(stringRequest);
                }
            });
        }
        // Delete button: asks for confirmation with `msg`, then sends the `act2` action for this
        // row without a quantity.
        if(btdel!=null) {
            Log.e("btn","btnExt");
            final String s=rowIdc;
            final TextView view=artist;
            btdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            Log.e("btn", "btnRow " + view.getText()+" "+usr+" "+et.getText());
                            new AlertDialog.Builder(context)
                                    .setTitle("Удаление позиции из списка")
                                    .setMessage(msg)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String url = prf.getString("url", "");
                                            String apikey = prf.getString("apikey", null);
                                            // Same query shape as the save request, minus qty; the
                                            // key and base URL are read again on each
                                            // confirmation, so changed settings apply at once.
                                            String u = url + "cms/scannerNew/action.php?action="+act2+"&apikey=" + apikey + "&user=" + usr + "&item=" + view.getText()+"&rowId="+s;
                                            // the API key is masked in the log
                                            Log.e("urlGO", u.replace("&apikey=" + apikey, "&apikey=***"));
                                            RequestQueue queue = Volley.newRequestQueue(context);
                                            StringRequest stringRequest = new StringRequest(Request.Method.GET, u, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.e("res", response);
                                                    if(tvv!=null) {
                                                        tvv.setText("итого: "+response+",00 шт");
                                                    }
                                                    // Setting the field's text to its own value makes it
                                                    // fire any attached TextWatcher without changing
                                                    // what the user typed. Focus is cleared first and
                                                    // restored after, so the field ends up focused only
                                                    // if it was before.
                                                    if(ett!=null) {
                                                        boolean focussed = ett.hasFocus();
                                                        if (focussed) {
                                                            ett.clearFocus();
                                                        }
                                                        ett.setText(ett.getText());
                                                        if (focussed) {
                                                            ett.requestFocus();
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.e("res", "error");
                                                    Toast.makeText(context, "Позиция не удалена: ошибка связи с сервером", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            queue.add(stringRequest);

                                        }})
                                    .setNegativeButton(android.R.string.no, null).show();


                }
            });
        }
        // The three place buttons start CollectData for a result. "doc" carries the rowId, "md"
        // the row position, and the take and put variants also pass the item id. The request code
        // (41, 46 or 47) tells the caller which button was pressed.
        if(addpl!=null) {
            final String s=rowIdc;
            addpl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("btn", "btnAddPL " + id+" "+usr+" "+s);
                    Intent intent = new Intent(activity,CollectData.class);
                    intent.putExtra("action","getInMestoNum");
                    intent.putExtra("doc",s);
                    intent.putExtra("md",position);
                    activity.startActivityForResult(intent,41);
                }
            });
        }
if(addplTake!=null) {
    final String s=rowIdc;
    addplTake.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("btn", "btnAddPLTake " + id+" "+usr+" "+s);
            Intent intent = new Intent(activity,CollectData.class);
            intent.putExtra("action","getMvMestoNumTake");
            intent.putExtra("doc",s);
            intent.putExtra("md",position);
            intent.putExtra("item",id);
            activity.startActivityForResult(intent,46);
        }
    });
}
        if(addplPut!=null) {
            final String s=rowIdc;
            addplPut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("btn", "btnAddPLPut " + id+" "+usr+" "+s);
                    Intent intent = new Intent(activity,CollectData.class);
                    intent.putExtra("action","getMvMestoNumPut");
                    intent.putExtra("doc",s);
                    intent.putExtra("md",position);
                    intent.putExtra("item",id);
                    activity.startActivityForResult(intent,47);
                }
            });
        }
        // `dost` is the scanned quantity. In modes 3 and 6 it becomes display text; otherwise it
        // becomes a bare number, for example "скан 3 шт" to "3".
        String dost="",mesto="",nmestoPut="";
        if (!song.get("qtyCollect").equals("")) {
            dost = song.get("qtyCollect");
            dost = dost.replaceAll("скан ", "");
           dost = dost.replaceAll(" шт", "");
        }
        if(tp==3) {
            // The prefix is swapped for "склад " and the unit is kept, so here dost is display
            // text, not a number; it is still non-empty whenever qtyCollect is.
            dost = song.get("qtyCollect");  dost=dost.replaceAll("скан ","склад ");
            mesto=song.get("mesto");
        }
        if(tp==6) {
            dost = song.get("qtyCollect");  dost=dost.replaceAll("скан ","склад ");
            mesto=song.get("mestos");
            nmestoPut = song.get("mesto");
        }
        // Quantities above 1 are shown in red; "2" is red, while "1" and "0.5" are black.
        if(Float.parseFloat(qty)>1){
            duration.setTextColor(Color.parseColor("#ff0000"));
        }else{
            duration.setTextColor(Color.parseColor("#000000"));
        }
        // Mode 1 only: the scanned count turns green when it equals the ordered count, for example
        // 4 and 4.0; both strings must parse as floats.
        if((tp==1)&&(!dost.equals(""))){
            if(Float.parseFloat(qty)==Float.parseFloat(dost)){
                duration2.setTextColor(Color.parseColor("#008000"));
            }else{
                duration2.setTextColor(Color.parseColor("#000000"));
            }
        }

        String img=song.get("img");
        // Loads the smaller image; ".../big/a.jpg" becomes ".../a.jpg".
        img=img.replace("/big/","/");
        Glide.with(activity).load(img).transition(DrawableTransitionOptions.withCrossFade()).into(thumb_image);
        title.setText(song.get("art"));
       Log.e("tr",String.valueOf(tp));
       if(tp==1) {
            // A price string of exactly "0,00  р", with two spaces, is hidden; any other text is
            // shown as is.
            if(!song.get("price").equals("0,00  р")){
                artist.setText(song.get("price"));
            }else{
                artist.setText("");
            }
       }else if(tp==2){
          artist.setText(song.get("id"));
       }else if(tp==3){
           artist.setText(song.get("id"));
           if(!song.get("placeDost").equals("")) {
               // The places view is sized to the text, 35 pixels per line; three newline-separated
               // places give a height of 105.
               String[] pll = song.get("placeDost").split("\n");
               Log.e("pll", String.valueOf(pll.length));
               RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qtyPl.getLayoutParams();
               params.height = pll.length * 35;
               qtyPl.setLayoutParams(params);
               qtyPl.setText(song.get("placeDost"));
           }else{
               qtyPl.setText("-");
           }
           if(!mesto.equals("")) {
               nmestoNum.setText(mesto);
           }else{
               nmestoNum.setText("место не указано");
           }
        }else if(tp==5){
           artist.setText(song.get("id"));
           if(!song.get("placeDost").equals("")) {
               String[] pll = song.get("placeDost").split("\n");
               Log.e("pll", String.valueOf(pll.length));
               RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qtyPl.getLayoutParams();
               params.height = pll.length * 35;
               qtyPl.setLayoutParams(params);
               qtyPl.setText(song.get("placeDost"));
           }else{
               qtyPl.setText("");
           }
        }else if(tp==6){
            artist.setText(song.get("id"));
            if(!song.get("placeDost").equals("")) {
                String[] pll = song.get("placeDost").split("\n");
                Log.e("pll", String.valueOf(pll.length));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qtyPl.getLayoutParams();
                params.height = pll.length * 35;
                qtyPl.setLayoutParams(params);
                qtyPl.setText(song.get("placeDost"));
            }else{
                qtyPl.setText("-");
            }
            if(!mesto.equals("")) {
                Log.e("mestos",mesto);
                nmestoNum.setText(mesto);
            }else{
                nmestoNum.setText("место не указано");
            }
            if(!nmestoPut.equals("")) {
                nmestoNumPut.setText(nmestoPut);
            }else{
                nmestoNumPut.setText("место не указано");
            }
        }

        // The original "qtyOrder" text is shown, not the stripped number.
        duration.setText(song.get("qtyOrder"));
        // With nothing scanned, the scanned-count view is blanked in every mode.
        if(dost.equals("")){
            duration2.setText("");
        }else {

            duration2.setText(song.get("qtyCollect"));
            if(tp==3){
                duration2.setText(dost);
                // Modes 3 and 6 also show the reserved quantity text in the qtyBook view.
                qtyOrder.setText(qtyBook);
            }else if(tp==4){
                duration2.setText("");
            }
            else if(tp==6){
                duration2.setText(dost);
                qtyOrder.setText(qtyBook);
                // The reserve text is reduced to a number; "бронь 4 шт" becomes "4".
                String dost2=qtyBook.replaceAll("бронь ","");dost2=dost2.replaceAll(" шт","");
                // dost is rebuilt here as a bare number, because in mode 6 it was earlier turned
                // into display text. With "скан 10 шт" and a reserve of 4, qtyDost shows "итого
                // 6.0".
                dost=song.get("qtyCollect");  dost=dost.replaceAll("скан ",""); dost=dost.replaceAll(" шт","");
                qtyDost.setText("итого "+String.valueOf(Float.parseFloat(dost)-Float.parseFloat(dost2)));
            }
        }
        return vi;
    }

}
