package h1;

import android.content.Context;

import i1.ReferenceItem;

import java.util.ArrayList;

/**
 * The CV preview's references: name, designation and company, phone and email. mode 2 is the
 * read-only preview, the only one there is.
 */
public class ReferenceAdapter extends CvPreviewAdapter<ReferenceItem> {
    public ReferenceAdapter(Context context, ArrayList<ReferenceItem> items, int mode) {
        super(context, items);
    }

    @Override
    String[] texts(ReferenceItem item) {
        return new String[]{item.getRefName(), item.getDesignation() + ", " + item.getCompanyName(), item.getPhone() + "  " + item.getEmail()};
    }
}
