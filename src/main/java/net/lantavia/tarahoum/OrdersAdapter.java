/*
 * Binds donation orders to card rows that show the project name, the total, an image, a date and a
 * time. Card backgrounds cycle through three fixed colors by position. The date and the time are
 * cut out of the order's creation string.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
    Context context;

    ArrayList<Order> orders ;

    int count = 0;

    // class to hold references to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        public TextView projectName,donation,date,hour;
        public ImageView donation_project_image,removeDonation;
        public ConstraintLayout constraintLayout;
        public LinearLayout moreDetails;

        public ViewHolder(View itemView) {
            super(itemView);

            donation_project_image = itemView.findViewById(R.id.donation_project_image);
            projectName = itemView.findViewById(R.id.projectName);
            donation = itemView.findViewById(R.id.donationValue);
            date = itemView.findViewById(R.id.date);
            hour = itemView.findViewById(R.id.hour);
            moreDetails = itemView.findViewById(R.id.moreDetailsLayout);
            constraintLayout = itemView.findViewById(R.id.DonationCard);
        }
    }

    // constructor
    public OrdersAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new views
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // set the data to textview and imageview.
        holder.donation.setText(orders.get(position).getTotal());
        holder.projectName.setText(orders.get(position).getName_ar());

        Picasso.get().load(orders.get(position).getImage()).into(holder.donation_project_image);

        // Positions 0, 3 and 6 get the first color, 1, 4 and 7 the second, and 2, 5 and 8 the
        // third, so neighboring cards always differ.
        int color = position%3;
        if(color==0){

            holder.constraintLayout.setBackgroundColor(Color.parseColor("#3779BD"));
        }
        else if(color==1){
            holder.constraintLayout.setBackgroundColor(Color.parseColor("#75AE46"));
        }
        else if (color==2){
            holder.constraintLayout.setBackgroundColor(Color.parseColor("#4D4D4D"));
        }
        // The creation string must contain a "T" followed by at least five characters, or
        // substring throws; the date is everything before the "T".
        String dateTime = orders.get(position).getCreated();
        int separatorIndex = dateTime.indexOf("T");
        String dateString = dateTime.substring(0,separatorIndex);

        // Keeps the five characters after the "T", the hours and minutes; a time part "14:30:00"
        // gives "14:30".
        dateTime  = dateTime.substring(separatorIndex +1,separatorIndex+6 );
        String hourString = dateTime.substring(0,2);


        // Compares the two-digit hour and only appends a suffix, so the clock stays 24-hour.
        // "14:30" shows "14:30 PM", "09:05" shows "09:05 AM" and "12:00" shows "12:00 PM". A
        // non-numeric hour throws NumberFormatException.
        if(Integer.valueOf(hourString)>11){
            holder.hour.setText(dateTime+" PM");
        }
        else{
            holder.hour.setText(dateTime+" AM");
        }
        holder.date.setText(dateString);


        holder.moreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // Logs the size each time RecyclerView asks for the count.
        Log.i("ContentValues","getItemCountDonation: "+orders.size());
        return orders.size();
    }
}
