/*
 * Tests the notification flow. push builds a RemoteMessage bundle shaped like a Firebase
 * notification and hands it to PushNotificationService.onMessageReceived, which stores it for
 * DBHelper to read. Tests then open Notifications and lay out its RecyclerView by hand so rows are
 * bound. They check the title, the relative time, the image and row recycling, and the routing of
 * a click by its deep link to job_description or SuccessStoryDetails with the id from the link.
 * They also check that Back marks everything read and returns to home.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.adapter.notifications_adapter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** A push is stored, listed in Notifications, routed by its link and marked read on Back. */
public class NotificationsTest extends BackendTest {

    private void push(String title, String deeplink, long sentTime) {
        // The gcm.n keys are the notification title and body that RemoteMessage reads, deeplink is
        // custom data, and google.sent_time is the send time in epoch milliseconds.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", "body of " + title);
        bundle.putString("deeplink", deeplink);
        bundle.putLong("google.sent_time", sentTime);
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private static int unread(DBHelper db) {
        // getData2 is used here as the unread query; the cursor is closed once it has been
        // counted.
        Cursor cursor = db.getData2();
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void aPushAppearsInNotificationsAndItsJobLinkOpensJobDescription() throws Exception {
        long now = System.currentTimeMillis();
        // One push two hours old with a job link and one forty days old, which should not survive
        // to the list.
        push("নতুন চাকরি", "https://app.jobportal.example/single_job_description?id=5", now - 2 * 3600_000L);
        push("পুরোনো খবর", "https://www.example.com/old", now - 40 * 86400_000L);

        logIn(PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = next();
        ImageView bell = home.findViewById(R.id.noti_icon);
        // With an unread notification stored, the bell must be drawn from ic_notification2; the
        // shadow reports which resource created the drawable.
        assertEquals(R.drawable.ic_notification2, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        Activity notifications = next();
        assertTrue(notifications instanceof Notifications);

        RecyclerView list = notifications.findViewById(R.id.recycler_view_notification);
        // Robolectric does not lay the list out on its own, so it is measured and laid out at 1000
        // by 4000; without this findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(1, list.getAdapter().getItemCount());
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("নতুন চাকরি", ((TextView) row.findViewById(R.id.noti_title)).getText().toString());
        // The relative label for a push sent two hours ago; the trailing space is part of the
        // expected text.
        assertEquals("2 ঘন্টা ", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(1, unread(new DBHelper(context))); // the 40-day-old one is gone

        row.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(job_description.class.getName(), job.getComponent().getClassName());
        // The id 5 from the link's query ends up as the selected job id in the info extra.
        assertEquals(5, ((new_user_info) job.getParcelableExtra("info")).getSelectedJobId());

        notifications.onBackPressed();
        // Back must mark the remaining unread notification read, then start home.
        assertEquals(0, unread(new DBHelper(context)));
        assertEquals(home.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowOfANotificationWithoutAnImageShowsNone() throws Exception {
        long now = System.currentTimeMillis();
        Bundle withImage = new Bundle();
        withImage.putString("gcm.n.title", "ছবিসহ");
        withImage.putString("gcm.n.body", "body");
        withImage.putString("gcm.n.image", BuildConfig.SERVER_URL + "storage/v1/object/public/assets/logos/green-textiles.png");
        withImage.putLong("google.sent_time", now - 3600_000L);
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(withImage));
        push("ছবি ছাড়া", "https://www.example.com/news", now - 2 * 3600_000L);

        Activity notifications = launch(new Intent(context, Notifications.class).putExtra("info", logIn(PHONE)));
        RecyclerView list = notifications.findViewById(R.id.recycler_view_notification);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The row order is not assumed; the row whose title matches the image notification is
        // picked.
        boolean firstHasImage = "ছবিসহ".equals(((TextView) first.itemView.findViewById(R.id.noti_title)).getText().toString());
        RecyclerView.ViewHolder imageRow = firstHasImage ? first : list.findViewHolderForAdapterPosition(1);
        ImageView image = imageRow.itemView.findViewById(R.id.notification_image);
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // Picasso hands over its results after 200 ms
            return image.getDrawable() != null;
        });

        // the row is reused for the notification without an image
        ((notifications_adapter) list.getAdapter()).onBindViewHolder((notifications_adapter.viewholder) imageRow, firstHasImage ? 1 : 0);
        assertNull(image.getDrawable());
    }

    @Test
    public void pushLinksWithFurtherParametersOpenTheirJobAndStory() throws Exception {
        long now = System.currentTimeMillis();
        push("নতুন চাকরি", "https://app.jobportal.example/single_job_description?id=5&ref=push", now - 3600_000L);
        push("নতুন গল্প", "https://app.jobportal.example/single_success_story?id=1&ref=push", now - 7200_000L);
        Activity notifications = launch(new Intent(context, Notifications.class).putExtra("info", logIn(PHONE)));
        RecyclerView list = notifications.findViewById(R.id.recycler_view_notification);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The order is not assumed, so each row is told apart by its title before the check of the
        // screen it opened.
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            boolean job = ((TextView) row.findViewById(R.id.noti_title)).getText().toString().equals("নতুন চাকরি");
            row.performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            new_user_info info = opened.getParcelableExtra("info");
            if (job) {
                assertEquals(job_description.class.getName(), opened.getComponent().getClassName());
                assertEquals(5, info.getSelectedJobId());
            } else {
                assertEquals(SuccessStoryDetails.class.getName(), opened.getComponent().getClassName());
                // The story id 1 from the link reaches SuccessStoryDetails, even with a further
                // parameter after it.
                assertEquals(1, info.getSelectedStoryId());
            }
        }
    }
}
