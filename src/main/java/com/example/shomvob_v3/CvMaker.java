/*
 * Runs a tabbed CV editor. A ViewPager of section fragments from CvPagerAdapter is linked to a
 * TabLayout, and the screen shares one Next button across the tabs. The intent supplies the user
 * info, the tab to open and two entry-point flags. Each tab change sets isEditing from that
 * position's entry in stageDone. A Next click then calls updateStage or saveStage, with the
 * selected tab position, on the section fragments the fragment manager holds. The public methods
 * let other code mark a stage complete, move to the next tab and read the shared user info and
 * flags.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.shomvob.app.R;

import h1.CvPagerAdapter;

import g1.SectionFragmentA;
import g1.SectionFragmentB;
import g1.SectionFragmentC;
import g1.SectionFragmentD;
import g1.SectionFragmentE;

public class CvMaker extends BaseActivity {
    private new_user_info cvInfo;
    private Session userSession;
    private Context context;
    private ApiCall apiClient;
    private loadingDialog loadingDialog;
    Button nextButton;
    private ImageView backButton;
    private int stage;
    /**
     * True when the selected tab's stage is done, which makes Next call updateStage instead of
     * saveStage; onTabSelected and setStageDone refresh it.
     */
    public boolean isEditing = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CvPagerAdapter pagerAdapter;

    /**
     * Entry-point flags read from the intent in onCreate, false when the extra is absent;
     * isFromCvPreview also keeps the button on its save label on every tab.
     */
    public boolean isFromJobApply = false;
    public boolean isFromCvPreview = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each result to every fragment the manager holds, so whichever section fragment
        // started the request receives it; the others receive it too and must filter by
        // requestCode.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_maker);
        context = this;
        userSession = new Session(this);
        loadingDialog = new loadingDialog(this);
        apiClient = new ApiCall(context);

        // Retrieve the new_user_info object from the Intent
        cvInfo = getIntent().getParcelableExtra("info");

        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        // Index of the tab to open first; with no extra it is 0, the first tab.
        stage = getIntent().getIntExtra("stage", 0);

        isFromJobApply = getIntent().getBooleanExtra("is_from_job_apply", false);
        isFromCvPreview = getIntent().getBooleanExtra("is_from_cv_preview", false);
        // initialize the layout components
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);

        // set up the adapter
        pagerAdapter = new CvPagerAdapter(getSupportFragmentManager(), true, isFromCvPreview);
        viewPager.setAdapter(pagerAdapter);

        // connect the tab layout with the view pager
        tabLayout.setupWithViewPager(viewPager);

        // Select the tab of the requested stage
        TabLayout.Tab tab = tabLayout.getTabAt(stage);
        // This selection happens before the listener below is added, so onTabSelected does not run
        // for the starting tab. isEditing stays false and the label stays as laid out until
        // setStageDone or a later tab change updates them.
        tabLayout.selectTab(tab);
        // In preview mode the save label is set here and onTabSelected never switches it back to
        // the next label.
        if(isFromCvPreview){
            nextButton.setText("সেইভ করুন");
        }

        // set up the back button click listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handle back button click
                onBackPressed();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                previousTab = tab.getPosition();
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Next saves this tab's section anew, or updates it once its stage is done.
                isEditing = stageDone[tab.getPosition()];
                // Position 4 is the last of the five stages tracked in stageDone, so it always
                // shows the save label. Other tabs get the next label unless the screen came from
                // the CV preview.
                if(tab.getPosition() == 4){
                    nextButton.setText("সেইভ করুন");
                }
                else{
                    if(!isFromCvPreview){
                        nextButton.setText("এরপর");
                    }
                }
            }
        });


        // save a new section or update an already completed one in the current tab
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();

                // Every fragment of these five types held by the manager gets the call, not only
                // the visible one. All of them receive the same selected tab position. A fragment
                // of none of these types is skipped.
                for (Fragment fragment : fm.getFragments()) {
                    if(fragment instanceof SectionFragmentD){
                        if(isEditing){
                            ((SectionFragmentD) fragment).updateStage(tabLayout.getSelectedTabPosition());
                        }
                        else{
                            ((SectionFragmentD) fragment).saveStage(tabLayout.getSelectedTabPosition());
                        }
                    }
                    else if(fragment instanceof SectionFragmentB ){
                        if(isEditing){
                            ((SectionFragmentB) fragment).updateStage(tabLayout.getSelectedTabPosition());
                        }
                        else{
                            ((SectionFragmentB) fragment).saveStage(tabLayout.getSelectedTabPosition());
                        }
                    }
                    else if(fragment instanceof SectionFragmentC){
                        if(isEditing){
                            ((SectionFragmentC) fragment).updateStage(tabLayout.getSelectedTabPosition());
                        }
                        else{
                            ((SectionFragmentC) fragment).saveStage(tabLayout.getSelectedTabPosition());
                        }
                    }
                    else if(fragment instanceof SectionFragmentA){
                        if(isEditing){
                            ((SectionFragmentA) fragment).updateStage(tabLayout.getSelectedTabPosition());
                        }
                        else{
                            ((SectionFragmentA) fragment).saveStage(tabLayout.getSelectedTabPosition());
                        }
                    }
                    else if(fragment instanceof SectionFragmentE){
                        if(isEditing){
                            ((SectionFragmentE) fragment).updateStage(tabLayout.getSelectedTabPosition());
                        }
                        else{
                            ((SectionFragmentE) fragment).saveStage(tabLayout.getSelectedTabPosition());
                        }
                    }
                }

            }
        });
    }

    int previousTab = 0;
    /**
     * One completion flag per stage, indexed by tab position. All start false, so each tab starts
     * in save mode until setStageDone marks it done.
     */
    boolean[] stageDone = {false, false, false, false, false};

    // marks a stage as completed; the current tab is in edit mode once its stage is done
    public void setStageDone(boolean status, int stage) {
        // Only the selected tab's flag drives the button and the edit mode. Example:
        // setStageDone(true, 2) with tab 2 selected activates Next and sets isEditing true. With
        // tab 1 selected, only stageDone[2] changes and the button keeps reflecting stageDone[1].
        stageDone[stage] = status;
        nextButton.setActivated(stageDone[tabLayout.getSelectedTabPosition()]);
        isEditing = stageDone[tabLayout.getSelectedTabPosition()];
    }

    public void goToNextTab() {
        // Selecting the following tab fires onTabSelected, which refreshes isEditing and the
        // button label for the new position.
        TabLayout.Tab nextTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1);
        tabLayout.selectTab(nextTab);
    }

    /**
     * Returns the instance read from the intent, so changes made through it are seen by every
     * caller of this activity.
     */
    public new_user_info getCvInfo(){
        return cvInfo;
    }

    public boolean isFromJobApply() {
        return isFromJobApply;
    }
}
