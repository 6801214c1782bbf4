/*
 * Callbacks that a course row raises to its screen by position; the click event also hands over
 * the whole list.
 */
package com.example.shomvob_v3;

import com.example.shomvob_v3.model.SingleSkillsInfo;

import java.util.ArrayList;

/**
 * Events of the course rows.
 */
public interface RecyclerViewInterface5 {
    void onItemClick(int position, ArrayList<SingleSkillsInfo> singleSkillsInfos);

    void forDocumentUpload(int position, boolean isUpload);

    void forTextUpdate(int position, String text, int type);

    void forSkill(int position);
}
