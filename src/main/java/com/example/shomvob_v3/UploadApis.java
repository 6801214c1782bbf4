package com.example.shomvob_v3;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Storage object at a path under the base folder: upload creates it, update replaces it.
 */
public interface UploadApis {
    @Multipart
    @POST("{path}")
    Call<ResponseBody> upload(@Path(value = "path", encoded = true) String path, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);

    @Multipart
    @PUT("{path}")
    Call<ResponseBody> update(@Path(value = "path", encoded = true) String path, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
}
