/*
 * Retrofit interface for one multipart POST to a fixed path, relative to the base URL the caller
 * builds, with the caller's headers and file part.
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
 * Creates the profile picture in the user's storage folder.
 */
public interface UploadApis1 {
    /**
     * The relative path only lands in the user's folder if the base URL ends with that folder and
     * "/".
     */
    @Multipart
    @POST("profile/profile_image.jpg")
    Call<ResponseBody> uploadImageData(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
}
