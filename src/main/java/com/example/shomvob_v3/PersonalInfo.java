/*
 * Loads the signed-in user's profile from the server and shows it in read-only fields. A single
 * GET to user_profile, filtered by the user id stored in Session, returns an array. The first
 * element of that array fills both the text fields and the newUserInfo object received as the
 * "info" extra. The edit button passes that same newUserInfo to PersonalInfoEdit, so the edit
 * screen starts from the values just loaded. Because the request is asynchronous, a tap on edit
 * before the response arrives passes the values newUserInfo held on entry.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo extends AppCompatActivity {

    private TextView editPersonalInfo;
    private Button back;
    private new_user_info newUserInfo;
    private TextInputEditText name;
    private TextInputEditText dob;
    private TextInputEditText gender;
    private TextInputEditText nid;
    private TextInputEditText email;
    private TextInputEditText address;
    private ApiCall apiCall;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        newUserInfo = getIntent().getParcelableExtra("info");
        editPersonalInfo = findViewById(R.id.edit);
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        dob = findViewById(R.id.dob);
        gender = findViewById(R.id.gender);
        nid = findViewById(R.id.nid);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        apiCall = new ApiCall(PersonalInfo.this);
        session = new Session(this);

        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Starts as an empty object. If the array is empty and getJSONObject(0) throws,
                // every lookup below throws JSONException and all fields stay blank rather than
                // the handler crashing.
                JSONObject object = new JSONObject();
                try {
                    object = response.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each field has its own try block, so a missing key skips only that field and the
                // rest are still filled.
                try {
                    newUserInfo.setName(object.getString("full_name"));
                    name.setText(newUserInfo.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    newUserInfo.setGender(object.getString("gender"));
                    gender.setText(newUserInfo.getGender());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // org.json gives the text "null" for a JSON null. Empty values and that
                    // literal are therefore skipped, and the field and newUserInfo keep what they
                    // held.
                    if(object.getString("email") != null && !object.getString("email").isEmpty() && !object.getString("email").equals("null")){
                        newUserInfo.setEmail(object.getString("email"));
                        email.setText(newUserInfo.getEmail());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if(object.getString("current_address") != null && !object.getString("current_address").isEmpty() && !object.getString("current_address").equals("null")){
                        newUserInfo.setCurrentAddress(object.getString("current_address"));
                        address.setText(newUserInfo.getCurrentAddress());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The server date in yyyy-MM-dd form is shown as dd/MM/yyyy, so "1998-03-25"
                    // becomes "25/03/1998". If it does not parse, neither newUserInfo nor the
                    // field changes.
                    String date_of_birth = object.getString("date_of_birth");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date date = dateFormat.parse(date_of_birth);
                        date_of_birth = newDateFormat.format(date);
                        newUserInfo.setDate_of_birth(date_of_birth);
                        dob.setText(newUserInfo.getDate_of_birth());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    newUserInfo.setNid(object.getString("nid_number"));
                    nid.setText(newUserInfo.getNid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {
                // On a network or server error only a toast is shown, and every field keeps
                // whatever it held before.
                newUserInfo.toast(PersonalInfo.this, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
            }
        }, newUserInfo.getTempHeaders(PersonalInfo.this), session.getSERVER_ENDPOINT()+"user_profile?select=*&user_id=eq."+session.getUSER_ID());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit screen with newUserInfo as updated by the response, if that
                // response has already arrived.
                Intent intent = new Intent(PersonalInfo.this, PersonalInfoEdit.class).putExtra("info", newUserInfo);
                startActivity(intent);
            }
        });
    }
}
