/*
 * Lets the user edit a list of education entries shown in a RecyclerView and save them to the
 * server. onCreate wires the row callbacks and the buttons, makes sure the drop-down public data
 * is in the session, and then calls getData. getData builds the shared educationInformation list
 * from the user's education rows, or from the profile when there are none, and hands it to the
 * adapter. Row callbacks open the degree chip sheet, the university search sheet, the date picker
 * or the PDF picker, and each writes back into that list. Save validates the list, deletes the
 * stored rows and calls updateData, which sends new PDFs through uploadPdf and posts each entry
 * with updateData2.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.EducationInformationAdapter;
import com.example.shomvob_v3.adapter.UniversityAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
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
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for editing the user's education entries. Save deletes every user_education row of the
 * user, then posts each entry in the list again as a new row. Once every entry is posted, the
 * screen reloads itself.
 */
public class EducationInfoEdit extends AppCompatActivity {
    private Context context;
    /**
     * Shown from onCreate until addToRecycleView builds the list, and again for the whole save
     * sequence.
     */
    private loadingDialog loader;
    private RecyclerView recyclerView;
    private TextView addMore;
    private Button save,  back;
    /**
     * Parcelable read from the "info" extra; it supplies request headers, toasts, drop-down
     * parsing and the storage URL, and is passed on to whichever screen opens next.
     */
    private new_user_info newUserInfo;
    private ApiCall apiCall;
    private Session session;
    private LinearLayoutManager linearLayoutManager;
    private EducationInformationAdapter adapter;
    /**
     * degreeList and universityList are filled in getData from the cached public data; a degree
     * chip's id is its index in degreeList.
     */
    private ArrayList<PublicData11> dropDownData,degreeList,universityList;
    // A copy for the university sheet, whose adapter filters the list it is given in place.
    private ArrayList<PublicData11> universityOptions = new ArrayList<>();
    private UniversityAdapter universityAdapter;
    /**
     * One sheet field shared by the degree and university pickers, so opening either one replaces
     * the reference to the other.
     */
    private BottomSheetDialog popUP;
    /**
     * Given to the university sheet's adapter; recyclerViewInterface below is given to the
     * education list adapter.
     */
    private RecyclerViewInterface recyclerViewInterface2;
    private RecyclerViewInterface3 recyclerViewInterface;
    private MaterialDatePicker materialDatePicker;
    private ChipGroup popUpOptions;
    private RecyclerView uni_popup_options;
    /**
     * The list the adapter displays and edits; during a save, entry k (1-based) is read back as
     * index k-1 and stored as document k.
     */
    private ArrayList<SingleEducationInformation> educationInformation  = new ArrayList<>();
    /**
     * Row that opened the PDF picker, kept here because the picked file only arrives later in
     * onActivityResult.
     */
    private int documentRow;
    /**
     * Holds the degree id of the row whose degree sheet is open, so setOptionsValue can pre-check
     * its chip.
     */
    private ArrayList<Integer> eduIds = new ArrayList<>();
    private ArrayList<Integer> eduIds2 = new ArrayList<>();
    private ArrayList<Integer> uniIds = new ArrayList<>();
    /**
     * Row whose university sheet is open, set by selectUniversityDropdown and read when a
     * university is tapped.
     */
    private int universityRow,selectedId=0;
    // Entries posted since the last save started; the screen reloads once all are in.
    private int posted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_info_edit);

        // The loader is started before any request, so it covers the public-data fetch and the
        // education load.
        loader = new loadingDialog(EducationInfoEdit.this);
        loader.startLoadingDialog();
        context = EducationInfoEdit.this;
        documentRow=0;
        recyclerView = this.findViewById(R.id.recycler_view_);
        addMore = this.findViewById(R.id.add_more);
        save = this.findViewById(R.id.save);
        back = this.findViewById(R.id.back);
        // In the CV maker Save is the way on to the next step, so it shows from the start.
        if(getIntent().getBooleanExtra("is_from_cv_maker", false)) save.setVisibility(View.VISIBLE);
        newUserInfo = getIntent().getParcelableExtra("info");
        apiCall = new ApiCall(EducationInfoEdit.this);
        session = new Session(EducationInfoEdit.this);
        linearLayoutManager = new LinearLayoutManager(this);
        // Anchors the content to the end of the list, so the last entry, where Add more appends,
        // stays in view.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Handles taps in the university sheet; position indexes universityOptions, which the
        // search filter may have shrunk, so the item read is the one the user saw.
        recyclerViewInterface2 = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                uniIds.clear();
                // Writes both the id and the displayed name into the row saved in universityRow,
                // then refreshes only that row.
                educationInformation.get(universityRow).setUniversityId(universityOptions.get(position).getId());
                educationInformation.get(universityRow).setUniversityText(universityOptions.get(position).getNameBN());
                adapter.notifyItemChanged(universityRow);
                uniIds.add(universityOptions.get(position).getId());
                popUP.hide();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> data) {

            }
        };

        // Callbacks from each education row; every path that can change data also shows Save.
        recyclerViewInterface = new RecyclerViewInterface3() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> data) {
                // The adapter hands back its list, and the field is pointed at it so validation
                // and saving see the same objects.
                educationInformation = data;
                adapter.notifyDataSetChanged();
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forCalender(int position) {
                // Opens the date picker for this row; the chosen date is written back in
                // selectDate's listener.
                selectDate(position);
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forEducation(int position,View v) {
                // The last argument is false; selectDropDown does not read it.
                selectDropDown(v,position,false);
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forUniversity(int position,View v) {
                selectUniversityDropdown(v,position);
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forDocumentUpload(int position, boolean isUpload) {
                // A remove action (isUpload false) only shows Save; a pick records the row before
                // the picker opens.
                if(isUpload){
                    documentRow = position;
                    selectPDF();
                }
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forTextUpdate(int position,String text,int type) {
                // Type 1 is the subject and type 2 the school name. Save only appears when the
                // text really differs, so a rebind that repeats the same text does not mark the
                // screen as changed.
                if(type==1){
                    if(!educationInformation.get(position).getSubject().equals(text))
                        save.setVisibility(View.VISIBLE);
                    educationInformation.get(position).setSubject(text);
                }
                else if(type==2){
                    if(!educationInformation.get(position).getSchoolName().equals(text))
                        save.setVisibility(View.VISIBLE);
                    educationInformation.get(position).setSchoolName(text);
                }
            }

            @Override
            public void forCheckBox(int position, ArrayList<SingleEducationInformation> data) {
                // The list is replaced like in onItemClick, but only the toggled row is redrawn.
                educationInformation = data;
                adapter.notifyItemChanged(position);
                save.setVisibility(View.VISIBLE);
            }
        };

        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry starts with degree 0, so isValid flags it until a degree is picked.
                educationInformation.add(new SingleEducationInformation());
                adapter.notifyDataSetChanged();
                save.setVisibility(View.VISIBLE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the button and the system back both reopen the
                // profile screen.
                onBackPressed();
            }
        });


        // The loader is shown before validation. The invalid branch and a failed request close it;
        // on success it stays until the restarted screen takes over.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader appears before validation; when validation fails, the branch below
                // closes it straight away.
                loader.startLoadingDialog();
                if(isValid()) {
                    // The delete targets every user_education row whose user_id equals the session
                    // user; only its success leads to updateData, so a failed delete re-posts
                    // nothing.
                    apiCall.deleteRequest(new ApiCall.DeleteListener() {
                        @Override
                        public void onResponse() {
                            updateData();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            loader.endLoadingDialog();
                            newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                        }
                    }, newUserInfo.getTempHeaders(context), session.getSERVER_ENDPOINT() + "user_education?user_id=eq." + session.getUSER_ID());
                }
                else{
                    loader.endLoadingDialog();
                }
            }
        });

        // When isPublicDataExpire returns true, the cached public data in the session is used
        // directly; otherwise it is fetched first.
        if(newUserInfo.isPublicDataExpire(context))
            getData();
        else{
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray response) {
                    // An empty reply makes getJSONObject(0) throw, which is caught, so an empty
                    // object is stored and getData then finds no drop-down entries.
                    JSONObject obj = new JSONObject();
                    try {
                        obj = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    session.setPUBLIC_DATA(obj);
                    getData();
                }

                @Override
                public void onError(VolleyError error) {
                    loader.endLoadingDialog();
                    newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                    // Without public data the screen cannot be used, so it closes after the toast.
                    finish();
                }
            }, newUserInfo.getTempHeaders(context),session.getPUBLIC_DATA_URL());
        }

    }

    /**
     * Checks every row instead of stopping at the first bad one, so each invalid row gets its own
     * note and redraw. For example, a row with degree 0 and isUniversity true receives both notes.
     */
    private boolean isValid() {
        boolean yes = true;
        for(int i=0;i<educationInformation.size();i++){
            if(educationInformation.get(i).getDegree()<=0) {
                educationInformation.get(i).setDegreeNote("Degree must not be empty.");
                adapter.notifyItemChanged(i);
                yes = false;
            }
            // A university is only required when the chosen degree marked the row as a university
            // row in selectDropDown.
            if(educationInformation.get(i).isUniversity() && educationInformation.get(i).getUniversityId()<=0) {
                educationInformation.get(i).setUniversityNote("University must not be empty.");
                adapter.notifyItemChanged(i);
                yes = false;
            }
        }
        return yes;
    }

    /**
     * Walks the list with a 1-based counter cn. Rows without a newly picked PDF go straight to
     * updateData2(cn). For a row with one, it first asks for a signed URL of document<cn>.pdf to
     * learn whether the file already exists. For example, the third entry is stored as
     * education/document3.pdf and posted from index 2.
     */
    public void updateData(){
        int cn=1;
        // Reset here because updateData2's responses increment posted and the screen moves on once
        // it reaches the list size.
        posted=0;
        for(SingleEducationInformation item: educationInformation) {
            if(item.isPdfNewUpload()) {
                Map<String, Object> data = new HashMap<>();
                // Asks for a link valid for 3600 seconds; only the presence of the returned signed
                // URL is used here.
                data.put("expiresIn", 3600);
                // The counter keeps changing during the loop, so each asynchronous callback needs
                // its own final copy.
                int finalCnt = cn;
                apiCall.postRequest(new ApiCall.PostListener() {
                    @Override
                    public void onError(VolleyError error) {

                        Log.i("TAG", "updateData: in update data error --> "+error);
                        // If the signed URL cannot be fetched, the file is treated as new and
                        // uploaded.
                        uploadPdf(Uri.parse(item.getDocumentUrl()),finalCnt,true);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String img_url = null;
                        try {
                            img_url = response.getString("signedURL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An existing file gets updated, otherwise a new one is uploaded
                        if (img_url != null && !img_url.isEmpty())
                            uploadPdf(Uri.parse(item.getDocumentUrl()),finalCnt,false);
                        else
                            uploadPdf(Uri.parse(item.getDocumentUrl()),finalCnt,true);
                    }
                }, newUserInfo.getTempHeaders(context), data, newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/education/document" + cn + ".pdf");
            }
            else {
                // Entries without a new PDF are posted at once, so their posts can finish before
                // the uploads for other entries.
                updateData2(cn);
            }
            cn++;
        }
    }

    /**
     * Sends the picked PDF, read through the content resolver from uri, to
     * education/document<cnt>.pdf under the user's folder. When isUpload is true it uses upload;
     * otherwise it uses update to replace an existing object. Every outcome ends in
     * updateData2(cnt), so each entry is still posted once.
     */
    public void uploadPdf(Uri uri,int cnt,boolean isUpload) {
        try {
            String url = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" + session.getUSER_ID() + "/";
            String filename = "test.pdf";
            // The multipart file name is fixed; the stored object name comes from the path passed
            // to upload or update below.
            MultipartBody.Part image = MultipartBody.Part.createFormData("", filename, new UriRequestBodyJava(getContentResolver(), uri));
            UploadApis uploadAPIs = NetworkClient.getRetrofit(url).create(UploadApis.class);

            Session session = new Session(EducationInfoEdit.this);

            // Storage calls are authorised with the session's bearer token and API key, built here
            // instead of using the Volley headers.
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
            headers.put("apikey", session.getAPI_KEY());

            Call call = null;
            Log.i("TAG", "updateData: in pdf upload --> " + isUpload);
            if (isUpload)
                call = uploadAPIs.upload("education/document" + cnt + ".pdf", headers, image);
            else
                call = uploadAPIs.update("education/document" + cnt + ".pdf", headers, image);

            // updateData2 for this entry runs once the upload succeeds, fails, or from the catch
            // below.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    System.out.println(response);
                    // On a successful upload, fetch a signed URL for the file and save the record
                    if (response.isSuccessful()) {
                        // After a successful upload, a signed URL is requested so that a link to
                        // the file can be stored on the row.
                        Map<String, Object> data = new HashMap<>();
                        data.put("expiresIn", 3600);
                        apiCall.postRequest(new ApiCall.PostListener() {
                            @Override
                            public void onError(VolleyError error) {
                                newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                                // Clearing the content URI keeps updateData2 from posting a local
                                // device URI as certificate_url.
                                educationInformation.get(cnt-1).setDocumentUrl("");
                                updateData2(cnt);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                String img_url = null;
                                try {
                                    img_url = response.getString("signedURL");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (img_url != null && !img_url.isEmpty()) {
                                    // Keeps the part before "token" and adds the server base and
                                    // "token=". For example,
                                    // "/object/sign/app-bucket/7/education/document1.pdf?token=xyz"
                                    // becomes SERVER_URL +
                                    // "storage/v1/object/sign/app-bucket/7/education/document1.pdf?token=".
                                    String[] imgUrl = img_url.split("token");
                                    img_url = BuildConfig.SERVER_URL + "storage/v1" + imgUrl[0] + "token=";
                                    educationInformation.get(cnt-1).setDocumentUrl(img_url);
                                    updateData2(cnt);
                                }
                                else
                                    updateData2(cnt);
                            }
                        }, newUserInfo.getTempHeaders(context), data, newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/education/document" + cnt + ".pdf");
                    }
                    else
                        onFailure(call, new Exception(response.toString()));
                }

                // A failed upload posts the entry without the new file, so the deleted row is
                // still replaced.
                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.i("TAG", "updateData: in pdf upload failure --> " + t);
                    newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                    educationInformation.get(cnt-1).setDocumentUrl("");
                    updateData2(cnt);
                }
            });
        } catch (Exception e){
            Log.i("TAG", "updateData: in pdf upload Exception --> "+e);
            // Errors while building the request, such as an unreadable URI, still post the entry,
            // with its document URL left unchanged.
            updateData2(cnt);
        }
    }

    /**
     * Posts entry cnt (1-based) as a new user_education row. Blank subject and certificate fields
     * are left out, while school_name and university_id are sent as explicit nulls when empty.
     * Each successful response counts towards posted; the one that brings it to the list size
     * moves the screen on.
     */
    public void updateData2(int cnt){
        Log.i("TAG", "updateData: in upload data2 --> "+cnt);
            SingleEducationInformation item = educationInformation.get(cnt - 1);
            Map<String, Object> data = new HashMap<>();
            data.put("user_id", session.getUSER_ID());
            data.put("education_id", item.getDegree());
            if(!item.getSubject().isEmpty())
                data.put("subject", item.getSubject());
            if(!item.getSchoolName().isEmpty())
                data.put("school_name", item.getSchoolName());
            else
                data.put("school_name", null);
            if(item.getUniversityId()>0)
                data.put("university_id", item.getUniversityId());
            else
                data.put("university_id", null);

            data.put("is_ongoing", item.isChecked());
            // Converts the shown date into the server format, for example "05/03/2020" becomes
            // "2020-03-05". A date that does not parse leaves end_date out of the row.
            if(!item.getPassingYear().isEmpty()) {
                String pasYear = item.getPassingYear();
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    pasYear = serverFormat.format(shownFormat.parse(pasYear));
                    data.put("end_date", pasYear);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Holds either the signed link set by uploadPdf or the stored URL loaded in getData.
            if(!item.getDocumentUrl().isEmpty())
                data.put("certificate_url", item.getDocumentUrl());

                apiCall.postRequest(new ApiCall.PostListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.i("TAG", "updateData: error --> "+error);
                        // A failed post closes the loader and does not increase posted, so the
                        // screen does not move on.
                        loader.endLoadingDialog();
                        newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // Reload the screen once every record is saved
                        if(++posted>=educationInformation.size()){
                            // In the CV maker the next step (experience) follows, with the same flags.
                            if(getIntent().getBooleanExtra("is_from_cv_maker", false))
                                startActivity(new Intent(EducationInfoEdit.this,PreviousExperienceEdit.class).putExtra("info",newUserInfo).putExtra("is_from_cv_maker",true)
                                        .putExtra("is_from_job_apply",getIntent().getBooleanExtra("is_from_job_apply",false)).putExtra("is_from_resume",getIntent().getBooleanExtra("is_from_resume",false)));
                            else
                                startActivity(new Intent(EducationInfoEdit.this,EducationInfoEdit.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));
                        }
                    }
                }, newUserInfo.getTempHeaders(context), data, session.getSERVER_ENDPOINT()+"user_education");

    }

    /**
     * Builds the degree and university lists from the public data saved in the session, then loads
     * the user's education rows. Each row is turned into a SingleEducationInformation with its
     * display names looked up by id. If the user has no rows, the profile's single education field
     * is used instead. Both paths end in addToRecycleView.
     */
    public void getData(){
        JSONObject obj = new JSONObject();
        try {
            // Unparsable public data leaves obj empty, so both lists come back from
            // getDropDownData without the usual entries.
            obj = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        universityList = newUserInfo.getDropDownData(obj,"university_list");
        degreeList = newUserInfo.getDropDownData(obj,"education");

        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if(response.length()>0) {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = new JSONObject();
                        try {
                            // Each field is read in its own try block, so one missing or malformed
                            // key leaves only that value at its default (0, "" or false).
                            object = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int id = 0;
                        try {
                            id = object.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int eduId = 0;
                        String degreeText = "";
                        try {
                            eduId = object.getInt("education_id");
                            // The degree name is a linear search of degreeList by id; an id that
                            // is not found leaves the name empty.
                            for (PublicData11 item : degreeList) {
                                if (item.getId() == eduId) {
                                    degreeText = item.getNameBN();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int uniid = 0;
                        String uniText = "";
                        try {
                            // A null or missing university_id throws here and leaves uniid at 0,
                            // which selects the constructor without a university below.
                            uniid = object.getInt("university_id");
                            if (uniid > 0) {
                                for (PublicData11 item : universityList) {
                                    if (item.getId() == uniid) {
                                        uniText = item.getNameBN();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String sclName = "";
                        try {
                            // A JSON null comes back from getString as the text "null", so that
                            // text is treated as empty, just like "".
                            if (object.getString("school_name") != null && !object.getString("school_name").equals("null") && !object.getString("school_name").equals(""))
                                sclName = object.getString("school_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String sub = "";
                        try {
                            if (object.getString("subject") != null && !object.getString("subject").equals("null") && !object.getString("subject").equals(""))
                                sub = object.getString("subject");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String pasYear = "";
                        try {
                            if (object.getString("end_date") != null && !object.getString("end_date").equals("null") && !object.getString("end_date").equals("")) {
                                String datetime_Str = object.getString("end_date");
                                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    // Converts the server date for display, for example
                                    // "2020-03-05" becomes "05/03/2020"; a parse failure leaves
                                    // the field empty.
                                    pasYear = shownFormat.format(serverFormat.parse(datetime_Str));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String document = "";
                        try {
                            if (object.getString("certificate_url") != null && !object.getString("certificate_url").equals("null") && !object.getString("certificate_url").equals(""))
                                document = object.getString("certificate_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        boolean isOn = false;
                        try {
                            isOn = object.getBoolean("is_ongoing");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The constructor is chosen by whether the row has a university id, so
                        // rows saved without one do not carry a university name.
                        if (uniid == 0)
                            educationInformation.add(new SingleEducationInformation(id, eduId, degreeText, pasYear, sub, sclName, document, isOn));
                        else
                            educationInformation.add(new SingleEducationInformation(id, eduId, degreeText, pasYear, sub, uniid, uniText, document,isOn));
                    }
                    addToRecycleView();
                }
                else{
                    // No saved education yet: start from the profile's education entry
                    apiCall.getRequest(new ApiCall.GetListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = new JSONObject();
                                try {
                                    object = response.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                int eduId = 0;
                                String degreeText = "";
                                try {
                                    eduId = object.getInt("education");
                                    for (PublicData11 item : degreeList) {
                                        if (item.getId() == eduId) {
                                            degreeText = item.getNameBN();
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                int uniid = 0;
                                String uniText = "";
                                try {
                                    uniid = object.getInt("university_id");
                                    if (uniid > 0) {
                                        for (PublicData11 item : universityList) {
                                            if (item.getId() == uniid) {
                                                uniText = item.getNameBN();
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Uses the same constructor choice as above, with <= 0 so that a
                                // negative id is also treated as no university.
                                if (uniid <= 0)
                                    educationInformation.add(new SingleEducationInformation(0, eduId, degreeText, "", "", "", "",false));
                                else
                                    educationInformation.add(new SingleEducationInformation(0, eduId, degreeText, "", "", uniid, uniText, "",false));
                            }
                            addToRecycleView();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            loader.endLoadingDialog();
                            newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                            finish();
                        }
                    }, newUserInfo.getTempHeaders(EducationInfoEdit.this),session.getSERVER_ENDPOINT() + "user_profile?select=*&user_id=eq." + session.getUSER_ID());
                }

            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                finish();
            }
        }, newUserInfo.getTempHeaders(context),session.getSERVER_ENDPOINT()+"user_education?select=*&user_id=eq."+session.getUSER_ID());
    }

    /**
     * Replaces the adapter on each call, so the RecyclerView always shows the current
     * educationInformation list and the row callbacks.
     */
    public void addToRecycleView(){
        loader.endLoadingDialog();
        adapter = new EducationInformationAdapter(true, educationInformation, context,recyclerViewInterface);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens a date picker preset to the row's passing date, or to today. The parsed date is
     * midnight in the +6 hour Dhaka zone, which is 18:00 UTC of the previous day. Adding six hours
     * moves it to midnight UTC of the same date, the form the picker expects. The chosen
     * UTC-midnight value is formatted in the Dhaka zone, which is 06:00 on the same day, so the
     * date the user picked is kept.
     */
    public void selectDate(int position) {
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        // Cleared so that only the parsed date sets the calendar; a date that does not parse keeps
        // today as the selection.
        calendar.clear();
        if(educationInformation.get(position).getPassingYear()!=null && !educationInformation.get(position).getPassingYear().isEmpty()) {
            String dob = educationInformation.get(position).getPassingYear();
            try {
                calendar.setTime(format.parse(dob));
                today = calendar.getTimeInMillis()+(1000*60*60*6);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("SELECT A DATE");
        builder.setSelection(today);
        materialDatePicker = builder.build();

        materialDatePicker.show(getSupportFragmentManager(), "DATE_PICKER");
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                calendar.setTimeInMillis((Long) selection);
                String formattedDate = format.format(calendar.getTime());
                educationInformation.get(position).setPassingYear(formattedDate);
                // Only the passing date changes; the shown list entry is redrawn in place.
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Opens a single-choice chip sheet listing degreeList, with the row's current degree checked.
     * Done stores the chosen degree and clears every other field of the row, because they belong
     * to the previous degree. It also sets whether a university is needed from the degree's
     * isDropDown flag.
     */
    public void selectDropDown(View view, int position,boolean pos) {

        // Seeding eduIds with the row's degree lets setOptionsValue check the matching chip; a
        // degree of 0 matches no chip.
        eduIds.clear();
        eduIds.add(educationInformation.get(position).getDegree());
        popUP = new BottomSheetDialog(context, R.style.BottomSheetStyle);
        popUP.setContentView(R.layout.edu_qul_popup3);

        popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUP.show();
        popUP.getBehavior().setHideable(false);
        popUP.setCanceledOnTouchOutside(true);
        popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        popUP.getBehavior().setSkipCollapsed(true);
        // Peek height is the full screen height, so the expanded sheet does not stop half way.
        popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        popUpOptions = popUP.findViewById(R.id.edu_qul_options);
        popUpOptions.setSingleSelection(true);

        Button removeAll = popUP.findViewById(R.id.remove_all);
        Button save = popUP.findViewById(R.id.done);

        // eduIds always holds one value at this point, so both buttons start enabled.
        if (eduIds.size() > 0) {
            save.setActivated(true);
            removeAll.setEnabled(true);
        }

        // The chip id is set to the loop index, so the checked ids read back on Done are positions
        // in degreeList.
        for (int i = 0; i < degreeList.size(); i++)
            setOptionsValue(degreeList.get(i).getNameBN(), i);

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
                // With single selection there is at most one checked id; ids.get(0) is both the
                // chip's view index and its position in degreeList.
                List<Integer> ids = popUpOptions.getCheckedChipIds();
                eduIds.clear();
                if (ids.size() > 0) {
                    for (Integer j : ids) {
                        eduIds.add(degreeList.get(j).getId());
                    }
                    if (ids.size() > 0) {
                        Chip chip = (Chip) popUpOptions.getChildAt(ids.get(0));
                        if(degreeList.get(ids.get(0)).isDropDown())
                            educationInformation.get(position).setUniversity(true);
                        else
                            educationInformation.get(position).setUniversity(false);
                        educationInformation.get(position).setDegreeText(chip.getText().toString());
                        educationInformation.get(position).setDegree(degreeList.get(ids.get(0)).getId());
                        // University, date, school, document and subject are reset, so isValid
                        // will ask for a university again if the new degree needs one.
                        educationInformation.get(position).setUniversityId(0);
                        educationInformation.get(position).setUniversityText("");
                        educationInformation.get(position).setPassingYear("");
                        educationInformation.get(position).setSchoolName("");
                        educationInformation.get(position).setDocumentUrl("");
                        educationInformation.get(position).setSubject("");
                        adapter.notifyItemChanged(position);
                    }
                    // The sheet is hidden instead of dismissed, and the field is replaced on the
                    // next open.
                    popUP.hide();

                } else newUserInfo.toast(context,"\u098f\u0995\u099f\u09bf \u09b6\u09bf\u0995\u09cd\u09b7\u09be\u0997\u09a4 \u09af\u09cb\u0997\u09cd\u09af\u09a4\u09be \u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7");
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

    /**
     * Stores the position in universityRow for recyclerViewInterface2, which writes the chosen university
     * into that entry.
     */
    public void selectUniversityDropdown(View view,int position) {
        universityRow = position;
        popUP = new BottomSheetDialog(context, R.style.BottomSheetStyle);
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
        EditText search = popUP.findViewById(R.id.search_uni);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setStackFromEnd(false);
        // Reversed layout, so the first university in the list appears at the bottom of the sheet.
        linearLayoutManager1.setReverseLayout(true);
        uni_popup_options.setLayoutManager(linearLayoutManager1);
        // A fresh copy on each open, so an earlier search does not leave universityList or this
        // sheet filtered.
        universityOptions = new ArrayList<>(universityList);
        universityAdapter = new UniversityAdapter(context, universityOptions, recyclerViewInterface2);
        uni_popup_options.setAdapter(universityAdapter);
        search.addTextChangedListener(new TextWatcher() {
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
        // Cancelling by touching outside only hides the sheet; nothing is written to the row.
        popUP.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                popUP.hide();
            }
        });
    }

    /**
     * Inflates one chip for degreeList[id], checks it when its degree id is in eduIds, and uses
     * the list index as the view id so that Done can map the checked chip back to the degree.
     */
    private void setOptionsValue(String value, int id) {
        Chip chip = ( Chip ) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(value);
        // Every value is compared without stopping, so more than one match would check each one.
        for(Integer i : eduIds) {
            if (degreeList.get(id).getId() == i)
                chip.setChecked(true);
        }
        chip.setId(id);
        popUpOptions.addView(chip);
    }

    /**
     * Lets the user pick one PDF; the result comes back to onActivityResult under request code
     * 121. On KitKat and later ACTION_OPEN_DOCUMENT is used, and on older versions
     * ACTION_GET_CONTENT.
     */
    public void selectPDF() {
        Intent myIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            myIntent.addCategory(Intent.CATEGORY_OPENABLE);
            myIntent.setType("application/pdf");
            startActivityForResult(Intent.createChooser(myIntent, "Select file"), 121);
        } else {
            myIntent = new Intent();
            myIntent.setType("application/pdf");
            myIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(myIntent, "Select file"), 121);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only code 121, the PDF picker, is handled; a cancelled pick (not RESULT_OK) leaves the
        // row unchanged.
        switch (requestCode) {
            case 121:
                if (resultCode == RESULT_OK) {
                    Uri uri = imageReturnedIntent.getData();
                    // Stores the picked content URI and marks the row, so the next updateData
                    // uploads the file as document<row+1>.pdf.
                    educationInformation.get(documentRow).setDocumentUrl(uri.toString());
                    educationInformation.get(documentRow).setPdfNewUpload(true);
                    // A list with a single entry is redrawn whole; a longer list redraws only the
                    // picked row.
                    if (educationInformation.size() > 1)
                        adapter.notifyItemChanged(documentRow);
                    else
                        adapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The base call finishes this screen; the profile screen then opens in a cleared task, so
        // back does not return here.
        super.onBackPressed();
        startActivity(new Intent(EducationInfoEdit.this,profile2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));

    }
}
