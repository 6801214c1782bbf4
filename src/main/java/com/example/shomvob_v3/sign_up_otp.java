/*
 * Checks the one-time code for the phone number in the "info" extra, then signs the user in and
 * opens the right next screen. Tapping the next button runs a chain of callbacks: otpValidate,
 * then signIn, then the session save, and then the is_new flag picks createNewProfile for new
 * users or checkProfile for others. Both branches end by clearing the task and starting a
 * follow-up screen with the same new_user_info. The resend link posts the phone number again and
 * restarts a 60 second countdown. Text watchers on the four code fields move focus forward and
 * enable the next button only when all four are filled.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sign_up_otp extends AppCompatActivity {
    /**
     * Phone number taken from the "info" extra; it is sent to the resend endpoint and used as the
     * profile username in lookups and inserts.
     */
    String mobile="";
    /**
     * otp holds the four field values joined in order at submit time.
     */
    String validateUrl,resendUrl,otp="";
    TextView mobile_number,otp1,otp2,otp3,otp4;
    Context context;
    Button next,change_number;
    LinearLayout warningLayout;
    TextView warningText;
    TextView resendOtp;
    Session session;
    /**
     * Parcelable user state, filled with tokens after sign-in and passed to every screen this
     * activity starts.
     */
    private new_user_info newUserInfo;
    private ApiCall apiCall;
    loadingDialog loader;
    /**
     * Set from the validation response's is_new and read in the sign-in callback: 1 means sign-up,
     * and any other value means sign-in. If the key is missing it keeps its old value, which
     * starts as 0.
     */
    int isNew = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private EventManager manager ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_otp);

        manager = new EventManager(sign_up_otp.this);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mobile_number=findViewById(R.id.m_number);
        otp1=findViewById(R.id.otp1);
        otp2=findViewById(R.id.otp2);
        otp3=findViewById(R.id.otp3);
        otp4=findViewById(R.id.otp4);
        next=findViewById(R.id.next);
        change_number=findViewById(R.id.change_number);
        warningLayout=findViewById(R.id.warning_layout);
        warningText=findViewById(R.id.warning_text);
        resendOtp=findViewById(R.id.resend_otp_sign_up);
        apiCall = new ApiCall(this);




        // The launching intent must carry an "info" parcelable, because every following line that
        // builds URLs or reads the phone dereferences it.
        newUserInfo = getIntent().getParcelableExtra("info");
        validateUrl=newUserInfo.getAuthEndPoint()+"/otp/validate";
        resendUrl=newUserInfo.getAuthEndPoint()+"/otp/phone?is_retry=0";
        context = getApplicationContext();
        session = new Session(context);
        loader=new loadingDialog(sign_up_otp.this);

        mobile=newUserInfo.getMobile();
        // Shows the stored number with a leading plus, for example "123" becomes "+123".
        mobile_number.setText(String.format("+%s", newUserInfo.getMobile()));

        // The countdown starts as soon as the screen opens, and the resend label only shows its
        // plain text once the timer finishes.
        resendOtpCountDown();
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.startLoadingDialog();
                // The resend body has one key, "phone". It is posted with the temporary headers to
                // the same /otp/phone?is_retry=0 path held in resendUrl.
                HashMap<String,Object> mobileData = new HashMap<>();
                mobileData.put("phone",mobile);
                apiCall.postRequest(new ApiCall.PostListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing the fields fires their text watchers, which call check_enable
                        // and so disable the next button until a new code is typed.
                        otp1.setText("");
                        otp2.setText("");
                        otp3.setText("");
                        otp4.setText("");
                        resendOtpCountDown();
                        loader.endLoadingDialog();

                    }

                    @Override
                    public void onError(VolleyError error) {
                        loader.endLoadingDialog();
                        newUserInfo.toast(sign_up_otp.this, "Something went wrong. Please try again later.");
                    }
                },newUserInfo.getTempHeaders(context),mobileData,newUserInfo.getAuthEndPoint()+"/otp/phone?is_retry=0");
            }
        });

        // Tapping the warning text hides the warning shown after a failed validation.
        warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningLayout.setVisibility(View.INVISIBLE);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.startLoadingDialog();
                // Disabling the button stops a second tap from sending another validation while
                // this one is running.
                next.setEnabled(false);
                // Joins the fields in order, for example "1", "2", "3", "4" gives "1234". A blank
                // field adds nothing, so the code would be shorter than four characters.
                otp=otp1.getText().toString()+otp2.getText().toString()+otp3.getText().toString()+otp4.getText().toString();

                newUserInfo.otpValidate(new new_user_info.VolleyRequestListenerOtp() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                        // On a rejected code the warning is shown and all fields are cleared.
                        // Through the watchers, the next button stays disabled until four values
                        // are entered again.
                        warningLayout.setVisibility(View.VISIBLE);
                        otp1.setText("");
                        otp2.setText("");
                        otp3.setText("");
                        otp4.setText("");
                        loader.endLoadingDialog();
                    }

                    @Override
                    public void onOtpResponse(JSONObject response) {


                        try {
                            // On a JSONException isNew is left unchanged, so a response without
                            // is_new goes down the sign-in branch unless an earlier attempt set it
                            // to 1.
                            isNew = response.getInt("is_new");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        // Sign-in runs only inside a successful validation callback, so tokens are
                        // requested only after the code is accepted.
                        newUserInfo.signIn(new new_user_info.VolleyRequestListenerSignUP() {
                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                                loader.endLoadingDialog();
                                newUserInfo.toast(sign_up_otp.this, "Something went wrong. Please try again later.");
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                // Empty strings and 0 are the fallbacks if parsing fails. Keys are
                                // read in order, so if expires_in is missing, the refresh token
                                // and user id also stay empty even when they are present.
                                String access_token="",user_id="",refreshToken="";
                                int expires_in=0;
                                try {
                                    access_token=response.getString("access_token");
                                    expires_in=response.getInt("expires_in");
                                    JSONObject userDetails = response.getJSONObject("user");
                                    refreshToken=response.getString("refresh_token");
                                    user_id = userDetails.getString("id");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                newUserInfo.setAccess_token(access_token);
                                newUserInfo.setUser_id(user_id);
                                newUserInfo.setExpires_in(expires_in);
                                newUserInfo.setRefreshToken(refreshToken);

                                // Later steps read the user id through session.getUSER_ID()
                                // instead of newUserInfo, so this save has to come before
                                // createNewProfile and updateIsOtpVerified.
                                new Session(context).saveSession(newUserInfo);

                                newUserInfo.checkDeviceRegistrationToken(context);

                                newUserInfo.setFirebaseUserId(sign_up_otp.this,newUserInfo.getUser_id());



                                // New users keep the loading dialog open while createNewProfile
                                // makes its two posts. Existing users close it here, before the
                                // profile lookup starts.
                                if (isNew == 1){

                                    Bundle bundle = new Bundle();
                                    bundle.putString("USER_ID", newUserInfo.getUser_id());
                                    manager.saveEvent("app_sign_up", bundle);


                                    createNewProfile();


                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("USER_ID", newUserInfo.getUser_id());
                                    manager.saveEvent("app_sign_in", bundle);

                                    loader.endLoadingDialog();
                                    checkProfile();


                                }
                            }
                        },context);


                    }
                },context,otp);

            }
        });


        change_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the number entry screen with the same info object. This activity is
                // not finished.
                startActivity(new Intent(sign_up_otp.this,signUp.class).putExtra("info",newUserInfo));
            }
        });

        // Wires the focus-advance and button-enable watchers on the four code fields.
        numberotpmove();

    }



    /**
     * Looks up the user_profile rows whose username equals the phone number, using the server
     * endpoint and temporary headers. It then routes on the first row: no row means a new profile
     * is created, an empty full_name opens basic info, any empty district, division, job_type,
     * work_experience or education opens the others screen, and otherwise home opens.
     */
    public void checkProfile(){
        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Checking profile", "onResponse: I am in 1st check --> "+response.length());
                if (response.length()>0){
                    Log.i("Checking profile", "onResponse: I am in 1st check 2--> ");

                    // If the first row can't be read, data stays an empty object. The key reads
                    // below then throw and are only logged, so no screen is opened from this
                    // response.
                    JSONObject data=new JSONObject();
                    try {
                        data=response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // An unverified profile is flagged verified in a separate request. Routing
                        // below goes on without waiting for its result.
                        if (!data.getBoolean("is_otp_verified")){
                            updateIsOtpVerified();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // With org.json, a JSON null comes back from getString as the text "null",
                        // which is why that string is rejected along with the empty string.
                        if (data.getString("full_name")!=null && !data.getString("full_name").equals("null") && !data.getString("full_name").equals("")){
                            Log.i("Checking profile", "onResponse: I am in 2nd check");

                            // All five fields must pass the same non-empty, not-"null" test before
                            // home is opened. One failing field, for example an empty education,
                            // sends the user to the others-info screen.
                            if (data.getString("district")!=null && !data.getString("district").equals("null") && !data.getString("district").equals("")
                            && data.getString("division")!=null && !data.getString("division").equals("null") && !data.getString("division").equals("")
                            && data.getString("job_type")!=null && !data.getString("job_type").equals("null") && !data.getString("job_type").equals("")
                            && data.getString("work_experience")!=null && !data.getString("work_experience").equals("null") && !data.getString("work_experience").equals("")
                            && data.getString("education")!=null && !data.getString("education").equals("null") && !data.getString("education").equals("")){
                                Log.i("Checking profile", "onResponse: I am in 3rd check");


                                Intent intent = new Intent(sign_up_otp.this, home.class);
                                // NEW_TASK with CLEAR_TASK removes this activity and the sign-in
                                // screens below it, so back does not return to the code entry.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent.putExtra("info",newUserInfo));
                                finish();

                            }else{
                                Log.i("Checking profile", "onResponse: I am in 3rd check false");

                                openOthersInfo();
                            }

                        }else{
                            Log.i("Checking profile", "onResponse: I am in 2nd check false");

                            openBasicInfo();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    createNewProfile();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A failed lookup clears the saved session and restarts from MainActivity with a
                // fresh task, so the user is not left half signed in.
                session.removeSession();
                Intent intent = new Intent(sign_up_otp.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        },newUserInfo.getTempHeaders(sign_up_otp.this), session.getSERVER_ENDPOINT()+"user_profile?select=*&username=eq."+mobile);
    }

    public void openOthersInfo(){
        // Closes the loading dialog, then replaces the task with the screen for the remaining
        // profile details, carrying the info object.
        loader.endLoadingDialog();

        Intent intent = new Intent(sign_up_otp.this, NewUserOthersInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("info",newUserInfo);
        startActivity(intent);
        finish();
    }

    public void openBasicInfo(){
        // Closes the loading dialog, then replaces the task with the basic info screen, carrying
        // the info object.
        loader.endLoadingDialog();
        Intent intent = new Intent(sign_up_otp.this, new_user_basic_info.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("info",newUserInfo);
        startActivity(intent);
        finish();

    }

    /**
     * Creates the profile row for a first-time user and then records the privacy agreement,
     * nesting the second post inside the first one's success. Only when both succeed is a referral
     * link created, the referral checked, and the basic info screen opened. A failure at either
     * step closes the loader, shows a toast and stays on this screen.
     */
    public void createNewProfile(){

        HashMap<String,Object> userProfile = new HashMap<>();
        // The user id comes from the saved session and username is the phone number.
        // is_otp_verified is set to true because this runs only after a code was accepted.
        userProfile.put("user_id",session.getUSER_ID());
        userProfile.put("username",mobile);
        userProfile.put("is_otp_verified",true);
        apiCall.postRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject response) {


                HashMap<String,Object> iajUserAgreement = new HashMap<>();
                iajUserAgreement.put("user_id",session.getUSER_ID());
                iajUserAgreement.put("is_agreed",true);
                apiCall.postRequest(new ApiCall.PostListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Creates this user's own referral link. isFromReferral then runs
                        // asynchronously and may finish after this activity has called finish.
                        ReferralLink referralLink = new ReferralLink(sign_up_otp.this,newUserInfo.getUser_id(),newUserInfo);
                        referralLink.createLink();
                        isFromReferral();
                        loader.endLoadingDialog();

                        Intent intent = new Intent(sign_up_otp.this, new_user_basic_info.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("info",newUserInfo);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onError(VolleyError error) {
                        loader.endLoadingDialog();
                        newUserInfo.toast(sign_up_otp.this, "Something went wrong. Please try again later.");
                    }
                },newUserInfo.getTempHeaders(context),iajUserAgreement,session.getSERVER_ENDPOINT()+"privacy_prolicy_agreement");


            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(sign_up_otp.this, "Something went wrong. Please try again later.");
            }
        },newUserInfo.getTempHeaders(context),userProfile,session.getSERVER_ENDPOINT()+"user_profile");

    }

    /**
     * Sets is_otp_verified to true on the profile row whose user_id matches the session's user id.
     * Both callbacks are empty, so success and failure are ignored and no screen waits on this
     * call.
     */
    public void updateIsOtpVerified(){
        Log.i("Checking profile", "onResponse: I am in update otp verified");
        HashMap<String,Object> userProfile = new HashMap<>();
        userProfile.put("is_otp_verified",true);
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onError(VolleyError error) {

            }
        },newUserInfo.getTempHeaders(context),userProfile,session.getSERVER_ENDPOINT()+"user_profile?user_id=eq."+ session.getUSER_ID());
    }

    /**
     * Starts a new 60 second timer that ticks once a second. Each call creates its own timer, so a
     * resend starts another one.
     */
    public void resendOtpCountDown(){
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The label shows the whole seconds left by integer division, for example 42500 ms
                // gives 42s.
                resendOtp.setText("\u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09aa\u09be\u09a0\u09be\u09a8 "+millisUntilFinished / 1000+"s \u09aa\u09b0");
            }

            public void onFinish() {
                // When the time is up the label goes back to its text without a number and the
                // resend view is enabled.
                resendOtp.setText("\u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09aa\u09be\u09a0\u09be\u09a8");
                resendOtp.setEnabled(true);
            }

        }.start();
    }

    /**
     * Reads any dynamic link that opened the app from this activity's intent. If it names a
     * referrer through "invitedby", the method stores a signup referral row. Any other link is
     * kept on newUserInfo through setDeepLink, and when there is no link nothing happens.
     */
    public void isFromReferral() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri myUrl = null;
                        if (pendingDynamicLinkData != null) {
                            myUrl = pendingDynamicLinkData.getLink();
                            // The match is a plain substring test on the whole URL string, and the
                            // referrer id is then read as the invitedby query parameter.
                            if (myUrl.toString().contains("invitedby")) {
                                String uId = myUrl.getQueryParameter("invitedby");


                                // Looks up the referrer's refer_links id by user_id and uses it
                                // for the referral row.
                                apiCall.getRequest(new ApiCall.GetListener() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        // Stays 0 when the referrer has no refer_links row or
                                        // the first row has no "id". The referral row is then
                                        // posted with 0.
                                        int referLinkId = 0;
                                        try {
                                            referLinkId = response.getJSONObject(0).getInt("id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        // The referral row links the referrer, their link id and
                                        // this new user's id. The post's callbacks are empty, so
                                        // its result is ignored.
                                        HashMap<String,Object> referralHashMap = new HashMap<>();
                                        referralHashMap.put("referer_user_id",uId);
                                        referralHashMap.put("refer_link_id",referLinkId);
                                        referralHashMap.put("signup_user_id",newUserInfo.getUser_id());

                                        apiCall.postRequest(new ApiCall.PostListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                            }

                                            @Override
                                            public void onError(VolleyError error) {

                                            }
                                        },newUserInfo.getTempHeaders(context),referralHashMap,session.getSERVER_ENDPOINT()+"signup_referral_data");
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Log.e("sing_up_otp", "onError: Get Refer Id --> ",error );
                                    }
                                },newUserInfo.getTempHeaders(context),session.getSERVER_ENDPOINT()+"refer_links?select=id&user_id=eq."+ uId);

                            } else {
                                // A link without invitedby is stored as the deep link on the
                                // shared info object.
                                newUserInfo.setDeepLink(myUrl.toString());


                            }

                        }


                    }
                });
    }



    /**
     * Enables next only when all four fields hold non-blank text after trimming. A field holding
     * only spaces counts as empty.
     */
    public void check_enable() {
        if (otp1.getText().toString().trim().isEmpty() || otp2.getText().toString().trim().isEmpty()
                || otp3.getText().toString().trim().isEmpty()|| otp4.getText().toString().trim().isEmpty()) {

            next.setEnabled(false);

        }else {
            next.setEnabled(true);
        }

    }

    /**
     * Each of the first three fields moves focus to the next field once it has text, and the
     * fourth moves focus to the next button. Every field also marks itself activated while it
     * holds text. Deleting text only clears the activated state and never moves focus back.
     */
    private void numberotpmove() {
        otp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty here too, so a space neither advances
                // focus nor activates the field.
                if (!s.toString().trim().isEmpty()) {
                    otp2.requestFocus();
                    otp1.setActivated(true);
                    check_enable();
                }else{
                    otp1.setActivated(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the enable check after every change, including deletions, so clearing any
                // field disables next.
                check_enable();

            }
        });

        otp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp3.requestFocus();
                    otp2.setActivated(true);
                    check_enable();
                }else{
                    otp2.setActivated(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                check_enable();

            }
        });
        otp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp4.requestFocus();
                    otp3.setActivated(true);
                    check_enable();
                }else{
                    otp3.setActivated(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                check_enable();

            }
        });
        otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp4.setActivated(true);
                    check_enable();
                    // The last field sends focus to the next button once all four have been
                    // handled by check_enable.
                    next.requestFocus();
                }else{
                    otp4.setActivated(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                check_enable();

            }
        });
    }
}
