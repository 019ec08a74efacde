/*
 * Binds notification records to list rows that show the title, the body and the creation time. A
 * row tap is reported to an OnNotificationClickListener with the id and type read from the
 * record's data JSON. The owner decides what the tap does; the adapter only extracts the two
 * values.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private Context context;
    private List<NotificationResponse> notificationResponse;

    /**
     * Callback for a row tap; both arguments come from the notification's data JSON.
     */
    interface OnNotificationClickListener {
        void onNotificationClicked(String notificationId , String type);
    }

    private OnNotificationClickListener mListener;

    NotificationsAdapter(Context context, List<NotificationResponse> notificationResponse, OnNotificationClickListener listener) {
        this.context = context;
        this.notificationResponse = notificationResponse;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_notification_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        NotificationResponse response = notificationResponse.get(i);

        holder.notification_title.setText(response.getTitle());
        holder.notification_body.setText(response.getBody());

        String notification_datetime = response.getCreated();

        // The creation value must contain a "T", or datetime[1] throws, and anything after a
        // second "T" is dropped. A value "DATE" + "T" + "TIME" shows TIME on the first line and
        // DATE on the second.
        String datetime[] = notification_datetime.split("T");

        notification_datetime = datetime[1] +"\n" + datetime[0];
        holder.notification_date.setText(notification_datetime);

        try {
            JSONObject data = new JSONObject(response.getData());
            // toString turns a numeric id such as 12 into "12", the string the listener receives;
            // a missing key throws JSONException.
            final String notification_id = data.get("id").toString();
            final String type = data.get("type").toString();

            // The click listener is set only when id and type both parse; if either key is
            // missing, the row's earlier listener is taken off in the catch below.
            holder.mRoot.setOnClickListener(view -> {
                mListener.onNotificationClicked(notification_id,type);
            });

        } catch (JSONException e) {
            holder.mRoot.setOnClickListener(null);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return notificationResponse.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView notification_title , notification_date,notification_body;
        LinearLayout mRoot;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            notification_title = itemView.findViewById(R.id.notification_title);
            notification_body = itemView.findViewById(R.id.notification_body);
            notification_date = itemView.findViewById(R.id.notification_date);
            mRoot = itemView.findViewById(R.id.root);
        }
    }
}
