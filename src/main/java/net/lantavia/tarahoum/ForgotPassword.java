/*
 * Sends a password-reset request for an email address. The screen opens with a "mail" extra that
 * pre-fills the field. A text watcher keeps mail and validEmail in step with the field and
 * switches its background between error and normal styles. The button posts the address to
 * forgot-password, and a reply opens Login with the same address, while the toolbar's back arrow
 * returns to Login and closes this screen.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    private Button assignNewPassword;
    private EditText email ;
    private String mail,emailPattern;
    /**
     * Set only by the text watcher, so it stays false until the user edits the field.
     */
    boolean validEmail=false;
    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleHelper for "ar" before any resources are loaded.
        super.attachBaseContext(LocaleHelper.wrap(context, "ar"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setToolBar();
        AndroidNetworking.initialize(getApplicationContext());
        // Assumes the launching intent carries extras; the "mail" value pre-fills both the field
        // and mail.
        final Bundle extras = getIntent().getExtras();
        assignNewPassword = findViewById(R.id.AssignNewPassword);
        email = findViewById(R.id.Email);
        email.setText(extras.getString("mail"));
        mail = extras.getString("mail");
        emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mail = email.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mail = email.getText().toString().trim();
                // The error style is applied whenever the trimmed text fails the pattern, which
                // includes an empty field.
                if (!mail.matches(emailPattern) || editable.length()<=0) {
                    email.setBackground(getResources().getDrawable(R.drawable.field_error_style));
                    validEmail = false;
                } else {
                    email.setBackground(getResources().getDrawable(R.drawable.field_style));
                    validEmail = true;
                }
            }
        });
        assignNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mail = email.getText().toString().trim();
                if (!validEmail & !mail.matches(emailPattern)) {
                    if (!validEmail)
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckMail), Toast.LENGTH_SHORT).show();
                }else {

                    // Sends the trimmed email as a form body parameter.
                    AndroidNetworking.post(ApiClient.BASE_URL + "forgot-password")
                            .addBodyParameter("email",mail)
                            .setPriority(Priority.HIGH)
                            .build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (response.toString() != null) {
                                // Any reply is treated as success: it shows the check-your-mail
                                // message and opens Login with the address as "mail".
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.PleaseCheckYourMail), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), Login.class);
                                intent.putExtra("mail",mail);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.i("", "onError: error occured");
                            // An unresolved host gives the no-internet message; any other error
                            // gives the CheckMailandPass text.
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckMailandPass), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }
        });

    }

    private void setToolBar() {
        // Hides the theme's action bar so the layout's own toolbar is the only bar, then tints its
        // navigation icon blue.
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow opens Login and finishes this activity, so it is not left on the
                // back stack.
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
