/*
 * Shows one project's details and lets the user donate to it, either by adding an amount to a
 * basket or by checking out directly. onCreate reads the project id from the launching intent,
 * binds the views and their listeners, then calls getProject to fetch the project as JSON. The
 * response is kept in respo, and getDataAsync copies it into the shared project field in the
 * background before filling the views on the main thread. The amount field is set by the preset
 * chips or stepped by plus and minus, the radio group sets paymentGate, and the spinner sets
 * option. Both action buttons read these fields, project and the login preferences to build a JSON
 * body. Checkout then opens WebViewActivity with the payment URL or HTML it gets back, so the
 * buttons depend on the fetch and the background copy having finished.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Also serves as the spinner's selection listener, so the chosen option's id lands in the option
 * field that checkout sends.
 */
public class CategorizedProjectDetails extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button pay,addtocart;
    public RadioGroup radioGroup;
    String projectID;
    public ImageView projectImageView;
    public ProgressBar progressBar;
    public Spinner spin;
    ImageView donatedImg;
    public TextView goalDonationView,currentDonationView,percentView,
            donatorsNumView,descView,projectDescView;
    public EditText donationValue;
    EditText phone;
    public TextView tenDenar,twoHundredDenar,threeHundredDenar,fiveHundredDenar,thousandDenar,minDonationValueView;
    public Button share;
    LinearLayout linearLayout;
    public ImageView plus,minus;

    String option;
    /**
     * 0 matches the KnetPayment radio button and 1 matches VisaMasterPayment. Checkout sends it as
     * the string "gateway", and on success it picks which response key holds the page to open.
     */
    int paymentGate = 0;
    /**
     * Written by getProject's success callback and read once by getDataAsync.doInBackground; it
     * stays null until a fetch succeeds.
     */
    private JSONObject respo;
    /**
     * One instance shared by every handler in the activity; getDataAsync fills it field by field,
     * and the share, cart and pay handlers read it.
     */
    Project project = new Project();
    @Override
    protected void attachBaseContext(Context newBase) {
        // Hands the base context through LocaleHelper.wrap with "ar" before the activity attaches
        // it, so everything the activity later loads goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);

        // With no extras, projectID stays null, and getProject concatenates it into the request
        // path as the text "null".
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
             projectID = bundle.getString("id");
        }
        // The toolbar is configured before the rest of the views are bound; it only needs the
        // layout set on the line above.
        setToolBar();

        spin = findViewById(R.id.spinner);
        // The activity itself receives selections, which keeps option in step with the spinner
        // once getDataAsync gives it an adapter.
        spin.setOnItemSelectedListener(this);
        donatedImg = findViewById(R.id.donated);
        goalDonationView = findViewById(R.id.goalDonation);
        currentDonationView = findViewById(R.id.currentDonation);
        percentView = findViewById(R.id.percentNumber);
        donatorsNumView = findViewById(R.id.DonatorsNum);
        descView = findViewById(R.id.desc);
        projectImageView = findViewById(R.id.ProjectImage);
        progressBar = findViewById(R.id.progressBar);
        projectDescView = findViewById(R.id.projectDesc);
        plus = findViewById(R.id.plus);
        minus = findViewById(R.id.minus);
        donationValue = findViewById(R.id.donationValue);

        tenDenar = findViewById(R.id.tenDenar);
        twoHundredDenar = findViewById(R.id.twoHundredDenar);
        threeHundredDenar = findViewById(R.id.threeHundredDenar);
        fiveHundredDenar = findViewById(R.id.fiveHundredDenar);
        thousandDenar = findViewById(R.id.ThousandDenar);

        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link ends with project.getId(), which holds the server's id only after
                // getDataAsync has run; a tap before that shares whatever Project starts with.
                shareProject("https://portal.example/projects/"+project.getId());

            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by 5, e.g. 200 becomes 205. Empty or non-integer text is left as typed,
                // with a request for an amount.
                try {
                    int  valueNumber = Integer.valueOf(donationValue.getText().toString())+5;
                    donationValue.setText(String.valueOf(valueNumber));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors plus with a step of -5, e.g. 200 becomes 195; text that is empty or not an
        // integer is left alone and the same prompt toast appears.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int  valueNumber = Integer.valueOf(donationValue.getText().toString())-5;
                    donationValue.setText(String.valueOf(valueNumber));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each preset chip writes its amount into the field, gives itself button_style and resets
        // the other four to field_style, so one chip at a time looks selected. Typing or using
        // plus and minus afterwards changes the amount without touching the highlight.
        tenDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                donationValue.setText(String.valueOf(1000));
                tenDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                twoHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                threeHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                fiveHundredDenar.setBackground(getResources().getDrawable(R.drawable.field_style));
                thousandDenar.setBackground(getResources().getDrawable(R.drawable.button_style));
            }
        });
        // The networking library is initialised before getProject issues its first request; the
        // button handlers initialise it again before their own requests.
        AndroidNetworking.initialize(getApplicationContext());
        // The fetch runs asynchronously, so the views bound below are ready well before the
        // response is applied in onPostExecute.
        getProject();

        linearLayout = findViewById(R.id.linearLayout10);
        phone = findViewById(R.id.editText9);

        // A guest session, stored as "visitor" in the shared login preferences, reveals the phone
        // row; members keep the layout's own visibility for it.
        if (MainActivity.loginPreferences.getBoolean("visitor",false)){
            linearLayout.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
        }
        radioGroup = findViewById(R.id.paymentradioGroup);
        // Checking KnetPayment before the listener is attached triggers no callback; the initial
        // paymentGate of 0 already matches this default.
        radioGroup.check(R.id.KnetPayment);
        // Any checked id other than the two known buttons leaves paymentGate unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.KnetPayment:
                    paymentGate = 0 ;
                    break;
                case R.id.VisaMasterPayment:
                    paymentGate = 1;
                    break;
            }
        });

        // Adds the current amount for this project to the user's basket through the basket-lines
        // endpoint, without opening any payment page.
        addtocart = findViewById(R.id.button3);
        addtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                Toast.makeText(getApplicationContext(), "entered Here", Toast.LENGTH_SHORT).show();

                try {
                    // Device fields go in their own try so a failure there still lets the basket
                    // fields be added below.
                    jsonObject.put("os","Android");
                    jsonObject.put("device",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The basket id comes from login preferences and defaults to 1 when none has
                    // been stored.
                    jsonObject.put("basket",MainActivity.loginPreferences.getInt("basketID",1));
                    jsonObject.put("project",project.getId());
                    // The amount is the field's text as entered, not parsed, so whatever the field
                    // holds at tap time is sent.
                    jsonObject.put("amount",donationValue.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Guests post with no Authorization header; members add "Token " plus the stored
                // token in the branch below, and otherwise both requests are the same.
                if (MainActivity.loginPreferences.getBoolean("visitor",false)){
                    Toast.makeText(getApplicationContext(), "entered Here 2",
                            Toast.LENGTH_SHORT).show();
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject) // posting json
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Success shows only a toast; the response body is not read.
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddedToCart),
                                            Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                    if (error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet),
                                                Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }else {
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject) // posting json
                            .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token",null))
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddedToCart),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // For members too, any error other than host resolution shows the
                                // server's error body.
                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                    if (error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet),
                                                Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

            }
        });


        pay = findViewById(R.id.button2);
        // Builds a direct-checkout body from the options flag, the guest flag and the phone field,
        // posts it, and on success opens WebViewActivity with the page for the chosen gateway.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                // Device fields are added first and are present in every branch, even when no
                // branch below matches.
                try {
                    jsonObject.put("os","Android");
                    jsonObject.put("device",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The branches cover hasOptions ("1" or "0") × visitor × phone empty. If
                // hasOptions is neither value, none match and only "os" and "device" are sent.
                if (project.getHasOptions().equals("1")&&!MainActivity.loginPreferences.getBoolean("visitor",false)){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("user",MainActivity.loginPreferences.getString("id",null));
                        // option is the id of the option chosen in the spinner.
                        jsonObject.put("option",option);
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (project.getHasOptions().equals("0")&&!MainActivity.loginPreferences.getBoolean("visitor",false)){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("user",MainActivity.loginPreferences.getString("id",null));
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));
                        jsonObject.put("guest_country",null);
                        Toast.makeText(getApplicationContext(), " user", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (project.getHasOptions().equals("1")&&MainActivity.loginPreferences.getBoolean("visitor",false)&& !phone
                        .getText().toString().isEmpty()){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("option",option);
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));
                        jsonObject.put("guest_phone",phone.getText().toString().trim());
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (project.getHasOptions().equals("0")&&MainActivity.loginPreferences.getBoolean("visitor",false)&& !phone
                        .getText().toString().isEmpty()){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));
                        jsonObject.put("guest_phone",phone.getText().toString().trim());
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (project.getHasOptions().equals("1")&&MainActivity.loginPreferences.getBoolean("visitor",false)&& phone.getText().toString().isEmpty()){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("option",option);
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (project.getHasOptions().equals("0")&&MainActivity.loginPreferences.getBoolean("visitor",false)&& phone.getText().toString().isEmpty()){
                    try {
                        jsonObject.put("project",project.getId());
                        jsonObject.put("amount",donationValue.getText());
                        jsonObject.put("gateway",String.valueOf(paymentGate));
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



                // As with the cart request, only the guest flag decides whether the Authorization
                // header is attached; the body was already chosen above.
                if (MainActivity.loginPreferences.getBoolean("visitor",false)){
                    System.out.println(jsonObject.has("amount"));
                    boolean guest = MainActivity.loginPreferences.getBoolean("visitor",false);
                    System.out.println(guest);
                    System.out.println(guest);
                    System.out.println("tttttttttttttttttttttttttttttttttttttttttttttttttttt");
                    // The guest request goes out without any token, matching the guest bodies
                    // built above that carry no user id.
                    AndroidNetworking.post(ApiClient.BASE_URL + "direct-checkout")
                            .addJSONObjectBody(jsonObject) // posting json
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // URL starts empty. If the response lacks the key for the
                                    // gateway, the JSONException is only printed and
                                    // WebViewActivity is still started with "".
                                    String URL = "";
                                    try
                                    {
                                        // paymentGate is read when the response arrives, not when
                                        // pay was tapped, so the key follows the radio button
                                        // selected at that moment: 0 reads "payment_url" and 1
                                        // reads "html".
                                        if (paymentGate == 0){
                                            URL = response.getString("payment_url");
                                        }else if (paymentGate == 1){
                                            URL = response.getString("html");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(CategorizedProjectDetails.this,WebViewActivity.class);
                                    intent.putExtra("url",URL);
                                    // The receiving activity gets the same 0 or 1 that chose the
                                    // key, so it can tell which kind of string "url" holds.
                                    intent.putExtra("gateway",paymentGate);
                                    startActivity(intent);
                                }
                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                    if (error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet),
                                                Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }else {
                    // Members post the same way but authenticate with "Token " followed by the
                    // stored token.
                    AndroidNetworking.post(ApiClient.BASE_URL + "direct-checkout")
                            .addJSONObjectBody(jsonObject) // posting json
                            .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token",null))
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    String URL = "";
                                    try
                                    {
                                        if (paymentGate == 0){
                                            URL = response.getString("payment_url");
                                        }else if (paymentGate == 1){
                                            URL = response.getString("html");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(CategorizedProjectDetails.this,WebViewActivity.class);
                                    intent.putExtra("url",URL);
                                    intent.putExtra("gateway",paymentGate);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                    if (error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet),
                                                Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }
    /**
     * Sends the text through ACTION_SEND as text/plain, wrapped in a system chooser titled with
     * the shareTitle string, so the user picks the app.
     */
    public void shareProject(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,url);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getApplicationContext().getString(R.string.shareTitle)));
    }

    /**
     * Requests projects/{projectID} with mobile=true. On success it keeps the JSON in respo and
     * starts getDataAsync; on failure it shows a toast and leaves project and the views as they
     * were.
     */
    public void getProject(){

        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.get(ApiClient.BASE_URL + "projects/"+projectID+"?mobile=true")

                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        respo = response;
                        Log.i(TAG, "onPostExecute: response= "+response.toString());
                        // A new task is created on every success, since an AsyncTask instance can
                        // only be executed once.
                        new getDataAsync().execute();

                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Parses respo into project off the main thread in doInBackground, then onPostExecute, which
     * AsyncTask runs on the main thread, writes the parsed values into the views.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // With no response stored, nothing is parsed, yet onPostExecute still runs with
            // project in its initial state.
            if (respo!=null){
                // One try covers every field, so the first JSONException stops the rest while
                // fields already set are kept. For example, a non-numeric "amount" throws there,
                // leaving remaining_amount onward unset, including the options flag.
                try {
                    if (respo.has("id")){
                        // Numbers are stored as strings. getInt truncates a fractional value, so
                        // 45.7 is stored as "45"; id 42 becomes "42".
                        project.setId(String.valueOf(respo.getInt("id")));
                    }
                    if (respo.has("name_ar")){
                        project.setName_ar(respo.getString("name_ar"));

                    }
                    if (respo.has("completed")){
                        project.setCompleted(String.valueOf(respo.getInt("completed")));
                    }
                    if (respo.has("close_date")){
                        project.setClose_date(respo.getString("close_date"));
                    }
                    if (respo.has("project_type")){
                        project.setProject_type(String.valueOf(respo.getInt("project_type")));
                    }
                    if (respo.has("amount")){
                        project.setAmount(String.valueOf(respo.getInt("amount")));
                    }
                    if (respo.has("remaining_amount")){
                        // getDouble keeps a decimal point, so a remaining_amount of 150 is stored
                        // as "150.0" while an integer field would give "150".
                        project.setRemaining_amount(String.valueOf(respo.getDouble("remaining_amount")));
                    }
                    if (respo.has("total_donations")){
                        project.setTotal_donations(String.valueOf(respo.getDouble("total_donations")));
                    }
                    if (respo.has("total_donators")){
                        project.setTotal_donators(String.valueOf(respo.getInt("total_donators")));
                    }
                    if (respo.has("options_has_goal")){
                        // Booleans are stored as their text, "true" or "false".
                        project.setOptions_has_goal(String.valueOf(respo.getBoolean("options_has_goal")));
                    }
                    if (respo.has("first_image")){
                        project.setFirst_image(respo.getString("first_image"));
                    }
                    if (respo.has("brief_description_ar")){
                        project.setBrief_description_ar(respo.getString("brief_description_ar"));
                    }
                    if (respo.has("category")){
                        project.setCategory(String.valueOf(respo.getInt("category")));
                    }
                    if (respo.has("target_description_ar")){
                        project.setTarget_description_ar(respo.getString("target_description_ar"));
                    }
                    if (respo.has("specification_description_ar")){
                        project.setSpecification_description_ar(respo.getString("specification_description_ar"));
                    }
                    if (respo.has("specified_option_block")){
                        project.setSpecified_option_block(String.valueOf(respo.getBoolean("specified_option_block")));
                    }
                    if (respo.has("close_type")){
                        project.setClose_type(String.valueOf(respo.getInt("close_type")));
                    }
                    if (respo.has("status")){
                        project.setStatus(String.valueOf(respo.getInt("status")));
                    }
                    if (respo.has("options")){
                        // Reading options as a string and parsing it again accepts either a real
                        // JSON array or a string holding an array's JSON text.
                        JSONArray jsonArray = new JSONArray(respo.getString("options"));

                        // hasOptions becomes "1" only for a non-empty array; an empty array or a
                        // missing key gives "0", the two values the pay handler checks.
                        if (jsonArray.length()>0){
                            project.setHasOptions("1");

                            ArrayList<Option> listOpt = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                Option opt = new Option();
                                // Each option field is copied only if present, so a missing key
                                // leaves that Option field at its default.
                                if (jsonArray.getJSONObject(i).has("id")){
                                    opt.setId(String.valueOf(jsonArray.getJSONObject(i).getInt("id")));
                                }
                                if (jsonArray.getJSONObject(i).has("name_ar")){
                                    opt.setName_ar(jsonArray.getJSONObject(i).getString("name_ar"));
                                }
                                if (jsonArray.getJSONObject(i).has("status")){
                                    // status, order and amount are read with getString, so numeric
                                    // values arrive as text, e.g. 5 becomes "5".
                                    opt.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                }
                                if (jsonArray.getJSONObject(i).has("order")){
                                    opt.setOrder(jsonArray.getJSONObject(i).getString("order"));
                                }
                                if (jsonArray.getJSONObject(i).has("amount")){
                                    opt.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                                }
                                listOpt.add(opt);
                            }
                            // The list keeps the array's order, which is also the spinner's item
                            // order, so position i in onItemSelected refers to element i here.
                            project.setOptions(listOpt);
                        } else project.setHasOptions("0");
                    }else {
                        project.setHasOptions("0");
                    }
                    if (respo.has("images")){
                        // Every entry must be an object with an "image" key; one without it throws
                        // and ends parsing, though the images list is the last thing read.
                        JSONArray jsonArray = respo.getJSONArray("images");
                        ArrayList<String>imag_str = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            imag_str.add(jsonArray.getJSONObject(i).getString("image"));
                        }
                        project.setImages_strList(imag_str);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // the view is never looked up, so it may be null
            if (minDonationValueView != null) {
                minDonationValueView.setText("10");
            }

            // These setText calls show the stored strings unchanged, e.g. "150.0" for a total read
            // as a double.
            goalDonationView.setText(project.getAmount());
            Log.i(TAG, "onBindViewHolder: "+project.getTotal_donations());
            currentDonationView.setText(project.getTotal_donations());
            descView.setText(project.getName_ar());
            donatorsNumView.setText(project.getTotal_donators());
            percentView.setText(project.getCompleted());
            // check the language to show the image in the same language
            if (MainActivity.languagePref.getBoolean("English",false)){
                donatedImg.setImageResource(R.drawable.donated_en);

            }else {
                donatedImg.setImageResource(R.drawable.donated_ar);
            }

            // if Project Completed then no payment Options
            if (!project.getCompleted().equals("100")){
                // Only a completed value of exactly "100" keeps the buttons as the layout defines
                // them and keeps the donated badge showing; "99" or "100.0" would reveal them.
                pay.setVisibility(View.VISIBLE);
                addtocart.setVisibility(View.VISIBLE);
                donatedImg.setVisibility(View.GONE);
            }

            // if Project has options
            if (project.getHasOptions().equals("1")){
                // The spinner lists project's Option objects through an ArrayAdapter, which shows
                // each item by its toString.
                spin.setVisibility(View.VISIBLE);
                Log.d("option_Str",project.getOptions().get(0).getName_ar());
                spin.setAdapter(new ArrayAdapter<Option>(getApplicationContext(), android.R.layout
                        .simple_spinner_dropdown_item,project.getOptions()));
            }

            // The text "null" is checked before parsing; any other value is parsed as an integer
            // progress, e.g. "45" sets the bar to 45.
            if (!project.getCompleted().equals("null")){
                progressBar.setProgress(Integer.valueOf(project.getCompleted()));
            }
            // Picasso loads the first image asynchronously and places it into the view once it
            // arrives.
            Picasso.get().load(project.getFirst_image()).into(projectImageView);
            Log.i(TAG, "onPostExecute: Desc= "+project.getSpecification_description_ar());
            Log.i(TAG, "onPostExecute: category= "+project.getCategory());
            Log.i(TAG, "onPostExecute: Brief= "+project.getBrief_description_ar());
            Log.i(TAG, "onPostExecute: close type= "+project.getClose_type());

            // Html.fromHtml with a mode flag exists only from API 24, so on older devices the
            // description view keeps whatever the layout sets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                projectDescView.setText(Html.fromHtml(project
                        .getSpecification_description_ar(),Html.FROM_HTML_MODE_LEGACY));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the id of the option at that position, which checkout sends as "option".
        this.option = project.getOptions().get(position).getId();
    }

    /**
     * Nothing is cleared here, so option keeps the last selected id.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Hides the support action bar and relies on the layout's toolbar, tinting its navigation icon
     * with BlueColor. The icon starts ProjectsActivity and finishes this one instead of returning
     * through the back stack.
     */
    private void setToolBar(){
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ProjectsActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
