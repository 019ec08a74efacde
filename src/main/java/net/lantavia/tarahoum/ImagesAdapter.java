/*
 * RecyclerView adapter that shows a list of image URLs, one row per entry: each row inflates
 * image_item, and Picasso loads the URL at that position into its profile_image view. The number
 * of rows is the current size of the list passed to the constructor.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    Context context;
    int count = 0;
    ArrayList<String> images;

    public ImagesAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.i("ContentValues", "onBindViewHolder: " + images.get(position));
        Picasso.get().load(images.get(position)).into(holder.personPhoto);

    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so this log line appears many times for every layout
        // pass.
        Log.i("ContentValues", "getItemCount: " + images.size());
        return images.size();
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView personPhoto;


        public ViewHolder(View itemView) {
            super(itemView);
            personPhoto = itemView.findViewById(R.id.profile_image);

        }
    }

}
