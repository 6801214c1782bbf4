/*
 * Drives the CV maker screens against the seeded backend and checks both what they show and the
 * rows the server ends up holding. Each test signs a seeded user in, launches a screen with the
 * session in the "info" extra, taps and types, and follows every started screen with next(), which
 * rebuilds it from a parcelled copy of its Intent. The find, text and type helpers work on a whole
 * screen or on a single row view. row lays a RecyclerView out so its view holders exist, and
 * sectionRows waits for a tab's fragment to fill its rows. Failure tests inject one failing
 * request with backend.Server.fail and start the server again in finally.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The CV maker chain from resume to a generated CV, and the CvMaker and ProfileEdit tabs. */
public class CvMakerTest extends BackendTest {

    /**
     * A second seeded user whose profile has no full name; the personal-info tests check that it
     * is still null after a refused or failed save.
     */
    private static final String NO_NAME_PHONE = "8801912345678", NO_NAME_ID = "7f3c2a10-0000-4000-8000-000000000003";

    /**
     * Toast text shown when a save or the CV generation fails; being plain ASCII it is compared
     * with equals as well as through toastIs.
     */
    private static final String SAVE_FAILED = "Something went wrong. Please try again later.";

    /**
     * Filters the server's current rows of table by user_id, so assertions see what the app really
     * stored; an unknown user gives an empty list, on which get(0) throws.
     */
    private static List<Map<String, Object>> userRows(String table, String user) {
        return backend.Server.rows(table).stream().filter(r -> user.equals(r.get("user_id"))).collect(Collectors.toList());
    }

    /** The view id of a screen or of a row. */
    private static TextView find(Object parent, int id) {
        // Activity and View share no interface for findViewById, hence the cast on parent's type.
        // The result is cast to TextView, so EditTexts and Buttons work, but any other view type
        // throws ClassCastException.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    /**
     * A null find result, from an id the parent lacks, throws NullPointerException here.
     */
    private static String text(Object parent, int id) {
        return find(parent, id).getText().toString();
    }

    private static void type(Object parent, int id, String value) {
        // setText still calls any TextWatcher the screen attached, as typing would, but skips
        // focus and key events.
        find(parent, id).setText(value);
    }

    /** Lays the list out tall enough to hold every row and returns the row at pos. */
    private static View row(RecyclerView list, int pos) {
        // Idles the main looper first, so adapter changes posted there, such as the row add_more
        // appends, are applied before layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A fixed 1080 by 60000 pixel size, tall enough for every row a test reaches to be laid
        // out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and itemView
        // would then throw.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(RecyclerView list) {
        // -1 marks "no adapter yet", so a wait such as count == 0 for a user with no stored rows
        // cannot pass before the screen has loaded anything.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setClass returns the same Intent, so the extras the caller put go through launch's
        // Parcel copy together with the component.
        return launch(intent.setClass(context, screen));
    }

    /** Waits for an editor's list to load, taps its save (shown in the CV maker) and returns the screen it goes on to. */
    private static Activity saveEditor(Activity editor, int rows) throws Exception {
        RecyclerView list = editor.findViewById(R.id.recycler_view_);
        // Waiting for exactly rows items lets the load finish and also checks how many rows the
        // editor shows, e.g. 2 educations for the first seeded user.
        waitFor(() -> count(list) == rows);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.save).getVisibility());
        editor.findViewById(R.id.save).performClick();
        return next();
    }

    private static Intent startedIntent(Activity screen) {
        // launch created the screen from the parcelled copy, so this is the Intent as the previous
        // screen actually sent it.
        return screen.getIntent();
    }

    /** The rows container of the shown section tab, once it has loaded. */
    private static ViewGroup sectionRows(AppCompatActivity host, Class<? extends Fragment> section) {
        // Polls every fragment of host, since the tab's fragment may not exist or have a view yet;
        // it counts as loaded once section_rows has at least one child.
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> section.isInstance(f) && f.getView() != null
                && ((ViewGroup) f.getView().findViewById(R.id.section_rows)).getChildCount() > 0));
        // The wait above guarantees a match, so get() cannot throw; if several instances exist,
        // the first is used.
        Fragment fragment = host.getSupportFragmentManager().getFragments().stream().filter(section::isInstance).findFirst().get();
        return fragment.getView().findViewById(R.id.section_rows);
    }

    // ---- resume → personal info → education → experience → courses → skills → CV → references → preview ----

    @Test
    public void theCvMakerChainFromAJobApplicationEndsInAGeneratedCv() throws Exception {
        // The returned info is also stored as the session, and every screen in the chain receives
        // it through the "info" extra.
        new_user_info info = logIn(PHONE);
        // Read from the server before any screen runs, so later checks compare against the seeded
        // name, not a literal.
        String name = (String) userRows("user_profile", USER_ID).get(0).get("full_name");
        // Stored references before the chain, used as the index of the row add_more appends and to
        // check that exactly one is added.
        int storedReferences = userRows("user_reference", USER_ID).size();
        // as resume's "make CV" opens it during an application (with a CV stored, resume itself goes on to apply)
        Activity personal = open(CV_Maker_Personal_Info.class, new Intent().putExtra("info", info)
                .putExtra("is_from_resume", true).putExtra("is_from_job_apply", true));
        // the stored photo ("1") is found in storage and its link written back
        waitFor(() -> String.valueOf(userRows("user_profile", USER_ID).get(0).get("profile_photo")).startsWith("http"));
        // The name comes from the profile the screen loads.
        assertEquals(name, text(personal, R.id.name));
        // Shown as dd/MM/yyyy; the server stores ISO form, 1995-05-15 as
        // profileEditOpensTheTabForEditingThenSavesIt checks.
        assertEquals("15/05/1995", text(personal, R.id.dob));
        type(personal, R.id.address, "Mirpur 2, Dhaka");
        // Next saves the profile, so the new address is on the server by the time the education
        // editor exists.
        personal.findViewById(R.id.next).performClick();

        Activity education = next();
        assertTrue(education instanceof EducationInfoEdit);
        assertEquals("Mirpur 2, Dhaka", userRows("user_profile", USER_ID).get(0).get("current_address"));
        // The job-apply flag travels along the chain so that CvMakerEnd can offer to go on with
        // the application.
        assertTrue(startedIntent(education).getBooleanExtra("is_from_job_apply", false));

        // Each editor's save opens the next one; 2, 2 and 1 are the seeded user's educations,
        // experiences and courses, matching the preview counts further down.
        Activity experience = saveEditor(education, 2);
        assertTrue(experience instanceof PreviousExperienceEdit);
        Activity courses = saveEditor(experience, 2);
        assertTrue(courses instanceof SkillsInfoEdit);
        Activity skills = saveEditor(courses, 1);
        assertTrue(skills instanceof OthersSkill);

        // two skills are stored; the third slot offers only the one skill not taken yet
        waitFor(() -> text(skills, R.id.other_skill2).equals("গ্রাহক সেবা"));
        // Opens the picker for the third skill slot; its dialog lists the skills the user has not
        // yet taken.
        skills.findViewById(R.id.other_skill3_2).performClick();
        RecyclerView offered = ShadowDialog.getLatestDialog().findViewById(R.id.skill_recycler_view);
        assertEquals(1, count(offered));
        // Picking the one offered skill fills the slot, and Next stores it with the two already
        // there, giving the 3 rows checked below.
        row(offered, 0).performClick();
        skills.findViewById(R.id.next).performClick();

        Activity end = next();
        assertTrue(end instanceof CvMakerEnd);
        assertEquals(3, userRows("user_skills", USER_ID).size());
        assertTrue(userRows("user_skills", USER_ID).stream().anyMatch(r -> "গাড়ি চালানো".equals(r.get("skill_name_text"))));
        // CvMakerEnd has the CV made at once and offers to go on with the application
        waitFor(() -> end.findViewById(R.id.next).isEnabled());
        assertNotNull(backend.Server.storedObject("app-bucket", USER_ID + "/cv/generated_cv.pdf"));
        assertEquals(View.VISIBLE, end.findViewById(R.id.next).getVisibility());

        // Back from the end screen leads on to the references editor.
        end.findViewById(R.id.back).performClick();
        Activity reference = next();
        assertTrue(reference instanceof Reference);
        RecyclerView references = reference.findViewById(R.id.recycler_view_);
        waitFor(() -> count(references) == storedReferences);
        reference.findViewById(R.id.add_more).performClick();
        // add_more appends at index storedReferences, since positions start at 0; with 2 stored
        // the new row is position 2.
        View added = row(references, storedReferences);
        type(added, R.id.ref_name, "Nasima Begum");
        type(added, R.id.ref_company, "City Traders");
        type(added, R.id.ref_designation, "Owner");
        type(added, R.id.ref_phone, "8801711111111");
        type(added, R.id.ref_email, "nasima@example.com");
        // Next stores the edited list, which now has one reference more than before.
        reference.findViewById(R.id.next).performClick();

        Activity preview = next();
        assertTrue(preview instanceof CvPreview);
        assertEquals(storedReferences + 1, userRows("user_reference", USER_ID).size());
        assertTrue(userRows("user_reference", USER_ID).stream().anyMatch(r -> "Nasima Begum".equals(r.get("ref_name")) && "Owner".equals(r.get("ref_designation"))));
        waitFor(() -> text(preview, R.id.name).equals(name));
        // The preview shows the stored phone with a leading plus.
        assertEquals("+" + PHONE, text(preview, R.id.phone_number));
        assertEquals("Mirpur 2, Dhaka", text(preview, R.id.location));
        assertEquals(2, count(preview.findViewById(R.id.recycler_view_experience)));
        assertEquals(2, count(preview.findViewById(R.id.recycler_view_education)));
        assertEquals(3, count(preview.findViewById(R.id.recycler_view_skill)));
        assertEquals(1, count(preview.findViewById(R.id.recycler_view_course)));
        // Every section of the preview reflects the rows the chain stored, including the added
        // reference.
        assertEquals(storedReferences + 1, count(preview.findViewById(R.id.recycler_view_reference)));

        // Confirm makes the CV again (now with the new reference) and goes back to resume to apply
        preview.findViewById(R.id.download).performClick();
        Activity back = next();
        assertTrue(back instanceof resume);
        // The flag and the info extra both survive the whole chain back to resume.
        assertTrue(back.getIntent().getBooleanExtra("is_from_job_apply", false));
        new_user_info carried = back.getIntent().getParcelableExtra("info");
        // cvData carries the public storage URL of the generated PDF, built from SERVER_URL, the
        // bucket and the user's id.
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/public/app-bucket/" + USER_ID + "/cv/generated_cv.pdf", carried.getCvData());
        // ISO-8859-1 maps every byte to one character, so the raw PDF can be searched for the new
        // reference's name; it is there only if Confirm made the CV again after the reference was
        // added.
        assertTrue(new String(backend.Server.storedObject("app-bucket", USER_ID + "/cv/generated_cv.pdf"), "ISO-8859-1").contains("Nasima Begum"));
    }

    @Test
    public void aUserWithNoExperienceAndNoCoursesWalksTheChainToAGeneratedCv() throws Exception {
        // Id of the seeded user signed in by phone below, who has no experience and no courses
        // stored.
        String fatema = "7f3c2a10-0000-4000-8000-000000000002";
        Activity resume = open(resume.class, new Intent().putExtra("info", logIn("8801812345678")));
        resume.findViewById(R.id.make_cv).performClick();
        Activity personal = next();
        waitFor(() -> text(personal, R.id.name).equals("Fatema Akter"));
        personal.findViewById(R.id.next).performClick();

        // The editors seed one blank row when the user has none, so each shows 1 row although
        // nothing is stored.
        Activity experience = saveEditor(next(), 1);
        assertTrue(experience instanceof PreviousExperienceEdit);
        // the blank rows the editors seed are passed over, not posted
        Activity courses = saveEditor(experience, 1);
        assertTrue(courses instanceof SkillsInfoEdit);
        Activity skills = saveEditor(courses, 1);
        assertTrue(skills instanceof OthersSkill);
        // Saving the blank experience and course rows posted nothing, so both tables still hold no
        // rows for this user.
        assertEquals(0, userRows("user_experience", fatema).size());
        assertEquals(0, userRows("user_courses", fatema).size());

        skills.findViewById(R.id.next).performClick();
        Activity end = next();
        assertTrue(end instanceof CvMakerEnd);
        waitFor(() -> end.findViewById(R.id.next).isEnabled());
        // The same byte search as the first test, here for this user's own name.
        assertTrue(new String(backend.Server.storedObject("app-bucket", fatema + "/cv/generated_cv.pdf"), "ISO-8859-1").contains("Fatema Akter"));
    }

    @Test
    public void skillsOfAUserWithNoneOpenAndAFailedSaveIsTold() throws Exception {
        Activity skills = open(OthersSkill.class, new Intent().putExtra("info", logIn("8801812345678")).putExtra("is_from_resume", true));
        // Taken right after open, while the loading dialog is the latest one shown.
        Dialog loader = ShadowDialog.getLatestDialog();
        // no stored skills: the screen opens all the same
        waitFor(() -> !loader.isShowing());
        // Fills the first skill slot with the first offered skill, so Next has something to post.
        skills.findViewById(R.id.other_skill1_2).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.skill_recycler_view), 0).performClick();
        // Only the skill save fails, so the screen has already loaded normally.
        backend.Server.fail("POST /rest/v1/user_skills");
        try {
            skills.findViewById(R.id.next).performClick();
            waitFor(() -> SAVE_FAILED.equals(ShadowToast.getTextOfLatestToast()));
            // No screen is started after the failed save; the user stays where they are.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Started again in finally, as after every injected failure, so the port is served for
            // the next test even when an assertion throws.
            backend.Server.start(54321);
        }
    }

    @Test
    public void theCvMakerScreensTellWhenTheirRequestsFail() throws Exception {
        try {
            // OthersSkill: the course list, then the stored skills
            backend.Server.fail("GET /rest/v1/skill_course_list");
            Activity skills = open(OthersSkill.class, new Intent().putExtra("info", logIn(PHONE)));
            assertLoaderEndsWithToast(NETWORK);
            // A screen that cannot load its data closes itself.
            assertTrue(skills.isFinishing());
            // Starting again lets the course list load, so that only the stored skills request
            // fails on the second open.
            backend.Server.start(54321);
            backend.Server.fail("GET /rest/v1/user_skills");
            skills = open(OthersSkill.class, new Intent().putExtra("info", logIn(PHONE)));
            assertLoaderEndsWithToast(NETWORK);
            assertTrue(skills.isFinishing());

            // CvMakerEnd: the CV is not made, so the application does not go on
            backend.Server.fail("POST /api/v2/cv/generator");
            Activity end = open(CvMakerEnd.class, new Intent().putExtra("info", logIn(PHONE)).putExtra("is_from_job_apply", true));
            assertLoaderEndsWithToast(SAVE_FAILED);
            // With no CV made, Next stays disabled, so the application cannot go on.
            assertFalse(end.findViewById(R.id.next).isEnabled());

            // CvPreview: the user's data
            backend.Server.fail("POST /rest/v1/rpc/get_user_data_for_cv");
            // is_from_cv_maker is set as the chain sets it; the failing request is the user's CV
            // data.
            open(CvPreview.class, new Intent().putExtra("info", logIn(PHONE)).putExtra("is_from_cv_maker", true));
            assertLoaderEndsWithToast(NETWORK);

            // Reference: the stored references; the screen closes, so Next cannot replace them with none
            backend.Server.fail("GET /rest/v1/user_reference");
            Activity reference = open(Reference.class, new Intent().putExtra("info", logIn(PHONE)).putExtra("is_from_cv_maker", true));
            assertLoaderEndsWithToast(NETWORK);
            assertTrue(reference.isFinishing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aFailedSaveOfTheReferencesIsTold() throws Exception {
        Activity reference = open(Reference.class, new Intent().putExtra("info", logIn(PHONE)).putExtra("is_from_cv_maker", true));
        RecyclerView references = reference.findViewById(R.id.recycler_view_);
        // Next is tapped only after the stored references have loaded, so the save is the request
        // that fails.
        waitFor(() -> count(references) == userRows("user_reference", USER_ID).size());
        backend.Server.fail("POST /rest/v1/user_reference");
        try {
            reference.findViewById(R.id.next).performClick();
            waitFor(() -> SAVE_FAILED.equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog is closed again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            backend.Server.start(54321);
        }
    }

    /** The loading dialog the screen has just shown closes, and the toast says why. */
    private static void assertLoaderEndsWithToast(String toast) {
        // Taken before waiting, so it is the loader the screen just showed and not a later dialog.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(toast));
        assertFalse(loader.isShowing());
        // Cleared so that the next check in the same test cannot pass on this toast, since several
        // checks wait for the same NETWORK text.
        ShadowToast.reset();
    }

    // ---- the personal-info checks ----

    @Test
    public void personalInfoNamesEachMissingOrWrongField() throws Exception {
        new_user_info info = logIn(NO_NAME_PHONE);
        Activity personal = open(CV_Maker_Personal_Info.class, new Intent().putExtra("info", info).putExtra("is_from_resume", true));
        // The phone is the one field this user has stored, so its showing means the profile has
        // loaded.
        waitFor(() -> text(personal, R.id.phone).equals(NO_NAME_PHONE));
        // Next with every field empty gives each field its own note.
        personal.findViewById(R.id.next).performClick();
        assertEquals("*নামের ঘরটি পূরণ করুন", text(personal, R.id.name_note));
        assertEquals("*Date of Birth must not be empty.", text(personal, R.id.dob_note));
        assertEquals("*ঠিকানার ঘরটি পূরণ করুন", text(personal, R.id.address_note));
        assertEquals("*ই-মেইল টি লিখুন", text(personal, R.id.email_note));
        // This user has no stored photo, so the picture note appears as well.
        assertEquals("*Profile picture must not be empty", text(personal, R.id.pic_note));

        // a 14-year-old and a malformed e-mail are refused; fixed fields lose their notes
        type(personal, R.id.name, "Sumon Mia");
        type(personal, R.id.address, "Gazipur");
        // Exactly 14 years before today is refused, while exactly 15 is accepted in the photo
        // upload test.
        type(personal, R.id.dob, LocalDate.now().minusYears(14).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        type(personal, R.id.email, "sumon@");
        personal.findViewById(R.id.next).performClick();
        // Fields that now pass have their notes cleared.
        assertEquals("", text(personal, R.id.name_note));
        assertEquals("", text(personal, R.id.address_note));
        assertEquals("*\u09a8\u09c2\u09a8\u09cd\u09af\u09a4\u09ae \u09ac\u09df\u09b8 \u09b9\u09df\u09a8\u09bf", text(personal, R.id.dob_note));
        assertEquals("*সঠিক ই-মেইল টি লিখুন", text(personal, R.id.email_note));
        // No field was saved while any check failed.
        assertEquals(null, userRows("user_profile", NO_NAME_ID).get(0).get("full_name"));
    }

    @Test
    public void personalInfoUploadsThePickedPhotoAndGoesOnToEducation() throws Exception {
        new_user_info info = logIn(NO_NAME_PHONE);
        Activity personal = open(CV_Maker_Personal_Info.class, new Intent().putExtra("info", info).putExtra("is_from_resume", true));
        waitFor(() -> text(personal, R.id.phone).equals(NO_NAME_PHONE));
        type(personal, R.id.name, "Sumon Mia");
        type(personal, R.id.address, "Gazipur");
        type(personal, R.id.dob, LocalDate.now().minusYears(15).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        type(personal, R.id.email, "sumon@example.com");

        // add_image starts the picker, whose started Intent is answered below with receiveResult.
        personal.findViewById(R.id.add_image).performClick();
        File photo = new File(context.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // the picker answers a file's path; a content Uri keeps the preview from opening the file
        // (Robolectric cannot open file descriptors on this JVM), the upload reads the path
        Uri picked = Uri.parse("content://picker" + photo.getAbsolutePath());
        // Gives the content Uri a 4-byte stream so that the preview's read of the picked image
        // succeeds.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[4]));
        Intent picker = shadowOf(personal).getNextStartedActivity();
        shadowOf(personal).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        personal.findViewById(R.id.next).performClick();

        Activity education = next();
        assertTrue(education instanceof EducationInfoEdit);
        // The picked file is uploaded under the user's id at profile/profile_image.jpg.
        assertNotNull(backend.Server.storedObject("app-bucket", NO_NAME_ID + "/profile/profile_image.jpg"));
        Map<String, Object> profile = userRows("user_profile", NO_NAME_ID).get(0);
        assertEquals("Sumon Mia", profile.get("full_name"));
        assertEquals("sumon@example.com", profile.get("email"));
        // The dob is typed as dd/MM/yyyy and stored in ISO form, which is what LocalDate.toString
        // gives.
        assertEquals(LocalDate.now().minusYears(15).toString(), profile.get("date_of_birth"));
        // The profile keeps the uploaded photo's public URL.
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/public/app-bucket/" + NO_NAME_ID + "/profile/profile_image.jpg", profile.get("profile_photo"));
        assertTrue(education.getIntent().getBooleanExtra("is_from_cv_maker", false));
        assertTrue(education.getIntent().getBooleanExtra("is_from_resume", false));
    }

    @Test
    public void personalInfoTellsWhenTheProfileOrThePhotoUploadFails() throws Exception {
        try {
            backend.Server.fail("GET /rest/v1/user_profile");
            // The first open fails on the profile load itself.
            open(CV_Maker_Personal_Info.class, new Intent().putExtra("info", logIn(NO_NAME_PHONE)));
            assertLoaderEndsWithToast(NETWORK);
            backend.Server.start(54321);

            Activity personal = open(CV_Maker_Personal_Info.class, new Intent().putExtra("info", logIn(NO_NAME_PHONE)));
            waitFor(() -> text(personal, R.id.phone).equals(NO_NAME_PHONE));
            type(personal, R.id.name, "Sumon Mia");
            type(personal, R.id.address, "Gazipur");
            type(personal, R.id.dob, LocalDate.now().minusYears(20).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            type(personal, R.id.email, "sumon@example.com");
            File photo = new File(context.getCacheDir(), "face2.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            Uri picked = Uri.parse("content://picker" + photo.getAbsolutePath());
            shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[4]));
            personal.findViewById(R.id.add_image).performClick();
            shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
            // Every field passes the checks, so the photo upload is the request that fails.
            backend.Server.fail("POST /storage/v1/object/app-bucket/");
            personal.findViewById(R.id.next).performClick();
            assertLoaderEndsWithToast("Profile picture upload failed, please try again later.");
            // The profile is not saved when the photo upload fails.
            assertEquals(null, userRows("user_profile", NO_NAME_ID).get(0).get("full_name"));
        } finally {
            backend.Server.start(54321);
        }
    }

    // ---- the section tabs ----

    @Test
    public void aPreviewPencilOpensCvMakerAtTheSectionAndNextSavesIt() throws Exception {
        new_user_info info = logIn(PHONE);
        Activity preview = open(CvPreview.class, new Intent().putExtra("info", info).putExtra("is_from_cv_maker", true));
        int storedReferences = userRows("user_reference", USER_ID).size();
        String firstName = (String) userRows("user_reference", USER_ID).get(0).get("ref_name");
        waitFor(() -> count(preview.findViewById(R.id.recycler_view_reference)) == storedReferences);
        // The pencil for references opens CvMaker on that section's tab, position 4.
        preview.findViewById(R.id.edit6).performClick();

        CvMaker maker = (CvMaker) next();
        assertEquals(4, ((com.google.android.material.tabs.TabLayout) maker.findViewById(R.id.tab)).getSelectedTabPosition());
        ViewGroup rows = sectionRows(maker, g1.SectionFragmentE.class);
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        // In a reference row, child 1 holds the name.
        EditText name = (EditText) first.getChildAt(1);
        assertEquals(firstName, name.getText().toString());
        name.setText(firstName + " Chowdhury");
        maker.findViewById(R.id.next).performClick();

        assertTrue(next() instanceof CvPreview);
        List<Map<String, Object>> saved = userRows("user_reference", USER_ID);
        // The count is unchanged, so the stored rows were replaced by the edited list and not
        // added to.
        assertEquals(storedReferences, saved.size());
        assertEquals(firstName + " Chowdhury", saved.get(0).get("ref_name"));
        // The first row's e-mail, which was not touched, is saved with the edited name.
        assertEquals("karim@example.com", saved.get(0).get("email"));
    }

    @Test
    public void nextOnATabWhoseSectionDidNotLoadDoesNotReplaceTheStoredRows() throws Exception {
        new_user_info info = logIn(PHONE);
        int stored = userRows("user_education", USER_ID).size();
        Activity preview = open(CvPreview.class, new Intent().putExtra("info", info).putExtra("is_from_cv_maker", true));
        // Waits for the preview to load before the education request is made to fail.
        waitFor(() -> text(preview, R.id.name).length() > 0);
        backend.Server.fail("GET /rest/v1/user_education");
        try {
            preview.findViewById(R.id.edit1).performClick();
            CvMaker maker = (CvMaker) next();
            // the personal section has its row, so it is done; then the education tab is chosen
            sectionRows(maker, g1.SectionFragmentA.class);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            ((com.google.android.material.tabs.TabLayout) maker.findViewById(R.id.tab)).getTabAt(1).view.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            maker.findViewById(R.id.next).performClick();

            assertTrue(next() instanceof CvPreview);
            // Next on that tab leaves the stored education rows as they were.
            assertEquals(stored, userRows("user_education", USER_ID).size());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void profileEditOpensTheTabForEditingThenSavesIt() throws Exception {
        new_user_info info = logIn(PHONE);
        String stored = (String) userRows("user_profile", USER_ID).get(0).get("full_name");
        ProfileEdit edit = (ProfileEdit) open(ProfileEdit.class, new Intent().putExtra("info", info));
        // In the personal row, child 0 holds the name and child 2 the address.
        ViewGroup first = (ViewGroup) sectionRows(edit, g1.SectionFragmentA.class).getChildAt(0);
        EditText name = (EditText) first.getChildAt(0), address = (EditText) first.getChildAt(2);
        waitFor(() -> name.getText().toString().equals(stored));
        // The fields open read-only.
        assertTrue(!name.isEnabled());

        // The first tap on Next only switches the fields to editing.
        edit.findViewById(R.id.next).performClick();
        assertTrue(name.isEnabled());
        name.setText("Rahim Uddin Khan");
        address.setText("Mirpur 10, Dhaka");
        // The second tap saves the edited profile.
        edit.findViewById(R.id.next).performClick();

        waitFor(() -> "Rahim Uddin Khan".equals(userRows("user_profile", USER_ID).get(0).get("full_name")));
        Map<String, Object> profile = userRows("user_profile", USER_ID).get(0);
        assertEquals("Mirpur 10, Dhaka", profile.get("current_address"));
        // The date of birth, not edited, keeps its stored value.
        assertEquals("1995-05-15", profile.get("date_of_birth"));
        // After the save the fields are read-only again.
        waitFor(() -> !name.isEnabled());
    }
}
