/*
 * Binds job posts to list rows and lets a row's save icon save or unsave that job on the server.
 * Rows read only the posts list, which is the caller's own list. backupPosts is a copy made at
 * construction; the text search and clearFilter rebuild posts from it, while the area, education,
 * experience, division, job-type and salary filters each narrow whatever posts holds now, so they
 * stack until clearFilter runs. Row binds and save taps both write the selected job id on the
 * shared newUserInfo, and the save requests read it from there. A save tap first gets a new access
 * token when the current one is no longer valid.
 */
package com.example.shomvob_v3.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.EventManager;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.model.JobPosts;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class job_post_adapter extends RecyclerView.Adapter<job_post_adapter.viewholder> implements Filterable {
    private Context context;
    private final RecyclerViewInterface recyclerViewInterface;
    /**
     * Shared object that holds the user id, the tokens and the selected job id, and through which
     * the save requests are sent.
     */
    public final new_user_info newUserInfo;
    private EventManager manager; // for logging analytics events
    private filter filter;
    /**
     * The constructor replaces this with the caller's list itself, so each filter's
     * clear-and-refill also changes the caller's list.
     */
    public ArrayList<JobPosts> posts = new ArrayList<>();
    /**
     * Snapshot of posts at construction; later changes to the caller's list don't reach it, so
     * clearFilter and the text search rebuild from the posts first given.
     */
    public ArrayList<JobPosts> backupPosts = new ArrayList<>();
    public job_post_adapter(Context context, Activity activity, ArrayList<JobPosts> posts, RecyclerViewInterface recyclerViewInterface, new_user_info newUserInfo){
        this.context = context;
        this.posts = posts;
        this.recyclerViewInterface = recyclerViewInterface;
        this.newUserInfo = newUserInfo;

        // Copied rather than shared, because the filters clear posts in place and would otherwise
        // empty the backup too.
        this.backupPosts = new ArrayList<>(posts);
        this.manager = new EventManager(activity);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.job_post, parent, false);

        return new viewholder(view, recyclerViewInterface);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.job_title.setText(posts.get(position).getJobTitle());
        holder.salary_range.setText(posts.get(position).getSalaryRange());
        holder.deadline.setText(posts.get(position).getDeadLine());
        // Picasso rejects an empty path, so an empty logo URL loads null instead: that cancels the
        // recycled row's earlier load and clears its logo. Load errors are only logged.
        if(!posts.get(position).getCompanyLogo().isEmpty()){
            try {
                Picasso.get().load(posts.get(position).getCompanyLogo()).into(holder.company_logo);
            }catch (Exception e){
                Log.e("Company Logo", "onBindViewHolder: Logo URL --> "+posts.get(position).getCompanyLogo());
            }
        }else{
            Picasso.get().load((String) null).into(holder.company_logo);
        }
        // Only the first comma-separated place is shown, with " ..." added when there are more:
        // "Dhaka,Gazipur" shows "Dhaka ...", while a location without a comma shows in full.
        String [] arr = posts.get(position).getLocation().split(",");
        if(arr.length>1){
            holder.location.setText(arr[0]+ " ...");
        }else{
            holder.location.setText(arr[0]);
        }

        newUserInfo.setSelectedJobId(posts.get(position).getPostId());
        // The holder keeps its post so that changeSaveStatus and its reply callbacks know which
        // post the row shows.
        holder.post = posts.get(position);


        // The icon tag, not the post, picks what the next tap does. Status "saved" gives tag
        // "saved" and the next tap unsaves. Status "save" gives tag "save" and the next tap
        // inserts a new saved record. Any other status, such as "removed_from_saved", gives
        // "r_save" and the next tap updates the existing record back to saved.
        if(posts.get(position).getSaveStatus().equals("saved")){
            holder.save_post.setImageResource(R.drawable.ic_saved_post);
            holder.save_post.setTag("saved");
        }else if(posts.get(position).getSaveStatus().equals("save")){
            holder.save_post.setImageResource(R.drawable.ic_unsave_post);
            holder.save_post.setTag("save");
        }else{
            holder.save_post.setImageResource(R.drawable.ic_unsave_post);
            holder.save_post.setTag("r_save");
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Holds one row's views and its post, and wires the row and save-icon clicks; it is an inner
     * class because the save flow uses the adapter's posts, context, newUserInfo and manager.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        public ImageView save_post;
        public ImageView company_logo;
        public TextView job_title;
        public TextView salary_range;
        public TextView deadline;
        public TextView location;
        public JobPosts post;
        public viewholder(@NonNull View itemView, RecyclerViewInterface recyclerViewInterface) {
            super(itemView);

            //initialization
            company_logo = itemView.findViewById(R.id.company_logo);
            save_post = itemView.findViewById(R.id.save_post);
            job_title = itemView.findViewById(R.id.job_tittle);
            salary_range = itemView.findViewById(R.id.salary_range);
            deadline = itemView.findViewById(R.id.apply_deadline);
            location = itemView.findViewById(R.id.location);

            // setONCLICKLISENER on single job post
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerViewInterface !=null){
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // a data change is still pending, and the click is dropped then. The index
                        // points into the current, possibly filtered, posts.
                        int pos = getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION){
                            recyclerViewInterface.onItemClick(pos);
                        }
                    }

                }
            });

            // setOnClickListener on save post
            save_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = getAdapterPosition();
                    if(pos!=RecyclerView.NO_POSITION){
                        // Sets the selected id from the clicked row before the request, because
                        // changeSaveStatus reads the job id from newUserInfo; changeSaveStatus sets
                        // it again from the row's post once any token refresh is done.
                        newUserInfo.setSelectedJobId(posts.get(pos).getPostId());
                    }

                    // Made before the token check so that the token callback can store the
                    // refreshed tokens in it.
                    Session session = new Session(context);

                    // checking the user's access token state
                    if (newUserInfo.isTokenValid(context)) {
                        changeSaveStatus();

                    } else {
                        // requesting for new access token
                        newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                            }

                            @Override
                            public void onResponsetoken(JSONObject response) {

                                // If a key is missing, the JSONException skips the rest of the
                                // reads, so the values not yet read keep these defaults; they are
                                // still stored and the request still sent.
                                String accessToken = "";
                                String refreshToken = "";
                                int expires_in = 0;

                                try {

                                    accessToken = response.getString("access_token");
                                    expires_in = response.getInt("expires_in");
                                    refreshToken = response.getString("refresh_token");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                newUserInfo.setAccess_token(accessToken);
                                newUserInfo.setExpires_in(expires_in);
                                newUserInfo.setRefreshToken(refreshToken);
                                session.setACCESS_TOKEN(accessToken, refreshToken, expires_in);
                                changeSaveStatus();
                            }
                        }, context);
                    }

                }
            });
        }

        // function for changing post save status
        @SuppressLint("ResourceType")
        public void changeSaveStatus() {
            // The row's post at tap time. The callbacks compare post with it, because the holder
            // may be rebound to another post before the server replies.
            JobPosts tapped = post;
            // Binds of other rows during a token refresh overwrite the selected id, so it is set
            // again from this row's post before the requests read it.
            newUserInfo.setSelectedJobId(tapped.getPostId());
            // The tag, set in onBindViewHolder or by an earlier reply, picks one of three
            // requests.
            if (save_post.getTag().equals("saved")) {

                // The analytics event is named "job_saved" in all three branches; only the status
                // value differs.
                Bundle b = new Bundle();
                b.putString("USER_ID", newUserInfo.getUser_id());
                b.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                b.putString("status", "unsaved");
                // logging event
                manager.saveEvent("job_saved", b);

                // async post request
                HashMap<String, String> postData = new HashMap<>();
                // Updates the existing saved record instead of deleting it, which is why the row's
                // next tap takes the "r_save" update path rather than inserting again.
                postData.put("saved_job_status", "removed_from_saved");
                newUserInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);

                    }

                    @Override
                    public void onOtpResponse() {
                        // updating saved_post_status; the icon only while the row still shows that post

                        if (post == tapped) {
                            save_post.setTag("r_save");
                            save_post.setImageResource(R.drawable.ic_unsave_post);
                        }
                        // The post's status changes even if the row now shows another post, so a
                        // later bind of this post shows the new state.
                        tapped.setSaveStatus("removed_from_saved");
                    }
                }, context, postData);
            }
            else if(save_post.getTag().equals("r_save")){

                Bundle b = new Bundle();
                b.putString("USER_ID", newUserInfo.getUser_id());
                b.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                b.putString("status", "saved");
                // logging event
                manager.saveEvent("job_saved", b);

                // async post request
                HashMap<String, String> postData = new HashMap<>();
                postData.put("saved_job_status", "saved");
                newUserInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);

                    }

                    @Override
                    public void onOtpResponse() {
                        // updating saved_post_status; the icon only while the row still shows that post
                        if (post == tapped) {
                            save_post.setTag("saved");
                            save_post.setImageResource(R.drawable.ic_saved_post);
                        }
                        tapped.setSaveStatus("saved");
                    }
                }, context, postData);

            } else {

                Bundle b = new Bundle();
                b.putString("USER_ID", newUserInfo.getUser_id());
                b.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                b.putString("status", "saved");
                // logging event
                manager.saveEvent("job_saved", b);

                // async post request
                HashMap<String, Object> postData = new HashMap<>();
                // The first save of a job inserts a full record with the user and job ids, while
                // the two update branches send only the status.
                postData.put("user_id", newUserInfo.getUser_id());
                postData.put("job_listing", newUserInfo.getSelectedJobId());
                postData.put("saved_job_status", "saved");
                newUserInfo.insertSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {

                        System.out.println(error);
                        return;
                    }

                    @Override
                    public void onOtpResponse() {
                        // created new data successfully
                        // updating saved_post status; the icon only while the row still shows that post
                        if (post == tapped) {
                            save_post.setTag("saved");
                            save_post.setImageResource(R.drawable.ic_saved_post);
                        }
                        tapped.setSaveStatus("saved");
                    }
                }, context, postData);
            }


        }

    }

    @Override
    public Filter getFilter() {
        // Made on first use and reused on later calls.
        if(filter == null) {
            filter = new filter();
        }
        return filter;
    }

    private class filter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Text search starts from backupPosts, not posts, so it discards any area or other
            // filter applied before it.
            ArrayList<JobPosts> filtered_data = new ArrayList<>();
            if(charSequence.toString().isEmpty()){
                filtered_data.addAll(backupPosts);
            }else{
                for(JobPosts job: backupPosts){
                    // Case-insensitive substring match on the title or the company name: the query
                    // "dev" keeps "Android Developer".
                    if(job.getJobTitle().toLowerCase().contains((charSequence.toString().toLowerCase())) || job.getCompanyName().toLowerCase().contains((charSequence.toString().toLowerCase()))){
                        filtered_data.add(job);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered_data;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android runs publishResults on the main thread, where posts may be changed and the
            // list redrawn; performFiltering runs on a worker thread and only reads backupPosts.
            posts.clear();
            ArrayList<JobPosts> new_data = new ArrayList<>();
            new_data.addAll((ArrayList<JobPosts>) filterResults.values);

            for(int i=0; i<new_data.size(); i++){
                posts.add(new_data.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the posts listed under any of the given district ids, in their current order; an empty
     * id list returns at once and leaves posts as they are.
     */
    public void areaFilter(ArrayList<Integer> data){

        if(data.size()<=0){
            return;
        }

        ArrayList<JobPosts> filteredDataList = new ArrayList<>();

        // The contains check adds each matching post once: a post with districts [{id:5},{id:7}]
        // and the ids [5,7] is kept a single time.
        for(JobPosts job: posts){
            for(int filter_item_id: data){
                JSONArray distrctIds = job.getDistrictId();
                for(int i=0; i<distrctIds.length(); i++){
                    try {
                        // A district entry without an integer "id" is printed and skipped, and the
                        // loop goes on.
                        if(distrctIds.getJSONObject(i).getInt("id") == filter_item_id && !filteredDataList.contains(job)){
                            filteredDataList.add(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        posts.clear();

        for(int i=0; i<filteredDataList.size(); i++){
            // notifyDataSetChanged also runs before the first add and before every 20th add after
            // it; the call after the loop is the one that shows the full result.
            if(i%20 ==0){
                notifyDataSetChanged();
            }
            posts.add(filteredDataList.get(i));
        }

        notifyDataSetChanged();

    }

    /**
     * Same as areaFilter, but over the post's education ids.
     */
    public void eduFilter(ArrayList<Integer> data){

        if(data.size()<=0){
            return;
        }

        ArrayList<JobPosts> filteredDataList = new ArrayList<>();

        for(JobPosts job: posts){
            for(int filter_item_id: data){
                JSONArray educationIds = job.getEducationId();
                for(int i=0; i<educationIds.length(); i++){
                    try {
                        if(educationIds.getJSONObject(i).getInt("id") == filter_item_id && !filteredDataList.contains(job)){
                            filteredDataList.add(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        posts.clear();

        for(int i=0; i<filteredDataList.size(); i++){
            if(i%20 ==0){
                notifyDataSetChanged();
            }
            posts.add(filteredDataList.get(i));
        }

        notifyDataSetChanged();

    }

    /**
     * Same match as areaFilter over the work-experience ids, but the ids form the outer loop, so
     * results follow the order of the ids. With ids [3,1], post A having 1 and post B having 3,
     * the result is [B, A].
     */
    public void expFilter(ArrayList<Integer> data){

        if(data.size()<=0){
            return;
        }

        ArrayList<JobPosts> filteredDataList = new ArrayList<>();

        for(int filter_item_id: data){
            for(JobPosts job: posts){
                JSONArray workExpIds = job.getWorkExpId();
                for(int i=0; i<workExpIds.length(); i++){
                    try {
                        if(workExpIds.getJSONObject(i).getInt("id") == filter_item_id && !filteredDataList.contains(job)){
                            filteredDataList.add(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        posts.clear();

        for(int i=0; i<filteredDataList.size(); i++){
            posts.add(filteredDataList.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * Same as areaFilter over the division ids, with no notification inside the refill loop.
     */
    public void divisionFilter(ArrayList<Integer> data){


        if(data.size()<=0){
            return;
        }

        ArrayList<JobPosts> filteredDataList = new ArrayList<>();

        for(JobPosts job: posts){
            for(int filter_item_id: data){
                JSONArray divisionIds = job.getDivisionId();
                for(int i=0; i<divisionIds.length(); i++){
                    try {
                        if(divisionIds.getJSONObject(i).getInt("id") == filter_item_id && !filteredDataList.contains(job)){
                            filteredDataList.add(job);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        posts.clear();

        for(int i=0; i<filteredDataList.size(); i++){
            posts.add(filteredDataList.get(i));
        }

        notifyDataSetChanged();
    }


    /**
     * Compares each post's single job-type number with the given ids, rather than reading a JSON
     * array as the other filters do; an empty id list returns at once.
     */
    public void jobTypeFilter(ArrayList<Integer> jobTypeIds){

            if(jobTypeIds.size()<=0){
                return;
            }

            ArrayList<JobPosts> filteredDataList = new ArrayList<>();

            for(JobPosts job: posts){
                Log.i("Filter Info", "filter: Job Type id --> "+job.getJobType());
                for(int filter_item_id: jobTypeIds){
                    if(job.getJobType() == filter_item_id){
                        filteredDataList.add(job);
                    }
                }
            }

            Log.i("Filter Info", "filter: Job Type ids --> "+jobTypeIds);
            Log.i("Filter Info", "filter: Previous Data Size --> "+posts.size());
            Log.i("Filter Info", "filter: jobtype filter data size --> "+filteredDataList.size());

            posts.clear();

            for(int i=0; i<filteredDataList.size(); i++){
                posts.add(filteredDataList.get(i));
            }

            notifyDataSetChanged();
        }

    /**
     * Restores every post from backupPosts and redraws. A null backupPosts shows a toast and
     * returns without changing posts. Any exception thrown here is caught and ignored.
     */
    public void clearFilter(){
        try{
            if(backupPosts==null){
                newUserInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                return;
            }

            ArrayList<JobPosts> filteredPosts= new ArrayList<>();
            filteredPosts.addAll(backupPosts);

            posts.clear();

            for(int i=0; i<filteredPosts.size(); i++){
                posts.add(filteredPosts.get(i));
                }

            notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    /**
     * Keeps posts whose salary range (salary start to end) meets the chosen range from start to
     * end. Like the other filters it narrows the current posts.
     */
    public void salaryFilter(int start, int end){

        ArrayList<JobPosts> filteredDataList = new ArrayList<>();

        for(JobPosts job: posts){
            // Overlap test with inclusive ends. A job paying 10000 to 20000 is kept for the range
            // 15000 to 30000, since 20000 >= 15000 and 10000 <= 30000, but dropped for 25000 to
            // 30000.
            if(job.getSalaryEnd() >= start && job.getSalaryStart() <= end){
                filteredDataList.add(job);
            }
        }

        posts.clear();
        posts.addAll(filteredDataList);

        notifyDataSetChanged();
    }
}
