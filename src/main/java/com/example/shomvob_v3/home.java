/*
 * Tab host: sets up the shared new_user_info, then lets the bottom navigation swap fragments in
 * one container. The profile item opens profile2 instead of a fragment. The "fragment" extra picks
 * the first selection, and setSelectedItemId runs the same listener a tap would. getUserInfo
 * exposes the prepared new_user_info to code holding this activity.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.shomvob_v3.Fragments.home_fragment_2;
import com.example.shomvob_v3.Fragments.job_fragment;
import com.example.shomvob_v3.Fragments.success_story_fragment;
import com.example.shomvob_v3.Fragments.training_fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hosts the four tabs (feed, jobs, training, success stories) under a bottom navigation; the
 * profile item opens profile2. The int extra "fragment" picks the first tab: 1 home, 2 jobs,
 * 3 training, 4 profile; anything else shows the feed.
 */
public class home extends AppCompatActivity {
    private new_user_info newUserInfo;
    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The extra may be absent. A new new_user_info is then built with endpoints from the
        // session before the user fields below are set.
        newUserInfo = getIntent().getParcelableExtra("info");
        Session session = new Session(this);
        if (newUserInfo == null) {
            newUserInfo = new new_user_info();
            newUserInfo.setServerEndPoint(session.getSERVER_ENDPOINT());
            newUserInfo.setPublicDataUrl(session.getPUBLIC_DATA_URL());
        }
        // The session is the one place that knows the signed-in user, whoever started this screen.
        newUserInfo.setUser_id(session.getUSER_ID());
        newUserInfo.setAccess_token(session.getACCESS_TOKEN());
        newUserInfo.setMobile(session.getMOBILE());
        newUserInfo.setRefreshToken(session.getREFRESH_TOKEN());

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Returning false for profile leaves the highlighted tab unchanged while profile2 opens.
        // Returning true moves the highlight to the tapped tab.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_profile) {
                startActivity(new Intent(home.this, profile2.class).putExtra("info", newUserInfo));
                return false;
            }
            // Any other id, nav_home included, falls through to home_fragment_2.
            showFragment(id == R.id.nav_jobs ? new job_fragment()
                    : id == R.id.nav_training ? new training_fragment()
                    : id == R.id.nav_story ? new success_story_fragment()
                    : new home_fragment_2());
            return true;
        });

        // Missing extra defaults to 1. For example, 3 selects nav_training and the listener shows
        // training_fragment.
        int fragment = getIntent().getIntExtra("fragment", 1);
        // Selecting nav_profile only launches profile2 and shows no fragment. For 4 the feed is
        // placed first, so the container is not empty behind profile2.
        if (fragment == 4) {
            showFragment(new home_fragment_2());
        }
        bottomNavigation.setSelectedItemId(fragment == 2 ? R.id.nav_jobs : fragment == 3 ? R.id.nav_training
                : fragment == 4 ? R.id.nav_profile : R.id.nav_home);
    }

    private void showFragment(Fragment fragment) {
        // replace keeps one tab fragment in the container; commit applies it asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public new_user_info getUserInfo() {
        return newUserInfo;
    }
}
