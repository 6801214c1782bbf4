/*
 * Builds a screen of two lists fed by two web requests: a vertical list of stories and a
 * horizontal list of jobs. onCreateView logs a "success_story" event with the user id, shows a
 * loading dialog and checks the token held in the shared newUserInfo; if the token is not valid it
 * fetches a new one and stores it before calling getDatas. getDatas starts both requests through
 * the MySingleton queue, turns each JSON reply into adapter data and ends the dialog. Clicking a
 * story records the clicked value in newUserInfo and opens SuccessStoryDetails with newUserInfo as
 * its extra.
 */
package com.example.shomvob_v3.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.shomvob_v3.EventManager;
import com.example.shomvob_v3.MySingleton;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.SuccessStoryDetails;
import com.example.shomvob_v3.adapter.success_story_adapter;
import com.example.shomvob_v3.adapter.success_story_adapter2;
import com.example.shomvob_v3.home;
import com.example.shomvob_v3.loadingDialog;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.model.SuccessStory;
import com.example.shomvob_v3.new_user_info;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class success_story_fragment extends Fragment {

    /**
     * Taken from the hosting home activity in onCreateView. It supplies both URLs, the request
     * headers and the token state, and it is handed on to both adapters and the details screen, so
     * getPost, getSuccessfulJobs and getDatas can only run after onCreateView has set it.
     */
    new_user_info newUserInfo;
    /**
     * Created and shown in onCreateView, then ended by the job-list success callback or by any
     * error callback.
     */
    loadingDialog loader;
    AppEventsLogger logger;
    /**
     * Set from getContext in onCreateView and used for the request queue, the headers, the
     * adapters and the toasts.
     */
    Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Hands back the reply of getPost unparsed, so getDatas decides how the stories are read and
     * filtered.
     */
    public interface VolleyRequestListener{
        void onResponse(JSONArray response);
        void onError(VolleyError error);
    }
    /**
     * Receives four lists of equal length built in one pass, where index i in each list belongs to
     * the same job entry.
     */
    public interface VolleyRequestListenerJobs{
        void onResponse(ArrayList<String> job_title, ArrayList<String> name, ArrayList<String> profile_photo,ArrayList<String> company_logo);
        void onError(VolleyError error);
    }


    public ArrayList<Integer> storyId=new ArrayList<Integer>();
    public ArrayList<String> storyDetails=new ArrayList<String>();
    public ArrayList<String> likeCount=new ArrayList<String>();
    public ArrayList<String> userJobId=new ArrayList<String>();
    public ArrayList<String> storyImage=new ArrayList<String>();
    public ArrayList<String> jobTitle=new ArrayList<String>();
    public ArrayList<String> name=new ArrayList<String>();
    public ArrayList<String> profilePicture=new ArrayList<String>();
    public ArrayList<String> company_logo=new ArrayList<String>();
    /**
     * The single list the story adapter is built on. It is cleared and refilled on each getPost
     * reply rather than replaced.
     */
    private ArrayList<SuccessStory> successStories=new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView jobRecyclerView;
    private success_story_adapter success_story_adapter_;
    private success_story_adapter2 success_story_adapter2_;

    /**
     * Assigned in onCreateView before getDatas can be called, so the story adapter always receives
     * this handler and never null.
     */
    RecyclerViewInterface recyclerViewInterface;



    public success_story_fragment() {
        // Required empty public constructor
    }

    /**
     * Sends a POST with no body to the story-card URL and passes the reply array or the Volley
     * error straight to the listener without reading it.
     */
    private void getPost(VolleyRequestListener volleyRequestListener){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, newUserInfo.getNewSuccessStoryCardUrl(), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponse(response);
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        })
        {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return newUserInfo.getTempHeaders(context);
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Sends a GET to the job URL and reads each object into four lists. An entry that is not an
     * object, or that lacks one of the four keys, only prints a stack trace. For example, three
     * entries where the second has no "company_logo" produce lists of size two.
     */
    private void getSuccessfulJobs(VolleyRequestListenerJobs volleyRequestListener){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, newUserInfo.getNewSuccessfulJobUrl(), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int length = response.length();
                        Log.i("TAG", "onResponse: "+length);
                        ArrayList<String> job_title=new ArrayList<String>();
                        ArrayList<String> name=new ArrayList<String>();
                        ArrayList<String> profile_photo=new ArrayList<String>();
                        ArrayList<String> company_logo=new ArrayList<String>();
                        for(int i=0;i<length;i++){
                            try {
                                JSONObject object=response.getJSONObject(i);
                                // All four fields are read before any list grows, so an entry missing
                                // one is skipped whole and the lists stay parallel.
                                String title=object.getString("job_title"), person=object.getString("name");
                                String photo=object.getString("profile_photo"), logo=object.getString("company_logo");
                                job_title.add(title);
                                name.add(person);
                                profile_photo.add(photo);
                                company_logo.add(logo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs even when every entry failed to parse, so the listener can receive
                        // four empty lists.
                        volleyRequestListener.onResponse(job_title,name,profile_photo,company_logo);
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        })
        {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return newUserInfo.getTempHeaders(context);
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context and newUserInfo come first because the event, the loader, the layout managers
        // and the requests below all use them; the cast means this fragment only works inside a
        // home activity and otherwise throws ClassCastException.
        context = getContext();
        newUserInfo=((home)getActivity()).getUserInfo();
        loader=new loadingDialog(getActivity());
        // The dialog is shown before any request starts, so every callback path below can end it.
        loader.startLoadingDialog();

        /*attaching the user id to the event*/
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID",newUserInfo.getUser_id());
        EventManager eventManager = new EventManager(getActivity());
        eventManager.saveEvent("success_story", bundle);

        View v=inflater.inflate(R.layout.fragment_success_story_fragment, container, false);

        recyclerView = v.findViewById(R.id.recycler_view_success_story);
        jobRecyclerView = v.findViewById(R.id.recycler_view_new_job);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        // reverseLayout puts adapter position 0 at the bottom. With stories A, B, C in that order,
        // C is drawn at the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // The job list is horizontal and reversed in the same way, so the last job entry in the
        // reply comes first in reading order.
        LinearLayoutManager jobLayoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        jobLayoutManager.setStackFromEnd(true);
        jobLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        jobRecyclerView.setLayoutManager(jobLayoutManager);
        // Used only in the token callback below, to save the new token.
        Session session=new Session(context);

        recyclerViewInterface =new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // The adapter passes the clicked entry's story_id, which SuccessStoryDetails shows.
                newUserInfo.setSelectedStoryId(position);
                // The whole newUserInfo object travels as the "info" extra, so the selected id set
                // just above reaches the details screen inside it.
                Intent intent = new Intent(getActivity(), SuccessStoryDetails.class);
                intent.putExtra("info", newUserInfo);
                startActivity(intent);

            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> eduInfo) {

            }
        };



        // When isTokenValid returns true, data is fetched at once. Otherwise a new token is
        // requested and stored first, and only then is data fetched.
        if(newUserInfo.isTokenValid(context)){
            getDatas();
        }else{
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onResponsetoken(JSONObject response) {
                    // These defaults survive a missing key. Values read before the failing key are
                    // kept and the later ones keep their defaults; for example, with "expires_in"
                    // absent the access token is set while the expiry stays 0. Data is fetched
                    // either way.
                    String ACCESS_TOKEN="";
                    int expires_in=0;
                    String refresh_token="";
                    try {
                        ACCESS_TOKEN = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token=response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newUserInfo.setAccess_token(ACCESS_TOKEN);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    // The new values are stored in both newUserInfo and Session before getDatas
                    // runs.
                    session.setACCESS_TOKEN(ACCESS_TOKEN,refresh_token,expires_in);
                    getDatas();
                }

                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    // On token failure no data request is made, so the dialog must be ended here.
                    loader.endLoadingDialog();
                    newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            },context);

        }




        return v;
    }

    /**
     * Public, but it relies on the fields set in onCreateView. Each call starts both requests
     * again.
     */
    public void getDatas(){
        getPost(new VolleyRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                int length=response.length();
                // A recreated view loads again, so the stories of an earlier load are dropped first.
                successStories.clear();
                for(int i=0;i<length;i++){
                    JSONObject object= null;
                    try {
                        object = response.getJSONObject(i);
                        int story_id=object.getInt("story_id");
                        String title_display = object.getString("title_display");
                        // org.json getString returns the text "null" for a JSON null, so {"name":
                        // null} becomes "" rather than "null". The same check applies to the three
                        // fields below.
                        if(title_display==null || title_display.equals("null")){
                            title_display="";
                        }
                        String name=object.getString("name");
                        if(name==null || name.equals("null")){
                            name="";
                        }
                        String image=object.getString("image");
                        if(image==null || image.equals("null")){
                            image="";
                        }
                        String story_details=object.getString("story_details");
                        if(story_details==null || story_details.equals("null")){
                            story_details="";
                        }
                        // A missing or non-numeric like_count, or a missing is_visible, throws
                        // here and drops the whole entry, because nothing was added yet.
                        int like_count=object.getInt("like_count");
                        boolean is_visible=object.getBoolean("is_visible");
                        SuccessStory successStory = new SuccessStory(story_id,title_display,name,image,story_details,like_count,is_visible);
                        // Only visible stories enter the list, so adapter positions count visible
                        // stories only. With three entries where the middle one is hidden,
                        // positions 0 and 1 show the first and third entries.
                        if(successStory.isVisible()){
                            successStories.add(successStory);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is made on each reply over the same successStories list. This path
                // does not end the loading dialog.
                success_story_adapter_=new success_story_adapter(context,successStories,recyclerViewInterface,newUserInfo);
                // PREVENT keeps the RecyclerView from restoring saved scroll state into this
                // adapter until the policy is changed.
                success_story_adapter_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                recyclerView.setAdapter(success_story_adapter_);
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                loader.endLoadingDialog();
                newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        });

        // This request runs alongside getPost, in no fixed order. The loading dialog is dismissed
        // here when the job list is shown, whether or not the stories have arrived, or when either
        // request fails.
        getSuccessfulJobs(new VolleyRequestListenerJobs() {
            @Override
            public void onResponse(ArrayList<String> job_title, ArrayList<String> name, ArrayList<String> profile_photo, ArrayList<String> company_logo) {
                // The job adapter gets the fresh lists from this reply, not the fragment's public
                // fields.
                success_story_adapter2_=new success_story_adapter2(context,job_title,name,profile_photo,company_logo,newUserInfo);
                success_story_adapter2_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                jobRecyclerView.setAdapter(success_story_adapter2_);
                loader.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                loader.endLoadingDialog();
                newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        });
    }

}
