/*
 * Lists saved jobs from parallel lists indexed alike and lets the user toggle each job's saved
 * state. On bind, each row fills its texts and logo, then asks new_user_info for the job's saved
 * status and sets the bookmark icon and its tag to saved, save or r_save. Tapping the bookmark
 * first checks the access token, fetching a new one and storing it in the Session when it is not
 * valid, and then changeSaveStatus uses the tag to choose a server call; unsaving removes the row
 * from every list once the server answers. Row and apply taps both report the position with code 2
 * through RecyclerViewInterface2.
 */
package com.example.shomvob_v3.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.EventManager;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface2;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class job_adapter2 extends RecyclerView.Adapter<job_adapter2.viewholder> {
    /**
     * postId sets the row count and is searched by id in changeSaveStatus; the other lists must
     * stay the same length and in step, since a removal deletes the same index from each.
     */
    public ArrayList<Integer> postId = new ArrayList<Integer>();
    public ArrayList<String> jobTitle = new ArrayList<String>();
    public ArrayList<String> deadLine = new ArrayList<String>();
    public ArrayList<String> salaryRange = new ArrayList<String>();
    public ArrayList<String> companyLogo;
    public ArrayList<String> location_ = new ArrayList<String>();
    private Context context;
    private final RecyclerViewInterface2 recyclerViewInterface;
    public final new_user_info newUserInfo;
    private EventManager manager;

    /**
     * The Activity is used only to build the EventManager that records save and unsave events; the
     * lists are kept by reference, so removals here also change the caller's lists.
     */
    public job_adapter2(Context context, Activity activity, ArrayList<Integer> postId,
                        ArrayList<String> jobTitle,
                        ArrayList<String> deadLine, ArrayList<String> salary_range,
                        ArrayList<String> companyLogo, ArrayList<String> location, RecyclerViewInterface2 recyclerViewInterface, new_user_info newUserInfo) {
        this.context = context;
        this.postId = postId;
        this.jobTitle = jobTitle;
        this.deadLine = deadLine;
        this.salaryRange = salary_range;
        this.companyLogo = companyLogo;
        this.location_ = location;
        this.recyclerViewInterface = recyclerViewInterface;
        this.newUserInfo = newUserInfo;
        this.manager = new EventManager(activity);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.saved_job, parent, false);
        return new viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        holder.job_title.setText(jobTitle.get(position));
        holder.deadline.setText(deadLine.get(position));
        if(!companyLogo.get(position).isEmpty()){
            Picasso.get().load(companyLogo.get(position)).into(holder.company_logo);
        }else{
            // Cancels the recycled row's earlier load and clears its logo.
            Picasso.get().load((String) null).into(holder.company_logo);
        }
        holder.location.setText(location_.get(position));
        // This row's id becomes the selected job right before getSavedJobInfo, which takes no id
        // argument of its own.
        newUserInfo.setSelectedJobId(postId.get(position));
        // Example: a holder bound to job 5 is recycled to job 8 before the answer for 5 arrives;
        // holder.post_id is then 8 while the captured post_id is 5, so the answer for 5 is
        // dropped.
        int post_id = holder.post_id = postId.get(position);

        // The answer arrives asynchronously and is applied to this holder only while it still
        // shows the same job.
        newUserInfo.getSavedJobInfo(new new_user_info.VolleyRequestListener2() {
            @Override
            public void onError(VolleyError error) {

                System.out.println(error);

            }

            @Override
            public void onResponse(String status) {
                if (holder.post_id != post_id) return;

                // Answer saved shows the filled icon; answer save leads a later tap to insert a
                // new record; any other answer is tagged r_save, which a later tap handles with an
                // update call instead.
                if(status.equals("saved")){
                    holder.save_post.setImageResource(R.drawable.ic_saved_post);
                    holder.save_post.setTag("saved");
                }else if(status.equals("save")){
                    holder.save_post.setImageResource(R.drawable.ic_unsave_post);
                    holder.save_post.setTag("save");
                }else {
                    holder.save_post.setImageResource(R.drawable.ic_unsave_post);
                    holder.save_post.setTag("r_save");
                }

            }

        },context);

    }

    @Override
    public int getItemCount() {
        return postId.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        public ImageView company_logo, save_post;
        public TextView job_title, job_apply, location, deadline;
        /**
         * The job id this holder last showed, set in onBindViewHolder and read both by the status
         * callback and by changeSaveStatus.
         */
        public int post_id;

        public viewholder(@NonNull View itemView, RecyclerViewInterface2 recyclerViewInterface) {
            super(itemView);
            company_logo = itemView.findViewById(R.id.company_logo);
            save_post = itemView.findViewById(R.id.save_post);
            job_title = itemView.findViewById(R.id.job_tittle);
            job_apply = itemView.findViewById(R.id.job_apply);
            deadline = itemView.findViewById(R.id.apply_deadline);
            location = itemView.findViewById(R.id.location);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (recyclerViewInterface != null) {
                        int pos = getAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.onItemClick(pos, 2);
                        }
                    }

                }
            });

            // The apply button reports the same position and code as a tap on the whole row, so
            // the listener receives identical calls for both.
            job_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (recyclerViewInterface != null) {
                        int pos = getAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.onItemClick(pos, 2);
                        }
                    }

                }
            });

            save_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected id is set only for a valid position, but the change still runs,
                    // since changeSaveStatus reads this holder's post_id rather than pos.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        newUserInfo.setSelectedJobId(postId.get(pos));
                    }
                    // Created before the branch so the token callback can store the refreshed
                    // token in it.
                    Session session = new Session(context);

                    // When isTokenValid returns true the change goes ahead at once; otherwise a
                    // new token is fetched and stored first.
                    if(newUserInfo.isTokenValid(context)){

                        changeSaveStatus(pos);

                    }else{

                        newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {

                            @Override
                            public void onError(VolleyError error) {

                                System.out.println(error);

                            }

                            @Override
                            public void onResponsetoken (JSONObject response) {

                                //read the new token
                                String newToken = "", refreshToken = "";
                                // If a key is missing, the JSONException is printed and the values
                                // not yet read keep these defaults, which are still stored below.
                                int newExpireTime = 0;


                                try{
                                    newToken = response.getString("access_token");
                                    newExpireTime = response.getInt("expires_in");
                                    refreshToken = response.getString("refresh_token");
                                }catch (JSONException j){
                                    j.printStackTrace();
                                }

                                newUserInfo.setAccess_token(newToken);
                                newUserInfo.setExpires_in(newExpireTime);
                                newUserInfo.setRefreshToken(refreshToken);

                                //store the new token in the session
                                session.setACCESS_TOKEN(newToken,refreshToken,newExpireTime);


                                // The change runs only after the new token has been set on
                                // newUserInfo and in the session.
                                changeSaveStatus(pos);


                            }


                        },context);


                    }

                }

            });


        }


        /**
         * The tag, set by the bind callback or by an earlier tap, picks one of three actions, and
         * each records a job_saved event with the user id, job id and new status. Tag and icon
         * flip at once, before the server answers, so a second tap acts on the new state: saved
         * goes to r_save, and r_save or save go to saved.
         */
        public void changeSaveStatus(int pos){
            // Binds of other rows during a token refresh overwrite the selected id, so it is set
            // again from the job this row shows.
            newUserInfo.setSelectedJobId(post_id);
            int tapped = post_id;

            // Unsaving sends only the status change, and the row leaves the list in the success
            // callback rather than here.
            if(save_post.getTag().equals("saved")){
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", newUserInfo.getUser_id());
                bundle.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                bundle.putString("status", "unsaved");
                manager.saveEvent("job_saved",bundle);
                HashMap<String, Object> map = new HashMap<>();
                map.put("saved_job_status","removed_from_saved");
                newUserInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {

                        System.out.println(error);

                    }

                    @Override
                    public void onOtpResponse() {

                        // Rows removed meanwhile shift positions, so the job is found by its id.
                        int pos = postId.indexOf(tapped);
                        //deleting
                        postId.remove(pos);
                        // Example: with postId [7, 9, 12] and job 9 tapped, pos is 1 and postId
                        // becomes [7, 12]; each list must drop the same index to stay aligned.
                        jobTitle.remove(pos);
                        deadLine.remove(pos);
                        salaryRange.remove(pos);
                        companyLogo.remove(pos);
                        location_.remove(pos);


                        //notifying item is removed
                        notifyItemRemoved(pos);

                        // Rows from pos onward are rebound so their holders pick up the shifted
                        // data and positions.
                        notifyItemRangeChanged(pos, postId.size());


                    }

                },context, map);
                // The icon shows unsaved right away, while the row itself stays until the server
                // answers.
                save_post.setTag("r_save");
                save_post.setImageResource(R.drawable.ic_unsave_post);

            }else if(save_post.getTag().equals("r_save")) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", newUserInfo.getUser_id());
                bundle.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                bundle.putString("status", "saved");
                manager.saveEvent("job_saved", bundle);
                HashMap<String, Object> map = new HashMap<>();
                map.put("saved_job_status","saved");
                newUserInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {

                        System.out.println(error);

                    }

                    @Override
                    public void onOtpResponse() {
                    }

                },context, map);

                save_post.setTag("saved");
                save_post.setImageResource(R.drawable.ic_saved_post);

            }else{
                // Any other tag, such as save, goes to insertSavedPostData, the only call here
                // that also sends user_id and job_listing along with the status.
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", newUserInfo.getUser_id());
                bundle.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                bundle.putString("status", "saved");
                manager.saveEvent("job_saved",bundle);
                HashMap<String, Object> map = new HashMap<>();
                map.put("user_id",newUserInfo.getUser_id());
                map.put("job_listing",newUserInfo.getSelectedJobId());
                map.put("saved_job_status","saved");
                newUserInfo.insertSavedPostData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {

                        System.out.println(error);

                    }

                    @Override
                    public void onOtpResponse() {
                    }

                },context, map);

                // With the tag now saved, the next tap on this row takes the first branch and
                // unsaves the job.
                save_post.setTag("saved");
                save_post.setImageResource(R.drawable.ic_saved_post);
            }
        }



    }
}
