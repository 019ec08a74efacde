/*
 * Lists donation projects with one tab per active category and a ViewPager page per tab that shows
 * FirstFragment for that category's id. The sign-in state in MainActivity's shared preferences
 * decides which bottom bar is shown and whether the user's full name is requested with the stored
 * id and token. Categories arrive asynchronously. The response handler adds the tabs, refills the
 * static projectsTypeID list and installs a fresh ProjectsTabAdapter, keeping tab positions and
 * category ids aligned. The toolbar, the search icon and the bottom bar each lead to other
 * screens.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectsActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LocaleHelper.wrap(newBase, "ar");
        super.attachBaseContext(newBase);
    }

    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView search;
    private BottomNavigationView bottomNavigationView;
    private User user;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    TextView textView;
    private SharedPreferences.Editor loginPrefsEditor;
    private SharedPreferences loginPreferences;
    /**
     * Read once in onCreate from preferences; null when no user is stored.
     */
    String id, token;
    /**
     * Static, so it is shared by every instance. Each category response fills it anew. The adapter
     * maps tab position i to the id at index i.
     */
    public static ArrayList<Integer> projectsTypeID = new ArrayList<Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);
        setToolBar();
        //initializing shared preferences
        loginPreferences = MainActivity.loginPreferences;
        loginPrefsEditor = loginPreferences.edit();
        id = loginPreferences.getString("id",null);
        token = loginPreferences.getString("token",null);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        search = findViewById(R.id.search_img);

        // Starts the categories request; category tabs are added only in its response callback,
        // not during this method.
        getProjectCategories();

        // Opens SearchActivity without finishing this one, so back returns here.
        search.setOnClickListener(view -> {
            Intent i = new Intent(ProjectsActivity.this, SearchActivity.class);
            startActivity(i);
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Built with the tab count at this moment; it serves only until the categories response
        // installs a replacement adapter sized to the loaded categories.
        final ProjectsTabAdapter adapter = new ProjectsTabAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount(),projectsTypeID);
        viewPager.setAdapter(adapter);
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

        // A missing visitor flag counts as a signed-in user. The two branches cover both values,
        // so bottomNavigationView is always assigned before use. Only signed-in users fetch their
        // profile, because that request needs the stored id and token.
        if ((loginPreferences.getBoolean("visitor", false)) != true) {

            bottomNavigationView = findViewById(R.id.navigation);
            getUserName();
        } else if ((loginPreferences.getBoolean("visitor", false)) == true) {

            bottomNavigationView = findViewById(R.id.visitor_navigation);
        }

        bottomNavigationView.setVisibility(View.VISIBLE);

        //set selected item
        bottomNavigationView.setSelectedItemId(R.id.projects);

        // Attached after the projects item is selected, so that selection does not run this
        // switch.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Every path returns true, whether by return, by break or, for the zakat
                        // block, by falling out of the switch; other destinations start their
                        // activity and finish this one.
                        switch (item.getItemId()) {
                            case R.id.home: {
                                Intent i = new Intent(ProjectsActivity.this, Home.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                            // Already on this screen.
                            case R.id.projects:
                                break;
                            case R.id.news: {
                                Intent i = new Intent(ProjectsActivity.this, News.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                            case R.id.profile: {
                                Intent i = new Intent(ProjectsActivity.this, ProfileActivity.class);
                                startActivity(i);
                                finish();
                                return true;
                            }
                            case R.id.zakahAndSadaka: {
                                Intent i = new Intent(ProjectsActivity.this, ZakatActivityList.class);
                                startActivity(i);
                                finish();
                            }
                        }
                        return true;
                    }
                });
    }

    public void getProjectCategories() {
        // initialize runs before each request; this one goes to BASE_URL + "project-categories"
        // and expects a JSON array.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "project-categories")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // Emptied first so the ids are appended in the same loop steps as
                            // their tabs.
                            projectsTypeID.clear();
                            for (int i = 0; i < response.length(); i++) {
                                // Only categories with status 1 get a tab and an id; turning the
                                // int into a string and comparing it with "1" gives the same
                                // outcome as status == 1. Example: entries {id 5, status 1}, {id
                                // 7, status 0}, {id 9, status 1} give two tabs and projectsTypeID
                                // [5, 9], so tab 1 loads category 9.
                                if (String.valueOf(response.getJSONObject(i).getInt("status")).equals("1")) {

                                    // The label comes from name_en when the English preference is
                                    // true and from name_ar otherwise; a missing preference counts
                                    // as Arabic.
                                    if(MainActivity.languagePref.getBoolean("English", false))
                                    {
                                        tabLayout.addTab(tabLayout.newTab().setText(response.getJSONObject(i).getString("name_en")));
                                    }
                                    else
                                    {
                                        tabLayout.addTab(tabLayout.newTab().setText(response.getJSONObject(i).getString("name_ar")));
                                    }
                                    // The id is added in the same step as its tab, keeping index i
                                    // of the list matched to tab position i.
                                    projectsTypeID.add(response.getJSONObject(i).getInt("id"));
                                }

                            }
                            // Reached only when the whole array parses; a JSONException part way
                            // through keeps the tabs and ids added so far along with the earlier
                            // adapter.
                            ProjectsTabAdapter adapter = new ProjectsTabAdapter(getApplicationContext(), getSupportFragmentManager(), tabLayout.getTabCount(), projectsTypeID);
                            viewPager.setAdapter(adapter);
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Host-resolution failures, matched by message text, show their own toast.
                        // Other errors show the server's error body.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Inflates a navigation_header with no parent and writes nameStr into its personName view;
     * textView keeps a reference to that view.
     */
    public void addView(String nameStr) {
        //adding the name dynamically to the navigation view
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sideHeader = layoutInflater.inflate(R.layout.navigation_header, null);

        textView = sideHeader.findViewById(R.id.personName);
        textView.setText(nameStr);
    }

    public void getUserName() {
        AndroidNetworking.initialize(getApplicationContext());
        // Requests user/ plus the stored id and sends the stored token as "Token <token>" in the
        // Authorization header; onCreate calls this only for signed-in users.
        AndroidNetworking.get(ApiClient.BASE_URL + "user/" + loginPreferences.getString("id", null))
                .addHeaders("Authorization", "Token " + loginPreferences.getString("token", null))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A response without full_name throws JSONException, which is printed,
                            // and no name is set.
                            addView(response.getString("full_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Only host-resolution failures are shown; any other error on this request
                        // produces no message.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    //set toolbar
    private void setToolBar() {
        getSupportActionBar().hide(); // hide the title bar

        Toolbar toolbar = findViewById(R.id.toolbar);
        //recolor up arrow icon
        Drawable upArrow = toolbar.getNavigationIcon();
        // SRC_IN paints the whole up arrow in BlueColor and keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        // The up arrow opens Home and finishes this activity rather than returning to the previous
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(ProjectsActivity.this, Home.class);
                startActivity(homeIntent);
                finish();
            }
        });
    }
}
