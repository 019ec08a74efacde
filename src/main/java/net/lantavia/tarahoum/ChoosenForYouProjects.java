/*
 * Loads the home project feed and lists its projects in a vertical RecyclerView with
 * swipe-to-refresh. getProjects sends a GET request and stores the raw JSON text in respo.
 * getDataAsync then parses that text off the main thread: it rebuilds the four project lists and
 * calls fillProject once for each section key found. Back on the main thread it binds
 * allProjectsData to a new ListOfProjectsAdapter. Only latest_projects entries reach
 * allProjectsData, so only they are shown. respo and the lists are fields shared between the
 * network callback, the background parse and the UI step, and each run replaces the lists.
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

public class ChoosenForYouProjects extends Fragment {
    RecyclerView recyclerView;
    ListOfProjectsAdapter adapter;

    /**
     * Raw text of the last successful response. It is written in onResponse and read by
     * getDataAsync, which parses it again from scratch on every run.
     */
    String respo;
    /**
     * The list handed to the adapter. Only section 2 (latest_projects) adds to it.
     */
    ArrayList<Project> allProjectsData = new ArrayList<Project>();
    ArrayList<Project> rightSideProjectsData = new ArrayList<Project>();
    ArrayList<Project> latestProjectsData = new ArrayList<Project>();
    ArrayList<Project> carouselProjectsData = new ArrayList<Project>();

    /**
     * The arrays last taken from the response, one per section key. They keep their old values
     * when a later response lacks that key.
     */
    JSONArray right_side_project_jsonArray;
    JSONArray latest_projects_jsonArray;
    JSONArray carousel_projects_jsonArray;

    /**
     * Spinner shared by the first load, swipe refreshes and the network callbacks that turn it
     * off.
     */
    SwipeRefreshLayout mySwipeRefreshLayout;
    public ChoosenForYouProjects() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_choosen_for_you, container, false);

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(
                R.color.GreenColor,
                R.color.GrayColor,
                R.color.BlueColor,
                R.color.BlackColor);

        // The request is asynchronous, so its result reaches the screen only later through
        // getDataAsync.onPostExecute, which uses the recyclerView assigned below.
        getProjects();
        recyclerView = rootView.findViewById(R.id.project_overview_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner stays on for the first load, until onResponse or onError turns it off.
        mySwipeRefreshLayout.setRefreshing(true);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getProjects();
                        // This stops the spinner 4000 ms after a swipe even when no answer has
                        // come.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mySwipeRefreshLayout.isRefreshing()) {
                                    mySwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }, 4000);
                    }
                }
        );

        // getProjects also calls initialize before every request, so the first request from
        // onCreateView does not rely on this call.
        AndroidNetworking.initialize(getContext());

    }

    /**
     * Turns each element of array into a Project and adds it to the list picked by section: 1 is
     * right side, 2 is latest plus allProjectsData, 3 is carousel. Any other value drops the project.
     * Keys missing from the JSON leave that field unset. Numbers are stored as text: amount 150
     * read with getInt gives "150", while remaining_amount 150 read with getDouble gives "150.0".
     * A JSONException skips only that element.
     */
    void fillProject(JSONArray array, int section){
        for (int i = 0; i < array.length(); i++) {

            Project project = new Project();
            try {
                if (array.getJSONObject(i).has("id")) {
                    project.setId(String.valueOf(array.getJSONObject(i).getInt("id")));
                }
                if (array.getJSONObject(i).has("name_ar")) {
                    project.setName_ar(array.getJSONObject(i).getString("name_ar"));
                }
                if (array.getJSONObject(i).has("completed")) {
                    project.setCompleted(String.valueOf(array.getJSONObject(i).getInt("completed")));
                }
                if (array.getJSONObject(i).has("close_date")) {
                    project.setClose_date(array.getJSONObject(i).getString("close_date"));
                }
                if (array.getJSONObject(i).has("project_type")) {
                    project.setProject_type(String.valueOf(array.getJSONObject(i).getInt("project_type")));
                }
                if (array.getJSONObject(i).has("amount")) {
                    project.setAmount(String.valueOf(array.getJSONObject(i).getInt("amount")));
                }
                if (array.getJSONObject(i).has("remaining_amount")) {
                    project.setRemaining_amount(String.valueOf(array.getJSONObject(i).getDouble("remaining_amount")));
                }
                if (array.getJSONObject(i).has("total_donations")) {
                    project.setTotal_donations(String.valueOf(array.getJSONObject(i).getDouble("total_donations")));
                }
                if (array.getJSONObject(i).has("total_donators")) {
                    project.setTotal_donators(String.valueOf(array.getJSONObject(i).getInt("total_donators")));
                }
                if (array.getJSONObject(i).has("options_has_goal")) {
                    project.setOptions_has_goal(String.valueOf(array.getJSONObject(i).getBoolean("options_has_goal")));
                }
                if (array.getJSONObject(i).has("first_image")) {
                    project.setFirst_image(array.getJSONObject(i).getString("first_image"));
                }
                // The chosen language's description always goes into the _ar field. With English
                // on, it holds specification_description_en.
                if (MainActivity.languagePref.getBoolean("English", false)) {
                    if (array.getJSONObject(i).has("specification_description_en")) {
                        project.setSpecification_description_ar(array.getJSONObject(i).getString("specification_description_en"));
                    }
                } else {
                    if (array.getJSONObject(i).has("specification_description_ar")) {
                        project.setSpecification_description_ar(array.getJSONObject(i).getString("specification_description_ar"));
                    }
                }

                // options is read as a string and parsed again, so it is accepted either as a JSON
                // array or as a string holding one. A JSON null here becomes "null", which does
                // not parse as an array and drops the whole project through the catch below. A
                // missing key or an empty array gives hasOptions "0".
                if (!array.getJSONObject(i).has("options")) {
                    project.setHasOptions("0");
                } else {
                    JSONArray options = new JSONArray(array.getJSONObject(i).getString("options"));
                    if (options.length() > 0) {
                        project.setHasOptions("1");
                        ArrayList<Option> projectOptions = new ArrayList<Option>();
                        for (int j = 0; j < options.length(); j++) {
                            Option option = new Option();
                            if (options.getJSONObject(j).has("id")) {
                                option.setId(String.valueOf(options.getJSONObject(j).getInt("id")));
                            }
                            if (MainActivity.languagePref.getBoolean("English", false)) {
                                if (options.getJSONObject(j).has("name_en")) {
                                    option.setName_ar(options.getJSONObject(j).getString("name_en"));
                                }
                            } else {
                                if (options.getJSONObject(j).has("name_ar")) {
                                    option.setName_ar(options.getJSONObject(j).getString("name_ar"));
                                }
                            }

                            // status, order and amount are kept as their JSON text, so an amount
                            // of 50 is stored as "50".
                            if (options.getJSONObject(j).has("status")) {
                                option.setStatus(options.getJSONObject(j).getString("status"));
                            }
                            if (options.getJSONObject(j).has("order")) {
                                option.setOrder(options.getJSONObject(j).getString("order"));
                            }
                            if (options.getJSONObject(j).has("amount")) {
                                option.setAmount(options.getJSONObject(j).getString("amount"));
                            }
                            projectOptions.add(option);
                        }
                        project.setOptions(projectOptions);
                    } else {
                        project.setHasOptions("0");
                    }
                }

                // Section 2 adds the same Project object to two lists.
                if (section == 1) {
                    rightSideProjectsData.add(project);

                } else if (section == 2) {
                    latestProjectsData.add(project);
                    allProjectsData.add(project);
                } else if (section == 3) {
                    carouselProjectsData.add(project);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on first display and on every swipe. Each call starts a new request, and its response
     * starts a new getDataAsync.
     */
    public void getProjects(){

        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "home-projects?mobile=True")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        respo=response.toString();

                        new ChoosenForYouProjects.getDataAsync().execute();
                        // The spinner is turned off as soon as parsing starts, before the new
                        // adapter is set.
                        mySwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) {
                            return;
                        }
                        mySwipeRefreshLayout.setRefreshing(false);
                        // Only host-resolution failures show a message. Other errors show nothing.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }




    /**
     * Inner class, so it reads respo and writes the list fields of the fragment that started it.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {


            if (respo != null) {
                try {
                    // Fresh lists on each run make a refresh replace the old projects instead of
                    // adding to them. The current adapter keeps showing the old list until
                    // onPostExecute sets a new one.
                    allProjectsData = new ArrayList<>();
                    rightSideProjectsData = new ArrayList<>();
                    latestProjectsData = new ArrayList<>();
                    carouselProjectsData = new ArrayList<>();

                    JSONObject obj =new JSONObject(respo);

                    // Sections are filled in the order right side, latest, carousel. A missing key
                    // leaves that list empty, and a respo that does not parse leaves all four
                    // lists empty.
                    if(obj.has("right_side_project")){
                        right_side_project_jsonArray = (JSONArray) obj.get("right_side_project");
                        fillProject(right_side_project_jsonArray, 1);
                    }
                    if(obj.has("latest_projects")){
                        latest_projects_jsonArray = (JSONArray) obj.get("latest_projects");
                        fillProject(latest_projects_jsonArray, 2);
                    }
                    if(obj.has("carousel_projects")){
                        carousel_projects_jsonArray = (JSONArray) obj.get("carousel_projects");
                        fillProject(carousel_projects_jsonArray, 3);
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity. Without this check
            // getActivity() below would be null.
            if (!isAdded()) {
                return;
            }

            // A new adapter is built on every load instead of updating the existing one.
            adapter= new ListOfProjectsAdapter(getActivity().getApplicationContext(), allProjectsData, getContext());
            recyclerView.setAdapter(adapter);

        }

    }


}
