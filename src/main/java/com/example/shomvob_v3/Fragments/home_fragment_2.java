/*
 * Drives the job-board home screen: it logs a visit, routes any pending deep link or redirect,
 * makes sure the access token is valid, fetches the user's profile, and then requests job posts,
 * saved-job statuses and ad carousel entries one after another. Job posts and saved statuses can
 * arrive in either order, so two flags let whichever callback finishes second merge the statuses
 * into the posts and install the list adapter. Filter choices come from public data cached in the
 * Session and fill five lists, which the bottom-sheet filter turns into chips. Checked chips are
 * mapped back to data ids, and filter() hands these to the adapter. Search text goes to the
 * adapter's own Filter.
 */
package com.example.shomvob_v3.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.BuildConfig;
import com.example.shomvob_v3.DBHelper;
import com.example.shomvob_v3.EventManager;
import com.example.shomvob_v3.MainActivity;
import com.example.shomvob_v3.Notifications;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.RecyclerViewInterface2;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.SuccessStoryDetails;
import com.example.shomvob_v3.VisitLink;
import com.example.shomvob_v3.adapter.adCarouselAdapter;
import com.example.shomvob_v3.adapter.job_post_adapter;
import com.example.shomvob_v3.home;
import com.example.shomvob_v3.job_description;
import com.example.shomvob_v3.loadingDialog;
import com.example.shomvob_v3.model.AdCarousel;
import com.example.shomvob_v3.model.JobPosts;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.new_user_info;
import com.example.shomvob_v3.profile2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be `home`, because onCreateView casts getActivity() to it to get the
 * shared new_user_info that every request and navigation here goes through.
 */
public class home_fragment_2 extends Fragment {
    Context context;
    private RecyclerView recyclerView, recyclerViewAdCarousel;
    private TextView userName;
    private ImageView profileImage, filterIcon, notificationIcon;
    private EditText search;
    /**
     * Passed as selectedField to getJobPost when getUserInfo starts loading posts.
     */
    String querry = "id,job_title,salary_range,application_deadline,company_logo, job_locations, education, job_type, work_experience,division_id, district_id, education_filter, work_experience_filter";
    private LinearLayout top;
    new_user_info newUserInfo;
    Session session;
    loadingDialog loader;
    /**
     * isSaveDataGet and isJobDataGet form a handshake between lodSaveJobStatusData and
     * loadJobPostRecyclerView. The first callback to finish only sets its flag, and the second
     * sees that flag, merges statuses and builds the adapter.
     */
    boolean isSaveDataGet = false;
    boolean isJobDataGet = false;
    /**
     * Raw map from the saved-job request, looked up with each post's getPostId(). Its values are
     * turned into strings and stored as a post's save status.
     */
    HashMap saveJobsData = new HashMap<>();
    private DBHelper dbHelper;
    private BottomSheetDialog filterPopUp;
    private ChipGroup division_popUp_options,
            area_popUp_options,
            exp_popUp_options,
            edu_popUp_options,
            jobTypePopUpOPtions;
    /**
     * areaClicked and workTypeClicked record whether the area and job-type chip groups are
     * expanded. Only then do their chips exist, so getFilterSelectedData reads those groups only
     * while the flag is true and otherwise keeps the previous areaIds or jobTypeIds.
     */
    private boolean areaClicked = false;
    private boolean workTypeClicked = false;
    // job post adapter and ad carousel adapter
    private job_post_adapter job_post_adapter_;
    private adCarouselAdapter carouselAdapter;
    // job post list
    public ArrayList<JobPosts> posts = new ArrayList<>();
    // ad carousels data
    public ArrayList<AdCarousel> adCarousels = new ArrayList<>();
    ArrayList<PublicData11> dropDownData;
    /**
     * areaIds2 and workTypeIds2 are snapshots taken by "remove all" just before the area and
     * job-type lists are cleared. Close restores them if nothing was chosen again, and save
     * empties them so that a later close has nothing to restore.
     */
    private ArrayList<Integer> areaIds2 = new ArrayList<>();
    private ArrayList<Integer> workTypeIds2 = new ArrayList<>();
    RecyclerViewInterface recyclerViewInterface;
    private RecyclerViewInterface2 recyclerViewInterface2;
    // filter pop up views
    private TextView checkText1, checkText2;
    private ImageView areaArrow, workTypeArrow,close;
    private Button removeAll, save;
    // creating chip Ids array List
    public ArrayList<Integer> id = new ArrayList<>();
    String aa = "";

    /**
     * These five lists hold data ids (getId() values), not chip indexes. They last across popup
     * openings, pre-check chips when the popup is rebuilt, and are the input to filter().
     */
    public ArrayList<Integer> divisionIds = new ArrayList<>();
    public ArrayList<Integer> areaIds = new ArrayList<>();
    public ArrayList<Integer> eduIds = new ArrayList<>();
    public ArrayList<Integer> expIds = new ArrayList<>();
    public ArrayList<Integer> jobTypeIds = new ArrayList<>();

    // public dropdown data
    private ArrayList<PublicData11> workExpData = new ArrayList<>();
    private ArrayList<PublicData11> eduQulData = new ArrayList<>();
    private ArrayList<PublicData11> divisionData = new ArrayList<>();
    private ArrayList<PublicData11> areaData = new ArrayList<>();
    private ArrayList<PublicData11> areaData2 = new ArrayList<>();
    private ArrayList<PublicData11> jobTypeData = new ArrayList<>();

    /**
     * Runs startup in a fixed order: view lookup, deep-link and redirect handling, layout setup,
     * the filter-data fetch, and click wiring. After that comes the token check that leads to
     * getUserInfo, where the real data loading starts. The loading dialog opened here is closed
     * only by callbacks further down that chain.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_2, container, false);
        context = getContext();
        // Throws ClassCastException if the fragment is hosted by any activity other than `home`.
        home activity = (home) getActivity();
        newUserInfo = activity.getUserInfo();
        session = new Session(context);

        // log home visit event
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", newUserInfo.getUser_id());
        EventManager eventManager = new EventManager(getActivity());
        eventManager.saveEvent("home_visit", bundle);
        // Closed by a failed profile fetch, by a failed job post fetch, by a failed saved-status
        // fetch, or by whichever post/status callback installs the adapter.
        loader = new loadingDialog(getActivity());
        loader.startLoadingDialog();
        recyclerView = view.findViewById(R.id.recycler_view_job_post);
        recyclerViewAdCarousel = view.findViewById(R.id.recycler_view_ad_carousel);
        userName = view.findViewById(R.id.user_name);
        profileImage = view.findViewById(R.id.profile_img);
        filterIcon = view.findViewById(R.id.filter_icon);
        search = view.findViewById(R.id.search);
        notificationIcon = view.findViewById(R.id.noti_icon);
        top = view.findViewById(R.id.lin_top);
        dbHelper = new DBHelper(getContext());
        // If getData2() returns any row, the icon shows the ic_notification2 variant; with no rows
        // it shows ic_notification1.
        Cursor cursor = dbHelper.getData2();

        if (cursor.getCount() > 0) {
            notificationIcon.setImageResource(R.drawable.ic_notification2);
        } else {
            notificationIcon.setImageResource(R.drawable.ic_notification1);
        }

        // deeplink
        if (newUserInfo.getDeepLink() != null && !newUserInfo.getDeepLink().equals("null") && !newUserInfo.getDeepLink().equals("")) {
            String link = newUserInfo.getDeepLink();
            newUserInfo.setDeepLink("");
            if (link.contains("your_profile")) {
                goToProfile();
            } else if (link.contains("single_job_description")){
                // The id is the link's "id" parameter. For example,
                // "…single_job_description?id=42" gives 42. A link without a number there opens
                // job 0.
                int id = 0;
                try {
                    id = Integer.parseInt(Uri.parse(link).getQueryParameter("id"));
                } catch (NumberFormatException e) {
                }
                newUserInfo.setSelectedJobId(id);
                goToSingleJob();
            } else if (link.contains("single_success_story")) {
                int id = 0;
                try {
                    id = Integer.parseInt(Uri.parse(link).getQueryParameter("id"));
                } catch (NumberFormatException e) {
                }
                newUserInfo.setSelectedStoryId(id);
                goToSingleSuccessStory();
            }
        }

        // redirect url
        if (newUserInfo.getRedirectUrl() != null && !newUserInfo.getRedirectUrl().equals("null") && !newUserInfo.getRedirectUrl().equals("")) {
            String url = newUserInfo.getRedirectUrl();
            VisitLink visitLink = new VisitLink(getContext(), getActivity(), Uri.parse(url));
            visitLink.showUrlData();
            newUserInfo.setRedirectUrl("");
        }

        // Takes the clicked position from the job list, stores that post's id as the selected job,
        // and logs a "job_details_view" event tagged as coming from home before opening
        // job_description. goToSingleJob relies on setSelectedJobId having run first.
        recyclerViewInterface = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                newUserInfo.setSelectedJobId(posts.get(position).getPostId());
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", newUserInfo.getUser_id());
                bundle.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                bundle.putString("FROM", "home");
                eventManager.saveEvent("job_details_view", bundle);
                goToSingleJob();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {

            }
        };
        recyclerViewInterface2 = new RecyclerViewInterface2() {
            @Override
            public void onItemClick(int subPosition, int mainPosition) {
                // Carousel entries are looked up by subPosition. "browserlink" entries open
                // through VisitLink, and "deeplink" entries use the same routing and id
                // parsing as the launch deep link.
                if (adCarousels.get(subPosition).getUrlType().equals("browserlink")) {
                    VisitLink visitLink = new VisitLink(getContext(), getActivity(), Uri.parse(adCarousels.get(subPosition).getRedirectUrl()));
                    visitLink.showUrlData();
                } else if (adCarousels.get(subPosition).getUrlType().equals("deeplink")) {
                    String link = adCarousels.get(subPosition).getRedirectUrl();
                    if (link.contains("your_profile")) {
                        goToProfile();
                    } else if (link.contains("single_job_description")){
                        int id = 0;
                        try {
                            id = Integer.parseInt(Uri.parse(link).getQueryParameter("id"));
                        } catch (NumberFormatException e) {
                        }
                        newUserInfo.setSelectedJobId(id);
                        goToSingleJob();
                    } else if (link.contains("single_success_story")) {
                        int id = 0;
                        try {
                            id = Integer.parseInt(Uri.parse(link).getQueryParameter("id"));
                        } catch (NumberFormatException e) {
                        }
                        newUserInfo.setSelectedStoryId(id);
                        goToSingleSuccessStory();
                    }
                }
            }
        };
        // setup the recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // With reverseLayout set, the first item of posts is laid out at the bottom of the list
        // and later posts above it, so the last post in the list appears at the top.
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // A horizontal row for the carousel. Reverse layout places item 0, the highest-priority
        // entry after sorting, at the end of the row instead of the start.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false);
        linearLayoutManager1.setStackFromEnd(true);
        linearLayoutManager1.setReverseLayout(true);
        recyclerViewAdCarousel.setLayoutManager(linearLayoutManager1);
        // chk weather the public data are update or not
        fetchFilterOptions();

        profileImage.setOnClickListener(v -> goToProfile());
        top.setOnClickListener(v -> goToProfile());
        notificationIcon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Notifications.class);
            intent.putExtra("info",newUserInfo);
            startActivity(intent);
        });
        // Each tap creates a new BottomSheetDialog and builds all chips again. The chip-group
        // fields then point at that newest dialog, and getFilterSelectedData reads through them,
        // so it works only after this handler has run at least once.
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open filter pop up
                filterPopUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                filterPopUp.setContentView(R.layout.filter_data_popup);
                filterPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                filterPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                filterPopUp.show();
                filterPopUp.getBehavior().setHideable(false);
                filterPopUp.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                filterPopUp.getBehavior().setSkipCollapsed(true);
                // The peek height is set to the full screen height in pixels, together with
                // STATE_EXPANDED and skipCollapsed, so the sheet never rests half open.
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                filterPopUp.getBehavior().setPeekHeight(height);
                filterPopUp.setCanceledOnTouchOutside(true);

                // initialize filter pop up variables
                division_popUp_options = filterPopUp.findViewById(R.id.division_options);
                area_popUp_options = filterPopUp.findViewById(R.id.area_options);
                exp_popUp_options = filterPopUp.findViewById(R.id.work_exp_options);
                edu_popUp_options = filterPopUp.findViewById(R.id.edu_options);
                jobTypePopUpOPtions = filterPopUp.findViewById(R.id.work_type_options);
                jobTypePopUpOPtions.setSingleSelection(false);
                edu_popUp_options.setSingleSelection(false);
                exp_popUp_options.setSingleSelection(false);
                area_popUp_options.setSingleSelection(false);
                division_popUp_options.setSingleSelection(true);
                RelativeLayout areaText = filterPopUp.findViewById(R.id.area_text2);
                RelativeLayout workTypeText = filterPopUp.findViewById(R.id.work_type_text2);
                removeAll = filterPopUp.findViewById(R.id.remove_all);
                save = filterPopUp.findViewById(R.id.done);
                close =filterPopUp.findViewById(R.id.close);
                workTypeArrow = filterPopUp.findViewById(R.id.work_type_arrow);
                areaArrow = filterPopUp.findViewById(R.id.area_arrow);
                checkText1 = filterPopUp.findViewById(R.id.test_text1);
                checkText2 = filterPopUp.findViewById(R.id.test_text2);

                // load data in the pop up
                for (int i = 0; i < workExpData.size(); i++) {
                    setExperienceOptionsValue(workExpData.get(i).getNameBN(), i);
                }
                for (int i = 0; i < eduQulData.size(); i++) {
                    setEducationOptionsValue(eduQulData.get(i).getNameBN(), i);
                }
                for (int i = 0; i < divisionData.size(); i++) {
                    setDivisionOptionsValue(divisionData.get(i).getNameBN(), i);
                }

                // Restores the expanded job-type group when types were chosen before.
                // workTypeClicked must become true, or a save would skip reading these chips and
                // keep the old jobTypeIds.
                if (jobTypeIds.size() > 0) {
                    workTypeClicked = true;
                    workTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                    for(int i = 0; i < jobTypeData.size(); i++){
                        setJobTypeOptionsValue(jobTypeData.get(i).getNameBN(), i);
                    }
                }
                // Rebuilds areaData2 from the current divisionIds before making chips, so that
                // chip index i matches areaData2.get(i) when the chips are read back.
                if (areaIds.size() > 0){
                    areaClicked = true;
                    areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                    areaData2 = new ArrayList<>();
                    // get area list of selected division
                    for (PublicData11 singleData : areaData) {
                        if (divisionIds.contains(singleData.getParentId())) {
                            areaData2.add(singleData);
                        }
                    }
                    for(int i = 0; i < areaData2.size(); i++){
                        setAreaOptionsValue(areaData2.get(i).getNameBN(), i);
                    }
                }

                // Empties the snapshots first, so a later close cannot bring back selections that
                // this save replaced. It then reads every chip group, applies the filter and hides
                // the sheet.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areaIds2.clear();
                        workTypeIds2.clear();
                        getFilterSelectedData();
                    }
                });
                // Close does not read chips or call filter(). The only state it touches is area
                // and job-type ids that "remove all" emptied and nothing refilled; those come back
                // from the snapshots. hide() does not cancel the dialog, so the cancel listener
                // below does not run.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (areaIds.size() <= 0) {
                            areaIds = new ArrayList<>(areaIds2);
                        }
                        if (jobTypeIds.size() <= 0) {
                            jobTypeIds = new ArrayList<>(workTypeIds2);
                        }
                        filterPopUp.hide();
                    }
                });
                // Cancelling (back press or a touch outside) applies the current chip selection
                // like save, but leaves the snapshots as they are.
                filterPopUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getFilterSelectedData();
                    }
                });
                // Copies the area and job-type ids before clearing them, so close can still undo
                // this. Both groups are then collapsed and their chips removed. Division,
                // education and experience chips are only unchecked, so their id lists change only
                // when the chips are read next.
                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areaIds2 = new ArrayList<>(areaIds);
                        workTypeIds2 = new ArrayList<>(jobTypeIds);
                        // uncheck all chips
                        division_popUp_options.clearCheck();
                        area_popUp_options.clearCheck();
                        edu_popUp_options.clearCheck();
                        exp_popUp_options.clearCheck();
                        jobTypePopUpOPtions.clearCheck();

                        areaClicked = false;
                        areaIds.clear();
                        areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        area_popUp_options.removeAllViews();

                        workTypeClicked = false;
                        jobTypeIds.clear();
                        workTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        jobTypePopUpOPtions.removeAllViews();

                    }
                });
                // Collapsing saves the checked chips into jobTypeIds before their views are
                // removed; without this the choice would be lost, because reads skip a collapsed
                // group. Expanding builds chips again, pre-checked from jobTypeIds.
                workTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (workTypeClicked){
                            workTypeClicked = false;
                            workTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                            List<Integer> ids = jobTypePopUpOPtions.getCheckedChipIds();
                            jobTypeIds.clear();
                            for (Integer id : ids){
                                jobTypeIds.add(jobTypeData.get(id).getId());
                            }
                            jobTypePopUpOPtions.removeAllViews();
                        }else {
                            workTypeClicked = true;
                            workTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                            for(int i = 0; i < jobTypeData.size(); i++){
                                setJobTypeOptionsValue(jobTypeData.get(i).getNameBN(), i);
                            }
                        }
                    }
                });
                // Area choices belong to a division, so any change in the division chips throws
                // away the area selection and collapses the area group. This also keeps stale area
                // chips, whose indexes pointed into the old areaData2, from being read.
                division_popUp_options.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        areaClicked = false;
                        areaIds.clear();
                        areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        area_popUp_options.removeAllViews();
                    }
                });
                areaText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The division selection is read again first, because the areas offered
                        // depend on it. With no division checked, only a toast is shown and the
                        // area group stays as it is.
                        List<Integer> ids = division_popUp_options.getCheckedChipIds();
                        divisionIds.clear();
                        for (Integer id : ids){
                            divisionIds.add(divisionData.get(id).getId());
                        }
                        if (divisionIds.size() > 0) {
                            // Collapsing stores the checked area chips as data ids and removes the
                            // chips. Expanding rebuilds areaData2 from the areas whose getParentId
                            // value is in divisionIds, then builds chips from it.
                            if (areaClicked){
                                areaClicked = false;
                                List<Integer> ida = area_popUp_options.getCheckedChipIds();
                                areaIds.clear();
                                for (Integer id : ida){
                                    areaIds.add(areaData2.get(id).getId());
                                }
                                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                                area_popUp_options.removeAllViews();
                            }else {
                                areaClicked = true;
                                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                                areaData2 = new ArrayList<>();
                                // get area list of selected division
                                for (PublicData11 singleData : areaData) {
                                    if (divisionIds.contains(singleData.getParentId())) {
                                        areaData2.add(singleData);
                                    }
                                }
                                for(int i = 0; i < areaData2.size(); i++){
                                    setAreaOptionsValue(areaData2.get(i).getNameBN(), i);
                                }
                            }
                        } else {
                            newUserInfo.toast(context,"আগে একটি বিভাগ নির্বাচন করুন");
                        }
                    }
                });

            }
        });

        // When isTokenValid() returns true, the profile is fetched with the current token.
        // Otherwise a new token is requested first.
        if (newUserInfo.isTokenValid(context)) {
            getUserInfo();
        } else {
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    Session session2 = new Session(context);
                    session2.removeSession();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity(intent);
                    activity.finish();
                }

                @Override
                public void onResponsetoken(JSONObject response) {
                    // Missing fields leave empty strings and 0. These are still stored in
                    // newUserInfo and the Session, and getUserInfo runs anyway.
                    String access_token = "";
                    int expires_in = 0;
                    String refresh_token = "";
                    try {
                        access_token = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newUserInfo.setAccess_token(access_token);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    session.setACCESS_TOKEN(access_token, refresh_token, expires_in);

                    getUserInfo();
                }
            }, context);
        }
        chkTextChange();
        return view;
    }

    /**
     * Chip view ids are list indexes, so each checked id is turned into a data id through the
     * matching option list. Division, education and experience are always read. Area and job type
     * are read only when expanded; otherwise the previously stored ids stay in force. Requires a
     * popup to have been opened, because the chip-group fields and filterPopUp are set only then.
     */
    public void getFilterSelectedData() {
        List<Integer> ids = division_popUp_options.getCheckedChipIds();
        // loop to get all chip ids
        divisionIds.clear();
        for (Integer id : ids) {
            divisionIds.add(divisionData.get(id).getId());
        }
        if (areaClicked){
            Log.i("TAG", "onClick: in save --> " + areaIds);
            List<Integer> ida = area_popUp_options.getCheckedChipIds();
            areaIds.clear();
            for (Integer id : ida) {
                areaIds.add(areaData2.get(id).getId());
            }
        }
        List<Integer> ide = edu_popUp_options.getCheckedChipIds();
        eduIds.clear();
        for (Integer id : ide) {
            eduIds.add(eduQulData.get(id).getId());
        }
        List<Integer> idf = exp_popUp_options.getCheckedChipIds();
        expIds.clear();
        for (Integer id : idf) {
            expIds.add(workExpData.get(id).getId());
        }
        if (workTypeClicked) {
            List<Integer> idg = jobTypePopUpOPtions.getCheckedChipIds();
            jobTypeIds.clear();
            for (Integer id : idg) {
                jobTypeIds.add(jobTypeData.get(id).getId());
            }
        }
        // filter function
        filter();
        // hide filter popup menu
        filterPopUp.hide();
    }
    /**
     * Starts from clearFilter and then applies each non-empty id list in the fixed order division,
     * area, education, experience, job type; empty lists apply nothing. Before the adapter exists,
     * every call throws on the null reference and is caught, so filtering before posts load has no
     * effect.
     */
    public void filter(){
        Log.i("Filter Info", "filter: function called");
        // clear previous filter
        try {
            job_post_adapter_.clearFilter();
        } catch (Exception e){
        }
        // do division filter
        try {
            if (divisionIds.size() > 0){
                Log.i("Filter Info", "filter: Division Size ---> " + divisionIds.size());
                job_post_adapter_.divisionFilter(divisionIds);
            }
        } catch (Exception e){
        }
        // do area filter
        try {
            if (areaIds.size() > 0){
                Log.i("Filter Info", "filter: Area Size ---> " + areaIds.size());
                job_post_adapter_.areaFilter(areaIds);
            }
        } catch (Exception e){
        }
        // do education filter
        try {
            if (eduIds.size() > 0){
                Log.i("Filter Info", "filter: Education Size ---> " + eduIds.size());
                job_post_adapter_.eduFilter(eduIds);
            }
        } catch (Exception e){
        }
        // do experience filter
        try {
            if (expIds.size() > 0){
                Log.i("Filter Info", "filter: Experience Size ---> " + expIds.size());
                job_post_adapter_.expFilter(expIds);
            }
        } catch (Exception e){
        }
        // do job type filter
        try {
            Log.i("Filter Data", "filter: " + jobTypeIds);
            if (jobTypeIds.size() > 0){
                Log.i("Filter Info", "filter: Job Type Size ---> " + jobTypeIds.size());
                job_post_adapter_.jobTypeFilter(jobTypeIds);
            }
        } catch (Exception e){
        }
    }

    /**
     * Passes newUserInfo as the "info" extra; the job to show is whatever setSelectedJobId stored
     * before this call.
     */
    private void goToSingleJob() {
        Intent intent = new Intent(getActivity(), job_description.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }

    //go to profile
    private void goToProfile() {
        Intent intent = new Intent(getActivity(), profile2.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }

    /**
     * Like goToSingleJob, the story shown depends on setSelectedStoryId having been called first.
     */
    private void goToSingleSuccessStory() {
        Intent intent = new Intent(getActivity(), SuccessStoryDetails.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }

    //get user info
    public void getUserInfo() {
        newUserInfo.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {
            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    newUserInfo.setName(response.getString("full_name"));
                    newUserInfo.setGender(response.getString("gender"));
                    // The date is reformatted from "yyyy-MM-dd" to "dd/MM/yyyy".
                    // DateFormat.parse(String) reads only the leading date and ignores any
                    // trailing time text. If parsing fails, date_of_birth keeps its previous
                    // value.
                    String date = response.getString("date_of_birth");
                    SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date t = isoFormatter.parse(date);
                        String formattedDob = dateFormatter.format(t);
                        newUserInfo.setDate_of_birth(formattedDob);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // All profile reads share one try. A missing or mistyped field stops the
                    // remaining copies, but execution still reaches the name display and the three
                    // loads after the catch.
                    newUserInfo.setCv(response.getString("CV"));
                    newUserInfo.setEdu_qul(response.getInt("education"));
                    newUserInfo.setJob_find_div(response.getInt("division"));
                    newUserInfo.setJob_find_area(response.getInt("district"));
                    newUserInfo.setEmail(response.getString("email"));
                    newUserInfo.setProfile_pic(response.getString("profile_photo"));
                    newUserInfo.setNid(response.getString("nid_number"));
                    newUserInfo.setWork_experience(response.getInt("work_experience"));
                    newUserInfo.setWorkTypeId(response.getInt("job_type"));
                    newUserInfo.setUniSelectedId(response.getInt("university_id"));
                    // mark the CV as uploaded if the file exists in storage
                    if (!newUserInfo.getCv().equals("1")) {
                        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                            }

                            @Override
                            public void onResponseurl(String response) {
                                newUserInfo.setCv("1");
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("CV", "1");
                                newUserInfo.updateUserData(new new_user_info.VolleyRequestListenerUpdate() {
                                    @Override
                                    public void onError(VolleyError error) {
                                        System.out.println(error);
                                    }

                                    @Override
                                    public void onOtpResponseUp() {

                                    }
                                }, context, map);
                            }
                        }, getContext(), "/cv/cv.pdf");
                    }
                    // mark the profile photo as uploaded if the file exists in storage
                    if (!newUserInfo.getProfile_pic().equals("1")) {
                        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                            }

                            @Override
                            public void onResponseurl(String response) {
                                newUserInfo.setProfile_pic("1");
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("profile_photo", 1);
                                newUserInfo.updateUserData(new new_user_info.VolleyRequestListenerUpdate() {
                                    @Override
                                    public void onError(VolleyError error) {
                                        System.out.println(error);
                                    }

                                    @Override
                                    public void onOtpResponseUp() {

                                    }
                                }, context, map);
                            }
                        }, getContext(), "/profile/profile_image.jpg");
                    }
                    // is_completed is kept as 1 or 0 in newUserInfo.
                    if (response.getBoolean("is_completed")){
                        newUserInfo.setIsProfileCompleted(1);
                    } else {
                        newUserInfo.setIsProfileCompleted(0);
                    }
                    // deep link
                    if (newUserInfo.getDeepLink() != ""){
                        // The link is cleared no matter what it contains, but only links
                        // containing "single_job" lead anywhere; any other link is dropped here
                        // without navigating.
                        String urll = newUserInfo.getDeepLink();
                        newUserInfo.setDeepLink("");
                        if (urll.contains("single_job")){
                            Uri uri = Uri.parse(urll);
                            int id = 0;
                            try {
                                id = Integer.parseInt(uri.getQueryParameter("id"));
                            } catch (NumberFormatException e) {
                            }
                            newUserInfo.setSelectedJobId(id);
                            goToSingleJob();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                userName.setText(newUserInfo.getName());
                // load the post array list
                loadJobPostRecyclerView(querry);
                // Load the Saved Status Data
                lodSaveJobStatusData();
                // Load Ad Carousels
                loadAdCarouselData();
                // Load Profile Photo
                if (newUserInfo.getProfile_pic().equals("1") || newUserInfo.getProfile_pic().equals("ok")) {
                    try {
                        getStorageUrl();
                    } catch (Exception e) {
                    }
                }
            }
        }, context);
    }

    /**
     * Counterpart of loadJobPostRecyclerView in the two-flag handshake. For example, if posts
     * arrived first, isJobDataGet is already true, so this callback merges the statuses and builds
     * the adapter; if it arrives first, it only stores the map and sets isSaveDataGet.
     */
    private void lodSaveJobStatusData() {
        newUserInfo.getSavedJobData(new new_user_info.VolleyRequestListenerSaveJobStatus() {
            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                // Without the saved statuses the posts still show, each as not saved.
                onResponse(new HashMap<>());
            }

            @Override
            public void onResponse(HashMap response) {
                saveJobsData = response;
                if (isJobDataGet) {
                    for (int i = 0; i < posts.size(); i++) {
                        JobPosts single = posts.get(i);
                        // Posts without an entry in the map keep the "save" status they were
                        // created with.
                        if (saveJobsData.get(single.getPostId()) != null) {
                            single.setSaveStatus(saveJobsData.get(single.getPostId()).toString());
                            posts.set(i, single);
                        }
                    }
                    job_post_adapter_ = new job_post_adapter(context, getActivity(), posts, recyclerViewInterface, newUserInfo);
                    recyclerView.setAdapter(job_post_adapter_);
                    loader.endLoadingDialog();
                } else {
                    isSaveDataGet = true;
                }
            }
        }, context);
    }

    /**
     * Entries that fail to parse are skipped with continue, so one malformed entry does not drop
     * the rest. New entries are added to adCarousels without clearing it first.
     */
    private void loadAdCarouselData() {
        newUserInfo.getAdCarouselsData(new new_user_info.VolleyRequestListenerJobPosts() {
            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে Ad-Carousel ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    int id = 0;
                    String link = "";
                    String image_link = "";
                    String link_type = "";
                    int display_sorting_id = 0;
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        id = jsonObject.getInt("id");
                        link = jsonObject.getString("link");
                        image_link = jsonObject.getString("image_link");
                        link_type = jsonObject.getString("link_type");
                        display_sorting_id = jsonObject.getInt("display_sorting_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    adCarousels.add(new AdCarousel(id, link, image_link, link_type, display_sorting_id));
                }

                // Sorting section
                for (int i = 0; i < adCarousels.size() -1; i++) {
                    for (int j = i+1; j < adCarousels.size(); j++) {
                        if (adCarousels.get(i).getPriority() < adCarousels.get(j).getPriority()){
                            // swapping
                            Collections.swap(adCarousels, i, j);
                        }
                    }
                }

                carouselAdapter = new adCarouselAdapter(context, recyclerViewInterface2, newUserInfo , adCarousels);
                // With PREVENT, the RecyclerView does not restore saved layout state for this
                // adapter.
                carouselAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                recyclerViewAdCarousel.setAdapter(carouselAdapter);
            }
        }, context);
    }

    // Load Post Array List
    private void loadJobPostRecyclerView(String selectedField) {
        newUserInfo.getJobPost(new new_user_info.VolleyRequestListenerJobPosts() {
            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    int id = 0;
                    String job_title = "";
                    String company_logo = "";
                    String job_locations = "";
                    String application_deadline = "";
                    String salary_range = "";
                    int education = 0;
                    int jobType = 0;
                    int workExperience = 0;
                    JSONArray division = new JSONArray();
                    JSONArray district = new JSONArray();
                    JSONArray education_filter = new JSONArray();
                    JSONArray work_experience_filter = new JSONArray();
                    String companyName = "";
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        id = jsonObject.getInt("id");

                        try {
                            job_title = jsonObject.getString("job_title");
                        } catch (JSONException e) {
                            job_title = "";
                            e.printStackTrace();
                        }
                        try {
                            salary_range = jsonObject.getString("salary_range");
                        } catch (JSONException e) {
                            // A missing salary is shown as "Tk 0" rather than blank.
                            salary_range = "Tk 0";
                            e.printStackTrace();
                        }
                        try {
                            company_logo = jsonObject.getString("company_logo");
                        } catch (JSONException e) {
                            company_logo = "";
                            e.printStackTrace();
                        }

                        try {
                            job_locations = jsonObject.getString("job_locations");
                        } catch (JSONException e) {
                            job_locations = "";
                            e.printStackTrace();
                        }
                        try {
                            companyName = jsonObject.getString("company_name");
                        } catch (JSONException e) {
                            companyName = "";
                            e.printStackTrace();
                        }
                        try {
                            division = jsonObject.getJSONArray("division_id");
                        } catch (Exception e){
                        }
                        try {
                            district = jsonObject.getJSONArray("district_id");
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                        // get filter information
                        try {
                            education_filter = jsonObject.getJSONArray("education_filter");
                            work_experience_filter = jsonObject.getJSONArray("work_experience_filter");
                        } catch (Exception e) {
                        }
                        try {
                            workExperience = jsonObject.getInt("work_experience");
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                        try{
                            jobType = jsonObject.getInt("job_type");
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                        try{
                            education = jsonObject.getInt("education");
                        }  catch (Exception e) {
                            System.out.println(e);
                        }

                        // The deadline's date part is read as midnight UTC and formatted in
                        // Asia/Dhaka (UTC+6). For example, 00:00 UTC becomes 06:00 the same day,
                        // so the printed day matches the source. A missing or unparsable deadline
                        // becomes an empty string.
                        try {
                            application_deadline = jsonObject.getString("application_deadline");
                            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");

                            // Set timezones
                            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            targetFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

                            // Replace 'T' with a space for easier parsing
                            application_deadline = application_deadline.replace('T', ' ');

                            try {
                                Date date = originalFormat.parse(application_deadline);
                                application_deadline = targetFormat.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                application_deadline = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            application_deadline = "";
                        }
                        String gender_specific_type = "";
                        try {
                            gender_specific_type = jsonObject.getString("gender_specific_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // && binds tighter than ||, so each gender type is checked together with
                        // its own user gender. "both" posts are always kept, "female" and "male"
                        // posts only when getGender() equals the matching literal, and a missing
                        // gender_specific_type (left as "") drops the post.
                        if  (gender_specific_type.equals("both")
                                || gender_specific_type.equals("female") && newUserInfo.getGender().equals("মহিলা")
                                || gender_specific_type.equals("male") && newUserInfo.getGender().equals("পুরুষ")
                        ){
                            posts.add(new JobPosts(id, job_title, application_deadline, salary_range, job_locations,
                                    company_logo, education, workExperience, jobType, division, district, education_filter, work_experience_filter, "save", companyName));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Second half of the handshake: the statuses are already here, so they are merged
                // and the adapter is installed now; otherwise only isJobDataGet is set and
                // lodSaveJobStatusData finishes the job.
                if (isSaveDataGet) {
                    for (int i = 0; i < posts.size(); i++) {
                        JobPosts single = posts.get(i);
                        if (saveJobsData.get(single.getPostId()) != null) {
                            single.setSaveStatus(saveJobsData.get(single.getPostId()).toString());
                            posts.set(i, single);
                        }
                    }
                    job_post_adapter_ = new job_post_adapter(context, getActivity(), posts, recyclerViewInterface, newUserInfo);
                    job_post_adapter_.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                    recyclerView.setAdapter(job_post_adapter_);
                    loader.endLoadingDialog();
                } else {
                    isJobDataGet = true;
                }
            }
        }, context, selectedField);
    }

    // search text change listener
    public void chkTextChange() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence != null && !charSequence.toString().trim().isEmpty() && posts != null) {
                        job_post_adapter_.getFilter().filter(charSequence);
                    } else {
                        if (posts != null){
                            job_post_adapter_.clearFilter();
                        }
                    }
                } catch (Exception e){
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    // chk whether the public data are update or not
    private void fetchFilterOptions() {
        // When isPublicDataExpire returns true, the data already cached in the Session is parsed
        // as it is. Otherwise it is fetched, stored in the Session, and then parsed. If that fetch
        // fails, the option lists stay empty and the popup shows no chips for them.
        if (newUserInfo.isPublicDataExpire(context)) {
            loadFilterOptions("division",1);
            loadFilterOptions("district",2);
            loadFilterOptions("education",3);
            loadFilterOptions("work_experience",4);
            loadFilterOptions("job_type",5);
        } else {
            newUserInfo.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }

                @Override
                public void onResponsePD(JSONObject response) {
                    session.setPUBLIC_DATA(response);
                    loadFilterOptions("division",1);
                    loadFilterOptions("district",2);
                    loadFilterOptions("education",3);
                    loadFilterOptions("work_experience",4);
                    loadFilterOptions("job_type",5);
                }
            }, context, false);

        }
    }

    // add public data on every variable
    private void loadFilterOptions(String field,int idx){
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dropDownData = new ArrayList<>();
        dropDownData = newUserInfo.getDropDownData(data,field);
        if (idx == 1){
            divisionData.clear();
            divisionData = new ArrayList<>(dropDownData);
        } else if (idx == 2) {
            areaData.clear();
            areaData = new ArrayList<>(dropDownData);
        } else if (idx == 3) {
            eduQulData.clear();
            eduQulData = new ArrayList<>(dropDownData);
        } else if (idx == 4) {
            workExpData.clear();
            workExpData = new ArrayList<>(dropDownData);
        } else if (idx == 5) {
            jobTypeData.clear();
            jobTypeData = new ArrayList<>(dropDownData);
        }
    }


    // load data in chips
    private void setDivisionOptionsValue(String str, int i) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(str);
        for(int id : divisionIds){
            if (divisionData.get(i).getId() == id){
                chip.setChecked(true);
            }
        }
        // The chip's view id is set to its index in divisionData, so getCheckedChipIds() returns
        // list indexes, not data ids. Every reader maps them back with
        // divisionData.get(id).getId(). The same pattern holds for the other four *OptionsValue
        // methods.
        chip.setId(i);
        division_popUp_options.addView(chip);
    }
    /**
     * Indexes into areaData2, not areaData, so these chips match only the areaData2 built just
     * before them. The division change listener removes them when that list would change.
     */
    private void setAreaOptionsValue(String str, int i) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(str);
        for (int id : areaIds) {
            if (areaData2.get(i).getId() == id) {
                chip.setChecked(true);
            }
        }
        chip.setId(i);
        area_popUp_options.addView(chip);
    }

    // load data in chips Pop up options
    private void setEducationOptionsValue(String str, int i) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(str);
        for(int id : eduIds){
            if (eduQulData.get(i).getId() == id){
                chip.setChecked(true);
            }
        }
        chip.setId(i);
        edu_popUp_options.addView(chip);
    }
    private void setExperienceOptionsValue(String str, int i) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(str);
        for(int id : expIds){
            if (workExpData.get(i).getId() == id){
                chip.setChecked(true);
            }
        }
        chip.setId(i);
        exp_popUp_options.addView(chip);
    }
    private void setJobTypeOptionsValue(String str, int i) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(str);
        for(int id : jobTypeIds){
            if (jobTypeData.get(i).getId() == id){
                chip.setChecked(true);
            }
        }
        chip.setId(i);
        jobTypePopUpOPtions.addView(chip);
    }

    // get the link of the profile image
    public void getStorageUrl() {
        if (newUserInfo.isTokenValid(context)) {
            getImage();
        } else {
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }

                @Override
                public void onResponsetoken(JSONObject response) {
                    String access_token = "";
                    int expires_in = 0;
                    String refresh_token = "";
                    try {
                        access_token = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newUserInfo.setAccess_token(access_token);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    session.setACCESS_TOKEN(access_token, refresh_token, expires_in);

                    System.out.println("New Token");
                    getImage();
                }
            }, context);
        }
    }

    /**
     * The storage lookup returns a path, which is added after the server base URL and "storage/v1"
     * to form the image URL. Padding is removed so the loaded photo fills the view, and Picasso
     * loads the image into it.
     */
    public void getImage() {
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }

            @Override
            public void onResponseurl(String response) {
                String url = BuildConfig.SERVER_URL + "storage/v1" + response;
                if (!url.isEmpty()) {
                    profileImage.setPadding(0, 0, 0, 0);
                    Picasso.get().load(url).into(profileImage);
                }
            }
        }, context, "/profile/profile_image.jpg");
    }
}
