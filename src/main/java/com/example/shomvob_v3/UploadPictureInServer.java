/*
 * Builds a multipart request for a local JPEG and enqueues it against the storage bucket.
 * insertImage and updateImage differ only in POST versus PUT. Both go through the same path,
 * headers and part helpers and share one send callback. Each helper opens a new Session, so the
 * user id, key and token are read at call time. Only failures are reported, as a toast; a
 * successful upload triggers nothing further.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the user's profile picture at <user id>/profile/profile_image.jpg: insertImage creates
 * the object, updateImage replaces an existing one.
 */
public class UploadPictureInServer {
    private Activity activity;
    private Context context;
    private File file;

    public UploadPictureInServer(Activity activity, Context context, File file) {
        this.activity = activity;
        this.context = context;
        this.file = file;
    }

    public void insertImage() {
        send(api().upload(path(), headers(), part()));
    }

    public void updateImage() {
        send(api().update(path(), headers(), part()));
    }

    /**
     * The base URL ends in "/", so the relative path from path() is appended under the bucket.
     * UploadApis marks the path encoded, so its slashes stay as folder separators.
     */
    private UploadApis api() {
        return NetworkClient.getRetrofit(BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/").create(UploadApis.class);
    }

    private String path() {
        // For user id "u1" the object path is "u1/profile/profile_image.jpg".
        return new Session(context).getUSER_ID() + "/profile/profile_image.jpg";
    }

    private Map<String, String> headers() {
        Session session = new Session(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("apikey", session.getAPI_KEY());
        headers.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
        return headers;
    }

    private MultipartBody.Part part() {
        // The content type is always image/jpeg, whatever the file holds; the file is read when
        // the request is written.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // Sent as form field "file" with the local file's own name.
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

    private void send(Call<ResponseBody> call) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, so non-2xx statuses are checked
                // here and treated like network failures.
                if (!response.isSuccessful()) {
                    new new_user_info().toast(context, "Something went wrong. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                new new_user_info().toast(context, "Something went wrong. Please try again later.");
            }
        });
    }
}
