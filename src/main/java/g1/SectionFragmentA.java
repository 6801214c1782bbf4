/*
 * Builds one non-removable row of four text fields from the user's first user_profile row, and
 * saves it by PATCHing the user's profile rows. The replace flag is ignored, so the first save and
 * later updates send the same request.
 */
package g1;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.ApiCall;

import org.json.JSONArray;

/**
 * Stage 0, personal information: name, e-mail, address and date of birth of user_profile, saved
 * with one PATCH as the personal-info editors do.
 */
public class SectionFragmentA extends SectionFragment {
    public SectionFragmentA() {
        super(0);
    }

    @Override
    void load() {
        get(userRows("user_profile"), new Loader() {
            @Override
            public void onResponse(JSONArray response) {
                // When no profile row exists, at returns an empty object, so the row still appears
                // with empty fields.
                Row row = addRow("user_profile", false);
                text(row, "full_name", "নাম", at(response, 0));
                text(row, "email", "ই-মেইল", at(response, 0));
                text(row, "current_address", "বর্তমান ঠিকানা", at(response, 0));
                text(row, "date_of_birth", "জন্ম তারিখ", at(response, 0));
                loaded(response.length() > 0);
            }
        });
    }

    @Override
    void save(boolean replace) {
        // user_id is removed from the body, so only the four columns change; empty fields are sent
        // as null.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                saved();
            }

            @Override
            public void onError(VolleyError error) {
                info.toast(getContext(), "Something went wrong. Please try again later.");
            }
        }, info.getTempHeaders(getContext()), firstRowValues(), session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());
    }
}
