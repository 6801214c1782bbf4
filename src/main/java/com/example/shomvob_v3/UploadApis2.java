/*
 * Retrofit interface for one multipart POST to a fixed relative path, carrying the caller's auth
 * headers and file part.
 */
package com.example.shomvob_v3;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Creates the CV (cv/cv.pdf) in the user's storage folder.
 */
public interface UploadApis2 {
    /**
     * resume uses this POST (create) while its hasCv flag is false.
     */
    @Multipart
    @POST("cv/cv.pdf")
    Call<ResponseBody> uploadCv(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
}
