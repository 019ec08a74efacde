/*
 * Lists the home screen's projects in a vertical RecyclerView with pull-to-refresh. getProjects
 * fetches one JSON object holding three project sections and saves its text in respo. getDataAsync
 * parses it on a background thread through fillProject into per-section lists, then builds a
 * ListOfProjectsAdapter from allProjectsData on the main thread. Every load, the first one and
 * every swipe refresh, replaces the four lists and the adapter. The refresh indicator is cleared
 * when a response or error arrives, or after 4000 ms following a swipe.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostNeededProjects extends Fragment {

    /**
     * Last raw section arrays, kept as fields by getDataAsync.
     */
    JSONArray right_side_project_jsonArray, latest_projects_jsonArray, carousel_projects_jsonArray;
    /**
     * What the list shows: right-side projects followed by carousel projects. Latest projects are
     * not included.
     */
    ArrayList<Project> allProjectsData = new ArrayList<Project>();
    ArrayList<Project> rightSideProjectsData = new ArrayList<Project>();
    ArrayList<Project> latestProjectsData = new ArrayList<Project>();
    ArrayList<Project> carouselProjectsData = new ArrayList<Project>();
    /**
     * Body text of the last home-projects response, read by getDataAsync.
     */
    String respo;
    SwipeRefreshLayout  mySwipeRefreshLayout;
    ListOfProjectsAdapter adapter;
    RecyclerView recyclerView;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_most_needed_projects, container, false);

        mySwipeRefreshLayout =  v.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.GreenColor, R.color.GrayColor, R.color.BlueColor, R.color.BlackColor);
        // Starts the first load at once. The adapter is attached only later, in
        // getDataAsync.onPostExecute.
        getProjects();

        recyclerView = v.findViewById(R.id.most_needed_project_overview_recycler);

        // Create vertical linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());

        // Set vertical orientation
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Set layout for RecyclerView
        recyclerView.setLayoutManager(layoutManager);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the indicator for the first load. getProjects' callbacks turn it off.
        mySwipeRefreshLayout.setRefreshing(true);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {

                        // fetch and parse the projects again
                        getProjects();
                        // Stops a swipe's indicator after 4000 ms even if no answer arrived.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stop animation (This will be after 4 seconds)
                                if (mySwipeRefreshLayout.isRefreshing()) {
                                    mySwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }, 4000); // Delay in millis
                    }
                });

        // getProjects initialises the library itself too, so this call does not need to come
        // before it.
        AndroidNetworking.initialize(getContext());


    }


    /**
     * Parses one section into Project objects. section 1 (right side) goes to rightSideProjectsData
     * and allProjectsData, 2 (latest) goes only to latestProjectsData, and 3 (carousel) goes to
     * carouselProjectsData and allProjectsData. Any other value is parsed and dropped.
     */
    void fillProject(JSONArray array, int section)
    {

        // The try sits inside the loop, so a bad entry drops only that project.
        for(int i=0; i<array.length(); i++) {

            Project data = new Project();

            try {

                // get project_id
                if (array.getJSONObject(i).has("id")) {
                    // Numbers are stored as text. Example: id 42 becomes "42" and amount 1500
                    // becomes "1500".
                    data.setId(String.valueOf(array.getJSONObject(i).getInt("id")));
                }

                if (array.getJSONObject(i).has("name_ar")) {
                    data.setName_ar(array.getJSONObject(i).getString("name_ar"));

                }

                if (array.getJSONObject(i).has("completed")) {
                    data.setCompleted(String.valueOf(array.getJSONObject(i).getInt("completed")));
                }

                if (array.getJSONObject(i).has("close_date")) {
                    data.setClose_date(array.getJSONObject(i).getString("close_date"));
                }

                if (array.getJSONObject(i).has("project_type")) {
                    data.setProject_type(String.valueOf(array.getJSONObject(i).getInt("project_type")));
                }

                if (array.getJSONObject(i).has("amount")) {
                    data.setAmount(String.valueOf(array.getJSONObject(i).getInt("amount")));
                }

                if (array.getJSONObject(i).has("remaining_amount")) {
                    // Read as a double, so 250 becomes "250.0".
                    data.setRemaining_amount(String.valueOf(array.getJSONObject(i).getDouble("remaining_amount")));
                }

                if (array.getJSONObject(i).has("total_donations")) {
                    data.setTotal_donations(String.valueOf(array.getJSONObject(i).getDouble("total_donations")));
                }

                if (array.getJSONObject(i).has("total_donators")) {
                    data.setTotal_donators(String.valueOf(array.getJSONObject(i).getInt("total_donators")));
                }


                if (array.getJSONObject(i).has("options_has_goal")) {
                    // Stored as "true" or "false".
                    data.setOptions_has_goal(String.valueOf(array.getJSONObject(i).getBoolean("options_has_goal")));
                }


                if (array.getJSONObject(i).has("first_image")) {
                    data.setFirst_image(array.getJSONObject(i).getString("first_image"));
                }

                // Either language's description goes into the same _ar field, so the adapter reads
                // one field for both languages.
                if (MainActivity.languagePref.getBoolean("English", false) == true){
                    if (array.getJSONObject(i).has("specification_description_en")) {
                        data.setSpecification_description_ar(array.getJSONObject(i).getString("specification_description_en"));
                    }
                }
                else{
                    if (array.getJSONObject(i).has("specification_description_ar")) {
                        data.setSpecification_description_ar(array.getJSONObject(i).getString("specification_description_ar"));
                    }
                }
                if (array.getJSONObject(i).has("options")) {
                    // getString returns a nested array's JSON text and re-parsing turns it back
                    // into an array. A string value holding JSON array text parses the same way.
                    JSONArray optArray = new JSONArray(array.getJSONObject(i).getString("options"));
                    if (optArray.length() > 0) {
                        // Does this project have options
                        data.setHasOptions("1");

                        ArrayList<Option> options = new ArrayList<Option>();
                        for (int x = 0; x < optArray.length(); x++) {
                            Option opt = new Option();
                            if (optArray.getJSONObject(x).has("id")) {
                                opt.setId(String.valueOf(optArray.getJSONObject(x).getInt("id")));
                            }

                            // Option names follow the same language rule as descriptions: English
                            // when the "English" preference is true, Arabic otherwise.
                            if (MainActivity.languagePref.getBoolean("English", false) == true) {
                                if (optArray.getJSONObject(x).has("name_en")) {
                                    opt.setName_ar(optArray.getJSONObject(x).getString("name_en"));
                                }

                            } else {
                                if (optArray.getJSONObject(x).has("name_ar")) {
                                    opt.setName_ar(optArray.getJSONObject(x).getString("name_ar"));
                                }

                            }

                            if (optArray.getJSONObject(x).has("status")) {
                                // These values are read with getString, so numeric options keep
                                // their text form, for example order 2 becomes "2".
                                opt.setStatus(optArray.getJSONObject(x).getString("status"));
                            }

                            if (optArray.getJSONObject(x).has("order")) {
                                opt.setOrder(optArray.getJSONObject(x).getString("order"));
                            }

                            if (optArray.getJSONObject(x).has("amount")) {
                                opt.setAmount(optArray.getJSONObject(x).getString("amount"));
                            }

                            // add each price option to options array
                            options.add(opt);
                        }
                        data.setOptions(options);
                    } else
                        data.setHasOptions("0");

                }
                else
                {
                    data.setHasOptions("0");
                }

                if (section == 1) {
                    rightSideProjectsData.add(data);
                    allProjectsData.add(data);
                }
                else
                if (section == 2) {
                    latestProjectsData.add(data);
                }
                else
                if (section == 3) {
                    carouselProjectsData.add(data);
                    allProjectsData.add(data);
                }
            }
            catch (JSONException e) {
                // The list add comes last in the try, so an item that throws is never added.
                e.printStackTrace();
            }

        }

    }

    /**
     * Fetches the home sections without auth and hands the body to getDataAsync. Both a swipe and
     * the first display call it.
     */
    public void getProjects() {

        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "home-projects?mobile=True")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        respo = response.toString();

                        new MostNeededProjects.getDataAsync().execute();

                        // Clears the indicator as soon as the body arrives, before parsing ends.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) {
                            return;
                        }
                        // Clears the indicator on every error. The CheckInternet toast covers
                        // host-resolution failures, and other errors show the server's error body.
                        mySwipeRefreshLayout.setRefreshing(false);
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                            return;
                        }
                        Toast.makeText(getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();

                        return;
                    }
                });
    }


    /**
     * Background parser for the home response. It replaces the section lists, and onPostExecute
     * swaps in a new adapter.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void> {

        protected Void doInBackground(Void... params) {

            // Parse the home projects response
            if (respo != null) {
                try {

                    // New lists are created rather than cleared, so the adapter currently shown
                    // keeps its own list while parsing runs.
                    allProjectsData = new ArrayList<Project>();
                    rightSideProjectsData = new ArrayList<Project>();
                    latestProjectsData= new ArrayList<Project>();
                    carouselProjectsData= new ArrayList<Project>();

                    JSONObject obj = new JSONObject(respo);

                    // A missing section key skips that section and leaves its list empty.
                    if(obj.has("right_side_project")) {
                        right_side_project_jsonArray = (JSONArray) obj.get("right_side_project");
                        fillProject(right_side_project_jsonArray,1);
                    }

                    if(obj.has("latest_projects")) {
                        latest_projects_jsonArray= (JSONArray) obj.get("latest_projects");
                        fillProject(latest_projects_jsonArray,2);
                    }

                    if(obj.has("carousel_projects")) {
                        carousel_projects_jsonArray = (JSONArray) obj.get("carousel_projects");
                        fillProject(carousel_projects_jsonArray,3);
                    }


                } catch (JSONException e) {
                    // A parse error keeps the lists as filled so far, and onPostExecute still
                    // shows them.
                    e.printStackTrace();
                }
            }
            return (null);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Ignores results that arrive after the fragment is detached, because getActivity
            // would then be null.
            if (!isAdded()) {
                return;
            }
            // Each load gets a fresh adapter over the new allProjectsData. Example: 1 right-side,
            // 4 latest and 3 carousel projects give 4 rows, right-side first.
            adapter = new ListOfProjectsAdapter(getActivity().getApplicationContext(), allProjectsData, getContext());
            recyclerView.setAdapter(adapter);

        }

    }
}
