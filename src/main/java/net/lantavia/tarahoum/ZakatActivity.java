/*
 * Lets the user pick a zakat amount, a category and a payment option, then posts the choice as a
 * basket line and opens the basket. The category comes from the launch extras ("id" and "name")
 * or, when there are no extras, from a spinner filled from the server. The parallel lists
 * textValue and idValue map a spinner position to a category id. The typed text in donationValue
 * is the shared amount: plus, minus and the five preset buttons edit it, and add-to-cart reads it.
 * Visitors post without an Authorization header; signed-in users send their stored token.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZakatActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner spin;
    public TextView tenDenar, twoHundredDenar, threeHundredDenar, fiveHundredDenar, thousandDenar, zakat_TV;
    public ImageView plus, minus;
    public EditText donationValue;
    /**
     * Holds the last value computed by plus or minus. The presets change only the text, so this
     * field can lag behind what is shown.
     */
    int donation;
    Button pay, addtocart;
    Project project = new Project();
    /**
     * paymentGate is 0 for the Knet option and 1 for Visa/Master. category is the zakat id sent
     * under the "zakat" key.
     */
    int paymentGate = 0, category = 0;
    /**
     * The two lists stay index-aligned. Entry i of textValue is the label for the id at entry i of
     * idValue.
     */
    ArrayList<String> textValue = new ArrayList<String>();
    ArrayList<Integer> idValue = new ArrayList<Integer>();
    public RadioGroup radioGroup;
    int zakat_id;
    String zakat_name;

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper.wrap is applied to the base context with "ar" before any layout or resource
        // is loaded here.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zakat);
        Bundle bundle = getIntent().getExtras();
        // Launched from the list screen, the extras fix the category to the tapped item's id.
        // getInt returns 0 if "id" is absent.
        if (bundle != null) {
            zakat_id = bundle.getInt("id");
            zakat_name = bundle.getString("name");
            category = zakat_id;
        }
        // This must run after zakat_name is read, because the toolbar title is taken from it. With
        // no extras, the title and zakat_TV get null.
        setToolBar();
        plus = findViewById(R.id.plus);
        minus = findViewById(R.id.minus);
        donationValue = findViewById(R.id.donationValue);
        tenDenar = findViewById(R.id.tenDenar);
        twoHundredDenar = findViewById(R.id.twoHundredDenar);
        threeHundredDenar = findViewById(R.id.threeHundredDenar);
        fiveHundredDenar = findViewById(R.id.fiveHundredDenar);
        thousandDenar = findViewById(R.id.ThousandDenar);
        zakat_TV = findViewById(R.id.zakat_name);
        zakat_TV.setText(zakat_name);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is taken from the current text rather than from donation. Example: "200"
                // becomes 205. Empty or non-integer text is left as typed, with a request for an
                // amount.
                try {
                    donation = Integer.valueOf(donationValue.getText().toString()) + 5;
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                    return;
                }
                donationValue.setText(String.valueOf(donation));
                minus.setEnabled(true);
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Example: "7" becomes 2 and is shown. As with plus, unparsable text shows a
                    // toast and leaves the field unchanged.
                    donation = Integer.valueOf(donationValue.getText().toString()) - 5;
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero or below is clamped to 5, and minus is disabled. For example, "5" gives 0,
                // so the field shows 5 and minus stays off until plus or a preset turns it back
                // on.
                if (donation > 0) {
                    minus.setEnabled(true);
                    donationValue.setText(String.valueOf(donation));
                } else {
                    donation = 5;
                    donationValue.setText(String.valueOf(donation));
                    minus.setEnabled(false);
                }

            }
        });

        // Each preset writes the text, lets minus step down again, and highlights its own button
        // while resetting the other four. The donation field is left alone because plus and minus
        // re-read the text anyway.
        tenDenar.setOnClickListener(v -> {
            // Highlights change only through the presets. Plus, minus or typing leave the last
            // preset highlighted even when the amount no longer matches it.
            donationValue.setText(String.valueOf(10));
            minus.setEnabled(true);
            tenDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
            twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
        });

        twoHundredDenar.setOnClickListener(v -> {
            donationValue.setText(String.valueOf(200));
            minus.setEnabled(true);
            tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
            threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
        });

        threeHundredDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donationValue.setText(String.valueOf(300));
                minus.setEnabled(true);
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            }
        });
        fiveHundredDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donationValue.setText(String.valueOf(500));
                minus.setEnabled(true);
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
            }
        });

        thousandDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donationValue.setText(String.valueOf(1000));
                minus.setEnabled(true);
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
            }
        });

        spin = findViewById(R.id.spinner);
        // When extras were given, no adapter is ever set, so this callback never fires and
        // category keeps the launch id.
        spin.setOnItemSelectedListener(this);
        // Without a category in the extras, the spinner offers the active categories.
        if (bundle == null) getCategories();

        radioGroup = findViewById(R.id.paymentradioGroup);
        // The default is checked before the listener is attached, so no callback fires for it. The
        // initial paymentGate of 0 already matches Knet.
        radioGroup. check(R.id.KnetPayment);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves paymentGate at its previous value.
                switch (i) {
                    case R.id.KnetPayment:
                        paymentGate=0;
                        break;
                    case R.id.VisaMasterPayment:
                        paymentGate=1;
                        break;
                }
            }
        });

        addtocart = findViewById(R.id.button2);
        addtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                try {
                    // The basket id comes from the shared login preferences and defaults to 1 when
                    // none is stored.
                    jsonObject.put("basket",MainActivity.loginPreferences.getInt("basketID",1));
                    jsonObject.put("zakat",category);
                    // The field's Editable is stored as is. Android's JSONObject writes non-JSON
                    // values through toString, so the amount goes out as a string of the typed
                    // text, and an empty field sends "".
                    jsonObject.put("amount",donationValue.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both branches post the same body to the same endpoint with the same callbacks.
                // Only the Authorization header differs.
                if (MainActivity.loginPreferences.getBoolean("visitor",false)){
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                    // This activity is not finished, so going back from the basket
                                    // returns here with the same amount.
                                    Intent intent = new Intent(ZakatActivity.this,BasketActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Lookup failure is detected by matching the error text. Any
                                    // other visitor error shows the server's error body.
                                    if (anError.toString().contains("Unable to resolve host")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

                else {
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject)
                            .addHeaders("Authorization", "Token "+ MainActivity.loginPreferences.getString("token",null))
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(ZakatActivity.this,BasketActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    if (anError.toString().contains("Unable to resolve host")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
   }

    private void setToolBar() {
        // The activity's own action bar is hidden, and the layout's toolbar takes its place.
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(zakat_name);
        // This requires the layout toolbar to have a navigation icon set; otherwise
        // getNavigationIcon returns null here.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves exactly like the system back button and returns to the
                // previous screen.
                onBackPressed();
            }
        });
    }
    /**
     * Loads all zakat categories and keeps only those whose status is 1, labelling each with the
     * name in the preferred language. The surviving labels back the spinner, and their ids go into
     * idValue.
     */
    void getCategories(){
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "zakat-categories")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Example: entries with ids 3, 4 and 7 and statuses 1, 0 and 1 give two
                        // labels and the ids [3, 7]. Spinner position 1 then means category 7.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // status must be an integer field. If it is missing or not
                                // numeric, getInt throws and that entry is skipped by the catch.
                                String status = String.valueOf(response.getJSONObject(i).getInt("status"));
                                if (status.equals("1")) {
                                    // English names are used only when the "English" flag is set.
                                    // Otherwise the Arabic name is used, which is also the
                                    // default.
                                    if (MainActivity.languagePref.getBoolean("English",false)) {
                                        textValue.add(response.getJSONObject(i).getString("name_en"));
                                    } else {
                                        textValue.add(response.getJSONObject(i).getString("name_ar"));
                                    }
                                    idValue.add(response.getJSONObject(i).getInt("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                android.R.layout.simple_spinner_item, textValue);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting a non-empty adapter makes the spinner select position 0 and call
                        // onItemSelected, so category becomes the first active id. With no active
                        // categories, category stays 0.
                        spin.setAdapter(adapter);

                    }


                    @Override
                    public void onError(ANError anError) {
                        // Only host-lookup failures are reported. Any other error leaves the
                        // spinner empty without a message.
                        if (anError.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes idValue because the adapter was built from textValue in the same order.
        category = idValue.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
