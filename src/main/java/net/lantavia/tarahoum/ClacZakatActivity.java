/*
 * Screen with a back-arrow toolbar, a number field and a result text. onClacClick computes the
 * zakat on the typed amount and shows it as a plain double.
 */
package net.lantavia.tarahoum;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ClacZakatActivity extends AppCompatActivity {

    EditText editText;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clac_zakat);
        setToolBar();
        editText = findViewById(R.id.calc_ET);
        textView = findViewById(R.id.textView_calc);
    }
    private void setToolBar(){
        // The layout's own Toolbar is used, so the default action bar is hidden.
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tints the navigation icon blue. Back then goes through onBackPressed.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });
    }

    /**
     * Shows 2.5% of the typed amount: 1000 gives 25.0. Empty input, or text that is not a number,
     * does nothing.
     */
    public void onClacClick(View view) {
        if (!editText.getText().toString().trim().isEmpty())
        {
            try {
                // Double.valueOf also accepts forms such as "1e3", which gives 25.0.
                double total = Double.valueOf(editText.getText().toString().trim()) * 0.025;
                textView.setText(total + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
