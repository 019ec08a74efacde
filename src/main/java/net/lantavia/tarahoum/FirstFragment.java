/*
 * Loads the projects of one category from the server and shows them in a vertical list with
 * pull-to-refresh. onCreate reads the category number from the fragment arguments, and
 * onViewCreated starts getProjects. The reply is kept as text in respo and handed to the
 * getDataAsync task, which rebuilds allProjectsData off the main thread through fillProject. Back
 * on the main thread, the task shows the coming-soon view when the list is empty and attaches a
 * fresh CategorizedProjectsAdapter. Text fields are taken in English or Arabic according to the
 * "English" preference, but are always stored through the _ar setters.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class FirstFragment extends Fragment {

    RecyclerView recyclerView;
    CategorizedProjectsAdapter adapter;
    /**
     * Replaced by a new list at the start of each parse, so a refresh does not append to the old
     * rows.
     */
    ArrayList<Project> allProjectsData=new ArrayList<>();
    /**
     * Raw JSON array text of the last successful reply; null until one arrives.
     */
    String respo;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Category id sent as the category query parameter; stays 0 when the no-argument constructor
     * is used and no arguments are set.
     */
    int categoryNumber;
    TextView coming;
    /**
     * The framework recreates fragments through this public no-argument constructor.
     * categoryNumber is kept in the arguments, so a recreated fragment asks for the same category.
     */
    public FirstFragment(){}
   /**
    * Writes the category to the "category" argument as well as to the field, so onCreate can
    * restore it after recreation.
    */
   public FirstFragment(int categoryNumber){
        this.categoryNumber=categoryNumber;
        Bundle arguments = new Bundle();
        arguments.putInt("category", categoryNumber);
        setArguments(arguments);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_all_projects, container, false);
        mySwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // The refresh spinner cycles through these four colors.
        mySwipeRefreshLayout.setColorSchemeResources(R.color.GreenColor, R.color.GrayColor, R.color.BlueColor, R.color.BlackColor);
        // The spinner shows at once and is cleared when an answer arrives.
        mySwipeRefreshLayout.setRefreshing(true);
        recyclerView=view.findViewById(R.id.project_overview_recycler);
        // Builds the layout manager from the activity's base context, so getActivity() must be
        // non-null at this point.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        coming = view.findViewById(R.id.comingSoon);

        return view ;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field with the stored argument; without arguments the field keeps its
        // current value.
        if (getArguments() != null) {
            categoryNumber = getArguments().getInt("category");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs once per view creation; each pull-to-refresh calls the same method
        // again.
        getProjects();

        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                        getProjects();
                        // After a pull-to-refresh, the spinner is stopped after 4000 ms if no
                        // answer has cleared it.
                        new Handler().postDelayed(() -> {
                            if (mySwipeRefreshLayout.isRefreshing()) {
                                mySwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 4000);
                }
        );
    }

    /**
     * Sends GET ApiClient.BASE_URL + "projects?mobile=true&category=N". Example: category 3
     * produces "projects?mobile=true&category=3".
     */
    private void getProjects() {

        AndroidNetworking.initialize(getContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "projects?mobile=true&category="+categoryNumber)
                .setPriority(Priority.HIGH)
                .build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // The parsed array is turned back into text here and parsed again in the
                // background task.
                respo = response.toString();

                // The spinner is cleared as soon as the task starts, before parsing finishes.
                new getDataAsync().execute();
                mySwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onError(ANError error) {
                // Once the fragment is detached, getResources would throw, so the error is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                mySwipeRefreshLayout.setRefreshing(false);
                // An unresolved host shows the no-internet message; any other failure shows the
                // server's error body as the toast text.
                if(error.toString().contains("Unable to resolve host")){
                    Toast.makeText(getContext(),getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Turns each JSON object into a Project and appends it to allProjectsData. A field is copied
     * only when its key is present, and numbers and booleans are stored in their string form.
     * Example: {"id":7,"amount":100,"options_has_goal":true} gives id "7", amount "100",
     * options_has_goal "true" and hasOptions "0". A JSONException, such as a value of the wrong
     * type, skips that whole element, because the add comes last in the try. The loop then carries
     * on with the next element.
     */
    void fillProject(JSONArray array) {
        for (int j = 0; j < array.length(); j++) {
            Project project = new Project();
            try {
                if (array.getJSONObject(j).has("id")) {
                    project.setId(String.valueOf(array.getJSONObject(j).getInt("id")));
                }
                // The language preference is read again for each localized field; when "English"
                // is true, the _en keys are used.
                if (MainActivity.languagePref.getBoolean("English", false)) {
                    if (array.getJSONObject(j).has("name_en")) {
                        project.setName_ar(array.getJSONObject(j).getString("name_en"));
                    }
                } else {
                    if (array.getJSONObject(j).has("name_ar")) {
                        project.setName_ar(array.getJSONObject(j).getString("name_ar"));
                    }
                }

                if (array.getJSONObject(j).has("completed")) {
                    project.setCompleted(String.valueOf(array.getJSONObject(j).getInt("completed")));
                }

                if (array.getJSONObject(j).has("close_date")) {
                    project.setClose_date(array.getJSONObject(j).getString("close_date"));
                }

                if (array.getJSONObject(j).has("project_type")) {
                    project.setProject_type(String.valueOf(array.getJSONObject(j).getInt("project_type")));
                }

                if (array.getJSONObject(j).has("amount")) {
                    project.setAmount(String.valueOf(array.getJSONObject(j).getInt("amount")));
                }

                if (array.getJSONObject(j).has("remaining_amount")) {
                    // remaining_amount and total_donations are read as doubles, so a value of 250
                    // is stored as "250.0".
                    project.setRemaining_amount(String.valueOf(array.getJSONObject(j).getDouble("remaining_amount")));
                }

                if (array.getJSONObject(j).has("total_donations")) {

                    project.setTotal_donations(String.valueOf(array.getJSONObject(j).getDouble("total_donations")));
                }

                if (array.getJSONObject(j).has("total_donators")) {
                    project.setTotal_donators(String.valueOf(array.getJSONObject(j).getInt("total_donators")));
                }
                if (array.getJSONObject(j).has("options_has_goal")) {
                    project.setOptions_has_goal(String.valueOf(array.getJSONObject(j).getBoolean("options_has_goal")));
                }
                if (array.getJSONObject(j).has("first_image")) {
                    project.setFirst_image(array.getJSONObject(j).getString("first_image"));
                }

                if (MainActivity.languagePref.getBoolean("English", false)) {
                    if (array.getJSONObject(j).has("brief_description_en")) {
                        project.setBrief_description_ar(array.getJSONObject(j).getString("brief_description_en"));
                    }
                } else {
                    if (array.getJSONObject(j).has("brief_description_ar")) {
                        project.setBrief_description_ar(array.getJSONObject(j).getString("brief_description_ar"));
                    }
                }


                if (array.getJSONObject(j).has("category"))
                    project.setCategory(String.valueOf(array.getJSONObject(j).getInt("category")));

                if (MainActivity.languagePref.getBoolean("English", false)) {
                    if (array.getJSONObject(j).has("target_description_en")) {
                        project.setTarget_description_ar(array.getJSONObject(j).getString("target_description_en"));
                    }
                } else {
                    if (array.getJSONObject(j).has("target_description_ar")) {
                        project.setTarget_description_ar(array.getJSONObject(j).getString("target_description_ar"));
                    }
                }


                if (MainActivity.languagePref.getBoolean("English", false)) {
                    if (array.getJSONObject(j).has("specification_description_en")) {
                        project.setSpecification_description_ar(array.getJSONObject(j).getString("specification_description_en"));
                    }
                } else {
                    if (array.getJSONObject(j).has("specification_description_ar")) {
                        project.setSpecification_description_ar(array.getJSONObject(j).getString("specification_description_ar"));
                    }
                }

                if (array.getJSONObject(j).has("specified_option_block")) {
                    project.setSpecified_option_block(String.valueOf(array.getJSONObject(j).getBoolean("specified_option_block")));
                }

                if (array.getJSONObject(j).has("close_type"))
                    project.setClose_type(String.valueOf(array.getJSONObject(j).getInt("close_type")));

                if (array.getJSONObject(j).has("status"))
                    project.setStatus(String.valueOf(array.getJSONObject(j).getInt("status")));

                if (array.getJSONObject(j).has("options")) {
                    // Reading "options" with getString and parsing the result again accepts either
                    // a nested array or a string that holds one.
                    JSONArray options = new JSONArray(array.getJSONObject(j).getString("options"));
                    // hasOptions is "1" only when at least one option exists; an empty or missing
                    // options entry gives "0".
                    if (options.length() > 0) {
                        project.setHasOptions("1");
                        ArrayList<Option> options_array = new ArrayList<>();
                        for (int k = 0; k < options.length(); k++) {
                            Option option = new Option();
                            if (options.getJSONObject(k).has("id"))
                                option.setId(String.valueOf(options.getJSONObject(k).getInt("id")));
                            if (MainActivity.languagePref.getBoolean("English", false)) {
                                if (options.getJSONObject(k).has("name_en")) {
                                    option.setName_ar(options.getJSONObject(k).getString("name_en"));
                                }
                            } else {
                                if (options.getJSONObject(k).has("name_ar")) {
                                    option.setName_ar(options.getJSONObject(k).getString("name_ar"));
                                }
                            }


                            // Option status, order and amount are read with getString and kept as
                            // strings.
                            if (options.getJSONObject(k).has("status"))
                                option.setStatus(options.getJSONObject(k).getString("status"));

                            if (options.getJSONObject(k).has("order"))
                                option.setOrder(options.getJSONObject(k).getString("order"));

                            if (options.getJSONObject(k).has("amount"))
                                option.setAmount(options.getJSONObject(k).getString("amount"));

                            options_array.add(option);
                        }
                        project.setOptions(options_array);
                    } else {
                        project.setHasOptions("0");
                    }
                } else {
                    project.setHasOptions("0");
                }
                allProjectsData.add(project);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsing runs on a background thread, while onPostExecute works with views on the main
     * thread; both use the allProjectsData field.
     */
    class getDataAsync extends AsyncTask<Void, Integer, Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            if(respo!=null){
                try {
                    // Starts from an empty list; if respo cannot be parsed at all, the list stays
                    // empty.
                    allProjectsData=new ArrayList<>();
                    fillProject(new JSONArray(respo));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }


        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // The task can finish after the fragment is detached, when getActivity would be null;
            // in that case nothing is drawn.
            if (!isAdded()) {
                return;
            }

            // An empty result shows the coming-soon text in place of rows.
            if(allProjectsData.size()<1)
                coming.setVisibility(View.VISIBLE);
            else
                coming.setVisibility(View.GONE);

            // Builds a new adapter for each load instead of updating the old one.
            adapter = new CategorizedProjectsAdapter(getActivity().getBaseContext(),allProjectsData,getContext());
            // Attach the adapter to the recyclerview to populate items
            recyclerView.setAdapter(adapter);
        }
    }
}
