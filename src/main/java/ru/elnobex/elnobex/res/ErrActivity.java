package ru.elnobex.elnobex.res;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Error message screen: shows the "mes" extra in red and closes on OK.
 */
public class ErrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView mes = new TextView(this);
        mes.setText(getIntent().getStringExtra("mes"));
        mes.setTextColor(color());
        mes.setTextSize(22);
        layout.addView(mes);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /** The message's colour: red for an error. */
    int color() {
        return Color.RED;
    }
}
