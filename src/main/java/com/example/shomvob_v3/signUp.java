/*
 * Collects a phone number, normalizes it to digits starting with 880, stores it on new_user_info
 * and requests an OTP from the auth endpoint. Only a successful request opens sign_up_otp, with
 * the same new_user_info and this screen's launch data Uri. A failure re-enables the button and
 * shows a toast.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Phone number entry. The number is kept with the country code 880 and no "+", the form
 * sign_up_otp shows as "+<mobile>"; the OTP is sent before sign_up_otp opens.
 */
public class signUp extends AppCompatActivity {
    EditText phone;
    Button next;
    TextView warningText;
    new_user_info newUserInfo;
    ApiCall apiCall;
    loadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        phone = findViewById(R.id.phone);
        next = findViewById(R.id.next);
        warningText = findViewById(R.id.warning_text);
        apiCall = new ApiCall(this);
        loader = new loadingDialog(signUp.this);

        // No extra when this is the first screen; a blank new_user_info is used then.
        newUserInfo = getIntent().getParcelableExtra("info");
        if (newUserInfo == null) {
            newUserInfo = new new_user_info();
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 01712345678, 8801712345678 and +8801712345678 all become 8801712345678.
                String number = phone.getText().toString().replaceAll("[^0-9]", "");
                // Input with no digits, blank or letters only, becomes "", so the warning shows
                // and nothing is sent.
                if (number.isEmpty()) {
                    warningText.setText("\u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a6\u09bf\u09a8");
                    warningText.setVisibility(View.VISIBLE);
                    return;
                }
                // "01712345678" starts with 0 and gets "88"; "1712345678" gets "880"; numbers
                // already starting with 880 are kept. There is no length check.
                if (!number.startsWith("880")) {
                    number = number.startsWith("0") ? "88" + number : "880" + number;
                }
                newUserInfo.setMobile(number);
                sendOtp();
            }
        });
    }

    private void sendOtp() {
        // The loader and disabled button block a second tap while the request is pending; both
        // callbacks undo them.
        loader.startLoadingDialog();
        next.setEnabled(false);
        HashMap<String, Object> mobileData = new HashMap<>();
        mobileData.put("phone", newUserInfo.getMobile());
        apiCall.postRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.endLoadingDialog();
                next.setEnabled(true);
                // The link that opened the app goes along, so sign_up_otp can read a referral from it.
                startActivity(new Intent(signUp.this, sign_up_otp.class).setData(getIntent().getData()).putExtra("info", newUserInfo));
            }

            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                next.setEnabled(true);
                newUserInfo.toast(signUp.this, "Something went wrong. Please try again later.");
            }
        }, newUserInfo.getTempHeaders(signUp.this), mobileData, newUserInfo.getAuthEndPoint() + "/otp/phone?is_retry=0");
    }
}
