/*
 * Shows a reversed list of training-video entries loaded with a single GET request built from the
 * server endpoint in newUserInfo. onCreateView logs a "training_videos" event with the user id,
 * shows a loading dialog and starts getPost. getPost keeps the visible entries as three parallel
 * lists. The success callback stores those lists in the fragment's fields, builds the adapter from
 * them and ends the dialog. A click reads the link list at the clicked position, records it in
 * newUserInfo and opens it through VisitLink. No token check is made before this request.
 */
package com.example.shomvob_v3.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.example.shomvob_v3.VisitLink;
import com.example.shomvob_v3.adapter.training_post_adapter;
import com.example.shomvob_v3.home;
import com.example.shomvob_v3.loadingDialog;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.new_user_info;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class training_fragment extends Fragment {

    /**
     * Taken from the hosting home activity in onCreateView; it supplies the endpoint, the headers
     * and the toast, and it stores the chosen link.
     */
    new_user_info newUserInfo;
    loadingDialog loader;
    Context context;

    /**
     * These three pieces are joined after the endpoint, giving endpoint +
     * "training_videos?select=*".
     */
    String table_name="training_videos";
    String slt="?select=";
    String querry="*";
    /**
     * Receives three lists of equal length, where index i in each list is the same visible entry.
     */
    public interface VolleyRequestListener{
        void onResponse(ArrayList<Integer> post_id,ArrayList<String> banner,ArrayList<String> youtube_link);
        void onError(VolleyError error);
    }


    /**
     * These start empty and are replaced by the reply lists. The click handler indexes
     * training_post_youtube_link by adapter position, so it only holds entries once the reply has
     * arrived.
     */
    public ArrayList<Integer> post_id=new ArrayList<Integer>();
    public ArrayList<String> training_post_background=new ArrayList<String>();
    public ArrayList<String> training_post_youtube_link=new ArrayList<String>();

    private RecyclerView recyclerView;
    private training_post_adapter training_post_adapter_;

    RecyclerViewInterface recyclerViewInterface;



    public training_fragment() {
        // Required empty public constructor
    }

    /**
     * Builds the URL when it is called, so newUserInfo must already be set.
     */
    private void getPost(VolleyRequestListener volleyRequestListener){
        String URL = newUserInfo.getServerEndPoint()+table_name+slt+querry;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int length = response.length();
                        ArrayList<Integer> post_id=new ArrayList<Integer>();
                        ArrayList<String> training_post_background=new ArrayList<String>();
                        ArrayList<String> training_post_youtube_link=new ArrayList<String>();
                        for(int i=0;i<length;i++){
                            try {
                                JSONObject object=response.getJSONObject(i);
                                // All four keys are read before any list grows, so an entry
                                // missing one key is skipped whole. Hidden entries are skipped
                                // too. For example, ids 1 (visible), 2 (hidden) and 3 (visible)
                                // give post_id [1, 3].
                                int id=object.getInt("id");
                                String background=object.getString("video_image");
                                String youtube_link=object.getString("youtube_link");
                                boolean is_visible=object.getBoolean("is_visible");
                                if(is_visible){
                                    post_id.add(id);
                                    training_post_background.add(background);
                                    training_post_youtube_link.add(youtube_link);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs even when nothing passed the checks, so the adapter can receive
                        // empty lists.
                        volleyRequestListener.onResponse(post_id,training_post_background,training_post_youtube_link);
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

                // Volley calls this when it sends the request, so the headers reflect newUserInfo
                // at that moment.
                return newUserInfo.getTempHeaders(context);
            }
        };


        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context and newUserInfo are set before the event, the loader and the request, which all
        // use them; the cast ties this fragment to a home host activity.
        context = getContext();
        newUserInfo=((home)getActivity()).getUserInfo();
        /*attaching the user id to the event*/
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID",newUserInfo.getUser_id());
        EventManager eventManager = new EventManager(getActivity());
        eventManager.saveEvent("training_videos", bundle);

        loader=new loadingDialog(getActivity());
        // Shown before the request starts, so both callbacks can end it.
        loader.startLoadingDialog();

        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_training_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view_training_post);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        linearLayoutManager.setStackFromEnd(false);
        // reverseLayout puts adapter position 0 at the bottom, so the last visible video in the
        // reply is drawn topmost.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerViewInterface=new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the link list that the reply stored in the fields. That
                // list holds only visible entries built in the same pass as the adapter's lists,
                // so the position matches the same entry. In the example above, position 1 gives
                // the link of id 3.
                newUserInfo.setSelectedVideoUrl(training_post_youtube_link.get(position));
                final VisitLink visitLink = new VisitLink(getContext(), getActivity(), Uri.parse(training_post_youtube_link.get(position)));
                visitLink.showUrlData();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> eduInfo) {

            }
        };


        // The request is only queued here; onCreateView returns the view at once and the list
        // fills in when the callback runs.
        getPost(new VolleyRequestListener() {
            @Override
            public void onResponse(ArrayList<Integer> post_id, ArrayList<String> background,ArrayList<String> youtube_link) {
                // These are stored before the adapter is built, so any click after the list
                // appears reads the lists of this reply.
                training_fragment.this.post_id = post_id;
                training_fragment.this.training_post_background = background;
                training_fragment.this.training_post_youtube_link=youtube_link;
                training_post_adapter_ = new training_post_adapter(context, training_fragment.this.post_id, background, recyclerViewInterface);
                training_post_adapter_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                recyclerView.setAdapter(training_post_adapter_);
                // The dialog is ended on success and on error, so it closes once the single
                // request finishes.
                loader.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                loader.endLoadingDialog();
                newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        });
        return v;
    }
}
