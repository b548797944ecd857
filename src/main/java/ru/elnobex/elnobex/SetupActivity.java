/*
 * Lets the user edit the "setup" preferences that the rest of the app reads. onCreate loads the
 * stored URL, library, API key, device type and three integer flags into the widgets. saveSetup
 * writes them back only after the user confirms in a dialog. The flags are stored as 0/1 integers,
 * but their polarity differs per switch, so the mappings in onCreate and saveSetup must stay
 * mirror images. Leaving the screen by back or by the toolbar home button opens LoginActivity with
 * a slide animation and finishes this activity 850 ms later.
 */
package ru.elnobex.elnobex;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

public class SetupActivity extends AppCompatActivity {

    private SwitchCompat toggleklava;
    private ToggleButton togglebutton;
    private SwitchCompat togglebuttonTables;
    private EditText passwordField;
    private EditText library;
    private EditText key;
    private RadioGroup radioUstr;
    private RadioButton radio;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // The toggle holds "mode": checked means 1 and unchecked means 0, the same mapping
        // saveSetup uses.
        this.togglebutton = (ToggleButton)findViewById(R.id.togglebutton);

        this.togglebuttonTables = (SwitchCompat)findViewById(R.id.togglebuttonTables);
        this.toggleklava = (SwitchCompat)findViewById(R.id.toggleShowPrCL);


        this.passwordField = (EditText)findViewById(R.id.editText2);
        this.library = (EditText)findViewById(R.id.libval);
        this.key = (EditText)findViewById(R.id.keyval) ;
        radioUstr = (RadioGroup)findViewById(R.id.radioApp);

        // This is the same private "setup" file that saveSetup writes. Missing keys give null
        // text, and the integer flags read as 0.
        SharedPreferences pref = this.getSharedPreferences("setup", MODE_PRIVATE);

        String url = pref.getString("url", null);
        Integer mode = pref.getInt("mode", 0);
        Integer tables = pref.getInt("tables", 0);
        Integer klava = pref.getInt("klava", 0);

        String scanLib = pref.getString("lib", null);
        String keyval = pref.getString("apikey", null);
        String ustr = pref.getString("ustr", null);
        // With no saved device yet, "urovo" is assumed, so the first radio button is preselected
        // on a fresh install.
        if(!pref.contains("ustr")){
            ustr = "urovo";
        }

            // Each flag switch has no default case, so a stored value other than 0 or 1 leaves the
            // widget in its layout state.
            switch(mode){
                case 0:
                    togglebutton.setChecked(false);
                    break;
                case 1:
                    togglebutton.setChecked(true);
                    break;
            }

            // The polarity is inverted here: tables 0 shows the switch on and 1 shows it off,
            // matching saveSetup, which stores 0 when checked.
            switch(tables){
                case 1:
                    togglebuttonTables.setChecked(false);
                    break;
                case 0:
                    togglebuttonTables.setChecked(true);
                    break;


            }

            // klava uses the same inverted polarity as tables, so 0 shows the switch checked.
            switch(klava){
                case 0:
                    toggleklava.setChecked(true);
                    break;
                case 1:
                    toggleklava.setChecked(false);
                    break;
            }

        // The server URL is shown in the field named passwordField, and saveSetup reads it back
        // from there into the "url" key.
        passwordField.setText(url);
        library.setText(scanLib);
        key.setText(keyval);

        // The stored device is the label of the radio button chosen at save time. Each case string
        // must therefore equal a button label, and the child index must match that button's
        // position. For example, "M3Mobile" checks child index 2. A value matching no case leaves
        // the group unchecked.
        switch(ustr){
            case "urovo":
                radioUstr.check(radioUstr.getChildAt(0).getId());
                break;
            case "caribian":
                radioUstr.check(radioUstr.getChildAt(1).getId());
                break;
            case "M3Mobile":
                radioUstr.check(radioUstr.getChildAt(2).getId());
                break;
            case "ручной ввод":
                radioUstr.check(radioUstr.getChildAt(3).getId());
                break;
        }

    }

    public void toggleclick(View v) {
        togglebutton.isChecked();


    }


    /**
     * The switch states are captured now, as final values the dialog listener can use. The text
     * fields and the radio selection are read only when the user confirms, and choosing "no"
     * writes nothing.
     */
    @SuppressLint("NewApi")
    public void saveSetup(View v){
        String url = this.passwordField.getText().toString();
        final Integer mode;
        if(togglebutton.isChecked()){
            mode = 1;
        }
        else{
            mode = 0;
        }
        final Integer tables;
        // Opposite to mode, a checked switch stores 0 here, and the same holds for klava below.
        if(togglebuttonTables.isChecked()){
            tables = 0;
        }
        else{
            tables = 1;
        }

        final Integer klava;
        if(toggleklava.isChecked()){
            klava = 0;
        }
        else{
            klava = 1;
        }

        SharedPreferences pref = this.getSharedPreferences("setup", MODE_PRIVATE);

        new AlertDialog.Builder(this)
                .setTitle("Сохранение настроек")
                .setMessage("Вы уверены, что хотите сохранить настройки?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = getSharedPreferences("setup", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        String password = passwordField.getText().toString();
                        String libval = library.getText().toString();
                        String keyval = key.getText().toString();

                        // The label of the checked button, not its id or index, is saved under
                        // "ustr". The switch in onCreate later matches that label.
                        int selectedId = radioUstr.getCheckedRadioButtonId();


                        radio = (RadioButton) findViewById(selectedId);
                        String ustr = radio.getText().toString();



                        editor.putString("url", password);
                        editor.putInt("mode", mode);
                        editor.putInt("tables", tables);
                        editor.putString("lib", libval);
                        editor.putInt("klava", klava);
                        editor.putString("apikey", keyval);
                        editor.putString("ustr", ustr);
                        // commit writes synchronously, so the stored settings are current as soon
                        // as the dialog closes.
                        editor.commit();
                        return;

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {



                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();






    }

    /**
     * Instead of the default back behaviour, this starts LoginActivity with a right-slide
     * animation and finishes this screen only when the timer below fires.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed()
    {


        Intent slideactivity = new Intent(SetupActivity.this, LoginActivity.class);

        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim_slide_in_right_2,
                        R.anim.anim_slide_out_right_2).toBundle();
        this.startActivity(slideactivity, bndlanimation);


        // The interval equals the total time, so onTick adds nothing and onFinish calls finish
        // after 850 ms. This keeps this activity alive while the transition runs.
        CountDownTimer cn = new CountDownTimer(850,850) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        };

        cn.start();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            // The toolbar up arrow repeats the onBackPressed sequence, and any other item goes to
            // the superclass.
            case android.R.id.home:
                Intent slideactivity = new Intent(SetupActivity.this, LoginActivity.class);

                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim_slide_in_right_2,
                                R.anim.anim_slide_out_right_2).toBundle();
                this.startActivity(slideactivity, bndlanimation);


                CountDownTimer cn = new CountDownTimer(850,850) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                };

                cn.start();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }




}
