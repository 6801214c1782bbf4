/*
 * Profile screen: it shows the signed-in user's phone, picture, referral link and referral count,
 * and opens the screens that edit each part of the profile. onCreate starts a loading dialog,
 * sends several independent requests whose listeners fill views when each reply arrives, and wires
 * click handlers. Every edit screen gets the same new_user_info parcel this activity received as
 * "info". A picked profile image comes back through onActivityResult, which shows it and uploads
 * it. The static loadContactInfo stores the help line in the session, and the CV popup reads it
 * from there.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.github.drjacky.imagepicker.ImagePicker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profile2 extends AppCompatActivity {

    private TextView editProfilePicture,phoneNo;
    private ImageView profileImage;
    private Button back;
    private LinearLayout educationInfo,jobFindInfo,pre_exp,skills,documents,cv;
    private RelativeLayout createCv;
    private ApiCall apiCall;
    private loadingDialog loader;
    private Button sendRefer;
    private TextView referLink,referCount;
    /**
     * Parcel read from the launching intent under "info"; request headers, logout logging and
     * every edit screen depend on it, so the intent is expected to carry it.
     */
    private new_user_info newUserInfo;
    private TextView logout;
    private Session session;
    private EventManager manager;
    /**
     * Counts getReferLink calls for this instance and is never reset.
     */
    private int tried=0;
    private LinearLayout personalInfo;
    /**
     * A new sheet is built on each tap of the create-CV card and kept here.
     */
    private BottomSheetDialog popUP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile2);

        newUserInfo = getIntent().getParcelableExtra("info");
        session = new Session(profile2.this);

        loader = new loadingDialog(profile2.this);
        loader.startLoadingDialog();

        // Used only to record the logout event.
        manager = new EventManager(profile2.this);

        editProfilePicture = findViewById(R.id.edit);
        phoneNo = findViewById(R.id.phone_no);
        profileImage = findViewById(R.id.profile_img);
        back = findViewById(R.id.back);
        educationInfo = findViewById(R.id.education_info);
        pre_exp = findViewById(R.id.pre_exp);
        skills = findViewById(R.id.skills);
        jobFindInfo = findViewById(R.id.job_find_info);
        documents = findViewById(R.id.documents);
        sendRefer = findViewById(R.id.send_ref_code);
        referCount = findViewById(R.id.refer_count);
        apiCall = new ApiCall(profile2.this);
        cv = findViewById(R.id.resume);
        createCv = findViewById(R.id.create_cv_card);
        logout = findViewById(R.id.logout);

        getReferLink();
        getReferCount();
        referLink =findViewById(R.id.ref_link);
        sendRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareLink = new Intent(Intent.ACTION_SEND);
                shareLink.setType("text/plain");
                String summary = referLink.getText().toString();
                shareLink.putExtra(Intent.EXTRA_TEXT, "Download this App");
                // Intent extras keep one value per key, so this replaces the text above and only
                // the link is shared.
                shareLink.putExtra(Intent.EXTRA_TEXT, summary);
                startActivity(Intent.createChooser(shareLink,"Share Referral Link"));
            }
        });

        // The loading dialog is ended only after the contact info has been parsed and stored.
        loadContactInfo(profile2.this, newUserInfo, () -> loader.endLoadingDialog());

        createCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUP = new BottomSheetDialog(profile2.this,R.style.BottomSheetStyle);

                popUP.setContentView(R.layout.contact_info_popup);
                popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                popUP.show();
                // Dragging cannot hide the sheet; a tap outside still cancels it.
                popUP.getBehavior().setHideable(false);
                popUP.setCanceledOnTouchOutside(true);
                BottomSheetBehavior behavior = popUP.getBehavior();
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                // With the sheet expanded, collapse skipped and the peek set to the full screen
                // height, the sheet opens at full size.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

                TextView phone_call = popUP.findViewById(R.id.phone);
                TextView facebook_page_visit = popUP.findViewById(R.id.fb_page);

                // Reads the phone stored by loadContactInfo; a tap before that request finishes
                // shows whatever the session held before.
                phone_call.setText(session.getCONTACT_PHONE());

                facebook_page_visit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new VisitLink(profile2.this,profile2.this, Uri.parse(session.getCONTACT_PAGE())).showUrlData();
                    }
                });
                phone_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + session.getCONTACT_PHONE())));
                    }
                });
            }
        });


    logout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The session is cleared first; the logged user id comes from the parcel, not from the
            // session, so it is still available.
            session.removeSession();

            Bundle params=new Bundle();
            params.putString("USER_ID",newUserInfo.getUser_id());
            manager.saveEvent("Logout",params);

            Intent intent = new Intent(profile2.this, MainActivity.class);
            // Clearing the task removes this screen and everything under it, so back from the main
            // screen cannot return to a logged-out profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    });

        personalInfo = findViewById(R.id.personal_info);

        jobFindInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,JobFindInfoEdit.class).putExtra("info",newUserInfo));
            }
        });

        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this, resume.class).putExtra("info",newUserInfo));
            }
        });

        documents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,Documents.class).putExtra("info",newUserInfo));
            }
        });

        personalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,PersonalInfoEdit.class).putExtra("info",newUserInfo));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //pick, crop and compress the profile image
                ImagePicker.Companion.with(profile2.this)
                        .crop(220f, 220f)
                        .compress(500)
                        .start();
            }
        });

        educationInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,EducationInfoEdit.class).putExtra("info",newUserInfo));
            }
        });

        pre_exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,PreviousExperienceEdit.class).putExtra("info",newUserInfo));
            }
        });
        skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(profile2.this,SkillsInfoEdit.class).putExtra("info",newUserInfo));
            }
        });

            // This local ApiCall hides the field of the same name for this request only.
            ApiCall apiCall = new ApiCall(profile2.this);

            // Reads the user_profile row for the session's user and shows its "username" as the
            // phone number.
            apiCall.getRequest(new ApiCall.GetListener() {
                @Override
                public void onError(VolleyError error) {
                    newUserInfo.toast(profile2.this,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }

                @Override
                public void onResponse(JSONArray response) {

                    JSONObject object = new JSONObject();
                    try {
                        // With an empty reply this throws and object stays an empty JSONObject;
                        // getString then throws too, both are caught, and the phone view is left
                        // unchanged.
                        object = response.getJSONObject(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        phoneNo.setText(object.getString("username"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },newUserInfo.getTempHeaders(profile2.this),session.getSERVER_ENDPOINT()+"user_profile?select=*&user_id=eq."+session.getUSER_ID());
        // Body for the signed-URL request: the link returned for the stored profile image stays
        // valid for 3600 seconds.
        HashMap<String,Integer> expires = new HashMap<>();
        expires.put("expiresIn" , 3600);

        // On error, or when no signed URL is returned, profileImage keeps its layout image.
        apiCall.postRequest(new ApiCall.PostListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onResponse(JSONObject object) {

                String url = null;
                try {
                    url = object.getString("signedURL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (url != null && !url.isEmpty()){
                    // The returned signedURL is a path under storage/v1, so a reply of "/x" is
                    // loaded from SERVER_URL + "storage/v1/x".
                    url = BuildConfig.SERVER_URL + "storage/v1" + url;
                    Picasso.get().load(url).into(profileImage);
                }
            }
        }, newUserInfo.getTempHeaders(profile2.this), expires, newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/profile/profile_image.jpg");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current image untouched.
        if (resultCode == Activity.RESULT_OK) {
            //Image Uri will not be null for RESULT_OK
            Uri fileUri = data.getData();
            // Padding is dropped so the picked photo fills the view.
            profileImage.setPadding(0,0,0,0);
            profileImage.setImageURI(fileUri);
            UploadPictureInServer uploadPictureInServer = new UploadPictureInServer(profile2.this, profile2.this,new File(fileUri.getPath()));

            // "1" marks that an image is already on the server, so it is replaced; otherwise it is
            // inserted and the flag set, so a second pick on this screen updates instead of
            // inserting again.
            if (newUserInfo.getProfile_pic().equals("1")){
                uploadPictureInServer.updateImage();
            }
            else {
                uploadPictureInServer.insertImage();
                newUserInfo.setProfile_pic("1");
            }
        }
    }

    /**
     * Fetches the user's referral link into referLink. If no row exists yet, it asks ReferralLink
     * to create one, which queries again once it is stored. The tried counter caps this at 3 requests per activity
     * instance, so repeated empty responses cannot recurse forever.
     */
    public void getReferLink(){
        if (tried < 3){
            tried++;
        }
        else return;

        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(JSONArray response) {
                // A row means a link already exists; none means ReferralLink must create one.
                if (response.length()>0){
                    try {
                        referLink.setText(response.getJSONObject(0).getString("refer_link"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // This local name hides the referLink TextView only inside this branch.
                    ReferralLink referLink = new ReferralLink(profile2.this, session.getUSER_ID(), newUserInfo);
                    referLink.createLink();
                }
            }
        },newUserInfo.getTempHeaders(profile2.this),
                session.getSERVER_ENDPOINT()
                        +"refer_links?select=refer_link&user_id=eq."+session.getUSER_ID());
    }

    /**
     * Calls the get_referral_count_v3 function with a one-element array holding {"user_id_data":
     * user id} and shows refer_count from the first row after a fixed label. A reply of
     * [{"refer_count":4}] shows the label followed by 4; an empty reply, or a row without
     * refer_count, shows 0. On a network error the view is not touched.
     */
    public void getReferCount(){
        JSONObject object = new JSONObject();
        try {
             object.put("user_id_data",session.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        apiCall.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(JSONArray response) {

                int count = 0;
                if (response.length()>0){
                    try {
                        count =  response.getJSONObject(0).getInt("refer_count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                referCount.setText("রেফারড সংখ্যা - "+count);
            }
        }, newUserInfo.getTempHeaders(profile2.this), array, BuildConfig.SERVER_URL + "rest/v1/rpc/get_referral_count_v3");
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the home screen is then started as the only entry in a new
        // task, carrying the current parcel, so back from the profile always lands on a fresh
        // home.
        super.onBackPressed();
        startActivity(new Intent(profile2.this, home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",newUserInfo));
    }

    /**
     * Stores the help line (phone, e-mail, Facebook page) from app_settings in the session, then
     * runs stored. f1.ContactDialog loads it this way where no screen has stored it yet.
     */
    public static void loadContactInfo(final Context context, new_user_info newUserInfo, final Runnable stored) {
        // Built from the given context, so this works from any screen without a profile2 instance.
        final Session session = new Session(context);
        new ApiCall(context).getRequest(new ApiCall.GetListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(JSONArray response) {
                JSONArray settingsData = new JSONArray();
                String phone,facebookLink,email;
                try {
                    // The first row's settings_data must list phone, e-mail and Facebook link at
                    // positions 0, 1 and 2 in that order; fewer entries or a missing "value"
                    // throws, and then nothing is stored and stored does not run.
                    settingsData = response.getJSONObject(0).getJSONArray("settings_data");
                    phone = settingsData.getJSONObject(0).getString("value");
                    email = settingsData.getJSONObject(1).getString("value");
                    facebookLink = settingsData.getJSONObject(2).getString("value");

                    session.setCONTACT_INFO(email,phone,facebookLink);
                    stored.run();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },newUserInfo.getTempHeaders(context),newUserInfo.getSupabseEndPoint() + "app_settings?select=*&&type=eq.cv_contact_info");
    }
}
