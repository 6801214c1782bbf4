/*
 * Row-click callbacks by position; one variant also hands over the education list.
 */
package com.example.shomvob_v3;

import com.example.shomvob_v3.model.SingleEducationInformation;

import java.util.ArrayList;

public interface RecyclerViewInterface {
    void onItemClick(int position);

    void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations);
}
