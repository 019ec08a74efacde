/*
 * Registration screen that collects an email entered twice, first and last name, phone, a password
 * entered twice and a country, then posts them to the registration endpoint. Two text watchers
 * keep validEmail and validEmailConfirm in step with a pattern check, and the create button reads
 * the remaining fields and sends the request only when every check passes. The country list comes
 * from a separate GET whose response getDataAsync parses into parallel lists that feed the
 * spinner, and the selected position maps back to a server id through countryID. On success the
 * user goes to Login with the email passed along.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Button MakeAccount;
    /**
     * Current trimmed email. It is first taken from the intent extras, then overwritten by the
     * watcher on every edit, and it is sent as the email parameter.
     */
    private String mail;
    private EditText password_signup;
    private EditText password_confirmation;

    /**
     * Set only by the email watcher, and it must be true for registration to be sent.
     * validEmailConfirm follows the same rule for the confirmation field.
     */
    boolean validEmail = false;
    boolean validEmailConfirm = false;
    private String emailPattern;
    private EditText email;
    private String password;
    private String confirmpass;
    private CheckBox checkBox;
    private EditText confirmEmailField;
    private String confirmEmail;
    /**
     * Server id of the chosen country. It stays 1 until the spinner reports a selection.
     */
    private int selectedCountry = 1;
    private EditText firstnameField;
    private EditText lastnameField;
    private EditText phoneField;
    private String name;
    private String lastname;
    /**
     * countryArr, countryID and countryStatus are appended in the same parse loop. countryArr is
     * the spinner's item list and countryID turns a spinner position into an id.
     */
    ArrayList<String> countryArr = new ArrayList<>();
    ArrayList<Integer> countryID = new ArrayList<>();
    ArrayList<Integer> countryStatus = new ArrayList<>();
    /**
     * Maps a country id to its displayed name, built alongside countryArr.
     */
    HashMap<Integer, String> country = new HashMap<>();
    private String phone;
    private TextView login;
    /**
     * Raw JSON text of the countries response, handed to the parse task through this field.
     */
    String respo;
    Spinner spin;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.wrap with the "ar" tag before any resources
        // are used by this screen.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setToolBar();

        AndroidNetworking.initialize(getApplicationContext());
        Bundle b = getIntent().getExtras();
        // Seeds mail from the caller. The watcher replaces it once the email field is filled
        // below.
        mail = b.getString("mail");

        email = findViewById(R.id.Email);
        password_signup = findViewById(R.id.Password);
        password_confirmation = findViewById(R.id.confirmPassword);
        firstnameField = findViewById(R.id.name);
        lastnameField = findViewById(R.id.lastname);
        phoneField = findViewById(R.id.phone);
        checkBox = findViewById(R.id.checkBox);
        login = findViewById(R.id.login);
        confirmEmailField = findViewById(R.id.confMail);
        MakeAccount = findViewById(R.id.createAccount);


        // Prefills the password only when the caller supplied one.
        if (b.getString("password") != null) {
            password_signup.setText(b.getString("password"));
        }

        //intent to login page
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login_intent = new Intent(getApplicationContext(), Login.class);
                startActivity(login_intent);
            }
        });

        //start check email validity
        emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
        // Validation runs in afterTextChanged, while onTextChanged only refreshes mail.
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

                if (mail.matches(emailPattern) && s.length() > 0) {
                    email.setBackground(getResources().getDrawable(R.drawable.field_style));
                    validEmail = true;
                } else {
                    email.setBackground(getResources().getDrawable(R.drawable.field_error_style));
                    validEmail = false;
                }
            }
        });
        //end check email validity

        if (b.getString("mail") != null) {
            // Set after the watcher is attached, so the prefilled address goes through the watcher
            // and validEmail reflects it immediately.
            email.setText(b.getString("mail"));
        }


        //start check email confirm validity
        confirmEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmEmail = confirmEmailField.getText().toString().trim();


            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmEmail = confirmEmailField.getText().toString().trim();

                // Same rule as the email field. Each address is checked only against the pattern,
                // and both go to the server as email and confirm_email.
                if (confirmEmail.matches(emailPattern) && s.length() > 0) {
                    confirmEmailField.setBackground(getResources().getDrawable(R.drawable.field_style));
                    validEmailConfirm = true;
                } else {
                    confirmEmailField.setBackground(getResources().getDrawable(R.drawable.field_error_style));
                    validEmailConfirm = false;
                }
            }
        });
        //end check email confirm validity

        getCountries();
        // The countries request is asynchronous, so spin is assigned here before onPostExecute
        // sets its adapter.
        spin = findViewById(R.id.spinner);

        // Selections update selectedCountry through onItemSelected.
        spin.setOnItemSelectedListener(this);

        //start create account
        MakeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remaining fields are read only at click time. They are not checked while the
                // user types.
                password = password_signup.getText().toString();
                confirmpass = password_confirmation.getText().toString();
                phone = phoneField.getText().toString();
                name = firstnameField.getText().toString();
                lastname = lastnameField.getText().toString();


                // Every condition must hold: both emails match the pattern, the passwords are
                // equal and not empty, phone and both names are not empty, and the box is checked.
                // Password length is not checked here; it is left to the server's error reply.
                if (validEmail && validEmailConfirm && (password.equals(confirmpass))
                        && !password.isEmpty() && !confirmpass.isEmpty() && !phone.isEmpty()
                        && !name.isEmpty() && !lastname.isEmpty() && checkBox.isChecked()) {
                    // All values are sent as form body parameters, with the country sent as its
                    // numeric id in text form.
                    AndroidNetworking.post(ApiClient.BASE_URL + "registration")
                            .addBodyParameter("email", mail)
                            .addBodyParameter("confirm_email", confirmEmail)
                            .addBodyParameter("first_name", name)
                            .addBodyParameter("last_name", lastname)
                            .addBodyParameter("country", String.valueOf(selectedCountry))
                            .addBodyParameter("phone", phone)
                            .addBodyParameter("password", password)
                            .addBodyParameter("confirm_password", confirmpass)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A non-null text form of the response counts as success. The
                                    // body's contents are not inspected.
                                    if (response.toString() != null) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.AccountCreated), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), Login.class);
                                        // Passes the registered email on so Login can use it.
                                        intent.putExtra("mail", mail);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    // handle error
                                    Log.i("", "onError: error occured");
                                    // connection errors carry no body
                                    String errorBody = error.getErrorBody();
                                    if (errorBody == null) {
                                        errorBody = error.toString();
                                    }
                                    // Checks run in order and the first match wins. For example, a
                                    // body containing both "Email already registered" and
                                    // "Password" shows only the email message, and any body
                                    // mentioning "Password" that matched nothing earlier shows the
                                    // length message.
                                    if (errorBody.contains("Unable to resolve host")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                                    } else if (errorBody.contains("Email already registered")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.EmailRegistered), Toast.LENGTH_SHORT).show();
                                    } else if (errorBody.contains("Phone already registered")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.PhoneRegistered), Toast.LENGTH_SHORT).show();
                                    } else if (errorBody.contains("Password")) {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.PassMustExceed8Chars), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckData), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else if (!validEmail | !validEmailConfirm) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckData), Toast.LENGTH_SHORT).show();
                } else if (!checkBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckTheCheckBox), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //end create account

    }

    public void getCountries() {
        // Initializes the networking library again before the countries request.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "countries").
                setPriority(Priority.HIGH).
                build().
                getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Stores the text for the task, which reads it through the outer field.
                        respo = response.toString();
                        new getDataAsync().execute();

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any error other than a DNS failure shows the server's raw error body
                            // as the toast text.
                            Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Unlike system back, the arrow always opens Login and finishes this screen.
     */
    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.getNavigationIcon().setColorFilter(this.getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes countryID, which relies on countryID lining up with countryArr as
        // shown in the spinner.
        selectedCountry = countryID.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /////////get data async//////////
    class getDataAsync extends AsyncTask<Void, Integer, Void> {
        public getDataAsync() {}
        @Override
        protected Void doInBackground(Void... params) {
            // Parsing happens off the main thread. The lists are only read once onPostExecute
            // runs.
            if (respo != null) {
                try {
                    JSONArray response = new JSONArray(respo);

                    for(int i=0;i<response.length();i++) {
                        // Only entries whose status is exactly 1 are kept. For example,
                        // [{id:3,status:1,name_ar:…},{id:4,status:0}] yields one spinner entry
                        // with id 3.
                        if(response.getJSONObject(i).has("status") && response.getJSONObject(i).getInt("status") == 1) {
                            countryStatus.add(response.getJSONObject(i).getInt("status"));

                            if(response.getJSONObject(i).has("id")) {
                                countryID.add(response.getJSONObject(i).getInt("id"));
                            }

                            // Reads the "English" flag from MainActivity's shared preferences.
                            // When the flag is absent it defaults to false, so Arabic names are
                            // used.
                            if( MainActivity.languagePref.getBoolean("English", false))
                            {
                                if(response.getJSONObject(i).has("name_en")) {
                                    countryArr.add(response.getJSONObject(i).getString("name_en"));
                                    country.put(response.getJSONObject(i).getInt("id"), response.getJSONObject(i).getString("name_en"));
                                }
                            }else {
                                if(response.getJSONObject(i).has("name_ar")) {
                                    countryArr.add(response.getJSONObject(i).getString("name_ar"));
                                    country.put(response.getJSONObject(i).getInt("id"), response.getJSONObject(i).getString("name_ar"));
                                }
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Built on the main thread. Items appear in the server's order of kept entries.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_spinner_item, countryArr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(adapter);
        }
    }
}
