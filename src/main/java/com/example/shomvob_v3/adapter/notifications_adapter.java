/*
 * Shows notifications as list rows, each with a title, a body, an age label and an optional
 * picture. A row click goes to the listener only when that notification has a deeplink. The list
 * passed in is read directly by position, both when binding and when handling a click.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.model.SingleNotification;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class notifications_adapter extends RecyclerView.Adapter<notifications_adapter.viewholder> {

    private ArrayList<SingleNotification> notifications;
    public Context context;
    public new_user_info newUserInfo;
    public RecyclerViewInterface recyclerViewInterface;

    public notifications_adapter(ArrayList<SingleNotification> notifications, Context context, new_user_info newUserInfo, RecyclerViewInterface recyclerViewInterface){
        this.notifications = notifications;
        this.context = context;
        this.newUserInfo = newUserInfo;
        this.recyclerViewInterface = recyclerViewInterface;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_post, parent, false);

        return new viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        SingleNotification singleNotification = notifications.get(position);
        holder.body.setText(singleNotification.getBody());
        holder.title.setText(singleNotification.getTitle());

        // A new new_user_info is made here only to read the current time.
        new_user_info currentTime = new new_user_info();
        // A time string that isn't a number makes parseLong throw; the catch then leaves the time
        // text unset for this bind.
        try {
            // elapsed time since the notification, in seconds
            long timeDiffernce = (currentTime.getCurrentTime2()-Long.parseLong(singleNotification.getTime()))/1000;
            // The age is split into days, hours, minutes and seconds, and only the largest nonzero
            // unit is shown: 3725 seconds is 1 hour, 2 minutes and 5 seconds, and the row shows
            // only the hour label. An age of zero or less leaves the text empty.
            long days = timeDiffernce/86400;
            long remaining_sec_days = timeDiffernce%86400;

            long hours = remaining_sec_days/3600;
            long remaining_sec_hours = remaining_sec_days%3600;

            long minutes = remaining_sec_hours/60;
            long remaining_sec_mins = remaining_sec_hours%60;

            long seconds = remaining_sec_mins;

            String timediffstr ="";
            if(days>0){
               timediffstr = Long.toString(days) + " দিন ";
            }else if(hours>0){
               timediffstr = Long.toString(hours) + " ঘন্টা ";
            }else if(minutes>0){
               timediffstr = Long.toString(minutes) + " মিনিট ";
            }else if(seconds>0){
               timediffstr = Long.toString(seconds) + " সে. ";
            }

            holder.time.setText(timediffstr);

        }catch (Exception e){

        }

        // For a null or empty URL, null is loaded: that cancels the recycled view's earlier load
        // and clears the picture it last showed.
        if(singleNotification.getImageUrl()!=null && !singleNotification.getImageUrl().isEmpty()){
            try{
                // Resized to 100 by 100 pixels before it is shown.
                Picasso.get().load(singleNotification.getImageUrl()).resize(100,100).into(holder.notiImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Picasso.get().load((String) null).into(holder.notiImage);
        }


    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{

        private ImageView notiImage;
        private TextView title;
        private TextView body;
        private TextView time;


        public viewholder(@NonNull View itemView, RecyclerViewInterface recyclerViewInterface) {
            super(itemView);

            notiImage = itemView.findViewById(R.id.notification_image);
            time = itemView.findViewById(R.id.time);
            title = itemView.findViewById(R.id.noti_title);
            body = itemView.findViewById(R.id.noti_body);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerViewInterface!=null){
                        int pos = getAdapterPosition();
                        // Clicks on notifications without a deeplink do nothing, so the listener
                        // only gets positions of rows that carry one.
                        if(pos!=RecyclerView.NO_POSITION && notifications.get(pos).getDeeplink()!=null && !notifications.get(pos).getDeeplink().isEmpty()){
                            recyclerViewInterface.onItemClick(pos);
                        }
                    }
                }
            });
        }
    }
}
