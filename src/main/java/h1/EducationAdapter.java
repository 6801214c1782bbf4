package h1;

import android.content.Context;

import i1.EducationItem;

import java.util.ArrayList;

/**
 * The CV preview's education: degree and subject, institute, end date. mode 2 is the read-only
 * preview, the only one there is.
 */
public class EducationAdapter extends CvPreviewAdapter<EducationItem> {
    public EducationAdapter(Context context, ArrayList<EducationItem> items, int mode) {
        super(context, items);
    }

    @Override
    String[] texts(EducationItem item) {
        String subject = item.getSubject().isEmpty() ? "" : " (" + item.getSubject() + ")";
        return new String[]{item.getEducationName() + subject, item.getInstitute(), item.getEndDate()};
    }
}
