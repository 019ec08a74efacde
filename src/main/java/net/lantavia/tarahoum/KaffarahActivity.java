/*
 * Screen for choosing a donation amount in an EditText: plus and minus change the typed integer by
 * 5, and five preset tiles (10, 200, 300, 500, 1000) set it directly. Tapping a tile highlights it
 * by giving it button_style and resets the other four to field_style. The amount is always parsed
 * from the text at the moment of each click, so no separate numeric state is kept. The toolbar's
 * back arrow opens Home and finishes this screen.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class KaffarahActivity extends AppCompatActivity {

    public EditText donationValue;
    public ImageView plus, minus;
    public TextView tenDenar, twoHundredDenar, threeHundredDenar, fiveHundredDenar, thousandDenar;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaffara);

        setToolBar();

        plus = findViewById(R.id.plus);
        minus = findViewById(R.id.minus);

        donationValue = findViewById(R.id.donationValue);

        tenDenar = findViewById(R.id.tenDenar);

        twoHundredDenar = findViewById(R.id.twoHundredDenar);
        threeHundredDenar = findViewById(R.id.threeHundredDenar);
        fiveHundredDenar = findViewById(R.id.fiveHundredDenar);
        thousandDenar = findViewById(R.id.ThousandDenar);


        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps by 5: 10 becomes 15. Empty or non-integer text is left as typed, with a
                // request for an amount.
                try {
                    int kaffara = Integer.valueOf(donationValue.getText().toString()) + 5;
                    donationValue.setText(String.valueOf(kaffara));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });


        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int kaffara = Integer.valueOf(donationValue.getText().toString()) - 5;
                    donationValue.setText(String.valueOf(kaffara));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each tile repaints all five backgrounds so exactly one is highlighted. Typing or using
        // plus and minus afterwards leaves the highlight unchanged, so after 200 and one plus the
        // text reads 205 while the 200 tile stays highlighted.
        tenDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                donationValue.setText(String.valueOf(10));

                tenDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));

            }
        });

        twoHundredDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                donationValue.setText(String.valueOf(200));
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            }
        });

        threeHundredDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                donationValue.setText(String.valueOf(300));
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));

            }
        });

        fiveHundredDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                donationValue.setText(String.valueOf(500));
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));

            }
        });

        thousandDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                donationValue.setText(String.valueOf(1000));
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.button_style));

            }
        });

    }

    /**
     * Hides the framework action bar and tints the toolbar's navigation icon BlueColor with
     * SRC_IN, which paints over the icon's colours while keeping its shape. The layout's toolbar
     * must define a navigation icon, because getNavigationIcon() is dereferenced directly.
     */
    private void setToolBar() {

        this.getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        // Starts a fresh Home without extras instead of returning to the previous screen; in
        // Home's onCreate the bundle is then null, so setCart fetches only the stored basket.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), Home.class);
                startActivity(intent);
                finish();

            }
        });

    }
}
