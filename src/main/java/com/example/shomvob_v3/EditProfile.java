/*
 * Lets a user edit their profile. The profile arrives as the "info" extra, its ids seed the
 * selection fields, and any missing display texts are fetched by id. Each selector opens a bottom
 * sheet filled by loadOptions and buildOptions from public data cached in Session. Chip sheets
 * keep the chosen id when they are cancelled, while the district and university sheets pick
 * through one shared recycler callback. Save runs check_enable, updates notification topics and
 * the profile object, starts the photo upload, refreshes the token when needed and then sends the
 * update. CV upload and the CV flag run separately from save.
 */
package com.example.shomvob_v3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.UniversityAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.github.drjacky.imagepicker.ImagePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditProfile extends AppCompatActivity {

    /**
     * Content URI returned by the image picker. It is null until a photo is picked in this
     * session, and uploadImage reads its path to build the file part it sends.
     */
    Uri image_url;
    private ImageView profileImage,imageEdit;
    private TextInputEditText name, phone, nid, email;
    private TextInputLayout name_l, phone_l, nid_l, email_l;
    /**
     * The single loading dialog of this screen. The save handler and the district selector open
     * it, and the paths noted at each use close it again.
     */
    loadingDialog loader;
    private TextView degree,division,area,workExp,institution,workType,gender;
    private TextView cv;
    private RelativeLayout cv1;
    private ImageView cv2;
    private Button back;
    private TextView     name_note,nid_note,dob_note,email_note,edu_qul_note,
            job_division_note,job_area_note,work_exp_note,institution_note,
            work_type_note,pic_note,genderNote;
    private MaterialDatePicker materialDatePicker;

    private TextView dob;
     /**
      * Age in whole years, which check_enable computes from the dob text. It is 0 when that text
      * does not parse, and 0 also fails the 15-year rule in check_enable and in the save warnings.
      */
     int age=0;
    private Button save;
    private Context context;
    /**
     * Set only after the image picker returns a photo. check_enable passes the picture rule on
     * this flag or on a stored picture flag of "1".
     */
    private boolean isUploaded = false;
    /**
     * The list most recently produced by buildOptions. Each chip sheet's cancel listener indexes
     * it with the checked chip id, so at cancel time it must still hold that sheet's list.
     */
    ArrayList<PublicData11> options;
    /**
     * Districts of the current division, in the order they were added as area chips.
     * setAreaOptionsValue reads it by chip id.
     */
    ArrayList<PublicData11> divisionAreas = new ArrayList<>();
    /**
     * Full CV link built by getCvUrl. It stays empty until that request answers.
     */
    private String cvDownloadUrl ="";
    private ApiCall apiCall;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Selected id per selector. The value 0 means nothing is chosen, and each chip builder
     * pre-checks a chip only when the id is non-zero and equals that option's id.
     */
    private  int selectedDivId = 0,selectedAreaId = 0,eduSelectedId = 0,workExpSelectedId = 0,uniCheckedId = 0,uniCheckedId2 = 0,workTypeSelectionId = 0,genderSelectedId = 0;
    public ArrayList<Integer> id = new ArrayList<>();
    public ArrayList<String> name_div = new ArrayList<>();
    boolean divisionSelectStatus1 = false, areaSelectStatus2 = false,eduSelectStatus = false,workExpSelectionStatus = false,uniSelectionStatus = false,workTypeSelectionStatus = false,genderSelectionStatus = false;
    private BottomSheetDialog divisionPopUp,areaPopUp,edu_popUp,work_exp_popUp,uni_popUp,work_type_popUp,gender_popUp;
    private ChipGroup division_popUp_options,area_popUp_options,edu_popUp_options,work_exp_popUp_options,uni_popUp_options,work_type_popUp_options,gender_popUp_options;
    private int lastAge = 0;
    String areaDivisionText ="";
    /**
     * Tells the shared recycler callback which searchable sheet is open: 2 for district, 5 for
     * university. It is set each time one of those sheets opens.
     */
    private int dropDownClicked = 0;
    /**
     * True when the chosen education requires an institution. It controls whether the institution
     * field is shown, and it decides whether check_enable needs the institution text to be filled
     * or empty.
     */
    private boolean isUniversityNeeded =false;
    private LinearLayout warningLayout;


    private TextView warningText;
    private UniversityAdapter universityAdapter;
    private RecyclerView uni_popup_options;
    private EditText searchUniversity;
    private ArrayList<String> uniList = new ArrayList<>();
    /**
     * Rows of the searchable sheet that is open. Before each sheet opens it is replaced with a
     * copy of universityList or areaList, and the adapter and the recycler callback both read it.
     */
    private ArrayList<PublicData11> sheetOptions = new ArrayList<>();
    /**
     * Cached university list. buildOptions with type 5 fills it on the first load only.
     */
    private ArrayList<PublicData11> universityList = new ArrayList<>();
    /**
     * Districts whose parent id equals selectedDivId. Each buildOptions call with type 2 rebuilds
     * it.
     */
    private ArrayList<PublicData11> areaList = new ArrayList<>();
    private Dialog uniDialog;
    private RecyclerViewInterface recyclerViewInterface;
    /**
     * The profile being edited. Save overwrites its fields, and it is passed on as the "info"
     * extra to the next screen.
     */
    private new_user_info newUserInfo;
    Session session;
    private String photoUploadUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        context = this;
        // Every later step reads newUserInfo, so this screen expects the "info" extra to be
        // present when it starts.
        newUserInfo = getIntent().getParcelableExtra("info");
        // The event manager is a local variable, but the back and save listeners capture it and
        // log their "edit_profile" events through it.
        EventManager eventManager = new EventManager(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loader = new loadingDialog(this);
        profileImage = findViewById(R.id.profile_img);
        imageEdit = findViewById(R.id.img_edit);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        name_l = findViewById(R.id.name1);
        phone_l = findViewById(R.id.phone1);
        email_l = findViewById(R.id.email1);

        degree = findViewById(R.id.edu_qul);
        division = findViewById(R.id.job_division);
        area = findViewById(R.id.job_area);
        workExp = findViewById(R.id.work_exp);
        institution = findViewById(R.id.institution);
        workType = findViewById(R.id.work_type);

        back = findViewById(R.id.back);
        gender = findViewById(R.id.gender);
        cv = findViewById(R.id.cv_file);
        cv1 = findViewById(R.id.cv1);
        cv2 = findViewById(R.id.cv2);
        apiCall = new ApiCall(this);

        name_note = findViewById(R.id.name_note);
        nid_note = findViewById(R.id.nid_note);
        dob_note = findViewById(R.id.dob_note);
        email_note = findViewById(R.id.email_note);
        edu_qul_note = findViewById(R.id.edu_qul_note);
        job_division_note = findViewById(R.id.job_division_note);
        job_area_note = findViewById(R.id.job_area_note);
        work_exp_note = findViewById(R.id.work_exp_note);
        institution_note = findViewById(R.id.institution_note);
        work_type_note = findViewById(R.id.work_type_note);
        pic_note = findViewById(R.id.pic_note);
        genderNote = findViewById(R.id.gender_note);
        dob = findViewById(R.id.dob);
        nid = findViewById(R.id.nid);
        nid_l = findViewById(R.id.nid1);
        save = findViewById(R.id.save);

        warningLayout = findViewById(R.id.warning_layout);
        warningText = findViewById(R.id.warning_text);
        session = new Session(this);

        recyclerViewInterface = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position,ArrayList<SingleEducationInformation> data) {}

            @Override
            public void onItemClick(int position) {
                // The one recycler callback serves two sheets. dropDownClicked decides whether the
                // tapped row becomes the institution (5) or the area (2). sheetOptions is reassigned
                // to the matching list just before each sheet opens.
                if (dropDownClicked == 5) {
                    institution.setText(sheetOptions.get(position).getNameBN());
                    uniCheckedId = sheetOptions.get(position).getId();
                    uni_popUp.hide();
                }
                else if(dropDownClicked==2){
                    area.setText(sheetOptions.get(position).getNameBN());
                    selectedAreaId = sheetOptions.get(position).getId();
                    areaPopUp.hide();
                }
            }
        };
        // Both cached lists are filled at start so the university and district sheets have rows
        // when first opened. selectedDivId is still 0 here, so the district list is filtered again
        // after a division is known.
        loadOptions("university_list", 5);
        loadOptions("district",2);
        // Tapping the warning text hides the banner that a failed save shows. INVISIBLE keeps the
        // banner's space in the layout.
        warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Ids are copied only when positive, which keeps 0 as the no-selection value.
        // uniCheckedId, workTypeSelectionId and genderSelectedId are set in other places.
        if(newUserInfo.getEdu_qul()>0){
            eduSelectedId = newUserInfo.getEdu_qul();
        }
        if(newUserInfo.getJob_find_div()>0){
            selectedDivId = newUserInfo.getJob_find_div();
        }
        if(newUserInfo.getJob_find_area()>0){
            selectedAreaId = newUserInfo.getJob_find_area();
        }
        if(newUserInfo.getWork_experience()>0){
            workExpSelectedId = newUserInfo.getWork_experience();
        }
        Log.i("Edit Profile","education value: "+newUserInfo.getProfile_pic());
        // A stored picture flag of "1" or "ok" makes onCreate fetch the photo URL and load it into
        // the image view.
        if (newUserInfo.getProfile_pic().equals("1")||newUserInfo.getProfile_pic().equals("ok")) {
            getStorageUrl();
        }
        // cvDownloadUrl still holds its empty starting value at this point, so the CV link is
        // fetched whenever the stored CV flag is "1".
        if(newUserInfo.getCv().equals("1")&&cvDownloadUrl.equals("")){
            getCvUrl();
        }
        // One Calendar and one format, both in the Asia/Dhaka zone, are shared by the stored-date
        // parsing further down and by the date picker's positive listener. clear resets every
        // field before the first use.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        final SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy");
        simpleFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
        calendar.clear();

        name.setText(newUserInfo.getName());
        // The education name is looked up by id, and only this response decides whether an
        // institution is needed. Until it arrives, isUniversityNeeded stays false, so check_enable
        // treats the institution as not required.
        if(newUserInfo.getEdu_qul()>0){
            newUserInfo.getEdu(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setEdu_qul_txt(response.getString("education"));
                        degree.setText(newUserInfo.getEdu_qul_txt());
                        degree.setActivated(true);
                        if(response.getBoolean("is_university_required")){
                            institution.setEnabled(true);
                            institution.setVisibility(View.VISIBLE);
                            isUniversityNeeded = true;
                            // The stored university name is fetched only when the chosen education
                            // requires a university and a university id is stored.
                            if(newUserInfo.getUniSelectedId()>0) {
                                newUserInfo.getUni(new new_user_info.VolleyRequestListener1() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            newUserInfo.setUniSelectedtxt(response.getString("university_name_bn"));
                                            institution.setText(newUserInfo.getUniSelectedtxt());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                    }
                                }, getApplicationContext(), newUserInfo.getUniSelectedId());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            }, getApplicationContext(), newUserInfo.getEdu_qul());
        }
        // Each lookup below writes one selector's name and sets its activated state, the same
        // state the selector watchers set once text arrives.
        if(newUserInfo.getWork_experience()>0){
            newUserInfo.getExperience(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setWork_experience_txt(response.getString("work_experience"));
                        workExpSelectedId = newUserInfo.getWork_experience();
                        workExp.setText(newUserInfo.getWork_experience_txt());
                        workExp.setActivated(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {}
            }, getApplicationContext(), newUserInfo.getWork_experience());
        }
        // The work-type id is copied into workTypeSelectionId only when its name lookup succeeds.
        // A failed lookup leaves the id at 0, so no work-type chip is pre-checked.
        if(newUserInfo.getWorkTypeId()>0){
            newUserInfo.getWorktype(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setWorkTypeTxt(response.getString("job_type"));
                        workTypeSelectionId = newUserInfo.getWorkTypeId();
                        workType.setText(newUserInfo.getWorkTypeTxt());
                        workType.setActivated(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }}
                @Override
                public void onError(VolleyError error) {

                }
            }, getApplicationContext(), newUserInfo.getWorkTypeId());
        }
        // A stored division text of "null" or an empty one triggers a lookup by the stored
        // division id. Otherwise the stored text is shown directly. The district block below
        // follows the same rule.
        if (newUserInfo.getJob_find_div_txt().equals("null")||newUserInfo.getJob_find_div_txt().isEmpty()) {
            newUserInfo.getDiv(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setJob_find_div_txt(response.getString("division"));
                        division.setText(newUserInfo.getJob_find_div_txt());
                        division.setActivated(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(VolleyError error) {}
            }, getApplicationContext(), newUserInfo.getJob_find_div());
        } else {
            division.setText(newUserInfo.getJob_find_div_txt());
            division.setActivated(true);
        }
        if (newUserInfo.getJob_find_area_txt().equals("null")||newUserInfo.getJob_find_area_txt().isEmpty()) {
            newUserInfo.getDis(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setJob_find_area_txt(response.getString("district"));
                        area.setText(response.getString("district"));
                        area.setActivated(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(VolleyError error) {}
            }, getApplicationContext(), newUserInfo.getJob_find_area());
        } else {
            area.setText(newUserInfo.getJob_find_area_txt());
            area.setActivated(true);
        }
        // When no stored university text exists, the name is fetched by the stored university id.
        if (newUserInfo.getUniSelectedtxt().equals(null)||newUserInfo.getUniSelectedtxt().isEmpty()) {
            newUserInfo.getUni(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setUniSelectedtxt(response.getString("university_name_bn"));
                        institution.setText(response.getString("university_name_bn"));
                        institution.setActivated(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(VolleyError error) {}
            }, getApplicationContext(), newUserInfo.getUniSelectedId());
        }
        else {
            institution.setText(newUserInfo.getUniSelectedtxt());
            institution.setActivated(true);
        }
        // A stored date of birth is shown as it is. check_enable and the save branch parse it as
        // day/month/year, and the picker setup below uses the same format.
        if (!newUserInfo.getDate_of_birth().equals("")) {
            dob.setText(newUserInfo.getDate_of_birth());
            dob.setActivated(true);
        }
        if (!newUserInfo.getGender().equals("")) {
            gender.setText(newUserInfo.getGender());
            gender.setActivated(true);
            // These ids must match the fixed gender list built in buildOptions (1, 2, 3). Any other
            // non-empty stored text maps to 2.
            if(newUserInfo.getGender().equals("অন্যান্য")){genderSelectedId = 3;}
            else if(newUserInfo.getGender().equals("পুরুষ")){genderSelectedId = 1;}
            else{genderSelectedId = 2;}
        }
        // The CV control opens the PDF picker, as in upload_cv.
        cv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CV text is enabled before the picker opens. uploadPdf disables it again if
                // the chosen file cannot be read.
                cv.setEnabled(true);
                selectPDF();
            }
        });
        imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker crops to a 220 by 220 ratio and compresses the image to about 500 KB.
                // Its result comes back through onActivityResult, whose non-121 branch treats any
                // successful result as the photo.
                ImagePicker.Companion.with(EditProfile.this)
                        .crop(220f,220f)
                        .compress(500)
                        .start();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel event carries the user id and STATUS "Cancel" under the same
                // "edit_profile" name that a save uses.
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", newUserInfo.getUser_id());
                bundle.putString("STATUS", "Cancel");
                eventManager.saveEvent("edit_profile", bundle);
                onBackPressed();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader opens before validation. The invalid branch closes it at the end. The
                // valid branch leaves it up until the activity finishes or the save fails.
                loader.startLoadingDialog();
                // A false result leads to the warnings in the else branch. The call also refreshes
                // age and lastAge, which that branch and the analytics step after a successful
                // save read.
                if (check_enable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", newUserInfo.getUser_id());
                    bundle.putString("STATUS", "Save");
                    eventManager.saveEvent("edit_profile", bundle);
                    HashMap<String, Object> data = new HashMap<>();
                    String nameText = name.getText().toString().trim();
                    String eduText = degree.getText().toString().trim();
                    String divText = division.getText().toString().trim();
                    String areaText = area.getText().toString().trim();
                    String workText = workExp.getText().toString().trim();
                    Date currentTime = new Date();
                    String genderText = gender.getText().toString().trim();
                    String dobText = dob.getText().toString().trim();
                    // The shown text is dd/MM/yyyy and the server receives yyyy-MM-dd, so the day
                    // and the year change ends. This branch runs only after check_enable parsed
                    // the same text with the same pattern, so formattedDOB is normally set.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    String formattedDOB = null;
                    try {
                        date = simpleDateFormat2.parse(dobText);
                        formattedDOB = simpleDateFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The map holds server column values: ids for each selection, the gender text
                    // as shown, "1" for the photo flag and true for completion.
                    data.put("full_name", nameText);
                    data.put("date_of_birth", formattedDOB);
                    data.put("education", eduSelectedId);
                    data.put("division", selectedDivId);
                    data.put("district", selectedAreaId);
                    data.put("profile_photo", "1");
                    data.put("is_completed", true);
                    data.put("work_experience", workExpSelectedId);
                    data.put("gender", genderText);
                    // A chosen university id is sent. When no institution applies, university_id
                    // is sent as null. When an institution is required but none was picked in this
                    // session, the key is left out of the map.
                    if(uniCheckedId!=0){
                        data.put("university_id",uniCheckedId);
                    }
                    else if(!isUniversityNeeded){
                        data.put("university_id",null);
                    }
                    data.put("job_type", workTypeSelectionId);

                    // Notification topics are named by display text. A changed gender moves the
                    // subscription from the old text to the new one.
                    if(!newUserInfo.getGender().equals(genderText)){
                        newUserInfo.unsubscribeToTopic(newUserInfo.getGender());
                        newUserInfo.subscribeToTopic(genderText);
                    }

                    String workTypeText = workType.getText().toString().trim();
                    // A changed work type swaps topics. Otherwise any non-empty current text is
                    // subscribed again, which also covers a first choice. The division block below
                    // follows the same rule.
                    if(!newUserInfo.getWorkTypeTxt().equals("")&&!newUserInfo.getWorkTypeTxt().equals(workTypeText)){
                        newUserInfo.unsubscribeToTopic(newUserInfo.getWorkTypeTxt());
                        newUserInfo.subscribeToTopic(workTypeText);
                    }
                    else if(workTypeText!=null && !workTypeText.equals("")){
                        newUserInfo.subscribeToTopic(workTypeText);
                    }

                    if(!newUserInfo.getJob_find_div_txt().equals("")&&!newUserInfo.getJob_find_div_txt().equals(divText)){
                        newUserInfo.unsubscribeToTopic(newUserInfo.getJob_find_div_txt());
                        newUserInfo.subscribeToTopic(divText);
                    }
                    else if(divText!=null && !divText.equals("")){
                        newUserInfo.subscribeToTopic(divText);
                    }

                    // The profile object is updated before any network call, so the "info" extra
                    // handed to the next screen carries the edited values.
                    newUserInfo.setName(nameText);
                    newUserInfo.setSub_div(divText);
                    newUserInfo.setJob_find_area_txt(areaText);
                    newUserInfo.setJob_find_div_txt(divText);
                    newUserInfo.setWork_experience_txt(workText);
                    newUserInfo.setWorkTypeTxt(workTypeText);
                    newUserInfo.setUniSelectedtxt(institution.getText().toString().trim());
                    newUserInfo.setJob_find_div(selectedDivId);
                    newUserInfo.setJob_find_area(selectedAreaId);
                    newUserInfo.setUniSelectedId(uniCheckedId);
                    newUserInfo.setWork_experience(workExpSelectedId);
                    newUserInfo.setWorkTypeId(workTypeSelectionId);
                    // The completed flag of 1 here matches the is_completed value already put into
                    // the map.
                    newUserInfo.setIsProfileCompleted(1);
                    newUserInfo.setDate_of_birth(dobText);
                    newUserInfo.setEdu_qul_txt(eduText);
                    newUserInfo.setEdu_qul(eduSelectedId);
                    newUserInfo.setGender(genderText);

                    // The photo is created when none is stored (flag not "1"), else replaced.
                    // When no photo was picked this session, image_url is null and uploadImage
                    // ends in its own catch without sending anything.
                    try {
                        Log.i("TAG", "uploadImage: in save");
                        uploadImage(!newUserInfo.getProfile_pic().equals("1"));
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                    // The flag is set as soon as the upload call has been made. The upload's own
                    // callback only logs its outcome.
                    newUserInfo.setProfile_pic("1");
                    // When isTokenValid returns true, the update goes out with the current
                    // headers. Otherwise a new token is fetched and stored first, and the update
                    // runs in that callback.
                    if(newUserInfo.isTokenValid(EditProfile.this)){
                        updateUserData(data);
                    }
                    else{
                        // When the token refresh fails, the loader closes and the user is told. By
                        // then the profile object already holds the edited values and the photo
                        // upload has started.
                        newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                            @Override
                            public void onResponsetoken(JSONObject response) {
                                // Each field keeps an empty or zero default if the token response
                                // lacks that key. Whatever was read is stored before the update
                                // runs.
                                String Access_token="";
                                int expire_in=0;
                                String RefreshToken="";
                                try {
                                    Access_token = response.getString("access_token");
                                    expire_in = response.getInt("expires_in");
                                    RefreshToken = response.getString("refresh_token");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                newUserInfo.setAccess_token(Access_token);
                                newUserInfo.setExpires_in(expire_in);
                                newUserInfo.setRefreshToken(RefreshToken);
                                // The new token is also saved in Session, so later requests that
                                // take their token from Session use it.
                                session.setACCESS_TOKEN(Access_token,RefreshToken,expire_in);
                                updateUserData(data);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                                loader.endLoadingDialog();
                                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                            }
                        },context);
                    }
                } else {
                    // Every field's note is recomputed on each failed save. A warning from an
                    // earlier attempt clears once that field becomes valid.
                    warningLayout.setVisibility(View.VISIBLE);
                    if (name.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: Name Warning.");
                        name_note.setText("*নামের ঘরটি পূরণ করুন");
                        // Context.getColor(int) needs API 23. Older devices go through
                        // ContextCompat to get the same color.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            name_l.setBoxStrokeColor(getColor(R.color.edittext_background_onerror));
                        }
                        else{
                            name_l.setBoxStrokeColor(ContextCompat.getColor(EditProfile.this,R.color.edittext_background_onerror));
                        }
                    } else {
                        name_note.setText("");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            name_l.setBoxStrokeColor(getColor(R.color.edittext_background_color));
                        }
                        else{
                            name_l.setBoxStrokeColor(ContextCompat.getColor(EditProfile.this,R.color.edittext_background_color));
                        }
                    }

                    if (dob.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: DOB Warning.");
                        dob_note.setText("*Date of Birth must not be empty.");
                        dob.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else if(age<15) {
                        Log.i("Edit Profile","Warning Info: DOB Warning.");
                        dob_note.setText("*\u09a8\u09c2\u09a8\u09cd\u09af\u09a4\u09ae \u09ac\u09df\u09b8 \u09b9\u09df\u09a8\u09bf");
                        dob.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else{
                        dob_note.setText("");
                        dob.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }

                    if (degree.getText().toString().trim().isEmpty()) {
                        edu_qul_note.setText("*ডিগ্রী বাছাই করুন");
                        degree.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        edu_qul_note.setText("");
                        degree.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if (gender.getText().toString().trim().isEmpty()) {
                        genderNote.setText("*লিঙ্গ বাছাই করুন");
                        gender.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        genderNote.setText("");
                        gender.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if (division.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: Work Division Warning.");
                        job_division_note.setText("*বিভাগ বাছাই করুন");
                        division.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        job_division_note.setText("");
                        division.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if (workExp.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: Work Experience Warning.");
                        work_exp_note.setText("*কর্মদক্ষতা বাছাই করুন");
                        workExp.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        work_exp_note.setText("");
                        workExp.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if(area.getText().toString().trim().isEmpty()) {
                        job_area_note.setText("*এলাকা বাছাই করুন");
                        area.setBackground(getDrawable(R.drawable.on_error_edittext));
                    }else {
                        job_area_note.setText("");
                        area.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if (workType.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: Work Type Warning.");
                        work_type_note.setText("*কাজের ধরণ বাছাই করুন");
                        workType.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        work_type_note.setText("");
                        workType.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if (isUniversityNeeded && institution.getText().toString().trim().isEmpty()) {
                        Log.i("Edit Profile","Warning Info: Work Type Warning.");
                        institution_note.setText("*Institution must not be empty.");
                        institution.setBackground(getDrawable(R.drawable.on_error_edittext));
                    } else {
                        institution_note.setText("");
                        institution.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    // This mirrors the picture rule in check_enable: no photo picked in this
                    // session and no stored flag of "1".
                    if (!isUploaded&&!newUserInfo.getProfile_pic().equals("1")) {
                        Log.i("Edit Profile","Warning Info: Profile Picture Warning.");
                        pic_note.setText("*Profile picture must not be empty");
                        profileImage.setBackground(getDrawable(R.drawable.image_view_background_3));
                    } else {
                        pic_note.setText("");
                        profileImage.setBackground(getDrawable(R.drawable.image_view_background2));
                    }
                    loader.endLoadingDialog();
                }
            }
        });



        // Without a stored date the picker opens on today. MaterialDatePicker selections are UTC
        // milliseconds at the start of a day.
        long today = MaterialDatePicker.todayInUtcMilliseconds();

        long dobUnix = 0;

        if(!newUserInfo.getDate_of_birth().equals("")){
            String str = newUserInfo.getDate_of_birth();
            Date dates;
            try {
                // Parsing in the Asia/Dhaka zone, UTC+6, gives local midnight, which is 18:00 UTC
                // on the previous day. Adding 21600000 ms, six hours, reaches UTC midnight of the
                // stored day.
                dates = simpleFormat.parse(str);
                calendar.setTime(dates);
                // shift by six hours so the UTC-based picker lands on the stored day
                dobUnix = calendar.getTimeInMillis()+ 21600000;
                // The parsed day also becomes the picker's first selection. A parse failure leaves
                // the selection on today.
                today = dobUnix;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("SELECT A DATE");
        builder.setSelection(today);
        materialDatePicker = builder.build();

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDatePicker.show(getSupportFragmentManager(), "DATE_PICKER");
            }
        });

        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The selection is UTC midnight of the picked day, which is 06:00 on the same day
                // in the +6 zone. The dd/MM/yyyy text therefore keeps the picked date, and the dob
                // watcher then reruns check_enable.
                calendar.setTimeInMillis((Long) selection);
                String formattedDate = simpleFormat.format(calendar.getTime());
                dob.setText(formattedDate);
            }
        });

        division.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet and a new chip group are created on every click, so chips from an
                // earlier opening are never reused.
                divisionPopUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                divisionPopUp.setContentView(R.layout.division_pop_up);
                divisionPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                divisionPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                divisionPopUp.show();
                // division_popUp_options must be assigned before loadOptions runs, because
                // setDivisionOptionsValue adds its chips to this field. The other chip sheets
                // below keep the same order.
                division_popUp_options = divisionPopUp.findViewById(R.id.division_options);
                division_popUp_options.removeAllViews();
                division_popUp_options.setSingleSelection(true);
                loadOptions("division", 1);

                // The choice is read only when the user cancels the sheet. Tapping a chip alone
                // changes no field.
                divisionPopUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        List<Integer> ids = division_popUp_options.getCheckedChipIds();
                        // With single selection the list holds at most one id. An empty list,
                        // meaning nothing is checked, leaves the division unchanged.
                        if (ids.size() > 0) {
                            // ids.get(0) is both the ChipGroup child position and the options
                            // index, because setDivisionOptionsValue gives each chip its index as id.
                            Chip selectedChip = (Chip) division_popUp_options.getChildAt(ids.get(0));
                            division.setText(selectedChip.getText().toString());
                            // Moving to a different division clears the district, because
                            // districts are filtered by their parent division.
                            if(selectedDivId!=options.get(ids.get(0)).getId()){
                                selectedAreaId = 0;
                                area.setText("");
                                area.setActivated(false);
                            }
                            // selectedDivId must be read from options before the next line runs.
                            // loadOptions then replaces options with the district list and filters
                            // areaList by this new id.
                            selectedDivId = options.get(ids.get(0)).getId();
                            loadOptions("district",2);
                        }
                        divisionPopUp.hide();
                    }});


            }
        });

        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadOptions with type 7 rebuilds the fixed three-item list and its chips. Chip
                // ids 0 to 2 therefore map to gender ids 1 to 3.
                gender_popUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                gender_popUp.setContentView(R.layout.gender_pop_up);
                gender_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gender_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                gender_popUp.show();
                gender_popUp_options = gender_popUp.findViewById(R.id.gender_options);
                gender_popUp_options.removeAllViews();
                gender_popUp_options.setSingleSelection(true);
                loadOptions("gender", 7);

                gender_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        List<Integer> ids = gender_popUp_options.getCheckedChipIds();
                        if (ids.size() > 0) {
                            Chip selectedChip = (Chip) gender_popUp_options.getChildAt(ids.get(0));
                            gender.setText(selectedChip.getText().toString());
                            // This is only correct while options holds the fixed gender list. buildOptions
                            // with type 7 rebuilds it each time the gender sheet opens.
                            genderSelectedId = options.get(ids.get(0)).getId();
                        }
                        gender_popUp.hide();
                    }});


            }
        });


        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buildOptions with type 2 closes the loader opened here, either at once from
                // cached data or after a fetch. A failed fetch closes it inside loadOptions.
                loader.startLoadingDialog();
                loadOptions("district",2);
                dropDownClicked = 2;
                    // The sheet works on a copy, so the adapter and its filter never change the
                    // cached areaList.
                    sheetOptions = new ArrayList<>(areaList);
                areaDivisionText = division.getText().toString().trim();
                areaPopUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                areaPopUp.setContentView(R.layout.area_popup2);
                areaPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                areaPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                areaPopUp.show();
                // The district sheet reuses the recycler and search views of area_popup2. Both
                // searchable sheets share the uni_popup_options, searchUniversity and
                // universityAdapter fields, and the sheet opened last owns them.
                uni_popup_options = areaPopUp.findViewById(R.id.university_recycler_view);
                searchUniversity = areaPopUp.findViewById(R.id.search_uni);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setStackFromEnd(false);
                // With reverse layout on and stackFromEnd off, the first row is drawn at the
                // bottom of the list.
                linearLayoutManager.setReverseLayout(true);
                uni_popup_options.setLayoutManager(linearLayoutManager);
                universityAdapter = new UniversityAdapter(context, sheetOptions, recyclerViewInterface);
                uni_popup_options.setAdapter(universityAdapter);

                searchUniversity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change passes the whole query to the adapter's filter. The
                        // adapter was built over sheetOptions, the copy, and not over the cached
                        // list.
                        universityAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                areaPopUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        // Cancelling only hides the sheet. The district is set by the recycler
                        // callback when the user taps a row.
                        areaPopUp.hide();
                    }});


            }
        });

        degree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edu_popUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                edu_popUp.setContentView(R.layout.edu_popup);
                edu_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                edu_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                edu_popUp.show();
                edu_popUp_options = edu_popUp.findViewById(R.id.edu_options);
                edu_popUp_options.removeAllViews();
                edu_popUp_options.setSingleSelection(true);
                // Education chips come from the "education" key. Each option's isDropDown value
                // later decides whether an institution is required.
                loadOptions("education", 3);

                edu_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        List<Integer> ids = edu_popUp_options.getCheckedChipIds();
                        if (ids.size() > 0) {
                            Chip selectedChip = (Chip) edu_popUp_options.getChildAt(ids.get(0));
                            degree.setText(selectedChip.getText().toString());
                            eduSelectedId = options.get(ids.get(0)).getId();
                            // An education that needs an institution shows and enables the field.
                            // Otherwise the field is hidden and both its text and uniCheckedId are
                            // cleared, so check_enable's empty-institution rule holds.
                            if(options.get(ids.get(0)).isDropDown()){
                                institution.setEnabled(true);
                                institution.setVisibility(View.VISIBLE);
                                isUniversityNeeded = true;
                            }
                            else{
                                institution.setEnabled(false);
                                institution.setVisibility(View.INVISIBLE);
                                uniCheckedId = 0;
                                institution.setText("");
                                isUniversityNeeded = false;
                            }
                        }
                        edu_popUp.hide();
                    }});


            }
        });


        workExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                work_exp_popUp = new BottomSheetDialog(view.getContext(), R.style.BottomSheetStyle);
                work_exp_popUp.setContentView(R.layout.work_exp_popup);
                work_exp_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                work_exp_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                work_exp_popUp.show();
                work_exp_popUp_options = work_exp_popUp.findViewById(R.id.work_exp_options);
                work_exp_popUp_options.removeAllViews();
                work_exp_popUp_options.setSingleSelection(true);
                loadOptions("work_experience", 4);

                work_exp_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Work experience follows the division pattern but has no dependent field.
                        // Only the workExp text and workExpSelectedId change.
                        List<Integer> ids = work_exp_popUp_options.getCheckedChipIds();
                        if (ids.size() > 0) {
                            Chip selectedChip = (Chip) work_exp_popUp_options.getChildAt(ids.get(0));
                            workExp.setText(selectedChip.getText().toString());
                            workExpSelectedId = options.get(ids.get(0)).getId();
                        }
                        work_exp_popUp.hide();
                    }});

            }
        });
        institution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The sheet works on a copy of universityList, so the cached university list
                    // survives adapter filtering.
                    sheetOptions = new ArrayList<>(universityList);
                // dropDownClicked is set before the sheet opens, so tapping a row writes the
                // institution and uniCheckedId.
                dropDownClicked = 5;
                uni_popUp = new BottomSheetDialog(EditProfile.this, R.style.BottomSheetStyle);
                uni_popUp.setContentView(R.layout.uni_popup2);
                uni_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                uni_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                uni_popUp.show();
                // This reload leaves universityList unchanged once it is filled, so the rows come
                // from the copy taken above.
                loadOptions("university_list", 5);
                uni_popup_options = uni_popUp.findViewById(R.id.university_recycler_view);
                searchUniversity = uni_popUp.findViewById(R.id.search_uni);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setStackFromEnd(false);
                linearLayoutManager.setReverseLayout(true);
                uni_popup_options.setLayoutManager(linearLayoutManager);
                universityAdapter = new UniversityAdapter(context, sheetOptions, recyclerViewInterface);
                uni_popup_options.setAdapter(universityAdapter);

                searchUniversity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        universityAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                uni_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only hides the sheet. The institution is set by the recycler
                        // callback when a row is tapped.
                        uni_popUp.hide();
                    }
                });
            }
        });

        workType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Work type uses job_type_popup2 and its job_type_options2 group. The rest follows
                // the other chip sheets, including reading the chosen id from options at cancel
                // time.
                work_type_popUp = new BottomSheetDialog(EditProfile.this, R.style.BottomSheetStyle);
                work_type_popUp.setContentView(R.layout.job_type_popup2);
                work_type_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                work_type_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                work_type_popUp.show();
                work_type_popUp_options = work_type_popUp.findViewById(R.id.job_type_options2);
                work_type_popUp_options.removeAllViews();
                work_type_popUp_options.setSingleSelection(true);
                loadOptions("job_type", 6);

                work_type_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        List<Integer> ids = work_type_popUp_options.getCheckedChipIds();
                        if (ids.size() > 0) {
                            Chip selectedChip = (Chip) work_type_popUp_options.getChildAt(ids.get(0));
                            workType.setText(selectedChip.getText().toString());
                            workTypeSelectionId = options.get(ids.get(0)).getId();
                        }
                        work_type_popUp.hide();
                    }});


            }
        });
        // Watchers are attached last, after the initial texts above were set. Texts written later
        // by the lookup callbacks and the chip builders still trigger them.
        btn_enabled();
    }

    /**
     * Sends the profile map through ApiCall with the profile's temporary headers, filtered to the
     * user id stored in Session. On success it opens the next screen as a fresh task and records
     * the age as an analytics user property. On failure it closes the loader and shows a network
     * toast, so the user stays on this screen and can save again.
     */
    public void updateUserData(HashMap<String, Object> data) {
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse() {

                                // Clearing the task means Back from the next screen cannot return
                                // to this edit screen. Opened from an application, it goes on to it.
                                startActivity(new Intent(EditProfile.this, newUserInfo.getIsFromApplyJob() == 1 ? JobApply1.class : home.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));
                                mFirebaseAnalytics.setUserProperty("Age", String.valueOf(lastAge));
                                finish();

            }}, newUserInfo.getTempHeaders(context), data, session.getSERVER_ENDPOINT() + "user_profile?user_id=eq."+ session.getUSER_ID());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 comes from selectPDF, and any other successful result is taken as the
        // image picker's photo. For the PDF, the CV text shows the URI path and the upload starts
        // at once.
        if(requestCode==121&&resultCode==RESULT_OK) {
            Uri uri = data.getData();
            cv.setText(uri.getPath());
            uploadPdf(uri);
        }
        else if(resultCode==RESULT_OK){
            // The picked image is previewed from its URI, and isUploaded lets check_enable pass
            // the picture rule. The actual upload waits until save.
            image_url = data.getData();
            profileImage.setPadding(0,0,0,0);
            profileImage.setImageURI(image_url);
            isUploaded = true;
            new Session(this);
                loader.endLoadingDialog();
        }
    }

    /**
     * Sends the picked photo as a multipart file to the user's folder in the storage bucket, under
     * profile/profile_image.jpg. isNew chooses the upload call over the update call, and both
     * carry the bearer token and the apikey read from Session. Any exception while the request is
     * being prepared is caught and logged.
     */
    public void uploadImage(boolean isNew){
        try {
            Log.i("TAG", "uploadImage: in upload Image");
            File photoBody = new File(image_url.getPath());
            String profilePicUrl;
            profilePicUrl =BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/"+ session.getUSER_ID() +"/";
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), photoBody);
            final MultipartBody.Part photo =  MultipartBody.Part.createFormData("", photoBody.getName(), requestFile);
            UploadApis uploadApis = NetworkClient.getRetrofit(profilePicUrl).create(UploadApis.class);
            Session session = new Session(EditProfile.this);
            HashMap<String, String> tempOrHead = new HashMap<>();
            tempOrHead.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
            tempOrHead.put("apikey", session.getAPI_KEY());
            Call<ResponseBody> call;
            if(isNew){
                call = uploadApis.upload("profile/profile_image.jpg", tempOrHead, photo);
            }
            else{
                call = uploadApis.update("profile/profile_image.jpg", tempOrHead, photo);
            }
            // The callback only logs. Neither the save flow nor the profile flag waits for it.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()){
                        Log.i("TAG", "uploadImage: Image Uploaded");
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.println(t);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "updateData: in pdf upload Exception --> "+e);
        }
    }

    /**
     * Computes age from the dob text. Returns true only when name, degree, division, district,
     * work experience and work type are filled, age is at least 15, the institution rule holds and
     * a picture exists. Every call also updates age and lastAge.
     */
    public boolean check_enable() {
        try {
            Date date1 = new SimpleDateFormat("dd/MM/yyyy").parse(dob.getText().toString().trim());
            // On API 26 and later, java.time gives the whole years between the birth date in the
            // device zone and today. For example, a birthday one day away counts one year less
            // than the plain year difference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                age = Period.between(
                        date1.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                        LocalDate.now()
                ).getYears();

            } else {
                // Older devices compute the same result by hand: the year difference, minus one
                // when this year's birthday has not come yet. If the difference is 15 and the
                // current month is before the birth month, age is 14 and the check fails.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to compare it with the 1-based month
                // in the text.
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                String dob1 = dob.getText().toString().trim();
                String[] parts = dob1.split("/");
                int year1 = Integer.parseInt(parts[2]);
                int month1 = Integer.parseInt(parts[1]);
                int day1 = Integer.parseInt(parts[0]);

                age = currentYear - year1;

                if (currentMonth < month1) {
                    age--;
                } else if (currentMonth == month1 && currentDay < day1) {
                    age--;
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
            age =0;
        }
        // lastAge keeps the last computed age for the analytics user property set after a successful
        // save.
        lastAge = age;
        // Texts are trimmed, so a field that holds only spaces counts as empty.
        String degreeText = degree.getText().toString().trim();
        String divText = division.getText().toString().trim();
        String areaText = area.getText().toString().trim();
        String workText = workExp.getText().toString().trim();
        String uniText = institution.getText().toString().trim();
        String name1 = name.getText().toString().trim();
        String nid1 = nid.getText().toString().trim();
        String workTypeText = workType.getText().toString().trim();
        String email1 = email.getText().toString().trim();
        // The institution must be filled exactly when isUniversityNeeded is true. It must be empty when no
        // institution applies. The picture rule passes on a newly picked image or a stored flag of
        // "1".
        if (!name1.isEmpty() && !degreeText.isEmpty() && !divText.isEmpty() && !areaText.isEmpty()
                 && !workText.isEmpty() && !workTypeText.isEmpty() && age>=15  && ((isUniversityNeeded && !uniText.isEmpty())||(!isUniversityNeeded && uniText.isEmpty()))
                && (isUploaded||newUserInfo.getProfile_pic().equals("1"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each watcher reruns check_enable, so age and lastAge follow every edit. Watchers on selector
     * fields also mark the field as filled once text arrives.
     */
    private void btn_enabled() {
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Name, phone, nid and dob only rerun check_enable after each edit.
                check_enable();
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });

        degree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Selector watchers set the activated state as soon as their text changes,
                // including text written by lookup callbacks and chip builders.
                degree.setActivated(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        gender.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                gender.setActivated(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        division.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                division.setActivated(true);
                // Any change to the division text enables the district selector.
                area.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        area.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                area.setActivated(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        workExp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                workExp.setActivated(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        nid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        dob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                check_enable();
            }
        });
        institution.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The institution watcher only sets the activated state and does not rerun
                // check_enable.
                institution.setActivated(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }


    /**
     * Builds the options for one list from the public data cached in Session. When
     * isPublicDataExpire returns true, the cached copy is used directly. Otherwise the data is
     * fetched, stored, and then used. On a fetch error, buildOptions never runs, the options stay as
     * they were, the loader closes and the user is told.
     */
    public void loadOptions(String key, int type) {
        if(newUserInfo.isPublicDataExpire(context)){
            buildOptions(key,type);
        }
        else{
            newUserInfo.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    loader.endLoadingDialog();
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }

                @Override
                public void onResponsePD(JSONObject response) {
                    // The response is stored first because buildOptions reads the public data back
                    // from Session, not from this response object.
                    session.setPUBLIC_DATA(response);
                    buildOptions(key,type);
                }
            },context,false);
        }
    }

    /**
     * Fills options for one list type: 1 division, 2 district, 3 education, 4 work experience, 5
     * university, 6 job type, 7 gender. Types 5 and 2 only fill the cached lists used by the
     * searchable sheets. The others add chips to their sheet.
     */
    public void buildOptions(String key, int type) {
        JSONObject response = new JSONObject();
        try {
            // A parse failure leaves an empty JSONObject, which is still handed to
            // getDropDownData.
            response = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gender is not read from public data. Type 7 always yields ids 1, 2 and 3 in this order,
        // matching the ids onCreate derives from the stored gender text.
        if(type==7) {
            options = new ArrayList<>();
            options.add(new PublicData11(1, "পুরুষ", "male"));
            options.add(new PublicData11(2, "মহিলা", "female"));
            options.add(new PublicData11(3, "অন্যান্য", "other"));
        }
        else {
            // Every other type takes its list from getDropDownData for the given key. The result
            // replaces options.
            options = newUserInfo.getDropDownData(response,key);
        }
        // The university list is kept from the first load only. Later calls leave universityList
        // unchanged.
        if(type==5 && universityList.size()==0){
            universityList = options;
        }
        else if(type==5){
        }else if(type==2 ){
            // areaList is rebuilt from scratch on each call and keeps only options whose parent id
            // equals selectedDivId. With selectedDivId 0 it keeps only items whose parent id is 0.
            areaList = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getParentId() == selectedDivId) {
                    areaList.add(options.get(i));
                }
            }
            // This closes the loader that the district selector's click opened.
            loader.endLoadingDialog();
        }
        else {
            divisionAreas.clear();
            // Each chip gets its index i in options, and name_div receives the names in the same
            // order.
            for (int i = 0; i < options.size(); i++) {
                if (type == 1) {
                    setDivisionOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }else if(type==2 ){
                        if (options.get(i).getParentId() == selectedDivId) {
                            divisionAreas.add(options.get(i));
                            setAreaOptionsValue(options.get(i).getNameBN(), divisionAreas.size() - 1);
                                name_div.add(options.get(i).getNameBN());
                        }
                    }
                else if(type==3){
                    setEducationOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }
                else if(type==4){
                    setExperienceOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }
                else if(type==5){
                    setUniversityOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }
                else if(type==6){
                    setWorkTypeOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }
                else if(type==7){
                    setGenderOptionsValue(options.get(i).getNameBN(), i);
                    name_div.add(options.get(i).getNameBN());
                }
            }
        }
    }
    private void setDivisionOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        // With a selectedDivId of 4, only the chip whose option id is 4 is checked and its text is
        // written to the division field. The group is single-selection, so at most one chip stays
        // checked.
        if (selectedDivId!=0 && selectedDivId == options.get(index).getId()) {
            chip.setChecked(true);
            division.setText(text);
            divisionSelectStatus1 = true;
        }

        // The chip id is the item's index in options. The sheet cancel listeners rely on this: they
        // use the first checked id both as the child position and as the options index to read the
        // selected id.
        chip.setId(index);
        division_popUp_options.addView(chip);

    }

    private void setAreaOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        // Area chips index into divisionAreas, the districts of the current division in chip order, not
        // into options.
        if (selectedAreaId!=0 && selectedAreaId == divisionAreas.get(index).getId()) {
            chip.setChecked(true);
            area.setText(text);
            areaSelectStatus2 = true;
        }


        chip.setId(index);
        area_popUp_options.addView(chip);

    }
    /**
     * Adds one education chip with the current selection pre-checked. Its id indexes options.
     */
    private void setEducationOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        if (eduSelectedId!=0 && eduSelectedId == options.get(index).getId()) {
            chip.setChecked(true);
            degree.setText(text);
            eduSelectStatus = true;
        }


        chip.setId(index);
        edu_popUp_options.addView(chip);

    }
    /**
     * Adds one work-experience chip with the current selection pre-checked. Its id indexes options.
     */
    private void setExperienceOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        if (workExpSelectedId!=0 && workExpSelectedId == options.get(index).getId()) {
            chip.setChecked(true);
            workExp.setText(text);
            workExpSelectionStatus = true;
        }

        chip.setId(index);
        work_exp_popUp_options.addView(chip);

    }private void setUniversityOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        if (uniCheckedId!=0 && uniCheckedId == options.get(index).getId()) {
            chip.setChecked(true);
            institution.setText(text);
            uniSelectionStatus = true;
        }


        chip.setId(index);
        uni_popUp_options.addView(chip);

    }private void setWorkTypeOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        // Same pattern as the other chip builders: the chip matching workTypeSelectionId is
        // pre-checked and its text is written to the work-type field.
        if (workTypeSelectionId!=0 && workTypeSelectionId == options.get(index).getId()) {
            chip.setChecked(true);
            workType.setText(text);
            workTypeSelectionStatus = true;
        }


        chip.setId(index);
        work_type_popUp_options.addView(chip);

    }private void setGenderOptionsValue(String text, int index) {

        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(text);
        // genderSelectedId comes from the stored text in onCreate or from an earlier choice, so
        // reopening the sheet pre-checks the current gender.
        if (genderSelectedId!=0 && genderSelectedId == options.get(index).getId()) {
            chip.setChecked(true);
            gender.setText(text);
            genderSelectionStatus = true;
        }


        chip.setId(index);
        gender_popUp_options.addView(chip);

    }


    /**
     * Asks for the stored photo's path under /profile/profile_image.jpg. When a path is returned,
     * it loads the full storage URL into the image view with Picasso. On error it only prints, and
     * the view keeps what it showed.
     */
    public void getStorageUrl(){
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onResponseurl(String downloadURL) {
                // The returned path is appended right after "storage/v1", so it is expected to
                // start with a slash.
                String fullUrl = BuildConfig.SERVER_URL + "storage/v1"+downloadURL;
                if(!downloadURL.isEmpty()){
                    profileImage.setPadding(0,0,0,0);
                    Picasso.get().load(fullUrl).into(profileImage);
                }
            }
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }
        },this, "/profile/profile_image.jpg");
    }
    /**
     * Opens a chooser for PDF files with request code 121, which onActivityResult routes to
     * uploadPdf. From API 19 it uses ACTION_OPEN_DOCUMENT limited to openable documents. Before
     * that it uses ACTION_GET_CONTENT.
     */
    public void selectPDF() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            startActivityForResult(Intent.createChooser(intent,"Select file"),121);
        }else{
            Intent intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"Select file"),121);
        }
    }
    /**
     * Streams the picked PDF from the content resolver as a multipart part named "ddd" with the
     * file name "test.pdf", sent to the user's storage folder. A stored CV flag of "1" chooses the
     * UploadApis4 call, otherwise UploadApis2, both with bearer token and apikey headers. An
     * exception while preparing disables the CV text and asks the user to pick a file from
     * storage.
     */
    public void uploadPdf(Uri fileUri){
        try {
            String CV_URL = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/"+ session.getUSER_ID() +"/";
            MultipartBody.Part file =  MultipartBody.Part.createFormData("ddd", "test.pdf",  new UriRequestBodyJava(getContentResolver(),fileUri));
            Retrofit retrofit = NetworkClient.getRetrofit(CV_URL);
            UploadApis2 uploadApis = retrofit.create(UploadApis2.class);
            UploadApis4 uploadApis4 = retrofit.create(UploadApis4.class);
            HashMap<String, String> tempOrHead = new HashMap<>();
            tempOrHead.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
            tempOrHead.put("apikey", session.getAPI_KEY());
            Call<ResponseBody> call;
            if(newUserInfo.getCv().equals("1")){
                call = uploadApis4.uploadCv(tempOrHead, file);
            }
            else{
                call = uploadApis.uploadCv(tempOrHead, file);
            }
            call.enqueue(new Callback<ResponseBody>() {
                 @Override
                 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                     // A stored upload sets the CV flag locally and on the server.
                     if(response.isSuccessful()){
                         newUserInfo.setCv("1");
                         updateData();
                     }
                 }
                 @Override
                 public void onFailure(Call<ResponseBody> call, Throwable t) {
                     System.out.println(t);
                 }
             });
        } catch (Exception e) {
            cv.setEnabled(false);
            newUserInfo.toast(this,"File not found. Please Select File From Storage.");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted request 1001 opens the PDF picker. A denial or any other request code
        // shows the denial toast.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectPDF();
        }else {
            Toast.makeText(getApplicationContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for the stored CV path under /cv/cv.pdf and keeps the full URL in cvDownloadUrl, even
     * when the returned path is empty. A non-empty path shows "cv.pdf" and enables the CV text. If
     * the local flag was not yet "1", updateData marks the CV on the server.
     */
    public void getCvUrl(){
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onResponseurl(String downloadURL) {
                String fullUrl = BuildConfig.SERVER_URL + "storage/v1"+downloadURL;
                cvDownloadUrl = fullUrl;
                if(!downloadURL.isEmpty()){
                    cv.setText("cv.pdf");
                    if(!newUserInfo.getCv().equals("1")){
                        updateData();
                    }
                    cv.setEnabled(true);
                }
            }
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }
        },this, "/cv/cv.pdf");
    }
    /**
     * Sends only the CV column, set to 1, through the profile object's own update call. The local
     * flag becomes "1" only after the server confirms, and errors are only printed.
     */
    private void updateData(){
        HashMap<String,Object> data = new HashMap<>();
        data.put("CV",1);
        newUserInfo.updateUserData(new new_user_info.VolleyRequestListenerUpdate() {
            @Override
            public void onOtpResponseUp() {
                newUserInfo.setCv("1");
            }
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }
        },this,data);
    }

}
