/*
 * Shows the user's point total and four weekly mission slots. A slot is claimed by watching a
 * rewarded video. onCreateView reads the stored credentials and points. If loadMap does not yet
 * hold today's key, it calls initData, whose response fills the static weeklyMissionList and
 * renders it through initWeeklyMissionList; otherwise it renders the cached list directly. Tapping
 * an OPEN slot records its index in selectBtn and resets signFlag to 0. Video completion, an
 * interstitial leaving the app, or a link tap in the popup then calls getSweatDollar, and signFlag
 * set to 1 blocks repeat claims.
 */
package com.calvevo.coin.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
import com.calvevo.coin.materialripple.WeeklyMissionEntity;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * Acts as click listener for the four mission views and as rewarded video listener; of the video
 * callbacks only the closed and completed ones do any work.
 */
public class PointsFragment extends BaseFragment implements View.OnClickListener, RewardedVideoAdListener {

    /**
     * Static, so it outlives this view and lets onCreateView redraw without a request when today's
     * data is already loaded. onClick only acts when it holds exactly four entries, indexed by
     * position, while rendering and claiming index the views by each entry's missionNo.
     */
    public  static ArrayList<WeeklyMissionEntity> weeklyMissionList = new ArrayList<>();

    /**
     * Both arrays are indexed by the server's missionNo, so every missionNo must lie in 0 to 3.
     */
    private TextView[] mWeeklyMission = new TextView[4];
    private TextView[] mWeeklyMissionTxt = new TextView[4];

    public TextView mTotalPoints;
    public TextView mEndTime;
    /**
     * Set from the server's endTime in initData, then replaced by the countdown text built in
     * initWeeklyMissionList.
     */
    public static String weeklyMissionEndTime;
    /**
     * Parsed as yyyy-MM-dd HH:mm:ss and used as the countdown target.
     */
    public static String mStartTime;

    /**
     * Added to the locally stored total after each successful claim, so a total of 120 becomes
     * 150.
     */
    private final int missionPoints = 30;

    private View view;

    /**
     * Slot index chosen in onClick, read later by the ad and popup callbacks that send the claim
     * after onClick has returned.
     */
    private int selectBtn;
    /**
     * 0 means a claim is still pending and 1 means it has been sent. Several callbacks can end one
     * ad view, and each checks this flag so at most one claim request goes out; the close and
     * dismiss handlers show a failure dialog while it is not 1.
     */
    private int signFlag;

    private InterstitialAd mInterstitialAd;

    /**
     * Raw map used as a set of day keys; containing Util.getToday() means this day's missions were
     * already fetched. initData empties it before each fetch.
     */
    public static Map loadMap;

    private PopupWindow popupWindow;

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_points, container, false);

        // The unit id is only set while attached, but loadAd runs either way.
        mInterstitialAd = new InterstitialAd(getActivity());
        if(isAdded()){
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The token and user number come from MainActivity's stored data with an empty-string
        // default and are sent with every request below.
        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");

        user_no = MainActivity.getSData(Constants.USER_NO, "");

        // The device's ANDROID_ID is sent to the server as the unid form field.
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        int totalPoints = MainActivity.getIData(Constants.TOTAL_POINTS, 0);

        mTotalPoints = view.findViewById(R.id.total_points);
        mEndTime = view.findViewById(R.id.end_time);
        mWeeklyMission[0] = view.findViewById(R.id.weekly_mission_0);
        mWeeklyMission[1] = view.findViewById(R.id.weekly_mission_1);
        mWeeklyMission[2] = view.findViewById(R.id.weekly_mission_2);
        mWeeklyMission[3] = view.findViewById(R.id.weekly_mission_3);

        mWeeklyMissionTxt[0] = view.findViewById(R.id.weekly_mission_txt_0);
        mWeeklyMissionTxt[1] = view.findViewById(R.id.weekly_mission_txt_1);
        mWeeklyMissionTxt[2] = view.findViewById(R.id.weekly_mission_txt_2);
        mWeeklyMissionTxt[3] = view.findViewById(R.id.weekly_mission_txt_3);

        mTotalPoints.setText(String.valueOf(totalPoints));

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideoAd();

        // Fetch only when nothing has been loaded for today's key; otherwise reuse the static
        // list.
        if(loadMap == null || loadMap.get(Util.getToday()) == null){
            try {
                // initData only queues the request, so network failures arrive in its
                // ErrorListener; this catch covers exceptions thrown while building it.
                initData(user_no, user_token,androidId);
            }catch (Exception ex){
                if(isAdded()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_network), Toast.LENGTH_SHORT).show();
                }
            }

        }else {
            initWeeklyMissionList();
        }

        for(int i = 0 ; i < mWeeklyMission.length ; i++){
            mWeeklyMission[i].setOnClickListener(this);
        }

        // The interstitial listener is attached after the first loadAd call, so callbacks from
        // that first load do not reach it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdOpened() {

            }

            public void onAdClosed() {
                // Starts loading the next interstitial right away so a later show has one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Closing without a claim having been sent ends the attempt with a failure dialog.
                if(signFlag != 1) {
                    if (isAdded()) {
                        displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.titel_get_sd_fail));
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Leaving the app through the ad counts as completing it; the claim is sent once,
                // then the flag blocks repeats.
                if(signFlag == 0) {
                    getSweatDollar(user_no, user_token, androidId, selectBtn);
                }
                signFlag = 1;
            }

            public void onAdFailedToLoad(int errorCode) {

            }
        });

        return view;
    }

    /**
     * Loads only when no ad is ready, so a ready ad is not replaced; it is called again after each
     * close and completion so the next tap finds one.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getResources().getString(R.string.ads_rewardedvideo_id), new AdRequest.Builder().build());
        }
    }

    @Override
    public void onClick(View view) {
        // 99 marks a click from a view that is not one of the four slots.
        int selectId = 99;
        switch(view.getId()){
            case R.id.weekly_mission_0:
                selectId = 0;
                break;
            case R.id.weekly_mission_1:
                selectId = 1;
                break;
            case R.id.weekly_mission_2:
                selectId = 2;
                break;
            case R.id.weekly_mission_3:
                selectId = 3;
                break;
        }

        if(selectId != 99){
            // The size check keeps selectId 0 to 3 within the list; the unbraced inner if belongs
            // to this check.
            if(weeklyMissionList != null && weeklyMissionList.size() == 4)
            if("OPEN".equals(weeklyMissionList.get(selectId).getStatus())){
                selectBtn = selectId;
                // If no video is ready the tap only logs, leaving selectBtn updated but signFlag
                // unchanged.
                if (mRewardedVideoAd.isLoaded()) {
                    signFlag = 0;
                    mRewardedVideoAd.show();
                }else{
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }
    }

    /**
     * Posts a claim for one slot. On success it updates the stored total, the slot view and the
     * matching list entry, so a later cached redraw matches the screen.
     */
    public void getSweatDollar(final String pUserNo, final String pUserToken, final String pUnid, final int weeklyMissionNo){
        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.SAVE_WEEKLY_MISSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String returnMsg = jsonObject.getString("responseCode");
                            // Only this response code updates points and state; any other code or
                            // malformed JSON shows a dialog and changes nothing.
                            if ("0000".equals(returnMsg)) {
                                if(isAdded()) {
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.title_get_sweatdollar_success));
                                }
                                // The new total is computed from the locally stored value plus
                                // missionPoints, not taken from the response.
                                int totalPoints = MainActivity.getIData(Constants.TOTAL_POINTS, 0) + missionPoints;
                                MainActivity.putIData(Constants.TOTAL_POINTS, totalPoints);

                                mWeeklyMission[weeklyMissionNo].setText("");
                                if (isAdded()) {
                                    mWeeklyMission[weeklyMissionNo].setBackground(getResources().getDrawable(R.drawable.mission_redeemed));
                                }

                                // Marks only the first OPEN entry whose missionNo matches, then
                                // stops.
                                for (int i = 0; i < weeklyMissionList.size(); i++) {
                                    WeeklyMissionEntity temp = weeklyMissionList.get(i);
                                    if (weeklyMissionNo == temp.getMissionNo() && "OPEN".equals(temp.getStatus())) {
                                        temp.setStatus("DONE");
                                        break;
                                    }
                                }

                                mTotalPoints.setText(String.valueOf(MainActivity.getIData(Constants.TOTAL_POINTS, 0)));

                            }else if("1010".equals(returnMsg)){
                                if(isAdded()){
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.title_got_sweatdollar));
                                }
                            } else {
                                if(isAdded()) {
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.title_got_sweatdollar_fail));
                                }
                            }
                        } catch (JSONException e) {
                            if(isAdded()) {
                                displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_format));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded()) {
                            displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_network));
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", pUserNo);
                params.put("userToken", pUserToken);
                params.put("unid", pUnid);
                params.put("weeklyMissionNo", String.valueOf(weeklyMissionNo));
                params.put("todayKey", String.valueOf(Util.getToday()));
                params.put("curVersion", getCurrentVersion());
                return params;
            }

        };

        // Tagging lets requests on the shared application queue be cancelled together by
        // Constants.TAG.
        myReq.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(myReq);
    }

    /**
     * Maps each entry's status to a background and label for its slot, then builds the countdown
     * text. PENDING shows the progress string, OPEN shows the claimable look, DONE the redeemed
     * look, and any other status gets the progress look with blank text. The isAdded checks keep
     * getResources from being called while detached.
     */
    private void initWeeklyMissionList(){
        for(int i = 0 ; i < weeklyMissionList.size() ; i++){
            WeeklyMissionEntity temp = weeklyMissionList.get(i);
            if("PENDING".equals(temp.getStatus())){
                mWeeklyMission[temp.getMissionNo()].setText(temp.getProgressStr());
                if (isAdded()) {
                    mWeeklyMission[temp.getMissionNo()].setBackground(getResources().getDrawable(R.drawable.progress_c));
                    mWeeklyMissionTxt[temp.getMissionNo()].setText(getResources().getString(R.string.title_extra_progress_btn));
                }
            }else if("OPEN".equals(temp.getStatus())) {
                mWeeklyMission[temp.getMissionNo()].setText("");
                if (isAdded()) {
                    mWeeklyMission[temp.getMissionNo()].setBackground(getResources().getDrawable(R.drawable.mission_entitled));
                    mWeeklyMissionTxt[temp.getMissionNo()].setText(getResources().getString(R.string.title_extra_got_btn));
                }
            }else if("DONE".equals(temp.getStatus())){
                mWeeklyMission[temp.getMissionNo()].setText("");
                if (isAdded()) {
                    mWeeklyMission[temp.getMissionNo()].setBackground(getResources().getDrawable(R.drawable.mission_redeemed));
                    mWeeklyMissionTxt[temp.getMissionNo()].setText(getResources().getString(R.string.title_extra_finish_btn));
                }
            }else{
                mWeeklyMission[temp.getMissionNo()].setText("");
                if (isAdded()) {
                    mWeeklyMission[temp.getMissionNo()].setBackground(getResources().getDrawable(R.drawable.progress_c));
                    mWeeklyMissionTxt[temp.getMissionNo()].setText(getResources().getString(R.string.title_extra_progress_btn));
                }
            }
        }

        // 目前時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        long dayl = 0;
        long hourl = 0;
        long minl = 0;
        // If mStartTime cannot be parsed, d1 falls back to now, making the difference zero.
        Date d1 = null;

        try {
            d1 = sdf.parse(mStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(d1 == null){
            d1 = new Date();
        }

        // 時間相差天數
        dayl = (d1.getTime() - now.getTime()) / (1000 * 60 * 60) / 24;
        // 時間相差小時數
        hourl = (d1.getTime() - now.getTime()) / (1000 * 60 * 60) - dayl * 24;
        // 時間相差分鐘數
        minl = (d1.getTime() - now.getTime()) / (1000 * 60) - dayl * 60 * 24 - hourl * 60;

        // Less than a full day remaining, or a target in the past, makes dayl 0 or negative, so
        // the text reads zero days, hours and minutes.
        if(dayl > 0) {
            weeklyMissionEndTime = dayl + "日" + hourl + "小時" + minl + "分";
        }else{
            weeklyMissionEndTime = "0日0小時0分";
        }
        mEndTime.setText(weeklyMissionEndTime);

    }

    /**
     * Clears the list and day cache before sending, so while the request is pending onClick sees
     * fewer than four entries and ignores taps.
     */
    private void initData(final String pUserNo, final String pUserToken, final String pUnid){

        weeklyMissionList.clear();

        if(loadMap != null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.CHECK_WEEKLY_MISSION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            String returnMsg;
                            jsonObject = new JSONObject(response);
                            returnMsg = jsonObject.getString("responseCode");
                            // Only this code fills the list; any other code leaves it empty and
                            // shows nothing.
                            if ("0000".equals(returnMsg)) {

                                weeklyMissionEndTime = jsonObject.getString("endTime");

                                mStartTime = jsonObject.getString("startTime");
                                JSONArray jsonArray = jsonObject.getJSONArray("missionItemList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp = jsonArray.getJSONObject(i);
                                    WeeklyMissionEntity weeklyMission = new WeeklyMissionEntity();
                                    weeklyMission.setMissionNo(temp.getInt("missionNo"));
                                    weeklyMission.setStatus((String) temp.get("status"));
                                    weeklyMission.setProgressStr((String) temp.get("progressStr"));
                                    weeklyMissionList.add(weeklyMission);
                                }
                                // Renders first, then records today's key so the next onCreateView
                                // skips the fetch.
                                initWeeklyMissionList();
                                loadMap.put(Util.getToday(), Util.getToday());
                                // Resets PointsHisFragment's static loadMap after each successful
                                // fetch.
                                PointsHisFragment.loadMap = null;
                            }
                        } catch (JSONException e) {
                            if(isAdded()) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_format), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", pUserNo);
                params.put("userToken", pUserToken);
                params.put("unid", pUnid);
                return params;
            }
        };

        myReq.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(myReq);
    }

    /**
     * Shows a dimmed popup holding a WebView banner. Tapping a link there counts as completing the
     * ad: it sends the claim once, closes the popup and opens the link outside the app.
     */
    private void showShadow() {

        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.ads_popupwindow, null, false);

        WebView webView = popupView.findViewById(R.id.web_view);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // Chooses a default zoom by screen density: high density gets FAR, low gets CLOSE, and
        // medium or any other density gets MEDIUM.
        final int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch(densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }

        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setTextZoom(100);
        webSetting.setDefaultZoom(zoomDensity);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        webView.loadUrl("http://banner.example/popup/popup_banner.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The hit test tells a tapped link or linked image apart from other navigation;
                // only those taps claim and leave the page, while any other URL loads inside the
                // WebView.
                WebView.HitTestResult result = view.getHitTestResult();
                if(null != result) {
                    int type = result.getType();

                    if(type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                        if(signFlag == 0) {
                            getSweatDollar(user_no, user_token, androidId, selectBtn);
                        }
                        // The flag is set before dismiss so the dismiss listener sees 1 and shows
                        // no failure dialog.
                        signFlag = 1;
                        popupWindow.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }else{
                        view.loadUrl(url);
                    }
                }else{
                    view.loadUrl(url);
                }

                // Returning true means the URL has already been handled here, either reloaded in
                // the WebView or opened externally.
                return true;
            }
        });

        //建立PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ImageView homePopupCloseImg = popupView.findViewById(R.id.home_popup_close_img);
        homePopupCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        // Must run after popupWindow is created, because it attaches the dismiss listener to it.
        addBackground();

        //設定PopupWindow展示動畫
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);

        //設定PopupWindow顯示位置

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * Dims the whole activity window to 0.7 alpha while the popup shows. Dismissal restores full
     * opacity and shows the failure dialog if no claim was sent.
     */
    private void addBackground() { //彈窗時為所在頁面新增半透明背景

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                if(signFlag != 1) {
                    if (isAdded()) {
                        displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.titel_get_sd_fail));
                    }
                }
            }
        });
    }

    /**
     * Does nothing; the claim is sent from onRewardedVideoCompleted instead.
     */
    @Override
    public void onRewarded(RewardItem reward) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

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

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing only preloads the next video; unlike the interstitial, no failure dialog is
        // shown here.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Preloads the next video, then sends the claim for selectBtn unless one was already sent
        // for this view.
        loadRewardedVideoAd();

        if(signFlag == 0) {
            getSweatDollar(user_no, user_token, androidId, selectBtn);
        }
        signFlag = 1;
    }
}
