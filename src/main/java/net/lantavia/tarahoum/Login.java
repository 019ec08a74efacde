/*
 * Signs a user in with email and password, then stores the session and profile in the shared login
 * preferences and opens Home. A login POST returns user_id and token. A second GET for that user,
 * authorised with the token, supplies basket_id, full_name and phone, and everything is committed
 * through loginPrefsEditor. If the user has no basket yet, postBasket creates one and getDataAsync
 * stores its id, and only then is Home opened. The preferences come from a static field of
 * MainActivity, so MainActivity must have been created earlier in the process.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The listeners share field state: mail follows the email field, validEmail records whether the
 * last check passed, and mainObject keeps the login response for postBasket.
 */
public class Login extends AppCompatActivity {
    private String pass;
    private String token;
    private String user_id;
    private Button registerLogin;
    private EditText email;
    private EditText password;
    private TextView forgetPass;
    private TextView createAccount;
    private String mail;
    private User user;
    private String emailPattern;
    /**
     * Set by the text watcher and by isValidEmail, and read only when the remember box is
     * unchecked.
     */
    boolean validEmail = false;
    private CheckBox checkBox;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private Boolean saveLogin;
    private Boolean logged;

    /**
     * Login response holding user_id and token. postBasket reads user_id from it, so it must be
     * assigned before postBasket runs.
     */
    JSONObject mainObject;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LocaleHelper.wrap with "ar" before the activity attaches
        // to it.
        super.attachBaseContext(LocaleHelper.wrap(base, "ar"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolBar();
        // Initialises the networking library with the application context before any request below
        // is built.
        AndroidNetworking.initialize(getApplicationContext());
        email = findViewById(R.id.Email);
        password = findViewById(R.id.Password);
        registerLogin = findViewById(R.id.RegisterLogin);
        checkBox = findViewById(R.id.checkBox);
        // Read once here, before any text has been set, so it normally stays empty until the
        // watcher or a click updates it.
        mail = email.getText().toString().trim();
        emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
        forgetPass = findViewById(R.id.forgotPassword);
        createAccount = findViewById(R.id.createAccount);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries the untrimmed email and password to SignUp, then finishes so Back does
                // not return here.
                Intent signup = new Intent(getApplicationContext(), SignUp.class);
                signup.putExtra("mail", email.getText().toString());
                signup.putExtra("password", password.getText().toString());
                startActivity(signup);
                finish();
            }
        });

        // Text Watcher
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mail = email.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mail = email.getText().toString().trim();
                // An empty field fails both the length test and the pattern, so it gets the error
                // background and validEmail becomes false.
                if (!mail.matches(emailPattern) || s.length() <= 0) {
                    email.setBackground(getResources().getDrawable(R.drawable.field_error_style));
                    validEmail = false;
                } else {
                    email.setBackground(getResources().getDrawable(R.drawable.field_style));
                    validEmail = true;
                }
            }
        });

        registerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the request goes out.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                // Here mail takes the raw text, without the trim the watcher applies.
                mail = email.getText().toString();
                pass = password.getText().toString();
                // With the remember box checked, the request is sent without a format check;
                // otherwise the email must pass one.
                if (checkBox.isChecked()) {
                    loginAndSave(mail, pass);
                } else {
                    pass = String.valueOf(password.getText());

                    // to make sure that editText are filled correcty
                    if (validEmail | isValidEmail()) {
                        loginAndSave(mail, pass);
                    } else if (!validEmail) {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckMail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Static field assigned in MainActivity.onCreate. If that has not run in this process, it
        // is null and edit() throws.
        loginPreferences = MainActivity.loginPreferences;
        loginPrefsEditor = loginPreferences.edit();
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        logged = loginPreferences.getBoolean("logged", false);
        // The watcher is registered above, so these setText calls trigger afterTextChanged and
        // validate the prefilled email.
        if (saveLogin == true) {
            email.setText(loginPreferences.getString("username", ""));
            password.setText(loginPreferences.getString("password", ""));
            checkBox.setChecked(true);
        }
        // An email passed in the intent replaces the remembered one.
        if (getIntent().getStringExtra("mail") != null) {
            email.setText(getIntent().getStringExtra("mail"));
        }
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ForgotPassword.class);
                // Sends the current mail field: the trimmed text from the watcher, or the raw text
                // after a login click.
                intent.putExtra("mail", mail);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Chains two requests: POST login, then GET user/{user_id} with the header "Token <token>".
     * Preferences are written only when both succeed. A failure at either step shows a toast and
     * writes nothing.
     */
    public void loginAndSave(final String mail, final String pass) {


        AndroidNetworking.post(ApiClient.BASE_URL + "login")
                .addBodyParameter("email", mail)
                .addBodyParameter("password", pass)
                .setPriority(Priority.HIGH)
                .build()

                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject1) {
                        String respo = jsonObject1.toString();
                        Log.d("user_token", "login response received");

                        if (respo != null) {

                            try {

                                // The response is serialised and parsed into a fresh object. That
                                // object is kept in mainObject and read by the inner listener.
                                JSONObject jsonObject = new JSONObject(respo);
                                mainObject = jsonObject;

                                // user_id is read as a string here, so the URL holds whatever text
                                // the server returned for it.
                                AndroidNetworking.get(ApiClient.BASE_URL + "user/" + jsonObject.getString("user_id"))
                                        .addHeaders("Authorization", "Token " + jsonObject.getString("token"))
                                        .setPriority(Priority.HIGH)

                                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject2) {
                                        try {

                                            loginPrefsEditor.putString("id", jsonObject.getString("user_id"));
                                            loginPrefsEditor.putString("token", jsonObject.getString("token"));
                                            // Stores a PBKDF2 hash salted with the user id; the
                                            // plain "password" key is removed a few lines below.
                                            loginPrefsEditor.putString("passwordHash", passwordHash(jsonObject.getString("user_id"), pass));
                                            loginPrefsEditor.putString("email", mail);
                                            loginPrefsEditor.putBoolean("visitor", false);
                                            // Whether the email is prefilled on the next visit
                                            // follows the checkbox state at the moment the user
                                            // data arrives.
                                            loginPrefsEditor.putBoolean("saveLogin", checkBox.isChecked());
                                            loginPrefsEditor.putString("username", mail);
                                            loginPrefsEditor.remove("password");
                                            loginPrefsEditor.putBoolean("logged", true);
                                            loginPrefsEditor.putBoolean("visitor", false);
                                            // A JSON null basket_id reads back through getString
                                            // as the text "null", which marks a user without a
                                            // basket.
                                            if (jsonObject2.getString("basket_id").equals("null")) {
                                                postBasket();
                                            } else {
                                                loginPrefsEditor.putInt("basketID", jsonObject2.getInt("basket_id"));
                                            }

                                            loginPrefsEditor.putString("full_name", jsonObject2.getString("full_name"));
                                            loginPrefsEditor.putString("phone", jsonObject2.getString("phone"));
                                            // commit writes synchronously. In the no-basket case,
                                            // basketID is written later by getDataAsync.
                                            loginPrefsEditor.commit();

                                            // Without a basket, navigation is left to
                                            // getDataAsync.onPostExecute, so Home opens only after
                                            // the basket request has returned.
                                            if (!jsonObject2.getString("basket_id").equals("null")) {
                                                goToHome();

                                            }

                                        } catch (JSONException e) {
                                            // A JSON error ends the flow with only a stack trace.
                                            // Puts made before the failure stay uncommitted on the
                                            // shared editor until a later commit.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // A host lookup failure gets the connectivity message; any
                                        // other failure shows the server's raw error body.
                                        if (anError.toString().contains("Unable to resolve host")) {
                                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckInternet)), Toast.LENGTH_SHORT).show();

                                        } else {

                                            Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        Log.i("", "onError: error occured");
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckInternet)), Toast.LENGTH_SHORT).show();

                        } else {
                            // At the login step, any failure other than a host lookup is shown as
                            // the wrong email or password message.
                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckMailandPass)), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same two-request chain as loginAndSave, but it stores only id, token, visitor, basket and
     * profile fields, with no password hash, email or remember flag. user_id is read with getInt,
     * so a non-numeric id ends the chain in the catch below.
     */
    public void login(String mail, String pass) {

        AndroidNetworking.post(ApiClient.BASE_URL + "login")
                .addBodyParameter("email", mail)
                .addBodyParameter("password", pass)
                .setPriority(Priority.HIGH)
                .build()

                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject1) {
                        String respo = jsonObject1.toString();
                        Log.d("user_token", "login response received");

                        try {
                            JSONObject jsonObject = new JSONObject(respo);
                            mainObject = jsonObject;
                            AndroidNetworking.get(ApiClient.BASE_URL + "user/" + jsonObject.getInt("user_id"))
                                    .addHeaders("Authorization", "Token " + jsonObject.getString("token"))
                                    .setPriority(Priority.HIGH)
                                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject2) {
                                    try {

                                        loginPrefsEditor.putString("id", jsonObject.getString("user_id"));
                                        loginPrefsEditor.putString("token", jsonObject.getString("token"));
                                        loginPrefsEditor.putBoolean("visitor", false);
                                        if (jsonObject2.getString("basket_id").equals("null")) {
                                            postBasket();
                                        } else {
                                            loginPrefsEditor.putInt("basketID", jsonObject2.getInt("basket_id"));
                                        }

                                        loginPrefsEditor.putString("full_name", jsonObject2.getString("full_name"));
                                        loginPrefsEditor.putString("phone", jsonObject2.getString("phone"));
                                        loginPrefsEditor.commit();

                                        if (!jsonObject2.getString("basket_id").equals("null")) {
                                            goToHome();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    if (anError.toString().contains("Unable to resolve host")) {
                                        Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckInternet)), Toast.LENGTH_SHORT).show();

                                    } else {

                                        // Shows two toasts: the server's error body, then the
                                        // error's own text.
                                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                        Toast.makeText(getApplicationContext(), anError.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.i("", "onError: error occured");
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckInternet)), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), (getResources().getText(R.string.CheckMailandPass)), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Starts Home and finishes, so Back from Home does not return to the login screen.
     */
    public void goToHome() {
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();

    }

    /**
     * Raw text of the create-basket response, handed from postBasket's listener to getDataAsync.
     */
    String postBasketRespo;

    /**
     * Creates a basket owned by mainObject's user_id, then lets getDataAsync store its id and open
     * Home. It is called only from the user-data listeners, after mainObject is set.
     */
    public void postBasket() {
        AndroidNetworking.initialize(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            // If user_id is missing, the exception is printed and the body is sent with no owner.
            json.put("owner", mainObject.getString("user_id"));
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
                        // Kept as text for the background task to parse. A failed request leaves
                        // it untouched and shows a toast without navigating.
                        postBasketRespo = jsonObject.toString();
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

    //Tool Bar Back

    private void setToolBar() {
        // The default action bar is hidden so the layout's own toolbar is used. Its back icon is
        // tinted BlueColor and returns to MainActivity.
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        Drawable backButton = toolbar.getNavigationIcon();
        backButton.setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }




    /** What is kept to check the password again: a PBKDF2 hash salted with the user's id, never the password. */
    static String passwordHash(String userId, String pass) {
        // Derives 256 bits with 10000 iterations of PBKDF2-HMAC-SHA1, using "user:" plus the id as
        // a UTF-8 salt. The 32 bytes Base64-encode without line breaks to 44 characters, and the
        // same id and password always give the same string.
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pass.toCharArray(), ("user:" + userId).getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    boolean isValidEmail() {
        // Checks the trimmed field against emailPattern. On a match it also restores the normal
        // background and sets validEmail; on a mismatch it changes neither.
        if (!email.getText().toString().trim().matches(emailPattern)) {
            return false;
        } else {
            email.setBackground(getResources().getDrawable(R.drawable.field_style));
            validEmail = true;
            return true;
        }
    }

    /**
     * Parses the basket id off the main thread and commits it, then opens Home from onPostExecute
     * on the main thread.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            if (postBasketRespo != null) {

                try {

                    JSONObject jsonObject = new JSONObject(postBasketRespo);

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
            // Runs even when no response text was kept or parsing failed, so Home opens in those
            // cases without a new basketID.
            goToHome();
        }
    }


} // end of class
