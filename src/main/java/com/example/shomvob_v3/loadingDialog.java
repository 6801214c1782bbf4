package com.example.shomvob_v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;

/**
 * A non-cancelable spinner shown over the owning activity. Each start ends the dialog shown
 * before and builds a new one, so end dismisses the one showing.
 */
public class loadingDialog {
    Activity activity;
    AlertDialog alertDialog;

    public loadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog(){
        endLoadingDialog();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        alert.setView(inflater.inflate(R.layout.loading, null));
        alert.setCancelable(false);
        alertDialog = alert.create();
        // A transparent window background leaves only the loading layout visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The dialog closes after five seconds even if no response arrives.
        countDown(5);
    }

    public void endLoadingDialog(){
        // Both a new start and callers invoke this, so it can run before any dialog, on a closed
        // dialog or a finished activity. Any exception is swallowed.
        try{
            alertDialog.dismiss();
        }
        catch (Exception e){}
    }

    // dismisses the dialog automatically after the given number of seconds
    public void countDown(int ts){
        // The duration is given in seconds, so 5 becomes 5000 ms. Ticks are ignored. The timer
        // dismisses the dialog it was started for, not one a later start shows.
        final AlertDialog dialog = alertDialog;
        new CountDownTimer(ts*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                try {
                    dialog.dismiss();
                } catch (Exception e){}
            }
        }.start();
    }

}
