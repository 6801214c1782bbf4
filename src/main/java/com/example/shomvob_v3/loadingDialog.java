package com.example.shomvob_v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;

/**
 * A non-cancelable spinner shown over the owning activity. Each start builds a new dialog and
 * replaces the reference, so end only dismisses the latest one.
 */
public class loadingDialog {
    Activity activity;
    AlertDialog alertDialog;

    public loadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog(){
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
        // Both the timer and callers invoke this, so it can run on a closed dialog or a finished
        // activity. Any exception is swallowed.
        try{
            alertDialog.dismiss();
        }
        catch (Exception e){}
    }

    // dismisses the dialog automatically after the given number of seconds
    public void countDown(int ts){
        // The duration is given in seconds, so 5 becomes 5000 ms. Ticks are ignored.
        new CountDownTimer(ts*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                try {
                    endLoadingDialog();
                } catch (Exception e){}
            }
        }.start();
    }

}
