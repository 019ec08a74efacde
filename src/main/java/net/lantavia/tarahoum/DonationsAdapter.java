/*
 * Shows the basket's donation lines in a RecyclerView and lets the user delete one. Each row binds
 * amount, project name and image from the donations list. Tapping the remove icon sends a DELETE
 * for that basket line. It then at once subtracts the amount from the static total in
 * BasketActivity, drops the row from the list and asks BasketActivity's adapter to redraw. The
 * constructor stores the caller's list by reference, so removals made here also change the
 * caller's list.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class DonationsAdapter extends RecyclerView.Adapter<DonationsAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; row positions index straight into it.
     */
    ArrayList<Donation> donations;
    Context context;

    public DonationsAdapter(Context context , ArrayList<Donation> donations )
    { this.context=context;
        this.donations = donations;
    }
    int count = 0;
    @Override
    public DonationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.donation_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DonationsAdapter.ViewHolder holder, final int position) {
        holder.donation.setText(donations.get(position).getAmount());
        holder.projectName.setText(donations.get(position).getName_ar());
        // Picasso loads the project image into the row's image view.
        Picasso.get().load(donations.get(position).getImage()).into(holder.donation_project_image);
        // The click uses the position passed to this bind call to pick the basket line to delete
        // and the amount to subtract.
        holder.removeDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidNetworking.initialize(context);

                // Visitors (the "visitor" flag is true in loginPreferences) send the DELETE with
                // no Authorization header; signed-in users send "Token " plus the saved token.
                // Both branches act only on errors, showing the no-internet message when the host
                // cannot be resolved, and ignore a successful reply.
                if(MainActivity.loginPreferences.getBoolean("visitor",false))
                {
                    AndroidNetworking.delete(ApiClient.BASE_URL + "basket-lines/"+donations.get(position).getId())
                            .setPriority(Priority.HIGH)
                            .build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }

                        @Override
                        public void onError(ANError error) {
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(context,context.getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                else {
                    AndroidNetworking.delete(ApiClient.BASE_URL + "basket-lines/"+donations.get(position).getId())
                            .addHeaders("Authorization","Token "+ MainActivity.loginPreferences.getString("token",null) )
                            .setPriority(Priority.HIGH)
                            .build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(ANError error) {
                            if(error.toString().contains("Unable to resolve host")){
                                Toast.makeText(context,context.getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Runs straight after the request is queued, without waiting for its reply.
                // Example: a total of 150.0 and a line amount of "50" leave 100.0, which is then
                // shown in totalDonationView.
                BasketActivity.totalDonation = BasketActivity.totalDonation - Double.valueOf(donations.get(position).getAmount());
                BasketActivity.totalDonationView.setText(String.valueOf(BasketActivity.totalDonation));
                // Removing the row shifts later rows down by one; notifying BasketActivity.adapter
                // redraws the list.
                donations.remove(position);
                BasketActivity.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call before returning it.
        Log.i("ContentValues", "getItemCountDonation: "+donations.size());
        return donations.size() ;
    }
    /**
     * Looks up the four row views once per inflated row, so binding only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView donation  ,  projectName ;
        public ImageView donation_project_image, removeDonation;
        public ViewHolder(View view) {
            super(view);
            donation_project_image=view.findViewById(R.id.donation_project_image);
            removeDonation=view.findViewById(R.id.remove_donation);
            projectName=view.findViewById(R.id.projectName);
            donation=view.findViewById(R.id.donationValue);

        }
    }
}
