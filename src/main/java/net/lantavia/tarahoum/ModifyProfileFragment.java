/*
 * Shows and edits the signed-in user's profile: first name, last name, email, phone and country.
 * After the view exists, getCountries fetches the country list, getDataAsync parses it off the
 * main thread into the country map and fills the spinner, and only then getUser loads the user and
 * selects that user's country. The id and token read from MainActivity.loginPreferences address
 * and authorise the user requests. The email watcher keeps validEmail current, and Save sends a
 * PATCH through update once validEmail is true and the phone and name fields are filled.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyProfileFragment extends Fragment {

    Button save;
    Spinner spin;
    /**
     * Gate for the Save button. The email watcher sets it from the pattern, and getUser sets it to
     * true once the profile has loaded.
     */
    private boolean validEmail = false;
    private EditText email, firstnameField, lastnameField, phoneField, confirmEmailField;
    private String phone, mail, name, lastname;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Raw JSON text of the countries response, handed from getCountries' callback to getDataAsync
     * for parsing.
     */
    String respo;
    private String emailPattern;
    /**
     * Country id sent with the PATCH. It starts at 1 and is replaced by a spinner pick or by the
     * country that getUser returns.
     */
    private int selectedCountry = 1;
    private ArrayList<String> countryArr = new ArrayList<>();
    /**
     * Runs parallel to countryArr: spinner position i shows countryArr.get(i) and stands for id
     * countryID.get(i).
     */
    private ArrayList<Integer> countryID = new ArrayList<Integer>();
    ArrayList<Integer> countryStatus = new ArrayList<Integer>();
    /**
     * Country id to display name. It is filled on the background thread and never cleared, so a
     * reload overwrites entries with the same id and keeps the others.
     */
    private HashMap<Integer, String> country = new HashMap<Integer, String>();
    String id, token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_modify_profile, container, false);

        // Uses the static preferences that MainActivity holds, so MainActivity must have set them
        // before this fragment is created. id and token are null when the keys are absent.
        loginPreferences =  MainActivity.loginPreferences;
        loginPrefsEditor =  loginPreferences.edit();
        id = loginPreferences.getString("id",null);
        token = loginPreferences.getString("token",null);
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        save = getView().findViewById(R.id.SaveProfile);
        firstnameField = getView().findViewById(R.id.myname);
        lastnameField = getView().findViewById(R.id.mylastname);
        email = getView().findViewById(R.id.email);
        phoneField = getView().findViewById(R.id.phone);

        // email pattern
        emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";

        // The watcher recomputes validity after every edit, including the setText calls that
        // getUser makes.
        email.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

                mail = email.getText().toString().trim();
                if ((!mail.matches(emailPattern)) || (s.length() <= 0)) {
                    email.setBackground(getResources().getDrawable(R.drawable.field_error_style));
                    validEmail = false;
                } else {
                    email.setBackground(getResources().getDrawable(R.drawable.field_style));
                    validEmail = true;
                }


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mail = email.getText().toString().trim();

            }
        });


        spin = getView().findViewById(R.id.countrySpinner);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes countryID. This works because onPostExecute builds
                // countryID in the same order as the adapter's list.
                selectedCountry = countryID.get(position);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        AndroidNetworking.initialize(getContext());
        // Starts the countries, parse, adapter, getUser chain. The user's data is requested only
        // after the spinner has its list.
        getCountries();



        // Save button clicked
        save.setOnClickListener(v -> {
            phone = phoneField.getText().toString();
            name = firstnameField.getText().toString();
            lastname = lastnameField.getText().toString();
            // All four values must be present. If the email is valid but a text field is empty,
            // the click sends nothing and shows no toast. The CheckData toast appears only when
            // the email is invalid.
            if (validEmail && !phone.isEmpty() && !name.isEmpty() && !lastname.isEmpty())
            {
                update();
            }
            else
            if (!validEmail)
            {
                Toast.makeText(getContext(), getResources().getText(R.string.CheckData), Toast.LENGTH_SHORT).show();
                return;
            }



        });


    }

    /**
     * Requests the country list without auth headers and passes the body on through respo. Parsing
     * and the user load follow in getDataAsync.
     */
    void getCountries(){
        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "countries")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        respo = response.toString();
                        // Parsing runs in an AsyncTask so the JSON loop stays off the main thread.
                        new ModifyProfileFragment.getDataAsync().execute();

                    }
                    @Override
                    public void onError(ANError error) {
                        // getResources and getContext need the fragment attached, so a callback
                        // that arrives after the fragment is detached does nothing.
                        if (!isAdded()) {
                            return;
                        }
                        // Only a host-resolution failure shows the CheckInternet toast. Any other
                        // error is dropped without a message.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                           return;
                        }

                        return;
                    }
                });
    }

    /**
     * Loads the stored user by id with a "Token <token>" Authorization header and copies the
     * profile into the form.
     */
    public void getUser() {
        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "user/" + loginPreferences.getString("id",null))
                .addHeaders("Authorization", "Token " + loginPreferences.getString("token", null))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        try {

                             // Each setText fires the email watcher and the field updates. If a
                             // key is missing, a JSONException stops the remaining assignments but
                             // keeps the fields already set.
                             firstnameField.setText(response.getString("first_name"));
                             lastnameField.setText(response.getString("last_name"));
                             email.setText(response.getString("email"));
                             phoneField.setText(response.getString("phone"));

                            int index = 0;

                            // Walks the same HashMap that onPostExecute used, so index counts
                            // spinner positions. Example: if the map yields ids 3, 9, 12 and the
                            // user's country is 9, position 1 is selected. If no id matches, the
                            // selection is left as it was.
                            for (Map.Entry<Integer, String> entry : country.entrySet()) {
                                Integer id = entry.getKey();
                                String value = entry.getValue();

                                if(id ==  response.getInt("country")){
                                    spin.setSelection(index);
                                }

                               index++;
                            }
                            // Takes the server's country even when that id is not in the spinner
                            // list.
                            selectedCountry=response.getInt("country");
                            // Overrides whatever the watcher decided during setText, so a loaded
                            // profile can be saved without editing the email.
                            validEmail = true;

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) {
                            return;
                        }
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                            return;
                        }

                        return;
                    }
                });
    }

    /**
     * Sends the current field texts, not the trimmed mail value, as a PATCH to the same user URL.
     * The country goes as its decimal string, for example 7 becomes "7".
     */
    public void update() {
        AndroidNetworking.initialize(getContext());
        AndroidNetworking.patch(ApiClient.BASE_URL + "user/" + loginPreferences.getString("id",null))
                .addHeaders("Authorization", "Token " + loginPreferences.getString("token", null))
                .addBodyParameter("first_name", firstnameField.getText().toString())
                .addBodyParameter("last_name", lastnameField.getText().toString())
                .addBodyParameter("email", email.getText().toString())
                .addBodyParameter("phone", phoneField.getText().toString())
                .addBodyParameter("country", String.valueOf(selectedCountry))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The toast needs an attached fragment, but the preference update below
                        // runs either way.
                        if (isAdded()) {
                            Toast.makeText(getContext(), getResources().getString(R.string.SuccessfullyUpdated), Toast.LENGTH_LONG).show();
                        }

                        try {
                            // Stores the email the server returned under "username". commit writes
                            // synchronously.
                            loginPrefsEditor.putString("username",response.getString("email"));
                            loginPrefsEditor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This commit runs even when "email" was missing and the put above was
                        // skipped.
                        loginPrefsEditor.commit();
                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) {
                            return;
                        }
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // Non-network errors show the server's error body as the toast text.
                        Toast.makeText(getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();

                        return;
                    }
                });
    }



    /**
     * Background parser for the countries response. doInBackground fills the country map, and
     * onPostExecute on the main thread builds the spinner and then calls getUser.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void> {

        protected Void doInBackground(Void... params) {

            // Update Countries with language
            if (respo != null) {
                try {

                    // Example:
                    // [{"id":5,"status":1,"name_en":"A","name_ar":"B"},{"id":6,"status":0}] adds
                    // only 5 to the map. Entries need status 1 and an id, and entries without the
                    // chosen language's name are skipped.
                    JSONArray obj = new JSONArray(respo);
                    for(int i=0; i<obj.length(); i++) {

                        if (obj.getJSONObject(i).has("status")) {
                            if (obj.getJSONObject(i).getInt("status") == 1) {
                                if (obj.getJSONObject(i).has("id")) {


                                    // Missing preference means false, so Arabic names are used
                                    // unless "English" is stored as true.
                                    if (MainActivity.languagePref.getBoolean("English", false) == true) {
                                        if (obj.getJSONObject(i).has("name_en")) {
                                            country.put(obj.getJSONObject(i).getInt("id"), obj.getJSONObject(i).getString("name_en"));
                                        }
                                    } else {
                                        if (obj.getJSONObject(i).has("name_ar")) {
                                            country.put(obj.getJSONObject(i).getInt("id"), obj.getJSONObject(i).getString("name_ar"));
                                        }
                                    }
                                }
                            }
                        }

                    }

                } catch (JSONException e) {
                    // A parse error leaves the map with the entries added before it.
                    e.printStackTrace();
                }
            }
            return (null);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the UI work if the fragment left while parsing ran, because getContext would
            // be null.
            if (!isAdded()) {
                return;
            }
            // Cleared and rebuilt from the map so that list positions, adapter rows and countryID
            // stay aligned after a reload.
            countryID.clear();
            countryArr.clear();

            for (Map.Entry<Integer, String> entry : country.entrySet()) {
                Integer id = entry.getKey();
                String value = entry.getValue();
                countryID.add(id);
                countryArr.add(value);

            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countryArr);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spin.setAdapter(dataAdapter);
            // Called only now, so the setSelection indices in getUser refer to the list just
            // installed.
            getUser();

        }

    }



}
