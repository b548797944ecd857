/*
 * Asks for a quantity and returns it to the calling activity through setResult. onCreate reads
 * action, doc, bc, mes, prec, item, sklad and qty from the intent extras; prec picks between a
 * whole-number field and a decimal field with a digits filter. The button parses the text as a
 * float and sends it back under RESULT_OK together with action, doc, bc, itId and sklad;
 * unparsable text keeps the screen open. The "klava" setting in the "setup" preferences decides
 * whether the soft keyboard is forced open.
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

public class QtyActivity extends AppCompatActivity {

    /**
     * Both values come from the "setup" preferences; klava == 0 forces the keyboard visible.
     */
    int mode,klava;
    SharedPreferences setup,login;
    /**
     * itId holds the extra named "item" and is sent back under the key "itId".
     */
    String action,doc,itId,bc,mes,sklad;
    TextView m; // поле вывода сообщения
    EditText qty; // поле ввода текста
    Button button;
    int user;
    float q;
    int prec,qq;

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
            // getInt gives 0 when "prec" is absent, so a caller that omits it gets the
            // whole-number mode.
            prec=extras.getInt("prec");
            itId=extras.getString("item");
            sklad=extras.getString("sklad");
            q=extras.getFloat("qty");
            // Whole-number mode rounds the incoming quantity for display, e.g. 2.6 becomes 3 and
            // 2.4 becomes 2.
            if (prec==0) {qq=Math.round(q);}


        }

        setup = getSharedPreferences("setup", MODE_PRIVATE);
        mode=setup.getInt("mode", 0);
        klava=setup.getInt("klava", 0);
        //привязываем настройки
        login = getSharedPreferences("logInPref", Context.MODE_PRIVATE);
        user=login.getInt("user", 0);
        setContentView(R.layout.activity_qty);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Ввод количества");

        m = (TextView)findViewById(R.id.mesRes);
        qty = (EditText)findViewById(R.id.qty);
        if (prec!=0) {
            // The decimal filter is installed only when prec is non-zero, built with 9 and prec.
            qty.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(9, prec)});
        }


        Log.e("prec", "Округление до "+Integer.toString(prec));

        if (prec!=0)
        {
            // The decimal flag lets the keyboard offer a point, which whole-number mode does not
            // add.
            qty.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        button = (Button)findViewById(R.id.button2);
        m.setText(mes);
        qty.setSelectAllOnFocus(true);
        if (prec==0) {
            Log.e("prec", "Значение шт "+Integer.toString(prec));
            // Shows qq, so a whole quantity appears as "3" rather than "3.0".
            qty.setText(String.valueOf(qq));
        }
        else {qty.setText(String.valueOf(q));}
        qty.requestFocus();
        if (klava==0)
        {
            // With klava 0 the keyboard opens with the window; other values leave the system
            // default.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // скрываем клавиатуру
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Empty or non-numeric text is not a quantity: the screen stays open and says so.
                try {
                    // The value is always returned as a float, even in whole-number mode, e.g. "3"
                    // becomes 3.0.
                    q= Float.parseFloat(qty.getText().toString());
                } catch (NumberFormatException e) {
                    qty.setError("введите количество");
                    return;
                }
                Log.e("url2", "Отправляем данные с результатом "+q);
                Intent output = new Intent();

                output.putExtra("action",action);
                output.putExtra("doc", doc);
                output.putExtra("bc", bc);
                output.putExtra("qty",q);
                output.putExtra("itId",itId);
                output.putExtra("sklad",sklad);
                // A result is set only here; leaving through the home arrow finishes without one,
                // so the caller sees RESULT_CANCELED.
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
        // Resets the soft input mode to hidden, so the forced-visible keyboard does not stay up
        // after leaving.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
