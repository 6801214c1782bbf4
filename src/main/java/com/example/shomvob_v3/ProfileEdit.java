/*
 * Hosts the profile sections as tabs over a ViewPager and relays activity results and the next
 * button to the section fragments. onCreate links the tabs to a pager built from CvPagerAdapter
 * and selects the tab given by the "stage" extra. The next button passes the selected tab position
 * to each attached section fragment, calling saveTab when editMode is set and showTab otherwise;
 * setEditMode changes that flag and the button's activated state. getProfileInfo hands out the
 * profile received from the caller.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.shomvob.app.R;

import g1.SectionFragmentA;
import g1.SectionFragmentB;
import g1.SectionFragmentC;
import g1.SectionFragmentD;
import g1.SectionFragmentE;

import h1.CvPagerAdapter;

public class ProfileEdit extends BaseActivity {
    Button nextButton;
    private Context context;
    private Session userSession;
    private ApiCall requestHelper;
    private loadingDialog loadingDialog;
    private new_user_info profileInfo;
    private CvPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int startStage;
    private boolean editMode = false;
    private ImageView backButton;


    /**
     * Forwards every result to all attached fragments, so each fragment must check requestCode
     * itself to ignore results that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for(Fragment fragment : this.getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile_edit);

        this.context = this;
        this.userSession = new Session(this);
        this.loadingDialog = new loadingDialog(this);
        this.requestHelper = new ApiCall(this.context);
        this.profileInfo = this.getIntent().getParcelableExtra("info");

        this.nextButton = this.findViewById(R.id.next);
        this.backButton = this.findViewById(R.id.back);

        // Tab index to open first; 0 when the extra is absent.
        this.startStage = this.getIntent().getIntExtra("stage", 0);
        this.tabLayout = this.findViewById(R.id.tab);
        this.viewPager = this.findViewById(R.id.view_pager);
        this.pagerAdapter = new CvPagerAdapter(this.getSupportFragmentManager(), false, false);

        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Because the tabs are linked to the pager, selecting this tab also moves the pager to
        // that page.
        TabLayout.Tab firstTab =  this.tabLayout.getTabAt(startStage);
        this.tabLayout.selectTab(firstTab);



        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileEdit.this.onBackPressed();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every attached fragment is visited, not only the visible one; the pager keeps
                // neighbouring pages attached, so more than one section can receive the call with
                // the same tab position.
                for(Fragment fragment : ProfileEdit.this.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof SectionFragmentD) {
                        if (ProfileEdit.this.editMode) {
                            ((SectionFragmentD) fragment).saveTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        } else {
                            ((SectionFragmentD) fragment).showTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        }
                    } else if (fragment instanceof SectionFragmentB) {
                        if (ProfileEdit.this.editMode) {
                            ((SectionFragmentB) fragment).saveTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        } else {
                            ((SectionFragmentB) fragment).showTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        }
                    } else if (fragment instanceof SectionFragmentC) {
                        if (ProfileEdit.this.editMode) {
                            ((SectionFragmentC) fragment).saveTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        } else {
                            ((SectionFragmentC) fragment).showTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        }
                    } else if (fragment instanceof SectionFragmentA) {
                        if (ProfileEdit.this.editMode) {
                            ((SectionFragmentA) fragment).saveTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        } else {
                            ((SectionFragmentA) fragment).showTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        }
                    } else if (fragment instanceof SectionFragmentE) {
                        if (ProfileEdit.this.editMode) {
                            ((SectionFragmentE) fragment).saveTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        } else {
                            ((SectionFragmentE) fragment).showTab(ProfileEdit.this.tabLayout.getSelectedTabPosition());
                        }
                    }
                }

            }
        });
    }

    /**
     * Switches the next button between calling saveTab (true) and showTab (false) on the sections,
     * and sets its activated state to match.
     */
    public void setEditMode(boolean editMode) {
        this.nextButton.setActivated(editMode);
        this.editMode = editMode;
    }

    public new_user_info getProfileInfo() {
        return this.profileInfo;
    }
}
