/*
 * Drives the documents screen against the local backend from BackendTest. One test follows a
 * certificate from the profile card to the download manager and then fetches the signed link it
 * was given. The other two check that the loading dialog closes when the user has nothing to list
 * and when a request fails. Failures are switched on per request with backend.Server.fail and
 * cleared by restarting the server on port 54321.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The user's certificates, each downloadable. */
public class DocumentsTest extends BackendTest {

    @Test
    public void aCertificateIsListedAndItsDownloadIsEnqueued() throws Exception {
        // The logged-in user's info travels in the "info" extra, and next() returns the activity
        // that the tap on the documents card started.
        Activity profile = launch(new Intent(context, profile2.class).putExtra("info", logIn(PHONE)));
        profile.findViewById(R.id.documents).performClick();
        Activity documents = next();
        assertTrue(documents instanceof Documents);

        RecyclerView list = documents.findViewById(R.id.recycler_view_);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Under Robolectric the list gets no view holders until it is measured and laid out, so it
        // is given an exact 1080x1920 size before row 0 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("স্নাতক", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.findViewById(R.id.show).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        // The signed URL ends in a token that is not fixed, so only the bucket path up to ?token=
        // is compared.
        assertTrue(url.startsWith(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/education/document2.pdf?token="));
        // The link the download manager gets serves the certificate.
        try (InputStream in = new URL(url).openStream()) {
            // Reading the first four bytes shows that the link the download manager got serves a
            // PDF and not an error body.
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void aUserWithNoEducationAndNoCoursesSeesTheScreenWithoutTheLoader() throws Exception {
        // The seeded user for this phone has no education or course rows, so the loader has to
        // close even though the list stays empty.
        launch(new Intent(context, Documents.class).putExtra("info", logIn("8801812345678")));
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
    }

    @Test
    public void aFailedLoadIsToldAndEndsTheLoader() throws Exception {
        try {
            // First case: only the shared public-data request fails, and that alone must bring the
            // network toast and close the loader.
            backend.Server.fail("GET /api/v2/public_data");
            launch(new Intent(context, Documents.class).putExtra("info", logIn(PHONE)));
            Dialog loader = ShadowDialog.getLatestDialog();
            waitFor(() -> toastIs(NETWORK));
            assertFalse(loader.isShowing());

            // Restarting clears the first failure, and resetting toasts stops the earlier toast
            // from satisfying the next wait. The second case then fails only the two per-user list
            // requests.
            backend.Server.start(54321);
            ShadowToast.reset();
            backend.Server.fail("GET /rest/v1/user_education");
            backend.Server.fail("GET /rest/v1/user_courses");
            launch(new Intent(context, Documents.class).putExtra("info", logIn(PHONE)));
            Dialog loader2 = ShadowDialog.getLatestDialog();
            waitFor(() -> toastIs(NETWORK));
            assertFalse(loader2.isShowing());
        } finally {
            // Restoring the server here stops a failed assertion from leaving later tests with
            // failing requests.
            backend.Server.start(54321);
        }
    }
}
