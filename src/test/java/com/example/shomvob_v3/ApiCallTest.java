package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ApiCallTest extends BackendTest {

    @Test
    public void emptyBodiesAreSuccessAndPatchAndDeleteAreSentAsSuch() throws Exception {
        logIn(PHONE);
        ApiCall apiCall = new ApiCall(context);
        Map headers = new new_user_info().getTempHeaders(context);
        String table = new Session(context).getSERVER_ENDPOINT() + "saved_jobs";
        AtomicReference<String> done = new AtomicReference<>("");

        HashMap<String, Object> row = new HashMap<>();
        row.put("user_id", USER_ID);
        row.put("job_listing", 3);
        row.put("saved_job_status", "saved");
        apiCall.postRequest(new ApiCall.PostListener() {
            public void onResponse(JSONObject response) { done.set("posted"); }
            public void onError(VolleyError error) { done.set("error"); }
        }, headers, row, table);
        waitFor(() -> !done.get().isEmpty());
        assertEquals("posted", done.get());

        HashMap<String, Object> change = new HashMap<>();
        change.put("saved_job_status", "removed_from_saved");
        done.set("");
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            public void onResponse() { done.set("patched"); }
            public void onError(VolleyError error) { done.set("error"); }
        }, headers, change, table + "?job_listing=eq.3&user_id=eq." + USER_ID);
        waitFor(() -> !done.get().isEmpty());
        assertEquals("patched", done.get());
        assertTrue(backend.Server.rows("saved_jobs").stream().anyMatch(r ->
                Long.valueOf(3).equals(r.get("job_listing")) && "removed_from_saved".equals(r.get("saved_job_status"))));

        done.set("");
        apiCall.deleteRequest(new ApiCall.DeleteListener() {
            public void onResponse() { done.set("deleted"); }
            public void onError(VolleyError error) { done.set("error"); }
        }, headers, table + "?job_listing=eq.3");
        waitFor(() -> !done.get().isEmpty());
        assertEquals("deleted", done.get());
        assertTrue(backend.Server.rows("saved_jobs").stream().noneMatch(r -> Long.valueOf(3).equals(r.get("job_listing"))));
    }

    @Test
    public void aClientErrorReachesOnError() throws Exception {
        logIn(PHONE);
        AtomicReference<VolleyError> failure = new AtomicReference<>();
        new ApiCall(context).getRequest(new ApiCall.GetListener() {
            public void onResponse(JSONArray response) { }
            public void onError(VolleyError error) { failure.set(error); }
        }, new HashMap<>(), new Session(context).getSERVER_ENDPOINT() + "user_profile?select=*");
        waitFor(() -> failure.get() != null);
        assertEquals(401, failure.get().networkResponse.statusCode);
    }
}
