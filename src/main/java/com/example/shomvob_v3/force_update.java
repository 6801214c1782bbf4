package com.example.shomvob_v3;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when the installed version is not one the server accepts. The button opens the app's
 * store page.
 */
public class force_update extends AppCompatActivity {
    Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        update = findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
                new VisitLink(force_update.this, force_update.this, uri).showUrlData();
            }
        });
    }
}
