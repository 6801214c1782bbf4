/*
 * Callbacks that an education row raises to its screen, each naming the row by its position; the
 * click and checkbox events also hand over the whole education list.
 */
package com.example.shomvob_v3;

import android.view.View;

import com.example.shomvob_v3.model.SingleEducationInformation;

import java.util.ArrayList;

/**
 * Events of the education rows.
 */
public interface RecyclerViewInterface3 {
    void onItemClick(int position, ArrayList<SingleEducationInformation> educationInformation);

    void forTextUpdate(int position, String text, int type);

    void forDocumentUpload(int position, boolean isUpload);

    void forCalender(int position);

    void forEducation(int position, View view);

    void forCheckBox(int position, ArrayList<SingleEducationInformation> educationInformation);

    void forUniversity(int position, View view);
}
