/*
 * Lets the user edit job-search preferences: a job area (a division plus a district inside it),
 * work experience, job type, education and, when the chosen education needs one, a university.
 * onCreate makes sure the shared dropdown data is in the session. getData then builds the option
 * lists, loads the user's profile row, fills the fields and records the starting ids and
 * notification topics. Each field opens a bottom sheet that edits a working id list and, on done,
 * commits it to the matching list ending in 2, which check() and the save button read. Saving
 * copies the first committed ids onto newUserInfo and sends them with updateData. On success,
 * updateData swaps topic subscriptions and restarts this screen.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.UniversityAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFindInfoEdit extends AppCompatActivity {

    /**
     * Holds the profile being edited. It is filled from the "info" extra, receives the values on
     * save and is passed on to the next screen.
     */
    private new_user_info newUserInfo;
    private UniversityAdapter universityAdapter;
    private RecyclerViewInterface recyclerViewInterface;
    private TextInputEditText jobArea, workExp, workType, eduQul, institution;
    private LinearLayout jobArea2, workExp2, workType2, eduQul2, institution2;
    private Button back,save1;
    /**
     * One option list per field, replaced by getData from the public data. A chip's id is its
     * position in the matching list, so these lists must not change while a sheet is open.
     */
    private ArrayList<PublicData11> workExpData = new ArrayList<>();
    private ArrayList<PublicData11> eduQulData = new ArrayList<>();
    private ArrayList<PublicData11> divisionData = new ArrayList<>();
    private ArrayList<PublicData11> areaData = new ArrayList<>();
    /**
     * Holds the areas whose parent id matches a selected division. It is rebuilt each time the
     * area list expands, and area chip ids are positions in this list, not in areaData.
     */
    private ArrayList<PublicData11> areaData2 = new ArrayList<>();
    private ArrayList<PublicData11> jobTypeData = new ArrayList<>();
    private ArrayList<PublicData11> uniData = new ArrayList<>();
    /**
     * The copy of uniData handed to the university adapter; onItemClick reads the tapped item from
     * it by position.
     */
    private ArrayList<PublicData11> uniList2 = new ArrayList<>();
    private ArrayList<PublicData11> uniList3 = new ArrayList<>();
    private ArrayList<PublicData11> dropDownData = new ArrayList<>();
    /**
     * Working selections, one list per field, that an open sheet edits. getData fills them from
     * the saved profile.
     */
    public ArrayList<Integer> divisionIds = new ArrayList<>();
    public ArrayList<Integer> areaIds = new ArrayList<>();
    public ArrayList<Integer> eduIds = new ArrayList<>();
    public ArrayList<Integer> expIds = new ArrayList<>();
    public ArrayList<Integer> jobTypeIds = new ArrayList<>();
    public ArrayList<Integer> uniIds = new ArrayList<>();
    /**
     * Committed selections read by check() and the save button. After getData each names the same
     * list object as its working twin. The experience, education, job type and university sheets
     * keep that sharing when they open; the area sheet works on copies instead.
     */
    public ArrayList<Integer> divisionIds2 = new ArrayList<>();
    public ArrayList<Integer> areaIds2 = new ArrayList<>();
    public ArrayList<Integer> eduIds2 = new ArrayList<>();
    public ArrayList<Integer> expIds2 = new ArrayList<>();
    public ArrayList<Integer> jobTypeIds2 = new ArrayList<>();
    public ArrayList<Integer> uniIds2 = new ArrayList<>();
    /**
     * The sheet currently open. Each field click replaces it, and the handlers of that sheet close
     * it through this field.
     */
    private BottomSheetDialog popUP;
    /**
     * The experience, education and job type sheets all reuse popUpOptions. It must point at the
     * open sheet's group before an option helper adds chips.
     */
    private ChipGroup popUpOptions,division_popUp_options,area_popUp_options;
    private TextView areaText3;
    private ImageView arrow;
    private Button removeAll,save;
    private RecyclerView uni_popup_options;
    private TextInputLayout institution1;
    /**
     * English names of the saved district and division, set only in getData and written to
     * newUserInfo on save.
     */
    private String jobFindDivText = "", jobFindAreaText = "";
    /**
     * Notification topics of values picked in the sheets. An empty topic means that field was not
     * picked here, so updateData leaves its subscription alone.
     */
    private String divTopic = "", areaTopic = "", workExpTopic = "", workTypeTopic = "",
            educationTopic = "";
    /**
     * Topics of the values loaded from the profile. updateData unsubscribes from one of these when
     * a new topic replaces it.
     */
    private String preDivTopic = "", preAreaTopic = "", preWorkExpTopic = "", preWorkTypeTopic = "",
            preEducationTopic = "";
    private Context context;
    private loadingDialog loader;
    private Session session;
    private ApiCall apiCall;
    /**
     * isUniversityNeeded follows the dropdown flag of the loaded or chosen education and decides
     * whether check() demands a university. areaClicked is true while the area chips are shown.
     */
    private boolean isUniversityNeeded = false,areaClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_find_info_edit);

        // The screen needs an "info" extra: newUserInfo is used without a null check from here on.
        newUserInfo = getIntent().getParcelableExtra("info");

        jobArea = findViewById(R.id.location);
        workExp = findViewById(R.id.experience);
        workType = findViewById(R.id.job_type);
        eduQul = findViewById(R.id.education);
        institution = findViewById(R.id.university);
        jobArea2 = findViewById(R.id.location2);
        workExp2 = findViewById(R.id.experience2);
        workType2 = findViewById(R.id.job_type2);
        eduQul2 = findViewById(R.id.education2);
        institution2 = findViewById(R.id.university2);
        institution1 = findViewById(R.id.university1);
        save1 = findViewById(R.id.save);
        back = findViewById(R.id.back);
        context = this;
        session = new Session(this);
        apiCall = new ApiCall(context);
        loader = new loadingDialog(this);
        // The loading dialog stays up until getData's profile request, or one of the error
        // handlers, ends it.
        loader.startLoadingDialog();

        // Receives taps from the university list. Only the position form is used; the form with
        // education data does nothing.
        recyclerViewInterface = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // Replaces the university with the tapped one. Position indexes uniList2, the list
                // the adapter was built on. uniIds2 is then made to name the same list as uniIds
                // so check() and the save button see the choice.
                uniIds.clear();
                institution.setText(uniList2.get(position).getNameBN());
                uniIds.add(uniList2.get(position).getId());
                uniIds2 = uniIds;
                save1.setVisibility(View.VISIBLE);
                popUP.hide();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> data) {

            }
        };

        // checking public data expire
        if (newUserInfo.isPublicDataExpire(context)) {

            // isPublicDataExpire returned true, so the option lists are built straight from the
            // public data already stored in the session.
            getData();

        } else {
            // Otherwise the public data is fetched first. The first element of the response array
            // is stored in the session, and only then is getData called, so getData never reads
            // the session before the store.
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray array) {
                    JSONObject object = new JSONObject();

                    // storing public data
                    try {
                        // If the array has no first element or it is not an object, object stays
                        // empty and that empty object is stored.
                        object = array.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    session.setPUBLIC_DATA(object);

                    getData();
                }

                @Override
                public void onError(VolleyError error) {
                    // Without the public data nothing else loads: the dialog is closed, a retry
                    // message is shown and the fields stay empty.
                    loader.endLoadingDialog();
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }

            }, newUserInfo.getTempHeaders(context), session.getPUBLIC_DATA_URL());

        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through onBackPressed, which also opens the profile screen.
                onBackPressed();
            }
        });

        save1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field must have a selection before saving. The university is required only
                // when the chosen education needs one (isUniversityNeeded).
                if (check()){

                    // Tested on uniIds but read from uniIds2. After getData or a university pick,
                    // both names refer to the same list.
                    if (uniIds.size()>0){
                        newUserInfo.setUniSelectedId(uniIds2.get(0));  // university selected
                    }
                    // Each committed list holds at least one id here because check() passed. Index
                    // 0 is the value sent, since single-selection sheets commit one id.
                    newUserInfo.setEdu_qul(eduIds2.get(0)); // educational qualification
                    newUserInfo.setJob_find_div(divisionIds2.get(0)); // division
                    newUserInfo.setJob_find_area(areaIds2.get(0)); // area
                    newUserInfo.setWork_experience(expIds2.get(0)); // required work experience
                    newUserInfo.setWorkTypeId(jobTypeIds2.get(0)); // required job type

                    // The university text is stored even when empty, as it is after choosing an
                    // education that needs no university.
                    newUserInfo.setUniSelectedtxt(institution.getText().toString().trim()); // university selected
                    newUserInfo.setEdu_qul_txt(eduQul.getText().toString().trim()); // educational qualification
                    // The area and division texts come from the English names saved in getData,
                    // not from the text in the area field.
                    newUserInfo.setJob_find_area_txt(jobFindAreaText); // area
                    newUserInfo.setJob_find_div_txt(jobFindDivText); // division
                    newUserInfo.setWork_experience_txt(workExp.getText().toString().trim()); // required work experience
                    newUserInfo.setWorkTypeTxt(workType.getText().toString().trim()); // required job type

                    // updateData builds its request from the values just set on newUserInfo, so
                    // these setters must run first.
                    updateData();


                }else {
                    newUserInfo.toast(context, "অনুগ্রহ করে সব ইনপুট দিন");
                }

            }
        });

        jobArea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet works on copies, so areaIds2 and divisionIds2, which check() and the
                // save button read, change only when its done button commits them.
                areaIds = new ArrayList<>(areaIds2);
                divisionIds = new ArrayList<>(divisionIds2);

                // Each open builds a new sheet and new chips from the option lists, so no chip
                // state carries over between opens; checked chips come only from the id lists.
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.job_area_popup3);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();

                // The sheet cannot be dragged away but is cancelled by a touch outside. It opens
                // expanded, skips the collapsed state, and its peek height is the full screen
                // height, so it never stops half open.
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);
                popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                division_popUp_options = popUP.findViewById(R.id.division_options);
                area_popUp_options = popUP.findViewById(R.id.area_options);
                areaText3 = popUP.findViewById(R.id.area_text3);

                // Single selection keeps at most one checked chip per group, so a commit leaves
                // one id in each list.
                area_popUp_options.setSingleSelection(true);
                division_popUp_options.setSingleSelection(true);
                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);
                arrow = popUP.findViewById(R.id.area_arrow);
                RelativeLayout areaText2 = popUP.findViewById(R.id.area_text2);

                // Starting button state comes from the copies. A saved division and area activate
                // done and enable clear; a division alone enables only clear.
                if (divisionIds.size() > 0 && areaIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }
                else if (divisionIds.size() > 0){
                    removeAll.setEnabled(true);
                }

                // Division chips are added in list order with the position as id, so chip id,
                // child index and divisionData index are the same number. setDivisionOptionsValue
                // checks the chip whose division id is in divisionIds.
                for (int i = 0; i < divisionData.size(); i++){
                    setDivisionOptionsValue(divisionData.get(i).getNameBN(), i);
                }

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked ids are positions in divisionData. With single selection the
                        // loop runs at most once, so divTopic is that one division's topic.
                        List<Integer> division_checkedChipIds = division_popUp_options.getCheckedChipIds();
                        String areaName = "";
                        String divisionName = "";
                        boolean proceed = false;
                        boolean proceed2 = false;
                        if (division_checkedChipIds.size() > 0){

                            divisionIds.clear();
                            for (Integer divisionId : division_checkedChipIds){
                                divisionIds.add(divisionData.get(divisionId).getId());
                                divTopic = divisionData.get(divisionId).getTopicName();
                            }
                            // getChildAt with the chip id finds the checked chip because child
                            // index and chip id match.
                            divisionName = ((Chip) division_popUp_options.getChildAt(division_checkedChipIds.get(0))).getText().toString();
                            proceed = true;
                        }


                        // Area chips exist only while the area list is expanded, so a checked area
                        // is read only when areaClicked is true. Collapsing the list first records
                        // the checked area into areaIds and removes the chips; a collapsed list
                        // keeps the area in areaIds.
                        if(areaClicked){
                            List<Integer> area_checkedChipIds = area_popUp_options.getCheckedChipIds();
                            if (area_checkedChipIds.size() > 0){

                                areaIds.clear();
                                for (Integer areaId : area_checkedChipIds){
                                    areaIds.add(areaData2.get(areaId).getId());
                                    areaTopic = areaData2.get(areaId).getTopicName();
                                }
                                areaName = ((Chip) area_popUp_options.getChildAt(area_checkedChipIds.get(0))).getText().toString();
                                proceed2 = true;
                            }
                        } else if (areaIds.size() > 0){
                            for (PublicData11 data : areaData){
                                if (data.getId() == areaIds.get(0)){
                                    areaName = data.getNameBN();
                                    areaTopic = data.getTopicName();
                                }
                            }
                            proceed2 = true;
                        }

                        // Only a missing area blocks the commit. For example, a checked division
                        // with no area gives the second message; the first covers neither being
                        // chosen.
                        if (!proceed && !proceed2) {
                            newUserInfo.toast(context, "একটি বিভাগ এবং একটি এলাকা নির্বাচন করতে হবে");
                        } else if (!proceed2) {
                            newUserInfo.toast(context, "একটি এলাকা নির্বাচন করতে হবে");
                        } else {
                            // The field shows the area first, then the division, separated by a
                            // comma and a space.
                            jobArea.setText(areaName + ", " + divisionName);
                            popUP.hide();
                            // The sheet's copies become the committed lists; the next open copies
                            // them again.
                            areaIds2 = areaIds;
                            divisionIds2= divisionIds;
                            save1.setVisibility(View.VISIBLE);

                        }
                    }
                });

                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every selection in the sheet and collapses the area list. The
                        // committed lists keep their values until done is pressed.
                        division_popUp_options.clearCheck();
                        area_popUp_options.clearCheck();
                        areaClicked = false;
                        areaIds.clear();
                        arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        // The area chips are removed, not only unchecked, to match areaClicked
                        // being false.
                        area_popUp_options.removeAllViews();
                        save.setActivated(false);
                        removeAll.setEnabled(false);
                    }
                });


                division_popUp_options.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        // A new division makes the old area meaningless. The area choice is
                        // dropped and the list collapsed, so the next expand filters areas by the
                        // new division. Clear is enabled because a division may now be checked.
                        areaClicked = false;
                        areaIds.clear();
                        arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        area_popUp_options.removeAllViews();
                        areaText3.setVisibility(View.INVISIBLE);
                        removeAll.setEnabled(true);

                    }
                });

                area_popUp_options.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {

                        // Any area change activates done; done itself still tests that an area is
                        // really selected.
                        save.setActivated(true);

                    }
                });


                areaText2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the area list. The division is read from the chips first because
                        // the areas are filtered by it, and nothing expands without one.
                        List<Integer> checkedChipIds = division_popUp_options.getCheckedChipIds();
                        divisionIds.clear();
                        for (Integer divisionId : checkedChipIds){
                            divisionIds.add(divisionData.get(divisionId).getId());
                        }

                        if (divisionIds.size() > 0) {

                            if (areaClicked) {
                                areaClicked = false;
                                areaText3.setVisibility(View.INVISIBLE);
                                List<Integer> area_checkedChipIds = area_popUp_options.getCheckedChipIds();
                                // Collapsing records the checked area before the chips are
                                // removed. With none checked, areaIds ends empty and done then
                                // asks for an area.
                                areaIds.clear();
                                // area chip ids are positions in areaData2
                                for (Integer areaId : area_checkedChipIds){
                                    areaIds.add(areaData2.get(areaId).getId());
                                }
                                arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                                area_popUp_options.removeAllViews();

                            } else {

                                areaClicked = true;
                                areaText3.setVisibility(View.VISIBLE);
                                arrow.setImageResource(R.drawable.ic_dropdown_arrow3);

                                // areaData2 is a fresh list of only those areas whose getParentId()
                                // matches a selected division id. Its positions become the area
                                // chip ids.
                                areaData2 = new ArrayList<>();

                                for (PublicData11 data : areaData){
                                    if (divisionIds.contains(data.getParentId())){
                                        areaData2.add(data);
                                    }
                                }
                                // setAreaOptionsValue checks the chip whose id is already in
                                // areaIds, so a choice recorded by a collapse shows again on the
                                // next expand. Example: if areaData2 holds three districts, their
                                // chips get ids 0, 1 and 2.
                                for (int i = 0; i < areaData2.size(); i++){
                                    setAreaOptionsValue(areaData2.get(i).getNameBN(), i);
                                }
                            }

                        } else {
                            newUserInfo.toast(context, "আগে একটি বিভাগ নির্বাচন করুন");

                        }
                    }
                });
            }
        });

        workExp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the area sheet, no copy is made: expIds and expIds2 become one list, so
                // what done writes reaches the committed value at once.
                expIds = expIds2;

                // Same sheet setup as the area sheet, with one single-selection group of
                // experience chips.
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.work_exp_popuo3);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();

                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);
                popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                popUpOptions = popUP.findViewById(R.id.work_exp_options);
                popUpOptions.setSingleSelection(true);
                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                // A saved experience activates done and enables clear from the start.
                if (expIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }

                // Chip ids are positions in workExpData; setExperienceOptionsValue checks the chip
                // for an id already in expIds.
                for (int i = 0; i < workExpData.size(); i++){
                    setExperienceOptionsValue(workExpData.get(i).getNameBN(), i);
                }

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Integer> checkedChipIds = popUpOptions.getCheckedChipIds();
                        String chipText = "";

                        // The old id is cleared only when a chip is checked. A done with nothing
                        // checked keeps the previous value and shows a message.
                        if (checkedChipIds.size() > 0){

                            expIds.clear();
                            for (Integer workExpId : checkedChipIds){
                                expIds.add(workExpData.get(workExpId).getId());
                                workExpTopic = workExpData.get(workExpId).getTopicName();
                            }

                            if (checkedChipIds.size()>0) {
                                Chip chip = (Chip) popUpOptions.getChildAt(checkedChipIds.get(0));
                                chipText = chip.getText().toString();
                                workExp.setText(chipText);
                            }
                            save1.setVisibility(View.VISIBLE);
                            // expIds2 already names this list; the assignment keeps the two tied.
                            expIds2 = expIds;
                            popUP.hide();

                        } else {
                            newUserInfo.toast(context, "একটি অভিজ্ঞতা নির্বাচন করতে হবে");
                        }
                    }
                });

                popUpOptions.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {

                        // Any change, check or uncheck, enables clear and activates done; done
                        // itself tests for a selection.
                        removeAll.setEnabled(true);
                        save.setActivated(true);

                    }
                });


                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpOptions.clearCheck();
                        removeAll.setEnabled(false);
                        save.setActivated(false);
                    }
                });

            }
        });

        eduQul2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // eduIds and eduIds2 become one list, so the clearing and refilling in done apply
                // to the committed value too.
                eduIds = eduIds2;

                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.edu_qul_popup3);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();

                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);
                popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                popUpOptions = popUP.findViewById(R.id.edu_qul_options);
                popUpOptions.setSingleSelection(true);
                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                if (eduIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }

                for (int i = 0; i < eduQulData.size(); i++){
                    setEducationOptionsValue(eduQulData.get(i).getNameBN(), i);
                }

                popUpOptions.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {

                        removeAll.setEnabled(true);
                        save.setActivated(true);

                    }
                });

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<Integer> checkedChipIds = popUpOptions.getCheckedChipIds();
                        String chipText = "";
                        eduIds.clear();

                        if (checkedChipIds.size() > 0){

                            // Each checked id is a position in eduQulData, whose item supplies the
                            // id and the topic.
                            for (Integer eduId : checkedChipIds){

                                eduIds.add(eduQulData.get(eduId).getId());

                                educationTopic = eduQulData.get(eduId).getTopicName();

                            }

                            if (checkedChipIds.size()>0) {
                                Chip chip = (Chip) popUpOptions.getChildAt(checkedChipIds.get(0));
                                chipText = chip.getText().toString();
                                eduQul.setText(chipText);

                                // The dropdown flag of the chosen education decides the university
                                // field. True shows and enables the field and makes check() demand
                                // a university. False hides it, clears its text and resets the
                                // selected university id to 0; updateData then sends null for it.
                                if (eduQulData.get(checkedChipIds.get(0)).isDropDown()){
                                    institution.setEnabled(true);
                                    institution1.setVisibility(View.VISIBLE);
                                    isUniversityNeeded = true;
                                } else {
                                    institution.setEnabled(false);
                                    institution1.setVisibility(View.INVISIBLE);
                                    newUserInfo.setUniSelectedId(0);
                                    institution.setText("");
                                    isUniversityNeeded = false;
                                }

                            }
                            save1.setVisibility(View.VISIBLE);
                            eduIds2 = eduIds;

                            popUP.hide();

                        } else {
                            newUserInfo.toast(context, "একটি শিক্ষাগত যোগ্যতা নির্বাচন করতে হবে");
                        }

                    }
                });

                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpOptions.clearCheck();
                        removeAll.setEnabled(false);
                        save.setActivated(false);
                    }
                });

            }
        });

        institution2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uniIds and uniIds2 become one list; onItemClick fills it.
                uniIds = uniIds2;

                // A fresh copy of uniData for each open. The adapter is built on it and
                // onItemClick reads positions from it, so both see the same list.
                uniList2 = new ArrayList<>(uniData);

                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.uni_popup2);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();

                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);
                popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                uni_popup_options = popUP.findViewById(R.id.university_recycler_view);

                EditText editText = popUP.findViewById(R.id.search_uni);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setStackFromEnd(false);
                // Reverse layout lays items out from the bottom up, with the first item lowest.
                layoutManager.setReverseLayout(true);
                uni_popup_options.setLayoutManager(layoutManager);

                // setting adapter
                universityAdapter = new UniversityAdapter(context, uniList2, recyclerViewInterface);
                uni_popup_options.setAdapter(universityAdapter);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change to the search text filters the adapter again with the whole
                        // current text.
                        universityAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // Cancelling, for example by a touch outside, hides the sheet without changing the
                // chosen university.
                popUP.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        popUP.hide();
                    }
                });


            }
        });

        workType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the experience sheet. jobTypeIds and jobTypeIds2 become one
                // list, and done commits the checked type, its topic and its chip text.
                jobTypeIds = jobTypeIds2;

                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.work_type_popup3);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();

                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);
                popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                popUpOptions = popUP.findViewById(R.id.work_type_options);

                popUpOptions.setSingleSelection(true);
                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                if (jobTypeIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }

                for (int i = 0; i < jobTypeData.size(); i++){
                    setJobTypeOptionsValue(jobTypeData.get(i).getNameBN(), i);
                }

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Integer> checkedChipIds = popUpOptions.getCheckedChipIds();
                        String chipText = "";

                        // A done with nothing checked leaves the saved type in place and shows a
                        // message.
                        if (checkedChipIds.size() > 0){

                            jobTypeIds.clear();

                            for (Integer workTypeId : checkedChipIds){
                                jobTypeIds.add(jobTypeData.get(workTypeId).getId());
                                workTypeTopic = jobTypeData.get(workTypeId).getTopicName();
                            }

                            if (checkedChipIds.size()>0) {
                                Chip chip = (Chip) popUpOptions.getChildAt(checkedChipIds.get(0));
                                chipText = chip.getText().toString();
                                workType.setText(chipText);
                            }
                            jobTypeIds2 = jobTypeIds;

                            save1.setVisibility(View.VISIBLE);

                            popUP.hide();

                        } else {
                            newUserInfo.toast(context, "একটি কাজের ধরন নির্বাচন করতে হবে");
                        }
                    }
                });

                popUpOptions.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {

                        removeAll.setEnabled(true);
                        save.setActivated(true);

                    }
                });

                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpOptions.clearCheck();
                        removeAll.setEnabled(false);
                        save.setActivated(false);
                    }
                });

            }
        });



    }

    /**
     * All five selections must be non-empty. The university list must also be non-empty only when
     * isUniversityNeeded is true.
     */
    private boolean check() {
        // Worked example: with isUniversityNeeded true and uniIds2 empty, the last term is false,
        // so saving is refused even when the other five lists are filled. With isUniversityNeeded
        // false, the last term is true whatever uniIds2 holds.
        return eduIds2.size() > 0 && divisionIds2.size() > 0 &&
                areaIds2.size() > 0 && expIds2.size() > 0 &&
                jobTypeIds2.size() > 0 &&
                (isUniversityNeeded && uniIds2.size() > 0 || !isUniversityNeeded);
    }

    /**
     * Sends the chosen preferences to the user's profile row. On success it moves notification
     * subscriptions and restarts the screen; on failure it shows a retry message.
     */
    private void updateData() {
        HashMap map = new HashMap();

        // university_id is put in every case: the chosen id when a university is needed and one is
        // set, otherwise null.
        if (isUniversityNeeded) {
            if (newUserInfo.getUniSelectedId() != 0) {
                map.put("university_id", newUserInfo.getUniSelectedId());
            } else {
                map.put("university_id", null);
            }
        } else {
            map.put("university_id", null);
        }

        // An id of 0 means unset, so that key is left out of the update.
        if (newUserInfo.getEdu_qul() != 0) {
            map.put("education", newUserInfo.getEdu_qul());
        }

        // The area is sent under the key "district", the same key getData reads it from.
        if (newUserInfo.getJob_find_area() != 0) {
            map.put("district", newUserInfo.getJob_find_area());
        }

        if (newUserInfo.getJob_find_div() != 0) {
            map.put("division", newUserInfo.getJob_find_div());
        }

        if (newUserInfo.getWorkTypeId() != 0) {
            map.put("job_type", newUserInfo.getWorkTypeId());
        }

        if (newUserInfo.getWork_experience() != 0) {
            map.put("work_experience", newUserInfo.getWork_experience());
        }
        Log.i("G", "updateData: " + map);
        // The update targets the profile row filtered by the session's user id and uses the temp
        // headers from newUserInfo.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {


                // A topic is swapped only when a new one was picked in a sheet; the old topic
                // comes from the loaded profile. Example: picking a new experience sets
                // workExpTopic, so preWorkExpTopic is unsubscribed and workExpTopic subscribed. An
                // untouched job type leaves workTypeTopic empty and its subscription unchanged.
                if (!workExpTopic.equals("")) {
                    newUserInfo.unsubscribeToTopic(preWorkExpTopic);
                    newUserInfo.subscribeToTopic(workExpTopic);
                }
                if (!workTypeTopic.equals("")) {
                    newUserInfo.unsubscribeToTopic(preWorkTypeTopic);
                    newUserInfo.subscribeToTopic(workTypeTopic);
                }
                if (!educationTopic.equals("")) {
                    newUserInfo.unsubscribeToTopic(preEducationTopic);
                    newUserInfo.subscribeToTopic(educationTopic);
                }
                if (!divTopic.equals("")) {
                    newUserInfo.unsubscribeToTopic(preDivTopic);
                    newUserInfo.subscribeToTopic(divTopic);
                }
                if (!areaTopic.equals("")) {
                    newUserInfo.unsubscribeToTopic(preAreaTopic);
                    newUserInfo.subscribeToTopic(areaTopic);
                }
                loader.endLoadingDialog();
                // Restarts this screen in a cleared task with the updated info, so the fields
                // reload from the server and the topic fields start empty again.
                startActivity(new Intent(JobFindInfoEdit.this, JobFindInfoEdit.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("info", newUserInfo));



            }

            @Override
            public void onError(VolleyError error) {
                // On failure nothing is undone on newUserInfo; the values set by the save button
                // stay on it.
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

        }, newUserInfo.getTempHeaders(this), map,
                session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());


    }

    /**
     * Builds the option lists from the stored public data, then loads the user's profile to set
     * the fields and the starting selections. It must run after the public data is in the session.
     */
    public void getData() {

        // If the stored text does not parse, object stays empty and every option list is read from
        // that empty object.
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uniData = newUserInfo.getDropDownData(object, "university_list");
        eduQulData = newUserInfo.getDropDownData(object, "education");
        divisionData = newUserInfo.getDropDownData(object, "division");
        areaData = newUserInfo.getDropDownData(object, "district");
        workExpData = newUserInfo.getDropDownData(object, "work_experience");
        jobTypeData = newUserInfo.getDropDownData(object, "job_type");

        // getting old data


        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray array) {
                // Each row appends its ids and overwrites the field texts. With several rows the
                // lists hold one id per row, while check() and the save button use only index 0.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each field has its own try, so a missing or non-numeric value skips only
                    // that field. The id is added even when no option matches it.
                    try {
                        int eduReq = object.getInt("education");
                        eduIds.add(eduReq);
                        for (PublicData11 data : eduQulData) {
                            if (data.getId() == eduReq) {
                                eduQul.setText(data.getNameBN());
                                preEducationTopic = data.getTopicName();
                                // The saved education's dropdown flag sets isUniversityNeeded
                                // before the university block below reads it.
                                isUniversityNeeded = data.isDropDown();
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int expReq = object.getInt("work_experience");
                        expIds.add(expReq);
                        for (PublicData11 data : workExpData) {
                            if (data.getId() == expReq) {
                                workExp.setText(data.getNameBN());
                                preWorkExpTopic = data.getTopicName();
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int jobTypeReq = object.getInt("job_type");
                        jobTypeIds.add(jobTypeReq);
                        for (PublicData11 data : jobTypeData) {
                            if (data.getId() == jobTypeReq) {
                                workType.setText(data.getNameBN());
                                preWorkTypeTopic = data.getTopicName();
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Area and division share one try, so a missing "district" also skips the
                    // division. The text is built as area name, a comma and a space, then division
                    // name; an unmatched id leaves its part empty, e.g. ", " plus the division.
                    try {
                        String s = "";
                        int areaReq = object.getInt("district");
                        areaIds.add(areaReq);
                        for (PublicData11 data : areaData) {
                            if (data.getId() == areaReq) {
                                s += data.getNameBN();
                                jobFindAreaText = data.getNameEN();
                                preAreaTopic = data.getTopicName();
                                break;
                            }
                        }

                        s += ", ";

                        int divisionReq = object.getInt("division");
                        divisionIds.add(divisionReq);
                        for (PublicData11 data : divisionData) {
                            if (data.getId() == divisionReq) {
                                s += data.getNameBN();
                                jobFindDivText = data.getNameEN();
                                preDivTopic = data.getTopicName();
                                break;
                            }
                        }

                        jobArea.setText(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int uniReq = object.getInt("university_id");
                        uniIds.add(uniReq);
                        // A university id of 0 or less, or a missing one, means no university, and
                        // the field is hidden unless the education needs one.
                        if (uniReq > 0) {
                            // A positive id shows the matching university's Bengali name. The id
                            // stays in uniIds even when no university matches.
                            for (PublicData11 data : uniData) {
                                if (data.getId() == uniReq) {
                                    institution.setText(data.getNameBN());
                                    break;
                                }
                            }
                        } else if (!isUniversityNeeded) {
                            institution1.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        if (!isUniversityNeeded) institution1.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }

                }
                // From here each committed list and its working twin are the same list object. The
                // sheets rely on this until the area sheet replaces its pair with copies.
                divisionIds2 = divisionIds;
                areaIds2 = areaIds;
                eduIds2 = eduIds;
                expIds2 = expIds;
                jobTypeIds2 = jobTypeIds;
                uniIds2 = uniIds;

                loader.endLoadingDialog();

            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

        }, newUserInfo.getTempHeaders(this),
                session.getSERVER_ENDPOINT() + "user_profile?select=*&user_id=eq." + session.getUSER_ID());

    }

    /**
     * Builds one division chip from the single_chip layout. id is the position in divisionData and
     * becomes the chip's view id. The chip starts checked when its division id is in divisionIds.
     */
    private void setDivisionOptionsValue(String name, int id){

        Chip chip = (Chip) getLayoutInflater()
                .inflate(R.layout.single_chip, null, false);
        chip.setText(name);

        for (int integer : divisionIds){
            if (divisionData.get(id).getId() == integer){
                chip.setChecked(true);
            }
        }

        chip.setId(id);
        division_popUp_options.addView(chip);

    }

    /**
     * Same as the division helper for areas, but id indexes areaData2, so areaData2 must be
     * filtered before this runs.
     */
    private void setAreaOptionsValue(String name, int id){

        Chip chip = (Chip) getLayoutInflater()
                .inflate(R.layout.single_chip, null, false);
        chip.setText(name);

        for (int integer : areaIds){
            if (areaData2.get(id).getId() == integer){
                chip.setChecked(true);
            }
        }

        chip.setId(id);
        area_popUp_options.addView(chip);

    }

    /**
     * Education chip for popUpOptions, checked when its id is in eduIds; popUpOptions must already
     * be the education sheet's group.
     */
    private void setEducationOptionsValue(String name, int id){

        Chip chip = (Chip) getLayoutInflater()
                .inflate(R.layout.single_chip, null, false);
        chip.setText(name);

        for (int integer : eduIds){
            if (eduQulData.get(id).getId() == integer){
                chip.setChecked(true);
            }
        }

        chip.setId(id);
        popUpOptions.addView(chip);

    }

    /**
     * Experience chip for popUpOptions, checked when its id is in expIds.
     */
    private void setExperienceOptionsValue(String name, int id){

        Chip chip = (Chip) getLayoutInflater()
                .inflate(R.layout.single_chip, null, false);
        chip.setText(name);

        for (int integer : expIds){
            if (workExpData.get(id).getId() == integer){
                chip.setChecked(true);
            }
        }

        chip.setId(id);
        popUpOptions.addView(chip);

    }

    /**
     * Job type chip for popUpOptions, checked when its id is in jobTypeIds.
     */
    private void setJobTypeOptionsValue(String name, int id){

        Chip chip = (Chip) getLayoutInflater()
                .inflate(R.layout.single_chip, null, false);
        chip.setText(name);

        for (int integer : jobTypeIds){
            if (jobTypeData.get(id).getId() == integer){
                chip.setChecked(true);
            }
        }

        chip.setId(id);
        popUpOptions.addView(chip);

    }



    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the profile screen starts with the
        // current info. That info includes any values the save button set on it.
        super.onBackPressed();
        startActivity(new Intent(this, profile2.class).putExtra("info",newUserInfo));
    }
}
