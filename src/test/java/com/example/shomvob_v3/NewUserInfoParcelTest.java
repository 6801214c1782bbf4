package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewUserInfoParcelTest {

    @Test
    public void fieldsScreensPassSurviveTheParcel() {
        new_user_info info = new new_user_info();
        info.setMobile("01700000000");
        info.setUser_id("u-1");
        info.setAccess_token("token");
        info.setRefreshToken("refresh");
        info.setName("নাম");
        info.setSelectedJobId(42);
        info.setSelectedStoryId(7);
        info.setCompanyName("Company");
        info.setJobTitle("Title");
        info.setServerEndPoint(BuildConfig.SERVER_URL + "rest/v1/");
        info.setAuthEndPoint(BuildConfig.SERVER_URL + "otp");
        info.setPublicDataUrl(BuildConfig.SERVER_URL + "public");
        info.setDeepLink("https://app.jobportal.example/single_job_description?id=42");
        info.setCv("1");
        info.setIsFromApplyJob(1);
        info.setCurrentAddress("Dhaka");

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        new_user_info copy = new_user_info.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("01700000000", copy.getMobile());
        assertEquals("u-1", copy.getUser_id());
        assertEquals("token", copy.getAccess_token());
        assertEquals("refresh", copy.getRefreshToken());
        assertEquals("নাম", copy.getName());
        assertEquals(42, copy.getSelectedJobId());
        assertEquals(7, copy.getSelectedStoryId());
        assertEquals("Company", copy.getCompanyName());
        assertEquals("Title", copy.getJobTitle());
        assertEquals(BuildConfig.SERVER_URL + "rest/v1/", copy.getServerEndPoint());
        assertEquals(BuildConfig.SERVER_URL + "otp", copy.getAuthEndPoint());
        assertEquals(BuildConfig.SERVER_URL + "public", copy.getPublicDataUrl());
        assertEquals("https://app.jobportal.example/single_job_description?id=42", copy.getDeepLink());
        assertEquals("1", copy.getCv());
        assertEquals(1, copy.getIsFromApplyJob());
        assertEquals("Dhaka", copy.getCurrentAddress());
    }
}
