package com.example.shomvob_v3;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

public class HandlePDF {
    private Context context;
    private Session session;
    private Activity activity;

    public HandlePDF(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        session = new Session(context);
    }

    public void DownloadPdf(String link, String name) {

        // The link may carry an access token, so only the file name is logged
        Log.i("DownloadPdf", "DownloadPdf: "+name);
        try {
            Uri uri = Uri.parse(link);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(name);  // Title for notification.
            request.setMimeType("application/pdf");
            request.allowScanningByMediaScanner();
            request.setAllowedOverMetered(true); // Set if download is allowed on Mobile network
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // Set Visibility
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);  // save into the public Downloads directory

            DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadmanager.enqueue(request);

        } catch (Exception e) {
            new new_user_info().toast(context, "Something went wrong. Please try again later.");
        }



    }


}
