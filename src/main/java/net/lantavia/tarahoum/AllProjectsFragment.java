/*
 * Loads every project from "projects?mobile=true", sorts them into static lists and shows the full
 * list in a vertical RecyclerView with swipe-to-refresh. getProjects stores the response text in
 * respo and starts getDataAsync. That task swaps in fresh static lists on a background thread and
 * calls fillProject to parse each project and its options, and its onPostExecute binds a
 * CategorizedProjectsAdapter over allProjectsData. The category lists are filled by project_type
 * alongside allProjectsData, but only allProjectsData is shown here. The swipe spinner is started
 * in onViewCreated and cleared by the response, by the error handler or by a 4 second timeout
 * after a manual refresh.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class AllProjectsFragment extends Fragment {

    CategorizedProjectsAdapter adapter;
    RecyclerView recyclerView;
    String respo;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Static, so these lists are shared by all instances and outlive the fragment; getDataAsync
     * assigns a new empty list to each one before every parse.
     */
    static ArrayList<Project> allProjectsData = new ArrayList<>();
    static ArrayList<Project> careProjects = new ArrayList<>();
    static ArrayList<Project> mosqueProjects = new ArrayList<>();
    static ArrayList<Project> EgazaProjects = new ArrayList<>();
    static ArrayList<Project> sadakaProjects = new ArrayList<>();
    static ArrayList<Project> wakafatProjects = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_all_projects, container, false);
        mySwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.GreenColor, R.color.GrayColor, R.color.BlueColor, R.color.BlackColor);
        // The request is only started here; its result is bound in getDataAsync.onPostExecute,
        // after recyclerView has been assigned below.
        getProjects();
        recyclerView=view.findViewById(R.id.project_overview_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner shows until the first answer: onResponse or onError clears it.
        mySwipeRefreshLayout.setRefreshing(true);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getProjects();
                        // After 4000 ms this stops the spinner if no answer has stopped it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mySwipeRefreshLayout.isRefreshing())
                                    mySwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 4000);
                    }
                }
        );
        AndroidNetworking.initialize(getContext());
    }
    /**
     * Walks the project array, copying each present key into a Project, attaching any options and
     * then adding the project to allProjectsData and to one category list. The filter uses the
     * non-short-circuit |, so completed, remaining_amount and amount are all read for every
     * element. An element missing any of the three throws JSONException, is caught below and never
     * reaches a list, and the loop moves on.
     */
    void fillProject(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Project project = new Project();
            try {
                // skip projects that are fully completed with nothing left to collect
                if (!(!String.valueOf(array.getJSONObject(i).getInt("completed")).equals("100") |
                        !String.valueOf(array.getJSONObject(i).getInt("remaining_amount")).equals("0")
                        | !String.valueOf(array.getJSONObject(i).getInt("amount")).equals("0")))
                    continue;
                // Reaching here means at least one of the three values differs. For example,
                // completed 100, remaining_amount 0 and amount 500 pass this filter, but the
                // completed check at the end still leaves that project out.
                if (array.getJSONObject(i).has("id"))
                    project.setId(String.valueOf(array.getJSONObject(i).getInt("id")));
                if (array.getJSONObject(i).has("name_ar"))
                    project.setName_ar(array.getJSONObject(i).getString("name_ar"));
                if (array.getJSONObject(i).has("completed"))
                    project.setCompleted(String.valueOf(array.getJSONObject(i).getInt("completed")));
                if (array.getJSONObject(i).has("close_date"))
                    project.setClose_date(array.getJSONObject(i).getString("close_date"));
                if (array.getJSONObject(i).has("project_type"))
                    project.setProject_type(String.valueOf(array.getJSONObject(i).getInt("project_type")));
                // amount is read as an int, so 500 is stored as "500".
                if (array.getJSONObject(i).has("amount"))
                    project.setAmount(String.valueOf(array.getJSONObject(i).getInt("amount")));
                // remaining_amount is stored through getDouble, so 250 becomes "250.0", while the
                // filter above read the same key with getInt.
                if (array.getJSONObject(i).has("remaining_amount"))
                    project.setRemaining_amount(String.valueOf(array.getJSONObject(i).getDouble("remaining_amount")));
                if (array.getJSONObject(i).has("total_donations"))
                    project.setTotal_donations(String.valueOf(array.getJSONObject(i).getDouble("total_donations")));
                if (array.getJSONObject(i).has("total_donators"))
                    project.setTotal_donators(String.valueOf(array.getJSONObject(i).getInt("total_donators")));
                if (array.getJSONObject(i).has("options_has_goal"))
                    project.setOptions_has_goal(String.valueOf(array.getJSONObject(i).getBoolean("options_has_goal")));
                if (array.getJSONObject(i).has("first_image"))
                    project.setFirst_image(array.getJSONObject(i).getString("first_image"));
                if (array.getJSONObject(i).has("brief_description_ar"))
                    project.setBrief_description_ar(array.getJSONObject(i).getString("brief_description_ar"));
                if (array.getJSONObject(i).has("category"))
                    project.setCategory(String.valueOf(array.getJSONObject(i).getInt("category")));
                if (array.getJSONObject(i).has("target_description_ar"))
                    project.setTarget_description_ar(array.getJSONObject(i).getString("target_description_ar"));
                if (array.getJSONObject(i).has("specification_description_ar"))
                    project.setSpecification_description_ar(array.getJSONObject(i).getString("specification_description_ar"));
                if (array.getJSONObject(i).has("specified_option_block"))
                    project.setSpecified_option_block(String.valueOf(array.getJSONObject(i).getBoolean("specified_option_block")));
                if (array.getJSONObject(i).has("close_type"))
                    project.setClose_type(String.valueOf(array.getJSONObject(i).getInt("close_type")));
                if (array.getJSONObject(i).has("status"))
                    project.setStatus(String.valueOf(array.getJSONObject(i).getInt("status")));
                String optionsList;
                JSONArray optionsArray;
                // "options" holds a nested array; getString returns its JSON text, which is parsed
                // again into optionsArray. A non-empty array sets hasOptions to "1" and attaches
                // one Option per element. An empty or absent array sets "0" and leaves the options
                // unset.
                if (array.getJSONObject(i).has("options")) {
                    optionsList = array.getJSONObject(i).getString("options");
                    optionsArray = new JSONArray(optionsList);
                    if (optionsArray.length() > 0) {
                        project.setHasOptions("1");
                        ArrayList<Option> options = new ArrayList<>();
                        for (int j = 0; j < optionsArray.length(); j++) {
                            Option option = new Option();
                            if (optionsArray.getJSONObject(j).has("id"))
                                option.setId(String.valueOf(optionsArray.getJSONObject(j).getInt("id")));
                            if (optionsArray.getJSONObject(j).has("name_ar"))
                                option.setName_ar(optionsArray.getJSONObject(j).getString("name_ar"));
                            if (optionsArray.getJSONObject(j).has("status"))
                                option.setStatus(optionsArray.getJSONObject(j).getString("status"));
                            if (optionsArray.getJSONObject(j).has("order"))
                                option.setOrder(optionsArray.getJSONObject(j).getString("order"));
                            if (optionsArray.getJSONObject(j).has("amount"))
                                option.setAmount(optionsArray.getJSONObject(j).getString("amount"));
                            options.add(option);
                        }
                        project.setOptions(options);
                    } else {
                        project.setHasOptions("0");
                    }
                } else {
                    project.setHasOptions("0");
                }
                // Only projects whose completed value is not 100 are listed. Each one goes into
                // allProjectsData and into one category list by project_type: 0 into
                // mosqueProjects, 1 into careProjects, 2 into EgazaProjects, 3 into sadakaProjects
                // and any other value into wakafatProjects, so type 7 lands in wakafatProjects.
                if (!String.valueOf(array.getJSONObject(i).getInt("completed")).equals("100")) {
                    allProjectsData.add(project);
                    if (String.valueOf(array.getJSONObject(i).getInt("project_type")).equals("0")) mosqueProjects.add(project);
                    else if(String.valueOf(array.getJSONObject(i).getInt("project_type")).equals("1"))
                        careProjects.add(project);
                    else if(String.valueOf(array.getJSONObject(i).getInt("project_type")).equals("2"))
                        EgazaProjects.add(project);
                    else if(String.valueOf(array.getJSONObject(i).getInt("project_type")).equals("3"))
                        sadakaProjects.add(project);
                    else wakafatProjects.add(project);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests all projects; on success the text goes into respo, parsing starts in getDataAsync
     * and the spinner stops at once, before the parsing has finished.
     */
    public void  getProjects(){
        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "projects?mobile=true")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        respo=response.toString();
                        new getDataAsync().execute();
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onError(ANError error) {
                        // The error can arrive after the fragment is detached, when getContext and
                        // getResources can no longer be used, so the error is dropped then.
                        if (!isAdded()) {
                            return;
                        }
                        mySwipeRefreshLayout.setRefreshing(false);
                        // Only a failure whose text contains this substring gets the CheckInternet
                        // message; any other failure shows the error body from the response.
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Parses respo off the main thread and binds the result on it; each run rebuilds every static
     * list from scratch.
     */
    class  getDataAsync extends AsyncTask<Void,Integer,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Guards against a run with no response text yet; in that case the static lists are
            // left exactly as they were.
            if ((respo != null)) {
                try {
                    // Fresh lists are assigned before parsing, so a refresh does not append a
                    // second copy of every project from the previous response.
                    allProjectsData = new ArrayList<>();
                    careProjects = new ArrayList<>();
                    mosqueProjects =  new ArrayList<>();
                    EgazaProjects =  new ArrayList<>();
                    sadakaProjects =  new ArrayList<>();
                    wakafatProjects =  new ArrayList<>();
                    // If the top-level text is not a JSON array, the exception is printed and the
                    // new lists stay empty, so the next bind shows no projects.
                    JSONArray array = new JSONArray(respo);
                    fillProject(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can finish after the fragment is detached, when getActivity would return
            // null, so binding is skipped then.
            if (!isAdded()) {
                return;
            }
            // Only allProjectsData is shown; the adapter receives both the activity's base context
            // and the fragment's context.
            adapter = new CategorizedProjectsAdapter(getActivity().getBaseContext(), allProjectsData, getContext());
            recyclerView.setAdapter(adapter);
        }
    }
}
