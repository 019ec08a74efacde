/*
 * Binds a list of news items, stored as Project objects, to RecyclerView rows. Each row has a
 * title, an image loaded by Picasso, a button that opens NewsDetails and a share button. The
 * adapter reads the list it was given by position and does not change it.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Used to build the details intent and to start the share chooser; activityContext is the one
     * that starts NewsDetails.
     */
    Context context;

    ArrayList<Project> allNewsData ;

    int count = 0;

    Context activityContext ;

    // class to hold references to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        public TextView newsTitleView;
        public TextView descView;
        public ImageView projectImageView;
        public Button ShowNews,share;

        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            newsTitleView = itemView.findViewById(R.id.newsTitleView);
            descView = itemView.findViewById(R.id.descView);
            projectImageView = itemView.findViewById(R.id.ProjectImage);
            ShowNews = itemView.findViewById(R.id.ShowNews);
            share = itemView.findViewById(R.id.share);
        }
    }

    // constructor
    public NewsAdapter(Context context, ArrayList<Project> allNewsData,Context activityContext) {
        this.context = context;
        this.allNewsData = allNewsData;
        this.activityContext = activityContext ;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new views
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_overview_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // set the data to textview and imageview.
        holder.newsTitleView.setText(allNewsData.get(position).getName_ar());

        // Picasso fetches the image URL asynchronously into the recycled ImageView.
        Picasso.get()
                .load(allNewsData.get(position).getFirst_image())
                .into(holder.projectImageView);

        // The listener keeps the position from this bind. The whole Project is sent as the
        // "project" extra, which NewsDetails reads back with getParcelable.
        holder.ShowNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,NewsDetails.class);
                intent.putExtra("project",allNewsData.get(position));

                activityContext.startActivity(intent);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is a fixed web address followed by the item's id, the same form
                // that NewsDetails shares.
                String projectUrl = "https://donations.example/news/"+allNewsData.get(position).getId();
                shareProject(projectUrl);
            }
        });
    }


    @Override
    public int getItemCount() {
        return allNewsData.size();
    }

    /**
     * Sends the text through a system chooser. FLAG_ACTIVITY_NEW_TASK lets the start succeed even
     * when context is not an Activity.
     */
    public void shareProject(String projectUrl){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, projectUrl);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.ShareNews)));
    }

}
