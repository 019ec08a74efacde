/*
 * Home screen activity: it builds a two-tab pager, a side drawer and a bottom navigation bar whose
 * items open other activities, plus social, WhatsApp, dial, logout and about links. Login state
 * comes from the SharedPreferences object held in MainActivity.loginPreferences, which must
 * already be set when this activity is created. Its "visitor", "token" and "basketID" entries
 * decide which bottom bar appears, whether logout is shown and whether basket requests carry an
 * Authorization header. Each time the activity starts, setCart fetches basket JSON into the static
 * respo string and runs getDataAsync, which counts the basket lines that have an amount and writes
 * that count into the static noOfDonations view. The launch extras "visit" and "basket" are kept
 * in static fields so the static setCart can fetch a second basket.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView bottomNavigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private TextView textView;
    private Button cart;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView facebook, twitter, youtube, whatsApp, call;
    private TextView name;
    private String id, token;
    ImageView menuIcon;
    /**
     * number is appended to the WhatsApp send URL as its phone parameter, and callnum is put after
     * "tel:" for the dialer; neither goes through the network.
     */
    String number = "96500000001";
    String callnum = "0096500000002";

    private TextView aboutCharity, aboutApp;
    private LinearLayout logout;
    private User user;

    /**
     * Static so that the static setCart can read it without an instance; onCreate points it at the
     * same object as MainActivity.loginPreferences.
     */
    private static SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * noOfDonations is static so getDataAsync can write to it; it is only assigned in onCreate, so
     * a basket response must not be handled before onCreate has run.
     */
    static TextView noOfDonations, valueOfDonation;
    /**
     * Holds the raw JSON of the latest basket response; each response stores its body here just
     * before starting the getDataAsync that parses it.
     */
    static String respo;
    /**
     * Running totals for the badge: setCart zeroes both, and getDataAsync adds to them for each
     * basket line that has an "amount".
     */
    static int counter = 0;
    static double donation = 0.0;

    /**
     * Copied from the launch extras in onCreate. visit is only assigned when extras exist, and
     * setCart reads it only when bundle is non-null.
     */
    static int basketID;
    static Bundle bundle;
    static Boolean visit;

    /**
     * Runs after onCreate and again whenever Home returns to the foreground, for example after
     * BasketActivity is closed, so the badge is refetched each time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setCart();
    }

    /**
     * Every resource lookup in this activity goes through the context that LocaleHelper.wrap
     * returns for "ar".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_projects);
        // getExtras() gives null when the intent carries no extras; a null bundle is what turns
        // off the second basket request in setCart.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // When a key is missing, getBoolean returns false and getInt returns 0.
            visit = bundle.getBoolean("visit");
            basketID = bundle.getInt("basket");
        }

        // Must run after setContentView, because setToolBar looks up the toolbar in the inflated
        // layout.
        setToolBar();

        noOfDonations = findViewById(R.id.textView24);
        menuIcon = findViewById(R.id.menu_icon);

        // drawerLayout is assigned further down in onCreate. The listener only dereferences it on a
        // click, which cannot happen before onCreate returns.
        menuIcon.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        cart = findViewById(R.id.button4);
        // Home is not finished here, so pressing back in BasketActivity returns to this screen,
        // and onStart then refreshes the count.
        cart.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), BasketActivity.class);
            startActivity(intent);
        });

        // If MainActivity has not assigned loginPreferences yet, the edit() call below throws a
        // NullPointerException.
        loginPreferences = MainActivity.loginPreferences;
        loginPrefsEditor = loginPreferences.edit();

        // id and token are read once per creation and are null when the user has never logged in
        // or has logged out.
        id = (loginPreferences.getString("id", null));
        token = (loginPreferences.getString("token", null));

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // The order of the tabs fixes the page positions: 0 is MostNeeded and 1 is ChosenForYou,
        // and TabsAdapter is given the count 2.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.MostNeeded)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.ChosenForYou)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final TabsAdapter adapter = new TabsAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // The two listeners keep pager and tabs in step both ways: a swipe moves the tab
        // indicator, and a tap on a tab sets the pager page.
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

        drawerLayout = findViewById(R.id.activity_home);
        // The toggle tracks the drawer's open and closed state. syncState is called here and again
        // in onPostCreate so the indicator matches a drawer state restored after recreation.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.zakah, R.string.sadakat);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nv);
        navigationView.setBackgroundColor(getResources().getColor(R.color.Background));
        navigationView.setCheckedItem(R.id.main);
        // Turns off the over-scroll glow on each direct child of the NavigationView, which
        // includes its scrolling menu list.
        for (int i = 0; i < navigationView.getChildCount(); i++) {
            navigationView.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Project, zakat calculator, zakah, news and settings call finish(), so back does not
        // return to Home. Notification and call_us leave Home on the back stack. Any other item
        // simply returns true.
        navigationView.setNavigationItemSelectedListener(item -> {

            switch (item.getItemId()) {
                case R.id.project:

                    Intent prIntent = new Intent(this, ProjectsActivity.class);
                    startActivity(prIntent);
                    drawerLayout.closeDrawers();
                    finish();
                    return true;
                case R.id.calc_zakat:
                    Intent clacIntent = new Intent(this, ClacZakatActivity.class);
                    startActivity(clacIntent);
                    drawerLayout.closeDrawers();
                    finish();
                    return true;
                case R.id.zakah:

                    Intent i = new Intent(this, ZakatActivityList.class);
                    startActivity(i);
                    drawerLayout.closeDrawers();
                    finish();
                    return true;
                case R.id.news:

                    Intent newsIntent = new Intent(this, News.class);
                    startActivity(newsIntent);
                    drawerLayout.closeDrawers();
                    finish();
                    return true;

                case R.id.notification:
                    startActivity(new Intent(this, NotificationActivity.class));
                    drawerLayout.closeDrawers();
                    return true;

                // Opens the contact page with ACTION_VIEW, so it goes to a browser or another app
                // that handles the link, not the dialer.
                case R.id.call_us:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://charity.example/contact-us"));
                    startActivity(intent);
                    drawerLayout.closeDrawers();

                    return true;

                case R.id.settings:
                    Intent aboutAppIntent = new Intent(this, AboutApp.class);
                    startActivity(aboutAppIntent);
                    drawerLayout.closeDrawers();
                    finish();
                    return true;

            }

            return true;
        });

        name = findViewById(R.id.personName);

        // The layout holds two bottom bars; the visitor flag picks which one is wired up and made
        // visible.
        if (!loginPreferences.getBoolean("visitor", false)) {
            bottomNavigationView = findViewById(R.id.navigation);
        } else if (loginPreferences.getBoolean("visitor", false)) {

            bottomNavigationView = findViewById(R.id.visitor_navigation);

        }

        bottomNavigationView.setVisibility(View.VISIBLE);

        // The home item is selected before the listener is attached, so this call starts no
        // navigation.
        bottomNavigationView.setSelectedItemId(R.id.home);

        // Each handled item opens its activity and finishes Home; the item for Home itself falls
        // through to the final return true and does nothing.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {


                switch (item.getItemId()) {
                    case R.id.news:

                        Intent intent = new Intent(Home.this, News.class);
                        startActivity(intent);
                        finish();

                        return true;

                    case R.id.projects:

                        Intent projects = new Intent(Home.this, ProjectsActivity.class);
                        startActivity(projects);
                        finish();

                        return true;

                    case R.id.zakahAndSadaka:

                        Intent zakahAndSadakatActivity = new Intent(Home.this, ZakatActivityList.class);
                        startActivity(zakahAndSadakatActivity);
                        finish();

                        return true;
                    case R.id.profile:

                        Intent profile = new Intent(Home.this, ProfileActivity.class);
                        startActivity(profile);
                        finish();

                        return true;

                }
                return true;
            }

        });

        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        youtube = findViewById(R.id.youtube);
        whatsApp = findViewById(R.id.whatsApp);
        call = findViewById(R.id.call);

        // Facebook, YouTube and Twitter do not hold fixed URLs: each click fetches the target from
        // a social-links endpoint (ids 5, 4 and 3), and getLink opens the returned link.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLink(ApiClient.BASE_URL + "social-links/5");
            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLink(ApiClient.BASE_URL + "social-links/4");
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLink(ApiClient.BASE_URL + "social-links/3");
            }
        });
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.whatsapp.com/send?phone=" + number;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + callnum));
                startActivity(intent);

            }
        });

        logout = findViewById(R.id.logoutView);
        // Only logged-in users get logout made visible; for visitors the view keeps the visibility
        // the layout gives it.
        if (!loginPreferences.getBoolean("visitor", false)) {
            logout.setVisibility(View.VISIBLE);
        }
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // startActivity only queues MainActivity, so clear() and the synchronous commit()
                // finish first. MainActivity therefore finds no id, token, visitor or basketID
                // entries.
                Intent intent = new Intent(Home.this, MainActivity.class);
                startActivity(intent);

                loginPrefsEditor.clear();
                loginPrefsEditor.commit();

                finish();
            }
        });

        aboutCharity = findViewById(R.id.textView21);
        aboutCharity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aboutCharityIntent = new Intent(Home.this, AboutActivity.class);
                startActivity(aboutCharityIntent);
                finish();
            }
        });

        aboutApp = findViewById(R.id.textView20);
        aboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aboutAppIntent = new Intent(Home.this, AboutApp.class);
                startActivity(aboutAppIntent);
                finish();
            }
        });

    }


    /**
     * Runs after the saved drawer state is restored, so the toggle indicator reflects whether the
     * drawer came back open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Passes configuration changes to the toggle so it can update its drawer indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the framework action bar so the toolbar in the layout is the only bar on screen.
     */
    private void setToolBar() {

        this.getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(view -> new Intent(getApplicationContext(), Home.class));

    }

    /**
     * Initializes AndroidNetworking, sends a high-priority GET and expects a JSON object with a
     * "url" string, which it opens with ACTION_VIEW. If "url" is missing, the JSONException is
     * printed and nothing opens. A failure shows the CheckInternet toast only when the error text
     * mentions host resolution; any other error is silent.
     */
    public void getLink(String url) {

        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("url")));
                            startActivity(intent);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        if (error.toString().contains("Unable to resolve host")) {

                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    /**
     * Zeroes the totals, then requests the stored basketID, falling back to 1 when the key is
     * absent. Visitors send no header, while logged-in users send "Token " plus the stored token.
     * Each successful response stores respo and runs getDataAsync. Example: with 7 stored and an
     * extras basket of 9, two responses are counted into one badge; with an extras basket of 7,
     * only one request is sent.
     */
    public static void setCart() {

        counter = 0;
        donation = 0.0;


        if (loginPreferences.getBoolean("visitor", false)) {
            AndroidNetworking.get(ApiClient.BASE_URL + "basket/" + loginPreferences.getInt("basketID", 1))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            respo = response.toString();
                            new getDataAsync().execute();
                        }

                        @Override
                        public void onError(ANError error) {

                            if (error.toString().contains("Unable to resolve host")) {
                            }
                        }
                    });
        } else {
            AndroidNetworking.get(ApiClient.BASE_URL + "basket/" + loginPreferences.getInt("basketID", 1))
                    .addHeaders("Authorization", "Token " + (loginPreferences.getString("token", null)))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            respo = response.toString();
                            new getDataAsync().execute();
                        }

                        @Override
                        public void onError(ANError error) {

                            if (error.toString().contains("Unable to resolve host")) {
                            }
                        }
                    });
        }

        // With launch extras naming another basket than the stored one, a second request fetches
        // basketID from the intent. Its lines add to the same counter as the first response.
        if (bundle != null && basketID != loginPreferences.getInt("basketID", 1)) {
            // The visit flag from the launch extras, not the "visitor" preference, decides whether
            // this second request carries the Authorization header.
            if (visit) {
                AndroidNetworking.get(ApiClient.BASE_URL + "basket/" + basketID)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                respo = response.toString();
                                new getDataAsync().execute();
                            }

                            @Override
                            public void onError(ANError error) {

                                if (error.toString().contains("Unable to resolve host")) {
                                }
                            }
                        });
            } else {
                AndroidNetworking.get(ApiClient.BASE_URL + "basket/" + basketID)
                        .addHeaders("Authorization", "Token " + (loginPreferences.getString("token", null)))
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                respo = response.toString();
                                new getDataAsync().execute();
                            }

                            @Override
                            public void onError(ANError error) {

                                if (error.toString().contains("Unable to resolve host")) {
                                }
                            }
                        });
            }
        }


    }

    /**
     * Parses respo in the background and counts the "lines" entries that have "amount", summing
     * their amounts into donation. onPostExecute then shows counter on the UI thread. If "lines"
     * is missing or the JSON is invalid, the exception is printed and the unchanged counter is
     * still displayed.
     */
    static class getDataAsync extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject jsonObject;

            try {
                // respo is read when the task runs, not when it was started. Example: lines
                // [{amount:5},{amount:10},{id:3}] add 2 to counter and 15.0 to donation, and the
                // third entry is skipped.
                jsonObject = new JSONObject(respo);

                JSONArray donations = jsonObject.getJSONArray("lines");

                if (donations.length() > 0) {
                    for (int i = 0; i < donations.length(); i++) {
                        if (donations.getJSONObject(i).has("amount")) {

                            donation += donations.getJSONObject(i).getDouble("amount");
                            counter++;

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Shows the running total, which includes lines from both basket responses when
            // setCart sent two requests.
            noOfDonations.setText(String.valueOf(counter));
        }
    }

}
