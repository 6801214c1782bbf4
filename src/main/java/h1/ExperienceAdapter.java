package h1;

import android.content.Context;

import i1.ExperienceItem;

import java.util.ArrayList;

/**
 * The CV preview's work experience: role, company and time range, responsibilities. mode 2 is the
 * read-only preview, the only one there is.
 */
public class ExperienceAdapter extends CvPreviewAdapter<ExperienceItem> {
    public ExperienceAdapter(Context context, ArrayList<ExperienceItem> items, int mode) {
        super(context, items);
    }

    @Override
    String[] texts(ExperienceItem item) {
        return new String[]{item.getExperienceName(), item.getCompanyName() + " (" + item.getTimeRange() + ")", item.getResponsibilities()};
    }
}
