/*
 * Fetches the full education list first and only then the user's user_education rows, so every
 * degree choice has its options before any row is built. One removable row is built per stored
 * entry, followed by an add button, and saving posts all rows back to user_education.
 */
package g1;

import android.view.View;

import com.example.shomvob_v3.model.PublicData11;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stage 1, education: the user's user_education rows (degree, subject, institute, passing date,
 * ongoing; university and certificate kept as stored), saved as EducationInfoEdit does.
 */
public class SectionFragmentB extends SectionFragment {
    private ArrayList<PublicData11> degrees = new ArrayList<>();

    public SectionFragmentB() {
        super(1);
    }

    private void addEducation(JSONObject data) {
        Row row = addRow("user_education", true);
        // The spinner selects the degree whose id matches the stored education_id, or the first
        // degree when none matches or the row is new.
        choice(row, "education_id", degrees, data, null);
        text(row, "subject", "বিষয়", data);
        text(row, "school_name", "শিক্ষা প্রতিষ্ঠান", data);
        text(row, "end_date", "পাশের তারিখ", data);
        check(row, "is_ongoing", "চলমান", data);
        // Kept values are re-sent unchanged on save; a new row keeps null for both.
        keep(row, "university_id", data);
        keep(row, "certificate_url", data);
    }

    @Override
    void load() {
        get("education?select=*", new Loader() {
            @Override
            public void onResponse(JSONArray response) {
                degrees = options(response, "education", null);
                get(userRows("user_education"), new Loader() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) addEducation(at(response, i));
                        addButton("+ শিক্ষাগত যোগ্যতা যোগ করুন", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addEducation(null);
                            }
                        });
                        // This runs after the button exists, so the base class's setEditable also
                        // enables or disables the button.
                        loaded(response.length() > 0);
                    }
                });
            }
        });
    }

    @Override
    void save(boolean replace) {
        postRows("user_education", replace, new Runnable() {
            @Override
            public void run() {
                saved();
            }
        });
    }
}
