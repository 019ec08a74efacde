/*
 * Shows one project, fetched by the "id" extra of the launching intent, and lets the user pick an
 * amount, an option and a payment gateway, then either start a direct checkout or add a basket
 * line. onCreate starts the related-projects call, wires the views and listeners, and last calls
 * getProject. getProject stores the response in respo, and getDataAsync parses it into the shared
 * project field before its onPostExecute fills the views. The pay and add-to-cart handlers then
 * read project, selectedOptionID, paymentGate and donationValue. The "visitor" flag in
 * MainActivity.loginPreferences decides which body fields are sent and whether an Authorization
 * token header is added.
 */
package net.lantavia.tarahoum;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.lantavia.tarahoum.models.RelatedProjects;
import net.lantavia.tarahoum.network.ApiClient;
import net.lantavia.tarahoum.network.ApiInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;
import static net.lantavia.tarahoum.MainActivity.loginPreferences;

/**
 * Implements OnItemSelectedListener so the options spinner can report each choice straight to this
 * activity through onItemSelected.
 */
public class ProjectDetails extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Kept as a field so that getProject can read the "id" extra again after onCreate has read it
     * once.
     */
    Bundle bundle;
    /**
     * Used only to request related projects; the project requests use the id read again from
     * bundle.
     */
    String projectID;

    ImageView donatedImg;
    /**
     * The five preset views are declared in the order their click handlers set 50, 100, 200, 500
     * and 1000. The tapped one gets button_style and the other four get field_style.
     */
    public TextView tenDenar, twoHundredDenar, threeHundredDenar, fiveHundredDenar, thousandDenar,goalDonationView,
            currentDonationView,percentView,donatorsNumView,descView,projectDescView;
    public Button share;
    public ImageView projectImageView;
    private CheckBox isZakat_Cb;
    LinearLayout linearLayout;
    Button pay, addtocart;
    EditText phone;
    public EditText donationValue;
    public ImageView minus, plus;
    /**
     * Shared state: getDataAsync fills this object in place on a background thread, and
     * onPostExecute, the share button and both request handlers read it afterwards.
     */
    Project project = new Project();
    public ProgressBar progressBar,loader;
    /**
     * 0 matches the KnetPayment radio checked in onCreate and 1 matches VisaMasterPayment. The
     * checkout response handlers use it to choose between the payment_url and html keys.
     */
    int paymentGate = 0;
    public RadioGroup radioGroup;
    Spinner spin;
    private RelativeLayout spinner_root;
    /**
     * Raw project JSON, set in getProject's onResponse just before getDataAsync starts.
     * doInBackground skips all parsing while it is null.
     */
    private JSONObject respo;
    /**
     * Index of the last spinner position passed to onItemSelected.
     */
    int option=0;
/**
 * textValue, amountValue and optionID are parallel lists: index i in each describes the same
 * enabled option. That lets onItemSelected use one spinner position for all three.
 */
ArrayList<String> textValue=new ArrayList<>();
ArrayList<String> amountValue=new ArrayList<>();
ArrayList<String> optionID=new ArrayList<>();
/**
 * Null until the spinner reports a selection. It is sent as the "option" field whenever the
 * project has options.
 */
String selectedOptionID;
    private LinearLayout related_root;
    private RecyclerView related_RV;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_project_details);
        // The loader and the related views are looked up before getRelatedProjects runs, because
        // that call shows the loader at once.
        loader=findViewById(R.id.loader);
        related_root=findViewById(R.id.related_root);
        related_RV=findViewById(R.id.related_projectsRV);

        bundle = getIntent().getExtras();
        // Without extras, projectID stays null and no related projects are requested.
        if(bundle!=null){
        projectID=bundle.getString("id");
        getRelatedProjects(projectID);
        }

        setToolBar();
        pay = findViewById(R.id.button2);
        isZakat_Cb=findViewById(R.id.checkBox);

        // Builds the checkout body from the zakat checkbox, the amount text, the project's options
        // state and the visitor flag, then posts it to direct-checkout.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(getApplicationContext());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("os", "Android");
                    jsonObject.put("device", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only one of the two amount fields carries the typed value. With the checkbox
                // ticked, a typed 50 goes to project_zakat_amount and amount is 0; otherwise the
                // reverse.
                if(isZakat_Cb.isChecked()){
                    try {
                        jsonObject.put("project_zakat_amount",donationValue.getText());
                        jsonObject.put("amount",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        jsonObject.put("project_zakat_amount",0);
                        jsonObject.put("amount",donationValue.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The six branches cover member or visitor, with or without options, and for
                // visitors whether a phone was typed. Members send their stored user id. Visitors
                // with a phone send it trimmed as guest_phone. If getHasOptions() is neither "1"
                // nor "0", no branch runs and only the amount and device fields are sent.
                if (project.getHasOptions().equals("1") && !MainActivity.loginPreferences.getBoolean("visitor", false)){
                          try {
                              jsonObject.put("project", project.getId());
                              jsonObject.put("user", MainActivity.loginPreferences.getString("id", null));
                              jsonObject.put("option",selectedOptionID);
                              jsonObject.put("gateway", String.valueOf(paymentGate));
                              jsonObject.put("guest_country","");
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }

                else if ( project.getHasOptions().equals("0") && !MainActivity.loginPreferences.getBoolean("visitor", false)){
                            try {
                                jsonObject.put("project", project.getId());
                                jsonObject.put("user", MainActivity.loginPreferences.getString("id", null));
                                jsonObject.put("gateway", String.valueOf(paymentGate));
                                // In org.json, putting a null value removes the key, so in this
                                // branch guest_country is left out of the body instead of sent
                                // empty.
                                jsonObject.put("guest_country",null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }




                else if (project.getHasOptions().equals("1") && MainActivity.loginPreferences.getBoolean("visitor", false) && !phone.getText().toString().isEmpty()) {
                    try {
                        jsonObject.put("project", project.getId());
                        jsonObject.put("option",selectedOptionID);
                        jsonObject.put("gateway", String.valueOf(paymentGate));
                        jsonObject.put("guest_phone", phone.getText().toString().trim());
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                else if (project.getHasOptions().equals("0") && MainActivity.loginPreferences.getBoolean("visitor", false) && !phone.getText().toString().isEmpty()) {
                    try {
                        jsonObject.put("project", project.getId());
                        jsonObject.put("gateway", String.valueOf(paymentGate));
                        jsonObject.put("guest_phone", phone.getText().toString().trim());
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                else if ( project.getHasOptions().equals("1") && MainActivity.loginPreferences.getBoolean("visitor", false)&&phone.getText().toString().isEmpty()) {
                    try {
                        jsonObject.put("project", project.getId());
                        jsonObject.put("option",selectedOptionID);
                        jsonObject.put("gateway", String.valueOf(paymentGate));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                else if ( project.getHasOptions().equals("0") && MainActivity.loginPreferences.getBoolean("visitor", false)&&phone.getText().toString().isEmpty()) {
                    try {
                        jsonObject.put("project", project.getId());
                        jsonObject.put("gateway", String.valueOf(paymentGate));
                        jsonObject.put("guest_country","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // visitors check out without an auth token
                if (MainActivity.loginPreferences.getBoolean("visitor", false)) {
                    System.out.println(jsonObject.has("amount"));
                    System.out.println(MainActivity.loginPreferences.getBoolean("visitor", false));
                    System.out.println(MainActivity.loginPreferences.getBoolean("visitor", false));
                    System.out.println("tttttttttttttttttttttttttttttttttttttttttttttttttttt");
                    // Posts the same direct-checkout endpoint as the member path but adds no
                    // Authorization header.
                    AndroidNetworking.post(ApiClient.BASE_URL + "direct-checkout")
                            .addJSONObjectBody(jsonObject)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    String url = "";
                                    try {

                                        Log.d("direct_checkout",""+response);
                                        // Gateway 0 reads the payment_url key and gateway 1 the
                                        // html key. If the key is missing, the error is printed
                                        // and an empty url is still passed to WebViewActivity.
                                        if (paymentGate==0)
                                        {
                                            url = response.getString("payment_url");
                                        }
                                        else if(paymentGate==1)
                                        {
                                            url = response.getString("html");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }



                                    Log.d("direct_checkout",url + "..");
                                    Log.d("direct_checkout",paymentGate +"");
                                    // WebViewActivity receives both the url string, which holds
                                    // html text when the gateway is 1, and the gateway number
                                    // itself.
                                    Intent in=new Intent(ProjectDetails.this,WebViewActivity.class);
                                    in.putExtra("url",url);
                                    in.putExtra("gateway",paymentGate);
                                    startActivity(in);
                                }

                                @Override
                                public void onError(ANError error) {
                                    // A host-resolution failure shows the CheckInternet message;
                                    // any other error shows the server's error body as the toast
                                    // text.
                                    if(error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();}
                                    else{
                                        Toast.makeText(getApplicationContext(),error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                } else {
                    // Members send "Token " followed by the token stored in loginPreferences as
                    // the Authorization header.
                    AndroidNetworking.post(ApiClient.BASE_URL + "direct-checkout")
                            .addJSONObjectBody(jsonObject)
                            .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token", null))
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    String url = "";
                                    try {

                                        // Uses the same key choice as the visitor path: if the key
                                        // is missing, url stays empty and the web view still opens
                                        // with it.
                                        if (paymentGate==0)
                                        {
                                            url = response.getString("payment_url");
                                        }
                                        else if(paymentGate==1)
                                        {
                                            url = response.getString("html");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }



                                    Intent in=new Intent(ProjectDetails.this,WebViewActivity.class);
                                    in.putExtra("url",url);
                                    in.putExtra("gateway",paymentGate);
                                    startActivity(in);
                                }

                                @Override
                                public void onError(ANError error) {

                                    if(error.toString().contains("Unable to resolve host")){
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();}
                                    else{
                                        Toast.makeText(getApplicationContext(),error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                }

            }
        });
        // phone is assigned after the pay listener was registered. That is enough, because the
        // listener only reads phone when clicked, after onCreate has finished.
        linearLayout = findViewById(R.id.linearLayout10);
        phone = findViewById(R.id.editText9);
        // The phone field and its layout are shown only to visitors; for members they keep the
        // visibility set in the layout.
        if (MainActivity.loginPreferences.getBoolean("visitor", false)) {
            linearLayout.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
        }
        spin =findViewById(R.id.spinner);
        spinner_root=findViewById(R.id.spinner_root);
        spin.setOnItemSelectedListener(this);
        radioGroup = findViewById(R.id.paymentradioGroup);
        // The initial check is made before the listener is attached, so paymentGate keeps its
        // default 0, which already matches this radio.
        radioGroup.check(R.id.KnetPayment);
        // Any checked id other than the two cases leaves paymentGate unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.KnetPayment:
                    paymentGate = 0;
                    break;

                case R.id.VisaMasterPayment:
                    paymentGate = 1;
                    break;


            }
        });

        addtocart = findViewById(R.id.button3);
        // Builds a basket line from the same amount rule as pay and posts it to basket-lines.
        // Unlike pay, it sends no os or device fields.
        addtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(getApplicationContext());

                JSONObject jsonObject = new JSONObject();
                if(isZakat_Cb.isChecked()){
                    try {
                        jsonObject.put("project_zakat_amount",donationValue.getText());
                        jsonObject.put("amount",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        jsonObject.put("project_zakat_amount",0);
                        jsonObject.put("amount",donationValue.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With options, the chosen option's id is added. Without options, option is put as
                // null.
                if(project.getHasOptions().equals("1")){
                           try {
                               // The basket id comes from loginPreferences and falls back to 1
                               // when none is stored.
                               jsonObject.put("basket", loginPreferences.getInt("basketID",1));
                               jsonObject.put("project", project.getId());
                               jsonObject.put("option", selectedOptionID);
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                else  if(project.getHasOptions().equals("0")){
                            try {
                                jsonObject.put("basket", loginPreferences.getInt("basketID",1));
                                jsonObject.put("project", project.getId());
                                // Putting null removes the key, so projects without options send
                                // no option field at all.
                                jsonObject.put("option", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                // visitors add to the basket without an auth token
                if (loginPreferences.getBoolean("visitor", false)) {
                    // Visitors post the basket line without an Authorization header; members get
                    // the token header below.
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Success only shows the AddedToCart message; the response
                                    // body is not read.
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();


                                }

                                @Override
                                public void onError(ANError error) {
                                    if(error.toString().contains("Unable to resolve host")){
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();}
                                    else{
                                        Toast.makeText(getApplicationContext(),error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            });
                } else {
                    AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                            .addJSONObjectBody(jsonObject)
                            .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token", null))
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Toast.makeText(getApplicationContext(),getResources().getText( R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(ANError error) {
                                    if (error.toString().contains("Unable to resolve host")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                }

            }
        });

        donatedImg=findViewById(R.id.donated);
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
        share=findViewById(R.id.share);


        // The link is built from project.getId(), so it uses whatever id getDataAsync has stored
        // by the time of the tap.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProject("https://charity.example/projects/"+project.getId());
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the whole amount by 5, so 50 (or an option's 50.0) becomes 55 with
                // plus or 45 with minus. Empty or unreadable text is left as typed, with a request
                // for an amount.
                try {
                    int newValue = Double.valueOf(donationValue.getText().toString()).intValue() + 5;
                    donationValue.setText(String.valueOf(newValue));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirrors the plus handler but subtracts 5: a field showing 50.0 becomes 45,
                    // and text that cannot be parsed brings up the AddDonationValue message.
                    int newValue = Double.valueOf(donationValue.getText().toString()).intValue() - 5;
                    donationValue.setText(String.valueOf(newValue));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.AddDonationValue), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each preset tap overwrites the typed amount and moves the highlight to itself. Editing
        // the amount by hand or with plus and minus does not move the highlight.
        tenDenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                donationValue.setText(String.valueOf(50));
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
                donationValue.setText(String.valueOf(100));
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
                donationValue.setText(String.valueOf(200));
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


        // getProject runs last, after every view has been looked up, because its onPostExecute
        // writes into those views.
        AndroidNetworking.initialize(getApplicationContext());
        getProject();


    }
    /**
     * Sends the link as plain text through a system chooser titled with the shareTitle string, so
     * the user picks the app that receives it.
     */
    public void shareProject(String link){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, getApplicationContext().getString(R.string.shareTitle));
        startActivity(shareIntent);
    }

    /**
     * Requests projects/{id}?mobile=true, where the boolean is appended as the text "true". The
     * loader stays visible until the response or error arrives.
     */
    public void getProject() {
        AndroidNetworking.initialize(getApplicationContext());
        if (bundle != null) {
            // The id is logged only when extras exist; the request line below reads bundle without
            // this check.
            Log.e("project_id", bundle.getString("id"));
        }
        loader.setVisibility(View.VISIBLE);
        AndroidNetworking.get(ApiClient.BASE_URL + "projects/" + bundle.getString("id")+"?mobile="+true)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);


                        respo = response;
                        Log.i(TAG, "onPostExecute: response= "+response.toString());

                        // A new task is created for each response, since an AsyncTask instance can
                        // be executed only once.
                        new ProjectDetails.getDataAsync().execute();


                    }

                    @Override
                    public void onError(ANError error) {
                        // Every error hides the loader. Only host-resolution failures show a
                        // message; other errors leave the screen without project data.
                        loader.setVisibility(View.GONE);

                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();}
                    }
                });


    }
    // Parses the project response off the main thread, then fills the views
    class getDataAsync extends AsyncTask<Void, Integer, Void> {

        /**
         * Copies each key present in respo into project. Integer fields become text, so id 42
         * becomes "42". Double fields keep a decimal part, so total_donations 1500 becomes
         * "1500.0". Boolean fields become "true" or "false". Absent keys leave the project's
         * previous values.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (respo != null) {
                try {
                    if (respo.has("has_zakat")) project.setHas_zakat((Boolean) respo.get("has_zakat"));
                    if (respo.has("id")) project.setId(String.valueOf(respo.getInt("id")));
                    if (respo.has("name_ar")) project.setName_ar(respo.getString("name_ar"));
                    if (respo.has("completed")) project.setCompleted(String.valueOf(respo.getInt("completed")));
                    if (respo.has("close_date")) project.setClose_date(respo.getString("close_date"));
                    if (respo.has("project_type")) project.setProject_type(String.valueOf(respo.getInt("project_type")));
                    if (respo.has("amount")) project.setAmount(String.valueOf(respo.getInt("amount")));
                    if (respo.has("remaining_amount")) project.setRemaining_amount(String.valueOf(respo.getDouble("remaining_amount")));
                    if (respo.has("total_donations")) project.setTotal_donations(String.valueOf(respo.getDouble("total_donations")));
                    if (respo.has("total_donators")) project.setTotal_donators(String.valueOf(respo.getInt("total_donators")));
                    if (respo.has("options_has_goal")) project.setOptions_has_goal(String.valueOf(respo.getBoolean("options_has_goal")));
                    if (respo.has("first_image")) project.setFirst_image(respo.getString("first_image"));
                    if (respo.has("brief_description_ar")) project.setBrief_description_ar(respo.getString("brief_description_ar"));
                    if (respo.has("category")) project.setCategory(String.valueOf(respo.getInt("category")));
                    if (respo.has("target_description_ar")) project.setTarget_description_ar(respo.getString("target_description_ar"));
                    if (respo.has("specification_description_ar")) project.setSpecification_description_ar(respo.getString("specification_description_ar"));
                    if (respo.has("specified_option_block")) project.setSpecified_option_block(String.valueOf(respo.getBoolean("specified_option_block")));
                    if (respo.has("close_type")) project.setClose_type(String.valueOf(respo.getInt("close_type")));
                    if (respo.has("status")) project.setStatus(String.valueOf(respo.getInt("status")));


                    // The options value is read as text and parsed again as an array. A non-empty
                    // array sets hasOptions to "1", while an empty array or a missing key sets
                    // "0", which the pay and cart handlers later test.
                    if (respo.has("options")) {
                        JSONArray optionsObj_arr = new JSONArray(respo.getString("options"));

                        if (optionsObj_arr.length() > 0) {
                            project.setHasOptions("1");
                            ArrayList<Option> options = new ArrayList<>();
                            for (int i = 0; i < optionsObj_arr.length(); i++) {
                                Option option = new Option();
                                // Each option key is optional. id is read as an int and stored as
                                // text. status, order and amount are read with getString, so a
                                // numeric amount 50 is stored as "50".
                                if (optionsObj_arr.getJSONObject(i).has("id"))
                                    option.setId(String.valueOf(optionsObj_arr.getJSONObject(i).getInt("id")));
                                if (optionsObj_arr.getJSONObject(i).has("name_ar"))
                                    option.setName_ar(optionsObj_arr.getJSONObject(i).getString("name_ar"));
                                if (optionsObj_arr.getJSONObject(i).has("status"))
                                    option.setStatus(optionsObj_arr.getJSONObject(i).getString("status"));
                                if (optionsObj_arr.getJSONObject(i).has("order"))
                                    option.setOrder(optionsObj_arr.getJSONObject(i).getString("order"));
                                if (optionsObj_arr.getJSONObject(i).has("amount"))
                                    option.setAmount(optionsObj_arr.getJSONObject(i).getString("amount"));
                                options.add(option);
                            }
                            project.setOptions(options);
                        } else{
                            project.setHasOptions("0");}

                    }
                    else{
                        project.setHasOptions("0");
                    }

                    // Every element of images must be an object with an image key, or parsing
                    // stops with a JSONException.
                    if (respo.has("images")) {
                        JSONArray imagesArr = respo.getJSONArray("images");
                        ArrayList<String> imageStringArray = new ArrayList<>();
                        for (int i = 0; i < imagesArr.length(); i++) {
                            imageStringArray.add(imagesArr.getJSONObject(i).getString("image"));

                        }
                        project.setImages_strList(imageStringArray);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so it is the only place here where the
         * parsed project is written into views.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            goalDonationView.setText(project.getAmount());
            Log.i(TAG, "onBindViewHolder: "+project.getTotal_donations());
            currentDonationView.setText(project.getTotal_donations());
            descView.setText(project.getName_ar());
            donatorsNumView.setText(project.getTotal_donators());
            percentView.setText(project.getCompleted());
            // The zakat checkbox is shown only when has_zakat was true in the response.
            if(project.isHas_zakat())isZakat_Cb.setVisibility(View.VISIBLE);
            else{
                isZakat_Cb.setVisibility(View.GONE);
            }
// The English preference picks donated_en, otherwise donated_ar; the image only stays on screen
// when the block below does not hide it.
if(MainActivity.languagePref.getBoolean("English",false))
{donatedImg.setImageResource(R.drawable.donated_en);}
else{
    donatedImg.setImageResource(R.drawable.donated_ar);}

            // Any completion text other than "100" shows pay and add-to-cart and hides the donated
            // image. For example, "99" shows both buttons, while "100" keeps the layout's
            // visibilities.
            if(!project.getCompleted().equals("100")){
            pay.setVisibility(View.VISIBLE);
            addtocart.setVisibility(View.VISIBLE);
            donatedImg.setVisibility(View.GONE);
            }

// Only options whose status is "1" enter the three parallel lists, and the spinner and its
// container become visible when at least one does. The lists are only appended to, and this method
// runs once per getProject response.
if(project.getHasOptions().equals("1"))
{  ArrayList<Option> options=project.getOptions();

   for (int x=0;x<options.size();x++)
    {if(options.get(x).getStatus().equals("1"))
       {  spin.setVisibility(View.VISIBLE);spinner_root.setVisibility(View.VISIBLE);
           textValue.add(options.get(x).getName_ar());
          amountValue.add(options.get(x).getAmount());
           optionID.add(options.get(x).getId());} }





    // Once the adapter has items, the spinner reports its first position to onItemSelected. That
    // fills donationValue with the first enabled option's amount and sets selectedOptionID.
    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, textValue);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spin.setAdapter(adapter);

    }


            // The completion text is parsed as a whole number for the progress bar: "75" gives
            // progress 75. The step is skipped when the stored text is "null".
            if(!project.getCompleted().equals("null"))
            progressBar.setProgress(Integer.valueOf(project.getCompleted()));
            // Picasso loads the first image into the header view asynchronously, off the main
            // thread.
            Picasso.get().load(project.getFirst_image()).into(projectImageView);

            Log.i(TAG, "onPostExecute: Desc= "+project.getSpecification_description_ar());
            Log.i(TAG, "onPostExecute: category= "+project.getCategory());
            Log.i(TAG, "onPostExecute: Brief= "+project.getBrief_description_ar());
            Log.i(TAG, "onPostExecute: close type= "+project.getClose_type());
            // The HTML description is rendered only on API 24 and later, where the mode-taking
            // fromHtml exists; earlier versions leave projectDescView unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                projectDescView.setText(Html.fromHtml(project.getSpecification_description_ar(), Html.FROM_HTML_MODE_LEGACY));

            }
        }
    }

    /**
     * position indexes the three parallel lists built in onPostExecute. Picking position 1 sets
     * the amount text to the second enabled option's amount and selectedOptionID to its id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        option=position;
        donationValue.setText(amountValue.get(position));
        selectedOptionID=optionID.get(position);

    }

    /**
     * With nothing selected, the previous option, amount and option id are kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Hides the support action bar and uses the layout's toolbar instead. Its navigation icon is
     * tinted BlueColor, and tapping it triggers onBackPressed.
     */
    private void setToolBar() {
        getSupportActionBar().hide();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
    }

    /**
     * Uses Retrofit through ApiInterface, unlike the AndroidNetworking calls above, and shares the
     * loader with getProject, so whichever call finishes first hides it.
     */
    void getRelatedProjects(String projectId){
        loader.setVisibility(View.VISIBLE);
        ApiInterface service=ApiClient.getClient().create(ApiInterface.class);
        Call<RelatedProjects> call=service.getRelatedProjects(projectId);
        call.enqueue(new Callback<RelatedProjects>() {
            @Override
            public void onResponse(Call<RelatedProjects> call, Response<RelatedProjects> response) {
                loader.setVisibility(View.GONE);
                // The related list is shown only for a successful response with a non-empty
                // project list; in every other case related_root keeps its layout visibility.
                if(response.isSuccessful()&&response.body()!=null&&response.body().getProjectList()!=null&&!response.body().getProjectList().isEmpty())
                {

                    related_root.setVisibility(View.VISIBLE);
                     ListOfProjectsAdapter adapter = new ListOfProjectsAdapter(ProjectDetails.this, response.body().getProjectList(),ProjectDetails.this);
                    related_RV.setAdapter(adapter);
                    // The list gets a vertical LinearLayoutManager in this activity's context.
                    related_RV.setLayoutManager(new LinearLayoutManager(ProjectDetails.this));

                }
            }

            @Override
            public void onFailure(Call<RelatedProjects> call, Throwable t) {
                // String.valueOf turns a null failure message into the text "null" before logging,
                // and the loader is hidden either way.
                Log.d("from_related",String.valueOf(t.getMessage()));
                loader.setVisibility(View.GONE);
            }

        });


        }
}
