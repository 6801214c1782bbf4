/*
 * Lists applied jobs from parallel lists that share one index (post id, title, salary range, logo
 * URL, location and status), so index 3 of every list describes the same job. Rows use the
 * applyed_job layout, and taps go to RecyclerViewInterface2 with the position and the code 1. Each
 * bind also writes the row's post id into the shared new_user_info as the selected job.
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
import com.example.shomvob_v3.RecyclerViewInterface2;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class job_adapter extends RecyclerView.Adapter<job_adapter.viewholder> {
    /**
     * post_id decides the row count, so every other list read in onBindViewHolder must hold at
     * least as many entries, or binding that row throws IndexOutOfBoundsException.
     */
    public ArrayList<Integer> post_id =  new  ArrayList<Integer>();
    public ArrayList<String> job_title =  new  ArrayList<String>();
    public ArrayList<String> deadLine =  new  ArrayList<String>();
    public ArrayList<String> salary_range =  new  ArrayList<String>();
    public ArrayList<String> location =  new  ArrayList<String>();
    public ArrayList<String> status;
    public ArrayList<String> company_logo=  new  ArrayList<String>();
    private Context context;
    private final RecyclerViewInterface2 recyclerViewInterface;
    public final new_user_info newUserInfo;

    /**
     * The lists are stored as given, not copied, so the caller can append to them and then call a
     * notify method to refresh the rows.
     */
    public job_adapter(Context context, ArrayList<Integer> post_id,
                       ArrayList<String> job_title,
                       ArrayList<String> deadLine, ArrayList<String> salary_range,
                       ArrayList<String> company_logo, ArrayList<String> location, ArrayList<String> status,  RecyclerViewInterface2 recyclerViewInterface, new_user_info newUserInfo) {
        this.context = context;
        this.post_id = post_id;
        this.job_title = job_title;
        this.deadLine = deadLine;
        this.salary_range = salary_range;
        this.company_logo = company_logo;
        this.location = location;
        this.recyclerViewInterface = recyclerViewInterface;
        this.newUserInfo = newUserInfo;
        this.status = status;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.applyed_job, parent, false);
        return new viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        holder.job_title.setText(job_title.get(position));
        holder.salary_range.setText(salary_range.get(position));
        holder.sts.setText(status.get(position));
        // An empty logo URL skips loading; otherwise the image is scaled to 100 by 100 pixels, and
        // an exception thrown while starting the load is printed instead of ending the bind.
        if(!company_logo.get(position).isEmpty()){
            try {
                Picasso.get().load(company_logo.get(position)).resize(100,100).into(holder.company_logo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        holder.location.setText(location.get(position));
        // Binding runs for each row as it scrolls into view, so after a scroll the selected id
        // holds the post id of the last row bound, not of a row the user picked.
        newUserInfo.setSelectedJobId(post_id.get(position));

    }

    @Override
    public int getItemCount() {
        return post_id.size();
    }



    public class viewholder extends RecyclerView.ViewHolder{

        public ImageView company_logo,save_post;
        public TextView  job_title, salary_range,location,sts;
        public viewholder(@NonNull View itemView, RecyclerViewInterface2 recyclerViewInterface) {
            super(itemView);
            company_logo = itemView.findViewById(R.id.company_logo);
            save_post = itemView.findViewById(R.id.save_post);
            job_title = itemView.findViewById(R.id.job_tittle);
            salary_range = itemView.findViewById(R.id.salary_range);
            location = itemView.findViewById(R.id.location);
            sts = itemView.findViewById(R.id.status);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(recyclerViewInterface!= null){
                        // A NO_POSITION tap, as during a pending removal or data rebuild, is
                        // ignored so the listener never receives -1.
                        int pos = getAdapterPosition();

                        if(pos != RecyclerView.NO_POSITION){
                            recyclerViewInterface.onItemClick(pos,1);
                        }
                    }

                }
            });
        }
    }
}
