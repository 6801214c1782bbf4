package com.example.shomvob_v3;

/**
 * Row clicks of lists that share one listener; the second value says which list or action.
 */
public interface RecyclerViewInterface2 {
    void onItemClick(int position, int type);
}
