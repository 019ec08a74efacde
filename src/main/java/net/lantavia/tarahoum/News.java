/*
 * Shows the news feed as a scrolling list that the user can refresh by swiping down. getNews
 * requests the whole news array and keeps its JSON text in respo. It then starts getDataAsync,
 * which rebuilds allNewsData in the background through fillNews and puts a new NewsAdapter on the
 * RecyclerView on the main thread. The same chain runs for the first load from onCreate and for
 * each swipe refresh.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class News extends AppCompatActivity {

    SwipeRefreshLayout mySwipeRefreshLayout;

    RecyclerView recyclerView;

    NewsAdapter adapter;

    /**
     * JSON text of the latest successful response; it carries the data from the network callback
     * to getDataAsync, which skips parsing while it is still null.
     */
    String respo;

    /**
     * Replaced with a new list at the start of each parse, so an adapter built from an earlier
     * load keeps its own list.
     */
    ArrayList<Project> allNewsData = new ArrayList<Project>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.wrap with the language code "ar";
        // attachBaseContext runs before onCreate, so this happens before any layout or string is
        // loaded.
        super.attachBaseContext(LocaleHelper.wrap(newBase,"ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setToolBar();

        mySwipeRefreshLayout = findViewById(R.id.swiperefresh);

        mySwipeRefreshLayout.setColorSchemeResources(R.color.GreenColor,R.color.GrayColor,R.color.BlueColor,R.color.BlackColor);

        // The spinner stays on until the first answer arrives; onResponse or onError turns it off.
        mySwipeRefreshLayout.setRefreshing(true);

        // getNews runs before the AndroidNetworking.initialize call below; this works because
        // getNews initializes the library itself.
        getNews();

        recyclerView = findViewById(R.id.news_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // set the layout manager to our recycler view
        recyclerView.setLayoutManager(layoutManager);

        mySwipeRefreshLayout.setRefreshing(true);

        // A swipe reruns the whole load, and the spinner the swipe shows is cleared by onResponse
        // or onError.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });

        AndroidNetworking.initialize(getApplicationContext());
    }


    /**
     * Turns each element of the array into a Project and appends it to allNewsData. An absent key
     * leaves the matching field unset. A JSONException, for example when an element is not an
     * object or "id" is not an int, drops only that element and the loop goes on. For [{"id": 12,
     * "name_ar": "x"}] one Project is added with id "12" and name "x".
     */
    void fillNews(JSONArray response){
        for(int i = 0 ; i < response.length() ; i++){
            Project project = new Project();
            try {
                if(response.getJSONObject(i).has("id")){
                    project.setId(String.valueOf(response.getJSONObject(i).getInt("id")));
                }
                if(response.getJSONObject(i).has("name_ar")){
                    project.setName_ar(response.getJSONObject(i).getString("name_ar"));
                }
                if(response.getJSONObject(i).has("description_ar")){
                    project.setBrief_description_ar(response.getJSONObject(i).getString("description_ar"));
                }
                if(response.getJSONObject(i).has("event_date")){
                    // The event date is kept in the close_date field, and NewsDetails reads it
                    // back from there.
                    project.setClose_date(response.getJSONObject(i).getString("event_date"));
                }
                if(response.getJSONObject(i).has("first_image")){
                    project.setFirst_image(response.getJSONObject(i).getString("first_image"));
                }
                allNewsData.add(project);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the full news array. On success the raw JSON text is saved and parsed off the main
     * thread. On error, the spinner stops and a host-resolution failure shows its own message.
     */
    public void getNews() {
        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.get(ApiClient.BASE_URL + "news")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        respo = response.toString();
                        Log.i("","onResponse: response= "+respo);
                        new getDataAsync().execute();
                        // The spinner stops as soon as the response arrives, while parsing and the
                        // adapter swap may still be running.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(ANError anError) {
                        mySwipeRefreshLayout.setRefreshing(false);
                        // The failure is detected by matching the error text; any other error
                        // shows the server's error body.
                        if(anError.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setToolBar() {
        // getSupportActionBar and getNavigationIcon are used without null checks, so the theme
        // must supply an action bar and the toolbar must have a navigation icon.
        getSupportActionBar().hide();
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts Home as a new screen and finishes this one, instead of returning through
                // the back stack.
                Intent intent=new Intent(getApplicationContext(),Home.class);
                startActivity(intent);
                finish();

            }
        });
    }

    class getDataAsync extends AsyncTask<Void,Integer,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            if(respo !=null){

                try {
                    // A fresh list keeps a refresh from appending to the items of the previous
                    // load.
                    allNewsData = new ArrayList<>();

                    JSONArray response= new JSONArray(respo);
                    fillNews(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so it may touch the RecyclerView; News.this serves as both
            // contexts the adapter takes.
            adapter = new NewsAdapter(News.this,allNewsData ,News.this);
            recyclerView.setAdapter(adapter);
        }
    }
}
