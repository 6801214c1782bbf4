/*
 * Loads the signed-in user's references from the server's user_reference table, shows them in an
 * editable list and, on next, replaces the stored rows by deleting every row for the user and then
 * posting the whole list again. The list in `references` is shared: the adapter reads it, and
 * `referenceListener` writes each field edit back into it, so the upload sends what the user
 * typed. The loading dialog opened in onCreate closes when the GET either builds the adapter or
 * fails. The adapter exists only after that GET answers, inside initAdapter. Intent flags decide
 * where next, skip and close lead.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import f1.ContactDialog;
import f1.ReferenceListener;

import h1.ReferenceAdapter2;

import i1.ReferenceItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reference extends BaseActivity {


    private Button backButton;
    private loadingDialog loadingDialog;
    private TextView nextButton, skipButton;
    private ApiCall apiClient;
    private Session session;
    /**
     * Read from intent extras in onCreate and false when absent; the first three are forwarded to
     * CvPreview, and isFromCvPreview only changes labels and the skip target here.
     */
    private boolean isFromCvMaker = false, isFromJobApply = false, isFromResume = false, isFromCvPreview = false;
    private new_user_info userInfo;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReferenceAdapter2 adapter;
    /**
     * Backing list for the adapter and source for the upload; onReferencesChanged can replace it
     * with the list the adapter hands back.
     */
    private ArrayList<ReferenceItem> references = new ArrayList<>();
    private ReferenceListener referenceListener;
    private ImageView helpLine;
    private Button closeButton;
    private RelativeLayout addMoreLayout, bottomBar, referenceLayout;
    private EventManager analytics;

    /**
     * The loading dialog is shown first, and every path must dismiss it. The invalid branch
     * dismisses it here. A delete error dismisses it in its own callback. On success,
     * uploadReferences dismisses it in both of its callbacks.
     */
    private void saveReferences() {
        loadingDialog.startLoadingDialog();

        if (isDataValid()) {

            // The upload starts only after the delete succeeds against this user's
            // user_reference rows. If the delete fails, nothing is posted.
            apiClient.deleteRequest(new ApiCall.DeleteListener() {
                @Override
                public void onError(VolleyError error) {
                    loadingDialog.endLoadingDialog();
                }

                @Override
                public void onResponse() {
                    uploadReferences();
                }
            }, userInfo.getTempHeaders(this), session.getSERVER_ENDPOINT() + "user_reference?user_id=eq." + session.getUSER_ID());
        } else {
            loadingDialog.endLoadingDialog();
            userInfo.toast(this, "Data must not be empty.");
        }
    }


    /**
     * Ends the dialog started in onCreate, then builds the adapter over the current list and the
     * listener, so the listener must already be assigned when the GET returns.
     */
    public void initAdapter() {
        loadingDialog.endLoadingDialog();
        adapter = new ReferenceAdapter2(referenceListener, references, this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Fetches all columns of this user's rows, filtered by user_id, and turns each row into a
     * ReferenceItem.
     */
    public void loadReferences() {
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        // Starts as an empty object so that, if the row cannot be read, every
                        // lookup below fails and the item is still added with id 0 and empty
                        // strings.
                        JSONObject object = new JSONObject();
                        try {
                            object = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each field has its own try, so one missing key leaves only that field at
                        // its default (0 or "") and the rest are still read.
                        int id = 0;
                        try {
                            id = object.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String refName = "";
                        try {
                            refName = object.getString("ref_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String companyName = "";
                        try {
                            companyName = object.getString("company_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String designation = "";
                        try {
                            designation = object.getString("ref_designation");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String phone = "";
                        try {
                            phone = object.getString("phone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String email = "";
                        try {
                            email = object.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        references.add(new ReferenceItem(id, refName, companyName, designation, phone, email));

                    }
                }
                // Runs for an empty response too, so the dialog closes and an empty list is shown.
                initAdapter();

            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.endLoadingDialog();
                userInfo.toast(Reference.this, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                // A failed load closes this screen instead of showing a list that could later
                // overwrite the stored rows.
                finish();
            }
        }, userInfo.getTempHeaders(this), session.getSERVER_ENDPOINT() + "user_reference?select=*&user_id=eq." + session.getUSER_ID());
    }

    /**
     * CLEAR_TOP removes the activities above an existing CvPreview, this one included;
     * is_from_cv_preview is not forwarded.
     */
    public void openCvPreview() {
        startActivity(new Intent(this, CvPreview.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).
                putExtra("is_from_cv_maker", isFromCvMaker).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_resume", isFromResume));
    }

    /**
     * Sends one JSON array in a single POST, one object per list entry, for example two entries
     * give two objects that share the session's user_id.
     */
    public void uploadReferences() {
        JSONArray jsonArray = new JSONArray();


        for (int i = 0; i < references.size(); i++) {
            HashMap<String, String> params = new HashMap<>();

            // The item id is not sent, so the rows created here are new rows replacing the ones
            // the preceding delete removed.
            params.put("user_id", session.getUSER_ID());
            params.put("ref_name", references.get(i).getRefName());
            params.put("company_name", references.get(i).getCompanyName());
            params.put("ref_designation", references.get(i).getDesignation());
            params.put("phone", references.get(i).getPhone());
            params.put("email", references.get(i).getEmail());

            JSONObject jsonObject = new JSONObject(params);
            jsonArray.put(jsonObject);
        }

        // Runs only from the delete's success callback, so the table is already empty for this
        // user when these rows arrive; an empty list posts an empty array.
        apiClient.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError error) {
                loadingDialog.endLoadingDialog();
                userInfo.toast(Reference.this, "Something went wrong. Please try again later.");
            }

            @Override
            public void onResponse(JSONArray response) {
                loadingDialog.endLoadingDialog();
                // Moves on to the preview only after the server accepts the rows.
                openCvPreview();
            }

        }, userInfo.getTempHeaders(this), jsonArray, session.getSERVER_ENDPOINT() + "user_reference");

    }

    private boolean isDataValid() {

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        // Started before any network call; initAdapter or the load error callback ends it.
        loadingDialog = new loadingDialog(this);
        loadingDialog.startLoadingDialog();
        userInfo = getIntent().getParcelableExtra("info");
        apiClient = new ApiCall(this);
        session = new Session(this);
        analytics = new EventManager(this);
        // Each extra is read separately with a false default, so a missing key leaves its flag
        // false.
        try {
            isFromCvMaker = getIntent().getBooleanExtra("is_from_cv_maker", false);
        } catch (Exception e) {

        }
        try {
            isFromJobApply = getIntent().getBooleanExtra("is_from_job_apply", false);
        } catch (Exception e) {

        }
        try {
            isFromResume = getIntent().getBooleanExtra("is_from_resume", false);
        } catch (Exception e) {

        }

        try {
            isFromCvPreview = getIntent().getBooleanExtra("is_from_cv_preview", false);
        } catch (Exception e) {

        }


        skipButton = findViewById(R.id.skip);
        nextButton = findViewById(R.id.next);
        helpLine = findViewById(R.id.help_line);
        addMoreLayout = findViewById(R.id.add_more);
        backButton = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recycler_view_);
        bottomBar = findViewById(R.id.bottom_bar);
        closeButton = findViewById(R.id.close);
        referenceLayout = findViewById(R.id.reference_layout);

        // Opened from the preview, so next is relabelled, close is hidden, and skip (see its
        // listener) returns instead of moving forward.
        if (isFromCvPreview) {
            nextButton.setText("সেইভ করুন");
            closeButton.setVisibility(View.INVISIBLE);
            skipButton.setText("পেছনে");
        }

        layoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, keeping the last items, such as one just added, in view.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(layoutManager);


        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", session.getUSER_ID());
        bundle.putString("ACTIVITY", "page view");
        analytics.saveEvent("reference", bundle);


        // Adapter callbacks that keep `references` in step with the list items.
        referenceListener = new ReferenceListener() {
            @Override
            public void onReferencesChanged(int position, ArrayList<ReferenceItem> referenceArrayList) {
                references = referenceArrayList;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFieldChanged(int position, String value, int fieldType) {

                // fieldType 1 to 5 picks the field to set; any other value is ignored.
                if (fieldType == 1) {
                    references.get(position).setRefName(value);
                } else if (fieldType == 2) {
                    references.get(position).setCompanyName(value);
                } else if (fieldType == 3) {
                    references.get(position).setDesignation(value);
                } else if (fieldType == 4) {
                    references.get(position).setPhone(value);
                } else if (fieldType == 5) {
                    references.get(position).setEmail(value);
                }

            }
        };

        // Called after the listener exists so initAdapter can hand it to the adapter.
        loadReferences();


        addMoreLayout.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("ACTIVITY", "add more clicked");
            analytics.saveEvent("reference", b);

            // Adds a blank entry at the end; it is uploaded with whatever fields the user fills
            // in.
            references.add(new ReferenceItem());
            adapter.notifyDataSetChanged();
        });

        helpLine.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("FROM", "Reference");
            b.putString("ACTIVITY", "Help line clicked");
            analytics.saveEvent("help_line", b);
            new ContactDialog(this, this).show();
        });


        backButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("ACTIVITY", "Back button clicked");
            analytics.saveEvent("reference", b);
            onBackPressed();
        });

        nextButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("STAGE", "Reference");
            b.putString("ACTIVITY", "next");
            analytics.saveEvent("cv_maker", b);
            saveReferences();
        });

        closeButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("STAGE", "Reference");
            b.putString("ACTIVITY", "close");
            analytics.saveEvent("cv_maker", b);

            // From a job application, returns to resume over a cleared stack; otherwise profile2
            // starts as the root of a fresh task, clearing every screen behind it.
            if (isFromJobApply) {
                startActivity(new Intent(Reference.this, resume.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).
                        putExtra("is_from_cv_maker", false).putExtra("is_from_job_apply", isFromJobApply));
            } else {
                startActivity(new Intent(Reference.this, profile2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info", userInfo).
                        putExtra("is_from_cv_maker", false));
            }

        });

        skipButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("USER_ID", session.getUSER_ID());
            b.putString("STAGE", "Reference");
            b.putString("ACTIVITY", "skip");
            analytics.saveEvent("cv_maker", b);
            // From the preview, skip simply goes back; otherwise it opens the preview without
            // saving.
            if (isFromCvPreview) {
                onBackPressed();
            } else {
                openCvPreview();
            }
        });

    }
}
