/*
 * Shows the signed-in user's uploaded certificates in two lists, education in the first
 * RecyclerView and courses in the second, and downloads a tapped entry as a PDF. onCreate starts
 * two separate request chains. One fills courseList through getSkillList and then loads course
 * rows. The other uses stored or freshly fetched public data to fill degreeList and then loads
 * education rows. Each list keeps only rows that have a certificate URL. The type flag 1 or 2
 * given to each adapter tells the shared click interface which list a position belongs to.
 */
package com.example.shomvob_v3;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.DocumentAdepter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleDocument;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Documents extends AppCompatActivity {
    private Context context;
    private new_user_info newUserInfo;
    private loadingDialog loader;
    private ApiCall apiCall;
    private  Session session;
    private RecyclerView recyclerView1,recyclerView2;
    private LinearLayoutManager linearLayoutManager1,linearLayoutManager2;

    /**
     * Backs adapter1. The positions reported by forDocumentDownload index this list, not the
     * server response.
     */
    private ArrayList<SingleDocument> educationDocuments = new ArrayList<>();
    private ArrayList<SingleDocument> othersDocuments = new ArrayList<>();
    private DocumentAdepter adapter1,adapter2;
    private RecyclerViewInterface6 recyclerViewInterface;
    private Button back;
    /**
     * Filled from the "education" dropdown data in the public data and used to turn education_id
     * into a Bengali degree name.
     */
    private ArrayList <PublicData11> degreeList = new ArrayList<>();
    /**
     * Filled only by getSkillList with entries of type "course" and used to turn course_id into an
     * English name.
     */
    private ArrayList <PublicData11> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        loader = new loadingDialog(this);
        loader.startLoadingDialog();

        context = this;
        newUserInfo = getIntent().getParcelableExtra("info");
        apiCall = new ApiCall(this);
        session = new Session(this);
        recyclerView1 = findViewById(R.id.recycler_view_);
        recyclerView2 = findViewById(R.id.recycler_view2_);
        back = findViewById(R.id.back);
        linearLayoutManager1 = new LinearLayoutManager(this);
        // With stackFromEnd set, a short list sits at the bottom of its view. Items keep their
        // order because reverseLayout is false.
        linearLayoutManager1.setStackFromEnd(true);
        linearLayoutManager1.setReverseLayout(false);
        recyclerView1.setLayoutManager(linearLayoutManager1);
        linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setStackFromEnd(true);
        linearLayoutManager2.setReverseLayout(false);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        // Starts the course chain: getSkillList, then loadCourseDocuments. loadCourseDocuments needs
        // courseList filled to resolve course names, and it is only called from getSkillList's
        // response.
        getSkillList();
        recyclerViewInterface = new RecyclerViewInterface6() {

            @Override
            public void onItemClick(int position, int mark) {

            }

            @Override
            public void forDocumentDownload(int position, int type) {
                // Type 1 reads from educationDocuments and type 2 from othersDocuments, matching
                // the flag each DocumentAdepter was built with. For example, position 2 in the
                // course list downloads as "others_course2.pdf".
                if(type == 1){
                    downloadDocument(educationDocuments.get(position).getUrl(),"education"+position);
                }
                else if(type == 2){
                    downloadDocument(othersDocuments.get(position).getUrl(),"others_course"+position);

                }
            }
        };
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // When isPublicDataExpire returns true, stored public data is used directly. Otherwise the
        // first response element is passed to setPUBLIC_DATA before loadEducationDocuments runs.
        if(newUserInfo.isPublicDataExpire(context)){
            loadEducationDocuments();
        }else {
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray response) {

                    JSONObject object = new JSONObject();

                    try {
                        // If the response has no element at index 0, the empty object created
                        // above is stored instead.
                        object = response.getJSONObject(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    session.setPUBLIC_DATA(object);
                    loadEducationDocuments();
                }

                @Override
                public void onError(VolleyError e) {
                    // On a network error the education list stays empty and the user sees a retry
                    // message.
                    loader.endLoadingDialog();
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            }, newUserInfo.getTempHeaders(context), session.getPUBLIC_DATA_URL());
        }


    }

    public void loadEducationDocuments(){
        JSONObject object = new JSONObject();

        try {
            // If the stored public data is not valid JSON, the object stays empty before it is
            // passed to getDropDownData.
            object = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        degreeList = newUserInfo.getDropDownData(object,"education");
        // Asks for every column of the user_education rows whose user_id equals the session's user
        // id.
        String url1 = session.getSERVER_ENDPOINT()+"user_education?select=*&user_id=eq."+session.getUSER_ID();
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Whichever of loadEducationDocuments or loadCourseDocuments answers first closes the
                // shared dialog, with rows or without.
                loader.endLoadingDialog();
                // An empty response leaves recyclerView1 without an adapter, so the education
                // section shows nothing.
                if(response.length()>0){
                    for(int i=0;i<response.length();i++){
                        JSONObject object = new JSONObject();
                        String degree_name="";
                        String url="";
                        try {
                            object = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // degree_name stays "" when education_id is missing or matches no
                            // entry in degreeList.
                            int degree_id = object.getInt("education_id");
                            for(PublicData11 p : degreeList){
                                if(p.getId()==degree_id){
                                    degree_name = p.getNameBN();
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // org.json returns a JSON null as the text "null", so that value, an
                            // empty string and a missing key (which throws) all leave url as "".
                            if(object.getString("certificate_url")!=null && !object.getString("certificate_url").equals("null") && !object.getString("certificate_url").equals(""))
                                url = object.getString("certificate_url");
                            else
                                url ="";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Rows without a URL are skipped, so a list position can differ from the
                        // index in the response.
                        if(url!=null && !url.equals("null") && !url.equals("") &&!url.isEmpty())
                            educationDocuments.add(new SingleDocument(degree_name,url));
                    }
                    adapter1 = new DocumentAdepter(educationDocuments,context,recyclerViewInterface,1);
                    recyclerView1.setAdapter(adapter1);
                }
            }

            @Override
            public void onError(VolleyError e) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, newUserInfo.getTempHeaders(context), url1);
    }


    /**
     * Loads the user's course certificates and names them with the English name from courseList. An
     * unknown course_id gives an empty name.
     */
    public void loadCourseDocuments(){
        String url1 = session.getSERVER_ENDPOINT()+"user_courses?select=*&user_id=eq."+session.getUSER_ID();
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                loader.endLoadingDialog();
                if(response.length()>0){
                    for(int i=0;i<response.length();i++){
                        JSONObject object = new JSONObject();
                        String course_name="";
                        String url="";
                        try {
                            object = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // course_name stays "" when course_id is missing or is not in
                            // courseList.
                            int id = object.getInt("course_id");
                            Log.i("TAG", "course details: "+id);
                            for(PublicData11 p: courseList){
                                if(p.getId() == id){
                                    course_name = p.getNameEN();
                                    break;
                                }
                            }
                            Log.i("TAG", "course details: "+course_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Course rows keep their link in cert_url, not certificate_url. A JSON
                            // null arrives as "null" and is dropped by the check below.
                            url = object.getString("cert_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(url!=null && !url.equals("null") && !url.equals("") &&!url.isEmpty())
                            othersDocuments.add(new SingleDocument(course_name,url));

                    }
                    // Flag 2 makes taps in this list resolve against othersDocuments.
                    adapter2 = new DocumentAdepter(othersDocuments,context,recyclerViewInterface,2);
                    recyclerView2.setAdapter(adapter2);
                }
            }
            @Override
            public void onError(VolleyError e) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, newUserInfo.getTempHeaders(context), url1);
    }

    public void downloadDocument(String url,String filename){
        Log.i("TAG", "downloadDocument: "+url);
        Uri target = Uri.parse(url);
        // The access token is appended to the URL with no separator, and only when the URL's
        // scheme and host match the server endpoint. URLs on other hosts are downloaded unchanged.
        Uri uri = isServerUrl(target) ? Uri.parse(url+session.getACCESS_TOKEN()) : target;
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The name is given .pdf for both the title and the file saved in the public Downloads
        // folder.
        request.setTitle(filename+".pdf");
        request.setMimeType("application/pdf");
        request.allowScanningByMediaScanner();
        request.setAllowedOverMetered(true);
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename+".pdf");
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is not kept. DownloadManager carries out the download apart
        // from this activity.
        downloadManager.enqueue(request);
    }

    private boolean isServerUrl(Uri uri) {
        Uri server = Uri.parse(session.getSERVER_ENDPOINT());
        return uri.getHost() != null && uri.getHost().equalsIgnoreCase(server.getHost())
                && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(server.getScheme());
    }

    /**
     * Fetches the skill and course list in display_serial order and keeps only entries of type
     * "course". loadCourseDocuments runs only when this response is non-empty.
     */
    public void getSkillList(){
        // Ordering by display_serial ascending keeps courseList in display order.
        String url1 = session.getSERVER_ENDPOINT()+"skill_course_list?select=*&order=display_serial.asc";


        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {

                // An empty response means loadCourseDocuments is never called, so the course list
                // stays blank.
                if(response.length()>0){
                    for(int i=0;i<response.length();i++){
                        JSONObject single = new JSONObject();

                        try {
                            single = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // These defaults stay when a field is missing. A missing type leaves "",
                        // so the entry is skipped below.
                        int id = 0;
                        int display_serial = 0;
                        String skill_course_name="";
                        String type = "";


                        try {
                            id = single.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            display_serial = single.getInt("display_serial");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            skill_course_name = single.getString("skill_course_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            type = single.getString("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Entries of any other type, such as skills, are dropped.
                        if(type.equals("course")){
                            courseList.add(new PublicData11(id,skill_course_name,type,display_serial));
                        }
                    }
                    // Called once, after the loop, so every course name lookup sees the full
                    // courseList.
                    loadCourseDocuments();
                }
            }

            @Override
            public void onError(VolleyError e) {
                // Ends the shared dialog even while the education request may still be pending.
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, newUserInfo.getTempHeaders(this), url1);
    }




}
