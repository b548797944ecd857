/*
 * Asks for a quantity and a batch ("part") value and returns both to the calling activity through
 * setResult. onCreate reads the same extras as QtyActivity, plus an optional hidePart that hides
 * the batch field and its label. prec picks between a whole-number field and a decimal one
 * filtered by DecimalDigitsInputFilter2. The action "itPlMvGoVal" changes the button text. The
 * button parses the quantity, reads the batch text and returns them with action, doc, trimmed bc,
 * itId and sklad under RESULT_OK; unparsable text keeps the screen open.
 */
package ru.elnobex.elnobex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class QtyActivityPart extends AppCompatActivity {

    int mode,klava;
    SharedPreferences setup,login;
    String action,doc,itId,bc,mes,sklad,p;
    TextView m,m2; // поле вывода сообщения
    EditText qty,part; // поле ввода текста
    Button button;
    int user;
    float q;
    /**
     * hidepart is 1 to hide the batch field and its label; any other value leaves them visible.
     */
    int prec,qq,hidepart;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            action = extras.getString("action");
            doc = extras.getString("doc");
            bc = extras.getString("bc");
            mes=extras.getString("mes");
            // getInt gives 0 when "prec" is absent, which selects whole-number mode.
            prec=extras.getInt("prec");
            itId=extras.getString("item");
            sklad=extras.getString("sklad");
            q=extras.getFloat("qty");
            // Whole-number mode rounds the incoming quantity for display, e.g. 4.5 becomes 5.
            if (prec==0) {qq=Math.round(q);}
            // hidepart is reset before the optional read, so an intent without "hidePart" leaves
            // the batch field shown.
            hidepart=0;
            if (extras.containsKey("hidePart")) {
                hidepart = extras.getInt("hidePart");
            }

        }

        setup = getSharedPreferences("setup", MODE_PRIVATE);
        mode=setup.getInt("mode", 0);
        klava=setup.getInt("klava", 0);
        //привязываем настройки
        login = getSharedPreferences("logInPref", Context.MODE_PRIVATE);
        user=login.getInt("user", 0);
        setContentView(R.layout.activity_qty_part);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Ввод количества");

        m = (TextView)findViewById(R.id.mesRes);
        m2=(TextView)findViewById(R.id.textView3);
        qty = (EditText)findViewById(R.id.qty);
        part = (EditText)findViewById(R.id.part);
        // Both the field and its label (textView3) are hidden together.
        if (hidepart==1) {
            part.setVisibility(View.GONE);
            m2.setVisibility(View.GONE);
        } else
        {
            part.setVisibility(View.VISIBLE);
            m2.setVisibility(View.VISIBLE);
        }

        if (prec!=0) {
            // The filter is installed only for decimal precision, built with 9 and prec.
            qty.setFilters(new InputFilter[] {new DecimalDigitsInputFilter2(9, prec)});
        }


        Log.e("prec", "Округление до "+Integer.toString(prec));

        if (prec!=0)
        {
            qty.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        button = (Button)findViewById(R.id.button2);
        // The button text changes only for "itPlMvGoVal", and only when hidepart is 0 or 1; any
        // other action keeps the layout's text.
        if ("itPlMvGoVal".equals(action)){
            if (hidepart==0) {
                button.setText("Забрать указанное количество товара партии с места");
            }
            else if (hidepart==1) {
                button.setText("Забрать указанное количество товара с места");
            }
        }
        m.setText(mes);
        qty.setSelectAllOnFocus(true);
        if (prec==0) {
            Log.e("prec", "Значение шт "+Integer.toString(prec));
            // Shows qq, so a whole quantity appears without a fractional part, e.g. "5" rather
            // than "5.0".
            qty.setText(String.valueOf(qq));
        }
        else {qty.setText(String.valueOf(q));}
        qty.requestFocus();
        if (klava==0)
        {
            // klava 0 forces the keyboard open with the window.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // скрываем клавиатуру
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Empty or non-numeric text is not a quantity: the screen stays open and says so.
                try {
                    // Parsed as a float in both modes, e.g. "2,5" throws and is rejected while
                    // "2.5" gives 2.5.
                    q= Float.parseFloat(qty.getText().toString());
                } catch (NumberFormatException e) {
                    qty.setError("введите количество");
                    return;
                }
                // The batch text is read even when the field is hidden, so the caller gets
                // whatever the field holds.
                p=part.getText().toString();
                Log.e("url2", "Отправляем данные с результатом "+q);
                Intent output = new Intent();

                output.putExtra("action",action);
                output.putExtra("doc", doc);
                // bc is trimmed before it is returned, e.g. " 4601 " becomes "4601"; QtyActivity
                // returns it untrimmed.
                output.putExtra("bc", bc.trim());
                output.putExtra("qty",q);
                output.putExtra("part",p);
                output.putExtra("itId",itId);
                output.putExtra("sklad",sklad);
                // A result is set only here; leaving with the home arrow gives the caller
                // RESULT_CANCELED.
                setResult(RESULT_OK, output);
                // закрываем форму
                finish();
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: // Нажатие на стрелку домашней активити
            {
                finish();// стандартное действие
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Resets the soft input mode to hidden, so the forced keyboard does not stay up after
        // leaving.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
