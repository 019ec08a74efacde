/*
 * Shows the current app language and lets the user switch between Arabic and English through a
 * dialog. The label reads the "English" flag from MainActivity.languagePref. Each dialog choice
 * sets the default Locale, updates the base context's resource configuration, recreates the
 * activity and writes the flag back through MainActivity.languagePrefEditor. Both static fields
 * must already be set when onCreate runs, and the toolbar's back arrow opens Home and finishes
 * this activity.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class AboutApp extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setToolBar();
        TextView lang = findViewById(R.id.Language);
        // The flag defaults to false, so when no preference has been stored the label shows the
        // Arabic name.
        if(MainActivity.languagePref.getBoolean("English",false) ==true){
            lang.setText("English");
        }else lang.setText("العربية");
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        // Inflated once with a null parent; the same view and dialog are reused for every tap on
        // the label.
        View myView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.language_dialog, null);
        mBuilder.setView(myView);
        final AlertDialog dialog = mBuilder.create();

        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        TextView Arabic =myView.findViewById(R.id.Arabic);
        Arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale myLocale = new Locale("ar");
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                // Changes the configuration of the base context's resources in place so that
                // strings load for the chosen locale; recreate then rebuilds the views with it.
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                // recreate() only schedules the restart, so the preference write, label update and
                // dismiss below still run within this click.
                recreate();
                MainActivity.languagePrefEditor.putBoolean("English",false);
                // commit writes synchronously, so the flag is stored before the handler returns.
                MainActivity.languagePrefEditor.commit();
                lang.setText("العربية");
                dialog.dismiss();
            }
        });

        TextView English =myView.findViewById(R.id.English);
        English.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale myLocale = new Locale("en");
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                recreate();
                // Same steps as the Arabic choice, but this stores true, so the label and later
                // reads of the flag treat English as selected.
                MainActivity.languagePrefEditor.putBoolean("English",true);
                MainActivity.languagePrefEditor.commit();
                lang.setText("English");
                dialog.dismiss();
            }
        });
    }
    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),Home.class);
                startActivity(intent);
                finish();
            }

        });
    }
}
