/*
 * Shows the logged-in user's orders fetched from the orders endpoint with status=1, using the user
 * id and token from MainActivity.loginPreferences. getOrder resets the static orders list, sends
 * the request, and parses the JSON array in the callback on the main thread. Each order's title
 * and image come from its basket lines, and its transaction id and type come from whichever
 * transaction field is set. The parsed list is then bound to a new OrdersAdapter. The swipe
 * spinner is shared by the first load, refreshes and both callbacks.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.SharedPreferences;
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
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DonationHistoryFragment extends Fragment {

    RecyclerView recyclerView;
    OrdersAdapter adapter;

    private SharedPreferences loginPreferences;

    String respo;

    /**
     * Static, so it is shared by every instance and readable from other classes. getOrder puts a
     * new list here before sending, and a response adds into whatever list is current when it
     * arrives.
     */
    public static ArrayList<Order> orders = new ArrayList<Order>();

    SwipeRefreshLayout mySwipeRefreshLayout;

    public DonationHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_donation_history, container, false);

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(
                R.color.GreenColor,
                R.color.GrayColor,
                R.color.BlueColor,
                R.color.BlackColor);

        // Taken from a static field of MainActivity, which must already be set. getOrder below
        // reads it, so this assignment has to come first.
        loginPreferences = MainActivity.loginPreferences;


        getOrder();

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

        // The spinner stays on for the first load until a response or an error turns it off.
        mySwipeRefreshLayout.setRefreshing(true);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getOrder();
                        // Stops the spinner 4000 ms after a swipe even if no answer has come.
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

    }



    public void getOrder(){

        orders = new ArrayList<Order>();

        // A missing id or token is concatenated as the text "null", giving user=null or "Token
        // null".
        AndroidNetworking.get(ApiClient.BASE_URL + "orders?status=1&user="+loginPreferences.getString("id", null))
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization","Token "+loginPreferences.getString("token", null))
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The callback can arrive after the fragment has left its activity.
                        // Without this check getActivity() below would be null.
                        if (!isAdded()) {
                            return;
                        }

                        // On a JSONException the loop stops, orders keeps the entries added so
                        // far, and the adapter and spinner steps below are skipped.
                        try {

                            for (int i = 0; i < response.length(); i++) {


                                Order order = new Order();

                                if(response.getJSONObject(i).has("id")){
                                    order.setId(String.valueOf(response.getJSONObject(i).getInt("id")));
                                }

                                if(response.getJSONObject(i).has("number")){
                                    order.setNumber(response.getJSONObject(i).getString("number"));
                                }
                                if(response.getJSONObject(i).has("created")){
                                    order.setCreated(response.getJSONObject(i).getString("created"));
                                }
                                if(response.getJSONObject(i).has("total")){
                                    // total is read as a double, so 12 is stored as "12.0".
                                    order.setTotal(String.valueOf(response.getJSONObject(i).getDouble("total")));
                                }

                                // isNull is true for both a missing key and a JSON null, so orders
                                // without a basket get no basket, image or name.
                                if(response.getJSONObject(i).isNull("basket")==false){

                                    order.setBasket(String.valueOf(response.getJSONObject(i).getJSONObject("basket").getInt("id")));
                                    JSONArray lines= response.getJSONObject(i).getJSONObject("basket").getJSONArray("lines");

                                    // Each line overwrites image and name, so the last line
                                    // holding a project or zakat wins. Lines [project A, zakat B]
                                    // give B's image and name.
                                    for (int j = 0; j < lines.length(); j++) {
                                        if(lines.getJSONObject(j).isNull("project")==false){
                                            order.setImage(lines.getJSONObject(j).getJSONObject("project").getString("first_image"));
                                            order.setName_ar(lines.getJSONObject(j).getJSONObject("project").getString("name_ar"));
                                        } else if (lines.getJSONObject(j).isNull("zakat")==false){
                                            order.setImage(lines.getJSONObject(j).getJSONObject("zakat").getString("image"));
                                            order.setName_ar(lines.getJSONObject(j).getJSONObject("zakat").getString("name_ar"));
                                        }
                                    }

                                }

                                // The first non-null field sets the type: transaction gives "0",
                                // migs_transaction "1" and gotap_transaction "2". If all three are
                                // null, transaction and type stay unset.
                                if(response.getJSONObject(i).isNull("transaction")==false){

                                    order.setTransaction(String.valueOf(response.getJSONObject(i).getInt("transaction")));
                                    order.setTransactionType("0");

                                }else if(response.getJSONObject(i).isNull("migs_transaction")==false){

                                    order.setTransaction(String.valueOf(response.getJSONObject(i).getInt("migs_transaction")));
                                    order.setTransactionType("1");

                                }else if(response.getJSONObject(i).isNull("gotap_transaction")==false){

                                    order.setTransaction(String.valueOf(response.getJSONObject(i).getInt("gotap_transaction")));
                                    order.setTransactionType("2");

                                }

                                DonationHistoryFragment.orders.add(order);
                            }

                            // The adapter receives the static list itself, so a later getOrder
                            // replaces that list and does not change the one this adapter holds.
                            adapter= new OrdersAdapter(getActivity().getApplicationContext(), DonationHistoryFragment.orders);
                            recyclerView.setAdapter(adapter);

                            mySwipeRefreshLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) {
                            return;
                        }
                        mySwipeRefreshLayout.setRefreshing(false);
                        // Host-resolution failures show the check-internet message. Any other
                        // error shows the server's error body.
                        if (error.toString().contains("Unable to resolve host")) {
                            Toast.makeText(getContext(), getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

}
