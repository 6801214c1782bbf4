/*
 * Shows a confirmation screen that loads a server-hosted image into its icon. It offers three
 * exits: back and the apply button return to home with the user info, and the help line opens a
 * contact dialog.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.shomvob.app.R;
import com.squareup.picasso.Picasso;

import f1.ContactDialog;

public class JobCOnfirmation extends BaseActivity {
    private new_user_info userInfo;
    private Button applyButton;
    private ImageView confirmIcon, helpLine;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent(this, home.class);
        homeIntent.putExtra("info", userInfo);
        // Back clears the whole task so home starts a fresh one. The apply button below starts
        // home without these flags, leaving earlier activities on the stack.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_confirmation);
        userInfo = getIntent().getParcelableExtra("info");
        applyButton = findViewById(R.id.apply);
        applyButton.setActivated(true);

        confirmIcon = findViewById(R.id.confirm_icon);
        helpLine = findViewById(R.id.help_line);
        // Any exception thrown while starting the image load is swallowed, leaving the icon as
        // laid out.
        try{
            Picasso.get().load(BuildConfig.SERVER_URL + "storage/v1/object/public/assets/Job%20Apply/job_confirm.png").into(confirmIcon);
        }
        catch(Exception e){}

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(JobCOnfirmation.this, home.class);
                homeIntent.putExtra("info", userInfo);
                startActivity(homeIntent);
                finish();
            }
        });

        helpLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ContactDialog(JobCOnfirmation.this, JobCOnfirmation.this).show();
            }
        });

    }
}
