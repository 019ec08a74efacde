/*
 * Entry screen that opens the shared preference files and sends a user already marked as logged
 * straight to Home; otherwise it offers login or guest entry. The preferences and their editors
 * are static so Login can reuse them, and they are set only in onCreate. For guest entry, a stored
 * basket is reused when hasBasket is true. Otherwise the server is asked for a new basket with no
 * owner, getDataAsync stores its id, and Home opens with visit set.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    private String token;
    private Button loginButton;
    private Button guestButton;

    /**
     * Static so other activities read the same objects. They stay null until this onCreate runs.
     */
    public static SharedPreferences languagePref;
    public static SharedPreferences.Editor languagePrefEditor;
    public static SharedPreferences loginPreferences;
    public static SharedPreferences.Editor loginPrefsEditor;

    boolean isFirstRun;

    private String id;
    private Boolean logged , visitor;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base, "ar"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();



        ImageView imageView = findViewById(R.id.imageView);
        loginButton = findViewById(R.id.LoginButton);
        guestButton = findViewById(R.id.GuestButton);

        languagePref = getSharedPreferences("languagePrefs", MODE_PRIVATE);
        languagePrefEditor = languagePref.edit();
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        logged = loginPreferences.getBoolean("logged", false);
        // visitor defaults to true, so a fresh install counts as a visitor.
        visitor = loginPreferences.getBoolean("visitor" , true);

        //Check if it is first run

        checkFirstRun();

        // A stored logged flag skips this screen. The rest of onCreate still runs before the
        // activity finishes.
        if (loginPreferences.getBoolean("logged", false)) {
            token = loginPreferences.getString("token", "");
            Log.i("", "user already logged in");
            Intent intent = new Intent(getApplicationContext(), Home.class);
            startActivity(intent);
            finish();
        }
        setLocale("ar");

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();

            }
        });

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit also writes any change already queued on this shared editor, such as
                // hasBasket from checkFirstRun.
                loginPrefsEditor.putBoolean("visitor" , true);
                loginPrefsEditor.commit();

                if(!loginPreferences.getBoolean("hasBasket" , false)){
                    postBasket();
                }else {

                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    intent.putExtra("visit", true);
                    // basketID defaults to 1 when nothing has been stored.
                    intent.putExtra("basket", loginPreferences.getInt("basketID", 1));
                    startActivity(intent);
                    finish();

                }

            }
        });
    }

    /**
     * Only changes the JVM default Locale for this process; it does not touch the activity's
     * resources.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);

    }

    public void checkFirstRun() {
        // to check for first run (after installation)
        isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .getBoolean("isFirstRun", true);
        // Runs once per install, because the flag lives in its own "PREFERENCE" file and is
        // cleared right after.
        if (isFirstRun) {
            // here when it's the first run
            languagePrefEditor.putBoolean("English", true);
            languagePrefEditor.commit();
            setLocale("ar");
            // Only queued on loginPrefsEditor. No commit follows here, so it reaches storage with
            // the next commit on that editor.
            loginPrefsEditor.putBoolean("hasBasket" , false);
            // save the state of the first run
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
                    .putBoolean("isFirstRun", false).apply();
        }


    }

    /**
     * Create-basket response text passed from the listener to getDataAsync.
     */
    String respo;

    public void postBasket() {
        AndroidNetworking.initialize(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key that is put with a null value, so the body sent is an empty
            // object.
            json.put("owner", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        AndroidNetworking.post(ApiClient.BASE_URL + "basket")
                .addJSONObjectBody(json)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        respo = jsonObject.toString();
                        new getDataAsync().execute();

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckInternet)), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Stores the basket id from respo in the background, then opens Home as a visitor on the main
     * thread.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            if (respo != null) {

                try {

                    JSONObject jsonObject = new JSONObject(respo);

                    int basketID = jsonObject.getInt("id");

                    loginPrefsEditor.putInt("basketID", basketID);
                    loginPrefsEditor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Intent intent = new Intent(MainActivity.this, Home.class);
           intent.putExtra("visit", true);
            // Read after the background commit, so it returns the new id; if parsing failed, it
            // returns the earlier value or 1.
            intent.putExtra("basket", loginPreferences.getInt("basketID", 1));
            startActivity(intent);
            finish();
        }
    }
}
