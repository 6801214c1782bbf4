/*
 * Shows the signed-in user's education records in a read-only list. onCreate wires the views and a
 * click interface whose only active callback downloads a record's certificate. Depending on
 * newUserInfo.isPublicDataExpire, it either uses the public data already cached in the session or
 * fetches and caches it first; either way getData runs next. getData builds degree and university
 * lookup lists from that cache, requests the user's education rows, and falls back to the user's
 * profile row when there are none. Each success path fills educationInformation and ends in
 * addToRecycleView; each network error closes the loading dialog and shows a toast instead.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.EducationInformationAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationInfo extends AppCompatActivity {
    /**
     * Callbacks handed to the adapter; of these, only forDocumentUpload has a body, so every other
     * row interaction does nothing on this screen.
     */
    private RecyclerViewInterface3  recyclerViewInterface;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private TextView editPersonalInfo;
    private Button back;
    /**
     * Id-to-Bengali-name lookup lists built in getData from the cached public data; both are
     * assigned before the education request is sent, so the response loops can search them.
     */
    private ArrayList<PublicData11> universityList, degreeList;
    /**
     * Rows shown by the adapter, appended to by the getData callbacks. forDocumentUpload and
     * downloadDocument index it by adapter position, so a row's position must equal its index
     * here.
     */
    private ArrayList<SingleEducationInformation> educationInformation = new ArrayList<>();
    private EducationInformationAdapter adapter;
    private Context context;
    private Session session;
    private new_user_info newUserInfo;
    private ApiCall apiCall;
    /**
     * Started in onCreate and ended either in addToRecycleView or in an onError callback, so every
     * request path must reach one of them.
     */
    private loadingDialog loader;
    private HandlePDF handlePDF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_info);
        loader = new loadingDialog(this);
        // The dialog goes up before any request is made so the screen stays blocked until data
        // arrives or a request fails.
        loader.startLoadingDialog();
        context = this;


        recyclerView = findViewById(R.id.recycler_view_);
        editPersonalInfo = findViewById(R.id.edit);
        back = findViewById(R.id.back);

        Intent intent = getIntent();
        // The caller must supply the "info" extra: it is used below without a check and passed on
        // unchanged to the edit and profile screens.
        newUserInfo = intent.getParcelableExtra("info");
        apiCall = new ApiCall(this);
        session = new Session(this);
        // The same activity serves as both the Context and the Activity argument.
        handlePDF = new HandlePDF(this, this);

        linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end with a non-reversed layout keeps rows in list order but anchors
        // them to the bottom, so the last record is what shows first.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerViewInterface = new RecyclerViewInterface3() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> educationInformation) {

            }

            @Override
            public void forTextUpdate(int position, String value, int type) {

            }

            @Override
            public void forDocumentUpload(int position, boolean isUpload) {
                        // Downloads only for a display action (isUpload false) with a real URL.
                        // The "null" test is needed because org.json's getString turns a JSON null
                        // into the text "null", which getData stores as the URL.
                        if(!isUpload && !educationInformation.get(position).getDocumentUrl().isEmpty() && !educationInformation.get(position).getDocumentUrl().equals("null"))
                        downloadDocument(position);
            }

            @Override
            public void forCalender(int position) {

            }

            @Override
            public void forEducation(int position, View view) {

            }
            @Override
            public void forCheckBox(int position, ArrayList<SingleEducationInformation> educationInformation) {

            }

            @Override
            public void forUniversity(int position, View view) {

            }
        };


        back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the overridden onBackPressed, so this button also opens
                    // profile2.
                    onBackPressed();
                }
            });


        editPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with the same user object; this screen is not refreshed when
                // the editor returns.
                Intent intent = new Intent(EducationInfo.this, EducationInfoEdit.class);
                intent.putExtra("info", newUserInfo);
                startActivity(intent);

            }
        });


        // A true result uses the session's cached public data at once; otherwise the public data
        // URL is fetched before getData can build its lookup lists.
        if (newUserInfo.isPublicDataExpire(context))
            getData();
        else {
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray response) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Only the first array element is kept; if it cannot be read, an empty
                        // object is cached and the lookup lists are built from it.
                        jsonObject = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stored before getData runs, because getData reads the public data back from
                    // the session rather than taking it as a parameter.
                    session.setPUBLIC_DATA(jsonObject);
                    getData();



                }

                @Override
                public void onError(VolleyError error) {
                    loader.endLoadingDialog();
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            }, newUserInfo.getTempHeaders(context), session.getPUBLIC_DATA_URL());
        }
    }


    /**
     * Builds the lookup lists from the cached public data, then loads the user's education rows
     * from the user_education table. When no rows come back, it loads the user_profile row instead
     * and turns its education and university ids into placeholder records. Results are appended to
     * educationInformation and handed to addToRecycleView.
     */
    public void getData() {
        JSONObject response = new JSONObject();
        try {
            // Unreadable cached text leaves an empty object, from which getDropDownData builds the
            // lists.
            response = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        universityList = newUserInfo.getDropDownData(response, "university_list");
        degreeList = newUserInfo.getDropDownData(response, "education");


         apiCall.getRequest(new ApiCall.GetListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A non-empty array is parsed as full education records; an empty one
                        // means the user has no education rows yet, so the profile fallback below
                        // runs.
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject = response.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A missing or non-integer field leaves these ids at 0 and the
                                // record is still added.
                                int educationId = 0, id = 0;

                                try {
                                    id = jsonObject.getInt("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String educationName = "";

                                try {
                                    educationId = jsonObject.getInt("education_id");

                                    // Linear search by id; with no match, educationName stays
                                    // empty. For example, education_id 3 with no degree of id 3
                                    // gives "".
                                    for (PublicData11 current : degreeList) {
                                        if (current.getId() == educationId) {
                                            educationName = current.getNameBN();
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                int universityId = 0;
                                String universityName = "";
                                try {
                                    universityId = jsonObject.getInt("university_id");
                                    // Only a positive id is looked up; 0 marks a school-level
                                    // record with no university.
                                    if (universityId > 0) {
                                        for (PublicData11 current : universityList) {
                                            if (current.getId() == universityId) {
                                                universityName = current.getNameBN();
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String schoolName = "";

                                try {
                                    schoolName = jsonObject.getString("school_name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String subject = "";
                                try {
                                    subject = jsonObject.getString("subject");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String endDate = "";
                                try {
                                    // A missing key makes getString throw, and the null and empty
                                    // checks skip blank values; both leave endDate empty. A value
                                    // like "2021-06-30" is reformatted to "30/06/2021", and a
                                    // parse failure also leaves it empty.
                                    if (jsonObject.getString("end_date") != null && !jsonObject.getString("end_date").equals("null") && !jsonObject.getString("end_date").equals("")) {
                                        String inputDateString = jsonObject.getString("end_date");

                                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                        SimpleDateFormat desiredDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                        try {
                                            Date date = inputDateFormat.parse(inputDateString);

                                            endDate = desiredDateFormat.format(date);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String downloadUrl = "";
                                try {
                                    // Stored exactly as received, including the text "null", which
                                    // forDocumentUpload filters out later.
                                    downloadUrl = jsonObject.getString("certificate_url");
                                    Log.i("TAG", "downloadDocument: " + downloadUrl);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                boolean isOngoing = false;
                                try {
                                    // Defaults to false when the key is missing or not a boolean.
                                    isOngoing = jsonObject.getBoolean("is_ongoing");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Id 0 takes the school-name constructor; any other id takes the
                                // university id and looked-up name instead.
                                if (universityId == 0)
                                    educationInformation.add(new SingleEducationInformation(id, educationId, educationName, endDate, subject, schoolName, downloadUrl, isOngoing));
                                else
                                    educationInformation.add(new SingleEducationInformation(id, educationId, educationName, endDate, subject, universityId, universityName, downloadUrl, isOngoing));
                            }
                            // The list is attached once, after every row has been parsed, which
                            // also closes the loading dialog.
                            addToRecycleView();
                        } else {
                            // Fallback source: the user's profile row, filtered by the same user
                            // id.
                            apiCall.getRequest(new ApiCall.GetListener() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // An empty profile response adds nothing, but addToRecycleView
                                    // still runs, so the dialog closes on an empty list.
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject = response.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        String educationName = "";
                                        int educationId = 0;
                                        try {
                                            // The profile row names the degree field "education",
                                            // not "education_id" as in user_education.
                                            educationId = jsonObject.getInt("education");
                                            for (PublicData11 current : degreeList) {
                                                if (current.getId() == educationId) {
                                                    educationName = current.getNameBN();
                                                    break;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        int universityId = 0;
                                        String universityName = "";
                                        try {
                                            universityId = jsonObject.getInt("university_id");
                                            if (universityId > 0) {
                                                for (PublicData11 current : universityList) {
                                                    if (current.getId() == universityId) {
                                                        universityName = current.getNameBN();
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        // Placeholder records have id 0, empty end date, subject,
                                        // school and certificate URL, and are not ongoing; a zero
                                        // or negative university id is treated as having no
                                        // university.
                                        if (universityId <= 0)
                                            educationInformation.add(new SingleEducationInformation(0, educationId, educationName,"","","","",false));

                                        else
                                            educationInformation.add(new SingleEducationInformation(0, educationId, educationName,"","",universityId,universityName,"",false));

                                    }
                                    addToRecycleView();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    loader.endLoadingDialog();
                                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                                }
                            }, newUserInfo.getTempHeaders(EducationInfo.this), session.getSERVER_ENDPOINT() + "user_profile?select=*&user_id=eq." + session.getUSER_ID());

                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        loader.endLoadingDialog();
                        newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                    }
                }, newUserInfo.getTempHeaders(context), session.getSERVER_ENDPOINT() + "user_education?select=*&user_id=eq." + session.getUSER_ID());

            }

    /**
     * Ends the loading dialog and builds a new adapter over the shared list; the first argument
     * passes false to the adapter.
     */
    public void addToRecycleView() {
        loader.endLoadingDialog();
        adapter = new EducationInformationAdapter(false, educationInformation, context, recyclerViewInterface);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen, and a fresh profile2 is then started with the
        // user object, so back always lands on a new profile screen.
        super.onBackPressed();
        Intent intent =  new Intent(this, profile2.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }


    public void downloadDocument(int position) {
            // The session's access token is appended directly to the stored URL text, and the file
            // is named from the row position, e.g. position 2 gives "education2.pdf".
            handlePDF.DownloadPdf(educationInformation.get(position).getDocumentUrl()+session.getACCESS_TOKEN(), "education"+position+".pdf");
        }
    }
