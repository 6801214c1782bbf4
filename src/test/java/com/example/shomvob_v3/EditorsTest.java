/*
 * Drives each profile editor reached from profile2's cards: personal info, education, experience,
 * courses and job-finding preferences. After Save it reads the server replacement's tables to see
 * what was written. Helpers lay out RecyclerViews so their rows exist, tick chips in bottom
 * sheets, pick from searchable lists, answer the PDF picker, and run the main looper until a
 * loader closes or a screen starts. The list editors are checked for saving edited and added rows
 * with certificates, for the order of upload and post, and for keeping a row whose certificate
 * fails. They are also checked for refusing incomplete rows and for closing when their load fails.
 * Failures are injected per request prefix and cleared by restarting the server.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The profile editors, opened from profile2, save to the server replacement's tables. */
public class EditorsTest extends BackendTest {

    /** The app's message for a request that failed. */

    /** Each test starts from the seed, with no request made to fail. */
    @Before
    public void freshSeed() {
        // Several tests also call start mid-test to clear failures. Calling it here as well means
        // no test depends on the order in which JUnit runs them.
        backend.Server.start(54321);
    }

    /** Opens profile2 as home does and taps the card that opens one editor. */
    private Activity openFromProfile(int card) throws Exception {
        // next() returns whichever activity the card's click started, and each caller checks its
        // type.
        new_user_info info = logIn(PHONE);
        Activity profile = launch(new Intent(context, profile2.class).putExtra("info", info));
        profile.findViewById(card).performClick();
        return next();
    }

    private static Map<String, Object> profileRow() {
        // get() throws when the logged-in user has no profile row, which fails the test at once.
        return backend.Server.rows("user_profile").stream().filter(r -> USER_ID.equals(r.get("user_id"))).findFirst().get();
    }

    private static List<Map<String, Object>> userRows(String table) {
        // Only the logged-in user's rows are kept, so other seeded users' rows in the same table
        // never enter the counts.
        return backend.Server.rows(table).stream().filter(r -> USER_ID.equals(r.get("user_id"))).collect(Collectors.toList());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers just as typing does, and that is what makes Save
     * appear on these screens.
     */
    private static void type(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    /** Lays the list out tall enough to hold every row and returns the row at pos. */
    private static View row(RecyclerView list, int pos) {
        // The looper is drained first so that adapter changes posted by clicks apply before
        // layout. The 60000-pixel height gives a view holder to every row that fits, so the lookup
        // finds rows far down the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(RecyclerView list) {
        // -1 means the adapter is not set yet. No wait here expects -1, so such a wait keeps
        // polling until the adapter arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Swipes the list by dy a step at a time, as a finger does, until the row at pos is shown, and returns it. */
    private static View swipeTo(RecyclerView list, int pos, int dy) {
        // Unlike row, this does not enlarge the list, so rows scrolled out are recycled into new
        // positions. That recycling is what lets a test see state carried between rows. A negative
        // dy scrolls up. After 200 steps without the row, the final lookup is null and .itemView
        // throws.
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(pos) == null; i++) {
            list.scrollBy(0, dy);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Ticks the chip labelled label in the latest bottom sheet's group and taps its done button. */
    private static void pickInSheet(int group, String label) {
        // The latest dialog is taken to be the sheet that the last click opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ChipGroup chips = sheet.findViewById(group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            // A chip that is already checked is left alone, since clicking it again could untick
            // it. Every chip with the label is ticked, not only the first.
            if (chip.getText().toString().equals(label) && !chip.isChecked()) chip.performClick();
        }
        sheet.findViewById(R.id.done).performClick();
    }

    /** Taps the row labelled label in a list sheet (university or course search). */
    private static void pickInList(RecyclerView list, String label) {
        // Each row is laid out by row() before its label is read, so rows not yet shown are
        // searched too. Finishing the loop without a match throws.
        for (int i = 0; i < count(list); i++) {
            View item = row(list, i);
            if (text(item, R.id.uni_name).equals(label)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /** The latest toast is the network message (some screens spell its ya-nukta as one code point). */
    private static void assertNetworkErrorShown() {
        assertTrue(toastIs(NETWORK));
    }

    /** Taps Save and waits until the loader it opened has closed. */
    private static void saveAndWaitForTheLoader(Activity screen) {
        screen.findViewById(R.id.save).performClick();
        // The dialog is read right after the click, so the wait is tied to the loader this Save
        // opened and not to one from the screen's load.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
    }

    /** Opens the screen as a fresh copy and waits until the loader it opened has closed. */
    private Activity openAndWaitForTheLoader(Class<? extends Activity> screen) throws Exception {
        Activity opened = launch(new Intent(context, screen).putExtra("info", logIn(PHONE)));
        // Each call launches a new activity, so the loader waited on belongs to this copy and not
        // to an earlier one.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        return opened;
    }

    /** Runs the main looper a task at a time until the app starts a screen, and counts the user's rows in table then. */
    private static int rowsWhenTheNextScreenStarts(String table) throws InterruptedException {
        // Unlike waitFor, this runs one main-looper task at a time and stops as soon as a start is
        // queued. The count is therefore taken at the moment the screen restarts, before later
        // tasks can change the table. When the looper is idle it sleeps a millisecond to let
        // background requests post their results, and it gives up after ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) Thread.sleep(1);
            else shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        return userRows(table).size();
    }

    /** Waits for the screen the app starts next and returns its Intent. */
    private static Intent nextIntent() {
        // Peeking waits without consuming the intent. getNextStartedActivity then removes it, so a
        // later check does not see the same start again.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Confirms the date picker the screen has just shown, on the date it preselected. */
    private static void confirmDate(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is a tagged DialogFragment. The idle before the lookup commits its
        // transaction, and the idle after the confirm delivers the date to the row.
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        picker.requireDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the PDF picker the screen has just started with a small file. */
    private void pickPdf(Activity screen, String name) throws Exception {
        File pdf = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // The bytes begin with the PDF signature. The tests check only that an object was
            // stored, not its content.
            out.write("%PDF-1.4 certificate".getBytes());
        }
        // Taking the chooser intent with getNextStartedActivity removes it, so a later wait for
        // the next started screen does not return the chooser.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
    }

    // ---- personal info ----

    @Test
    public void personalInfoSavesTheEditedFields() throws Exception {
        Activity edit = openFromProfile(R.id.personal_info);
        assertTrue(edit instanceof PersonalInfoEdit);
        View form = edit.getWindow().getDecorView();
        waitFor(() -> text(form, R.id.name).equals("Rahim Uddin"));
        type(form, R.id.name, "Rahim Uddin Khan");
        type(form, R.id.email, "rahim.khan@example.com");
        type(form, R.id.nid, "1234567890");
        // Save becomes visible once a field has changed, so its visibility is checked before
        // tapping it.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());
        edit.findViewById(R.id.save).performClick();
        // The test waits for the new name and then reads the whole row. Fields that were not
        // touched, such as birth date, gender and address, must be sent back unchanged and not
        // cleared.
        waitFor(() -> "Rahim Uddin Khan".equals(profileRow().get("full_name")));
        Map<String, Object> row = profileRow();
        assertEquals("rahim.khan@example.com", row.get("email"));
        assertEquals("1234567890", row.get("nid_number"));
        assertEquals("1995-05-15", row.get("date_of_birth"));
        assertEquals("পুরুষ", row.get("gender"));
        assertEquals("Mirpur 10, Dhaka", row.get("current_address"));
    }

    @Test
    public void personalInfoTellsWhenTheSaveOrTheLoadFails() throws Exception {
        Activity edit = openFromProfile(R.id.personal_info);
        View form = edit.getWindow().getDecorView();
        waitFor(() -> text(form, R.id.name).equals("Rahim Uddin"));
        // The PATCH is failed only after the form has loaded, so the failure hits Save and not the
        // load.
        backend.Server.fail("PATCH /rest/v1/user_profile");
        type(form, R.id.name, "Rahim Uddin Khan");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        // The stored name is still the old one, so the failed PATCH changed nothing.
        assertEquals("Rahim Uddin", profileRow().get("full_name"));

        ShadowToast.reset();
        // A fresh copy of the screen whose GET fails must also close its loader and show the
        // network toast.
        backend.Server.fail("GET /rest/v1/user_profile");
        openAndWaitForTheLoader(PersonalInfoEdit.class);
        assertNetworkErrorShown();
    }

    @Test
    public void personalInfoRefusesAnNidOfTheWrongLength() throws Exception {
        Activity edit = openFromProfile(R.id.personal_info);
        View form = edit.getWindow().getDecorView();
        waitFor(() -> !text(form, R.id.name).isEmpty());
        Object nid = profileRow().get("nid_number");
        // A five-digit NID is refused on the screen. The looper is idled so the note is set before
        // it is read.
        type(form, R.id.nid, "12345");
        edit.findViewById(R.id.save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("*নম্বর ১০, ১৩ অথবা ১৭ ডিজিট এর হতে হবে", text(form, R.id.nid_note));
        // The stored NID is unchanged, so nothing was sent.
        assertEquals(nid, profileRow().get("nid_number"));
    }

    // ---- education ----

    @Test
    public void educationSavesEditedAndAddedRowsWithACertificate() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        assertTrue(edit instanceof EducationInfoEdit);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        // The seeded user has two education rows, which become positions 0 and 1.
        waitFor(() -> count(list) == 2);
        // typing only in a row's text field shows Save
        type(row(list, 0), R.id.subject, "Physics");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());
        // an SSC row's school field is shown and typed in
        assertTrue(row(list, 0).findViewById(R.id.institution).isShown());
        type(row(list, 0), R.id.institution, "Mirpur Model School");

        // Add more appends a third row at position 2. Its degree is picked from a chip sheet and
        // its institution from a searchable university list.
        edit.findViewById(R.id.add_more).performClick();
        row(list, 2).findViewById(R.id.degree2).performClick();
        pickInSheet(R.id.edu_qul_options, "স্নাতকোত্তর");
        row(list, 2).findViewById(R.id.institution2).performClick();
        Dialog universities = ShadowDialog.getLatestDialog();
        RecyclerView found = universities.findViewById(R.id.university_recycler_view);
        ((TextView) universities.findViewById(R.id.search_uni)).setText("National");
        waitFor(() -> count(found) == 1);
        pickInList(found, "জাতীয় বিশ্ববিদ্যালয়");
        // a later university sheet offers every university again
        row(list, 1).findViewById(R.id.institution2).performClick();
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.university_recycler_view);
        assertEquals(3, count(again));
        // Row 1 is given the university it already had, so its stored university_id stays 1.
        pickInList(again, "ঢাকা বিশ্ববিদ্যালয়");
        type(row(list, 2), R.id.subject, "Management");
        // Ticking is_end marks the row as ongoing, which is stored as is_ongoing true.
        row(list, 2).findViewById(R.id.is_end).performClick();
        row(list, 2).findViewById(R.id.document2).performClick();
        pickPdf(edit, "certificate.pdf");

        edit.findViewById(R.id.save).performClick();
        // Save replaces the user's rows, so the test waits for three rows and for the new
        // education_id 4 to be among them.
        waitFor(() -> userRows("user_education").size() == 3
                && userRows("user_education").stream().anyMatch(r -> Long.valueOf(4).equals(r.get("education_id"))));
        List<Map<String, Object>> rows = userRows("user_education");
        Map<String, Object> ssc = rows.stream().filter(r -> Long.valueOf(1).equals(r.get("education_id"))).findFirst().get();
        assertEquals("Physics", ssc.get("subject"));
        assertEquals("Mirpur Model School", ssc.get("school_name"));
        // The SSC row's end date was not edited and comes back unchanged after the save.
        assertEquals("2011-06-30", ssc.get("end_date"));
        Map<String, Object> bachelor = rows.stream().filter(r -> Long.valueOf(3).equals(r.get("education_id"))).findFirst().get();
        assertEquals(1L, bachelor.get("university_id"));
        assertEquals("Accounting", bachelor.get("subject"));
        Map<String, Object> master = rows.stream().filter(r -> Long.valueOf(4).equals(r.get("education_id"))).findFirst().get();
        assertEquals(3L, master.get("university_id"));
        assertEquals("Management", master.get("subject"));
        assertEquals(true, master.get("is_ongoing"));
        // A certificate is named after its row's position plus one: row 2 gives document3.pdf
        // here, and row 0 gives document1.pdf in the next test. The stored URL is the signed path
        // with nothing after token=.
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/education/document3.pdf?token=",
                master.get("certificate_url"));
        assertNotNull(backend.Server.storedObject("app-bucket", USER_ID + "/education/document3.pdf"));
    }

    @Test
    public void educationReloadsOnceEveryRowIsSaved() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        // the first row's new certificate is uploaded before its row is posted, the second row is posted at once
        row(list, 0).findViewById(R.id.document2).performClick();
        pickPdf(edit, "ssc.pdf");
        edit.findViewById(R.id.save).performClick();
        // The count is taken at the moment the screen restarts itself. Both rows are back by then,
        // so the reload waited for the row that uploads first as well as the row posted at once.
        assertEquals(2, rowsWhenTheNextScreenStarts("user_education"));
        // The screen started after saving is a new EducationInfoEdit, so the editor reloads itself
        // once the rows are saved.
        assertEquals(EducationInfoEdit.class.getName(), nextIntent().getComponent().getClassName());
        List<Map<String, Object>> rows = userRows("user_education");
        Map<String, Object> ssc = rows.stream().filter(r -> Long.valueOf(1).equals(r.get("education_id"))).findFirst().get();
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/education/document1.pdf?token=",
                ssc.get("certificate_url"));
    }

    @Test
    public void educationKeepsARowWhoseCertificateFailsToUpload() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        row(list, 0).findViewById(R.id.document2).performClick();
        pickPdf(edit, "ssc.pdf");
        // Both POST and PUT to the bucket fail, so the upload fails whichever method it uses.
        backend.Server.fail("POST /storage/v1/object/app-bucket/");
        backend.Server.fail("PUT /storage/v1/object/app-bucket/");
        edit.findViewById(R.id.save).performClick();
        // The editor still restarts itself after the failed upload, and it shows the network
        // toast.
        assertEquals(EducationInfoEdit.class.getName(), nextIntent().getComponent().getClassName());
        assertNetworkErrorShown();
        List<Map<String, Object>> rows = userRows("user_education");
        // Both rows are still stored. The SSC row keeps its school name and has no certificate
        // URL.
        assertEquals(2, rows.size());
        Map<String, Object> ssc = rows.stream().filter(r -> Long.valueOf(1).equals(r.get("education_id"))).findFirst().get();
        assertEquals("Mirpur High School", ssc.get("school_name"));
        assertNull(ssc.get("certificate_url"));
    }

    @Test
    public void educationTellsWhenARequestFails() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        // An edit is made so that Save sends its requests.
        type(row(list, 0), R.id.subject, "Physics");
        // the delete fails: the saved rows stay
        backend.Server.fail("DELETE /rest/v1/user_education");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        assertEquals(2, userRows("user_education").size());
        // the posts fail after the delete
        backend.Server.start(54321);
        ShadowToast.reset();
        backend.Server.fail("POST /rest/v1/user_education");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        // the rows cannot be loaded
        ShadowToast.reset();
        // Failing the GET tests the load path on a fresh copy of the screen.
        backend.Server.fail("GET /rest/v1/user_education");
        Activity unloaded = openAndWaitForTheLoader(EducationInfoEdit.class);
        assertNetworkErrorShown();
        // the screen closes: it has no list to add to, and Save would replace the stored rows with none
        assertTrue(unloaded.isFinishing());
    }

    @Test
    public void educationYearCanBePickedAgainOnceOngoingIsUnticked() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        // While ongoing is ticked passing_year2 is disabled. Unticking must enable it again, and
        // passing_year1 is then enabled as well.
        row(list, 1).findViewById(R.id.is_end).performClick();
        assertTrue(!row(list, 1).findViewById(R.id.passing_year2).isEnabled());
        row(list, 1).findViewById(R.id.is_end).performClick();
        assertTrue(row(list, 1).findViewById(R.id.passing_year2).isEnabled());
        assertTrue(row(list, 1).findViewById(R.id.passing_year1).isEnabled());
    }

    @Test
    public void educationRefusesARowWithoutADegree() throws Exception {
        Activity edit = openFromProfile(R.id.education_info);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) > 0);
        int saved = userRows("user_education").size();
        // The added row has no degree, so Save writes the row's degree note and sends nothing. The
        // note is read from the last row.
        edit.findViewById(R.id.add_more).performClick();
        edit.findViewById(R.id.save).performClick();
        assertEquals("Degree must not be empty.", text(row(list, count(list) - 1), R.id.degree_note));
        assertEquals(saved, userRows("user_education").size());
    }

    @Test
    public void theEducationListTellsWhenALoadFails() throws Exception {
        try {
            // assertFailedLoadIsTold restarts the server first, so each case fails only its own
            // prefix.
            assertFailedLoadIsTold(EducationInfo.class, PHONE, "GET /api/v2/public_data");
            assertFailedLoadIsTold(EducationInfo.class, PHONE, "GET /rest/v1/user_education");
            // with no education rows the profile's degree is read instead
            assertFailedLoadIsTold(EducationInfo.class, "8801812345678", "GET /rest/v1/user_profile");
        } finally {
            // The server is restored even if a case fails, so later tests start without failures.
            backend.Server.start(54321);
        }
    }

    /** With requests failing on prefix, the screen's loader closes and the toast says the data did not load. */
    private void assertFailedLoadIsTold(Class<? extends Activity> screen, String phone, String prefix) throws Exception {
        // Restarting clears the prefix failed by the previous call. Resetting toasts stops an
        // earlier network toast from satisfying the wait.
        backend.Server.start(54321);
        ShadowToast.reset();
        backend.Server.fail(prefix);
        launch(new Intent(context, screen).putExtra("info", logIn(phone)));
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(NETWORK));
        assertFalse(loader.isShowing());
    }

    // ---- experience ----

    @Test
    public void experienceSavesAfterRemovingAndAddingRows() throws Exception {
        Activity edit = openFromProfile(R.id.pre_exp);
        assertTrue(edit instanceof PreviousExperienceEdit);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        // The seeded user has two experience rows.
        waitFor(() -> count(list) == 2);
        edit.findViewById(R.id.add_more).performClick();
        // A third row is added and then row 1 is removed. The list is back to two rows, row 0
        // keeps its company, and position 1 holds the empty new row, whose header now ends in 2.
        row(list, 1).findViewById(R.id.remove).performClick();
        assertEquals(2, count(list));
        assertEquals("Dhaka Garments Ltd.", text(row(list, 0), R.id.company_name));
        assertEquals("পূর্ববর্তী অভিজ্ঞতা 2", text(row(list, 1), R.id.header_text));
        assertEquals("", text(row(list, 1), R.id.company_name));
        // With is_end ticked only a start date is picked. confirmDate accepts the preselected
        // date, which the assertions expect to be today, and end_date stays null.
        row(list, 1).findViewById(R.id.is_end).performClick();
        row(list, 1).findViewById(R.id.time_range2).performClick();
        confirmDate(edit);
        row(list, 1).findViewById(R.id.work_type2).performClick();
        // The chip picked here is stored as job_type_id 2.
        pickInSheet(R.id.work_type_options, "পার্ট টাইম");
        type(row(list, 1), R.id.company_name, "Green Shop");
        type(row(list, 1), R.id.job_role, "Sales Assistant");

        edit.findViewById(R.id.save).performClick();
        waitFor(() -> userRows("user_experience").stream().anyMatch(r -> "Green Shop".equals(r.get("company_name"))));
        List<Map<String, Object>> rows = userRows("user_experience");
        assertEquals(2, rows.size());
        // The kept row is posted again with its type text and both dates unchanged.
        Map<String, Object> kept = rows.stream().filter(r -> "Dhaka Garments Ltd.".equals(r.get("company_name"))).findFirst().get();
        assertEquals("ফুল টাইম", kept.get("job_type_text"));
        assertEquals("2018-01-01", kept.get("start_date"));
        assertEquals("2020-12-31", kept.get("end_date"));
        Map<String, Object> added = rows.stream().filter(r -> "Green Shop".equals(r.get("company_name"))).findFirst().get();
        assertEquals(2L, added.get("job_type_id"));
        assertEquals("Sales Assistant", added.get("job_role"));
        assertEquals(LocalDate.now().toString(), added.get("start_date"));
        assertNull(added.get("end_date"));
        assertEquals(true, added.get("is_ongoing"));
    }

    @Test
    public void experienceRowsKeepTheirOwnBarWhileTheListIsScrolled() throws Exception {
        Activity edit = openFromProfile(R.id.pre_exp);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        // Three added rows make five, so swiping moves rows off screen and reuses their holders.
        for (int i = 0; i < 3; i++) edit.findViewById(R.id.add_more).performClick();
        // Row 0, loaded from the server, has its bar hidden. Row 4, added and reached by
        // scrolling, shows its bar and remove button, so a recycled holder does not carry row 0's
        // state.
        assertEquals(View.INVISIBLE, swipeTo(list, 0, -60).findViewById(R.id.bar).getVisibility());
        View fifth = swipeTo(list, 4, 60);
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.bar).getVisibility());
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void experienceTellsWhenARequestFails() throws Exception {
        Activity edit = openFromProfile(R.id.pre_exp);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 2);
        type(row(list, 0), R.id.job_role, "Accountant");
        // After a failed DELETE the two stored rows remain.
        backend.Server.fail("DELETE /rest/v1/user_experience");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        assertEquals(2, userRows("user_experience").size());
        // The restart clears the DELETE failure, so the failed POST is what Save meets.
        backend.Server.start(54321);
        ShadowToast.reset();
        backend.Server.fail("POST /rest/v1/user_experience");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        ShadowToast.reset();
        // Failing the GET tests the load on a fresh copy of the screen.
        backend.Server.fail("GET /rest/v1/user_experience");
        Activity unloaded = openAndWaitForTheLoader(PreviousExperienceEdit.class);
        assertNetworkErrorShown();
        // the screen closes: it has no list to add to, and Save would replace the stored rows with none
        assertTrue(unloaded.isFinishing());
    }

    @Test
    public void experienceRefusesARowWithoutADate() throws Exception {
        Activity edit = openFromProfile(R.id.pre_exp);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) > 0);
        int saved = userRows("user_experience").size();
        // The added row has no date, so Save writes the row's date note and the row count stays as
        // it was.
        edit.findViewById(R.id.add_more).performClick();
        edit.findViewById(R.id.save).performClick();
        assertEquals("Date must not be empty.", text(row(list, count(list) - 1), R.id.time_range_note));
        assertEquals(saved, userRows("user_experience").size());
    }

    @Test
    public void theExperienceListTellsWhenALoadFails() throws Exception {
        try {
            // Both the shared options request and the user's experience request are tried as the
            // one that fails.
            assertFailedLoadIsTold(PreviousExperience.class, PHONE, "GET /api/v2/public_data");
            assertFailedLoadIsTold(PreviousExperience.class, PHONE, "GET /rest/v1/user_experience");
        } finally {
            backend.Server.start(54321);
        }
    }

    // ---- courses ----

    @Test
    public void coursesSaveWithANewCertificate() throws Exception {
        Activity edit = openFromProfile(R.id.skills);
        assertTrue(edit instanceof SkillsInfoEdit);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        // The seeded user has one course row, course_id 4.
        waitFor(() -> count(list) == 1);
        // typing only in a row's text field shows Save
        type(row(list, 0), R.id.institution, "BASIS Institute of IT");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());

        // The added row's course is picked by label from a list sheet, and it is stored as
        // course_id 5.
        edit.findViewById(R.id.add_more).performClick();
        row(list, 1).findViewById(R.id.skill2).performClick();
        pickInList(ShadowDialog.getLatestDialog().findViewById(R.id.skill_recycler_view), "স্পোকেন ইংলিশ");
        type(row(list, 1), R.id.institution, "British Council");
        // The added row sits at position 1, so its certificate is stored as document2.pdf.
        row(list, 1).findViewById(R.id.document2).performClick();
        pickPdf(edit, "course.pdf");

        edit.findViewById(R.id.save).performClick();
        waitFor(() -> userRows("user_courses").stream().anyMatch(r -> Long.valueOf(5).equals(r.get("course_id"))));
        List<Map<String, Object>> rows = userRows("user_courses");
        assertEquals(2, rows.size());
        // The kept row got no new certificate, so it stays without cert_url.
        Map<String, Object> kept = rows.stream().filter(r -> Long.valueOf(4).equals(r.get("course_id"))).findFirst().get();
        assertEquals("BASIS Institute of IT", kept.get("organization"));
        assertNull(kept.get("cert_url"));
        Map<String, Object> added = rows.stream().filter(r -> Long.valueOf(5).equals(r.get("course_id"))).findFirst().get();
        assertEquals("British Council", added.get("organization"));
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/course/document2.pdf?token=",
                added.get("cert_url"));
        assertNotNull(backend.Server.storedObject("app-bucket", USER_ID + "/course/document2.pdf"));
    }

    @Test
    public void coursesReloadOnceEveryRowIsSavedAndKeepARowWhoseCertificateFails() throws Exception {
        Activity edit = openFromProfile(R.id.skills);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 1);
        // the first row's new certificate is uploaded before its row is saved, the second row is saved at once
        row(list, 0).findViewById(R.id.document2).performClick();
        pickPdf(edit, "basis.pdf");
        edit.findViewById(R.id.add_more).performClick();
        row(list, 1).findViewById(R.id.skill2).performClick();
        pickInList(ShadowDialog.getLatestDialog().findViewById(R.id.skill_recycler_view), "স্পোকেন ইংলিশ");
        edit.findViewById(R.id.save).performClick();
        // Both rows exist by the time the screen restarts, including row 0, whose certificate was
        // uploaded before it was saved.
        assertEquals(2, rowsWhenTheNextScreenStarts("user_courses"));
        assertEquals(SkillsInfoEdit.class.getName(), nextIntent().getComponent().getClassName());
        Map<String, Object> basis = userRows("user_courses").stream().filter(r -> Long.valueOf(4).equals(r.get("course_id"))).findFirst().get();
        // Row 0's certificate is stored as document1.pdf.
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/course/document1.pdf?token=",
                basis.get("cert_url"));

        // the storage refuses the next certificate: the rows are saved without it
        Activity again = openAndWaitForTheLoader(SkillsInfoEdit.class);
        RecyclerView list2 = again.findViewById(R.id.recycler_view_);
        row(list2, 1).findViewById(R.id.document2).performClick();
        pickPdf(again, "english.pdf");
        backend.Server.fail("POST /storage/v1/object/app-bucket/");
        backend.Server.fail("PUT /storage/v1/object/app-bucket/");
        again.findViewById(R.id.save).performClick();
        assertEquals(SkillsInfoEdit.class.getName(), nextIntent().getComponent().getClassName());
        assertNetworkErrorShown();
        // Both rows are still stored, and row 1's cert_url stays null.
        assertEquals(2, userRows("user_courses").size());
        Map<String, Object> english = userRows("user_courses").stream().filter(r -> Long.valueOf(5).equals(r.get("course_id"))).findFirst().get();
        assertNull(english.get("cert_url"));
    }

    @Test
    public void courseRowsShowTheirOwnCertificateWhileTheListIsScrolled() throws Exception {
        Activity edit = openFromProfile(R.id.skills);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 1);
        // Row 0 is already shown, so swipeTo returns it without scrolling.
        swipeTo(list, 0, -60).findViewById(R.id.document2).performClick();
        pickPdf(edit, "basis.pdf");
        for (int i = 0; i < 4; i++) edit.findViewById(R.id.add_more).performClick();
        // After four added rows and a scroll back, row 0 still shows certificate1.pdf and row 4
        // shows none. A recycled holder therefore does not carry another row's certificate name.
        assertEquals("certificate1.pdf", text(swipeTo(list, 0, -60), R.id.document));
        View fifth = swipeTo(list, 4, 60);
        assertEquals("", text(fifth, R.id.document));
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.bar).getVisibility());
    }

    @Test
    public void coursesTellWhenARequestFails() throws Exception {
        Activity edit = openFromProfile(R.id.skills);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) == 1);
        type(row(list, 0), R.id.institution, "BASIS Institute of IT");
        // After a failed DELETE the one stored course row remains.
        backend.Server.fail("DELETE /rest/v1/user_courses");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        assertEquals(1, userRows("user_courses").size());
        // The restart clears the DELETE failure, so the failed POST is what Save meets.
        backend.Server.start(54321);
        ShadowToast.reset();
        backend.Server.fail("POST /rest/v1/user_courses");
        saveAndWaitForTheLoader(edit);
        assertNetworkErrorShown();
        ShadowToast.reset();
        backend.Server.fail("GET /rest/v1/user_courses");
        Activity unloaded = openAndWaitForTheLoader(SkillsInfoEdit.class);
        assertNetworkErrorShown();
        // the screen closes: it has no list to add to, and Save would replace the stored rows with none
        assertTrue(unloaded.isFinishing());
    }

    @Test
    public void coursesRefuseARowWithoutACourse() throws Exception {
        Activity edit = openFromProfile(R.id.skills);
        RecyclerView list = edit.findViewById(R.id.recycler_view_);
        waitFor(() -> count(list) > 0);
        int saved = userRows("user_courses").size();
        // The added row has no course, so Save writes its course note and sends nothing.
        edit.findViewById(R.id.add_more).performClick();
        edit.findViewById(R.id.save).performClick();
        assertEquals("Course must not be empty.", text(row(list, count(list) - 1), R.id.skill_note));
        assertEquals(saved, userRows("user_courses").size());
    }

    // ---- job-finding preferences ----

    @Test
    public void jobFindingPreferencesSaveAndKeepTheUniversity() throws Exception {
        Activity edit = openFromProfile(R.id.job_find_info);
        assertTrue(edit instanceof JobFindInfoEdit);
        View form = edit.getWindow().getDecorView();
        // A non-empty education label is taken as the sign that the form has loaded its options.
        waitFor(() -> !text(form, R.id.education).isEmpty());
        edit.findViewById(R.id.job_type2).performClick();
        pickInSheet(R.id.work_type_options, "পার্ট টাইম");
        assertEquals("পার্ট টাইম", text(form, R.id.job_type));
        // Done on the location sheet with the area list collapsed keeps the location
        edit.findViewById(R.id.location2).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        location.findViewById(R.id.done).performClick();
        assertTrue(!location.isShowing());
        // The location field still shows the user's saved division and district after Done.
        assertEquals("ঢাকা, ঢাকা", text(form, R.id.location));

        edit.findViewById(R.id.save).performClick();
        // job_type becoming 2 shows that the save landed. The rest of the row must keep its
        // university, education, division, district and experience ids.
        waitFor(() -> Long.valueOf(2).equals(profileRow().get("job_type")));
        Map<String, Object> row = profileRow();
        assertEquals(1L, row.get("university_id"));
        assertEquals(3L, row.get("education"));
        assertEquals(1L, row.get("division"));
        assertEquals(1L, row.get("district"));
        assertEquals(3L, row.get("work_experience"));
    }

    @Test
    public void jobFindingPreferencesKeepTheLocationWhenTheAreaSheetIsDismissed() throws Exception {
        Activity edit = openFromProfile(R.id.job_find_info);
        View form = edit.getWindow().getDecorView();
        waitFor(() -> !text(form, R.id.education).isEmpty());
        edit.findViewById(R.id.job_type2).performClick();
        pickInSheet(R.id.work_type_options, "পার্ট টাইম");
        // another division is tapped, then the sheet is dismissed without done
        edit.findViewById(R.id.location2).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        ((ChipGroup) location.findViewById(R.id.division_options)).getChildAt(1).performClick();
        location.cancel();
        assertEquals("ঢাকা, ঢাকা", text(form, R.id.location));

        edit.findViewById(R.id.save).performClick();
        waitFor(() -> Long.valueOf(2).equals(profileRow().get("job_type")));
        assertEquals(1L, profileRow().get("division"));
        assertEquals(1L, profileRow().get("district"));
    }

    @Test
    public void jobFindingPreferencesTellWhenTheOptionsFailToLoad() throws Exception {
        // Failing the options request must close the loader and show the network toast.
        backend.Server.fail("GET /api/v2/public_data");
        openAndWaitForTheLoader(JobFindInfoEdit.class);
        assertNetworkErrorShown();
    }

    @Test
    public void jobFindingPreferencesRefuseAnEmptyList() throws Exception {
        // This phone's user has an empty profile, so the form stays blank apart from the job type
        // picked below.
        new_user_info info = logIn("8801912345678");
        Activity edit = launch(new Intent(context, JobFindInfoEdit.class).putExtra("info", info));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.job_type2).performClick();
        pickInSheet(R.id.work_type_options, "পার্ট টাইম");
        // With inputs missing, Save only shows a prompt toast and sends nothing, so the stored
        // job_type stays null.
        edit.findViewById(R.id.save).performClick();
        assertEquals("অনুগ্রহ করে সব ইনপুট দিন", ShadowToast.getTextOfLatestToast());
        // The row is looked up by username, which matches the phone used to log in.
        Map<String, Object> row = backend.Server.rows("user_profile").stream().filter(r -> "8801912345678".equals(r.get("username"))).findFirst().get();
        assertNull(row.get("job_type"));
    }
}
