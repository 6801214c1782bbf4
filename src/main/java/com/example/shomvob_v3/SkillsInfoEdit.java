/*
 * Lets a user edit their list of completed courses. On start it loads the course catalogue,
 * keeping only entries whose type is "course", and then the user's saved user_courses rows, naming
 * each by its catalogue id. It shows them through SkillsInfoAdapter, whose callbacks edit
 * skillsInfos in place. A bottom-sheet picker sets the course, and a document picker attaches a
 * PDF, for the row held in selectedRow. Save validates, deletes all of the user's rows and
 * re-posts each one, uploading new PDFs to storage first. When posted reaches the row count it
 * opens the next CV-maker step or restarts this screen.
 */
package com.example.shomvob_v3;

import android.app.Activity;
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
import com.example.shomvob_v3.adapter.SkillsInfoAdapter;
import com.example.shomvob_v3.adapter.skillAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.model.SingleSkillsInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillsInfoEdit extends AppCompatActivity {

    private loadingDialog loader;
    private SkillsInfoAdapter adapter;
    /**
     * Index into skillsInfos of the row that the course popup or the PDF picker will write to. The
     * row callbacks set it before opening either one, and onActivityResult and
     * recyclerViewInterface2 read it later.
     */
    private int selectedRow = 0;
    private ApiCall apiCall;
    private new_user_info newUserInfo;
    private Button save;
    private RecyclerView recyclerView;
    private Context context;
    private LinearLayoutManager linearLayoutManager;
    private Session session;
    private TextView addMore;
    private Button back;
    private BottomSheetDialog popUP;
    private skillAdapter skillPopupAdapter;
    private RecyclerView skill_popup_options2;
    /**
     * Catalogue entries of type "course", in the display_serial order the server returned. It
     * supplies both the names looked up in getData and the rows shown in the popup.
     */
    private ArrayList<PublicData11> skillList = new ArrayList<>();
    /**
     * A fresh copy of skillList made each time dropDown runs; positions reported by the popup
     * adapter index this list.
     */
    private ArrayList<PublicData11> skillList2 = new ArrayList<>();
    private RecyclerViewInterface recyclerViewInterface2;
    private RecyclerViewInterface5 recyclerViewInterface5;
    /**
     * The rows shown and saved. Row index i is sent as counter i + 1 through updateData, uploadPdf
     * and updateData2, which subtract 1 to get back to the row.
     */
    private ArrayList<SingleSkillsInfo> skillsInfos = new ArrayList<>();
    // Rows saved since the last save started; the screen moves on once all are in.
    private int posted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skills_info_edit);

        loader = new loadingDialog(this);
        // This dialog is closed by addToRecycleView, or by the error handlers that finish the
        // screen.
        loader.startLoadingDialog();

        context = this;

        recyclerView = findViewById(R.id.recycler_view_);

        back = findViewById(R.id.back);

        newUserInfo = getIntent().getParcelableExtra("info");
        apiCall = new ApiCall(this);
        session = new Session(this);

        save = findViewById(R.id.save);
        // In the CV maker Save is the way on to the next step, so it shows from the start.
        if(getIntent().getBooleanExtra("is_from_cv_maker", false)) save.setVisibility(View.VISIBLE);

        linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end anchors the content at the bottom of the view rather than the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        addMore = findViewById(R.id.add_more);

        // Starts the load chain getSkillList, then getData, then addToRecycleView. adapter is only
        // assigned at the end of that chain.
        getSkillList();

        // Receives taps from the course popup; only the single-position overload does anything.
        recyclerViewInterface2 = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // selectedRow is the row whose course field opened the popup. position indexes
                // skillList2, the copy handed to the popup adapter. Save only appears when the
                // chosen course differs from the current one.
                if(skillsInfos.get(selectedRow).getSkillId() != skillList2.get(position).getId()){
                    save.setVisibility(View.VISIBLE);
                }
                // Both the id and the display name are copied, so the row shows the English name
                // without another lookup.
                skillsInfos.get(selectedRow).setSkillId(skillList2.get(position).getId());
                skillsInfos.get(selectedRow).setSkillText(skillList2.get(position).getNameEN());
                popUP.hide();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformationList) {

            }
        };


        // Carries edits from the row views back into skillsInfos and decides when Save becomes
        // visible.
        recyclerViewInterface5 = new RecyclerViewInterface5() {
            @Override
            public void onItemClick(int position, ArrayList<SingleSkillsInfo> singleSkillsInfos) {
                // Takes the list the adapter handed over as the screen's own list, so later saves
                // use it.
                skillsInfos = singleSkillsInfos;
                adapter.notifyDataSetChanged();
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void forDocumentUpload(int position, boolean isUploadable) {

                // selectedRow must be set before the picker opens, because onActivityResult writes the
                // chosen file into that row.
                if(isUploadable){
                    selectedRow = position;
                    selectPDF();
                    save.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void forTextUpdate(int position, String text, int id) {
                // id 1 is the course text and id 2 is the institution; any other id is ignored.
                // Only an institution that actually changed reveals Save.
                if (id == 1) {
                    skillsInfos.get(position).setSkillText(text);
                } else if (id == 2) {
                    if(!skillsInfos.get(position).getInstitution().equals(text)){
                        save.setVisibility(View.VISIBLE);
                    }
                    skillsInfos.get(position).setInstitution(text);
                }
            }

            @Override
            public void forSkill(int position) {

                selectedRow = position;
                dropDown();
            }
        };


        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skillsInfos.add(new SingleSkillsInfo());
                adapter.notifyDataSetChanged();
                save.setVisibility(View.VISIBLE);
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch below either closes this loader or leaves the screen.
                loader.startLoadingDialog();
                // In the CV maker a step whose only row is the blank seeded one goes on without posting it.
                if(getIntent().getBooleanExtra("is_from_cv_maker", false) && skillsInfos.size() == 1 && skillsInfos.get(0).isBlank())
                    openNextStep();
                else if(isValid()){
                    // Rows are replaced wholesale rather than updated one by one: first every
                    // user_courses row for this user is deleted, then updateData posts each row in
                    // skillsInfos.
                    apiCall.deleteRequest(new ApiCall.DeleteListener() {
                        @Override
                        public void onResponse() {
                            updateData();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Nothing has been posted yet, so the rows on screen are unchanged and
                            // the user can press Save again.
                            loader.endLoadingDialog();
                            newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        }
                    },newUserInfo.getTempHeaders(context),session.getSERVER_ENDPOINT() + "user_courses?user_id=eq."+session.getUSER_ID());
                } else {
                    // isValid has already written a note on each row that lacks a course.
                    loader.endLoadingDialog();
                    newUserInfo.toast(SkillsInfoEdit.this,"Data must not be empty.");
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Checks every row rather than stopping at the first failure, so each row without a positive
     * course id gets a note and each valid row that still carries a note has it cleared. It
     * returns false if any row failed. For example, ids [3, 0, 5] put a note on the second row
     * only and return false.
     */
    private boolean isValid() {
        int count = 0;
        boolean flag = true;
        int size = skillsInfos.size();
        while(count < size) {
            if(skillsInfos.get(count).getSkillId() <= 0){
                skillsInfos.get(count).setSkillNote("Course must not be empty.");
                adapter.notifyItemChanged(count);
                flag = false;
            } else if(skillsInfos.get(count).getSkillNote().length() > 0){
                skillsInfos.get(count).setSkillNote("");
                adapter.notifyItemChanged(count);
            }
            count = count + 1;
        }
        return flag;
    }

    /**
     * Opens a picker limited to PDFs. Request code 131 is the value onActivityResult matches. On
     * KitKat and above it uses ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE; below that it uses
     * ACTION_GET_CONTENT.
     */
    public void selectPDF() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent1.addCategory(Intent.CATEGORY_OPENABLE);
            intent1.setType("application/pdf");
            intent1 = Intent.createChooser(intent1, "Select file");
            startActivityForResult(intent1,131);

        }
        else
        {
            Intent intent1 = new Intent();
            intent1.setType("application/pdf");
            intent1.setAction(Intent.ACTION_GET_CONTENT);
            intent1 =  Intent.createChooser(intent1, "Select file");
            startActivityForResult(intent1,131);
        }
    }

    /**
     * Results with other request codes, and cancelled picks, leave the rows untouched.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        if(requestCode==131){
            if (resultCode == Activity.RESULT_OK){

                Uri fileUri=data.getData();
                // Only the URI string is stored here. Setting pdfNewUpload makes updateData upload
                // the file before it posts the row.
                skillsInfos.get(selectedRow).setCertificateUrl(fileUri.toString());
                skillsInfos.get(selectedRow).setPdfNewUpload(true);
                // With one row the whole list is refreshed; otherwise only the picked row is
                // redrawn.
                if(skillsInfos.size() > 1){
                    adapter.notifyItemChanged(selectedRow);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Fetches the catalogue ordered by display_serial. Each field is read in its own try, so a
     * missing key leaves that field at 0 or "" and the loop carries on.
     */
    public void getSkillList(){
        String url = session.getSERVER_ENDPOINT()+"skill_course_list?select=*&order=display_serial.asc";
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {

                    JSONObject jsonObject;
                    for(int i= 0;i<response.length();i++) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int id = 0;
                        int displaySerial = 0;
                        String name = "";
                        String type = "";

                        try {
                            id = jsonObject.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            displaySerial = jsonObject.getInt("display_serial");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            name = jsonObject.getString("skill_course_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            type = jsonObject.getString("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("Course_Skills", "onResponse1: "+id+" --> "+type+" "+name );

                        // Entries of any other type are dropped, including those whose type key
                        // was missing and so stayed "".
                        if(type.equals("course")){
                            Log.i("Course_Skills", "onResponse2: "+id+" --> "+type+" "+name+" -->" );

                            skillList.add(new PublicData11(id,name,type,displaySerial));
                        }
                    }

                    // getData is only started from here, after the loop, so the catalogue is
                    // complete before course ids are turned into names.
                    getData();

                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                // The screen closes when the catalogue cannot be loaded.
                finish();
            }
        },newUserInfo.getTempHeaders(this),url);
    }


    /**
     * Loads this user's saved rows, filtered by user_id=eq.<id>, and builds one SingleSkillsInfo
     * per row.
     */
    public void getData(){
        String url = session.getSERVER_ENDPOINT()+"user_courses?select=*&user_id=eq."+session.getUSER_ID();
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {

                    JSONObject jsonObject;
                    for(int i= 0;i<response.length();i++) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int id = 0;
                        int skillId = 0;
                        String skillText = "";
                        String institution = "";
                        String certificateUrl = "";

                        try {
                            id = jsonObject.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            skillId = jsonObject.getInt("course_id");
                            // Linear search of the catalogue; a course id not found there leaves
                            // the name as "".
                            for(PublicData11 publicData11: skillList){
                                if(publicData11.getId() == skillId){
                                    skillText = publicData11.getNameEN();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // org.json's isNull is true for both a missing key and a JSON null, so
                            // either case leaves the field as "" instead of the text "null".
                            if(!jsonObject.isNull("organization")) institution = jsonObject.getString("organization");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(!jsonObject.isNull("cert_url")) certificateUrl = jsonObject.getString("cert_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        skillsInfos.add(new SingleSkillsInfo(id,skillId,skillText,institution,certificateUrl));

                    }

                    addToRecycleView();

                }else {
                    // With no saved rows, one blank row is seeded so there is something to fill
                    // in. The CV-maker shortcut in the Save handler tests this row with isBlank.
                    skillsInfos.add(new SingleSkillsInfo());
                    addToRecycleView();
                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                finish();
            }
        },newUserInfo.getTempHeaders(context),url);
    }

    /**
     * Closes the loader and passes skillsInfos itself to a new adapter, together with
     * recyclerViewInterface5 for row callbacks.
     */
    public void addToRecycleView(){
        loader.endLoadingDialog();
        adapter = new SkillsInfoAdapter(skillsInfos,context,recyclerViewInterface5,true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, profile2 is opened with the same info extra.
        startActivity(new Intent(this, profile2.class).putExtra("info",newUserInfo));
    }


    /**
     * posted is reset before any request goes out, so the count covers only this save. The counter
     * cnt is 1-based. Rows without a new PDF are posted at once through updateData2. Rows with one
     * first ask for a signed URL of <user>/course/document<cnt>.pdf, valid for 60*60 = 3600
     * seconds. All the requests run at the same time, so rows can finish in any order; completion
     * is detected only through posted. Example: with three rows and a new PDF on the second, row 1
     * and row 3 post at once, and row 2 posts after its upload.
     */
    public void updateData() {
        int cnt = 1;
        posted = 0;
        for(SingleSkillsInfo s : skillsInfos){
            if(!s.isPdfNewUpload()){
                updateData2(cnt);
            }else {
                String url3 = newUserInfo.getSupabaseStorageUrl()+session.getUSER_ID() + "/course/document" + cnt + ".pdf";
                Map<String, Object> params3 = new HashMap<>();
                params3.put("expiresIn", 60*60);
                // cnt changes on every pass, so the callback captures this copy.
                int finalCnt = cnt;
                // an existing signed URL means the document is already stored and gets replaced
                apiCall.postRequest(new ApiCall.PostListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // If signing fails the file is sent as a fresh upload (isUpload true). A
                        // non-empty signedURL below sends it as an update instead.
                        uploadPdf(Uri.parse(s.getCertificateUrl()),finalCnt,true);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String signedURL = "";
                        try {
                            signedURL = response.getString("signedURL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (signedURL != null && !signedURL.isEmpty()) {
                            uploadPdf(Uri.parse(s.getCertificateUrl()),finalCnt,false);
                        } else {
                            uploadPdf(Uri.parse(s.getCertificateUrl()),finalCnt,true);
                        }
                    }
                }, newUserInfo.getTempHeaders(SkillsInfoEdit.this), params3, url3);
            }
            cnt = cnt + 1;
        }


    }


    // uploading gallery pdf file to the supabase storage
    public void uploadPdf(Uri data, int cnt, boolean isUpload) {

        try {

            // The storage base URL for this user; path, which is added below, gives the object
            // name within it.
            String base_url = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" + session.getUSER_ID() + "/";
            // The file body is read through the content resolver from the picked URI. The part's
            // file name is always "test.pdf", whatever file was picked.
            MultipartBody.Part file = MultipartBody.Part.createFormData("", "test.pdf", new UriRequestBodyJava(getContentResolver(), data));
            UploadApis uploadApis = NetworkClient.getRetrofit(base_url).create(UploadApis.class);

            // This local session shadows the field and is the one the callbacks below use.
            Session session = new Session(this);

            HashMap<String, String> headerMaps = new HashMap<>();
            headerMaps.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
            headerMaps.put("apikey", session.getAPI_KEY());

            String path = "course/document" + cnt + ".pdf";

            Call call;
            // isUpload true selects uploadApis.upload; false selects uploadApis.update. Both
            // target the same path.
            if(isUpload){
                call = uploadApis.upload(path, headerMaps, file);
            }else {
                call = uploadApis.update(path, headerMaps, file);
            }
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    System.out.println(response);
                    // the upload went through: sign the stored file and save the row with it
                    if (response.isSuccessful()) {
                        String url = newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/course/document" + cnt + ".pdf";
                        Map<String, Object> params = new HashMap<>();
                        params.put("expiresIn", 60 * 60);
                        apiCall.postRequest(new ApiCall.PostListener() {

                            @Override
                            public void onError(VolleyError e) {
                                newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                                // cnt - 1 turns the 1-based counter back into the skillsInfos
                                // index. Clearing the URL keeps the local URI from being posted as
                                // cert_url.
                                skillsInfos.get(cnt-1).setCertificateUrl("");
                                updateData2(cnt);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                String signedURL = "";
                                try {
                                    signedURL = response.getString("signedURL");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (signedURL != null && !signedURL.isEmpty()) {
                                    // Keeps everything before the first "token" and appends
                                    // "token=". For example
                                    // "/object/sign/b/u/course/document2.pdf?token=xyz" becomes
                                    // "/object/sign/b/u/course/document2.pdf?token=", which is
                                    // then prefixed with the server's storage path.
                                    String[] arr = signedURL.split("token");
                                    // If signedURL contains no "token", arr[0] is the whole string
                                    // and "token=" is still appended.
                                    String certUrl = arr[0] + "token=";
                                    skillsInfos.get(cnt-1).setCertificateUrl(BuildConfig.SERVER_URL + "storage/v1"+certUrl);
                                    updateData2(cnt);
                                } else {
                                    updateData2(cnt);
                                }
                            }
                        }, newUserInfo.getTempHeaders(SkillsInfoEdit.this), params, url);
                    }
                    else
                        onFailure(call, new Exception(response.toString()));
                }

                // A failed upload saves the row without the new file, so the deleted row is still
                // replaced.
                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.i("TAG", "updateData: in pdf upload failure --> " + t);
                    newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                    skillsInfos.get(cnt-1).setCertificateUrl("");
                    updateData2(cnt);
                }
            });

        } catch (Exception e) {
            // If the request cannot be built, the row is posted with whatever certificate URL it
            // still holds.
            updateData2(cnt);
        }
    }


    /**
     * position is 1-based. The body always has user_id and course_id. organization and cert_url
     * are only added when non-empty, so blank fields are left out rather than sent as "".
     */
    public void updateData2(int position) {
        Log.i("TAG", "updateData: in upload data2 --> "+ position );
        SingleSkillsInfo s = skillsInfos.get(position - 1);
        String url2 = session.getSERVER_ENDPOINT() + "user_courses";
        Map<String, Object> params2 = new HashMap<>();
        params2.put("user_id",session.getUSER_ID());
        params2.put("course_id",s.getSkillId());
        if(!s.getInstitution().isEmpty()){
            params2.put("organization",""+s.getInstitution());
        }
        if(!s.getCertificateUrl().isEmpty()){
            params2.put("cert_url",""+s.getCertificateUrl());
        }

        apiCall.postRequest(new ApiCall.PostListener() {

            @Override
            public void onError(VolleyError e) {
                // A failed post does not advance posted, so the completion step below never runs
                // for this save and the user stays on the screen.
                Log.i("TAG", "updateData: error --> "+e );
                loader.endLoadingDialog();
                newUserInfo.toast(SkillsInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse(JSONObject response) {
//              All done here for data upload, once every row is saved
                if(++posted >= skillsInfos.size()){
                    if(getIntent().getBooleanExtra("is_from_cv_maker", false))
                        openNextStep();
                    else
                    startActivity(new Intent(SkillsInfoEdit.this, SkillsInfoEdit.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));
                }
            }
        }, newUserInfo.getTempHeaders(this), params2, url2);

    }


    // In the CV maker the next step (skills) follows, with the same flags.
    private void openNextStep(){
        // is_from_job_apply and is_from_resume are copied from this screen's intent, defaulting to
        // false. This activity is not finished.
        startActivity(new Intent(SkillsInfoEdit.this, OthersSkill.class).putExtra("info",newUserInfo).putExtra("is_from_cv_maker",true)
                .putExtra("is_from_job_apply",getIntent().getBooleanExtra("is_from_job_apply",false)).putExtra("is_from_resume",getIntent().getBooleanExtra("is_from_resume",false)));
    }

    /**
     * A new bottom sheet is built on every call. The popup adapter works on a copy, so skillList
     * stays as loaded whatever the adapter does with its list.
     */
    public void dropDown(){
        skillList2 = new ArrayList<>(skillList);

//      Instantiate the custom BottomSheetDialog
        popUP = new BottomSheetDialog(this,R.style.BottomSheetStyle);

        popUP.setContentView(R.layout.skill_popup);
        popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popUP.show();

        popUP.getBehavior().setHideable(false);
        popUP.setCanceledOnTouchOutside(true);
        popUP.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        popUP.getBehavior().setSkipCollapsed(true);
        // The peek height is set to the full screen height in pixels. With skipCollapsed and
        // STATE_EXPANDED, the sheet opens fully expanded.
        popUP.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        skill_popup_options2 = popUP.findViewById(R.id.skill_recycler_view);
        EditText searchText = popUP.findViewById(R.id.search_skill);

        // Create a new LinearLayout for the Popup RecyclerViews
        LinearLayoutManager layout2 = new LinearLayoutManager(context);
        layout2.setStackFromEnd(false);
        layout2.setReverseLayout(false);

        // Set the layout to the Popup RecyclerViews
        skill_popup_options2.setLayoutManager(layout2);

        // Create an Adapter for the Popup RecyclerViews
        skillPopupAdapter = new skillAdapter(context, skillList2,recyclerViewInterface2);
        // Taps in the popup reach recyclerViewInterface2, which writes the choice into the row at
        // selectedRow.
        skill_popup_options2.setAdapter(skillPopupAdapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke passes the whole current text to the adapter's filter.
                skillPopupAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Canceling the sheet, for example by touching outside it, which is enabled above, only
        // hides it; the next dropDown call builds a new one.
        popUP.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
//                Dismiss your bottom sheet when outside is clicked.
                popUP.hide();
            }
        });

    }

}
