/*
 * Shows the notifications stored on the device in a list, and sends a tapped notification to the
 * screen its link names. onCreate reads every row from DBHelper. Rows up to 30 days old go into
 * notifications, and older rows are deleted. That same list is handed to notifications_adapter, so
 * adapter positions index directly into notifications in the click handler. Links on the app's own
 * host open the profile, a job or a success story, and newUserInfo travels to each target screen
 * as the "info" extra. Other links go to VisitLink. Leaving the screen calls dbHelper.update_data
 * and restarts home as a fresh task.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.adapter.notifications_adapter;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.model.SingleNotification;

import java.util.ArrayList;

public class Notifications extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<SingleNotification> notifications;
    private notifications_adapter adapter;
    private new_user_info newUserInfo;
    private RecyclerViewInterface recyclerViewInterface;
    private Button back;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        newUserInfo = getIntent().getParcelableExtra("info");
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recycler_view_notification);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, items are laid out from the bottom up, so the last row read from
        // the cursor appears at the top.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        notifications = new ArrayList<>();
        dbHelper = new DBHelper(this);

        recyclerViewInterface = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                String redirection_url = notifications.get(position).getDeeplink();
                Log.i("Notification Page", "onItemClick: " + notifications.get(position).getDeeplink());

                // Only links containing this host are routed inside the app. Within them the first
                // matching keyword wins, and a link matching none of the three keywords does
                // nothing.
                if (redirection_url.contains("app.jobportal.example")) {
                    if (redirection_url.contains("your_profile")) {
                        goToProfile();
                    } else if (redirection_url.contains("single_job_description")) {
                        // The id is the link's "id" parameter, for example
                        // "...single_job_description?id=42" sets job id 42; without a number there
                        // it is 0.
                        int singleJobId = 0;
                        try {
                            singleJobId = Integer.parseInt(Uri.parse(redirection_url).getQueryParameter("id"));
                        } catch (NumberFormatException e) {
                        }
                        newUserInfo.setSelectedJobId(singleJobId);
                        goToSingleJob();
                    } else if (redirection_url.contains("single_success_story")) {
                        // Same id extraction as the job branch, but the result is stored as the
                        // selected story id before SuccessStoryDetails opens.
                        int singleStoryId = 0;
                        try {
                            singleStoryId = Integer.parseInt(Uri.parse(redirection_url).getQueryParameter("id"));
                        } catch (NumberFormatException e) {
                        }
                        newUserInfo.setSelectedStoryId(singleStoryId);
                        goToSingleSuccessStory();
                    }
                } else {
                    Uri uri = Uri.parse(redirection_url);
                    VisitLink visitLink = new VisitLink(Notifications.this, Notifications.this, uri);
                    visitLink.showUrlData();
                    // Clears the redirect URL so that later screens receiving this newUserInfo see
                    // it empty.
                    newUserInfo.setRedirectUrl("");
                }
            }

            // This education-list variant of the click callback is not used on this screen and
            // does nothing.
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {

            }
        };

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Columns are read by index 0 to 5 straight into SingleNotification's constructor, so
        // their order must match the table's column order.
        Cursor cursor = dbHelper.getData();

        if (cursor.getCount() > 0){
            while (cursor.moveToNext()){
                SingleNotification singleNotification = new SingleNotification(cursor.getInt(0), cursor.getString(1),cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
                new_user_info userInfo = new new_user_info();
                try
                {
                    // Keep notifications up to 30 days old, delete older ones
                    long time_difference = (userInfo.getCurrentTime2() - Long.parseLong(singleNotification.getTime()))/1000/86400;
                    if(time_difference<=30){
                        notifications.add(singleNotification);
                    }else {
                        dbHelper.deleteData(singleNotification.getId());
                    }
                }
                catch(Exception e)
                {
                }
            }
        }

        // Logs each notification that was kept, with its id, time and image URL.
        for(SingleNotification i: notifications){
            Log.i("notifications", "notifications_adapter: " + i.getId() +" " + i.getTime() + " " + i.getImageUrl());
        }

        // The adapter gets the same list object that onItemClick reads, so tap positions and list
        // indexes stay in step.
        adapter = new notifications_adapter(notifications, this, newUserInfo, recyclerViewInterface);
        recyclerView.setAdapter(adapter);
    }

    private void goToSingleJob() {
        Intent intent = new Intent(this, job_description.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }

    private void goToProfile() {
        Intent intent = new Intent(this, profile.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }

    private void goToSingleSuccessStory() {
        Intent intent = new Intent(this, SuccessStoryDetails.class);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity first. home is then started with NEW_TASK and CLEAR_TASK,
        // so it replaces the whole back stack while still receiving newUserInfo.
        super.onBackPressed();

        dbHelper.update_data();

        Intent intent = new Intent(this, home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("info", newUserInfo);
        startActivity(intent);
    }
}
