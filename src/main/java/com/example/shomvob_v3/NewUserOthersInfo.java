/*
 * Collects a signing-up user's job area (a division plus an area inside it), work experience, work
 * type and education, and for some qualifications an institution, then saves them to the server
 * profile and opens the CV upload screen. onCreate reads the new_user_info passed in the "info"
 * extra, loads six option lists through fetchOptions and fillOptions, and wires one bottom-sheet
 * popup per field. Each popup adds one chip per option, using the option's list index as the chip
 * id, and its Done handler turns the checked chip ids into server ids kept in the matching id
 * list. The Next button validates those id lists with check(), copies the first ids and the shown
 * texts into the info object, and updateData sends them; a successful response subscribes the
 * recorded topics and moves on.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserOthersInfo extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for toasts, the public-data request and the
     * university adapter.
     */
    private  Context context;
    /**
     * Each of these views opens its popup when tapped and afterwards shows the label of the
     * confirmed choice.
     */
    private TextView jobArea, workExp, workType, eduQul, institution;
    private Button next;
    /**
     * Carries the user's answers between signup screens and also supplies the helpers used here:
     * toast, topic subscription, option parsing, public-data fetching and request headers.
     */
    private new_user_info newUserInfo;
    private Button removeAll;
    private Button save;
    private Session session;
    private ApiCall apiCall;
    /**
     * Reassigned by every field's click handler, so it refers to the most recently opened sheet;
     * Done and the university pick hide whichever sheet that is.
     */
    private BottomSheetDialog popUP;

    /**
     * popUpOptions is shared by the experience, education and work-type sheets, and their chip
     * helpers add to whatever group it holds, so each handler must look the group up before
     * building chips.
     */
    private  ChipGroup popUpOptions, division_popUp_options, area_popUp_options;
    /**
     * Filled by fillOptions from the cached public data. areaData2 holds only the areas of the
     * chosen division, and its indexes are the area chip ids; uniList2 is the copy handed to the
     * university adapter.
     */
    private ArrayList<PublicData11> workExpData = new ArrayList<>(), eduQulData = new ArrayList<>(), divisionData = new ArrayList<>(), areaData = new ArrayList<>(), areaData2 = new ArrayList<>(),
            jobTypeData = new ArrayList<>(), uniData = new ArrayList<>(), uniList2 = new ArrayList<>(), uniList3 = new ArrayList<>(), dropDownData = new ArrayList<>();
    /**
     * Made visible while the area chip list is expanded under the division chips, and hidden again
     * when it collapses.
     */
    private TextView areaText3;

    /**
     * These lists hold server ids from getId(), not chip indexes. They start empty and are filled
     * only by the popup handlers, so check() passes only after each required popup has been
     * confirmed in this instance.
     */
    public ArrayList<Integer> divisionIds = new ArrayList<>(), areaIds = new ArrayList<>(), eduIds = new ArrayList<>(), expIds = new ArrayList<>(),
            jobTypeIds = new ArrayList<>(), uniIds = new ArrayList<>();
    /**
     * The area and division texts are copied into the info object on Next; the topic names are
     * subscribed only after the server accepts the update.
     */
    private String jobFindDivText = "", jobFindAreaText = "", divTopic = "", areaTopic = "", workExpTopic="", workTypeTopic="", educationTopic="";
    /**
     * isUniversityNeeded is set by the education Done handler; areaClicked is true while the area
     * chips of the chosen division are shown.
     */
    private boolean isUniversityNeeded = false, areaClicked = false;
    private ImageView arrow;
    private RecyclerView uni_popup_options;
    private UniversityAdapter universityAdapter;
    /**
     * Built once in onCreate and given to every UniversityAdapter created by the institution
     * popup.
     */
    private RecyclerViewInterface recyclerViewInterface;


    /**
     * Binds the views, loads the option lists, shows the labels saved in the incoming info object
     * and installs one click handler per field plus the Next handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_others_info);
        newUserInfo = getIntent().getParcelableExtra("info");
        jobArea = findViewById(R.id.job_area);
        workExp = findViewById(R.id.work_exp);
        workType = findViewById(R.id.work_type);
        eduQul = findViewById(R.id.edu_qul);
        institution = findViewById(R.id.institution);
        context = this;
        session = new Session(this);
        next = findViewById(R.id.next);
        apiCall = new ApiCall(this);

        // Kept as a local because only the Next lambda uses it, to log the signup step.
        EventManager manager = new EventManager(this);


        // The info object is read again after the views are bound. fetchOptions() and the text setters
        // below need it to be non-null.
        newUserInfo = getIntent().getParcelableExtra("info");
        // When the public data has to be fetched, the lists stay empty until the response arrives,
        // so a popup opened before then shows no chips.
        fetchOptions();

        // Only the labels are restored from the info object; the id lists stay empty, so the user
        // still has to confirm each popup before Next succeeds.
        workType.setText(newUserInfo.getWorkTypeTxt());

        // The institution view is made visible only when an earlier screen stored a university id
        // above zero.
        if (newUserInfo.getUniSelectedId() > 0) {
            institution.setVisibility(View.VISIBLE);
            institution.setText(newUserInfo.getUniSelectedtxt());
        }

        workExp.setText(newUserInfo.getWork_experience_txt());
        eduQul.setText(newUserInfo.getEdu_qul_txt());
        // Uses the same "area, division" layout as the job-area Done handler, for example area
        // text "A" and division text "B" give "A, B".
        if(newUserInfo.getJob_find_div() > 0) jobArea.setText(newUserInfo.getJob_find_area_txt()+", "+newUserInfo.getJob_find_div_txt());



        // uni select
        recyclerViewInterface = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int p) {
                uniIds.clear();
                institution.setText(uniList2.get(p).getNameBN());
                uniIds.add(uniList2.get(p).getId());
                popUP.hide();

            }

            @Override
            public void onItemClick(int postion, ArrayList<SingleEducationInformation> singleEducationInformation) {

            }

        };


        // Opens the job-area sheet, with division chips on top and the areas of one division shown
        // only after the arrow row is tapped.
        jobArea.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            @Override
            public void onClick(View v) {
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.job_area_popup3);
                // requireNonNull turns a missing dialog window into an immediate
                // NullPointerException instead of a later failure.
                Objects.requireNonNull(popUP.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUP.show();
                // With hiding disabled and outside touches ignored, the sheet closes only through
                // a successful Done, which hides it, or through a cancel such as back.
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(false);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);


                // The peek height is the full display height in pixels, so even a collapsed sheet
                // would cover the screen.
                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                popUP.getBehavior().setPeekHeight(height);

                division_popUp_options = popUP.findViewById(R.id.division_options);
                area_popUp_options = popUP.findViewById(R.id.area_options);
                areaText3 = popUP.findViewById(R.id.area_text3);
                area_popUp_options.setSingleSelection(true);
                division_popUp_options.setSingleSelection(true);

                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);
                arrow = popUP.findViewById(R.id.area_arrow);
                RelativeLayout arrowBtn = popUP.findViewById(R.id.area_text2);

                // Button states mirror the earlier choices: a saved division and area activate
                // Done and enable Clear, a division alone enables only Clear.
                if(divisionIds.size() > 0 && areaIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }
                else if(divisionIds.size() > 0){
                    removeAll.setEnabled(true);
                }

                // Chip i gets id i, and any division whose id is in divisionIds is pre-checked.
                for (int i = 0; i < divisionData.size(); i++) {
                    setDivisionOptionsValue((divisionData.get(i).getNameBN()), i);
                }



                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // flag records that a division was checked, flag2 that an area was
                        // checked.
                        int flag = 0, flag2 = 0;
                        String divText = "", areaText = "";

                        // The checked ids are list indexes, because setDivisionOptionsValue gave each
                        // chip its position. With single selection there is at most one, so
                        // divTopic ends up holding the only selected division's topic.
                        List<Integer> idzzDiv = division_popUp_options.getCheckedChipIds();
                        if(idzzDiv.size() > 0){
                            divisionIds.clear();
                            // division name extract
                            for (Integer id : idzzDiv) {
                                divisionIds.add(divisionData.get(id).getId());
                                divTopic = divisionData.get(id).getTopicName();
                            }

                            flag = 1;
                            // getChildAt uses the checked id as a child position, which works
                            // because the chips were added in index order with matching ids.
                            Chip chip = (Chip) division_popUp_options.getChildAt(idzzDiv.get(0));
                            divText = chip.getText().toString();
                        }

                        // Areas are read only while the area list is expanded; when it is
                        // collapsed the area group has no chips, so flag2 stays 0 and the user is
                        // asked for an area.
                        if(areaClicked){
                            List<Integer> idzzArea = area_popUp_options.getCheckedChipIds();
                            if(idzzArea.size() > 0) {
                                areaIds.clear();
                                //area name extract
                                for (Integer id : idzzArea) {
                                    // The checked ids index areaData2, the filtered list that
                                    // built the area chips, not the full areaData.
                                    areaIds.add(areaData2.get(id).getId());
                                    areaTopic = areaData2.get(id).getTopicName();
                                }

                                flag2 = 1;
                                Chip chip2 = (Chip) area_popUp_options.getChildAt(idzzArea.get(0));
                                areaText = chip2.getText().toString();
                            }
                        }

                        // With neither choice, or a division without an area, a toast asks for
                        // what is missing and the sheet stays open; any case with an area checked
                        // sets the label to "area, division" and hides the sheet.
                        if(flag == 0 && flag2 == 0){
                            newUserInfo.toast(context, "একটি বিভাগ এবং একটি এলাকা নির্বাচন করতে হবে");
                        }
                        else if(flag2 == 0){
                            newUserInfo.toast(context, "একটি এলাকা নির্বাচন করতে হবে");
                        }
                        else{
                            jobArea.setText(areaText+", "+divText);
                            // These texts are what Next later writes into the info object for area
                            // and division.
                            jobFindAreaText = areaText;
                            jobFindDivText = divText;

                            popUP.hide();
                        }


                    }
                });
                // Clear unchecks both groups, collapses the area list and drops the area ids;
                // divisionIds keeps its value until the next Done or arrow tap.
                removeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        division_popUp_options.clearCheck();
                        area_popUp_options.clearCheck();
                        areaClicked = false;
                        areaIds.clear();
                        arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        area_popUp_options.removeAllViews();
                        save.setActivated(false);
                        removeAll.setEnabled(false);
                    }
                });


                // Areas belong to one division, so any change in the division check drops the area
                // ids and chips and collapses the list; the arrow must be tapped again to pick an
                // area.
                division_popUp_options.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        areaClicked = false;
                        areaIds.clear();
                        arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                        area_popUp_options.removeAllViews();
                        areaText3.setVisibility(View.INVISIBLE);
                        removeAll.setEnabled(true);
                    }
                });

                // A checked area is what allows Done to succeed, so Done is shown as active as
                // soon as an area chip changes.
                area_popUp_options.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                            save.setActivated(true);

                    }
                });


                // toggles the area list of the selected division
                arrowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // divisionIds is rebuilt from the current check so the area filter below
                        // uses the division shown now, even before Done is pressed.
                        List<Integer> idzz = division_popUp_options.getCheckedChipIds();
                        divisionIds.clear();
                        for (Integer id : idzz) {
                            divisionIds.add(divisionData.get(id).getId());
                        }


                        if(divisionIds.size() > 0){
                            // Collapsing stores the checked area's id before the chips are
                            // removed, so reopening the list re-checks it through
                            // setAreaOptionsValue.
                            if(areaClicked){
                                areaClicked = false;
                                areaText3.setVisibility(View.INVISIBLE);
                                List<Integer> idzzArea = area_popUp_options.getCheckedChipIds();
                                areaIds.clear();
                                for (Integer id : idzzArea) {
                                    areaIds.add(areaData2.get(id).getId());
                                }
                                arrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                                area_popUp_options.removeAllViews();

                            }
                            else {
                                areaClicked = true;
                                areaText3.setVisibility(View.VISIBLE);
                                arrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                                // A fresh list is built rather than cleared in place. Only areas
                                // whose getParentId() matches the chosen division id are kept. For
                                // example, with division 3 chosen, only areas whose getParentId() is
                                // 3 get chips, at indexes 0..n-1 of areaData2.
                                areaData2 = new ArrayList<>();
                                for (PublicData11 ar : areaData) {
                                    if (divisionIds.contains(ar.getParentId())) {
                                        areaData2.add(ar);
                                    }
                                }

                                // Chip i gets id i, an index into the freshly built areaData2.
                                for (int i = 0; i < areaData2.size(); i++) {
                                    setAreaOptionsValue((areaData2.get(i).getNameBN()), i);
                                }
                            }
                        }
                        else{
                            // Tapping the arrow with no division checked only shows a toast asking
                            // for a division first.
                            newUserInfo.toast(context, "আগে একটি বিভাগ নির্বাচন করুন");
                        }
                    }
                });
            }
        });

        // Opens the work-experience sheet, a single-selection chip group built from workExpData.
        workExp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            @Override
            public void onClick(View v) {
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.work_exp_popuo3);
                Objects.requireNonNull(popUP.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUP.show();
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(false);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);


                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                popUP.getBehavior().setPeekHeight(height);

                // popUpOptions is rebound to this sheet's group before setExperienceOptionsValue
                // adds chips to it.
                popUpOptions = popUP.findViewById(R.id.work_exp_options);
                popUpOptions.setSingleSelection(true);

                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                // An experience saved earlier in this instance activates Done and enables Clear,
                // and its chip is pre-checked by the helper.
                if(expIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }
                for (int i = 0; i < workExpData.size(); i++) {
                    setExperienceOptionsValue((workExpData.get(i).getNameBN()), i);
                }

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked ids are workExpData indexes; with single selection at most one
                        // exists, so expIds ends up with one server id and workExpTopic with its
                        // topic. With nothing checked a toast is shown and expIds keeps its
                        // earlier value.
                        List<Integer> idzz = popUpOptions.getCheckedChipIds();
                        if(idzz.size() > 0){
                            expIds.clear();
                            for (Integer id : idzz) {
                                expIds.add(workExpData.get(id).getId());
                                workExpTopic = workExpData.get(id).getTopicName();
                            }
                            if(idzz.size() > 0) {

                                Chip chip = (Chip) popUpOptions.getChildAt(idzz.get(0));
                                workExp.setText(chip.getText().toString());
                            }
                            popUP.hide();
                        }
                        else{
                            newUserInfo.toast(context, "একটি অভিজ্ঞতা নির্বাচন করতে হবে");
                        }
                    }
                });

                // Any check change enables Clear and activates Done.
                popUpOptions.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, int checkedId) {
                        removeAll.setEnabled(true);
                        save.setActivated(true);
                    }
                });


                // Clear only unchecks the chips; expIds keeps the last confirmed value until Done
                // is pressed with a new choice.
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



        // Opens the education sheet; besides recording the qualification, its Done handler decides
        // whether an institution must be picked.
        eduQul.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            @Override
            public void onClick(View v) {
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.edu_qul_popup3);
                Objects.requireNonNull(popUP.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUP.show();
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(false);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);


                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                popUP.getBehavior().setPeekHeight(height);

                // popUpOptions is rebound to this sheet's group before setEducationOptionsValue
                // adds chips to it.
                popUpOptions = popUP.findViewById(R.id.edu_qul_options);
                popUpOptions.setSingleSelection(true);

                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                if(eduIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }

                for (int i = 0; i < eduQulData.size(); i++) {
                    setEducationOptionsValue((eduQulData.get(i).getNameBN()), i);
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
                        List<Integer> idzz = popUpOptions.getCheckedChipIds();
                        // eduIds is cleared before the empty check, so Done with nothing checked
                        // drops the earlier qualification and check() fails until one is confirmed
                        // again.
                        eduIds.clear();
                        if(idzz.size() > 0) {
                            for (Integer id : idzz) {
                                eduIds.add(eduQulData.get(id).getId());
                                educationTopic = eduQulData.get(id).getTopicName();
                            }
                            if (idzz.size() > 0) {
                                Chip chip = (Chip) popUpOptions.getChildAt(idzz.get(0));
                                eduQul.setText(chip.getText().toString());
                                // The first selected qualification decides whether an institution
                                // is required. isUniversityNeeded feeds check(), so a qualification that is
                                // not a drop-down lets Next pass with no university.
                                if (eduQulData.get(idzz.get(0)).isDropDown()) {
                                    institution.setEnabled(true);
                                    institution.setVisibility(View.VISIBLE);
                                    isUniversityNeeded = true;
                                } else {
                                    institution.setEnabled(false);
                                    institution.setVisibility(View.INVISIBLE);
                                    isUniversityNeeded = false;
                                }
                            }
                            popUP.hide();
                        }
                        else{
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

        // Opens the university sheet: a copy of uniData is shown in a RecyclerView, the search box
        // filters it through the adapter, and a tap is handled by recyclerViewInterface.
        institution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new copy is made on every opening, so the adapter gets a list built from the
                // full uniData each time.
                uniList2 = new ArrayList<>(uniData);
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.uni_popup2);

                Objects.requireNonNull(popUP.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUP.show();
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(false);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);

                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                popUP.getBehavior().setPeekHeight(height);

                uni_popup_options = popUP.findViewById(R.id.university_recycler_view);

                EditText searchUni = popUP.findViewById(R.id.search_uni);

                // With reverse layout the first list item is placed at the bottom of the
                // RecyclerView.
                LinearLayoutManager lm = new LinearLayoutManager(context);
                lm.setStackFromEnd(false);
                lm.setReverseLayout(true);
                uni_popup_options.setLayoutManager(lm);
                universityAdapter =new UniversityAdapter(context, uniList2, recyclerViewInterface);
                uni_popup_options.setAdapter(universityAdapter);

                searchUni.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change passes the whole current search text to the adapter's
                        // filter.
                        universityAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });



                // On cancel, for example a back press, the sheet is hidden and uniIds keeps
                // whatever was picked before.
                popUP.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        popUP.hide();
                    }
                });


            }
        });

        // Opens the work-type sheet, a single-selection chip group built from jobTypeData.
        workType.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
            @Override
            public void onClick(View v) {
                popUP = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                popUP.setContentView(R.layout.work_type_popup3);
                Objects.requireNonNull(popUP.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popUP.show();
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(false);
                popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                popUP.getBehavior().setSkipCollapsed(true);


                int height = Resources.getSystem().getDisplayMetrics().heightPixels;
                popUP.getBehavior().setPeekHeight(height);


                // popUpOptions is rebound to this sheet's group before setJobTypeOptionsValue adds
                // chips to it.
                popUpOptions = popUP.findViewById(R.id.work_type_options);
                popUpOptions.setSingleSelection(true);

                removeAll = popUP.findViewById(R.id.remove_all);
                save = popUP.findViewById(R.id.done);

                if(jobTypeIds.size() > 0){
                    save.setActivated(true);
                    removeAll.setEnabled(true);
                }

                for (int i = 0; i < jobTypeData.size(); i++) {
                    setJobTypeOptionsValue((jobTypeData.get(i).getNameBN()), i);
                }

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked ids are jobTypeData indexes; one checked chip gives one server
                        // id in jobTypeIds and its topic in workTypeTopic, while nothing checked
                        // shows a toast and keeps the sheet open.
                        List<Integer> idzz = popUpOptions.getCheckedChipIds();
                        if(idzz.size() > 0) {
                            jobTypeIds.clear();
                            for (Integer id : idzz) {
                                jobTypeIds.add(jobTypeData.get(id).getId());
                                workTypeTopic = jobTypeData.get(id).getTopicName();
                            }
                            if (idzz.size() > 0) {
                                Chip chip = (Chip) popUpOptions.getChildAt(idzz.get(0));
                                workType.setText(chip.getText().toString());
                            }

                            popUP.hide();
                        }
                        else{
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
                // Clear only unchecks the chips; jobTypeIds keeps the last confirmed value.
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

        // Next saves the profile when every required choice is present; otherwise a toast asks for
        // all inputs and nothing is sent.
        next.setOnClickListener(view -> {

            institution.getText().toString().trim();

            if (check()) {
                Bundle params1 = new Bundle();
                params1.putString("USER_ID", newUserInfo.getUser_id());
                params1.putString("STAGE", "profile_in_signup_education");
                // Logs the Next step with the user id and the signup stage before the update
                // request.
                manager.saveEvent("profile_in_signup_next", params1);

                // A university id is written only when one was picked in this instance; otherwise
                // the id already in the info object stays.
                if(uniIds.size() > 0) newUserInfo.setUniSelectedId(uniIds.get(0));
                // get(0) cannot fail here because check() required every one of these lists to be
                // non-empty.
                newUserInfo.setEdu_qul(eduIds.get(0));
                newUserInfo.setJob_find_div(divisionIds.get(0));
                newUserInfo.setJob_find_area(areaIds.get(0));
                newUserInfo.setWork_experience(expIds.get(0));
                newUserInfo.setWorkTypeId(jobTypeIds.get(0));

                // Labels come from the field views, except area and division, which come from the
                // texts the job-area Done handler recorded.
                newUserInfo.setUniSelectedtxt(institution.getText().toString().trim());
                newUserInfo.setEdu_qul_txt(eduQul.getText().toString().trim());
                newUserInfo.setJob_find_area_txt(jobFindAreaText);
                newUserInfo.setJob_find_div_txt(jobFindDivText);
                newUserInfo.setWork_experience_txt(workExp.getText().toString().trim());
                newUserInfo.setWorkTypeTxt(workType.getText().toString().trim());

                updateData();

            } else {
                newUserInfo.toast(context, "অনুগ্রহ করে সব ইনপুট দিন");
            }

        });
    }


    /**
     * Returns true when the education, division, area, experience and job-type lists each hold an
     * id, and a university is either not needed or picked. For example, isUniversityNeeded true
     * with an empty uniIds gives false.
     */
    private boolean check() {
        return (eduIds.size() > 0
                && divisionIds.size() > 0
                && areaIds.size() > 0
                && expIds.size() > 0
                && jobTypeIds.size() > 0
                && (isUniversityNeeded && uniIds.size() > 0 || !isUniversityNeeded)
        );
    }

    /**
     * Builds the request body from the info object, leaving out every id that is 0, so an unset
     * university adds no "university_id" key. The body goes to the user_profile endpoint filtered
     * by the session's user id, using the info object's temporary headers.
     */
    private void updateData(){

        HashMap params = new HashMap<>();
        if(newUserInfo.getUniSelectedId() != 0) params.put("university_id", newUserInfo.getUniSelectedId());
        if(newUserInfo.getEdu_qul() != 0) params.put("education", newUserInfo.getEdu_qul());
        if(newUserInfo.getJob_find_area() != 0) params.put("district", newUserInfo.getJob_find_area());
        if(newUserInfo.getJob_find_div() != 0) {
            params.put("division", newUserInfo.getJob_find_div());
            // The division topic is subscribed from the division text right away, before the
            // request is sent and whatever its outcome.
            newUserInfo.subscribeToTopic(newUserInfo.getJob_find_div_txt());
        }
        if(newUserInfo.getWorkTypeId() != 0) params.put("job_type", newUserInfo.getWorkTypeId());
        if(newUserInfo.getWork_experience() != 0) params.put("work_experience", newUserInfo.getWork_experience());


        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                // The topic names recorded by the Done handlers are subscribed only after the
                // server accepts the update.
                newUserInfo.subscribeToTopic(workTypeTopic);
                newUserInfo.subscribeToTopic(workExpTopic);
                newUserInfo.subscribeToTopic(educationTopic);
                newUserInfo.subscribeToTopic(divTopic);
                newUserInfo.subscribeToTopic(areaTopic);
                // On a successful profile update the CV upload screen opens with the updated
                // info, and the current instance is finished.
                startActivity(new Intent(NewUserOthersInfo.this, upload_cv.class).putExtra("info", newUserInfo));
                finish();
            }

            @Override
            public void onError(VolleyError e) {
            }

        }, newUserInfo.getTempHeaders(NewUserOthersInfo.this), params, session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());
    }

    /**
     * When isPublicDataExpire(context) returns true, the six lists are filled from the public data
     * already in the session; otherwise the data is fetched first and the lists are filled in the
     * callback.
     */
    private void fetchOptions(){
        if(newUserInfo.isPublicDataExpire(context)) {
            fillOptions("division", 1);
            fillOptions("district", 2);
            fillOptions("education", 3);
            fillOptions("work_experience", 4);
            fillOptions("job_type", 5);
            fillOptions("university_list", 6);

        }
        else{
            newUserInfo.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onResponsePD(JSONObject response) {
                    // The response is stored in the session before the lists are filled, because
                    // fillOptions reads the session, not the response.
                    session.setPUBLIC_DATA(response);
                    fillOptions("division", 1);
                    fillOptions("district", 2);
                    fillOptions("education", 3);
                    fillOptions("work_experience", 4);
                    fillOptions("job_type", 5);
                    fillOptions("university_list", 6);
                }

                @Override
                public void onError(VolleyError error) {
                    // On a failed fetch the lists stay empty, so the popups show no options until
                    // the screen is opened again.
                    System.out.println(error);
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            }, context, false);
        }
    }

    /**
     * Parses the session's public data on every call; if parsing fails, an empty JSONObject goes
     * to getDropDownData. listId 1 to 6 picks the target list (division, district, education,
     * experience, job type, university), and any other value leaves them all unchanged. The target
     * is replaced by a new copy of the parsed options.
     */
    private void fillOptions(String key, int listId)  {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dropDownData = new ArrayList<>();
        dropDownData = newUserInfo.getDropDownData(jsonObject, key);

        if(listId == 1){
            divisionData.clear();
            divisionData = new ArrayList<>(dropDownData);
        }
        else if(listId == 2){
            areaData.clear();
            areaData = new ArrayList<>(dropDownData);
        }
        else if(listId == 3){
            eduQulData.clear();
            eduQulData = new ArrayList<>(dropDownData);
        }
        else if(listId == 4){
            workExpData.clear();
            workExpData = new ArrayList<>(dropDownData);
        }
        else if(listId == 5){
            jobTypeData.clear();
            jobTypeData = new ArrayList<>(dropDownData);
        }
        else if(listId == 6){
            uniData.clear();
            uniData = new ArrayList<>(dropDownData);
        }
    }
    @SuppressLint("InflateParams")
    private void setDivisionOptionsValue(String tv, int id1) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip,
                null, false);
        chip.setText(tv);
        for(Integer id11: divisionIds){
            if (divisionData.get(id1).getId() == id11) {
                chip.setChecked(true);
            }
        }
        chip.setId(id1);
        division_popUp_options.addView(chip);
    }
    @SuppressLint("InflateParams")
    private void setAreaOptionsValue(String tv, int id1) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip,
                null, false);
        chip.setText(tv);
        for(Integer id11: areaIds){
            if (areaData2.get(id1).getId() == id11) {
                chip.setChecked(true);
            }
        }
        chip.setId(id1);
        area_popUp_options.addView(chip);
    }
    @SuppressLint("InflateParams")
    private void setEducationOptionsValue(String tv, int id1) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip,
                null, false);
        chip.setText(tv);
        for(Integer id11: eduIds){
            if (eduQulData.get(id1).getId() == id11) {
                chip.setChecked(true);
            }
        }
        chip.setId(id1);
        popUpOptions.addView(chip);
    }
    @SuppressLint("InflateParams")
    private void setExperienceOptionsValue(String tv, int id1) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip,
                null, false);
        chip.setText(tv);
        for(Integer id11: expIds){
            if (workExpData.get(id1).getId() == id11) {
                chip.setChecked(true);
            }
        }
        chip.setId(id1);
        popUpOptions.addView(chip);
    }
    @SuppressLint("InflateParams")
    private void setJobTypeOptionsValue(String tv, int id1) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip,
                null, false);
        chip.setText(tv);
        for(Integer id11: jobTypeIds){
            if (jobTypeData.get(id1).getId() == id11) {
                chip.setChecked(true);
            }
        }
        chip.setId(id1);
        popUpOptions.addView(chip);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(NewUserOthersInfo.this, new_user_basic_info.class).putExtra("info", newUserInfo));
    }
}
