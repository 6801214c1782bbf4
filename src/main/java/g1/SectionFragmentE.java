/*
 * Builds one removable row of five text fields per stored user_reference row, plus an add button.
 * No lookup list is needed, so a single GET suffices, and saving goes through postRows.
 */
package g1;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stage 4, references: the user's user_reference rows (name, company, designation, phone,
 * e-mail), saved as the Reference screen does.
 */
public class SectionFragmentE extends SectionFragment {
    public SectionFragmentE() {
        super(4);
    }

    private void addReference(JSONObject data) {
        Row row = addRow("user_reference", true);
        text(row, "ref_name", "নাম", data);
        text(row, "company_name", "প্রতিষ্ঠান", data);
        text(row, "ref_designation", "পদবি", data);
        text(row, "phone", "ফোন নম্বর", data);
        text(row, "email", "ই-মেইল", data);
    }

    @Override
    void load() {
        get(userRows("user_reference"), new Loader() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) addReference(at(response, i));
                addButton("+ রেফারেন্স যোগ করুন", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addReference(null);
                    }
                });
                // An empty reference list leaves the stage not done in CvMaker but still shows the
                // add button.
                loaded(response.length() > 0);
            }
        });
    }

    @Override
    void save(boolean replace) {
        // When no rows are shown, saved runs without a POST, after the delete when replace is
        // true.
        postRows("user_reference", replace, new Runnable() {
            @Override
            public void run() {
                saved();
            }
        });
    }
}
