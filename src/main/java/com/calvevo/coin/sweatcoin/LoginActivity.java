package com.calvevo.coin.sweatcoin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseActivity;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * Email and password login. A stored token skips the form and opens MainActivity; a successful
 * login stores the user's profile and token, then does the same.
 */
public class LoginActivity extends BaseActivity {

    private EditText email;
    private EditText password;

    private Button submit_btn;
    private TextView registerLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getResources().getString(R.string.title_load) + "...");
        nDialog.setCancelable(false);

        setContentView(R.layout.activity_login);

        // Keeps the keyboard closed until a field is tapped.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        spref = getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE);
        // Any non-empty stored token counts as logged in.
        user_token = getSData(Constants.USER_TOKEN, "");
        if (!user_token.isEmpty()) {
            toActivity(MainActivity.class);
            // Returns before the views are bound, so ctx, androidId and the listeners stay unset
            // on this path.
            return;
        }

        ctx = this;

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        // Sent as "unid" with the login request.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        registerLink = findViewById(R.id.registerLink);
        submit_btn = findViewById(R.id.submit);
        registerLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(RegisterActivity.class);
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each with its own message:
                // empty email, bad format, empty password.
                if (email.getText().toString().equals("")) {
                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_null_email));
                    return;
                }
                if (!isEmailValid(email.getText().toString())) {
                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_format_email));
                    return;
                }
                if (password.getText().toString().equals("")) {
                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_null_password));
                    return;
                }
                login(email.getText().toString(), password.getText().toString(), androidId);
            }
        });
    }

    public void login(final String pEmail, final String pPassword, final String pUnid) {
        nDialog.show();
        // Stays disabled until the response or error arrives, so one tap sends one request.
        submit_btn.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        nDialog.dismiss();
                        submit_btn.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.getString("responseCode");
                            // Only "0000" means success; any other code shows the login error.
                            if ("0000".equals(responseCode)) {
                                // Fields are stored one by one; a missing field throws
                                // JSONException and shows the format error, with the fields before
                                // it already saved.
                                putSData(Constants.USER_NAME, jsonObject.getString("username"));
                                putSData(Constants.USER_EMAIL, pEmail);
                                putIData(Constants.USER_ID, jsonObject.getInt("userId"));
                                putSData(Constants.USER_NO, jsonObject.getString("userNo"));
                                // The token saved here is the one onCreate checks to skip the form
                                // next time.
                                putSData(Constants.USER_TOKEN, jsonObject.getString("userToken"));
                                putSData(Constants.USER_LEVEL, jsonObject.getString("userLevel"));
                                putSData(Constants.USER_STATUS, jsonObject.getString("status"));
                                putIData(Constants.TOTAL_POINTS, jsonObject.getInt("totalPoints"));
                                toActivity(MainActivity.class);
                            } else {
                                displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_login));
                            }
                        } catch (JSONException e) {
                            displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_format));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        nDialog.hide();
                        submit_btn.setEnabled(true);
                        displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_network));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", pEmail);
                params.put("password", pPassword);
                params.put("unid", pUnid);
                return params;
            }
        };
        // The tag lets Volley cancel this request together with the other Constants.TAG requests.
        request.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(request);
    }
}
