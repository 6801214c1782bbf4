/*
 * Collects the profile details a job application needs before it continues: education, a
 * university when the chosen education calls for one, work experience, job types, division and
 * district, and a profile picture. onCreate reads the user object from the intent and fills six
 * option lists from the session's stored public data, fetching that data first when needed.
 * loadUserData then prefills the selections from the server. Each summary row opens a bottom sheet
 * of chips whose ids are indices into the matching option list; Done turns those indices into
 * option ids, updates the summary text and re-evaluates the Next button. Next copies the first
 * selected ids into the user object, submits them, subscribes to topics on success and moves to
 * the resume, JobApply2 or JobApply3 screen.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.UniversityAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.github.drjacky.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobApplyExtraInfo extends BaseActivity {
    private Button doneButton ;
    private Context context ;
    private Button nextButton;
    private ImageView profileImage,areaArrow,backButton ;
    private TextView picNote,areaHint,experienceText,locationText,universityText,experienceTitle,locationTitle,universityTitle,workTypeText,workTypeTitle,educationTitle ,educationText;
    private RelativeLayout experienceLayout,locationLayout,universityLayout,workTypeLayout,educationLayout ;
    private ChipGroup divisionChips, areaChips, optionChips, selectedChips ;
    private BottomSheetDialog bottomSheet;
    /**
     * Option lists built from the stored public data by loadOptionsInto and loadUserData. Chip ids
     * are indices into these lists, so a list replaced while a sheet is open makes the chip ids
     * point into the new list.
     */
    private ArrayList<PublicData11> workExperienceOptions = new ArrayList<>(), educationOptions = new ArrayList<>(), divisionOptions = new ArrayList<>(), districtOptions = new ArrayList<>();
    /**
     * filteredDistricts holds only the districts whose parent is a selected division. District
     * chip ids index into it, so it has to stay unchanged while its chips are on screen.
     */
    private ArrayList<PublicData11> filteredDistricts = new ArrayList<>(), jobTypeOptions = new ArrayList<>(), universityOptions = new ArrayList<>();
    /**
     * A copy of universityOptions handed to each new UniversityAdapter. The click listener reads
     * the clicked position from this list.
     */
    private ArrayList<PublicData11> filteredUniversities = new ArrayList<>();
    /**
     * Selections are kept as option ids, not chip indices; Done handlers convert chip indices to
     * ids. On Next only element 0 of each list is written to userInfo, but submitApplication sends
     * selectedJobTypeIds as a whole.
     */
    public ArrayList<Integer> selectedDivisionIds = new ArrayList<>(), selectedDistrictIds = new ArrayList<>(), selectedEducationIds = new ArrayList<>();
    public ArrayList<Integer> selectedExperienceIds = new ArrayList<>(), selectedJobTypeIds = new ArrayList<>(), selectedUniversityIds = new ArrayList<>();
    /**
     * The last confirmed location, set by loadUserData and by a successful location Done. The
     * location sheet copies these back into the selected lists each time it opens, so closing the
     * sheet without Done drops any changes made inside it.
     */
    public ArrayList<Integer> savedDivisionIds = new ArrayList<>(), savedDistrictIds = new ArrayList<>();
    private new_user_info userInfo ;
    /**
     * Display names shown in the summary rows. loadUserData builds them from the prefilled ids by
     * looking them up in the option lists.
     */
    private String universityName = "", educationName = "", experienceName = "", locationName = "", jobTypeName = "";
    private Session sessionManager ;
    private String customFieldTwo = "", customFieldOne = "";
    /**
     * isFirstLoad makes the first toggleAreaSelection after the location sheet opens keep the
     * restored division ids instead of reading chips that don't exist yet. universityRequired
     * comes from the chosen education's isDropDown. imageChanged is set once a picture is picked.
     * areaExpanded is true while district chips are on screen.
     */
    private boolean isFirstLoad = true, universityRequired = false, imageChanged = false, areaExpanded = false;
    private Uri imageUri;
    private loadingDialog loadingHelper;
    /**
     * Topic names taken from the options confirmed in each sheet's Done. Values loaded by
     * loadUserData never set them. submitApplication subscribes to them after a successful update.
     */
    private String divisionCode = "", districtCode = "", experienceCode = "",  degreeCode = "", educationCode = "";
    /**
     * Appended on each work-type Done and never cleared here, so codes from earlier confirmations
     * stay in the list.
     */
    private ArrayList<String> jobTypeCodes = new ArrayList<>();
    private ApiCall apiCall;
    /**
     * Read from the intent in onCreate; goToNextScreen uses it to choose the resume screen over
     * the extra-questions check.
     */
    private boolean isCvMandatory = false ;
    private EventManager analytics ;
    private ArrayList<PublicData11> cachedOptions = new ArrayList<>();
    /**
     * Scratch list that loadOptionsInto uses for the result of getDropDownData before copying it
     * into the target list.
     */
    private ArrayList<PublicData11> fetchedOptions = new ArrayList<>();
    /**
     * Built once in onCreate and passed to every UniversityAdapter the university sheet creates.
     */
    private RecyclerViewInterface universityClickListener ;
    private UniversityAdapter universityAdapter ;
    private RecyclerView universityRecycler ;


    /**
     * True when education, division, district, experience and job type each have at least one id,
     * a university is chosen if universityRequired is set, and there is a picture: either one
     * picked now or a stored profile_pic string longer than five characters. Example: stored value
     * "1" (length 1) and no new pick gives false. This condition must stay identical to the one in
     * updateNextButton.
     */
    private boolean isFormValid() {
        return selectedEducationIds.size() > 0 &&
                selectedDivisionIds.size() > 0 &&
                selectedDistrictIds.size() > 0 &&
                selectedExperienceIds.size() > 0 &&
                selectedJobTypeIds.size() > 0 &&
                (universityRequired && selectedUniversityIds.size() > 0 || !universityRequired) &&
                (imageChanged || userInfo.getProfile_pic().length()>5);
    }

    /**
     * Parses the session's PUBLIC_DATA string and asks userInfo.getDropDownData for the entries of
     * filterType. The result is copied into the list selected by id: 1 division, 2 district, 3
     * education, 4 work experience, 5 job type, 6 university. Any other id changes nothing. If
     * parsing fails, an empty JSONObject is passed on instead.
     */
    private void loadOptionsInto(String filterType , int id) {
        JSONObject userInfoFilterBreakdownJson = new JSONObject();
        try {
            userInfoFilterBreakdownJson = new JSONObject(sessionManager.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fetchedOptions = new ArrayList<>() ;
        fetchedOptions = userInfo.getDropDownData(userInfoFilterBreakdownJson,filterType) ;

        if(id == 1){
            // clear() empties the old list object before the field points at a new copy. Anything
            // still holding the old list, such as a chip built against it, now sees it empty.
            divisionOptions.clear(); divisionOptions = new ArrayList<>(fetchedOptions);
        }else if(id == 2){
            districtOptions.clear(); districtOptions = new ArrayList<>(fetchedOptions);
        }else if(id == 3){
            educationOptions.clear(); educationOptions = new ArrayList<>(fetchedOptions);
        }else if(id == 4){
            workExperienceOptions.clear(); workExperienceOptions = new ArrayList<>(fetchedOptions);
        }else if(id == 5){
            jobTypeOptions.clear(); jobTypeOptions = new ArrayList<>(fetchedOptions);
        }else if(id == 6){
            universityOptions.clear();universityOptions = new ArrayList<>(fetchedOptions);
        }
    }

    /**
     * When isPublicDataExpire returns true, all six lists come straight from the stored data.
     * Otherwise the public data is fetched, stored in the session and then read back. Fetch errors
     * are only printed, so the lists keep their previous contents. onCreate also calls
     * loadUserData, which fills the same lists again.
     */
    private void loadAllOptions() {
        if(userInfo.isPublicDataExpire(context)) {
            loadOptionsInto("division",1) ;
            loadOptionsInto("district",2) ;
            loadOptionsInto("education",3) ;
            loadOptionsInto("work_experience",4) ;
            loadOptionsInto("job_type",5) ;
            loadOptionsInto("university_list",6) ;
        }else{
            userInfo.getPublicDatas( new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onResponsePD(JSONObject response) {
                    // Stored before the loadOptionsInto calls because each of them reads
                    // PUBLIC_DATA back from the session rather than using this response directly.
                    sessionManager.setPUBLIC_DATA(response);
                    loadOptionsInto("division",1) ;
                    loadOptionsInto("district",2) ;
                    loadOptionsInto("education",3) ;
                    loadOptionsInto("work_experience",4) ;
                    loadOptionsInto("job_type",5) ;
                    loadOptionsInto("university_list",6) ;
                }
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }
            },context,false);
        }
    }

    /**
     * Same condition as isFormValid. Only the activated look of Next changes here; the click
     * handler checks isFormValid again before doing anything.
     */
    private void updateNextButton() {
        nextButton.setActivated(
                selectedEducationIds.size() > 0 &&
                        selectedDivisionIds.size() > 0 &&
                        selectedDistrictIds.size() > 0 &&
                        selectedExperienceIds.size() > 0 &&
                        selectedJobTypeIds.size() > 0 &&
                        (universityRequired && selectedUniversityIds.size() > 0 || !universityRequired) &&
                        (imageChanged || userInfo.getProfile_pic().length()>5)
        );
    }

    /**
     * Opens the ImagePicker library with a 220 by 220 crop and a compress limit of 500. The picked
     * image comes back through onActivityResult.
     */
    private void pickProfileImage() {
        ImagePicker.Companion
                .with(JobApplyExtraInfo.this)
                .crop(220f, 220f)
                .compress(500)
                .start();
    }

    /**
     * Adds one division chip whose id is its index in divisionOptions. It starts checked when that
     * option's id is in selectedDivisionIds, which is how a restored division shows as selected
     * when the sheet opens.
     */
    private void addDivisionChip(String division, int index) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(division);
        for (Integer selectedDivisionId : selectedDivisionIds) {
            if (divisionOptions.get(index).getId() == (selectedDivisionId)) {
                chip.setChecked(true);
            }
        }

        // The chip id is the option's index in its list
        chip.setId(index);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that leaves the chip checked collapses the district area and clears
                // district choices and chips. Because areaExpanded is now false,
                // toggleAreaSelection takes its expand branch and lists the districts of the newly
                // checked division.
                if (chip.isChecked()) {
                    areaExpanded = false;
                    selectedDistrictIds.clear();
                    areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                    areaChips.removeAllViews();
                    areaHint.setVisibility(View.INVISIBLE);
                    // With no checked division, toggleAreaSelection would empty
                    // selectedDivisionIds and show a toast, so it is only called when a division
                    // is checked.
                    if (divisionChips.getCheckedChipIds().size() > 0) {
                        toggleAreaSelection();
                    }
                }
            }
        });
        divisionChips.addView(chip);
    }

    /**
     * Adds a district chip whose id is its index in filteredDistricts, checked when that
     * district's id is already selected. It has no listener of its own; the area group's listener
     * and Done read it.
     */
    private void addDistrictChip(String district, int index) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(district);
        for (Integer integer : selectedDistrictIds) {
            if (filteredDistricts.get(index).getId() == (integer)) {
                chip.setChecked(true);
            }
        }
        chip.setId(index);
        areaChips.addView(chip);
    }

    /**
     * Education chips go into the shared optionChips field, which the education sheet has just
     * pointed at its own group. The id is the index in educationOptions.
     */
    private void addEducationChip(String degree, int index) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(degree);
        for (Integer selectedEducationId : selectedEducationIds) {
            if (educationOptions.get(index).getId() == (selectedEducationId)) {
                chip.setChecked(true);
            }
        }
        chip.setId(index);
        optionChips.addView(chip);
    }

    /**
     * Same pattern as the education chips, with ids as indices into workExperienceOptions and
     * selection taken from selectedExperienceIds.
     */
    private void addExperienceChip(String title, int index) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(title);
        for (Integer integer : selectedExperienceIds) {
            if (workExperienceOptions.get(index).getId() == (integer)) {
                chip.setChecked(true);
            }
        }
        chip.setId(index);
        optionChips.addView(chip);
    }

    /**
     * Builds a job-type chip and, when its option is already selected, also a closable copy in
     * selectedChips with the same index id. Closing a copy removes it and unchecks the original.
     * The checked-change listener keeps the copies in step with later checks and enforces the
     * limit of five.
     */
    private void addJobTypeChip(String title, int id) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(title);
        for (Integer integer : selectedJobTypeIds) {
            if (jobTypeOptions.get(id).getId()== (integer)) {
                chip.setChecked(true);
                // The copy is inflated from a different layout and keeps the same id as the source
                // chip, so findViewById on selectedChips can find it again later.
                Chip chip2 = (Chip) LayoutInflater.from(optionChips.getContext()).inflate(R.layout.single_chip2, null, false);
                chip2.setText(chip.getText());
                chip2.setCloseIconResource(R.drawable.ic_close2);
                chip2.setCloseIconVisible(true);
                chip2.setId(id);
                chip2.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedChips.removeView(v);
                        chip.setChecked(false);
                    }
                });
                selectedChips.addView(chip2);
            }
        }

        chip.setId(id);
        chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            boolean bool = false ;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies are only added or removed while at least one chip in the group is
                // checked.
                if (optionChips.getCheckedChipIds().size() > 0) {
                    doneButton.setActivated(true);
                    if(chip.isChecked() && !bool){
                        try{
                            // Removes any existing copy with this id before adding a new one, so a
                            // chip checked again does not get two copies. The try ignores any
                            // failure when no copy exists.
                            selectedChips.removeView((selectedChips.findViewById(buttonView.getId())));
                        }catch (Exception exception){

                        }
                        Chip chip2 = (Chip) LayoutInflater.from(optionChips.getContext()).inflate(R.layout.single_chip2, null, false);
                        chip2.setText(chip.getText());
                        chip2.setCloseIconResource(R.drawable.ic_close2);
                        chip2.setCloseIconVisible(true);
                        chip2.setId(id);
                        chip2.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedChips.removeView(v);
                                chip.setChecked(false);
                            }
                        });
                        selectedChips.addView(chip2);
                    }else{
                        // An unchecked chip loses its copy, found by the shared index id.
                        selectedChips.removeView((selectedChips.findViewById(buttonView.getId())));
                    }
                }
                // Caps job types at five. Example: five chips are checked and a sixth is ticked,
                // so the count becomes 6 and that chip is unchecked again. setChecked(false) runs
                // this listener once more with isChecked false, which removes the copy just added.
                if(optionChips.getCheckedChipIds().size() > 5){
                    chip.setChecked(false);
                    userInfo.toast(JobApplyExtraInfo.this,"You can select at most 5 job types.");
                }
            }
        });
        optionChips.addView(chip);
    }

    /**
     * Builds the profile update from the values the Next handler has just written into userInfo. A
     * zero means nothing is set, and that key is left out, except for university_id, which gets an
     * explicit null. Job types are sent as the whole selected list. The update targets the row
     * matched by the user_id=eq. filter in the URL.
     */
    private void submitApplication() {
        HashMap<String, Object> userDataFinal = new HashMap<>();
        if(userInfo.getUniSelectedId() != 0){
            userDataFinal.put("university_id",userInfo.getUniSelectedId());
        }else{
            userDataFinal.put("university_id",null);
        }
        if(userInfo.getEdu_qul() != 0){
            userDataFinal.put("education",userInfo.getEdu_qul());
        }
        if(userInfo.getJob_find_area() != 0){
            userDataFinal.put("district",userInfo.getJob_find_area());
        }
        if(userInfo.getJob_find_div() != 0 ){
            userDataFinal.put("division",userInfo.getJob_find_div());
            // The division topic is subscribed here, before the request is sent, and again after
            // it succeeds.
            userInfo.subscribeToTopic(divisionCode);
        }
        if(selectedJobTypeIds.size() > 0){
            userDataFinal.put("job_type_list",selectedJobTypeIds);
        }
        if(userInfo.getWork_experience() != 0){
            userDataFinal.put("work_experience",userInfo.getWork_experience());
        }

        // Topics are subscribed and the flow moves on only after a successful update. On error
        // nothing happens and the user stays on this screen.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                if(jobTypeCodes.size() > 0){
                    for(String code : jobTypeCodes){
                        userInfo.subscribeToTopic(code);
                    }
                }
                // These codes come only from sheet Done handlers, so a field the user never
                // reopened subscribes with whatever value the code field holds at that point.
                userInfo.subscribeToTopic(experienceCode);
                userInfo.subscribeToTopic(educationCode);
                userInfo.subscribeToTopic(divisionCode);
                userInfo.subscribeToTopic(districtCode);
                goToNextScreen();
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, userInfo.getTempHeaders(JobApplyExtraInfo.this), userDataFinal , sessionManager.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + sessionManager.getUSER_ID()) ;
    }

    /**
     * Logs an analytics event, then uploads the picked image through UploadPictureInServer. It is
     * started from the Next handler without waiting, so submitApplication runs whatever the
     * upload's outcome. Any exception, for example from a missing imageUri, only shows a toast.
     */
    private void uploadProfilePicture(){
        Bundle params = new Bundle();
        params.putString("USER_ID", sessionManager.getUSER_ID());
        params.putString("FROM","Job Apply Extra Info");
        params.putString("ACTIVITY", "Profile Picture Uploaded");
        analytics.saveEvent("profile_picture_upload", params);
        try {
            // The file is built from the URI's path, so the picker has to return a URI whose path
            // points at a readable file.
            File file = new File(imageUri.getPath()) ;
            UploadPictureInServer profilePictureUploader = new UploadPictureInServer(JobApplyExtraInfo.this,JobApplyExtraInfo.this,file);
            // A stored value of exactly "1", or one longer than five characters, takes the update
            // path; anything else, including null, takes insert.
            if ("1".equals(userInfo.getProfile_pic()) || (userInfo.getProfile_pic() != null && userInfo.getProfile_pic().length()>5)) {
                profilePictureUploader.updateImage() ;

            } else {
                profilePictureUploader.insertImage() ;
            }
        } catch (Exception exception) {
            userInfo.toast(JobApplyExtraInfo.this,"Profile picture upload failed, please try again later.");
        }
    }

    /**
     * Asks the server for extra questions attached to the selected job. If at least one row comes
     * back the user goes to JobApply2, otherwise to JobApply3; both get the userInfo parcel.
     * Errors are ignored, and this activity is left on the back stack.
     */
    public void proceedToNextPage() {
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    Intent intent = new Intent(JobApplyExtraInfo.this, JobApply2.class);
                    intent.putExtra("info", userInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(JobApplyExtraInfo.this, JobApply3.class);
                    intent.putExtra("info", userInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, userInfo.getTempHeaders(JobApplyExtraInfo.this), sessionManager.getSERVER_ENDPOINT() + "job_list_extra_ques?select=*&job_listing_id=eq." + userInfo.getSelectedJobId()) ;
    }

    /**
     * Rebuilds all six option lists from the stored public data, so the session must already hold
     * it; onCreate makes sure of that before calling. It then posts the user id to the
     * get_user_data_for_cv2 RPC and prefills the selections and summary rows from the first
     * returned row. Each section has its own try, so a missing or non-integer key skips only that
     * section.
     */
    public void loadUserData() {
        JSONObject userInfoFilterBreakdownJson = new JSONObject();
        try {
            userInfoFilterBreakdownJson = new JSONObject(sessionManager.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Direct reassignment; any list object a chip or adapter held before is replaced, not
        // updated.
        universityOptions =  userInfo.getDropDownData(userInfoFilterBreakdownJson,"university_list");
        educationOptions =  userInfo.getDropDownData(userInfoFilterBreakdownJson,"education");
        divisionOptions =  userInfo.getDropDownData(userInfoFilterBreakdownJson,"division");
        districtOptions = userInfo.getDropDownData(userInfoFilterBreakdownJson,"district");
        workExperienceOptions = userInfo.getDropDownData(userInfoFilterBreakdownJson,"work_experience");
        jobTypeOptions = userInfo.getDropDownData(userInfoFilterBreakdownJson,"job_type");

        JSONObject userIdData = new JSONObject();
        try {
            userIdData.put("user_id_data", sessionManager.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray values = new JSONArray();
        values.put(userIdData);

        apiCall.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    JSONObject userData = new JSONObject();
                    try {
                        // If the first row can't be read, userData stays empty and every section
                        // below fails its getInt and is skipped.
                        userData = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Education
                    try {
                        // getInt throws JSONException when the key is missing or not convertible
                        // to an int. The id is added to the selection before the lookup, so it
                        // stays selected even if no option matches.
                        int educationId = userData.getInt("education");
                        selectedEducationIds.add(educationId);
                        for (PublicData11 educationOption : educationOptions) {
                            if (educationOption.getId() == educationId) {
                                educationName = educationOption.getNameBN();
                                // The university requirement follows the matched education option.
                                // With no match the flag keeps its current value, false on a fresh
                                // screen.
                                universityRequired = educationOption.isDropDown();
                                break;
                            }
                        }

                        // Only hides the row; picking an education whose isDropDown is true in the
                        // sheet makes it visible again.
                        if (!universityRequired) {
                            universityLayout.setVisibility(View.INVISIBLE);
                        }
                        if (educationName.length() > 0) {
                            educationText.setText(educationName);
                            educationTitle.setVisibility(View.VISIBLE);
                        } else {
                            educationTitle.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Experience
                    try {
                        int experienceId = userData.getInt("work_experience");
                        selectedExperienceIds.add(experienceId);
                        for (PublicData11 workExperienceOption : workExperienceOptions) {
                            if (workExperienceOption.getId() == experienceId) {
                                experienceName = workExperienceOption.getNameBN();
                                break;
                            }
                        }
                        if (experienceName.length() > 0) {
                            experienceText.setText(experienceName);
                            experienceTitle.setVisibility(View.VISIBLE);
                        } else {
                            experienceTitle.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Work type
                    try {
                        // Prefers the job_type_list array. When it is empty or missing, a non-zero
                        // job_type is used as a single entry. Example: list [] and job_type 7
                        // gives [7]. The inner tries leave the defaults 0 and an empty array on
                        // failure.
                        int jobType = 0;
                        try {
                            jobType = userData.getInt("job_type");
                        } catch (Exception exception) {
                        }
                        JSONArray jobTypeList = new JSONArray();
                        try {
                            jobTypeList = userData.getJSONArray("job_type_list");
                        } catch (Exception exception) {
                        }
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < jobTypeList.length(); i++) {
                            list.add((Integer) jobTypeList.get(i));
                        }
                        if (list.size() <= 0 && jobType != 0) {
                            list.add(jobType);
                        }
                        String workTypeString = "";
                        // Joins the option names in the order of the saved ids with ", "; ids with
                        // no matching option add nothing. Example: ids [3, 5] matching A and B
                        // give "A, B".
                        for (int i = 0; i < list.size(); i++) {
                            for (PublicData11 jobTypeOption : jobTypeOptions) {
                                if (jobTypeOption.getId() ==  list.get(i)) {
                                    if (workTypeString.length() > 0) {
                                        workTypeString += ", ";
                                    }
                                    workTypeString += jobTypeOption.getNameBN();
                                }
                            }
                        }
                        // Replaces the field with the new list; a later Done clears and refills
                        // this same object.
                        selectedJobTypeIds = list;
                        jobTypeName = workTypeString;
                        if (jobTypeName.length() > 0) {
                            workTypeText.setText(jobTypeName);
                            workTypeTitle.setVisibility(View.VISIBLE);
                        } else {
                            workTypeTitle.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Location
                    try {
                        // The district is read first. A missing district key jumps to the catch
                        // and skips the division as well, leaving both location selections and the
                        // saved copies untouched.
                        int districtId = userData.getInt("district");
                        selectedDistrictIds.add(districtId);
                        // Saved copies let the location sheet reopen with this prefilled choice.
                        savedDistrictIds.add(districtId);

                        String districtName = "";
                        for (PublicData11 districtOption : districtOptions) {
                            if (districtOption.getId() == (districtId)) {
                                districtName = districtOption.getNameBN();
                                break;
                            }
                        }
                        int divisionId = userData.getInt("division");
                        selectedDivisionIds.add(divisionId);
                        savedDivisionIds.add(divisionId);

                        for (PublicData11 divisionOption : divisionOptions) {
                            if (divisionOption.getId() == divisionId) {
                                // Appends the division name after the district, so a full match
                                // reads "District, Division". When no district matches, the text
                                // starts with ", ".
                                districtName += ", " + divisionOption.getNameBN();
                                break;
                            }
                        }
                        locationName = districtName;
                        if (locationName.length() > 0) {
                            locationText.setText(locationName);
                            locationTitle.setVisibility(View.VISIBLE);
                        } else {
                            locationTitle.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    //University
                    try {
                        // The id is added even when it is 0, so selectedUniversityIds is non-empty
                        // whenever the key is present.
                        int universityId = userData.getInt("university_id");
                        selectedUniversityIds.add(universityId);
                        // A positive id shows the university name; zero or less hides the whole
                        // row.
                        if (universityId > 0) {
                            for (PublicData11 universityOption : universityOptions) {
                                if (universityOption.getId() == (universityId)) {
                                    universityName = universityOption.getNameBN();
                                    break;
                                }
                            }
                            if (universityName.length() > 0) {
                                universityText.setText(universityName);
                                universityTitle.setVisibility(View.VISIBLE);
                            } else {
                                universityTitle.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            universityLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Re-evaluates Next only after a non-empty response, once all prefilled
                    // selections are in place.
                    updateNextButton();
                }
                // The loading dialog shown in onCreate is dismissed once the user data has come
                // back, with or without a row.
                loadingHelper.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.endLoadingDialog();
                userInfo.toast(JobApplyExtraInfo.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, userInfo.getTempHeaders(JobApplyExtraInfo.this), values, sessionManager.getSERVER_ENDPOINT() + "rpc/get_user_data_for_cv2") ;
    }

    /**
     * With isCvMandatory set, the resume screen opens with is_from_job_apply true. Otherwise
     * proceedToNextPage makes one more request before choosing a screen.
     */
    public void goToNextScreen() {
        if(isCvMandatory){
            Intent intent = new Intent(JobApplyExtraInfo.this, resume.class);
            intent.putExtra("info", userInfo);
            intent.putExtra("is_from_job_apply",true);
            startActivity(intent);
        }else{
            proceedToNextPage();
        }
    }

    /**
     * Opens or closes the district list inside the location sheet. Except on the first call after
     * the sheet opens, it first rebuilds selectedDivisionIds from the checked division chips.
     * Closing saves the checked districts and removes their chips. Opening lists every district of
     * the selected divisions. With no division selected it only shows a toast.
     */
    void toggleAreaSelection() {
        if (!isFirstLoad) {
            List<Integer> divisionIds = divisionChips.getCheckedChipIds();
            selectedDivisionIds.clear();
            for (Integer integer : divisionIds) {
                // Chip ids are indices, so each one is turned back into the division's option id.
                selectedDivisionIds.add(divisionOptions.get(integer).getId());
            }
        }
        // Cleared here so that only the first call after the sheet opens uses the restored ids.
        isFirstLoad = false;
        if (selectedDivisionIds.size() > 0) {
            if (areaExpanded) {
                areaExpanded = false;
                areaHint.setVisibility(View.INVISIBLE);
                // The district chips are the only record of an in-sheet district choice, so their
                // checked ids are saved before the chips are removed.
                List<Integer> districtIds = areaChips.getCheckedChipIds();
                selectedDistrictIds.clear();
                for (Integer integer : districtIds) {
                    selectedDistrictIds.add(filteredDistricts.get(integer).getId());
                }
                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow4);
                areaChips.removeAllViews();
            } else {
                areaExpanded = true;
                areaHint.setVisibility(View.VISIBLE);
                areaArrow.setImageResource(R.drawable.ic_dropdown_arrow3);
                // A fresh list built just before the chips, so chip index i always refers to
                // filteredDistricts.get(i). Example: with division id 3 selected, the districts
                // whose parentId is 3 become chips 0 to n-1.
                filteredDistricts = new ArrayList<>();
                for (PublicData11 districtOption : districtOptions) {
                    if (selectedDivisionIds.contains(districtOption.getParentId())) {
                        filteredDistricts.add(districtOption);
                    }
                }

                for (int i = 0; i < filteredDistricts.size(); i++) {
                    addDistrictChip(filteredDistricts.get(i).getNameBN(), i);
                }
            }
        } else {
            userInfo.toast(context,"আগে একটি বিভাগ নির্বাচন করুন");
        }
    }

    /**
     * Any RESULT_OK is treated as a picked image, whatever the requestCode. Clearing the padding
     * lets the image fill the view, and imageChanged lets isFormValid pass without a stored
     * picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            imageUri = data.getData();
            profileImage.setPadding(0, 0, 0, 0);
            profileImage.setImageURI(imageUri);
            imageChanged = true;
            updateNextButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_apply_extra_info);
        // Everything on this screen reads and writes this parcelled object, so the caller has to
        // supply the "info" extra.
        userInfo = getIntent().getParcelableExtra("info");
        isCvMandatory = getIntent().getBooleanExtra("is_cv_mandatory",false) ;
        nextButton = findViewById(R.id.next);
        profileImage = findViewById(R.id.profile_image);
        picNote = findViewById(R.id.pic_note);

        Button addImage = findViewById(R.id.add_image);
        backButton = findViewById(R.id.back);

        analytics = new EventManager(this);
        context = this ;
        sessionManager = new Session(this) ;
        apiCall = new ApiCall(context);
        // Created before the loads start because their callbacks end the dialog.
        loadingHelper = new loadingDialog(this);
        // Stays visible until loadUserData gets its response, or a load fails.
        loadingHelper.startLoadingDialog();
        locationLayout = findViewById(R.id.location) ;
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

        // Runs alongside the check below; both paths may fill the option lists.
        loadAllOptions();

        // Single selection: the list is cleared before the clicked university is added. The
        // position is looked up in filteredUniversities, and an index failure is swallowed. Next
        // is re-evaluated and the sheet hidden in either case.
        universityClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {}

            @Override
            public void onItemClick(int position) {
                    selectedUniversityIds.clear();
                    try {
                        universityText.setText(filteredUniversities.get(position).getNameBN());
                        universityTitle.setVisibility(View.VISIBLE);
                        selectedUniversityIds.add(filteredUniversities.get(position).getId());
                    }catch (Exception exception){}
                updateNextButton();
                bottomSheet.hide();
            }
        };

        // The same isPublicDataExpire check decides between using the stored data at once and
        // fetching it first. The fetch path stores the first array element and then calls
        // loadUserData, which reads it back from the session.
        if(userInfo.isPublicDataExpire(context)) {
            loadUserData() ;
        }else{
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray response) {
                    JSONObject object = new JSONObject();
                    try {
                        object = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sessionManager.setPUBLIC_DATA(object);
                    loadUserData();
                }
                @Override
                public void onError(VolleyError error) {
                    // On failure the dialog is ended so the screen doesn't stay blocked, and a
                    // network-error toast is shown.
                    loadingHelper.endLoadingDialog();
                    userInfo.toast(JobApplyExtraInfo.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            },userInfo.getTempHeaders(context),sessionManager.getPUBLIC_DATA_URL()) ;
        }

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage() ;
            }
        });
        // Tapping the picture logs an analytics event before opening the picker; the separate add
        // button opens the picker without logging.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("USER_ID", sessionManager.getUSER_ID());
                params.putString("FROM","Job Apply Extra Info");
                params.putString("ACTIVITY", "Profile Picture Clicked");
                analytics.saveEvent("profile_picture_upload", params);
                pickProfileImage() ;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After validation, a newly picked picture starts uploading, then the first id of each
        // selection is written into userInfo, which submitApplication reads. The university id is
        // kept only when universityRequired is set, otherwise it is reset to 0 so submit sends
        // null.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    if(imageChanged){
                        uploadProfilePicture();
                    }
                    if(selectedUniversityIds.size() > 0 && universityRequired){
                        userInfo.setUniSelectedId(selectedUniversityIds.get(0));
                    }else{
                        userInfo.setUniSelectedId(0);
                    }
                    userInfo.setEdu_qul(selectedEducationIds.get(0));
                    userInfo.setJob_find_div(selectedDivisionIds.get(0));
                    userInfo.setJob_find_area(selectedDistrictIds.get(0));
                    userInfo.setWork_experience(selectedExperienceIds.get(0));
                    // Only the first job type goes into userInfo; the full list is sent by
                    // submitApplication.
                    userInfo.setWorkTypeId(selectedJobTypeIds.get(0));

                    submitApplication();
                } else {
                    userInfo.toast(context, "অনুগ্রহ করে সব ইনপুট দিন");
                }
            }
        });
        // Each opening restores the last confirmed location and resets both flags, then builds a
        // new BottomSheetDialog and replaces the shared chip-group and button fields with this
        // sheet's views.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDistrictIds = new ArrayList<>(savedDistrictIds);
                selectedDivisionIds = new ArrayList<>(savedDivisionIds);
                isFirstLoad = true;
                areaExpanded = false;

                bottomSheet = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                bottomSheet.setContentView(R.layout.job_area_popup3);
                // Full-width window with a transparent background. The sheet can't be dragged
                // away, but a touch outside cancels it. It opens expanded, with a peek height
                // equal to the screen height.
                bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheet.show();

                bottomSheet.getBehavior().setHideable(false);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.getBehavior().setSkipCollapsed(true);
                bottomSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                divisionChips = bottomSheet.findViewById(R.id.division_options);
                areaChips = bottomSheet.findViewById(R.id.area_options);

                areaHint = bottomSheet.findViewById(R.id.area_text3);
                // Single selection in both groups allows one division and one district, although
                // the Done code loops over the ids.
                areaChips.setSingleSelection(true);
                divisionChips.setSingleSelection(true);
                doneButton = bottomSheet.findViewById(R.id.done);

                areaArrow = bottomSheet.findViewById(R.id.area_arrow);
                RelativeLayout areaSection = bottomSheet.findViewById(R.id.area_text2);

                // Called before the division chips exist. Because isFirstLoad is true,
                // toggleAreaSelection uses the restored division ids and opens the district list
                // at once. Done starts out activated when a district is also restored.
                if(selectedDivisionIds.size() > 0 && selectedDistrictIds.size() > 0){
                    doneButton.setActivated(true);
                    toggleAreaSelection();
                }else if(selectedDivisionIds.size() > 0){
                    toggleAreaSelection();
                }

                // Division chips are added after the districts, checked from selectedDivisionIds.
                for (int i = 0; i < divisionOptions.size(); i++) {
                    addDivisionChip(divisionOptions.get(i).getNameBN(), i);
                }

                // Turns the checked division chip into its id, topic name and text. Districts are
                // read only while the area list is expanded, since collapsed chips are removed.
                // Without a district, Done only shows a toast. On success the summary reads
                // "district, division", the sheet is hidden and the selection becomes the saved
                // copy.
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean divisionSelected = false;
                        boolean districtSelected = false;
                        String divisionName = "";
                        String districtName = "";

                        List<Integer> ids = divisionChips.getCheckedChipIds();
                        if (ids.size() > 0) {
                            divisionSelected = true;
                            selectedDivisionIds.clear();
                            for (Integer integer : ids) {
                                selectedDivisionIds.add(divisionOptions.get(integer).getId());

                                divisionCode = divisionOptions.get(integer).getTopicName();
                            }
                            // Chips are added in index order with id equal to index, so the first
                            // checked id also works as a child position.
                            Chip chip = (Chip) divisionChips.getChildAt(ids.get(0));
                            divisionName = chip.getText().toString();
                        }

                        if (areaExpanded) {
                            List<Integer> districtIds = areaChips.getCheckedChipIds();
                            if (districtIds.size() > 0) {
                                districtSelected = true;
                                selectedDistrictIds.clear();
                                for (Integer integer : districtIds) {
                                    selectedDistrictIds.add(filteredDistricts.get(integer).getId());

                                    districtCode = filteredDistricts.get(integer).getTopicName();
                                }
                                Chip chip = (Chip) areaChips.getChildAt(districtIds.get(0));
                                districtName = chip.getText().toString();
                            }
                        }
                        if (!divisionSelected && !districtSelected) {
                            userInfo.toast(context, "একটি বিভাগ এবং একটি এলাকা নির্বাচন করতে হবে");
                        } else if (!districtSelected) {
                            userInfo.toast(context, "একটি এলাকা নির্বাচন করতে হবে");
                        } else {
                            updateNextButton();
                            locationText.setText(districtName + ", " + divisionName);
                            locationTitle.setVisibility(View.VISIBLE);
                            bottomSheet.hide();
                            savedDistrictIds = new ArrayList<>(selectedDistrictIds);
                            savedDivisionIds = new ArrayList<>(selectedDivisionIds);
                            areaExpanded = false;
                        }
                    }
                });
                // Changing the division collapses the area and clears district choices and chips.
                // If a division is still checked, the district list is rebuilt for it.
                divisionChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        areaExpanded = false;
                        selectedDistrictIds.clear();
                        areaChips.removeAllViews();
                        if (divisionChips.getCheckedChipIds().size() > 0) {
                            toggleAreaSelection();
                        }
                    }
                });
                // Any district change activates Done; Done itself checks whether a district is
                // really chosen.
                areaChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });
                // Tapping the area header opens or closes the district list for the current
                // division.
                areaSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAreaSelection();
                    }
                });
            }
        });

        // Single-choice sheet listing workExperienceOptions as index-id chips. Done replaces
        // selectedExperienceIds, sets experienceCode and the summary text, then re-evaluates Next.
        experienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                bottomSheet.setContentView(R.layout.work_exp_popuo3);
                bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheet.show();

                bottomSheet.getBehavior().setHideable(false);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.getBehavior().setSkipCollapsed(true);
                bottomSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                optionChips = bottomSheet.findViewById(R.id.work_exp_options);
                optionChips.setSingleSelection(true);
                doneButton = bottomSheet.findViewById(R.id.done);
                if(selectedExperienceIds.size() > 0){
                    doneButton.setActivated(true);
                }

                for (int i = 0; i < workExperienceOptions.size(); i++) {
                    addExperienceChip(workExperienceOptions.get(i).getNameBN(), i);
                }
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ids starts as null and the call is wrapped in a try; a null or empty
                        // result shows a toast and keeps the previous selection.
                        List<Integer> ids = null ;
                        try {
                            ids = optionChips.getCheckedChipIds();
                        }catch (Exception exception){}
                        if (ids != null && ids.size() > 0) {
                            selectedExperienceIds.clear();
                            for (Integer selectedID : ids) {
                                selectedExperienceIds.add(workExperienceOptions.get(selectedID).getId());

                                experienceCode = workExperienceOptions.get(selectedID).getTopicName();
                            }
                            if (ids.size() > 0) {
                                Chip chip = (Chip) optionChips.getChildAt(ids.get(0));
                                experienceText.setText(chip.getText().toString());
                                experienceTitle.setVisibility(View.VISIBLE);
                            }
                            updateNextButton();
                            bottomSheet.hide();
                        } else {
                            userInfo.toast(context, "একটি অভিজ্ঞতা নির্বাচন করতে হবে");
                        }
                    }
                });
                optionChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });
            }
        });
        // Single-choice education sheet. Its Done also decides whether a university is required.
        educationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                bottomSheet.setContentView(R.layout.education_popuo_new);
                bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheet.show();

                bottomSheet.getBehavior().setHideable(false);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.getBehavior().setSkipCollapsed(true);
                bottomSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                optionChips = bottomSheet.findViewById(R.id.edu_qul_options);
                optionChips.setSingleSelection(true);
                doneButton = bottomSheet.findViewById(R.id.done);

                if(selectedEducationIds.size() > 0){
                    doneButton.setActivated(true);
                }

                for (int i = 0; i < educationOptions.size(); i++) {
                    addEducationChip(educationOptions.get(i).getNameBN(), i);
                }
                optionChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        doneButton.setActivated(true);
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Integer> ids = optionChips.getCheckedChipIds();
                        // Cleared before the check, so Done with nothing checked leaves no
                        // education selected while showing a toast; isFormValid then fails on
                        // Next.
                        selectedEducationIds.clear();
                        if (ids.size() > 0) {
                            for (Integer selectedId : ids) {
                                selectedEducationIds.add(educationOptions.get(selectedId).getId());

                                educationCode = educationOptions.get(selectedId).getTopicName();
                            }
                            if (ids.size() > 0) {
                                Chip chip = (Chip) optionChips.getChildAt(ids.get(0));
                                educationText.setText(chip.getText().toString());
                                educationTitle.setVisibility(View.VISIBLE);
                                // The chosen education's isDropDown shows and enables the
                                // university row. Otherwise the row is hidden and disabled, and
                                // the university selection and summary text are reset.
                                if (educationOptions.get(ids.get(0)).isDropDown()) {
                                    universityLayout.setEnabled(true);
                                    universityLayout.setVisibility(View.VISIBLE);
                                    universityRequired = true;
                                } else {
                                    universityLayout.setEnabled(false);
                                    universityLayout.setVisibility(View.INVISIBLE);
                                    universityRequired = false;
                                    selectedUniversityIds.clear();
                                    universityText.setText("ইউনিভার্সিটি");
                                    universityTitle.setVisibility(View.INVISIBLE);
                                }
                            }
                            updateNextButton();
                            bottomSheet.hide();
                        } else {
                            userInfo.toast(context, "একটি শিক্ষাগত যোগ্যতা নির্বাচন করতে হবে");
                        }
                    }
                });
            }
        });
        universityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh copy of universityOptions on every opening, so the adapter and the click
                // listener share the same list.
                filteredUniversities = new ArrayList<>(universityOptions);
                bottomSheet = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                bottomSheet.setContentView(R.layout.uni_popup2);
                bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheet.show();

                bottomSheet.getBehavior().setHideable(false);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.getBehavior().setSkipCollapsed(true);
                bottomSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                universityRecycler = bottomSheet.findViewById(R.id.university_recycler_view);
                EditText universitySearch = bottomSheet.findViewById(R.id.search_uni);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setStackFromEnd(false);
                // Reverse layout places item 0 at the bottom of the list.
                layoutManager.setReverseLayout(true);
                universityRecycler.setLayoutManager(layoutManager);

                universityAdapter = new UniversityAdapter(context, filteredUniversities, universityClickListener);
                universityRecycler.setAdapter(universityAdapter);


                universitySearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke goes to the adapter's Filter.
                        universityAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Cancelling, for example by touching outside, just hides the sheet.
                bottomSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        bottomSheet.hide() ;
                    }
                });
            }
        });
        // Multi-choice job-type sheet. A search field hides chips that don't match, selectedChips
        // shows closable copies of the checked chips, and Done joins the names into the summary.
        workTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet = new BottomSheetDialog(v.getContext(), R.style.BottomSheetStyle);
                bottomSheet.setContentView(R.layout.work_type_popup3);
                bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheet.show();

                bottomSheet.getBehavior().setHideable(false);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.getBehavior().setSkipCollapsed(true);
                bottomSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);


                optionChips = bottomSheet.findViewById(R.id.work_type_options);
                optionChips.setSingleSelection(false);
                EditText searchBar = bottomSheet.findViewById(R.id.search);
                doneButton = bottomSheet.findViewById(R.id.done);
                selectedChips = bottomSheet.findViewById(R.id.selected_chips);
                // Done starts out activated when job types were already selected.
                if(selectedJobTypeIds.size() > 0){
                    doneButton.setActivated(true);
                }
                for (int i = 0; i < jobTypeOptions.size(); i++) {
                    addJobTypeChip(jobTypeOptions.get(i).getNameBN(), i);
                }
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Integer> ids = optionChips.getCheckedChipIds();
                        if (ids.size() > 0) {
                            selectedJobTypeIds.clear();
                            String workTypeString = "";
                            // The order follows getCheckedChipIds, and each id is mapped through
                            // jobTypeOptions to its id, topic name and name.
                            for (Integer integer : ids) {
                                selectedJobTypeIds.add(jobTypeOptions.get(integer).getId());
                                jobTypeCodes.add(jobTypeOptions.get(integer).getTopicName());
                                if (workTypeString.length() > 0) {
                                    workTypeString += ", ";
                                }
                                workTypeString += jobTypeOptions.get(integer).getNameBN();
                            }
                            updateNextButton();
                            workTypeText.setText(workTypeString);
                            workTypeTitle.setVisibility(View.VISIBLE);
                            bottomSheet.hide();
                        } else {
                            userInfo.toast(context, "একটি কাজের ধরন নির্বাচন করতে হবে");
                        }
                    }
                });
                searchBar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Case-insensitive substring match. Example: "dr" keeps "Driver" visible
                        // and hides "Cook". Hidden chips stay checked and still count at Done.
                        String searchQuery = s.toString().toLowerCase();

                        for (int i = 0; i < optionChips.getChildCount(); i++) {
                            Chip chip = (Chip) optionChips.getChildAt(i);
                            String chipText = chip.getText().toString().toLowerCase();
                            if (chipText.contains(searchQuery)) {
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
                optionChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup chipGroup, int i) {
                        Log.i("test", "onCheckedChanged: work type");
                        doneButton.setActivated(true);
                        // i is the id of the chip the group reports, which is also its index;
                        // findViewById returns the chip, or null when nothing is reported.
                        Chip chip = chipGroup.findViewById(i);
                        if (chip != null) {
                            // A third kind of copy, built in code with a different close icon.
                            // Closing it removes it and unchecks the source chip.
                            Chip chip1 = new Chip(optionChips.getContext());
                            chip1.setText(chip.getText());
                            chip1.setCloseIconResource(R.drawable.ic_close);
                            chip1.setCloseIconVisible(true);
                            chip1.setOnCloseIconClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedChips.removeView(chip1);
                                    chip.setChecked(false);
                                }
                            });
                            selectedChips.addView(chip1);
                        }
                    }
                });
            }
        });
    }
}
