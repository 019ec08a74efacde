/*
 * Lets a signed-in user change the password from three fields. When the view is created, the
 * stored id, token and password hash are read from MainActivity's login preferences. The save
 * button hashes the typed current password and compares it with that hash, checks the new pair
 * against each other and a minimum length, and only then does update post the change. On success
 * the stored hash is replaced by the new password's hash, so the next view created checks against
 * it.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    /**
     * The same preferences object as MainActivity's, so the committed hash is visible wherever
     * those preferences are read.
     */
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    EditText newPasswordField;
    String newPass, oldPass, currentPass, confirmNewPass;
    EditText currentPasswordField, confirmNewPasswordField;
    Button savePasswordButton;
    String id, token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_change_password, container, false);
        loginPreferences = MainActivity.loginPreferences;
        loginPrefsEditor = loginPreferences.edit();

        // Read once for each created view; oldPass is the stored hash that the typed current
        // password is hashed and compared with.
        id = loginPreferences.getString("id", null);
        token = loginPreferences.getString("token", null);
        oldPass = loginPreferences.getString("passwordHash", null);


        return root;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AndroidNetworking.initialize(getContext());
        // getView is valid here because onCreateView has already returned root.
        currentPasswordField = getView().findViewById(R.id.currentPassword);
        newPasswordField = getView().findViewById(R.id.newpassword);
        confirmNewPasswordField = getView().findViewById(R.id.confirmNewPassword);
        savePasswordButton = getView().findViewById(R.id.savePassword);


        savePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPass = currentPasswordField.getText().toString();
                newPass = newPasswordField.getText().toString();
                confirmNewPass = confirmNewPasswordField.getText().toString();

                // All three must hold: the hashed current password matches, the new password
                // equals its confirmation, and it has at least 8 characters. Failures are reported
                // in order: length first, then mismatch, and CheckData last, which is what a wrong
                // current password shows. For example, a wrong current password with a 6-character
                // new one shows PassMustExceed8Chars.
                if (Login.passwordHash(id, currentPass).equals(oldPass) && newPass.equals(confirmNewPass) && newPass.length() > 7) {
                    update();
                } else if (newPass.length() < 8) {
                    Toast.makeText(getContext(),getResources().getText(R.string.PassMustExceed8Chars),Toast.LENGTH_LONG).show();
                } else if (!newPass.equals(confirmNewPass)) {
                    Toast.makeText(getContext(),getResources().getText(R.string.newPasswordNotEqual), Toast.LENGTH_LONG).show();

                }else

                    Toast.makeText(getContext(),getResources().getText(R.string.CheckData),Toast.LENGTH_LONG).show();



            }
        });


    }

    public void update() {
        AndroidNetworking.initialize(getContext());
        // Sends the raw field text as form parameters, not hashes, authorised by the stored token.
        AndroidNetworking.post(ApiClient.BASE_URL + "change-password/")
                .addHeaders("Authorization", "Token " + loginPreferences.getString("token", null))
                .addBodyParameter("old_password", currentPasswordField.getText().toString())
                .addBodyParameter("password", newPasswordField.getText().toString())
                .addBodyParameter("confirm_password", confirmNewPasswordField.getText().toString())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment is detached, when getContext
                        // and getResources are no longer usable, so the toast is skipped then.
                        if (isAdded()) {
                            Toast.makeText(getContext(),getResources().getString(R.string.SuccessfullyUpdated),Toast.LENGTH_LONG).show();
                        }

                       // The new hash is stored even when the fragment is detached, keeping the
                       // preferences in line with the accepted change; commit writes
                       // synchronously.
                       loginPrefsEditor.putString("passwordHash", Login.passwordHash(id, newPass));
                       loginPrefsEditor.commit();


                    }

                    @Override
                    public void onError(ANError anError) {
                        // The error code is always logged, then nothing else happens once the
                        // fragment is detached.
                        Log.d("", "onError errorCode : " + anError.getErrorCode());
                        if (!isAdded()) {
                            return;
                        }
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
