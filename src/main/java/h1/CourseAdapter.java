package h1;

import android.content.Context;

import i1.NamedItem;

import java.util.ArrayList;

/**
 * The CV preview's courses: course name and organization. mode 2 is the read-only preview, the
 * only one there is.
 */
public class CourseAdapter extends CvPreviewAdapter<NamedItem> {
    public CourseAdapter(Context context, ArrayList<NamedItem> items, int mode) {
        super(context, items);
    }

    @Override
    String[] texts(NamedItem item) {
        return new String[]{item.getName(), item.getDetail()};
    }
}
