/*
 * Shows a list of members in a RecyclerView, one photo_item row per member with position, name and
 * a circular photo loaded by Picasso. The adapter keeps the list it is given, so row count and
 * contents come from that same list.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {

    // Store a member variable for the members
    ArrayList<Member> members;
    Context context;
    int count = 0;


    public MembersAdapter(Context context, ArrayList<Member> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public MembersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each bind reads the member at this position and sets both texts and the photo. fit()
        // scales the image to the view's laid-out size.
        holder.personPositionView.setText(members.get(position).getPosition());

        holder.personNameView.setText(members.get(position).getName());

        Picasso.get().load(members.get(position).getPhoto()).fit().into(holder.personPhoto);

    }

    @Override
    public int getItemCount() {
        // The row count is the current list size, so later changes to the list show only after a
        // notify call.
        return members.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView personPositionView;
        public TextView personNameView;
        public CircleImageView personPhoto;


        public ViewHolder(View itemView) {
            super(itemView);

            personPositionView = itemView.findViewById(R.id.personPosition);
            personNameView = itemView.findViewById(R.id.personName);
            personPhoto = itemView.findViewById(R.id.profile_image);

        }
    }

}
