/*
 * onCreate shows a loader and waits for the app settings, and all routing happens in onResponseAS.
 * The settings are copied onto newUserInfo and the endpoints into Session before any branch is
 * taken, so every later screen can find the server. The slider and the Get Started button are only
 * made visible by showOnboarding. A failed settings request leaves just a toast.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.SliderAdapter;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher. It fetches the app settings first: an installed version code the server does not
 * list goes to force_update, a logged-in session goes to home, and a logged-out user sees the
 * onboarding slider with a button on to signUp. A deep link or job id handed in "info" stays on
 * newUserInfo, so it is still there after login.
 */
public class MainActivity extends AppCompatActivity {
    SliderView sliderView;
    Button getStarted;
    Session session;
    new_user_info newUserInfo;
    loadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sliderView = findViewById(R.id.slider);
        getStarted = findViewById(R.id.get_started);
        session = new Session(this);
        loader = new loadingDialog(MainActivity.this);

        // A new_user_info from the caller is reused with whatever it already carries; a fresh one
        // is created only when none was passed.
        newUserInfo = getIntent().getParcelableExtra("info");
        if (newUserInfo == null) {
            newUserInfo = new new_user_info();
        }

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent's data URI is passed on with the same info object, so
                // sign-up still sees the link that opened the app.
                startActivity(new Intent(MainActivity.this, signUp.class).setData(getIntent().getData()).putExtra("info", newUserInfo));
            }
        });

        // Started before the request and ended in both callbacks.
        loader.startLoadingDialog();
        newUserInfo.getAppSettingsData(new new_user_info.VolleyRequestListenerAppSettings() {
            @Override
            public void onResponseAS(HashMap settings) {
                loader.endLoadingDialog();
                ArrayList<Integer> activeVersion = new ArrayList<>();
                // A missing key throws on toString and skips the remaining assignments. If
                // valid_app_versions is never read, activeVersion stays an empty list and the user
                // is sent to force_update.
                try {
                    newUserInfo.setServerEndPoint(settings.get("app_endpoint").toString());
                    newUserInfo.setAuthEndPoint(settings.get("auth_endpoint").toString());
                    newUserInfo.setAuthToken(settings.get("auth_token").toString());
                    newUserInfo.setPublicDataUrl(settings.get("public_data").toString());
                    activeVersion = (ArrayList<Integer>) settings.get("valid_app_versions");
                } catch (Exception e) {
                }
                // Runs before any branch, so the endpoints are stored even when the user is about
                // to be sent to force_update.
                session.setENDPOINTS(newUserInfo.getServerEndPoint(), newUserInfo.getPublicDataUrl());

                int version = 0;
                Context context = getApplicationContext();
                try {
                    // versionCode is the integer build number; it stays 0 if the package lookup
                    // fails.
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // For example, if the server lists versions 12 and 13, an installed 13 continues
                // and an installed 11 goes to force_update. A null list also forces the update.
                if (activeVersion == null || !activeVersion.contains(version)) {
                    Intent intent = new Intent(MainActivity.this, force_update.class);
                    // Clearing the task and calling finish take the launcher off the back stack,
                    // so Back cannot return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent.putExtra("info", newUserInfo));
                    finish();
                } else if (!session.getUSER_ID().equals("null")) {
                    newUserInfo.setUser_id(session.getUSER_ID());
                    newUserInfo.setAccess_token(session.getACCESS_TOKEN());
                    newUserInfo.setMobile(session.getMOBILE());
                    newUserInfo.setRefreshToken(session.getREFRESH_TOKEN());
                    Intent intent = new Intent(MainActivity.this, home.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent.putExtra("info", newUserInfo));
                    finish();
                } else {
                    showOnboarding();
                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                newUserInfo.toast(MainActivity.this, "Something went wrong. Please try again later.");
            }
        }, MainActivity.this);
    }

    private void showOnboarding() {
        sliderView.setSliderAdapter(new SliderAdapter(MainActivity.this));
        sliderView.setVisibility(View.VISIBLE);
        getStarted.setVisibility(View.VISIBLE);
    }
}
