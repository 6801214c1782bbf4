/*
 * Shows a second success-story list built from four parallel string lists: job title, name,
 * profile picture URL and company logo URL. Each row reads the same position from all four, with
 * images loaded by Picasso, and the rows have no click handling.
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
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class success_story_adapter2 extends RecyclerView.Adapter<success_story_adapter2.viewholder> {
    /**
     * The four lists are parallel: index i of each describes row i.
     */
    public ArrayList<String> jobTitle = new ArrayList<>();
    public ArrayList<String> name = new ArrayList<>();
    /**
     * Has no initializer; the constructor supplies it.
     */
    public ArrayList<String> profilePicture ;
    public ArrayList<String> companyLogo = new ArrayList<>();
    public final new_user_info newUserInfo;
    private Context context;

    /**
     * Lists are stored as given, not copied.
     */
    public success_story_adapter2(Context context, ArrayList<String> jobTitle, ArrayList<String> name, ArrayList<String> profilePicture, ArrayList<String> companyLogo, new_user_info newUserInfo) {
        this.context = context;
        this.jobTitle = jobTitle;
        this.name = name;
        this.companyLogo = companyLogo;
        this.newUserInfo = newUserInfo;
        this.profilePicture = profilePicture;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates against the parent for layout params but lets RecyclerView attach the row.
        View view = layoutInflater.inflate(R.layout.success_story_2, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Each bind reads the same position from every list.
        holder.job_title.setText(jobTitle.get(position));
        holder.name.setText(name.get(position));
        // Picasso rejects an empty path, so an empty URL loads null instead: that cancels the
        // recycled row's earlier load and clears its picture.
        if(!companyLogo.get(position).isEmpty()){
            Picasso.get().load(companyLogo.get(position)).into(holder.company_logo);
        }else{
            Picasso.get().load((String) null).into(holder.company_logo);
        }
        // Each image view is handled on its own, so a row can show a logo without a profile
        // picture or the reverse.
        if(!profilePicture.get(position).isEmpty()){
            Picasso.get().load(profilePicture.get(position)).into(holder.profile_picture);
        }else{
            Picasso.get().load((String) null).into(holder.profile_picture);
        }

    }

    @Override
    public int getItemCount() {
        // Only jobTitle sets the count, so the other lists must be at least as long; e.g. three
        // titles and two names would fail when row 2 is bound.
        return jobTitle.size();
    }

    /**
     * Only looks up the row's views; it attaches no listeners.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        public ImageView company_logo;
        public ImageView profile_picture;
        public TextView job_title;
        public TextView name;
        public viewholder(@NonNull View itemView) {
            super(itemView);
            company_logo = itemView.findViewById(R.id.company_logo);
            job_title = itemView.findViewById(R.id.job_tittle);
            name = itemView.findViewById(R.id.name);
            profile_picture = itemView.findViewById(R.id.profile_img);
        }
    }

}
