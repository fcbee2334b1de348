/*
 * Shows today's step count against five step goals and lets the user claim each goal's mission
 * once it is reached, with ads and server calls standing between a claim and its reward. onResume
 * reads stored step counts, registers for the hardware step counter and, at most once per day key,
 * asks the server which missions are already done. onSensorChanged then keeps the count, the
 * mission buttons and the pie chart current. A button click posts to an ads-check endpoint, which
 * either saves the mission right away or first shows an interstitial or rewarded video whose
 * callbacks call saveMission. signFlag and selectBtn carry the claim from the click into those
 * asynchronous callbacks, while the static MISSIONCLICKED, current_mission and loadMap keep
 * mission state across fragment instances.
 */
package com.calvevo.coin.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.step.Database;
import com.calvevo.coin.step.SensorListener;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.API26Wrapper;
import com.calvevo.coin.util.Util;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * Acts as its own step-sensor listener, button click listener and rewarded-video listener, so
 * every callback works on the same fields.
 */
public class MissionFragment extends BaseFragment implements SensorEventListener,View.OnClickListener,RewardedVideoAdListener {

    private int goal;
    private PieChart pieChart;
    private TextView stepsView;
    /**
     * todayOffset plus since_boot gives today's steps; onSensorChanged treats todayOffset ==
     * Integer.MIN_VALUE as a day with no stored offset yet.
     */
    private int todayOffset, since_boot, total_days, total_start;
    private PieModel sliceCurrent;
    private PieModel sliceGoal;
    /**
     * Index into IGOAL of the goal the pie chart shows; refreshMission moves it to the tier after
     * the highest reached one, stopping at 4.
     */
    public static int current_mission = 0;
    /**
     * Step thresholds per mission index, in ascending order; index 0 needs 0 steps, so that
     * mission is reachable from the start.
     */
    public static final int[] IGOAL = {0, 1000, 3000, 5000, 8000};
    /**
     * Parallel to IGOAL and MISSIONTASKID: 1 marks a mission already claimed today. It is static
     * and reassigned, not cleared, by checkMission and onSensorChanged.
     */
    public static int[] MISSIONCLICKED = {0, 0, 0, 0, 0};
    /**
     * Task ids sent to the server, matched by position to IGOAL and the buttons.
     */
    public static final String[] MISSIONTASKID = {"T1001", "T1002", "T1004", "T1005", "T1006"};
    private PopupWindow popupWindow;
    public static final NumberFormat formatter =  NumberFormat.getInstance(Locale.getDefault());
    private int signFlag;//1 closed ad  0 get sd
    private int showMsgFlag;//counts failed attempts before the ads message is shown
    private String checkAds = "1001";//check ads 0000 success
    /**
     * Holds a key for each day whose mission status has been fetched; onResume calls checkMission
     * only when today's key is absent.
     */
    public static Map loadMap;
    /**
     * Sign code from the last checkAds response, sent back with every saveMission request.
     */
    private String adsSignCode="0";
    /**
     * Points added to the local TOTAL_POINTS for each mission the server accepts.
     */
    private final int signPoints;
    private TextView[] buttons;
    private TextView[] mMissionTxt;

    private InterstitialAd mInterstitialAd;

    /**
     * Mission index of the last clicked button; the ad callbacks get no arguments and read it to
     * know which mission to save.
     */
    private int selectBtn;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * The arrays hold five entries, one per IGOAL tier, and init fills them in that order.
     */
    public MissionFragment() {
        signPoints = 10;
        buttons = new TextView[5];
        mMissionTxt = new TextView[5];
    }

    /**
     * Starts the step counting service before any view exists; from API 26 on it has to be started
     * as a foreground service through the wrapper.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            API26Wrapper.startForegroundService(getActivity(), new Intent(getActivity(),
                    SensorListener.class));
        } else {
            getActivity().startService(new Intent(getActivity(),
                    SensorListener.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params from the container are not applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.fragment_mission, null);

        init(rootView);

        return rootView;
    }

    /**
     * Requests a rewarded video only when none is loaded, so repeated calls after a video is
     * closed or completed do not stack requests.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getResources().getString(R.string.ads_rewardedvideo_id),
                    new AdRequest.Builder().build());
        }
    }
    /**
     * Sets up both ad types, binds the five buttons and labels by mission index, reads the user's
     * credentials and builds the two-slice pie chart. Ad listeners are attached here, so every ad
     * shown later reports back through them.
     */
    private void init(View rootView) {
        //Ads start
        mInterstitialAd = new InterstitialAd(getActivity());
        if(isAdded()) {
            // The ad unit id is only set while the fragment is attached; getResources would throw
            // otherwise.
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        //Ads end
        buttons[0] = rootView.findViewById(R.id.submit0);
        // The ids jump from submit1 to submit3, so array index 2 holds submit3, index 3 submit4
        // and index 4 submit5; onClick maps them back the same way.
        buttons[1] = rootView.findViewById(R.id.submit1);
        buttons[2] = rootView.findViewById(R.id.submit3);
        buttons[3] = rootView.findViewById(R.id.submit4);
        buttons[4] = rootView.findViewById(R.id.submit5);

        // Labels use the same index order as the buttons, so refreshMission and updateButton can
        // change a button and its text together.
        mMissionTxt[0] = rootView.findViewById(R.id.mission_txt_0);
        mMissionTxt[1] = rootView.findViewById(R.id.mission_txt_1);
        mMissionTxt[2] = rootView.findViewById(R.id.mission_txt_3);
        mMissionTxt[3] = rootView.findViewById(R.id.mission_txt_4);
        mMissionTxt[4] = rootView.findViewById(R.id.mission_txt_5);
        for (int i = 0; i < 5; i++) {
            buttons[i].setOnClickListener(this);
        }
        stepsView = rootView.findViewById(R.id.steps);

        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");

        androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        pieChart = rootView.findViewById(R.id.graph);

        // slice for the steps taken today
        sliceCurrent = new PieModel("", 0f, Color.parseColor("#99CC00"));
        pieChart.addPieSlice(sliceCurrent);

        // slice for the "missing" steps until reaching the goal
        sliceGoal = new PieModel("", IGOAL[0], Color.parseColor("#e46787"));
        // The goal slice starts at IGOAL[0], which is 0; updatePie sets its real size later.
        pieChart.addPieSlice(sliceGoal);
        pieChart.startAnimation();

        mInterstitialAd.setAdListener(new AdListener() {

            // Fires when the user leaves the app from the interstitial. If the ad was shown as a
            // requirement (signFlag 0), the mission is saved here, and signFlag is set to 1 so the
            // close callback neither saves nor reports a failure.
            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if(signFlag==0){

                    showMsgFlag=0;
                    saveMission(user_no, user_token, androidId, MISSIONTASKID[selectBtn], selectBtn);
                }
                signFlag=1;
            }
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Closing the interstitial while signFlag is still 0 means the required ad step
                // was not done, so a failure message is shown instead of saving.
                if(signFlag!=1){
                    String msgStr = "";
                    if(isAdded()){
                       msgStr = getResources().getString(R.string.titel_get_sd_sign_fail);
                    }
                    // showMsgFlag counts up from 0 to 5 on each such close; on the next close at 5
                    // it shows the show_ads_msg text instead and resets to 0, so one close in
                    // every six gets that message.
                    if(showMsgFlag<5){
                        showMsgFlag++;
                    }else{
                        if(isAdded()){
                            msgStr = getResources().getString(R.string.show_ads_msg);
                        }
                        showMsgFlag = 0;
                    }
                    if(isAdded()){
                        displayDialog(getResources().getString(R.string.title_info),msgStr);
                    }

                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdOpened() {
            }

        });
    }

    // Ads mission check 
    private void checkAds(final String pUserNo, final String pUserToken, final String pUnid, final String taskId, final int buttonNo) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.CHECK_ADS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respObj = new JSONObject(response);
                            checkAds = respObj.getString("responseCode");
                            adsSignCode  = respObj.getString("signCode");
                            // On this path signFlag is set to 1 before the ad is shown, so the ad
                            // callbacks do not save a second time after the direct saveMission
                            // call below.
                            if(checkAds.equals("0000")){
                                if (mInterstitialAd.isLoaded()) {
                                    signFlag = 1;
                                    mInterstitialAd.show();
                                } else {
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                                showMsgFlag = 0;
                                saveMission(pUserNo, pUserToken, pUnid, taskId, buttonNo);
                            }else  {
                                // Only indexes 3 and 4, the two highest goals, go to a rewarded
                                // video; onRewardedVideoCompleted then saves the mission while
                                // signFlag is 0.
                                if (buttonNo > 2) {
                                    try {
                                        showMsgFlag =0;
                                        if (mRewardedVideoAd.isLoaded()) {
                                            // signFlag 0 marks that completing the video is what
                                            // triggers the save.
                                            signFlag=0;
                                            mRewardedVideoAd.show();
                                        } else {
                                            // When no video is loaded, nothing is shown and
                                            // nothing is saved, so the click has no effect apart
                                            // from this log line.
                                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if(isAdded()){
                                        // The dialog cannot be cancelled, so the only way out is
                                        // the submit button, which shows the interstitial with
                                        // signFlag 0; leaving the app from it saves, and closing
                                        // it reports a failure.
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.title_info)
                                                .setMessage(getResources().getString(R.string.titel_get_sd_sign_before))
                                                .setIcon(R.drawable.ic_report_black_24dp)
                                                .setPositiveButton(R.string.btn_submit, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int whichButton){
                                                    try {
                                                        if (mInterstitialAd.isLoaded()) {
                                                            signFlag=0;
                                                            mInterstitialAd.show();
                                                        } else {
                                                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                                                        }
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                }).setCancelable(false).show();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                           if(isAdded()){
                               Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_format), Toast.LENGTH_SHORT).show();
                           }
                        }

                    }

                }, new Response.ErrorListener() {
            // Network failures only show a toast; signFlag and adsSignCode keep their previous
            // values.
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_network), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userNo",pUserNo);
                params.put("userToken", pUserToken);
                params.put("unid", pUnid);
                return params;
            }
        };
        stringRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(stringRequest);
    }

    /**
     * Maps the clicked view to a mission index. submit0 has no case and, like any other id, falls
     * through with the default of 0, which is mission T1001.
     */
    public void onClick(View v) {
        int missionIndex = 0;
        switch (v.getId()) {
            case R.id.submit1: {
                missionIndex = 1; // 1K
                break;
            }
            case R.id.submit3: {
                missionIndex = 2; // 3K
                break;
            }
            case R.id.submit4: {
                missionIndex = 3; // 5K
                break;
            }
            case R.id.submit5: {
                missionIndex = 4; // 8K
                break;
            }
        }
        // selectBtn is stored before the request is queued because the ad callbacks that may run
        // later read it.
        selectBtn=missionIndex;
        checkAds(user_no, user_token, androidId, MISSIONTASKID[missionIndex],missionIndex);
    }

    /**
     * Only locks and marks claimed missions; it never re-enables a button, because refreshMission
     * handles unclaimed ones.
     */
    public void updateButton() {
        for (int i = 0; i < 5; i++) {
            if (MISSIONCLICKED[i] == 1 ) {
                buttons[i].setEnabled(false);
                buttons[i].setText("");
                if(isAdded()){
                    buttons[i].setBackground(getResources().getDrawable(R.drawable.mission_redeemed));
                    mMissionTxt[i].setText(getResources().getString(R.string.title_extra_finish_btn));
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing
    }

    /**
     * Posts a claim for taskId with the day key, app version and the sign code from the last
     * checkAds. Every JSON response path ends in updateButton, so a claimed or rejected mission is
     * redrawn at once.
     */
    public void saveMission(final String pUserNo, final String pUserToken, final String pUnid, final String taskId, final int buttonNo) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SAVE_MISSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject respObj = new JSONObject(response);
                            String responseCode = respObj.getString("responseCode");
                            // On "0000" the mission is marked, signPoints is added to the local
                            // total and PointsFragment's cache is emptied, so that fragment treats
                            // its data as stale.
                            if("0000".equals(responseCode)){
                                if(isAdded()){
                                    displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.error_msg_signed_success));
                                }
                                // Set before updateButton below, which is what locks this button.
                                MISSIONCLICKED[buttonNo] = 1;
                                MainActivity.putIData(Constants.TOTAL_POINTS, MainActivity.getIData(Constants.TOTAL_POINTS, 0) + signPoints);
                                if(PointsFragment.loadMap!=null){
                                    PointsFragment.loadMap.clear();
                                }else{
                                    PointsFragment.loadMap = new HashMap();
                                }
                                updateButton();
                            }else if("1010".equals(responseCode)){
                                if(isAdded()){
                                    displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.error_msg_have_signed));
                                }
                                updateButton();
                            }else{
                                if(isAdded()){
                                    displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.error_msg_signed));
                                }
                                updateButton();
                            }


                        } catch (JSONException e) {
                            if(isAdded()){
                                displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.error_msg_format));

                            }
                        }

                    }

                }, new Response.ErrorListener() {
            // Unlike checkAds, network errors here use a dialog rather than a toast.
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.error_msg_network));
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userNo",pUserNo);
                params.put("userToken",pUserToken);
                params.put("unid",pUnid);
                params.put("taskId",taskId);
                // The day key lets the server tie the claim to a calendar day; checkMission and
                // onSensorChanged use the same Util.getToday value.
                params.put("todayKey", String.valueOf(Util.getToday()));
                params.put("curVersion", getCurrentVersion());
                // Sent even when checkAds has not succeeded yet, in which case it is the last code
                // received or the initial "0".
                params.put("signCode", adsSignCode);

                return params;
            }
        };

        stringRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(stringRequest);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(
            api = Build.VERSION_CODES.JELLY_BEAN_MR1
    )
    public void onResume() {
        super.onResume();
        
        // Read the stored variables
        Database db = Database.getInstance(getActivity());
        todayOffset = db.getSteps(Util.getToday());
        SharedPreferences prefs = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        since_boot = db.getCurrentSteps();
        // When no pauseCount is stored, the default equals since_boot, so the difference is 0 and
        // the count is left as is.
        int pauseDifference = since_boot - prefs.getInt("pauseCount", since_boot);

        // Register to listen to steps from the hardware sensor (step counter)
        SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without a step counter sensor the user is told, and the view still shows the stored
        // counts, which then never change.
        if (sensor == null) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.no_sensor)
                    .setMessage(R.string.no_sensor_explain)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    }).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        } else {
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, 0
                    );

        }

        // Example: stored current steps 5200 and pauseCount 5000 give a difference of 200, so
        // since_boot drops to 5000.
        since_boot -= pauseDifference;


        // Get total steps and day count
        total_start = db.getTotalWithoutToday();
        total_days = db.getDays();
        db.close();

        // The lookup uses today's key, so the first resume on a new day fetches again even if
        // loadMap holds an older day.
        if(loadMap==null || loadMap.get(Util.getToday())==null ){
            checkMission(user_no,user_token,androidId);
        }
        // Runs with the MISSIONCLICKED values from before the fetch; the fetch response updates
        // the buttons later through updateButton.
        refreshMission();

        goal = prefs.getInt("goal", IGOAL[current_mission]);

        // Update UI
        updatePie();
    }

    /**
     * Enables every mission whose goal today's steps have reached and sets current_mission to the
     * next goal. Example: todayOffset -5000 and since_boot 8200 give 3200 steps, so indexes 0 to 2
     * are enabled, 3 and 4 show progress, and current_mission ends at 3.
     */
    private void refreshMission() {
        // With todayOffset at Integer.MIN_VALUE the sum stays negative for any non-negative
        // since_boot, so the count is clamped to 0.
        int todaySteps = Math.max(todayOffset + since_boot, 0);
        for(int i=0;i<5;i++){
           if(todaySteps>=IGOAL[i]){
               buttons[i].setEnabled(true);
               buttons[i].setText("");
               if(isAdded()){
                   buttons[i].setBackground(getResources().getDrawable(R.drawable.mission_entitled));
                   mMissionTxt[i].setText(getResources().getString(R.string.title_extra_got_btn));
               }
               // Once the last tier is reached there is no next goal, so current_mission stays at
               // 4 and the chart shows the 8000 goal as met.
               if(i<4){
                   current_mission = i + 1;
               }else{
                   current_mission = i;
               }
           }else{
               buttons[i].setEnabled(false);
               if(isAdded()){
                   buttons[i].setBackground(getResources().getDrawable(R.drawable.progress_c));
                   mMissionTxt[i].setText(getResources().getString(R.string.title_extra_progress_btn));
               }
              }
            // Checked after the step test on purpose, so a claimed mission stays locked even when
            // its goal is reached.
            if (MISSIONCLICKED[i] == 1 ) {
                buttons[i].setEnabled(false);
                buttons[i].setText("");
                if(isAdded()){
                    buttons[i].setBackground(getResources().getDrawable(R.drawable.mission_redeemed));
                    mMissionTxt[i].setText(getResources().getString(R.string.title_extra_finish_btn));
                }

            }
        }
    }

    /**
     * Resets the local mission state and then asks the server which of today's tasks are done. The
     * reset happens before the request, so until the response arrives every mission counts as
     * unclaimed.
     */
    private void checkMission(final String pUserNo, final String pUserToken, final String pUnid) {
        MISSIONCLICKED = new int[] {0, 0, 0, 0, 0};

        current_mission=0;
        if(loadMap!=null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.CHECK_MISSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // j is declared outside the loop and reused for each task id returned.
                        int j;
                       try {
                            JSONObject respObj = new JSONObject(response);
                            String responseCode = respObj.getString("responseCode");
                            if("0000".equals(responseCode)){
                                JSONArray missionArray = respObj.getJSONArray("missionItemList");
                                String pTaskId;
                                for(int i=0;i<missionArray.length();i++){
                                    JSONObject missionObj = missionArray.getJSONObject(i);
                                    // A returned task id that matches none of MISSIONTASKID is
                                    // ignored.
                                    pTaskId=(String) missionObj.get("taskId");
                                    for(j=0;j<MISSIONTASKID.length;j++){
                                        if(MISSIONTASKID[j].equals(pTaskId)){
                                            MISSIONCLICKED[j]=1;
                                            break;
                                        }

                                    }
                                }

                                // Emptying the history fragment's cache makes it reload when next
                                // shown.
                                PointsHisFragment.loadMap=null;
                            }
                           // Today is recorded for any parsed response, including non-"0000"
                           // codes, so onResume will not fetch again today. On JSON or network
                           // errors it is not recorded, so the next resume retries.
                           loadMap.put(Util.getToday(),Util.getToday());
                           updateButton();
                       } catch (JSONException e) {
                           if(isAdded()){
                               Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_format), Toast.LENGTH_SHORT).show();
                           }
                        }
                    }
                }, new Response.ErrorListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_network), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userNo",pUserNo);
                params.put("userToken",pUserToken);
                params.put("unid",pUnid);
                return params;
            }
        };

        stringRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(stringRequest);

    }


    /**
     * Stops sensor updates and saves since_boot. Any exception from unregistering is ignored, so
     * the step save below still runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            SensorManager sm = (SensorManager) getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(this);
        }catch(Exception e){

        }
        
        Database db = Database.getInstance(getActivity());
        db.saveCurrentSteps(since_boot);
        db.close();
    }

    /**
     * Turns a raw step counter reading into since_boot and starts a new day when todayOffset holds
     * the sentinel. Each reading then refreshes the buttons and the chart.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        SharedPreferences prefs = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        // A reading of 0 means the counter restarted, usually after a reboot. The current
        // since_boot is stored as todayStart so later readings add to it: todayStart 1200 and a
        // reading of 300 give since_boot 1500.
        if (event.values[0] > Integer.MAX_VALUE || event.values[0] == 0) {
            prefs.edit().putInt("todayStart", Math.max(since_boot, 0)).apply();

        }else{
            // Starting a new day clears the claimed flags and the goal index, then sets the offset
            // so today's count starts at 0.
            if (todayOffset == Integer.MIN_VALUE) {
                MISSIONCLICKED = new int[]{0, 0, 0, 0, 0};

                current_mission=0;

                // new day: today's offset is not known yet
                Database db = Database.getInstance(getActivity());
                // When since_boot is nonzero, the offset is its negative, so todayOffset plus
                // since_boot is 0 at this moment. Otherwise the raw reading is used to the same
                // effect.
                if (since_boot != 0) {
                    // since_boot wasn't 0. That means we need to add
                    // todays regular offset to the todaySteps counter

                    todayOffset = -since_boot;
                    // add the so far already walked steps to the offset
                    db.insertNewDay(Util.getToday(), since_boot);
                } else {
                    todayOffset = -(int) event.values[0];

                    db.insertNewDay(Util.getToday(), (int) event.values[0]);
                }
                db.close();
            }

            int todayStart = prefs.getInt("todayStart", 0);
            // todayStart is 0 unless a counter restart stored one, in which case since_boot is the
            // raw reading plus that base.
            since_boot = todayStart + (int) event.values[0];
            refreshMission();
            updatePie();
        }
    }

    /**
     * Shows today's steps against IGOAL[current_mission]. Example: goal 5000 and 3200 steps set
     * the goal slice to 1800; at 5000 steps or more, only the current slice remains.
     */
    private void updatePie() {

        goal = IGOAL[current_mission];
        int todaySteps = Math.max(todayOffset + since_boot, 0);
        sliceCurrent.setValue(todaySteps);
        if (goal - todaySteps > 0) {

            // The goal slice is removed once a goal is met, and it has to be added back when a
            // higher goal leaves steps missing again.
            if (pieChart.getData().size() == 1) {
                pieChart.addPieSlice(sliceGoal);
            }
            sliceGoal.setValue(goal - todaySteps);
        } else {

            pieChart.clearChart();
            pieChart.addPieSlice(sliceCurrent);
        }
        pieChart.update();
        stepsView.setText(formatter.format(todaySteps));
    }

    /**
     * Builds a popup with a WebView banner whose sizing follows the screen density. Tapping a link
     * in it counts as the ad step: it saves the pending mission if signFlag is 0, closes the popup
     * and opens the link outside the app.
     */
    private void showShadow() {
        WebView webView ;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.ads_popupwindow, null, false);
        webView = popupView.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        int screen = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Densities other than low, medium and high keep the MEDIUM zoom set above.
        switch (screen) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setDefaultZoom(zoomDensity);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl("http://banner-host.example/ads/popup_banner.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();

                if(hitTestResult!=null){
                    int hitTestResultType = hitTestResult.getType();
                    // Only taps on links or linked images count. Any other navigation stays inside
                    // the WebView and does not save.
                    if (hitTestResultType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || hitTestResultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if(signFlag==0){
                            saveMission(user_no, user_token, androidId, MISSIONTASKID[selectBtn], selectBtn);
                        }
                        signFlag=1;
                        // Dismissing here runs the listener set in addBackground. signFlag is
                        // already 1, so no failure dialog is shown.
                        popupWindow.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }else{
                        view.loadUrl(url);
                    }
                }else{
                    view.loadUrl(url);
                }

                return true;
            }
        });
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //close btn
        ImageView closeImg = popupView.findViewById(R.id.home_popup_close_img);
        closeImg.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        // Must come after the PopupWindow is created, because addBackground attaches its dismiss
        // listener to that instance.
        addBackground();

        // show the popup centered
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.showAtLocation(popupView, Gravity.CENTER,0, 0);
    }
    
    /**
     * Dims the activity window to 70% opacity while the popup is open and restores full opacity on
     * dismiss. A dismiss with signFlag not yet 1, for example from the close button, also reports
     * that the ad step failed.
     */
    private void addBackground() {

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                if(signFlag!=1){
                    if(isAdded()){
                        displayDialog(getResources().getString(R.string.title_info),getResources().getString(R.string.titel_get_sd_sign_fail));
                    }
                }

            }
        });
    }

    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * Closing the video only queues the next one; any save has already happened in
     * onRewardedVideoCompleted.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        loadRewardedVideoAd();
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * A finished video is what grants the claim for selectBtn. The save runs only while signFlag
     * is 0 and the flag is then set to 1, so a second completion callback does not save again.
     */
    @Override
    public void onRewardedVideoCompleted() {
        loadRewardedVideoAd();
        if(signFlag==0){
            saveMission(user_no, user_token, androidId,MISSIONTASKID[selectBtn],selectBtn);
        }
        signFlag=1;
    }

}
