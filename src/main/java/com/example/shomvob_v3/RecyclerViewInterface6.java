package com.example.shomvob_v3;

/**
 * Events of the document rows; the second value is the list's mark.
 */
public interface RecyclerViewInterface6 {
    void onItemClick(int position, int mark);

    void forDocumentDownload(int position, int mark);
}
