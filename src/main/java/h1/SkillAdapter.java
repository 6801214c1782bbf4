package h1;

import android.content.Context;

import i1.NamedItem;

import java.util.ArrayList;

/**
 * The CV preview's skills, one name a line.
 */
public class SkillAdapter extends CvPreviewAdapter<NamedItem> {
    public SkillAdapter(Context context, ArrayList<NamedItem> items) {
        super(context, items);
    }

    @Override
    String[] texts(NamedItem item) {
        return new String[]{item.getName()};
    }
}
