/*
 * Binds each ZakatList item to a row showing its image, its Arabic name and a donate button. The
 * button hands the item's id and Arabic name to the listener supplied by the hosting screen. The
 * list is held by reference, and its size sets the row count.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ZakatListAdapter extends RecyclerView.Adapter<ZakatListAdapter.ViewHolder> {
    private List<ZakatList> zakatLists;
    private Context context;
    private OnZakatClickListener listener;
    ZakatListAdapter(Context context,List<ZakatList> zakatLists,OnZakatClickListener listener){
        this.context = context;
        this.zakatLists = zakatLists;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_zakat_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ZakatList zakat = zakatLists.get(position);
        // fit() waits until the ImageView has been measured, then scales the image to those
        // bounds.
        Picasso.get().load(zakat.getImage()).fit().into(holder.zakat_img);
        holder.zakat_name.setText(zakat.getNameAr());
        // The id is cast to int, so a value beyond the int range would wrap. The Arabic name is
        // passed whatever the app's language setting.
        holder.donate_now.setOnClickListener(view -> listener.onZakatClick((int) zakat.getId(),zakat.getNameAr()));
    }

    @Override
    public int getItemCount() {
        return zakatLists.size();
    }

    /**
     * The host implements this to react to a donate tap with the item's int id and Arabic name.
     */
    interface OnZakatClickListener {
        void onZakatClick(int id, String name);
    }


    /**
     * Looks up the three row views once, when the row is created, so binding only sets their
     * content.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView zakat_img;
        private TextView zakat_name;
        private Button donate_now;

        ViewHolder(View itemView) {
            super(itemView);
            zakat_img = itemView.findViewById(R.id.zakatImg);
            zakat_name = itemView.findViewById(R.id.zakatName);
            donate_now = itemView.findViewById(R.id.DonateNow);
        }
    }
}
