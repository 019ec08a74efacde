/*
 * Shows one scrolling list of projects fetched from the server's home-projects endpoint. onCreate
 * sets up the toolbar and the list view, then getProjects sends an asynchronous GET. The response
 * text is stored in respo and read by getDataAsync, which parses it off the main thread into
 * allProjectsData. onPostExecute then builds the adapter and attaches it, so the list stays empty
 * until both the request and the parsing have finished. A failed request shows a toast only when
 * the host could not be resolved.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    RecyclerView projects_RV;
    /**
     * Raw JSON text of the last response, written by the request callback just before the
     * background task starts and read by that task.
     */
    String respo;
    ListOfProjectsAdapter adapter;
    /**
     * Filled on the background thread and read in onPostExecute. It stays null if the response was
     * missing or could not be parsed, and it is passed to the adapter as it is.
     */
    private ArrayList<Project> allProjectsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setToolBar();
        projects_RV = findViewById(R.id.projects_search);
        // The list is filled only through this request, so it is started as soon as the view
        // exists.
        getProjects();
    }

    public void getProjects() {
        AndroidNetworking.initialize(this);
        AndroidNetworking.get(ApiClient.BASE_URL + "home-projects").
                setPriority(Priority.HIGH).
                build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The body is kept as text because the task takes no parameters and reads
                        // it through the outer field.
                        respo = response.toString();
                        new getDataAsync().execute();

                    }


                    @Override
                    public void onError(ANError anError) {

                        // Errors are matched by message text, so only DNS failures give the user
                        // feedback and every other error leaves the list empty with no message.
                        if (anError.toString().contains("Unable to resolve host")) {
                            Toast.makeText(SearchActivity.this, getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar myToolbar = findViewById(R.id.toolbar);
        //set the color of toolbar arrow
        myToolbar.getNavigationIcon().setColorFilter(this.getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /////////get data async//////////
    class getDataAsync extends AsyncTask<Void, Integer, Void> {

        public getDataAsync() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            if (respo != null) {
                try {
                    // FirstFragment's parsing gathers every project it is given into its list.
                    FirstFragment parser = new FirstFragment();
                    JSONObject response = new JSONObject(respo);

                    // Sections are parsed in a fixed order: right-side, then latest, then
                    // carousel. A missing key is skipped instead of failing, so a response with
                    // only latest_projects and carousel_projects still yields both.
                    if (response.has("right_side_project")) {
                        parser.fillProject(response.getJSONArray("right_side_project"));
                    }

                    if (response.has("latest_projects")) {
                        parser.fillProject(response.getJSONArray("latest_projects"));
                    }
                    if (response.has("carousel_projects")) {
                        parser.fillProject(response.getJSONArray("carousel_projects"));
                    }
                    // If any section throws JSONException, this assignment is skipped and
                    // allProjectsData keeps its previous value, which is null on the first run,
                    // even when earlier sections parsed.
                    allProjectsData = parser.allProjectsData;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, which is why the views are touched here and not in
            // doInBackground.
            adapter = new ListOfProjectsAdapter(SearchActivity.this, allProjectsData, SearchActivity.this);
            projects_RV.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
            projects_RV.setAdapter(adapter);
        }
    }
}
