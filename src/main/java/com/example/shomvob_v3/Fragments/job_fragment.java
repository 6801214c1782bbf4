/*
 * Shows the signed-in user's applied jobs in a vertical list and saved jobs in a horizontal list,
 * each filled by a POST to a server RPC that carries the user id. onCreateView builds the request
 * body, logs an event, sets up both RecyclerViews and one click listener for both lists. It then
 * calls getUserJob and getSavedJob, either at once if the token is still valid or after a token
 * refresh that stores the new token. Each response is parsed row by row into parallel lists that
 * replace the fragment's fields and feed a new adapter, and the click listener reads those fields
 * by position to open a detail screen.
 */
package com.example.shomvob_v3.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.ApiCall;
import com.example.shomvob_v3.EventManager;
import com.example.shomvob_v3.JobDescription2;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface2;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.adapter.job_adapter;
import com.example.shomvob_v3.adapter.job_adapter2;
import com.example.shomvob_v3.home;
import com.example.shomvob_v3.job_description;
import com.example.shomvob_v3.loadingDialog;
import com.example.shomvob_v3.new_user_info;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class job_fragment extends Fragment {
    Context context; // For the context of the fragment
    private ApiCall apiCall; // For the api call
    private Session session;// for the session
    loadingDialog loader; // For the loading view
    /**
     * Ids of applied jobs, in adapter order; getUserJob replaces the whole list, so a click
     * position in the applied list maps to the same index here.
     */
    public ArrayList<Integer> post_id = new ArrayList<>();
    /**
     * These lists are written by both getUserJob and getSavedJob, so they hold whichever response
     * was handled last; an adapter built earlier keeps the list object it was given, and later
     * reassignment of a field does not change that object.
     */
    public ArrayList<String> job_title = new ArrayList<>(),deadLine = new ArrayList<>() ,
            salary_range = new ArrayList<>(),location = new ArrayList<>(),company_logo = new ArrayList<>();
    /**
     * Status of each applied job, parallel to post_id because both are set from the same
     * getUserJob response; the click handler passes it to JobDescription2.
     */
    public ArrayList<Integer> statusId = new ArrayList<>();
    /**
     * Ids of saved jobs, set only by getSavedJob and read only by the saved-list branch of the
     * click handler.
     */
    public ArrayList<Integer> post_id_s = new ArrayList<>();
    JSONObject body = new JSONObject(); // SEND the user id data to the api
    /**
     * Both requests send this array, so body must be added to it before getUserJob or getSavedJob
     * runs; onCreateView does that before either call.
     */
    JSONArray body2 = new JSONArray(); // SEND the user id data to the api
    private RecyclerView recyclerView,recyclerView1;
    private job_adapter job_adapter_;
    private job_adapter2 job_adapter2_;
    RecyclerViewInterface2 recyclerViewInterface;
    new_user_info newUserInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the request callbacks and toasts use it after onCreateView has
        // returned.
        context = getContext();
        // The cast requires the host activity to be home; any other host fails here with a
        // ClassCastException.
        newUserInfo = ((home)getActivity()).getUserInfo(); // get the user Info



        // show loading dialog
        loader = new loadingDialog(getActivity());
        // Closed by getUserJob's success, by either request's error or by a failed token refresh.
        // getSavedJob's success does not close it.
        loader.startLoadingDialog();

        apiCall = new ApiCall(context); // for the api call
        session  = new Session(context); // for the session

        // SEND THE USER ID TO FETCH THE DATA FROM THE API
        try {
            // If the put fails, the exception is only printed and body is still added to body2
            // without the user id key.
            body.put("user_id_data",session.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body2.put(body);

      // Log the saved jobs event.

          Bundle bundle = new Bundle();
            // manager is also captured by the click listener below, which logs job_details_view
            // through it.
            bundle.putString("USER_ID",newUserInfo.getUser_id());
            EventManager manager = new EventManager(getActivity());
            manager.saveEvent("saved_jobs",bundle);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_job_fragment, container, false);

        // RECYCLER VIEW FOR THE APPLIED JOB
        recyclerView = rootView.findViewById(R.id.recycler_view_appplyed_job);
        // RECYCLER VIEW FOR THE SAVED JOB
        recyclerView1 = rootView.findViewById(R.id.recycler_view_save_job);
        // Create a LinearLayoutManager to arrange items in a column
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(false); // To align items from start
        // Reverse layout puts adapter position 0 at the far end, so rows appear in the opposite
        // order to the response array.
        layoutManager.setReverseLayout(true); // To stack items from bottom to top

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        layoutManager1.setStackFromEnd(true); // To align items from end
        // The same applies sideways: position 0 sits at the far horizontal end of the saved-jobs
        // row.
        layoutManager1.setReverseLayout(true); // To lay out items in reverse order
        // Set the LayoutManager for the RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView1.setLayoutManager(layoutManager1);

        // Shared by both adapters; where == 2 marks a tap in the saved list, and any other value
        // is treated as the applied list.
        recyclerViewInterface = new RecyclerViewInterface2() {
            @Override
            public void onItemClick(int position,int where) {
                // Saved-job branch: the id comes from post_id_s and the detail screen is
                // job_description, without a status.
                if(where == 2) {
                    // save the job id
                    newUserInfo.setSelectedJobId(post_id_s.get(position));

                    Bundle b = new Bundle();
                    b.putString("USER_ID", newUserInfo.getUser_id());
                    b.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                    b.putString("FROM", "Saved Jobs");
                    // Each tap logs the user id, job id and which list it came from before the
                    // detail screen opens.
                    manager.saveEvent("job_details_view", b);
                    Intent intent = new Intent(getActivity(), job_description.class);
                    // setSelectedJobId runs before the extra is added and the activity started, so
                    // the detail screen receives the chosen id inside newUserInfo.
                    intent.putExtra("info", newUserInfo);
                    startActivity(intent);
                }else{
                    // save the job id
                    newUserInfo.setSelectedJobId(post_id.get(position));
                    Bundle b = new Bundle();
                    b.putString("USER_ID", newUserInfo.getUser_id());
                    b.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                    b.putString("FROM", "Applied Jobs");
                    manager.saveEvent("job_details_view", b);
                    Intent intent = new Intent(getActivity(), JobDescription2.class);
                    intent.putExtra("info", newUserInfo);
                    // Uses the same position for statusId as for post_id; both lists come from one
                    // response, so they stay aligned.
                    intent.putExtra("status_id",statusId.get(position));
                    startActivity(intent);
                }
            }
        };

        // init the session
        Session session  = new Session(context);

        // check if the token is expired or not
        if (newUserInfo.isTokenValid(context)) {
            // With a valid token both requests start together, and their responses can arrive in
            // either order.
            getUserJob(); // for fetching user appiled jobs
            getSavedJob(context); // for fetching the user saved jobs
        } else {
            // Expired token: the two requests wait until a new token has been fetched and stored.
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    newUserInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                    // Closing the loader here is needed because neither request runs when the
                    // refresh fails.
                    loader.endLoadingDialog();
                }

                @Override
                public void onResponsetoken(JSONObject response) {
                    // Reset the data
                    String access_token = "";
                    int expires_in = 0;
                    String refresh_token = "";
                    // A missing key stops the reads at that point, so the later values keep their
                    // empty or zero defaults above, and those defaults are still stored below.
                    try {
                        access_token = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // set the new access token
                    newUserInfo.setAccess_token(access_token);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    // The new values go into newUserInfo, which the two requests below take their
                    // headers from, and are also saved in Session.
                    session.setACCESS_TOKEN(access_token, refresh_token, expires_in);

                    // reload the data with the new token
                    getUserJob(); // for fetching user appiled jobs
                    getSavedJob(context); // for fetching the user saved jobs

                }
            }, context);
        }
        return rootView;
    }


    /**
     * Posts body2 to the custom_user_jobs RPC, turns each returned row with an id into one entry
     * in eight parallel lists, stores six of them in fields, closes the loader and attaches a
     * fresh job_adapter to the applied-jobs RecyclerView.
     */
    public void getUserJob() {
        apiCall.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                newUserInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                // A failed request closes the loader as well, so the screen is not stuck behind
                // the dialog.
                loader.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONArray response) {
                // Fresh local lists for each response, so rows are never mixed with old field
                // values; the fields are swapped only after the whole array is read.
                ArrayList<Integer> post_id = new ArrayList<>();
                ArrayList<String> job_title = new ArrayList<>();
                ArrayList<String> deadLine = new ArrayList<>();
                ArrayList<String> salary_range = new ArrayList<>();
                ArrayList<String> location = new ArrayList<>();
                ArrayList<String> company_logo = new ArrayList<>();
                ArrayList<String> status_title = new ArrayList<>();
                ArrayList<Integer> status_id = new ArrayList<>();

                String pattern = "yyyy-MM-dd HH:mm";
                // The deadline is read as UTC and shown as a Dhaka date, six hours ahead, so a
                // deadline of 20:30 UTC shows as the next day.
                String outputPattern = "dd/MM/yyyy";
                for (int i = 0; i < response.length(); i++) {
                    // Defaults for one row: a field that is missing or not readable stays empty or
                    // zero in the lists.
                    int id = 0;
                    String job_title_ = "";
                    String salary_range_ = "";
                    String company_logo_ = "";
                    String location_ = "";
                    String deadLine_ = "";
                    String status_title_ = "";
                    int status_id_ = 0;
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        id = currentObject.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A row without a readable id is skipped entirely, so nothing is appended
                        // for it and all lists keep the same length.
                        continue;
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        job_title_ = currentObject.getString("job_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        salary_range_ = currentObject.getString("salary_range");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing salary shows as Tk 0 rather than an empty string.
                        salary_range_ = "Tk 0";
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        company_logo_ = currentObject.getString("company_logo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        location_ = currentObject.getString("job_locations");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        // Only prints the raw deadline; the value shown in the list is built
                        // further down.
                        System.out.println(currentObject.getString("application_deadline"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        status_title_ = currentObject.getString("status_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        // Status id comes from the key status and stays 0 when it is missing.
                        status_id_ = currentObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        String originalDateString = currentObject.getString("application_deadline");
                        // Specify the current date format
                        SimpleDateFormat inputSDF = new SimpleDateFormat(pattern);
                        // Specify the desired date format
                        SimpleDateFormat outputSDF = new SimpleDateFormat(outputPattern);
                        // Interpret the input date as UTC
                        inputSDF.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // Set the desired time zone (Asia/Dhaka) for the formatted date
                        outputSDF.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                        // Replace 'T' with ' '
                        originalDateString = originalDateString.replace('T', ' ');
                        // parse reads from the start and ignores trailing text, so seconds or an
                        // offset after HH:mm are dropped and the time is always taken as UTC.
                        try {
                            Date date = inputSDF.parse(originalDateString);

                            // On a parse failure deadLine_ stays empty.
                            deadLine_ = outputSDF.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // All eight values are appended together, so index i refers to the same job in
                    // every list.
                    post_id.add(id);
                    job_title.add(job_title_);
                    deadLine.add(deadLine_);
                    salary_range.add(salary_range_);
                    company_logo.add(company_logo_);
                    location.add(location_);
                    status_title.add(status_title_);
                    status_id.add(status_id_);
                }


                // status_title is not kept in a field; only the adapter receives it.
                job_fragment.this.post_id = post_id;
                job_fragment.this.job_title = job_title;
                job_fragment.this.deadLine = deadLine;
                job_fragment.this.salary_range = salary_range;
                job_fragment.this.company_logo = company_logo;
                job_fragment.this.location = location;
                job_fragment.this.statusId = status_id;
                // Closes the loader on success; getSavedJob's success leaves it to this call.
                loader.endLoadingDialog();
                // SET THE ADAPTER
                job_adapter_ = new job_adapter(context, job_fragment.this.post_id, job_fragment.this.job_title,
                        job_fragment.this.deadLine, job_fragment.this.salary_range, job_fragment.this.company_logo, job_fragment.this.location,
                        status_title, recyclerViewInterface, newUserInfo);
                // PREVENT keeps RecyclerView from restoring a saved layout state into this adapter
                // while the policy stays set, and nothing here changes it afterwards.
                job_adapter_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                // A new adapter is built for every response instead of updating the old one.
                recyclerView.setAdapter(job_adapter_);


            }
        }, newUserInfo.getTempHeaders(context), body2, session.getSERVER_ENDPOINT() + "rpc/custom_user_jobs");
    }

    /**
     * Posts body2 to the custom_saved_jobs RPC and parses rows the same way as getUserJob but
     * without status fields; the context parameter hides the field of the same name for the toast
     * and the adapter.
     */
    public void getSavedJob(Context context) {
        apiCall.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                newUserInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                // Closes the loader on error so a failure of this request alone does not leave the
                // dialog open.
                loader.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONArray response) {
                ArrayList<Integer> post_id = new ArrayList<>();
                ArrayList<String> job_title = new ArrayList<>();
                ArrayList<String> deadLine = new ArrayList<>();
                ArrayList<String> salary_range = new ArrayList<>();
                ArrayList<String> location = new ArrayList<>();
                ArrayList<String> company_logo = new ArrayList<>();
                String pattern = "yyyy-MM-dd HH:mm";
                String outputPattern = "dd/MM/yyyy";
                for (int i = 0; i < response.length(); i++) {
                    int id = 0;
                    String job_title_ = "";
                    String salary_range_ = "";
                    String company_logo_ = "";
                    String location_ = "";
                    String deadLine_ = "";
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        id = currentObject.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows without an id are skipped, keeping post_id_s aligned with the
                        // adapter positions.
                        continue;
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        job_title_ = currentObject.getString("job_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        salary_range_ = currentObject.getString("salary_range");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Missing salary again falls back to Tk 0.
                        salary_range_ = "Tk 0";
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        company_logo_ = currentObject.getString("company_logo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        location_ = currentObject.getString("job_locations");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject currentObject = response.getJSONObject(i);
                        String originalDateString = currentObject.getString("application_deadline");
                        // Specify the current date format
                        SimpleDateFormat inputSDF = new SimpleDateFormat(pattern);
                        // Specify the desired date format
                        SimpleDateFormat outputSDF = new SimpleDateFormat(outputPattern);
                        // Interpret the input date as UTC
                        inputSDF.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // Set the desired time zone (Asia/Dhaka) for the formatted date
                        outputSDF.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                        // Replace 'T' with ' '
                        originalDateString = originalDateString.replace('T', ' ');
                        try {
                            Date date = inputSDF.parse(originalDateString);
                            // Same UTC to Dhaka conversion as in getUserJob; on failure the
                            // deadline stays empty.
                            deadLine_ = outputSDF.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    post_id.add(id);
                    job_title.add(job_title_);
                    deadLine.add(deadLine_);
                    salary_range.add(salary_range_);
                    company_logo.add(company_logo_);
                    location.add(location_);
                }
                // Saved ids go to their own field so applied-list clicks keep their ids, while the
                // title, deadline, salary, logo and location fields are shared and now hold the
                // saved-job values.
                job_fragment.this.post_id_s = post_id;
                job_fragment.this.job_title = job_title;
                job_fragment.this.deadLine = deadLine;
                job_fragment.this.salary_range = salary_range;
                job_fragment.this.company_logo = company_logo;
                job_fragment.this.location = location;
                // Unlike job_adapter, job_adapter2 also receives the host activity; it gets the
                // same click listener as the applied list.
                job_adapter2_ = new job_adapter2(context, getActivity(), job_fragment.this.post_id_s, job_fragment.this.job_title,
                        job_fragment.this.deadLine,
                        job_fragment.this.salary_range,
                        job_fragment.this.company_logo, job_fragment.this.location,
                        recyclerViewInterface, newUserInfo);


                job_adapter2_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                // Replaces any earlier adapter on the saved-jobs row.
                recyclerView1.setAdapter(job_adapter2_);

            }
        }, newUserInfo.getTempHeaders(context), body2, session.getSERVER_ENDPOINT() + "rpc/custom_saved_jobs");
    }

    /**
     * Declares a callback that carries the six parallel job lists in the order post_id, job_title,
     * deadLine, salary_range, company_logo, location, or an error.
     */
    public interface VolleyRequestListener {
        void onResponse(ArrayList<Integer> post_id, ArrayList<String> job_title, ArrayList<String> deadLine,
                        ArrayList<String> salary_range,
                        ArrayList<String> company_logo, ArrayList<String> location);

        void onError(VolleyError error);
    }

}
