/*
 * Loads the job_type list, then the user's user_experience rows, building one removable row per
 * stored entry and an add button. Saving replaces or extends the user's user_experience rows
 * through postRows.
 */
package g1;

import android.view.View;

import com.example.shomvob_v3.model.PublicData11;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stage 2, work experience: the user's user_experience rows (work type, company, role, start and
 * end date, ongoing), saved as PreviousExperienceEdit does (job_type_text is the chosen type's name).
 */
public class SectionFragmentC extends SectionFragment {
    private ArrayList<PublicData11> workTypes = new ArrayList<>();

    public SectionFragmentC() {
        super(2);
    }

    private void addExperience(JSONObject data) {
        Row row = addRow("user_experience", true);
        // Saving writes the chosen option's id to job_type_id and its English name to
        // job_type_text; an empty job type list sends null for both.
        choice(row, "job_type_id", workTypes, data, "job_type_text");
        text(row, "company_name", "প্রতিষ্ঠানের নাম", data);
        text(row, "job_role", "পদবি", data);
        // Both dates are shown as dd/MM/yyyy with a date picker and sent back as yyyy-MM-dd; a
        // blank or unparseable date is sent as null.
        text(row, "start_date", "শুরুর তারিখ", data);
        text(row, "end_date", "শেষের তারিখ", data);
        check(row, "is_ongoing", "চলমান", data);
    }

    @Override
    void load() {
        get("job_type?select=*", new Loader() {
            @Override
            public void onResponse(JSONArray response) {
                workTypes = options(response, "job_type", null);
                get(userRows("user_experience"), new Loader() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) addExperience(at(response, i));
                        addButton("+ অভিজ্ঞতা যোগ করুন", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addExperience(null);
                            }
                        });
                        loaded(response.length() > 0);
                    }
                });
            }
        });
    }

    @Override
    void save(boolean replace) {
        // With replace true, the user's rows are deleted first; when no rows are shown, nothing is
        // posted and saved still runs.
        postRows("user_experience", replace, new Runnable() {
            @Override
            public void run() {
                saved();
            }
        });
    }
}
