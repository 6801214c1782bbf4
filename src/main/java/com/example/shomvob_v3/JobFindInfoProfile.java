/*
 * Runs the job-search profile screen, where the user picks education, work experience, job types,
 * a division and district, and a university when the chosen education needs one. On creation it
 * parses lookup lists from public data cached in the session, fetching that data first in one
 * branch. It then asks the server for the user's stored values and shows them in the summary rows.
 * Each row opens a bottom sheet of chips, or a searchable list for universities, whose chip ids
 * are positions in the matching option list; Done maps those positions to option ids. Next checks
 * that every required list is filled, copies the first ids into newUserInfo, and saveProfile sends
 * the update before starting the next screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.UniversityAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFindInfoProfile extends AppCompatActivity {

    /**
     * Each field has a clickable row that opens its bottom sheet, a title that is shown once a
     * value exists, and a text view that holds the chosen name or names.
     */
    private RelativeLayout locationLayout,educationLayout,workTypeLayout,experienceLayout,universityLayout;
    private TextView locationTitle,educationTitle,workTypeTitle,experienceTitle,universityTitle;
    private TextView locationText,educationText,workTypeText,experienceText,universityText;

    private Button nextButton,cancelButton;

    /**
     * Lookup lists parsed from the cached public data. A chip's id is its index in one of these
     * lists, so a list must not be replaced while its sheet is open, or checked ids would point at
     * other options.
     */
    private ArrayList<PublicData11> workExperienceOptions = new ArrayList<>();
    private ArrayList<PublicData11> educationOptions = new ArrayList<>();
    private ArrayList<PublicData11> divisionOptions = new ArrayList<>();
    private ArrayList<PublicData11> districtOptions = new ArrayList<>();
    /**
     * Districts whose parent id is one of the selected divisions. toggleAreaSelection rebuilds
     * this each time it opens the district chips, and the area chip ids index into it.
     */
    private ArrayList<PublicData11> areaOptions = new ArrayList<>();
    private ArrayList<PublicData11> jobTypeOptions = new ArrayList<>();
    private ArrayList<PublicData11> universityOptions = new ArrayList<>();
    /**
     * Copy of universityOptions made each time the university sheet opens; it is the list handed
     * to the adapter, and the click listener reads positions from it.
     */
    private ArrayList<PublicData11> universityListOptions = new ArrayList<>();
    private ArrayList<PublicData11> otherOptions = new ArrayList<>();
    private ArrayList<PublicData11> loadedOptions = new ArrayList<>();

    /**
     * Hold option ids from PublicData11.getId(), not chip positions. The Done handlers fill them,
     * and loadUserData seeds them from the server.
     */
    public ArrayList<Integer> selectedDivisionIds = new ArrayList<>();
    public ArrayList<Integer> selectedDistrictIds = new ArrayList<>();
    public ArrayList<Integer> selectedEducationIds = new ArrayList<>();
    public ArrayList<Integer> selectedExperienceIds = new ArrayList<>();
    public ArrayList<Integer> selectedJobTypeIds = new ArrayList<>();
    public ArrayList<Integer> selectedUniversityIds = new ArrayList<>();
    /**
     * Last confirmed location. Opening the location sheet restores the working lists from these,
     * so changes dropped without a successful Done do not carry over.
     */
    public ArrayList<Integer> savedDivisionIds = new ArrayList<>();
    public ArrayList<Integer> savedDistrictIds = new ArrayList<>();

    private String educationName = "";
    private String experienceName = "";
    private String universityName = "";
    private String locationName = "";
    private String jobTypeName = "";
    // When true, the division selection is not read back from the chips on the next toggle
    private boolean isFirstToggle = true;

    private String divisionName = "";
    private String districtName = "";
    /**
     * Topic names of the chosen options, set only in the Done handlers. saveProfile subscribes to
     * them after a successful update, so any field not confirmed in a sheet during this visit is
     * still an empty string then.
     */
    private String divisionTag = "";
    private String districtTag = "";
    private String experienceTag = "";
    private String extraTag = "";
    private String educationTag = "";
    private ArrayList<String> jobTypeTags = new ArrayList<>();


    private loadingDialog loadingDialog;
    /**
     * These sheet views are looked up again each time a sheet opens. optionsChipGroup and
     * doneButton are shared by the experience, education and job type sheets, so every listener
     * works on whichever sheet opened last.
     */
    private ChipGroup areaChipGroup,divisionChipGroup,optionsChipGroup,selectedChipGroup;
    private RecyclerView universityRecyclerView;
    private UniversityAdapter universityAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private TextView areaText;
    private Button doneButton;
    private ImageView areaArrow;
    /**
     * True while the district chips are shown in the location sheet. toggleAreaSelection flips it,
     * and closing the list is what copies the checked districts into selectedDistrictIds.
     */
    private boolean areaListOpen = false;

    private new_user_info newUserInfo;
    private Context context;
    private Session sessionManager;


    private ApiCall apiClient;
    private RecyclerViewInterface universityClickListener;
    /**
     * Set from isDropDown() of the chosen education, both when stored data loads and when the
     * education sheet's Done runs; while false, the university list is not needed for the form to
     * pass.
     */
    private boolean universityRequired = false;

    /**
     * Needs at least one id in each of the five main lists, and a university id only while one is
     * required. Example: with universityRequired false and no university picked, the last clause
     * is true through !universityRequired.
     */
    private boolean isFormValid() {
        return selectedEducationIds.size()>0 && selectedDivisionIds.size()>0 && selectedDistrictIds.size()>0 && selectedExperienceIds.size()>0 && selectedJobTypeIds.size()>0 && ((universityRequired && selectedUniversityIds.size()>0) || !universityRequired);
    }

    /**
     * Parses the session's cached public data again on every call; if parsing fails, an empty
     * JSONObject goes to getDropDownData. The id chooses the target list (1 division, 2 district,
     * 3 education, 4 experience, 5 job type, 6 university); any other id only sets loadedOptions.
     */
    private void loadOptions(String option,int id){

        JSONObject filterObject = new JSONObject();

        try {
            filterObject = new JSONObject(sessionManager.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadedOptions = new ArrayList<>();
        loadedOptions = newUserInfo.getDropDownData(filterObject,option);

        if(id == 1) {
            divisionOptions.clear();
            // A fresh copy is stored, so later changes to loadedOptions do not reach this list.
            divisionOptions = new ArrayList<>(loadedOptions);
        }else if(id == 2) {
            districtOptions.clear();
            districtOptions = new ArrayList<>(loadedOptions);
        }else if(id == 3) {
            educationOptions.clear();
            educationOptions = new ArrayList<>(loadedOptions);
        }else if(id == 4) {
            workExperienceOptions.clear();
            workExperienceOptions = new ArrayList<>(loadedOptions);
        }else if(id == 5) {
            jobTypeOptions.clear();
            jobTypeOptions = new ArrayList<>(loadedOptions);
        }else if(id == 6) {
            universityOptions.clear();
            universityOptions = new ArrayList<>(loadedOptions);
        }
    }

    /**
     * When isPublicDataExpire returns true, the lists are filled at once from the cache. Otherwise
     * the public data is requested, stored in the session, and only then parsed. On error the
     * lists stay as they were.
     */
    private void loadLookupData(){
        if(newUserInfo.isPublicDataExpire(context)) {
            loadOptions("division",1);
            loadOptions("district",2);
            loadOptions("education",3);
            loadOptions("work_experience",4);
            loadOptions("job_type",5);
            loadOptions("university_list",6);
        }else{
            newUserInfo.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onResponsePD(JSONObject Object) {

                    sessionManager.setPUBLIC_DATA(Object);
                    loadOptions("division",1);
                    loadOptions("district",2);
                    loadOptions("education",3);
                    loadOptions("work_experience",4);
                    loadOptions("job_type",5);
                    loadOptions("university_list",6);
                }

                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }
            },context,false);
        }
    }

    /**
     * Uses the same condition as isFormValid. Activation only changes how the button looks; a
     * click still runs isFormValid.
     */
    private void updateNextButton() {
        if(selectedEducationIds.size()>0 && selectedDivisionIds.size()>0 && selectedDistrictIds.size()>0 && selectedExperienceIds.size()>0 && selectedJobTypeIds.size()>0 && ((universityRequired && selectedUniversityIds.size()>0) || !universityRequired)) {
            nextButton.setActivated(true);
        }else{
            nextButton.setActivated(false);
        }
    }

    /**
     * id is the chip's index in divisionOptions, and it also becomes the chip id. The chip starts
     * checked when the option's id is in selectedDivisionIds.
     */
    private void addDivisionChip(String option,int id){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);

        chip.setText(option);

        for(Integer i:selectedDivisionIds){
            if(divisionOptions.get(id).getId() == i){
                chip.setChecked(true);
            }
        }

        chip.setId(id);

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Choosing a division drops the district choice and clears the district chips.
                // Because areaListOpen is set to false first, toggleAreaSelection takes its
                // opening branch and shows the districts of the new division.
                if(chip.isChecked()){
                    areaListOpen = false;
                    selectedDistrictIds.clear();
                    areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                    areaChipGroup.removeAllViews();
                    areaText.setVisibility(View.INVISIBLE);
                    if(divisionChipGroup.getCheckedChipIds().size()>0){
                        toggleAreaSelection();
                    }
                }
            }
        });

        divisionChipGroup.addView(chip);
    }

    /**
     * Index-based like the division chips, but into areaOptions, so it must run after areaOptions
     * is rebuilt.
     */
    private void addAreaChip(String option,int id){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);

        chip.setText(option);

        for(Integer i:selectedDistrictIds){
            if(areaOptions.get(id).getId() == i){
                chip.setChecked(true);
            }
        }

        chip.setId(id);

        areaChipGroup.addView(chip);
    }

    /**
     * Chips are added in index order, so the chip with id i is also child i of optionsChipGroup;
     * the Done handlers depend on this when they call getChildAt.
     */
    private void addEducationChip(String option,int id){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);

        chip.setText(option);

        for(Integer i:selectedEducationIds){
            if(educationOptions.get(id).getId() == i){
                chip.setChecked(true);
            }
        }

        chip.setId(id);

        optionsChipGroup.addView(chip);
    }

    /**
     * Same pattern as the education chips, checked against selectedExperienceIds and indexed into
     * workExperienceOptions.
     */
    private void addWorkExperienceChip(String option,int id){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);

        chip.setText(option);

        for(Integer i:selectedExperienceIds){
            if(workExperienceOptions.get(id).getId() == i){
                chip.setChecked(true);
            }
        }

        chip.setId(id);

        optionsChipGroup.addView(chip);
    }

    /**
     * Besides the option chip, each job type that is already selected gets a removable copy in
     * selectedChipGroup with the same id. Removing a copy unchecks its source chip, which fires
     * the listener below.
     */
    private void addJobTypeChip(String option,int id){
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);

        chip.setText(option);

        for(Integer i:selectedJobTypeIds){
            if(jobTypeOptions.get(id).getId() == i){
                chip.setChecked(true);
                Chip mainChip = (Chip) LayoutInflater.from(optionsChipGroup.getContext()).inflate(R.layout.single_chip2, null,false);
                mainChip.setText(chip.getText());
                mainChip.setCloseIconResource(R.drawable.ic_close2);
                mainChip.setCloseIconVisible(true);
                mainChip.setId(id);
                mainChip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedChipGroup.removeView(view);
                        chip.setChecked(false);
                    }
                });
                selectedChipGroup.addView(mainChip);
            }
        }

        chip.setId(id);

        // Runs on every check change of this chip. The id of the copy matches the option chip's
        // id, and lookups are made only inside selectedChipGroup, so findViewById finds the copy
        // and not the option chip.
        chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            boolean flag = false;
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(optionsChipGroup.getCheckedChipIds().size()>0) {
                    doneButton.setActivated(true);

                    if (chip.isChecked() && !flag) {
                        // Any copy left from an earlier check is removed first, so one job type
                        // never shows two copies.
                        try {
                            selectedChipGroup.removeView(selectedChipGroup.findViewById(compoundButton.getId()));
                        } catch (Exception e) {
                        }
                        Chip mainChip = (Chip) LayoutInflater.from(optionsChipGroup.getContext()).inflate(R.layout.single_chip2, null, false);
                        mainChip.setText(chip.getText());
                        mainChip.setCloseIconResource(R.drawable.ic_close2);
                        mainChip.setCloseIconVisible(true);
                        mainChip.setId(id);
                        mainChip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedChipGroup.removeView(view);
                                chip.setChecked(false);
                            }
                        });
                        selectedChipGroup.addView(mainChip);
                    } else {

                        selectedChipGroup.removeView(selectedChipGroup.findViewById(compoundButton.getId()));

                    }
                }

                // Enforces a limit of five. Example: with five checked, checking a sixth makes the
                // count 6; its copy is added, then setChecked(false) fires this listener again,
                // and the else branch removes that copy.
                if(optionsChipGroup.getCheckedChipIds().size()>5){
                    chip.setChecked(false);
                    newUserInfo.toast(JobFindInfoProfile.this,"You can select at most 5 job types.");
                }
            }
        });

        optionsChipGroup.addView(chip);

    }
    /**
     * Builds the profile update from newUserInfo, which the next button fills just before calling
     * this. Zero means unset, and such keys are left out. The exception is university_id, which is
     * sent as an explicit null. Job types go as the full selected list, not the single id kept in
     * newUserInfo.
     */
    private void saveProfile() {

        HashMap<String, Object> map = new HashMap<>();

        if(newUserInfo.getUniSelectedId()!=0){
            map.put("university_id",newUserInfo.getUniSelectedId());
        }else{
            map.put("university_id",null);
        }

        if(newUserInfo.getEdu_qul()!=0){
            map.put("education",newUserInfo.getEdu_qul());
        }

        if(newUserInfo.getJob_find_area()!=0){
            map.put("district",newUserInfo.getJob_find_area());
        }

        if(newUserInfo.getJob_find_div()!=0){
            map.put("division",newUserInfo.getJob_find_div());
            // The division topic is also subscribed here, before the request is sent, and again in
            // the success callback.
            newUserInfo.subscribeToTopic(divisionTag);
        }

        if(selectedJobTypeIds.size() > 0){
            map.put("job_type_list",selectedJobTypeIds);
        }

        if(newUserInfo.getWork_experience()!=0){
            map.put("work_experience",newUserInfo.getWork_experience());
        }

        // Sends the map as an update for the row whose user_id matches the session user. onError
        // does nothing, so on failure the user stays on this screen.
        apiClient.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {

                // Each job type tag collected by the last Done is subscribed, followed by the
                // experience, education, division and district topics.
                if(jobTypeTags.size()>0){
                    for(String type:jobTypeTags) {
                        newUserInfo.subscribeToTopic(type);
                    }
                }
                newUserInfo.subscribeToTopic(experienceTag);
                newUserInfo.subscribeToTopic(educationTag);
                newUserInfo.subscribeToTopic(divisionTag);
                newUserInfo.subscribeToTopic(districtTag);

                // The new-task and clear-task flags empty the back stack, so going back from the
                // next screen does not return here. newUserInfo is passed along as the "info"
                // extra.
                startActivity(new Intent(JobFindInfoProfile.this, profile2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));
                finish();
            }

            @Override
            public void onError(VolleyError error) {

            }
        },newUserInfo.getTempHeaders(this),map,sessionManager.getSERVER_ENDPOINT() +"user_profile?user_id=eq." + sessionManager.getUSER_ID());

    }

    /**
     * Parses all six lookup lists straight from the cache, without waiting for any fetch started
     * by loadLookupData. It then posts [{"user_id_data": id}] to the get_user_data_for_cv2 RPC and
     * reads the first row. Each field is parsed in its own try, so a missing or non-integer key
     * skips only that field.
     */
    public void loadUserData(){

        JSONObject filterObject = new JSONObject();

        try {
            filterObject = new JSONObject(sessionManager.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        universityOptions = newUserInfo.getDropDownData(filterObject,"university_list");
        educationOptions = newUserInfo.getDropDownData(filterObject,"education");
        divisionOptions = newUserInfo.getDropDownData(filterObject,"division");
        districtOptions = newUserInfo.getDropDownData(filterObject,"district");
        workExperienceOptions = newUserInfo.getDropDownData(filterObject,"work_experience");
        jobTypeOptions = newUserInfo.getDropDownData(filterObject,"job_type");

        JSONObject filter1 = new JSONObject();
        try {
            filter1.put("user_id_data",sessionManager.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray filter = new JSONArray();
        filter.put(filter1);

        apiClient.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray userDataArray) {

                // The field updates, updateNextButton and the dismissal of the loading dialog all
                // run only when at least one row comes back.
                if(userDataArray.length()>0){
                    JSONObject userData = new JSONObject();

                    try {
                        userData = userDataArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // If the education id matches no option, educationName stays empty and
                        // universityRequired stays false, which hides the university row.
                        int id = userData.getInt("education");
                        selectedEducationIds.add(id);

                        for(PublicData11 i: educationOptions){
                            if(i.getId() == id){
                                educationName = i.getNameBN();
                                universityRequired = i.isDropDown();
                                break;
                            }
                        }

                        if(!universityRequired){
                            universityLayout.setVisibility(View.INVISIBLE);
                        }

                        if(educationName.length()>0) {
                            educationText.setText(educationName);
                            educationTitle.setVisibility(View.VISIBLE);
                        }else{
                            educationTitle.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        int id = userData.getInt("work_experience");
                        selectedExperienceIds.add(id);

                        for(PublicData11 i: workExperienceOptions){
                            if(i.getId() == id){
                                experienceName = i.getNameBN();
                                break;
                            }
                        }

                        if(experienceName.length()>0) {
                            experienceText.setText(experienceName);
                            experienceTitle.setVisibility(View.VISIBLE);
                        }else{
                            experienceTitle.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // job_type_list is used first. The single job_type is the fallback only
                        // when the list is empty and job_type is non-zero. Example: list [] with
                        // job_type 7 gives [7]; list [2,5] with job_type 7 gives [2,5].
                        int jobTypeId = 0;
                        try {
                            jobTypeId = userData.getInt("job_type");
                        } catch (Exception e) {

                        }
                        JSONArray jobTypeList = new JSONArray();
                        try{
                            jobTypeList = userData.getJSONArray("job_type_list");
                        }catch (Exception e){
                        }

                        ArrayList<Integer> job_type_id = new ArrayList<>();
                        String job_type = "";
                        for(int i =0; i<jobTypeList.length();i++){
                            job_type_id.add((Integer) jobTypeList.get(i));
                        }

                        if(job_type_id.size()<=0 && jobTypeId != 0){
                            job_type_id.add(jobTypeId);
                        }

                        // Names are joined with ", " in id order; ids with no matching option add
                        // nothing.
                        for(int i=0;i<job_type_id.size();i++){
                            for(PublicData11 j:jobTypeOptions){
                                if(j.getId() == job_type_id.get(i)){
                                    if(job_type.length() > 0){
                                        job_type += ", ";
                                    }
                                    job_type += j.getNameBN();
                                }
                            }
                        }

                        // Replaces the list object instead of copying into it; the job type sheet
                        // and saveProfile read whichever object this field holds at that time.
                        selectedJobTypeIds = job_type_id;
                        jobTypeName = job_type;
                        if(jobTypeName.length()>0) {
                            workTypeText.setText(jobTypeName);
                            workTypeTitle.setVisibility(View.VISIBLE);
                        }else{
                            workTypeTitle.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // District is read before division, so a missing district key throws
                        // before the division is read, and both stay unset. The saved copies are
                        // seeded too, so the location sheet opens with these values.
                        int id = userData.getInt("district");
                        selectedDistrictIds.add(id);
                        savedDistrictIds.add(id);

                        String location = "";

                        for(PublicData11 i: districtOptions){
                            if(i.getId() == id){
                                location = districtName = i.getNameBN();
                                break;
                            }
                        }

                        id = userData.getInt("division");
                        selectedDivisionIds.add(id);
                        savedDivisionIds.add(id);

                        for(PublicData11 i: divisionOptions){
                            if(i.getId() == id){
                                divisionName = i.getNameBN();
                                // Builds "district, division". Example: district "A" and division
                                // "B" give "A, B".
                                location += ", " + divisionName;
                                break;
                            }
                        }

                        locationName = location;
                        if(locationName.length()>0) {
                            locationText.setText(locationName);
                            locationTitle.setVisibility(View.VISIBLE);
                        }else{
                            locationTitle.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // The id is added to the list even when it is zero or negative; in that
                        // case the row is hidden and no name is looked up.
                        int id = userData.getInt("university_id");
                        selectedUniversityIds.add(id);

                        if(id>0) {

                            for (PublicData11 i : universityOptions) {
                                if (i.getId() == id) {
                                    universityName = i.getNameBN();
                                    break;
                                }
                            }

                            if (universityName.length() > 0) {
                                universityText.setText(universityName);
                                universityTitle.setVisibility(View.VISIBLE);
                            } else {
                                universityTitle.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            universityLayout.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateNextButton();
                    loadingDialog.endLoadingDialog();
                }


            }

            @Override
            public void onError(VolleyError error) {

            }
        },newUserInfo.getTempHeaders(this),filter,sessionManager.getSERVER_ENDPOINT() + "rpc/get_user_data_for_cv2");
    }

    /**
     * Reads the division choice, then opens or closes the district list. Example: with division id
     * 3 selected, opening keeps only the districts whose parent id is 3, and their chips get ids 0
     * to n-1.
     */
    void toggleAreaSelection() {

        // On the first call after the sheet opens, the division chips have not been added yet, so
        // getCheckedChipIds would be empty and would wipe the restored selectedDivisionIds; this
        // guard skips that read.
        if(!isFirstToggle) {
            List<Integer> selectedIds = divisionChipGroup.getCheckedChipIds();
            selectedDivisionIds.clear();
            for (Integer i:selectedIds){
                selectedDivisionIds.add(divisionOptions.get(i).getId());
            }
        }

        isFirstToggle = false;

        if(selectedDivisionIds.size() > 0) {

            // Closing the list copies the checked district chips into selectedDistrictIds before
            // the chips are removed. If the list is closed with nothing checked, the district
            // selection ends up empty.
            if (areaListOpen) {
                areaListOpen = false;
                areaText.setVisibility(View.INVISIBLE);
                List<Integer> selectedIds = areaChipGroup.getCheckedChipIds();
                selectedDistrictIds.clear();
                for(Integer i:selectedIds){
                    selectedDistrictIds.add(areaOptions.get(i).getId());
                }
                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                areaChipGroup.removeAllViews();

            } else {
                areaListOpen = true;
                areaText.setVisibility(View.VISIBLE);
                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);

                areaOptions = new ArrayList<>();

                for (PublicData11 i: districtOptions){
                    if(selectedDivisionIds.contains(i.getParentId())){
                        areaOptions.add(i);
                    }
                }

                for (int i = 0; i < areaOptions.size(); i++) {
                    addAreaChip(areaOptions.get(i).getNameBN(), i);
                }
            }
        }else{
            // Without a division, shows a fixed toast and leaves the district list as it is.
            newUserInfo.toast(context,"\u0986\u0997\u09c7 \u098f\u0995\u099f\u09bf \u09ac\u09bf\u09ad\u09be\u0997 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09c1\u09a8");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_find_info_profile);

        // The Parcelable "info" extra holds the sign-up data that Next fills and passes on to the
        // next screen.
        newUserInfo = getIntent().getParcelableExtra("info");

        context = this;

        sessionManager = new Session(this);

        apiClient = new ApiCall(this);

        locationLayout = findViewById(R.id.location);
        educationLayout = findViewById(R.id.education);
        workTypeLayout = findViewById(R.id.work_type);
        experienceLayout = findViewById(R.id.experience);
        universityLayout = findViewById(R.id.university);

        locationTitle = findViewById(R.id.location_title);
        educationTitle = findViewById(R.id.education_title);
        workTypeTitle = findViewById(R.id.work_type_title);
        experienceTitle = findViewById(R.id.experience_title);
        universityTitle = findViewById(R.id.university_title);

        locationText = findViewById(R.id.location_text);
        educationText = findViewById(R.id.education_text);
        workTypeText = findViewById(R.id.work_type_text);
        experienceText = findViewById(R.id.experience_text);
        universityText = findViewById(R.id.university_text);

        nextButton = findViewById(R.id.next);
        cancelButton = findViewById(R.id.cancel);

        loadingDialog = new loadingDialog(this);

        EventManager analyticsLogger = new EventManager(this);

        newUserInfo = getIntent().getParcelableExtra("info");

        // Lookup data is loaded before loadUserData runs, so that the stored ids can be matched to
        // names.
        loadLookupData();

        // Callback for the university list. i is a position in universityListOptions; if reading
        // it throws, the selection stays empty, but the button state is still updated and the
        // sheet is still hidden.
        universityClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {}

            @Override
            public void onItemClick(int i) {
                selectedUniversityIds.clear();
                try {
                    universityText.setText(universityListOptions.get(i).getNameBN());
                    universityTitle.setVisibility(View.VISIBLE);
                    selectedUniversityIds.add(universityListOptions.get(i).getId());
                }catch (Exception e){

                }
                updateNextButton();
                bottomSheetDialog.hide();
            }
        };

        loadUserData();

        // Each opening builds a new sheet and resets the working lists from the saved copies,
        // together with the toggle flags, so the sheet starts from the last confirmed location.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedDistrictIds = new ArrayList<>(savedDistrictIds);
                selectedDivisionIds = new ArrayList<>(savedDivisionIds);

                isFirstToggle = true;
                areaListOpen = false;

                // Shared sheet setup: full width, transparent background, opened expanded, not
                // hideable by dragging, closable by touching outside. The peek height is set to
                // the full screen height in pixels.
                bottomSheetDialog = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                bottomSheetDialog.setContentView(R.layout.job_area_popup3);
                bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.show();
                bottomSheetDialog.getBehavior().setHideable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);

                divisionChipGroup = bottomSheetDialog.findViewById(R.id.division_options);
                areaChipGroup = bottomSheetDialog.findViewById(R.id.area_options);

                areaText = bottomSheetDialog.findViewById(R.id.area_text3);

                // With single selection on both groups, at most one division and one district can
                // be checked, so the tag loops in Done run at most once.
                areaChipGroup.setSingleSelection(true);
                divisionChipGroup.setSingleSelection(true);

                doneButton = bottomSheetDialog.findViewById(R.id.done);
                areaArrow = bottomSheetDialog.findViewById(R.id.area_arrow);

                RelativeLayout selectiontipe = bottomSheetDialog.findViewById(R.id.area_text2);

                // If a division is already saved, the district list opens at once. Done starts
                // activated only when a district is saved as well.
                if(selectedDivisionIds.size()>0 && selectedDistrictIds.size()>0){
                    doneButton.setActivated(true);
                    toggleAreaSelection();
                }
                else if(selectedDivisionIds.size()>0){
                    toggleAreaSelection();
                }

                for(int i=0;i<divisionOptions.size();i++){
                    addDivisionChip(divisionOptions.get(i).getNameBN(),i);
                }

                // Divisions come from the checked chips. Districts are read only while the
                // district list is open; if it was closed, areaChosen stays false and the second
                // toast is shown. Only the success branch updates the saved copies and the row
                // text.
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String divisions = "";
                        String districts = "";

                        boolean divisionChosen = false;
                        boolean areaChosen = false;


                        List<Integer> selectedIds = divisionChipGroup.getCheckedChipIds();

                        if(selectedIds.size()>0) {
                            selectedDivisionIds.clear();
                            for(Integer i:selectedIds){
                                selectedDivisionIds.add(divisionOptions.get(i).getId());
                                divisionTag = divisionOptions.get(i).getTopicName();
                            }
                            divisionChosen = true;

                            // getChildAt works here because division chip ids equal their child
                            // positions.
                            Chip chip1 = (Chip) divisionChipGroup.getChildAt(selectedIds.get(0));
                            divisions = chip1.getText().toString();
                        }

                        if(areaListOpen) {
                            List<Integer> selectedIds2 = areaChipGroup.getCheckedChipIds();
                            if(selectedIds2.size()>0) {

                                selectedDistrictIds.clear();
                                for(Integer i:selectedIds2){
                                    selectedDistrictIds.add(areaOptions.get(i).getId());
                                    districtTag = areaOptions.get(i).getTopicName();
                                }
                                areaChosen = true;
                                Chip chip1 = (Chip) areaChipGroup.getChildAt(selectedIds2.get(0));
                                districts = chip1.getText().toString();
                            }
                        }

                        if(!divisionChosen && !areaChosen){
                            newUserInfo.toast(context,"\u098f\u0995\u099f\u09bf \u09ac\u09bf\u09ad\u09be\u0997 \u098f\u09ac\u0982 \u098f\u0995\u099f\u09bf \u098f\u09b2\u09be\u0995\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
                        }else if(!areaChosen){
                            newUserInfo.toast(context,"\u098f\u0995\u099f\u09bf \u098f\u09b2\u09be\u0995\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
                        }
                        else {
                            updateNextButton();
                            districtName = districts;
                            divisionName = divisions;
                            locationText.setText(districts + ", " + divisions);
                            locationTitle.setVisibility(View.VISIBLE);
                            bottomSheetDialog.hide();
                            savedDistrictIds = new ArrayList<>(selectedDistrictIds);
                            savedDivisionIds = new ArrayList<>(selectedDivisionIds);
                            areaListOpen = false;
                        }
                    }
                });

                // Any change of the division choice drops the districts and reopens the district
                // list for the new division, using the same steps as the chip's click listener.
                divisionChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@androidx.annotation.NonNull ChipGroup chipGroup, int i) {
                        areaListOpen = false;
                        selectedDistrictIds.clear();
                        areaChipGroup.removeAllViews();
                        if(divisionChipGroup.getCheckedChipIds().size()>0) {
                            toggleAreaSelection();
                        }
                    }
                });

                areaChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@androidx.annotation.NonNull ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });

                // The district header toggles the list. Closing it this way also copies the
                // checked districts into selectedDistrictIds.
                selectiontipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleAreaSelection();
                    }
                });
            }
        });

        // Experience sheet with single selection. Done maps the checked position to an option id
        // and topic, and takes the row text from the chip at that position.
        experienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                bottomSheetDialog.setContentView(R.layout.work_exp_popuo3);
                bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.show();
                bottomSheetDialog.getBehavior().setHideable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);

                optionsChipGroup = bottomSheetDialog.findViewById(R.id.work_exp_options);
                optionsChipGroup.setSingleSelection(true);

                doneButton = bottomSheetDialog.findViewById(R.id.done);

                if(selectedExperienceIds.size() > 0){
                    doneButton.setActivated(true);
                }

                for(int i=0;i<workExperienceOptions.size();i++){
                    addWorkExperienceChip(workExperienceOptions.get(i).getNameBN(),i);
                }

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If the chip ids cannot be read, selectedIds stays null and the else
                        // branch shows the toast.
                        List<Integer> selectedIds = null;
                        try {
                            selectedIds = optionsChipGroup.getCheckedChipIds();
                        } catch (Exception e) {

                        }

                        if(selectedIds!=null && selectedIds.size()>0) {
                            selectedExperienceIds.clear();
                            for(Integer i:selectedIds){
                                selectedExperienceIds.add(workExperienceOptions.get(i).getId());
                                experienceTag = workExperienceOptions.get(i).getTopicName();
                            }

                            if(selectedIds.size()>0) {
                                Chip chip1 = (Chip) optionsChipGroup.getChildAt(selectedIds.get(0));
                                experienceText.setText(chip1.getText().toString());
                                experienceTitle.setVisibility(View.VISIBLE);
                            }
                            updateNextButton();
                            bottomSheetDialog.hide();
                        }else{
                            newUserInfo.toast(context,"\u098f\u0995\u099f\u09bf \u0985\u09ad\u09bf\u099c\u09cd\u099e\u09a4\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
                        }
                    }
                });

                optionsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@androidx.annotation.NonNull ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });
            }
        });

        // Education sheet. Its Done clears selectedEducationIds before checking the chips, so
        // confirming with nothing checked empties the list, and Next then fails until an education
        // is picked.
        educationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                bottomSheetDialog.setContentView(R.layout.education_popuo_new);
                bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.show();
                bottomSheetDialog.getBehavior().setHideable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);

                optionsChipGroup = bottomSheetDialog.findViewById(R.id.edu_qul_options);
                optionsChipGroup.setSingleSelection(true);

                doneButton = bottomSheetDialog.findViewById(R.id.done);

                if(selectedEducationIds.size() > 0){
                    doneButton.setActivated(true);
                }

                for(int i=0;i<educationOptions.size();i++){
                    addEducationChip(educationOptions.get(i).getNameBN(),i);
                }

                optionsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@androidx.annotation.NonNull ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Integer> selectedID = optionsChipGroup.getCheckedChipIds();
                        selectedEducationIds.clear();
                        if(selectedID.size()>0) {
                            for(Integer i:selectedID){
                                selectedEducationIds.add(educationOptions.get(i).getId());
                                educationTag = educationOptions.get(i).getTopicName();
                            }

                            if(selectedID.size()>0) {
                                Chip chip1 = (Chip) optionsChipGroup.getChildAt(selectedID.get(0));
                                educationText.setText(chip1.getText().toString());
                                educationTitle.setVisibility(View.VISIBLE);
                                // The isDropDown flag of the chosen option decides whether a
                                // university is required. When it is not, the university choice is
                                // cleared and the row goes back to its default label.
                                if(educationOptions.get(selectedID.get(0)).isDropDown()){
                                    universityLayout.setEnabled(true);
                                    universityLayout.setVisibility(View.VISIBLE);
                                    universityRequired = true;
                                }else{
                                    universityLayout.setEnabled(false);
                                    universityLayout.setVisibility(View.INVISIBLE);
                                    universityRequired = false;
                                    selectedUniversityIds.clear();
                                    universityText.setText("\u0987\u0989\u09a8\u09bf\u09ad\u09be\u09b0\u09cd\u09b8\u09bf\u099f\u09bf");
                                    universityTitle.setVisibility(View.INVISIBLE);
                                }
                            }
                            updateNextButton();
                            bottomSheetDialog.hide();
                        }else{
                            newUserInfo.toast(context,"\u098f\u0995\u099f\u09bf \u09b6\u09bf\u0995\u09cd\u09b7\u09be\u0997\u09a4 \u09af\u09cb\u0997\u09cd\u09af\u09a4\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
                        }
                    }
                });
            }
        });

        // University sheet. It passes a fresh copy of universityOptions to the adapter, and the
        // search box sends each text change to the adapter's filter.
        universityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                universityListOptions = new ArrayList<>(universityOptions);
                bottomSheetDialog = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                bottomSheetDialog.setContentView(R.layout.uni_popup2);
                bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.show();
                bottomSheetDialog.getBehavior().setHideable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);

                universityRecyclerView = bottomSheetDialog.findViewById(R.id.university_recycler_view);
                EditText searchview = bottomSheetDialog.findViewById(R.id.search_uni);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setStackFromEnd(false);
                // Reverse layout draws the list from the bottom, so the first university appears
                // at the bottom of the sheet.
                layoutManager.setReverseLayout(true);
                universityRecyclerView.setLayoutManager(layoutManager);
                universityAdapter = new UniversityAdapter(context, universityListOptions, universityClickListener);
                universityRecyclerView.setAdapter(universityAdapter);

                searchview.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        universityAdapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        bottomSheetDialog.hide();
                    }
                });

            }
        });

        // Job type sheet with multiple selection. addJobTypeChip puts copies of already-selected
        // types into selectedChipGroup while the chips are built, which is before the group
        // listener below is attached.
        workTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                bottomSheetDialog.setContentView(R.layout.work_type_popup3);
                bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.show();
                bottomSheetDialog.getBehavior().setHideable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.getBehavior().setSkipCollapsed(true);

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

                bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);

                optionsChipGroup = bottomSheetDialog.findViewById(R.id.work_type_options);
                optionsChipGroup.setSingleSelection(false);

                EditText searchBar = bottomSheetDialog.findViewById(R.id.search);

                doneButton = bottomSheetDialog.findViewById(R.id.done);
                selectedChipGroup = bottomSheetDialog.findViewById(R.id.selected_chips);

                if (selectedJobTypeIds.size() > 0) {
                    doneButton.setActivated(true);
                }


                for (int i = 0; i < jobTypeOptions.size(); i++) {
                    addJobTypeChip(jobTypeOptions.get(i).getNameBN(), i);
                }

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Integer> selectedIds = optionsChipGroup.getCheckedChipIds();
                        if (selectedIds.size() > 0) {
                            selectedJobTypeIds.clear();
                            jobTypeTags.clear();
                            String typetext = "";
                            // Single selection is off here, so several ids can come back. Names
                            // are joined with ", " in checked order. Tags are collected in
                            // jobTypeTags and added only after a successful save.
                            for (Integer i : selectedIds) {
                                selectedJobTypeIds.add(jobTypeOptions.get(i).getId());
                                jobTypeTags.add(jobTypeOptions.get(i).getTopicName());
                                if (typetext.length() > 0) {
                                    typetext += ", ";
                                }
                                typetext += jobTypeOptions.get(i).getNameBN();
                            }
                            updateNextButton();
                            workTypeText.setText(typetext);
                            workTypeTitle.setVisibility(View.VISIBLE);
                            bottomSheetDialog.hide();
                        } else {
                            newUserInfo.toast(context, "\u098f\u0995\u099f\u09bf \u0995\u09be\u099c\u09c7\u09b0 \u09a7\u09b0\u09a8 \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
                        }
                    }
                });

                searchBar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Case-insensitive substring match on the chip text. Example: the query
                        // "dr" shows only chips whose lowercased text contains "dr". Hidden chips
                        // keep their checked state and still count toward the limit of five.
                        String query = s.toString().toLowerCase();

                        for (int i = 0; i < optionsChipGroup.getChildCount(); i++) {
                            Chip chip = (Chip) optionsChipGroup.getChildAt(i);
                            String chipText = chip.getText().toString().toLowerCase();

                            if (chipText.contains(query)) {
                                chip.setVisibility(View.VISIBLE);
                            } else {
                                chip.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // When the group reports a checked id, a further removable copy of that chip is
                // added. Its close icon removes only that copy and unchecks the source chip.
                optionsChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@androidx.annotation.NonNull ChipGroup group, int checkedId) {

                        Log.i("test", "onCheckedChanged: work type");

                        doneButton.setActivated(true);

                        Chip selectedChip = group.findViewById(checkedId);

                        if (selectedChip != null) {
                            Chip selectedChipTextView = new Chip(optionsChipGroup.getContext());
                            selectedChipTextView.setText(selectedChip.getText());
                            selectedChipTextView.setCloseIconResource(R.drawable.ic_close);
                            selectedChipTextView.setCloseIconVisible(true);
                            selectedChipTextView.setOnCloseIconClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectedChipGroup.removeView(selectedChipTextView);
                                    selectedChip.setChecked(false);
                                }
                            });
                            selectedChipGroup.addView(selectedChipTextView);
                        }
                    }
                });
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two analytics events are logged only when the form passes, before the
                // profile is saved.
                if(isFormValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", sessionManager.getUSER_ID());
                    bundle.putString("STAGE", "profile_in_job_search_info");
                    analyticsLogger.saveEvent("profile_in_signup_next", bundle);

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("USER_ID", sessionManager.getUSER_ID());

                    bundle2.putString("FROM", "New User Job Find Page");
                    bundle2.putString("ACTIVITY", "Job Find Information Updated");

                    analyticsLogger.saveEvent("job_find_info", bundle2);

                    // The university id is sent only while it is required. Otherwise zero is
                    // stored, and saveProfile turns that into an explicit null.
                    if(selectedUniversityIds.size()>0 && universityRequired) {
                        newUserInfo.setUniSelectedId(selectedUniversityIds.get(0));
                    }else{
                        newUserInfo.setUniSelectedId(0);
                    }
                    // Only the first id of each list goes into newUserInfo. isFormValid guarantees
                    // each list is non-empty, so get(0) cannot fail here.
                    newUserInfo.setEdu_qul(selectedEducationIds.get(0));
                    newUserInfo.setJob_find_div(selectedDivisionIds.get(0));
                    newUserInfo.setJob_find_area(selectedDistrictIds.get(0));
                    newUserInfo.setWork_experience(selectedExperienceIds.get(0));
                    // Only the first job type is kept here; saveProfile sends the full
                    // selectedJobTypeIds list.
                    newUserInfo.setWorkTypeId(selectedJobTypeIds.get(0));
                    newUserInfo.setJob_find_area_txt(districtName);
                    newUserInfo.setJob_find_div_txt(divisionName);
                    saveProfile();
                } else{
                    newUserInfo.toast(context,"\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09b8\u09ac \u0987\u09a8\u09aa\u09c1\u099f \u09a6\u09bf\u09a8");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves like the system back action and saves nothing.
                onBackPressed();
            }
        });
    }
}
