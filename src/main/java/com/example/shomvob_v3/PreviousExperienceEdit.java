/*
 * Lets a user edit their list of previous work experiences and save it to the server. On start it
 * either goes straight to getData or, when isPublicDataExpire returns false, first fetches the
 * public data and stores it in the Session. getData then reads the job types from that public
 * data, loads the user's experience rows and hands them to a PreviousExperienceAdapter. The
 * adapter reports edits through a RecyclerViewInterface4 callback, which updates the shared
 * previousExperiences list, opens date or work-type pickers and reveals Save. Dates are shown as
 * "dd LLLL, yyyy" and converted to "yyyy-MM-dd" for the server.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.PreviousExperienceAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SinglePreviousExperience;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the editable experience rows in previousExperiences and keeps that list in
 * step with the adapter showing them.
 */
public class PreviousExperienceEdit extends AppCompatActivity {

    private RecyclerView recyclerView;
    private PreviousExperienceAdapter  adapter;
    private Button save;
    private Button back;
    private TextView addMore;
    private RecyclerViewInterface4 recyclerViewInterface;
    private LinearLayoutManager linearLayoutManager;
    private BottomSheetDialog popUP;
    private new_user_info newUserInfo;
    private Context context;
    private loadingDialog loader;
    private ApiCall apiCall;
    private Session session;
    private ChipGroup popUpOptions;

    /**
     * Job types parsed from the public data. Each popup chip's id is its index in this list, and
     * that index is how a chosen chip is turned back into a job type id.
     */
    private ArrayList<PublicData11> workTypeList;
    /**
     * Job type ids selected in the open work-type popup. It is cleared and reseeded with the row's
     * current id each time a popup opens, so the row's current type shows as checked.
     */
    private ArrayList<Integer> workTypeIds = new ArrayList<>();
    /**
     * The working list that the adapter renders, indexed by adapter position. Adapter callbacks
     * may replace it with the list the adapter hands back.
     */
    private ArrayList<SinglePreviousExperience> previousExperiences = new ArrayList<>();

    /**
     * The picker most recently shown by selectDate or selectDate1.
     */
    private MaterialDatePicker materialDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_experience_edit);
        loader = new loadingDialog(this);
        // The loader is closed once the rows reach the list in addToRecycleView, or by a failed
        // request.
        loader.startLoadingDialog();

        context = this;

        recyclerView = findViewById(R.id.recycler_view_);

        save = findViewById(R.id.save);
        back = findViewById(R.id.back);
        addMore =findViewById(R.id.add_more);
        // In the CV maker Save is the way on to the next step, so it shows from the start.
        if(getIntent().getBooleanExtra("is_from_cv_maker", false)) save.setVisibility(View.VISIBLE);

        newUserInfo = getIntent().getParcelableExtra("info");
        apiCall = new ApiCall(PreviousExperienceEdit.this);
        session =  new Session(PreviousExperienceEdit.this);

        linearLayoutManager = new LinearLayoutManager(PreviousExperienceEdit.this);
        // Stacking from the end anchors the rows to the bottom of the list, so the last row, where
        // addMore appends, stays in view.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(linearLayoutManager);

        // Callback the adapter uses to report edits on a row. Every change it reports makes Save
        // visible, so Save only appears once something has been edited, except in the CV maker,
        // where it shows from the start.
        recyclerViewInterface = new RecyclerViewInterface4() {
            @Override
            public void onItemClick(int position, ArrayList<SinglePreviousExperience> list) {
                // Keeps the list the adapter hands back as the working list; the row at position
                // has been removed from it, and the rows after it are renumbered.
                previousExperiences  = list;
                adapter.notifyItemRemoved(position);
                // Rebinds the rows that moved up. For example, with four rows left after removing
                // index 1, rows 1 to 3 are rebound (count 4 - 1 = 3).
                adapter.notifyItemRangeChanged(position, list.size() - position);
                save.setVisibility(View.VISIBLE);

            }

            @Override
            public void forCheckBox(int position, ArrayList<SinglePreviousExperience> list) {
                previousExperiences  = list;
                adapter.notifyItemChanged(position);
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forCalender(int position, boolean isNoEnd) {
                // An ongoing row (no end) gets the single-date picker, which records only a start
                // date. Any other row gets the start-and-end range picker.
                if(isNoEnd)selectDate1(position);
                else selectDate(position);
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forCompanyName(int position) {


            }

            // The type tells which text field changed: 1 is the company name, 2 the free-text work
            // type and 3 the job role. For type 2, Save only appears when the text differs from
            // the stored value, so re-reporting unchanged text does not reveal it.
            @Override
            public void forTextUpdate(int position, String text, int type) {
                if(type == 1){
                    save.setVisibility(View.VISIBLE);
                    previousExperiences.get(position).setCompanyName(text);
                }else if(type == 2){
                    if(!previousExperiences.get(position).getOtherWorkType().equals(text)) save.setVisibility(View.VISIBLE);
                    previousExperiences.get(position).setOtherWorkType(text);
                }else if(type == 3){
                    save.setVisibility(View.VISIBLE);
                    previousExperiences.get(position).setJobRole(text);
                }
            }

            @Override
            public void forWorkType(int pos, View view) {
                // Opens the work-type sheet for the row at pos. The chosen type is written to that
                // row when Done is pressed.
                selectDropDown(view, pos, true);
                save.setVisibility(View.VISIBLE);
            }
        };
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader stays up through delete and post. It is closed here when validation
                // fails, and by either request's error.
                loader.startLoadingDialog();

                // Saving replaces the user's rows wholesale: every existing experience row is
                // deleted, and the full list is posted only after the delete succeeds.
                // In the CV maker a step whose only row is the blank seeded one goes on without posting it.
                if(getIntent().getBooleanExtra("is_from_cv_maker", false) && previousExperiences.size() == 1 && previousExperiences.get(0).isBlank())
                    openNextStep();
                else if(isValid())
                    apiCall.deleteRequest(new ApiCall.DeleteListener() {
                        @Override
                        public void onResponse() {
                            updateData();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            loader.endLoadingDialog();
                            newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        }
                    }, newUserInfo.getTempHeaders(context), session.getSERVER_ENDPOINT()+"user_experience?user_id=eq."+session.getUSER_ID());
                else loader.endLoadingDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends an empty row with id 0 and work type id 0. It fails isValid until a
                // start date and a work type are picked. notifyDataSetChanged rebinds every row.
                previousExperiences.add(new SinglePreviousExperience(0,"", "","",0 ,"","","", "", false));
                adapter.notifyDataSetChanged();
            }
        });

        // Both paths end in getData, which needs the public data stored in the Session to build
        // the job type list.
        if(newUserInfo.isPublicDataExpire(context)){
            getData();

        }else apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                // If the response is empty or its first item is not an object, the empty
                // JSONObject is stored as the public data.
                JSONObject result = new JSONObject();
                try {
                    result = response.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                session.setPUBLIC_DATA(result);
                getData();
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                // Without the public data the screen cannot build its job types, so it closes
                // after the toast.
                finish();
            }
        },newUserInfo.getTempHeaders(context), session.getPUBLIC_DATA_URL());
    }

    // In the CV maker the next step (courses) follows, with the same flags.
    private void openNextStep(){
        startActivity(new Intent(PreviousExperienceEdit.this,SkillsInfoEdit.class).putExtra("info", newUserInfo).putExtra("is_from_cv_maker",true)
                .putExtra("is_from_job_apply",getIntent().getBooleanExtra("is_from_job_apply",false)).putExtra("is_from_resume",getIntent().getBooleanExtra("is_from_resume",false)));
    }

    /**
     * Writes the start date and time range of the row at pos to the log. It throws if pos is
     * outside the list.
     */
    public void print(int pos){
        Log.i("TAG", "print: "+pos);
        Log.i("TAG", "print: "+previousExperiences.get(pos).getStartDate());
        Log.i("TAG", "print: "+previousExperiences.get(pos).getTimeRange());
    }

    /**
     * Checks every row instead of stopping at the first failure, so each bad row gets its own
     * note. Notes on rows that are now valid are cleared. A row needs a non-empty start date and a
     * work type id above 0; an empty list passes. Example: a row with start "" and type 3 gets the
     * date note, and the method returns false.
     */
    private boolean isValid() {
        boolean isValid = true;
        for(int i =0; i<previousExperiences.size(); i++){
            if(previousExperiences.get(i).getStartDate().length() <= 0){
                previousExperiences.get(i).setTimeRangeNote("Date must not be empty.");
                adapter.notifyItemChanged(i);
                isValid = false;
            }else if(previousExperiences.get(i).getTimeRangeNote().length()>0){
                previousExperiences.get(i).setTimeRangeNote("");
                adapter.notifyItemChanged(i);
            }

            if(previousExperiences.get(i).getWorkTypeID()<=0){
                previousExperiences.get(i).setWorkTypeNote("Work type must not be empty.");
                adapter.notifyItemChanged(i);
                isValid = false;
            }else if(previousExperiences.get(i).getWorkTypeNote().length()>0){
                previousExperiences.get(i).setWorkTypeNote("");
                adapter.notifyItemChanged(i);
            }
        }

        return isValid;
    }

    /**
     * Builds one JSON object per row, in list order, and posts them all as one array to
     * user_experience. The row ids are not sent, so the server stores them as new rows after the
     * delete in the Save handler has removed the old ones.
     */
    public void updateData(){
        JSONArray array = new JSONArray();

        for(SinglePreviousExperience experience: previousExperiences){
            HashMap obj = new HashMap();

            obj.put("user_id", session.getUSER_ID());
            obj.put("company_name", experience.getCompanyName());
            obj.put("job_type_id", experience.getWorkTypeID());
            obj.put("job_type_text", experience.getOtherWorkType());
            obj.put("job_role", experience.getJobRole());
            // The display date is turned back into server form, e.g. "15 March, 2021" becomes
            // "2021-03-15". An empty date is sent as null.
            if(!experience.getStartDate().isEmpty()) obj.put("start_date", getServerDate(experience.getStartDate()));
            else obj.put("start_date", null);
            if(!experience.getEndDate().isEmpty()) obj.put("end_date", getServerDate(experience.getEndDate()));
            else obj.put("end_date", null);

            // When no free-text work type was entered, job_type_text carries the chosen type's
            // displayed text instead.
            if(experience.getOtherWorkType() == null || experience.getOtherWorkType().isEmpty() || experience.getOtherWorkType().equals(""))
                obj.put("job_type_text", experience.getWorkTypeText());

            obj.put("is_ongoing", experience.isChecked());

            array.put(new JSONObject(obj));
        }

        apiCall.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray response) {
                // In the CV maker the flow goes on to the next step. Otherwise this screen is
                // relaunched in a fresh task that clears the back stack, so it reloads the saved
                // rows from the server.
                if(getIntent().getBooleanExtra("is_from_cv_maker", false))
                    openNextStep();
                else
                startActivity(new Intent(PreviousExperienceEdit.this,PreviousExperienceEdit.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("info", newUserInfo));
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        },newUserInfo.getTempHeaders(context) ,array, session.getSERVER_ENDPOINT()+"user_experience");
    }

    /**
     * Must run after the public data is in the Session, because the job type list it builds is
     * needed to name each row's work type. Each loaded row becomes a SinglePreviousExperience, and
     * each field is read on its own, so a missing or bad field only leaves that field at its
     * default (0 or "").
     */
    public void  getData(){
        JSONObject obj= new JSONObject();

        try {
            // If the stored public data does not parse, an empty object is used and the job type
            // list comes from it.
            obj = new JSONObject(session.getPUBLIC_DATA());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        workTypeList = newUserInfo.getDropDownData(obj, "job_type");

        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {

                if(response.length()>0){
                    for(int i = 0; i< response.length(); i++){
                        JSONObject result= new JSONObject();
                        try {
                            result = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int id = 0;
                        try {
                            id = result.getInt( "id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String workTypeText = "";
                        try {
                            if(!result.isNull("job_type_text")) workTypeText = result.getString( "job_type_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String companyName = "";
                        try {
                            if(!result.isNull("company_name")) companyName = result.getString( "company_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String jobRole = "";
                        try {
                            if(!result.isNull("job_role")) jobRole = result.getString( "job_role");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int workId = 0;
                        String workName= "";
                        try {
                            workId = result.getInt( "job_type_id");
                            // workName becomes the getNameBN of the job type whose id matches. It
                            // stays "" when no job type matches or job_type_id is missing.
                            for (PublicData11 obj : workTypeList) {
                                if(obj.getId() == workId) {
                                    workName = obj.getNameBN();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String start = "";
                        try {
                            // org.json's getString returns a JSON null as the text "null", so that
                            // value is screened out along with empty text.
                            if(result.getString( "start_date") != null && !result.getString( "start_date").equals("null") && !result.getString( "start_date").equals(""))
                                start = getAppDate(result.getString( "start_date"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        String end = "";
                        try {
                            if(result.getString( "end_date") != null && !result.getString( "end_date").equals("null") && !result.getString( "end_date").equals(""))
                                end = getAppDate(result.getString( "end_date"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The time range and ongoing flag come from the dates. With an end date
                        // the range is "start - end" and the row is not ongoing. With only a start
                        // date the range is "start - Present" and the row is ongoing. With
                        // neither, both stay empty or false. Example: start "2020-01-05" with end
                        // null gives "05 January, 2020 - Present" (English locale) and check true.
                        String date = "";
                        boolean check = false;
                        if(end != null && !end.equals("null") && !end.equals("")){
                            date = start+" - "+end;
                        }else if(start != null && !start.equals("null") && !start.equals("")){
                            date = start+" - Present";
                            check = true;
                        }

                        previousExperiences.add(new SinglePreviousExperience(id, date, companyName,workName,workId,start,end,workTypeText,jobRole, check));
                    }


                    addToRecycleView();
                }else{
                    // A user with no rows gets one blank row to fill in. This is the seeded row
                    // that the CV maker's Save check passes over through isBlank.
                    previousExperiences.add(new SinglePreviousExperience());
                    addToRecycleView();
                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                finish();
            }
        }, newUserInfo.getTempHeaders(context), session.getSERVER_ENDPOINT()+"user_experience?select=*&user_id=eq."+session.getUSER_ID());

    }

    /**
     * Converts a server date to display form with the default locale and time zone, e.g.
     * "2021-03-15" becomes "15 March, 2021" in an English locale. It returns "" when the text does
     * not parse.
     */
    public String getAppDate(String newDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd LLLL, yyyy");

        String date = "";
        try {
            date = sdf1.format(sdf.parse(newDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * The inverse of getAppDate, e.g. "15 March, 2021" becomes "2021-03-15". The text must match
     * "dd LLLL, yyyy" in the current locale, otherwise it returns "".
     */
    public String getServerDate(String newDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd LLLL, yyyy");

        String date = "";
        try {
            date = sdf.format(sdf1.parse(newDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Shows a bottom sheet with one chip per job type, allowing a single selection, with row pos's
     * current type pre-checked. Done writes the chosen type to that row and clears its free-text
     * work type and its note.
     */
    public void selectDropDown(View tvv, int pos,  boolean isType ){
        workTypeIds.clear();

        workTypeIds.add(previousExperiences.get(pos).getWorkTypeID());

        popUP = new BottomSheetDialog(context, R.style.BottomSheetStyle);
        popUP.setContentView(R.layout.work_type_popup3);

        popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUP.show();
        popUP.getBehavior().setHideable(false);
        popUP.setCanceledOnTouchOutside(true);
        popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        popUP.getBehavior().setSkipCollapsed(true);
        // A peek height of the full screen, together with the expanded state and skipCollapsed,
        // makes the sheet open fully with no half-open stop.
        popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        popUpOptions =  popUP.findViewById(R.id.work_type_options);

        popUpOptions.setSingleSelection(true);

        Button removeAll = popUP.findViewById(R.id.remove_all);
        Button done = popUP.findViewById(R.id.done);

        if(workTypeIds.size()>0){

            done.setActivated(true);
            removeAll.setEnabled(true);
        }


        // Chips are added in list order. Since each chip's id equals its index, its id also
        // matches its position among the ChipGroup's children.
        for (int i = 0; i< workTypeList.size(); i++){
            setOptionsValue(workTypeList.get(i).getNameBN(), i);
        }

        popUpOptions.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                removeAll.setEnabled(true);
                done.setActivated(true);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single selection allows at most one checked id, so only the first entry is
                // applied to the row.
                List<Integer> list = popUpOptions.getCheckedChipIds();

                workTypeIds.clear();
                if(list.size()>0){
                    for (Integer num : list) {
                        workTypeIds.add(workTypeList.get(num).getId());
                    }
                    if(list.size()>0){
                        // chip ids are their indexes in workTypeList
                        Chip chip = (Chip) popUpOptions.getChildAt(list.get(0));
                        previousExperiences.get(pos).setWorkTypeText(chip.getText().toString());
                        previousExperiences.get(pos).setWorkTypeID(workTypeList.get(list.get(0)).getId());
                        previousExperiences.get(pos).setOtherWorkType("");
                        previousExperiences.get(pos).setWorkTypeNote("");
                        adapter.notifyItemChanged(pos);
                    }

                    // The sheet closes only when a chip was chosen. Otherwise a toast is shown and
                    // the sheet stays open.
                    popUP.hide();
                }else{
                    newUserInfo.toast(context, "একটি শিক্ষাগত যোগ্যতা নির্বাচন করতে হবে");
                }
            }
        });

        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing leaves nothing checked. Pressing Done after that shows the toast
                // instead of changing the row.
                popUpOptions.clearCheck();
                removeAll.setEnabled(false);
                done.setActivated(false);
            }
        });
    }

    /**
     * Inflates one chip for the job type at pos and checks it when that type's id is in
     * workTypeIds. The id is set to pos before the chip is added to the group.
     */
    private void setOptionsValue(String value, int pos) {

        Chip chip  = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(value);

        for (Integer num : workTypeIds) {
            if(workTypeList.get(pos).getId() == num) chip.setChecked(true);
        }
        chip.setId(pos);
        popUpOptions.addView(chip);
    }

    /**
     * Range picker for a row with an end date. Both ends start at today unless the row already has
     * an end date, in which case the stored start and end are preselected. Confirming writes the
     * start, end and range text, marks the row as not ongoing and clears its date note.
     */
    public void selectDate(int pos){

        long millisStart = MaterialDatePicker.todayInUtcMilliseconds();
        long millisEnd = MaterialDatePicker.todayInUtcMilliseconds();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL, yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
        calendar.clear();

        // Only a row with an end date has both ends to restore. A row without one opens on today
        // for both ends.
        if(previousExperiences.get(pos).getEndDate() != null && !previousExperiences.get(pos).getEndDate().isEmpty()) {
            String date = previousExperiences.get(pos).getStartDate();
            String date1 = previousExperiences.get(pos).getEndDate();
            try {
                // parsed dates are midnight in Dhaka (UTC+6); the picker expects UTC midnight
                calendar.setTime(sdf.parse(date));
                // Example: "05 January, 2020" parses to 2020-01-04T18:00Z, and adding 6 hours
                // gives 2020-01-05T00:00Z, which the picker shows as 5 January.
                millisStart = calendar.getTimeInMillis() + (6 * 60 * 60 * 1000);
                calendar.setTime(sdf.parse(date1));
                millisEnd = calendar.getTimeInMillis() + (6 * 60 * 60 * 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText("SELECT START AND END DATE");
        builder.setSelection(new Pair(millisStart, millisEnd));



        materialDatePicker = builder.build();
        materialDatePicker.show(getSupportFragmentManager(), "DATE_PICKER");
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {

                // The picker returns UTC midnight. Formatted in Dhaka time that is 06:00 on the
                // same day, so the displayed date matches the one picked.
                calendar.setTimeInMillis(selection.first);
                String start = sdf.format(calendar.getTime());
                calendar.setTimeInMillis(selection.second);
                String end = sdf.format(calendar.getTime());
                previousExperiences.get(pos).setEndDate(end);
                previousExperiences.get(pos).setStartDate(start);
                previousExperiences.get(pos).setTimeRange(start+" - "+end);
                previousExperiences.get(pos).setChecked(false);
                previousExperiences.get(pos).setTimeRangeNote("");
                adapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * Single-date picker for an ongoing row. It opens on the stored start date, or on today when
     * there is none. Confirming sets the start date, clears the end date, sets the range to "start
     * - Present", marks the row ongoing and clears its date note.
     */
    public void selectDate1(int pos){

        long millisToday = MaterialDatePicker.todayInUtcMilliseconds();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL, yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
        calendar.clear();

        if(previousExperiences.get(pos).getStartDate() != null && !previousExperiences.get(pos).getStartDate().isEmpty()) {
            String date = previousExperiences.get(pos).getStartDate();
            try {
                // parsed date is midnight in Dhaka (UTC+6); the picker expects UTC midnight
                calendar.setTime(sdf.parse(date));
                millisToday = calendar.getTimeInMillis() + (6 * 60 * 60 * 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("SELECT START DATE");
        builder.setSelection(millisToday);

        materialDatePicker = builder.build();
        materialDatePicker.show(getSupportFragmentManager(), "DATE_PICKER");
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {

                // The selection is a UTC-midnight Long. Formatting it in Dhaka time keeps the same
                // calendar day, as in selectDate.
                calendar.setTimeInMillis((Long) selection);
                String start = sdf.format(calendar.getTime());
                previousExperiences.get(pos).setStartDate(start);
                previousExperiences.get(pos).setEndDate("");
                previousExperiences.get(pos).setTimeRange(start+" - Present");
                previousExperiences.get(pos).setChecked(true);
                previousExperiences.get(pos).setTimeRangeNote("");
                adapter.notifyItemChanged(pos);
            }
        });
    }


    /**
     * Closes the loader and binds a new adapter over the current previousExperiences list. This is
     * the point where the adapter, and so every callback that uses it, becomes available.
     */
    public void addToRecycleView(){
        loader.endLoadingDialog();
        adapter = new PreviousExperienceAdapter(previousExperiences,context, recyclerViewInterface, true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The Back button also ends here. After the usual back handling, the profile2 screen is opened
     * with the same user info, whether or not there are unsaved edits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(PreviousExperienceEdit.this, profile2.class).putExtra("info", newUserInfo));
    }
}
