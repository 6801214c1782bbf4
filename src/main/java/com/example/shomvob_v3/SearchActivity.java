/*
 * Loads the job listings once when the screen opens and then narrows them on the device, either
 * through the adapter's text filter as the user types or through a full-screen bottom sheet of
 * chip groups and a salary range slider. onCreate starts a loading dialog and calls
 * fetchFilterOptions, which fills the option lists from public data held in the session. It then
 * calls loadJobListings, which posts the user id, builds the jobs list and adapter, and closes the
 * dialog. Each chip's view id is its index in an option list; readCheckedChips turns checked
 * indices into option ids in the selected*Ids lists, and applyFilters passes each non-empty list
 * to the adapter. The selected id lists, salary bounds and the open flags for the area and job
 * type sections live in fields, so they carry over when the sheet is opened again.
 */
package com.example.shomvob_v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputEditText;
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.job_post_adapter;

import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.JobPosts;
import com.example.shomvob_v3.model.SingleEducationInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private Context context;
    private ImageView backButton;
    private ImageView backgroundImage;
    private RelativeLayout filteredJobsSection;
    private RelativeLayout filterOpenLayout;
    private RecyclerView jobsList;
    /**
     * Backs the adapter and is replaced as a whole when listings arrive. The click listener looks
     * up the clicked job by position in this list.
     */
    public ArrayList<JobPosts> jobs = new ArrayList<>();
    private job_post_adapter jobAdapter;
    private EventManager analytics;
    private ApiCall jobListingApi;
    private new_user_info userInfo;
    private RecyclerViewInterface jobClickListener;
    private TextInputEditText searchInput;

    private BottomSheetDialog filterSheet;
    /**
     * These lists hold option ids, not chip indices. readCheckedChips and the section toggles fill
     * them, the add*Chip methods read them to re-check chips, and applyFilters reads them to
     * filter.
     */
    public ArrayList<Integer> selectedDivisionIds = new ArrayList<>();
    public ArrayList<Integer> selectedAreaIds = new ArrayList<>();
    public ArrayList<Integer> selectedEducationIds = new ArrayList<>();
    public ArrayList<Integer> selectedExperienceIds = new ArrayList<>();
    public ArrayList<Integer> selectedJobTypeIds = new ArrayList<>();
    private ChipGroup divisionChips;
    private ChipGroup areaChips;
    private ChipGroup experienceChips;
    private ChipGroup educationChips;
    private ChipGroup jobTypeChips;
    private Button doneButton;

    /**
     * Filled by loadFilterOptions from the session's public data. Chip ids are indices into these
     * lists, so a list must not be replaced while its chips are on screen.
     */
    private ArrayList<PublicData11> experienceOptions = new ArrayList<>();
    private ArrayList<PublicData11> educationOptions = new ArrayList<>();
    private ArrayList<PublicData11> divisionOptions = new ArrayList<>();
    private ArrayList<PublicData11> allAreaOptions = new ArrayList<>();
    /**
     * The subset of allAreaOptions whose parent id is among selectedDivisionIds. Area chip ids
     * index into this list, not into allAreaOptions.
     */
    private ArrayList<PublicData11> filteredAreaOptions = new ArrayList<>();
    private ArrayList<PublicData11> jobTypeOptions = new ArrayList<>();
    private ArrayList<PublicData11> filterOptions;
    loadingDialog loader;
    Session session;

    /**
     * Both bounds persist between sheet openings, and the slider updates them. At 1000 and 100000
     * they equal the bounds that applyFilters treats as no salary filter.
     */
    private int minSalary = 1000;
    private int maxSalary = 100000;
    private RangeSlider salarySlider;
    private TextView startSalaryText;
    private TextView endSalaryText;
    private ImageView closeButton;
    private Button removeAllButton;
    private TextView firstInfoText;
    private TextView secondInfoText;
    private ImageView areaArrow;
    private ImageView jobTypeArrow;
    /**
     * True while the section's chips are inflated. readCheckedChips reads area or job type chips
     * only when the flag is set; otherwise it keeps the ids stored when the section was collapsed.
     */
    private boolean areaFilterOpen = false;
    private boolean jobTypeFilterOpen = false;
    private String searchText = "";

    /**
     * Copies taken by "remove all", so that the close button can bring back area and job type
     * choices the user cleared but never saved.
     */
    private ArrayList<Integer> savedAreaIds = new ArrayList<>();
    private ArrayList<Integer> savedJobTypeIds = new ArrayList<>();
    /**
     * When this list is non-empty, loadFilterOptions looks up the display name of each job type id
     * in it.
     */
    ArrayList<Integer> preselectedJobTypeIds = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The dialog stays up until loadJobListings ends it, on both the success path and the
        // error path.
        loader = new loadingDialog(this);
        loader.startLoadingDialog();

        session = new Session(this);
        userInfo = getIntent().getParcelableExtra("info");
        analytics = new EventManager(this);
        jobListingApi = new ApiCall(this);
        context = this;

        // When the screen is opened without an "info" extra, a blank new_user_info is used, so later
        // calls on it need no null check.
        if (userInfo == null) {
            userInfo = new new_user_info();
        }
        backButton = findViewById(R.id.back);
        backgroundImage = findViewById(R.id.background_image);
        filterOpenLayout = findViewById(R.id.filter);
        filteredJobsSection = findViewById(R.id.filter_job_section);
        searchInput = findViewById(R.id.search);
        jobsList = findViewById(R.id.filter_jobs);

        // The results list stays hidden behind the background image until a search query or a
        // filter makes it visible.
        filteredJobsSection.setVisibility(View.INVISIBLE);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
        layoutMgr.setStackFromEnd(false);
        layoutMgr.setReverseLayout(false);
        jobsList.setLayoutManager(layoutMgr);

        // Option lists are requested before the listings. The filter sheet builds its chips from
        // whatever option lists exist at the moment it is opened.
        fetchFilterOptions();
        loadJobListings();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        jobClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {}

            @Override
            public void onItemClick(int position) {
                // The clicked job's id is stored in the same new_user_info that openJobDetails passes
                // on as "info".
                userInfo.setSelectedJobId(jobs.get(position).getPostId());
                // Logs the detail view with the user id from userInfo and the job id that was just
                // stored on it.
                Bundle log = new Bundle();
                log.putString("USER_ID", userInfo.getUser_id());
                log.putString("JOB_ID", Integer.toString(userInfo.getSelectedJobId()));
                log.putString("FROM", "home");
                analytics.saveEvent("job_details_view", log);
                openJobDetails();
            }
        };

        // A new sheet is built on every tap, and the chip group and button fields are rebound to
        // the views of that sheet. All later chip reads therefore go to the newest sheet.
        filterOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View filterView) {
                Bundle log = new Bundle();
                log.putString("USER_ID", session.getUSER_ID());
                log.putString("ACTIVITY", "filter_page_open");
                analytics.saveEvent("filter", log);
                filterSheet = new BottomSheetDialog(filterView.getContext(), R.style.BottomSheetStyle);
                filterSheet.setContentView(R.layout.filter_data_popup);
                filterSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                filterSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                filterSheet.show();
                // The sheet cannot be dragged away, opens expanded, skips the collapsed state, and
                // its peek height equals the full display height, so it covers the whole screen.
                filterSheet.getBehavior().setHideable(false);
                filterSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                filterSheet.getBehavior().setSkipCollapsed(true);
                int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                filterSheet.getBehavior().setPeekHeight(displayHeight);
                filterSheet.setCanceledOnTouchOutside(true);

                divisionChips = filterSheet.findViewById(R.id.division_options);
                areaChips = filterSheet.findViewById(R.id.area_options);
                experienceChips = filterSheet.findViewById(R.id.work_exp_options);
                educationChips = filterSheet.findViewById(R.id.edu_options);
                jobTypeChips = filterSheet.findViewById(R.id.work_type_options);

                jobTypeChips.setSingleSelection(false);
                educationChips.setSingleSelection(false);
                experienceChips.setSingleSelection(false);
                areaChips.setSingleSelection(false);
                // Only divisions allow a single choice. Area chips depend on the division that is
                // checked, while the other groups allow several choices.
                divisionChips.setSingleSelection(true);

                RelativeLayout areaSection = filterSheet.findViewById(R.id.area_text2);
                RelativeLayout jobTypeSection = filterSheet.findViewById(R.id.work_type_text2);
                removeAllButton = filterSheet.findViewById(R.id.remove_all);
                doneButton = filterSheet.findViewById(R.id.done);
                closeButton = filterSheet.findViewById(R.id.close);
                jobTypeArrow = filterSheet.findViewById(R.id.work_type_arrow);
                areaArrow = filterSheet.findViewById(R.id.area_arrow);
                firstInfoText = filterSheet.findViewById(R.id.test_text1);
                secondInfoText = filterSheet.findViewById(R.id.test_text2);
                salarySlider = filterSheet.findViewById(R.id.salary_range);
                startSalaryText = filterSheet.findViewById(R.id.start_salary);
                endSalaryText = filterSheet.findViewById(R.id.end_salary);

                // The thumbs start from the stored bounds. On the first opening these are 1000 and
                // 100000; after a save they are the last values chosen.
                List<Float> salaryRange = new ArrayList<>();
                salaryRange.add((float) minSalary);
                salaryRange.add((float) maxSalary);
                salarySlider.setValues(salaryRange);
                startSalaryText.setText(Integer.toString(minSalary));
                endSalaryText.setText(Integer.toString(maxSalary));
                salarySlider.setLabelFormatter(new LabelFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Rounds the thumb label to a whole number, for example 2499.6 is shown as
                        // 2500.
                        return String.valueOf(Math.round(value));
                    }
                });
                salarySlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                        // The slider returns two values, the lower thumb first and the upper thumb
                        // second. Both are read on every change, whichever thumb moved, and are
                        // rounded like the labels.
                        List<Float> currentValues = slider.getValues();
                        float startVal = currentValues.get(0);
                        float endVal = currentValues.get(1);
                        minSalary = Math.round(startVal);
                        maxSalary = Math.round(endVal);
                        startSalaryText.setText(Integer.toString(minSalary));
                        endSalaryText.setText(Integer.toString(maxSalary));
                    }
                });

                // Experience, education and division chips are built on every opening and
                // re-checked from their selected id lists.
                for (int i = 0; i < experienceOptions.size(); i++) {
                    addExperienceChip(experienceOptions.get(i).getNameBN(), i);
                }
                for (int i = 0; i < educationOptions.size(); i++) {
                    addEducationChip(educationOptions.get(i).getNameBN(), i);
                }
                for (int i = 0; i < divisionOptions.size(); i++) {
                    addDivisionChip(divisionOptions.get(i).getNameBN(), i);
                }

                // The job type section is only expanded again if an earlier choice exists.
                // Otherwise its chips stay uninflated until the section header is tapped.
                if (selectedJobTypeIds.size() > 0) {
                    jobTypeFilterOpen = true;
                    jobTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                    for (int j = 0; j < jobTypeOptions.size(); j++) {
                        addJobTypeChip(jobTypeOptions.get(j).getNameBN(), j);
                    }
                }

                if (selectedAreaIds.size() > 0) {
                    areaFilterOpen = true;
                    areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                    // The area subset is rebuilt from the stored division ids before the area
                    // chips are added, so chip k matches filteredAreaOptions[k].
                    filteredAreaOptions = new ArrayList<>();
                    for (PublicData11 area : allAreaOptions) {
                        if (selectedDivisionIds.contains(area.getParentId())) {
                            filteredAreaOptions.add(area);
                        }
                    }
                    for (int k = 0; k < filteredAreaOptions.size(); k++) {
                        addAreaChip(filteredAreaOptions.get(k).getNameBN(), k);
                    }
                }

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View sheetView) {
                        Bundle logData = new Bundle();
                        logData.putString("USER_ID", session.getUSER_ID());
                        logData.putString("ACTIVITY", "filter_data_saved");
                        analytics.saveEvent("filter", logData);
                        // Clearing the snapshots means a later close cannot bring back choices
                        // that were removed before this save. readCheckedChips then applies the
                        // filters and hides the sheet.
                        savedAreaIds.clear();
                        savedJobTypeIds.clear();
                        readCheckedChips();
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View closeView) {
                        Bundle logData = new Bundle();
                        logData.putString("USER_ID", session.getUSER_ID());
                        logData.putString("ACTIVITY", "filter_page_close");
                        analytics.saveEvent("filter", logData);
                        // Closing without saving restores the selections cleared by "remove all"
                        if (selectedAreaIds.size() <= 0) {
                            selectedAreaIds = new ArrayList<>(savedAreaIds);
                        }
                        if (selectedJobTypeIds.size() <= 0) {
                            selectedJobTypeIds = new ArrayList<>(savedJobTypeIds);
                        }
                        // Hiding does not read the chips or call applyFilters, so the adapter
                        // keeps the filters it had before the sheet opened.
                        filterSheet.hide();
                    }
                });

                // Fires on back press or on a tap outside the sheet, since outside touches cancel
                // it. The chips are read and applied like a save, but no event is logged and the
                // snapshots are kept.
                filterSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sheet) {
                        readCheckedChips();
                    }
                });

                removeAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clearView) {
                        Bundle logData = new Bundle();
                        logData.putString("USER_ID", session.getUSER_ID());
                        logData.putString("ACTIVITY", "filter_data_removed");
                        analytics.saveEvent("filter", logData);
                        // Snapshots are taken before the lists are cleared below. Division,
                        // education and experience ids are not cleared here; they are rebuilt from
                        // the unchecked chips when the sheet is saved or cancelled.
                        savedAreaIds = new ArrayList<>(selectedAreaIds);
                        savedJobTypeIds = new ArrayList<>(selectedJobTypeIds);
                        divisionChips.clearCheck();
                        areaChips.clearCheck();
                        educationChips.clearCheck();
                        experienceChips.clearCheck();
                        jobTypeChips.clearCheck();
                        areaFilterOpen = false;
                        selectedAreaIds.clear();
                        areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        areaChips.removeAllViews();
                        jobTypeFilterOpen = false;
                        selectedJobTypeIds.clear();
                        jobTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        jobTypeChips.removeAllViews();
                    }
                });

                jobTypeSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View sectionView) {
                        // Collapsing first copies the checked chips into selectedJobTypeIds,
                        // because the chip views are removed right after. Expanding inflates the
                        // chips again and re-checks them from that list.
                        if (jobTypeFilterOpen) {
                            jobTypeFilterOpen = false;
                            jobTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                            List<Integer> checked = jobTypeChips.getCheckedChipIds();
                            selectedJobTypeIds.clear();
                            for (Integer chipId : checked) {
                                selectedJobTypeIds.add(jobTypeOptions.get(chipId).getId());
                            }
                            jobTypeChips.removeAllViews();
                        } else {
                            jobTypeFilterOpen = true;
                            jobTypeArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                            for (int m = 0; m < jobTypeOptions.size(); m++) {
                                addJobTypeChip(jobTypeOptions.get(m).getNameBN(), m);
                            }
                        }
                    }
                });

                divisionChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        // A new division makes the current area chips and area ids invalid, so
                        // both are dropped and the section is collapsed.
                        areaFilterOpen = false;
                        selectedAreaIds.clear();
                        areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        areaChips.removeAllViews();
                    }
                });

                areaSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View areaView) {
                        // Division ids are refreshed from the chips first, because the area
                        // options are chosen by matching their parent id against them.
                        List<Integer> checkedDivisions = divisionChips.getCheckedChipIds();
                        selectedDivisionIds.clear();
                        for (Integer divId : checkedDivisions) {
                            selectedDivisionIds.add(divisionOptions.get(divId).getId());
                        }
                        if (selectedDivisionIds.size() > 0) {
                            // Collapsing saves the checked areas by mapping chip indices through
                            // the current filteredAreaOptions. Expanding rebuilds that subset and
                            // inflates its chips.
                            if (areaFilterOpen) {
                                areaFilterOpen = false;
                                List<Integer> checkedAreas = areaChips.getCheckedChipIds();
                                selectedAreaIds.clear();
                                for (Integer areaId : checkedAreas) {
                                    selectedAreaIds.add(filteredAreaOptions.get(areaId).getId());
                                }
                                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                                areaChips.removeAllViews();
                            } else {
                                areaFilterOpen = true;
                                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                                filteredAreaOptions = new ArrayList<>();
                                for (PublicData11 area : allAreaOptions) {
                                    if (selectedDivisionIds.contains(area.getParentId())) {
                                        filteredAreaOptions.add(area);
                                    }
                                }
                                for (int p = 0; p < filteredAreaOptions.size(); p++) {
                                    addAreaChip(filteredAreaOptions.get(p).getNameBN(), p);
                                }
                            }
                        } else {
                            // With no division checked there is no area subset to show, so a toast
                            // is shown instead.
                            userInfo.toast(context, "আগে একটি বিভাগ নির্বাচন করুন");
                        }
                    }
                });
            }
        });

        setupSearchWatcher();
    }

    /**
     * A query that is not blank hides the background, shows the results section and runs the
     * adapter's text filter. A blank query clears the adapter's filter and hides the results, even
     * when chip filters were applied.
     */
    public void setupSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence userQuery, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence userQuery, int start, int before, int count) {
                try {
                    // A query made only of spaces counts as blank, because it is trimmed first.
                    if (userQuery != null && !userQuery.toString().trim().isEmpty() && jobs != null) {
                        backgroundImage.setVisibility(View.INVISIBLE);
                        filteredJobsSection.setVisibility(View.VISIBLE);
                        // Before the listings response arrives, jobAdapter is unset. This call
                        // then throws into the catch below, after the visibility has already been
                        // switched.
                        jobAdapter.getFilter().filter(userQuery);
                    } else if (jobs != null) {
                        backgroundImage.setVisibility(View.VISIBLE);
                        jobAdapter.clearFilter();
                        filteredJobsSection.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception error) {
                }
            }

            @Override
            public void afterTextChanged(Editable userQuery) {
            }
        });
    }

    /**
     * If isPublicDataExpire returns true, the lists are built straight from the public data in the
     * session. Otherwise the data is fetched, stored in the session, and then read back by the
     * same five calls. If the fetch fails the error is only printed, the lists stay empty and the
     * sheet shows no chips.
     */
    private void fetchFilterOptions() {
        if (userInfo.isPublicDataExpire(context)) {
            loadFilterOptions("division", 1);
            loadFilterOptions("district", 2);
            loadFilterOptions("education", 3);
            loadFilterOptions("work_experience", 4);
            loadFilterOptions("job_type", 5);
        } else {
            userInfo.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onResponsePD(JSONObject responseData) {
                    session.setPUBLIC_DATA(responseData);
                    loadFilterOptions("division", 1);
                    loadFilterOptions("district", 2);
                    loadFilterOptions("education", 3);
                    loadFilterOptions("work_experience", 4);
                    loadFilterOptions("job_type", 5);
                }
                @Override
                public void onError(VolleyError apiError) {
                    System.out.println(apiError);
                }
            }, context, false);
        }
    }

    /**
     * The details screen receives the new_user_info, now holding the clicked job's id, as "info".
     */
    private void openJobDetails() {
        Intent detailIntent = new Intent(this, JobDescription.class);
        detailIntent.putExtra("info", userInfo);
        startActivity(detailIntent);
    }

    private void loadJobListings() {
        // The request body is a JSON array holding one object whose user_id_data field is the
        // session's user id. It is posted to the server endpoint's rpc/custom_job_listing path
        // with the temporary headers.
        JSONObject userIdData = new JSONObject();
        try {
            userIdData.put("user_id_data", session.getUSER_ID());
        } catch (JSONException err) {
            err.printStackTrace();
        }
        JSONArray requestBody = new JSONArray();
        requestBody.put(userIdData);

        jobListingApi.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError jobError) {
                // On failure the dialog is closed and a toast is shown. jobs stays empty and no
                // adapter is set.
                loader.endLoadingDialog();
                userInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
            }

            @Override
            public void onResponse(JSONArray jobArray) {
                // Each element is parsed on its own. Only a missing or malformed id skips the
                // element; every other field falls back to a default when it is absent.
                int len = jobArray.length();
                ArrayList<JobPosts> tempJobs = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONArray division = new JSONArray(), district = new JSONArray(), education_filter = new JSONArray(), work_exp_filter = new JSONArray();
                    JSONObject object;
                    int postId;
                    try {
                        object = jobArray.getJSONObject(i);
                        postId = object.getInt("id");
                    } catch (JSONException err) {
                        err.printStackTrace();
                        continue;
                    }

                    String postTitle = "";
                    try {
                        postTitle = object.getString("job_title");
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    // A job without salary_range is shown as "Tk 0".
                    String postSalary = "Tk 0";
                    try {
                        postSalary = object.getString("salary_range");
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    String postSaved;
                    try {
                        postSaved = object.getString("saved_job_status");
                    } catch (JSONException err) {
                        err.printStackTrace();
                        postSaved = "save";
                    }
                    // An absent status, or a JSON null that getString returns as the text "null",
                    // becomes "save".
                    if (postSaved == null || postSaved.equals("null")) {
                        postSaved = "save";
                    }
                    String companyIcon = "";
                    try {
                        companyIcon = object.getString("company_logo");
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    String postAreas = "";
                    try {
                        postAreas = object.getString("job_locations");
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }

                    String companyName = "";
                    try {
                        companyName = object.getString("company_name");
                    } catch (JSONException err) {
                        err.printStackTrace();
                        // A missing company name also clears the locations
                        postAreas = "";
                    }
                    try {
                        division = object.getJSONArray("division_id");
                    } catch (Exception jsonError) {
                    }
                    try {
                        district = object.getJSONArray("district_id");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    // Both arrays are read in one try, so if education_filter is missing,
                    // work_experience_filter is never read and stays empty too.
                    try {
                        education_filter = object.getJSONArray("education_filter");
                        work_exp_filter = object.getJSONArray("work_experience_filter");
                    } catch (Exception jsonError) {
                    }
                    int postExp = 0;
                    try {
                        postExp = object.getInt("work_experience");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    int postJobType = 0;
                    try {
                        postJobType = object.getInt("job_type");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    int postEdu = 0;
                    try {
                        postEdu = object.getInt("education");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    boolean postRpo = false;
                    try {
                        postRpo = object.getBoolean("is_rpo");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    int salaryStart = 0;
                    try {
                        salaryStart = object.getInt("salary_start");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    int salaryEnd = 0;
                    try {
                        salaryEnd = object.getInt("salary_end");
                    } catch (Exception jsonError) {
                        System.out.println(jsonError);
                    }
                    // The 'T' is replaced by a space, and parse reads only the leading
                    // year-month-day, ignoring the time after it. The date is taken as UTC
                    // midnight and printed as day/month/year in Dhaka time, which is six hours
                    // ahead, so the day does not change. A missing or unparsable value leaves the
                    // date empty.
                    String postLastDate = "";
                    try {
                        String dateStr = object.getString("application_deadline");
                        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                        dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
                        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

                        try {
                            dateStr = dateStr.replace('T', ' ');
                            Date parsedDate = dateParser.parse(dateStr);
                            postLastDate = dateFormatter.format(parsedDate);
                        } catch (ParseException parseErr) {
                            parseErr.printStackTrace();
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    // A missing type leaves the empty string, which matches none of the branches
                    // below, so such a job is not listed.
                    String genderType = "";
                    try {
                        genderType = object.getString("gender_specific_type");
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                    // Gender-specific jobs are only listed for users of that gender
                    if (genderType.equals("both")) {
                        tempJobs.add(new JobPosts(postId, postTitle, postLastDate, postSalary, postAreas, companyIcon, postEdu, postExp, postJobType, division, district, education_filter, work_exp_filter, postSaved, companyName, salaryStart, salaryEnd));
                    } else if (genderType.equals("female") && userInfo.getGender().equals("মহিলা")) {
                        tempJobs.add(new JobPosts(postId, postTitle, postLastDate, postSalary, postAreas, companyIcon, postEdu, postExp, postJobType, division, district, education_filter, work_exp_filter, postSaved, companyName, salaryStart, salaryEnd));
                    } else if (genderType.equals("male") && userInfo.getGender().equals("পুরুষ")) {
                        tempJobs.add(new JobPosts(postId, postTitle, postLastDate, postSalary, postAreas, companyIcon, postEdu, postExp, postJobType, division, district, education_filter, work_exp_filter, postSaved, companyName, salaryStart, salaryEnd));
                    }
                }

                // Reverses the server order, so the last element received is shown first.
                Collections.reverse(tempJobs);
                jobs = new ArrayList<>(tempJobs);
                // A new adapter is built on every response and gets the activity itself, the click
                // listener and userInfo.
                jobAdapter = new job_post_adapter(context, SearchActivity.this, jobs, jobClickListener, userInfo);
                // With PREVENT, RecyclerView does not restore saved scroll state for this adapter
                // until the policy is changed.
                jobAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                jobsList.setAdapter(jobAdapter);

                // The dialog is closed only after the adapter is attached, so the list is ready
                // when it goes away.
                loader.endLoadingDialog();
            }
        }, userInfo.getTempHeaders(context), requestBody, session.getSERVER_ENDPOINT() + "rpc/custom_job_listing");
    }

    /**
     * Parses the public data from the session on every call; if parsing fails, an empty object is
     * passed on. optionType picks the target list: 1 for division, 2 for district (areas), 3 for
     * education, 4 for work experience and 5 for job type. The chosen list is replaced by a copy
     * of the drop-down data.
     */
    private void loadFilterOptions(String filterType, int optionType) {
        JSONObject filterResponse = new JSONObject();
        try {
            filterResponse = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException parseErr) {
            parseErr.printStackTrace();
        }
        filterOptions = new ArrayList<>();
        filterOptions = userInfo.getDropDownData(filterResponse, filterType);
        // Stores the value of the option matching the user's own choice
        if (optionType == 1) {
            divisionOptions.clear();
            divisionOptions = new ArrayList<>(filterOptions);
            for (PublicData11 option : divisionOptions) {
                // Only the first option with a matching id is used, because the loop breaks there.
                if (option.getId() == userInfo.getJob_find_div()) {
                    userInfo.setJob_find_div_txt(option.getNameBN());
                    break;
                }
            }
        } else if (optionType == 2) {
            allAreaOptions.clear();
            allAreaOptions = new ArrayList<>(filterOptions);
            for (PublicData11 area : allAreaOptions) {
                if (area.getId() == userInfo.getJob_find_area()) {
                    userInfo.setJob_find_area_txt(area.getNameBN());
                    break;
                }
            }
        } else if (optionType == 3) {
            educationOptions.clear();
            educationOptions = new ArrayList<>(filterOptions);
            for (PublicData11 edu : educationOptions) {
                if (edu.getId() == userInfo.getEdu_qul()) {
                    userInfo.setEdu_qul_txt(edu.getNameBN());
                    break;
                }
            }
        } else if (optionType == 4) {
            experienceOptions.clear();
            experienceOptions = new ArrayList<>(filterOptions);
            for (PublicData11 exp : experienceOptions) {
                if (exp.getId() == userInfo.getWork_experience()) {
                    userInfo.setWork_experience_txt(exp.getNameBN());
                    break;
                }
            }
        } else if (optionType == 5) {
            jobTypeOptions.clear();
            jobTypeOptions = new ArrayList<>(filterOptions);
            // The name is written once for each preselected id that is found, so the last match
            // wins. For example, with ids 3 and 7 the stored text ends up as the name of type 7.
            if (preselectedJobTypeIds.size() > 0) {
                for (Integer typeId : preselectedJobTypeIds) {
                    for (PublicData11 type : jobTypeOptions) {
                        if (type.getId() == typeId) {
                            userInfo.setWorkTypeTxt(type.getNameBN());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the adapter's filter and then applies each non-empty filter in a fixed order: salary,
     * division, area, education, experience, job type. Each step has its own try, so one that
     * throws, for instance when there is no adapter yet, does not stop the rest. It also builds a
     * comma-separated label of the applied filters for analytics.
     */
    public void applyFilters() {
        String appliedFilters = "";
        try {
            jobAdapter.clearFilter();
        } catch (Exception jsonError) {
        }
        try {
            // The salary filter applies only when the range is narrower than the default on at
            // least one end. For example, 1000 to 100000 is skipped, while 5000 to 100000 or 1000
            // to 80000 is applied.
            if (minSalary > 1000 && maxSalary <= 100000 || minSalary >= 1000 && maxSalary < 100000) {
                appliedFilters += "salaryRange, ";
                jobAdapter.salaryFilter(minSalary, maxSalary);
            }
        } catch (Exception jsonError) {
        }
        try {
            if (selectedDivisionIds.size() > 0) {
                // Division adds no separator of its own. With division and education checked, the
                // label reads "division, education".
                appliedFilters += "division";
                jobAdapter.divisionFilter(selectedDivisionIds);
            }
        } catch (Exception jsonError) {
        }
        try {
            if (selectedAreaIds.size() > 0) {
                if (appliedFilters.length() > 0) {
                    appliedFilters += ", ";
                }
                appliedFilters += "area";
                jobAdapter.areaFilter(selectedAreaIds);
            }
        } catch (Exception jsonError) {
        }
        try {
            if (selectedEducationIds.size() > 0) {
                if (appliedFilters.length() > 0) {
                    appliedFilters += ", ";
                }
                appliedFilters += "education";
                jobAdapter.eduFilter(selectedEducationIds);
            }
        } catch (Exception jsonError) {
        }
        try {
            if (selectedExperienceIds.size() > 0) {
                if (appliedFilters.length() > 0) {
                    appliedFilters += ", ";
                }
                appliedFilters += "experience";
                jobAdapter.expFilter(selectedExperienceIds);
            }
        } catch (Exception jsonError) {
        }
        try {
            if (selectedJobTypeIds.size() > 0) {
                if (appliedFilters.length() > 0) {
                    appliedFilters += ", ";
                }
                appliedFilters += "job_type";
                jobAdapter.jobTypeFilter(selectedJobTypeIds);
            }
        } catch (Exception jsonError) {
        }
        // When no filter is applied and the search box is blank, the background comes back. When a
        // query is still typed, the visibility is left as the text watcher set it.
        if (appliedFilters.length() > 0) {
            backgroundImage.setVisibility(View.INVISIBLE);
            filteredJobsSection.setVisibility(View.VISIBLE);
        } else if (searchInput.getText().toString().trim().length() <= 0) {
            backgroundImage.setVisibility(View.VISIBLE);
            filteredJobsSection.setVisibility(View.INVISIBLE);
        }
        Bundle logData = new Bundle();
        logData.putString("USER_ID", session.getUSER_ID());
        logData.putString("ACTIVITY", "filter_data_saved");
        logData.putString("SELECTED_DATA", appliedFilters);
        analytics.saveEvent("filter", logData);
    }

    /**
     * Adds one job type chip. It is checked when the option at that index has its id in
     * selectedJobTypeIds, so reopened sheets show earlier choices.
     */
    private void addJobTypeChip(String typeName, int index) {
        Chip typeChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        typeChip.setText(typeName);
        // The chip is checked if any selected id equals the id of the option at this index.
        for (Integer selectedId : selectedJobTypeIds) {
            int idValue = jobTypeOptions.get(index).getId();
            if (idValue == selectedId) {
                typeChip.setChecked(true);
            }
        }
        // The view id is the option index. getCheckedChipIds returns these ids, and callers use
        // them directly as list indices, so chips have to be added in list order starting from 0.
        typeChip.setId(index);
        jobTypeChips.addView(typeChip);
    }

    /**
     * Adds one area chip, checked when the option at that index in filteredAreaOptions is among
     * selectedAreaIds.
     */
    private void addAreaChip(String areaName, int index) {
        Chip areaChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        areaChip.setText(areaName);
        for (Integer selectedId : selectedAreaIds) {
            int idValue = filteredAreaOptions.get(index).getId();
            if (idValue == selectedId) {
                areaChip.setChecked(true);
            }
        }
        // The index refers to filteredAreaOptions. A division change removes these chips, and
        // opening the area section rebuilds that list before new chips are added.
        areaChip.setId(index);
        areaChips.addView(areaChip);
    }

    /**
     * Adds one education chip, checked when the option at that index is among
     * selectedEducationIds.
     */
    private void addEducationChip(String eduLevel, int index) {
        Chip eduChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        eduChip.setText(eduLevel);
        for (Integer selectedId : selectedEducationIds) {
            int idValue = educationOptions.get(index).getId();
            if (idValue == selectedId) {
                eduChip.setChecked(true);
            }
        }
        eduChip.setId(index);
        educationChips.addView(eduChip);
    }

    /**
     * Adds one experience chip, checked when the option at that index is among
     * selectedExperienceIds.
     */
    private void addExperienceChip(String expLevel, int index) {
        Chip expChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        expChip.setText(expLevel);
        for (Integer selectedId : selectedExperienceIds) {
            int idValue = experienceOptions.get(index).getId();
            if (idValue == selectedId) {
                expChip.setChecked(true);
            }
        }
        expChip.setId(index);
        experienceChips.addView(expChip);
    }

    /**
     * Adds one division chip, checked when the option at that index is among
     * selectedDivisionIds.
     */
    private void addDivisionChip(String divisionName, int index) {
        Chip divChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        divChip.setText(divisionName);
        for (Integer selectedId : selectedDivisionIds) {
            int idValue = divisionOptions.get(index).getId();
            if (idValue == selectedId) {
                divChip.setChecked(true);
            }
        }
        divChip.setId(index);
        divisionChips.addView(divChip);
    }

    /**
     * Needs the chip groups of a sheet that is currently shown, so it is called only from the
     * sheet's save and cancel paths. Division, education and experience ids are always rebuilt
     * from their chips. Area and job type ids are rebuilt only while their sections are open; when
     * closed, the ids saved at collapse are kept. applyFilters then runs, and the sheet is hidden.
     */
    public void readCheckedChips() {
        List<Integer> checkedDivisions = divisionChips.getCheckedChipIds();
        selectedDivisionIds.clear();
        for (Integer divId : checkedDivisions) {
            selectedDivisionIds.add(divisionOptions.get(divId).getId());
        }
        if (areaFilterOpen) {
            List<Integer> checkedAreas = areaChips.getCheckedChipIds();
            selectedAreaIds.clear();
            for (Integer areaId : checkedAreas) {
                // Chip ids index into filteredAreaOptions, the subset that was built when the area
                // section was last opened.
                selectedAreaIds.add(filteredAreaOptions.get(areaId).getId());
            }
        }
        List<Integer> checkedEducation = educationChips.getCheckedChipIds();
        selectedEducationIds.clear();
        for (Integer eduId : checkedEducation) {
            selectedEducationIds.add(educationOptions.get(eduId).getId());
        }
        List<Integer> checkedExperience = experienceChips.getCheckedChipIds();
        selectedExperienceIds.clear();
        for (Integer expId : checkedExperience) {
            selectedExperienceIds.add(experienceOptions.get(expId).getId());
        }
        if (jobTypeFilterOpen) {
            List<Integer> checkedJobTypes = jobTypeChips.getCheckedChipIds();
            selectedJobTypeIds.clear();
            for (Integer typeId : checkedJobTypes) {
                selectedJobTypeIds.add(jobTypeOptions.get(typeId).getId());
            }
        }
        // Filters are applied from the freshly read lists, while the salary bounds come from the
        // slider's listener.
        applyFilters();
        filterSheet.hide();
    }
}
