/*
 * Reads one catalogue ordered by display_serial and splits it by its type column into skill and
 * course options, then fetches the user's user_skills and user_courses rows one after the other.
 * Rows are built only once both answers have arrived, skills before courses, followed by one add
 * button for each table. Saving handles the two tables in sequence through postRows and calls
 * saved only after both succeed.
 */
package g1;

import android.view.View;

import com.example.shomvob_v3.model.PublicData11;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stage 3, skills and courses: the user's user_skills rows (skill, its name in skill_name_text, as
 * OthersSkill saves them) and user_courses rows (course, organization; certificate kept), each
 * table saved as its editor does.
 */
public class SectionFragmentD extends SectionFragment {
    private ArrayList<PublicData11> skills = new ArrayList<>(), courses = new ArrayList<>();

    public SectionFragmentD() {
        super(3);
    }

    private void addSkill(JSONObject data) {
        Row row = addRow("user_skills", true);
        choice(row, "skill_id", skills, data, "skill_name_text");
    }

    private void addCourse(JSONObject data) {
        Row row = addRow("user_courses", true);
        choice(row, "course_id", courses, data, null);
        text(row, "organization", "প্রতিষ্ঠান", data);
        // cert_url is re-sent exactly as loaded; it cannot be edited here.
        keep(row, "cert_url", data);
    }

    @Override
    void load() {
        get("skill_course_list?select=*&order=display_serial.asc", new Loader() {
            @Override
            public void onResponse(JSONArray response) {
                // Catalogue rows whose type is neither skill nor course go into neither list.
                skills = options(response, "skill_course_name", "skill");
                courses = options(response, "skill_course_name", "course");
                get(userRows("user_skills"), new Loader() {
                    // skillRows is final so the courses listener can read it when it builds the
                    // skill rows.
                    @Override
                    public void onResponse(final JSONArray skillRows) {
                        get(userRows("user_courses"), new Loader() {
                            @Override
                            public void onResponse(JSONArray courseRows) {
                                for (int i = 0; i < skillRows.length(); i++) addSkill(at(skillRows, i));
                                for (int i = 0; i < courseRows.length(); i++) addCourse(at(courseRows, i));
                                addButton("+ দক্ষতা যোগ করুন", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addSkill(null);
                                    }
                                });
                                addButton("+ কোর্স যোগ করুন", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addCourse(null);
                                    }
                                });
                                // The stage counts as having data when either table has at least
                                // one stored row.
                                loaded(skillRows.length() + courseRows.length() > 0);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    void save(final boolean replace) {
        // If the skills request fails, postRows shows a toast and never runs this callback, so
        // courses are not sent and saved is not called.
        postRows("user_skills", replace, new Runnable() {
            @Override
            public void run() {
                postRows("user_courses", replace, new Runnable() {
                    @Override
                    public void run() {
                        saved();
                    }
                });
            }
        });
    }
}
