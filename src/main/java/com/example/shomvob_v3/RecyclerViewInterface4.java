/*
 * Callbacks that a previous-experience row raises to its screen, each naming the row by position;
 * the click and checkbox events also hand over the whole experience list.
 */
package com.example.shomvob_v3;

import android.view.View;

import com.example.shomvob_v3.model.SinglePreviousExperience;

import java.util.ArrayList;

/**
 * Events of the previous-experience rows.
 */
public interface RecyclerViewInterface4 {
    void onItemClick(int position, ArrayList<SinglePreviousExperience> previousExperiences);

    void forCompanyName(int position);

    void forWorkType(int position, View view);

    void forCalender(int position, boolean isNoEnd);

    void forCheckBox(int position, ArrayList<SinglePreviousExperience> previousExperiences);

    void forTextUpdate(int position, String text, int type);
}
