/*
 * Lists the user's notifications and opens the item each one points to. getNotification loads the
 * list through a Retrofit call and shows it with NotificationsAdapter, whose row taps come back to
 * onNotificationClicked. A "project" tap opens ProjectDetails by id at once. A "news" tap stores
 * the id in news_id, downloads the whole news array with getNews, rebuilds allNewsData in
 * getDataAsync and opens NewsDetails for the entry whose id matches. news_id is set before the
 * download starts, so it is ready when the result is matched.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;
import java.util.List;

import net.lantavia.tarahoum.network.ApiClient;
import net.lantavia.tarahoum.network.ApiInterface;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity implements NotificationsAdapter.OnNotificationClickListener {
    RecyclerView notification_Rv ;

    ProgressBar progressBar;

    /**
     * Id of the news item to open once the download finishes. Each news tap overwrites it, so if
     * two downloads overlap, both results are matched against the latest tap's id.
     */
    private String news_id;

    /**
     * JSON text of the last news response, handed from the network callback to getDataAsync.
     */
    String respo;

    /**
     * Never cleared, so each news tap appends the full list again. openNews opens the first
     * match, so duplicates do not change which item opens.
     */
    ArrayList<Project> allNewsData = new ArrayList<Project>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setToolBar();

        notification_Rv = findViewById(R.id.notification_RV);
        progressBar = findViewById(R.id.progress_bar);

        getNotification();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase,"ar"));
    }

    void getNotification(){
        // The bar stays visible until the call answers, and each of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<NotificationResponse>> call = apiInterface.getNotification();

        call.enqueue(new Callback<List<NotificationResponse>>() {
            @Override
            public void onResponse(Call<List<NotificationResponse>> call, Response<List<NotificationResponse>> response) {
                progressBar.setVisibility(View.GONE);
                // A non-2xx reply or a null body leaves the list as it was and shows no message.
                if(response.isSuccessful() && response.body() != null){
                    NotificationsAdapter newsAdapter = new NotificationsAdapter(NotificationActivity.this,
                            response.body(),NotificationActivity.this::onNotificationClicked);
                    notification_Rv.setAdapter(newsAdapter);
                    // The layout manager is set only here, so the RecyclerView has none until the
                    // first successful load.
                    notification_Rv.setLayoutManager(new LinearLayoutManager(NotificationActivity.this) );

                }
            }

            @Override
            public void onFailure(Call<List<NotificationResponse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A network failure shows the Throwable's message as a long toast.
                Toast.makeText(NotificationActivity.this, t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the news screens, navigation here returns through the back stack.
                NotificationActivity.this.onBackPressed();

            }
        });
    }

    @Override
    public void onNotificationClicked(String notificationId, String type) {

        // Types other than "project" and "news" are ignored.
        if(type.equals("project")){
            Intent intent = new Intent(NotificationActivity.this,ProjectDetails.class);
            intent.putExtra("id",notificationId);
            startActivity(intent);

        }
        if(type.equals("news")){
            news_id = notificationId;
            getNews(notificationId);
        }

    }

    /**
     * Same mapping as News.fillNews, but it appends to allNewsData without resetting it first.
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
     * The request fetches the whole news array; the wanted item is picked afterwards through
     * news_id.
     */
    public void getNews(String id) {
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
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only a host-resolution failure shows a message; any other error gives no
                        // feedback on screen.
                        if(anError.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Opens NewsDetails for the first Project whose id equals news_id and stops; with no match
     * nothing opens. For news_id "12" and ids "5", "12", "12", the second entry is sent.
     */
    private void openNews(List<Project> projects){
        for(int i = 0  ; i < projects.size() ; i++){
            if(projects.get(i).getId().equals(news_id)){
                Intent intent = new Intent(NotificationActivity.this,NewsDetails.class);
                intent.putExtra("project",projects.get(i));
                startActivity(intent);
                break;
            }
        }
    }

    class getDataAsync extends AsyncTask<Void,Integer,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if(respo !=null){
                try {
                    // Starting from a new list keeps entries from earlier taps out of the search.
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
            if(allNewsData != null){
                openNews(allNewsData);
            }
        }
    }
}
