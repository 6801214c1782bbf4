package h1;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import g1.SectionFragmentA;
import g1.SectionFragmentB;
import g1.SectionFragmentC;
import g1.SectionFragmentD;
import g1.SectionFragmentE;

/**
 * The five CV sections as tabs, in CvMaker's stage order: personal, education, experience, skills
 * and courses, references. isCvMaker: the tabs belong to CvMaker (editable at once, saved stage by
 * stage) rather than ProfileEdit; isFromCvPreview: a save returns to the CV preview. Only the
 * shown tab is resumed.
 */
public class CvPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"ব্যক্তিগত তথ্য", "শিক্ষা", "অভিজ্ঞতা", "দক্ষতা ও কোর্স", "রেফারেন্স"};
    private boolean isCvMaker, isFromCvPreview;

    public CvPagerAdapter(FragmentManager fm, boolean isCvMaker, boolean isFromCvPreview) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.isCvMaker = isCvMaker;
        this.isFromCvPreview = isFromCvPreview;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new SectionFragmentA() : position == 1 ? new SectionFragmentB()
                : position == 2 ? new SectionFragmentC() : position == 3 ? new SectionFragmentD() : new SectionFragmentE();
        Bundle args = new Bundle();
        args.putBoolean("is_cv_maker", isCvMaker);
        args.putBoolean("is_from_cv_preview", isFromCvPreview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
