/*
 * Stand-in for the real backend (local runs and tests only): the rest/v1/rpc functions the app calls, each computed
 * from the tables. Arguments come as a JSON object or an array holding one object; query-string filters after the
 * function name filter, order and select its rows like a table's.
 */
package backend;

import static backend.Tables.at;
import static backend.Tables.first;
import static backend.Tables.pick;
import static backend.Tables.where;

import backend.Server.Req;
import backend.Server.Res;

import java.util.*;

final class Rpc {
    @SuppressWarnings("unchecked")
    static Res handle(Req r, String fn) {
        Res denied = Auth.gate(r);
        if (denied != null) return denied;
        Object body = r.json();
        if (body instanceof List) body = ((List<Object>) body).isEmpty() ? null : ((List<Object>) body).get(0);
        Map<String, Object> args = body instanceof Map ? (Map<String, Object>) body : Map.of();
        Object user = args.get("user_id_data");
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (fn) {
            case "custom_job_listing":
                for (Map<String, Object> job : Tables.rows("job_listing"))
                    if (!"inactive".equals(job.get("status"))) rows.add(job(job, user));
                break;
            case "custom_saved_jobs":
                for (Map<String, Object> job : Tables.rows("job_listing"))
                    if ("saved".equals(savedStatus(user, job.get("id")))) rows.add(pick(job(job, user), "id", "job_title",
                            "salary_range", "company_logo", "company_name", "job_locations", "saved_job_status", "application_deadline"));
                break;
            case "custom_user_jobs":
                for (Map<String, Object> applied : where("user_job", "user_id", user)) {
                    Map<String, Object> job = first("job_listing", "id", applied.get("job_listing"));
                    if (job == null) continue;
                    Map<String, Object> m = job(job, user);
                    m.put("status", applied.get("status"));
                    m.put("status_title", at(first("job_application_status", "id", applied.get("status")), "status_title"));
                    rows.removeIf(x -> x.get("id").equals(job.get("id")));
                    rows.add(m);
                }
                break;
            case "get_single_job_description": {
                Map<String, Object> job = first("job_listing", "id", args.get("job_id_data"));
                if (job == null) break;
                Map<String, Object> company = first("companies", "id", job.get("company_profile_id")), m = job(job, user);
                m.putAll(pick(job, "job_description", "total_recruits", "is_apply_url", "apply_url", "status", "is_cv_mandatory"));
                m.putAll(pick(company == null ? Map.of() : company, "industry", "company_profile", "website_link"));
                m.put("education_name", at(first("education", "id", job.get("education")), "education"));
                m.put("work_experience_name", at(first("work_experience", "id", job.get("work_experience")), "work_experience"));
                rows.add(m);
                break;
            }
            case "company_data": {
                Map<String, Object> c = first("companies", "id", args.get("company_profile_id"));
                return Server.json(200, c == null ? null : pick(c, "id", "name", "company_profile", "address", "logo"));
            }
            case "get_user_data_for_cv":
                if (cvData(user) != null) rows.add(cvData(user));
                break;
            case "get_user_data_for_cv2": {
                Map<String, Object> p = first("user_profile", "user_id", user);
                if (p != null) rows.add(pick(p, "education", "work_experience", "job_type", "job_type_list", "district", "division", "university_id"));
                break;
            }
            case "successful_job_application":
                for (Map<String, Object> applied : Tables.rows("user_job")) {
                    Map<String, Object> job = first("job_listing", "id", applied.get("job_listing"));
                    Map<String, Object> p = first("user_profile", "user_id", applied.get("user_id"));
                    if (job == null || p == null || !Boolean.TRUE.equals(at(first("job_application_status", "id", applied.get("status")), "is_success")))
                        continue;
                    rows.add(item("job_title", job.get("job_title"), "name", p.get("full_name"), "profile_photo", photoUrl(p),
                            "company_logo", job(job, null).get("company_logo")));
                }
                break;
            case "success_story_detail_card":
                for (Map<String, Object> s : Tables.rows("success_story")) {
                    Map<String, Object> m = item("story_id", s.get("id"));
                    m.putAll(pick(s, "title_display", "name", "image", "story_details", "like_count", "is_visible"));
                    rows.add(m);
                }
                break;
            case "get_referral_count_v3":
                rows.add(item("refer_count", where("signup_referral_data", "referer_user_id", user).size()));
                break;
            default:
                return Server.error(404, "function " + fn + " does not exist");
        }
        return Server.json(200, Tables.select(rows, r.query));
    }

    /** A job with its company and the user's saved status, as the feed shows it. */
    private static Map<String, Object> job(Map<String, Object> job, Object user) {
        Map<String, Object> c = first("companies", "id", job.get("company_profile_id"));
        Map<String, Object> m = pick(job, "id", "job_title", "salary_range", "salary_start", "salary_end", "job_locations",
                "application_deadline", "gender_specific_type", "company_profile_id", "division_id", "district_id",
                "education_filter", "work_experience_filter", "work_experience", "job_type", "education", "is_rpo");
        m.put("company_name", c != null ? c.get("name") : job.get("company_name"));
        m.put("company_logo", c != null ? c.get("logo") : job.get("company_logo"));
        m.put("saved_job_status", savedStatus(user, job.get("id")));
        return m;
    }

    /** The user's latest saved_jobs status for a job, or null. */
    private static Object savedStatus(Object user, Object jobId) {
        Object status = null;
        for (Map<String, Object> s : where("saved_jobs", "user_id", user))
            if (Tables.text(jobId).equals(Tables.text(s.get("job_listing")))) status = s.get("saved_job_status");
        return status;
    }

    /** profile_photo holds a URL, or "1" when the photo is in storage under <user>/profile/profile_image.jpg. */
    private static Object photoUrl(Map<String, Object> p) {
        Object photo = p.get("profile_photo");
        if (photo != null && String.valueOf(photo).startsWith("http")) return photo;
        return "1".equals(Tables.text(photo)) ? Server.base + "storage/v1/object/public/app-bucket/" + p.get("user_id") + "/profile/profile_image.jpg" : null;
    }

    /** get_user_data_for_cv's row (also what the CV generator prints), or null when the user has no profile. */
    static Map<String, Object> cvData(Object user) {
        Map<String, Object> p = first("user_profile", "user_id", user);
        if (p == null) return null;
        Map<String, Object> m = pick(p, "full_name", "username", "email", "current_address", "date_of_birth");
        String photo = user + "/profile/profile_image.jpg"; // a path in the public app-bucket, as CvPreview reads it
        m.put("profile_photo", Storage.get("app-bucket/" + photo) == null ? null : photo);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : where("user_experience", "user_id", user)) {
            Object name = e.get("job_role") != null ? e.get("job_role") : e.get("job_type_text") != null ? e.get("job_type_text")
                    : at(first("job_type", "id", e.get("job_type_id")), "job_type");
            list.add(item("experience_name", str(name), "company_name", str(e.get("company_name")), "job_responsibilities",
                    str(e.get("job_responsibilities")), "start_date", e.get("start_date"), "end_date", e.get("end_date"),
                    "is_ongoing", Boolean.TRUE.equals(e.get("is_ongoing"))));
        }
        m.put("user_experience_data", list);
        list = new ArrayList<>();
        for (Map<String, Object> e : where("user_education", "user_id", user)) {
            Object uni = at(first("university_list", "id", e.get("university_id")), "university_name_bn");
            list.add(item("education_name", str(at(first("education", "id", e.get("education_id")), "education")),
                    "subject", str(e.get("subject")), "institute_name", str(uni != null ? uni : e.get("school_name")),
                    "end_date", e.get("end_date"), "is_ongoing", Boolean.TRUE.equals(e.get("is_ongoing"))));
        }
        m.put("user_education_data", list);
        list = new ArrayList<>();
        for (Map<String, Object> s : where("user_skills", "user_id", user)) {
            String text = str(s.get("skill_name_text"));
            list.add(item("skill_name", !text.isEmpty() ? text : str(at(first("skill_course_list", "id", s.get("skill_id")), "skill_course_name"))));
        }
        m.put("user_skills_data", list);
        list = new ArrayList<>();
        for (Map<String, Object> c : where("user_courses", "user_id", user))
            list.add(item("course_name", str(at(first("skill_course_list", "id", c.get("course_id")), "skill_course_name")),
                    "organization", str(c.get("organization"))));
        m.put("user_courses_data", list);
        list = new ArrayList<>();
        for (Map<String, Object> ref : where("user_reference", "user_id", user))
            list.add(item("reference_name", str(ref.get("ref_name")), "reference_company", str(ref.get("company_name")),
                    "reference_designation", str(ref.get("ref_designation")), "reference_phone", str(ref.get("phone")),
                    "reference_email", str(ref.get("email"))));
        m.put("user_reference_data", list);
        return m;
    }

    /** Text for the CV: "" for null. */
    static String str(Object o) {
        return o == null ? "" : Tables.text(o);
    }

    private static Map<String, Object> item(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
