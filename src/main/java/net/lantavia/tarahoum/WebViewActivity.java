/*
 * Hosts a payment flow in a WebView, loading either markup or an address taken from the intent
 * extras. A WebViewClient watches each navigation and sets gotohome once a URL matching the
 * payment-result patterns appears, while still letting the WebView load every page itself. The
 * toolbar's back arrow checks that flag: it opens Home only after a match, and otherwise shows a
 * wait message and stays on the page.
 */
package net.lantavia.tarahoum;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Read from the "gateway" extra and 0 when absent, so the page is then loaded as an address.
     */
    int paymentGate;
    /**
     * Starts false and is only ever set to true, so once a result page is seen, later navigation
     * does not lock the arrow again.
     */
    Boolean gotohome = false;
    String urlAddress;
    private SharedPreferences.Editor loginPrefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setToolBar();
        Bundle extras = getIntent().getExtras();
        // Without extras, urlAddress stays null and paymentGate stays 0, so loadUrl receives null.
        if(extras!= null){
            urlAddress = extras.getString("url");
            paymentGate= extras.getInt("gateway");
        }
        loginPrefsEditor = MainActivity.loginPreferences.edit();

        WebView myWebView = findViewById(R.id.webView);
        myWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = myWebView.getSettings();
        // Script is enabled for every page this view loads, including pages reached by navigation.
        webSettings.setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                if(url.contains("donations-portal.example/payment/")||
                        url.equals("https://api.donations-portal.example/api/v1/migs-postBasketIDResponsense")||
                        url.contains("postBasketIDRes")){
                    gotohome= true;
                }
                return false;
            }

            // Variant for API 21 and above with the same check. Both variants are kept because the
            // platform level decides which one the system calls.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {

                    if (request.getUrl().toString().contains("donations-portal.example/payment/")
                    ||request.getUrl().equals("https://api.donations-portal.example/api/v1/migs-postBasketIDResponsense")||
                            request.getUrl().toString().contains("postBasketIDRes")) {
                        gotohome = true;
                    }
                return false;
            }
        });

        // Gateway 1 hands over the gateway's markup, gateway 0 its page address.
        if (paymentGate == 1) myWebView.loadData(this.urlAddress, "text/html", "UTF-8");
        else myWebView.loadUrl(this.urlAddress);



    }

    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar myToolbar = findViewById(R.id.toolbar);
        //set the color of toolbar arrow
        myToolbar.getNavigationIcon().setColorFilter(this.getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a result page has been seen, the arrow only shows the toast. The system
                // back button is not handled here.
                if(gotohome){
                    Intent intent = new Intent(getApplicationContext(),Home.class);
                    startActivity(intent);
                        finish();
                    }
                else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.waitTransaction),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
