/*
 * Shows the user's previous work experience as a list fetched from the server. A loading dialog
 * opens first, and the code then makes sure public data is in Session. If isPublicDataExpire
 * returns true, the cached copy is used; otherwise it is fetched and stored. Only after that does
 * getData run. getData takes the job type list out of that public data, requests the user's rows
 * from user_experience, and turns each row into a SinglePreviousExperience with formatted dates, a
 * duration label and a job type name. addToRecycleView then closes the dialog and attaches the
 * adapter. The edit button opens PreviousExperienceEdit, and back goes to profile2.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.PreviousExperienceAdapter;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SinglePreviousExperience;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviousExperience extends AppCompatActivity {

    /**
     * Job type entries taken from the cached public data. getData uses them to turn each
     * experience's job_type_id into a display name.
     */
    private ArrayList<PublicData11> workTypeList;
    private Context context;
    private RecyclerView recyclerView;
    private PreviousExperienceAdapter adapter;
    /**
     * Created once with the activity. Only getData's response handler fills it, and the list is
     * handed to the adapter as is.
     */
    private ArrayList<SinglePreviousExperience> previousExperiences = new ArrayList<>();
    private new_user_info newUserInfo;
    private Button back;
    private TextView edit;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewInterface4 recyclerViewInterface;
    private ApiCall apiCall;
    private Session session;
    /**
     * Opened at the start of onCreate. It is closed in addToRecycleView on success or in either
     * onError handler, so every request path that completes ends it.
     */
    private loadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_experience);

        loader = new loadingDialog(PreviousExperience.this);
        loader.startLoadingDialog();

        context = this;
        recyclerView = findViewById(R.id.recycler_view_);
        edit = findViewById(R.id.edit);
        back = findViewById(R.id.back);
        newUserInfo = getIntent().getParcelableExtra("info");
        apiCall = new ApiCall(PreviousExperience.this);
        session = new Session(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        // With stackFromEnd and no reverse layout, items keep the server's order, and a list
        // shorter than the screen is anchored to its bottom.
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Every callback is empty, so taps and edits inside the list have no effect here; changes
        // are made in PreviousExperienceEdit instead.
        recyclerViewInterface = new RecyclerViewInterface4() {
            @Override
            public void forCompanyName(int position) {

            }

            @Override
            public void forWorkType(int position, View view) {

            }

            @Override
            public void forCalender(int position, boolean editTextOrCalenderIcon) {

            }

            @Override
            public void forCheckBox(int position, ArrayList<SinglePreviousExperience> previousExperiences) {

            }

            @Override
            public void forTextUpdate(int position, String newText, int type) {

            }

            @Override
            public void onItemClick(int position, ArrayList<SinglePreviousExperience> previousExperiences) {

            }
        };

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviousExperience.this, PreviousExperienceEdit.class).putExtra("info", newUserInfo);
                startActivity(intent);
            }
        });


        // When isPublicDataExpire returns true, the cached public data is used as is. Otherwise it
        // is fetched from getPUBLIC_DATA_URL and saved first, and getData runs only after that
        // save.
        if (newUserInfo.isPublicDataExpire(context)) {
            getData();
        } else {
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onResponse(JSONArray response) {

                    JSONObject resObj = new JSONObject();
                    try {
                        resObj = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stores the first element, which is an empty object if the array was empty or
                    // the element could not be read. getData then reads it back from session.
                    session.setPUBLIC_DATA(resObj);

                    getData();
                }

                // On error, getData never runs, so the list stays empty; the loader is closed and
                // the user told.
                @Override
                public void onError(VolleyError error) {
                    loader.endLoadingDialog();
                    newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            }, newUserInfo.getTempHeaders(context), session.getPUBLIC_DATA_URL());

        }


    }

    public void getData() {
        JSONObject resObj = new JSONObject();

        try {
            // If the stored text is not valid JSON, resObj stays an empty object, and workTypeList
            // becomes whatever getDropDownData returns for it.
            resObj = new JSONObject(session.getPUBLIC_DATA());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        workTypeList = newUserInfo.getDropDownData(resObj, "job_type");

        // The request is filtered by the user id from Session, and all columns are selected for
        // each matching row.
        apiCall.getRequest(new ApiCall.GetListener() {

            @Override
            public void onResponse(JSONArray response) {

                if (response.length() > 0) {
                    // Every element becomes exactly one entry. A missing field keeps its default,
                    // 0 or "", so a malformed element still yields an entry rather than being
                    // dropped.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject resObj = new JSONObject();
                        try {
                            resObj = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int experience_id = 0;
                        try {
                            experience_id = resObj.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String opportunity_type = "";
                        try {
                            opportunity_type = resObj.getString("job_type_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String company_name = "";
                        try {
                            company_name = resObj.getString("company_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String job_role = "";
                        try {
                            job_role = resObj.getString("job_role");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int job_type_id = 0;
                        String job_type = "";
                        try {
                            job_type_id = resObj.getInt("job_type_id");

                            // The first job type with a matching id supplies its getNameBN value.
                            // With no match, or when job_type_id is missing and stays 0 without a
                            // matching entry, job_type stays "".
                            for (PublicData11 singleData : workTypeList) {
                                if (singleData.getId() == job_type_id) {
                                    job_type = singleData.getNameBN();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String start_date = "";
                        try {
                            // Empty strings and the literal "null" are skipped, which leaves
                            // start_date as "". The same rule applies to end_date below.
                            if (resObj.getString("start_date") != null && !resObj.getString("start_date").equals("null") && !resObj.getString("start_date").equals(""))
                                start_date = getAppDate(resObj.getString("start_date"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String end_date = "";
                        try {
                            if (resObj.getString("end_date") != null && !resObj.getString("end_date").equals("null") && !resObj.getString("end_date").equals(""))
                                end_date = getAppDate(resObj.getString("end_date"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        boolean currently_working = false;
                        String duration = "";

                        // For example, a start of "2020-01-15" and an end of "2021-03-10" give "15
                        // January, 2020 - 10 March, 2021" in an English locale. A start alone
                        // gives "15 January, 2020 - Currently Working" and sets currently_working.
                        // With neither date, duration is "" and currently_working is false.
                        if (end_date != null && !end_date.equals("null") && !end_date.equals(""))
                            duration = start_date + " - " + end_date;
                        else if (start_date != null && !start_date.equals("null") && !start_date.equals("")) {
                            duration = start_date + " - Currently Working";
                            currently_working = true;
                        }

                        previousExperiences.add(new SinglePreviousExperience(experience_id, duration, company_name, job_type, job_type_id, start_date, end_date, opportunity_type, job_role, currently_working));
                    }

                    addToRecycleView();

                } else {
                    // An empty result still gets one default-constructed entry, so the adapter has
                    // a row to display.
                    previousExperiences.add(new SinglePreviousExperience());
                    addToRecycleView();
                }

            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, newUserInfo.getTempHeaders(context), session.getSERVER_ENDPOINT() + "user_experience?select=*&user_id=eq." + session.getUSER_ID());

    }

    public void addToRecycleView() {
        // The loader is closed before the adapter is attached. A fresh adapter is built over the
        // whole list each time, and false is passed through to it as given.
        loader.endLoadingDialog();
        adapter = new PreviousExperienceAdapter(previousExperiences, context, recyclerViewInterface, false);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Converts yyyy-MM-dd into the day, the full standalone month name in the default locale, and
     * the year. It returns "" when the text does not parse.
     */
    public String getAppDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd LLLL, yyyy");
        String appDate = "";
        try {
            Date createdAt = dateFormat.parse(date);
            appDate = newDateFormat.format(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return appDate;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then profile2 is started with newUserInfo. Unlike
        // Notifications, no clear-task flags are set, so the rest of the back stack stays.
        super.onBackPressed();

        Intent intent = new Intent(this, profile2.class).putExtra("info", newUserInfo);
        startActivity(intent);
    }
}
