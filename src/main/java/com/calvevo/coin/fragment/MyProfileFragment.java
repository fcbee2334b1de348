/*
 * Shows the profile screen: name, level, total points, total steps and used points. init reads the
 * stored credentials. When this class's own static loadMap lacks today's key, it posts getUser;
 * otherwise it fills the fields from values stored through MainActivity. A successful response
 * persists the profile and marks today as loaded. This marker is separate from HomeFragment's, but
 * HomeFragment sets it to null on failure codes, which forces a refetch here.
 */
package com.calvevo.coin.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

public class MyProfileFragment extends BaseFragment {

    private View view;
    private TextView profile_name;
    private TextView profile_total_dollar;

    private TextView profile_total_steps;
    private TextView profile_total_use;
    private TextView profile_type;
    /**
     * Static and shared by all instances. It holds one entry, keyed and valued by Util.getToday(),
     * after a successful fetch. Null, or a missing key, makes init call getUser.
     */
    public static Map loadMap;
    private void init(View pView) {
        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");
        user_email = MainActivity.getSData(Constants.USER_EMAIL, "");
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        profile_name = pView.findViewById(R.id.profile_name);
        profile_total_dollar = pView.findViewById(R.id.profile_total_dollar);
        profile_total_steps = pView.findViewById(R.id.profile_total_steps);
        profile_total_use = pView.findViewById(R.id.profile_total_use);
        profile_type = pView.findViewById(R.id.profile_type);

        // The name is shown from storage before the branch, so it appears while a request is still
        // pending.
        profile_name.setText(MainActivity.getSData(Constants.USER_NAME, ""));

        if(loadMap == null || loadMap.get(Util.getToday()) == null) {
            getUser(user_email, user_no, user_token, androidId);
        }else{
            // The cached path reads values that HomeFragment's getUser writes as well, so they
            // reflect whichever screen fetched last.
            profile_type.setText(MainActivity.getSData(Constants.USER_LEVEL, ""));
            profile_total_dollar.setText(String.valueOf(MainActivity.getIData(Constants.TOTAL_POINTS, 0)));
            profile_total_steps.setText(String.valueOf(MainActivity.getIData(Constants.TOTAL_STEPS, 0)));
            profile_total_use.setText(String.valueOf(MainActivity.getIData(Constants.USED_POINTS, 0)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myprofile, container, false);
        // ctx is set before init, so BaseFragment code reached from here has a context.
        ctx = getActivity();
        init(view);
        return view;
    }

    /**
     * This stores fewer fields than HomeFragment's version and builds no news list. Every
     * non-"0000" code only shows a toast: there is no logout, and loadMap is left empty.
     */
    public void getUser(final String pEmail, final String pUserNo, final String pUserToken, final String pUnid) {

        // The marker is emptied first, so today's key is added only after the response parses
        // fully.
        if(loadMap != null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.GET_USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("responseCode");
                    if("0000".equals(responseCode)){
                        MainActivity.putSData(Constants.USER_NAME,jsonObject.getString("username"));
                        MainActivity.putSData(Constants.USER_EMAIL,pEmail);
                        MainActivity.putIData(Constants.USER_ID,jsonObject.getInt("userId"));
                        MainActivity.putSData(Constants.USER_NO,jsonObject.getString("userNo"));
                        MainActivity.putSData(Constants.USER_TOKEN,jsonObject.getString("userToken"));

                        MainActivity.putSData(Constants.USER_LEVEL,jsonObject.getString("userLevel"));
                        MainActivity.putSData(Constants.USER_STATUS,jsonObject.getString("status"));
                        MainActivity.putIData(Constants.TOTAL_POINTS,jsonObject.getInt("totalPoints"));
                        MainActivity.putIData(Constants.TOTAL_STEPS,jsonObject.getInt("totalSteps"));
                        MainActivity.putIData(Constants.USED_POINTS,jsonObject.getInt("usedPoints"));

                        // Fields are filled from the response as strings, including the integer
                        // counts.
                        profile_type.setText(jsonObject.getString("userLevel"));
                        profile_name.setText(jsonObject.getString("username"));
                        profile_total_dollar.setText(jsonObject.getString("totalPoints"));
                        profile_total_steps.setText(jsonObject.getString("totalSteps"));
                        profile_total_use.setText(jsonObject.getString("usedPoints"));
                        // Marking today as loaded lets the next init skip the request and read the
                        // stored values instead.
                        loadMap.put(Util.getToday(),Util.getToday());
                    }else{
                        if(isAdded()){
                            Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_user_notexists),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    if(isAdded()){
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_format),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_network),Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map= new HashMap<String, String>();
                map.put("email", pEmail);
                map.put("userNo",pUserNo);
                map.put("userToken",pUserToken);
                map.put("unid",pUnid);
                return map;
            }
        };
        stringRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(stringRequest);
    }
}
