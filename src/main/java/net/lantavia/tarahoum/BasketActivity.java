/*
 * Shows the donation basket, lets the user pick a payment gateway and hands the payment page off
 * to a web view. onCreate wires the views and calls getDonations, which fetches the basket, parses
 * its lines on an AsyncTask into the static AllDonations list and totalDonation, then binds a
 * DonationsAdapter. The pay button runs validate, which either reports invalid lines using the
 * lines cached in basket or calls checkout. checkout posts the order with the radio-selected
 * paymentGate and stores the returned url or html in passWebview. It then obtains a new basket id
 * through postBasket or getUserAndAssignNewBasket, and each of those ends in showWebView; all
 * steps share state through MainActivity.loginPreferences.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketActivity extends AppCompatActivity {
    /**
     * Filled only by getDonations' background parse with the basket's id, status, owner and raw
     * lines JSON; showExpiredProjectWarning later reads the lines back from it, so validation
     * warnings depend on a completed fetch.
     */
    Basket basket = new Basket();
    /**
     * Obtained in onCreate only when MainActivity.loginPreferences is non-null, otherwise it stays
     * null; postBasket and getUserAndAssignNewBasket write the replacement basket id through it.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    Button payButton;
    RecyclerView recyclerView;
    /**
     * Static, so the adapter outlives a single activity instance; getUserAndAssignNewBasket
     * notifies it after clearing AllDonations.
     */
    static DonationsAdapter adapter;
    /**
     * Static list of parsed basket lines; each parse replaces it with a new list, and a new
     * adapter is built around that list in onPostExecute.
     */
    public static ArrayList<Donation> AllDonations = new ArrayList<Donation>();
    static TextView totalDonationView;
    /**
     * Static running sum of every line's total_amount; getDonations only adds to it, so onCreate
     * must reset it for each screen.
     */
    static Double totalDonation = 0.0;
    RadioGroup radioGroup;
    /**
     * 0 when the Knet button is checked, 1 for Visa/Master; sent as the string "gateway" in
     * checkout and as an int extra to WebViewActivity.
     */
    int paymentGate = 0;
    /**
     * Holds the checkout response's payment_url when its gateway is "0", otherwise its html;
     * showWebView passes it on as the "url" extra.
     */
    String passWebview;
    /**
     * Raw text of the new-basket response, stored just before saveNewBasketID runs so the
     * background step can parse it.
     */
    String postBasketIDResponse;
    /**
     * Basket response as text, assigned just before getDataAsync is executed; doInBackground
     * parses it rather than the callback's JSONObject.
     */
    String respo;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper.wrap with "ar" before the activity's
        // resources are loaded, so the strings and toasts below come from that wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        setToolBar();
        // Guards only the editor; the other methods read MainActivity.loginPreferences directly.
        if(MainActivity.loginPreferences != null) {
            loginPrefsEditor = MainActivity.loginPreferences.edit();
        }

        payButton = findViewById(R.id.button2);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validate();

            }
        });

        totalDonationView = findViewById(R.id.totalDonationValue);

        radioGroup = findViewById(R.id.paymentradioGroup);
        // Knet is preselected to match paymentGate's starting value of 0; the listener below only
        // fires on later changes.
        radioGroup.check(R.id.KnetPayment);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two payment buttons leaves paymentGate at its last
                // value.
                switch (checkedId) {
                    case R.id.KnetPayment:
                        paymentGate=0;
                        break;
                    case R.id.VisaMasterPayment:
                        paymentGate=1;
                        break;

                }

            }
        });
        // Only starts the request; recyclerView is assigned below, and onPostExecute reads it only
        // after the response has arrived and been parsed.
        getDonations();

        recyclerView = findViewById(R.id.DonationRecyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // Resetting the static total here clears any amount left by an earlier instance, so the
        // later parse sums only this basket's lines.
        totalDonation = 0.0;


    }
    /**
     * Asks the server to validate the stored basket (the id defaults to 1 when no "basketID" is
     * saved). With zero errors it goes straight to checkout; otherwise each entry in "validation"
     * names a line id that is reported through showExpiredProjectWarning, and checkout is not
     * started.
     */
    public void validate(){
        // Initialization is repeated before each request in this class, so no method depends on
        // another having run first.
        AndroidNetworking.initialize(getApplicationContext());
        JSONObject inputobj = new JSONObject();
        try {
            inputobj.put("pk", MainActivity.loginPreferences.getInt("basketID",1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(ApiClient.BASE_URL + "validate-basket")
                .addJSONObjectBody(inputobj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        try {
                            int errorsNum = response.getInt("errors");
                            if(errorsNum == 0){
                                checkout();
                            }
                            else{
                                int errors = response.getInt("errors");
                                JSONArray jsonarr = response.getJSONArray("validation");
                                // Each validation entry carries a basket line id; one toast is
                                // shown per entry, so two invalid lines give two toasts.
                                for(int y = 0 ;y<jsonarr.length();y++){
                                    JSONObject obj = jsonarr.getJSONObject(y);
                                    int line = obj.getInt("line");
                                    showExpiredProjectWarning(line);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(final ANError error) {
                        // Only failures whose text contains "Unable to resolve host" are shown, as
                        // the CheckInternet toast; every other error is dropped silently.
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void showExpiredProjectWarning(int line){
        JSONArray jsonarr = null;
        try {
            // On a parse failure jsonarr stays null.
            jsonarr = new JSONArray(basket.getLines());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            for(int i = 0;i<jsonarr.length();i++){
                if(line == jsonarr.getJSONObject(i).getInt("id")){
                    try{
                        // A JSON null project reads back through getString as the text "null"; in
                        // that case the line is treated as a zakat line.
                        if(!jsonarr.getJSONObject(i).getString("project").equals("null")) {
                            Toast.makeText(getApplicationContext(), jsonarr.getJSONObject(i).getJSONObject("project").getString("name_ar") + getResources().getString(R.string.deleted), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), jsonarr.getJSONObject(i).getJSONObject("zakat").getString("name_ar") + getResources().getString(R.string.deleted), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the order for the stored basket id with the chosen gateway. When the "visitor" flag
     * is set, the body carries only basket, gateway, os and device, and postBasket follows.
     * Otherwise guest details from preferences are added and getUserAndAssignNewBasket follows.
     * Both paths store the payment target in passWebview and open it from their follow-up
     * callback.
     */
    public void checkout(){
        if(MainActivity.loginPreferences.getBoolean("visitor",false)){
            try {
                JSONObject inputobj = new JSONObject();
                inputobj.put("basket", MainActivity.loginPreferences.getInt("basketID",1));
                // The gateway is sent as text, so 0 becomes "0".
                inputobj.put("gateway", String.valueOf(paymentGate));
                inputobj.put("os","Android");
                inputobj.put("device",1);
                AndroidNetworking.post(ApiClient.BASE_URL + "checkout")
                        .addJSONObjectBody(inputobj)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // postBasket only starts a request; the web view opens from its
                                // later callback, which reads the passWebview assigned just below.
                                postBasket();
                                try {
                                    // The response's gateway picks the payload: "0" carries a
                                    // payment_url, and any other value carries html for the web
                                    // view to render.
                                    if(response.getString("gateway").equals("0")) {
                                        passWebview = response.getString("payment_url");
                                    }else{
                                        passWebview = response.getString("html");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(final ANError error) {
                                if(error.toString().contains("Unable to resolve host")){
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            JSONObject obj = new JSONObject();
            try {
                // A preference that is missing yields null, and JSONObject.put with a null value
                // leaves that key out of the body.
                obj.put("guest_name", MainActivity.loginPreferences.getString("full_name", null));
                // A single space is sent as the country.
                obj.put("guest_country" , " ");
                obj.put("guest_email" , MainActivity.loginPreferences.getString("username", null));
                obj.put("guest_phone" ,MainActivity.loginPreferences.getString("phone", null));

                obj.put("basket", MainActivity.loginPreferences.getInt("basketID", 1));
                obj.put("gateway", String.valueOf(paymentGate));
                obj.put("os", "Android");
                obj.put("device", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNetworking.post(ApiClient.BASE_URL + "checkout")
                    .addJSONObjectBody(obj)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(final JSONObject response) {

                            // Replaces the stored basket id with the user's current one before the
                            // web view opens; passWebview, assigned just below, is read only in
                            // that later callback.
                            getUserAndAssignNewBasket();
                            try {
                                if(response.getString("gateway").equals("0")) {
                                    passWebview = response.getString("payment_url");
                                }else{
                                    passWebview = response.getString("html");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final ANError error) {
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }else if(error.getErrorBody() != null && error.getErrorBody().contains("Your basket is empty")){
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.EmptyBasket), Toast.LENGTH_SHORT).show();
                            } else{
                                if(error.toString().contains("Your basket is empty")) {
                                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.EmptyBasket), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    });

        }

    }
    /**
     * Starts WebViewActivity with the url or html as "url" and the int paymentGate as "gateway".
     * finish() removes this basket screen from the back stack, so leaving the web view does not
     * return to the paid basket.
     */
    public void showWebView(String passWebview){
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("url", passWebview);
        i.putExtra("gateway", paymentGate);
        startActivity(i);
        finish();

    }

    /**
     * Fetches basket/{basketID}. Visitors send no header, and others send "Token <token>" as
     * Authorization. Both branches parse the response the same way on an AsyncTask, filling
     * basket, AllDonations and totalDonation, then show the total and attach a new
     * DonationsAdapter on the UI thread.
     */
    public void getDonations(){

        AndroidNetworking.initialize(getApplicationContext());
        if(MainActivity.loginPreferences.getBoolean("visitor",false)) {
            AndroidNetworking.get(ApiClient.BASE_URL + "basket/"+MainActivity.loginPreferences.getInt("basketID",1))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // Declared inside the callback so it can reach the activity's fields;
                            // parsing runs off the UI thread, and only onPostExecute touches
                            // views.
                            class getDataAsync extends AsyncTask<Void, Integer, Void> {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // A new list rather than clear(): any adapter built
                                        // earlier keeps its old list, and onPostExecute builds a
                                        // fresh adapter around this one.
                                        AllDonations = new ArrayList<>();
                                        JSONObject obj = new JSONObject(respo);
                                        if(obj.has("id")) {
                                            basket.setId(String.valueOf(obj.getInt("id")));
                                        }
                                        if(obj.has("status")) {
                                            basket.setStatus(String.valueOf(obj.getInt("status")));
                                        }
                                        // In this visitor branch the flag is true, so owner is
                                        // never stored here.
                                        if (!MainActivity.loginPreferences.getBoolean("visitor",false)) {
                                            if(obj.has("owner")) {
                                                basket.setOwner(String.valueOf(obj.getInt("owner")));
                                            }
                                        }
                                        if(obj.has("lines")) {
                                            basket.setLines(obj.getJSONArray("lines").toString());
                                        }
                                        // getJSONArray throws when "lines" is absent, which ends
                                        // the parse with AllDonations left empty and the total
                                        // unchanged.
                                        JSONArray lines = obj.getJSONArray("lines");
                                        if(lines.length() > 0) {
                                            for (int i = 0; i < lines.length(); i++) {
                                                Donation donation = new Donation();
                                                if(lines.getJSONObject(i).has("id")) {
                                                    donation.setId(String.valueOf(lines.getJSONObject(i).getInt("id")));
                                                }
                                                if(lines.getJSONObject(i).has("basket")) {
                                                    donation.setBasket(String.valueOf(lines.getJSONObject(i).getInt("basket")));
                                                }
                                                // Project and zakat are checked independently. If a
                                                // line had both, the zakat block runs second and
                                                // overwrites the project's id, name and image.
                                                if (!lines.getJSONObject(i).getString("project").equals("null")) {
                                                    donation.setProject(lines.getJSONObject(i).getString("project"));
                                                    JSONObject projectObject = lines.getJSONObject(i).getJSONObject("project");
                                                    donation.setDonationProjectID(String.valueOf(projectObject.getInt("id")));
                                                    donation.setName_ar(projectObject.getString("name_ar"));
                                                    donation.setImage(projectObject.getString("first_image"));
                                                    donation.setUse_gotap(String.valueOf(projectObject.getBoolean("use_gotap")));

                                                }
                                                if(lines.getJSONObject(i).has("option")) {
                                                    donation.setOption(lines.getJSONObject(i).getString("option"));
                                                }
                                                if (!lines.getJSONObject(i).getString("zakat").equals("null")) {
                                                    donation.setZakat(lines.getJSONObject(i).getString("zakat"));
                                                    JSONObject zakatObject = lines.getJSONObject(i).getJSONObject("zakat");
                                                    donation.setDonationProjectID(String.valueOf(zakatObject.getInt("id")));
                                                    donation.setName_ar(zakatObject.getString("name_ar"));
                                                    donation.setStatus(String.valueOf(zakatObject.getInt("status")));
                                                    donation.setOrder(String.valueOf(zakatObject.getInt("order")));
                                                    donation.setImage(zakatObject.getString("image"));

                                                }
                                                if(lines.getJSONObject(i).has("total_amount")) {
                                                    donation.setAmount(String.valueOf(lines.getJSONObject(i).getDouble("total_amount")));
                                                }
                                                // Each line adds its total_amount; with 5.0 and 10.5
                                                // the total is 15.5. A line lacking total_amount
                                                // throws here, which stops the loop, so that line
                                                // and any after it are left out of the list.
                                                totalDonation = totalDonation + lines.getJSONObject(i).getDouble("total_amount");
                                                AllDonations.add(donation);
                                            }
                                        }
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    // String.valueOf on the Double gives text such as "15.5", or
                                    // "20.0" for a whole amount.
                                    totalDonationView.setText(String.valueOf(totalDonation));
                                    adapter = new DonationsAdapter(getApplicationContext(),AllDonations);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            // Must be assigned before execute(), because doInBackground reads
                            // respo instead of the response parameter.
                            respo = response.toString();
                            new getDataAsync().execute();

                        }

                        @Override
                        public void onError(final ANError error) {
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else {
            // Same request as the visitor branch, but authenticated with the stored token.
            AndroidNetworking.get(ApiClient.BASE_URL + "basket/"+MainActivity.loginPreferences.getInt("basketID",1))
                    .addHeaders("Authorization", "Token "+MainActivity.loginPreferences.getString("token",null))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // Same parsing as the visitor branch. Because the visitor flag is
                            // false here, the owner check below stores the owner when it is
                            // present.
                            class getDataAsync extends AsyncTask<Void, Integer, Void> {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        AllDonations = new ArrayList<>();
                                        JSONObject obj = new JSONObject(respo);
                                        if(obj.has("id")) {
                                            basket.setId(String.valueOf(obj.getInt("id")));
                                        }
                                        if(obj.has("status")) {
                                            basket.setStatus(String.valueOf(obj.getInt("status")));
                                        }
                                        if (!MainActivity.loginPreferences.getBoolean("visitor",false)) {
                                            if(obj.has("owner")) {
                                                basket.setOwner(String.valueOf(obj.getInt("owner")));
                                            }
                                        }
                                        if(obj.has("lines")) {
                                            basket.setLines(obj.getJSONArray("lines").toString());
                                        }
                                        JSONArray lines = obj.getJSONArray("lines");
                                        if(lines.length() > 0) {
                                            for (int i = 0; i < lines.length(); i++) {
                                                Donation donation = new Donation();
                                                if(lines.getJSONObject(i).has("id")) {
                                                    donation.setId(String.valueOf(lines.getJSONObject(i).getInt("id")));
                                                }
                                                if(lines.getJSONObject(i).has("basket")) {
                                                    donation.setBasket(String.valueOf(lines.getJSONObject(i).getInt("basket")));
                                                }
                                                if (!lines.getJSONObject(i).getString("project").equals("null")) {
                                                    donation.setProject(lines.getJSONObject(i).getString("project"));
                                                    JSONObject projectObject = lines.getJSONObject(i).getJSONObject("project");
                                                    donation.setDonationProjectID(String.valueOf(projectObject.getInt("id")));
                                                    donation.setName_ar(projectObject.getString("name_ar"));
                                                    donation.setImage(projectObject.getString("first_image"));
                                                    donation.setUse_gotap(String.valueOf(projectObject.getBoolean("use_gotap")));


                                                }
                                                if(lines.getJSONObject(i).has("option")) {
                                                    donation.setOption(lines.getJSONObject(i).getString("option"));
                                                }
                                                if (!lines.getJSONObject(i).getString("zakat").equals("null")) {
                                                    donation.setZakat(lines.getJSONObject(i).getString("zakat"));
                                                    JSONObject zakatObject = lines.getJSONObject(i).getJSONObject("zakat");
                                                    donation.setDonationProjectID(String.valueOf(zakatObject.getInt("id")));
                                                    donation.setName_ar(zakatObject.getString("name_ar"));
                                                    donation.setStatus(String.valueOf(zakatObject.getInt("status")));
                                                    donation.setOrder(String.valueOf(zakatObject.getInt("order")));
                                                    donation.setImage(zakatObject.getString("image"));

                                                }
                                                if(lines.getJSONObject(i).has("total_amount")) {
                                                    donation.setAmount(String.valueOf(lines.getJSONObject(i).getDouble("total_amount")));
                                                }
                                                totalDonation = totalDonation + lines.getJSONObject(i).getDouble("total_amount");
                                                AllDonations.add(donation);
                                            }
                                        }
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    totalDonationView.setText(String.valueOf(totalDonation));
                                    adapter = new DonationsAdapter(getApplicationContext(),AllDonations);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            // As in the visitor branch, the response text is stored before the
                            // task starts so the background parse can read it.
                            respo = response.toString();
                            new getDataAsync().execute();

                        }

                        @Override
                        public void onError(final ANError error) {
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
    /**
     * Empties the displayed basket, then fetches user/{id} with the token. It saves the returned
     * full_name and basket_id into preferences and opens the web view with passWebview. A JSON
     * error in the response skips the save and the web view alike.
     */
    public void getUserAndAssignNewBasket(){
        // The static list is cleared in place, so the current adapter, which holds the same list,
        // shows no rows after the notify.
        AllDonations.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "user/"+MainActivity.loginPreferences.getString("id",null))
                .addHeaders("Authorization", "Token "+MainActivity.loginPreferences.getString("token",null))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        try {
                            loginPrefsEditor.putString("full_name", response.getString("full_name"));
                            loginPrefsEditor.putInt("basketID", response.getInt("basket_id"));
                            // commit() writes synchronously, so the new basket id is stored before
                            // showWebView finishes this activity.
                            loginPrefsEditor.commit();
                            showWebView(passWebview);//new basket id received.
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(final ANError error) {
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Creates a new server basket for the visitor path and saves its id as "basketID". It opens
     * the web view only after the save step, so the next basket screen reads the new id.
     */
    public void postBasket(){

        AndroidNetworking.initialize(getApplicationContext());
        JSONObject obj = new JSONObject();
        try {
            // put with a null value removes the key, so the request body is an empty JSON object.
            obj.put("owner", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(ApiClient.BASE_URL + "basket")
                .addJSONObjectBody(obj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // Parses the stored response text and commits its "id" as the new basketID
                        // in the background, then opens the web view on the UI thread. If the text
                        // is null, nothing is saved but the web view still opens.
                        class saveNewBasketID extends AsyncTask<Void, Integer, Void> {

                            @Override
                            protected Void doInBackground(Void... params) {

                                if(postBasketIDResponse != null) {
                                    try {
                                        JSONObject jObj = new JSONObject(postBasketIDResponse);

                                        loginPrefsEditor.putInt("basketID", jObj.getInt("id"));
                                        loginPrefsEditor.commit();
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                //new basket id received.
                                showWebView(passWebview);
                            }
                        }
                        // Assigned before execute() so doInBackground has the text to parse.
                        postBasketIDResponse = response.toString();
                        new saveNewBasketID().execute();
                    }

                    @Override
                    public void onError(final ANError error) {
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
    /**
     * Hides the default action bar in favour of the layout's toolbar. It tints the toolbar's
     * navigation icon with BlueColor using SRC_IN and makes that icon act as the back button.
     */
    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
