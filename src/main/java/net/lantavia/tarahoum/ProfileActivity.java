/*
 * Profile screen with three tabs (donation history, password change, profile edit) shown through a
 * ViewPager, plus a bottom navigation bar that leads to the app's other main screens. onCreate
 * builds the tabs first and then gives their count to ProfileTabsAdapter. It links tab taps and
 * page swipes in both directions so the two stay in step. The toolbar's up arrow and the bottom
 * bar each start another activity and finish this one. CheckCompletionOfKNET sends an asynchronous
 * transaction lookup whose outcome is seen only inside its listener.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    private BottomNavigationView bottomNavigationView;

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LocaleHelper.wrap(newBase, "ar");
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setToolBar();

        Intent i = getIntent();
        Bundle b = i.getExtras();

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Tabs are added in this order, which fixes their positions 0 to 2; the adapter below is
        // built after these calls, so getTabCount() hands it 3.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.DonationHistory)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ChangePassword)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ModifyProfile)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ProfileTabsAdapter adapter = new ProfileTabsAdapter(this,getSupportFragmentManager() , tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes on the pager move the selected tab; the tab listener below does the reverse,
        // setting the pager to the tapped tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //set selected item
        bottomNavigationView = findViewById(R.id.navigation);
        // The profile item is selected before the listener is attached, so this call cannot run
        // the navigation switch below.
        bottomNavigationView.setSelectedItemId(R.id.profile);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Each other destination starts its activity and finishes this one, so it
                        // is not left on the back stack; every path ends by returning true, which
                        // keeps the tapped item shown as selected.
                        switch (item.getItemId()) {
                            case R.id.home: {
                                Intent i = new Intent(ProfileActivity.this, Home.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                            case R.id.projects: {
                                Intent i = new Intent(ProfileActivity.this, KaffarahActivity.class);
                                startActivity(i);
                                finish();
                                break;
                            }
                            case R.id.news: {
                                Intent i = new Intent(ProfileActivity.this, News.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                            // Already on this screen, so nothing is opened.
                            case R.id.profile:
                                break;
                            case R.id.zakahAndSadaka: {
                                Intent i = new Intent(ProfileActivity.this, ZakatActivity.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                        }
                        return true;
                    }
                });
    }
    /**
     * The request runs asynchronously and the method returns 0 at once, so the return value never
     * carries the transaction status. The response is seen only in the listener. transactionId is
     * appended to the path as given.
     */
    public int CheckCompletionOfKNET(int transactionId,JSONObject pDonationObject) {
        // The URL is BASE_URL plus "transaction/" plus the id, so id 42 requests BASE_URL +
        // "transaction/42", queued at high priority.
        AndroidNetworking.get(ApiClient.BASE_URL + "transaction/" + transactionId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // the status is read but not acted upon
                            if (response.getInt("status") != 0) {
                                response.getInt("status");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Only an error whose text contains "Unable to resolve host" gets the
                        // localized CheckInternet message; every other failure shows
                        // error.getErrorBody() as it is.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        return 0;
    }

        public void CheckCompletionOfGOTAP(int status, JSONObject pDonationTransactionJSONObject)
        {

        }
    public void CheckCompletionOfMIGS(int status, JSONObject pDonationTransactionJSONObject)
    {

    }
    //set toolbar
    private void setToolBar() {
        getSupportActionBar().hide(); // hide the title bar

        Toolbar toolbar = findViewById(R.id.toolbar);
        //recolor up arrow icon
        Drawable upArrow = toolbar.getNavigationIcon();
        // SRC_IN keeps the icon's shape but paints all of it in BlueColor.
        upArrow.setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        // The up arrow does not pop the back stack; it opens Home and finishes this activity, as
        // the bottom bar's home item does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(getApplicationContext(), Home.class);
                startActivity(homeIntent);
                finish();
            }
        });
    }
}
