/*
 * Builds the home screen: a looping banner of four bundled images, a header with the user's name,
 * level and points, and a news list. onCreateView sets up the banner and then calls init. init
 * reads the stored credentials. If the static loadMap has no entry for Util.getToday(), init posts
 * getUser; otherwise it fills the header and list from stored values. A successful getUser
 * persists the profile through MainActivity, turns itemList into NewsEntity rows with relative-age
 * labels, marks loadMap and builds the RecyclerView. The tiles switch the bottom navigation and
 * load other fragments.
 */
package com.calvevo.coin.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.materialripple.BannerView;
import com.calvevo.coin.materialripple.GoodsEntity;
import com.calvevo.coin.materialripple.NewsAdapter;
import com.calvevo.coin.materialripple.NewsEntity;
import com.calvevo.coin.sweatcoin.LoginActivity;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

public class HomeFragment extends BaseFragment {

    private View homeView;
    private RelativeLayout main_sub_layout;
    private RelativeLayout main_sub_layout_1;
    private RelativeLayout main_sub_layout_2;
    private RelativeLayout main_sub_layout_4;
    private TextView user_level;
    private TextView user_name;
    private TextView user_total_points;
    private PopupWindow popupWindow;
    /**
     * Static, so every instance shares it. It holds one entry, keyed and valued by
     * Util.getToday(), which is added only after a fully successful getUser. Null, or a missing
     * key, makes init fetch again. getUser clears it on entry and nulls it on failure codes.
     */
    public static Map loadMap;

    //news
    public RecyclerView mNewsRecyclerView;
    private NewsAdapter mNewsAdapter;
    /**
     * Static, so news parsed in an earlier fetch can still be shown on the cached path without a
     * request. NewsAdapter is handed this same list instance, so getUser clears it and refills it
     * in place.
     */
    private static ArrayList<NewsEntity> newsEntityList = new ArrayList<>();

    BannerView bannerView;

    /**
     * One full-size ImageView is built per entry in onCreateView, and this order is the banner's
     * page order.
     */
    private int[] imgs = {
            R.drawable.homebanner1,
            R.drawable.homebanner2,
            R.drawable.homebanner3,
            R.drawable.homebanner4
    };

    private List<View> viewList;


    private void init(View view) {
        // Credentials default to "" when nothing is stored, and they are passed to getUser
        // unchanged. androidId is sent to the server as "unid".
        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");
        user_email = MainActivity.getSData(Constants.USER_EMAIL, "");
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        user_level = view.findViewById(R.id.user_level);
        user_total_points = view.findViewById(R.id.user_total_points);
        user_name = view.findViewById(R.id.user_name);
        main_sub_layout = view.findViewById(R.id.main_sub_layout);
        main_sub_layout_1 = view.findViewById(R.id.main_sub_layout_1);
        main_sub_layout_2 = view.findViewById(R.id.main_sub_layout_2);
        main_sub_layout_4 = view.findViewById(R.id.main_sub_layout_4);

        // These are set before the branch, so the header shows stored values while a request is
        // still pending.
        user_name.setText(fillBlankForString(MainActivity.getSData(Constants.USER_NAME,""), 20, 0));
        user_total_points.setText(String.valueOf(MainActivity.getIData(Constants.TOTAL_POINTS, 0)));

        // The server is only asked when today's marker is absent; otherwise the stored profile and
        // the static news list are reused.
        if(loadMap == null || loadMap.get(Util.getToday()) == null){
            getUser(user_email, user_no, user_token, androidId);
        }else{
            // The cached path also sets the level, which the fetch path only sets once the
            // response arrives.
            user_level.setText(MainActivity.getSData(Constants.USER_LEVEL, ""));
            user_name.setText(fillBlankForString(MainActivity.getSData(Constants.USER_NAME,""), 20, 0));
            user_total_points.setText(String.valueOf(MainActivity.getIData(Constants.TOTAL_POINTS, 0)));
            initRecyclerView();
        }

        main_sub_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu item index 3 is marked selected before PointsFragment is loaded. The
                // mission and redeem tiles below use indices 1 and 2 the same way.
                MainActivity.navigation.setSelectedItemId(MainActivity.navigation.getMenu().getItem(3).getItemId());
                loadFragment(new PointsFragment());
            }
        });
        main_sub_layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.navigation.setSelectedItemId(MainActivity.navigation.getMenu().getItem(1).getItemId());
                loadFragment(new MissionFragment());
            }
        });
        main_sub_layout_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tiles, this one changes the toolbar title instead of selecting
                // a navigation item.
                MainActivity.toolbar_img_title.setText(R.string.title_health);
                loadFragment(new HealthFragment());
            }
        });
        main_sub_layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.navigation.setSelectedItemId(MainActivity.navigation.getMenu().getItem(2).getItemId());
                loadFragment(new RedeemFragment());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        ctx= getActivity();

        // Banner pages are created from imgs in order. ScaleType.CENTER shows each drawable at its
        // own size, centred, without scaling.
        viewList = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(imgs[i]);
            viewList.add(imageView);
        }
        bannerView = homeView.findViewById(R.id.banner);
        // The banner gets its page list, the transform animation, and references to the host
        // activity and to this fragment's root view.
        bannerView.startLoop(true);
        bannerView.setViewList(viewList);
        bannerView.setTransformAnim(true);
        bannerView.setCurrentActivity(this.getActivity());
        bannerView.setCurrentView(homeView);


        // This must run after homeView is assigned, because initRecyclerView, reached from init or
        // from the response, reads the homeView field rather than its parameter.
        init(homeView);

        // Focus goes to the banner once init has finished building the rest of the view.
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();


        return homeView;
    }
    /**
     * A new adapter is created over the static newsEntityList on each call. It runs from init's
     * cached path and again after each successful fetch.
     */
    private void initRecyclerView() {
        mNewsRecyclerView = homeView.findViewById(R.id.news_recyclerView);

        mNewsAdapter = new NewsAdapter(getActivity(),newsEntityList);
        mNewsRecyclerView.setAdapter(mNewsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        mNewsRecyclerView.setLayoutManager(linearLayoutManager);
    }


    /**
     * The image is decoded as RGB_565, and the max width and height of 0 leave it unscaled. On
     * success, the bitmap is shown, both footers are revealed, and the PNG's path is stored in the
     * GoodsEntity. On failure, the launcher icon is shown. The request is tagged with
     * Constants.TAG on the shared queue.
     */
    private void loadImgByVolley(String imgUrl, final ImageView imageView, final RelativeLayout mMainTitleFooter, final RelativeLayout mMainTitleFooter2, final String filename, final GoodsEntity tmpGoodsEntity){
        ImageRequest imgRequest = new ImageRequest(
                imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageView.setImageBitmap(response);
                        mMainTitleFooter.setVisibility(View.VISIBLE);
                        mMainTitleFooter2.setVisibility(View.VISIBLE);
                        tmpGoodsEntity.setImgUri(saveImageToInternalStorage(filename, response));

                    }
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageView.setImageResource(R.mipmap.ic_launcher);
                    }
                });
        imgRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(imgRequest);
    }
    /**
     * The file is written as "<filename>.png" in the app-private "Coupons" directory, and PNG is
     * lossless, so the quality value 100 has no effect. The Uri is returned even when an
     * IOException was caught. Uri.parse on a bare absolute path gives a Uri with no scheme.
     */
    private Uri saveImageToInternalStorage(String filename, Bitmap bitmap){
        ContextWrapper cw = new ContextWrapper(ctx);
        File directory = cw.getDir("Coupons", Context.MODE_PRIVATE);
        File mypath=new File(directory,filename + ".png");
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(mypath.getAbsolutePath());
    }

    public void getUser(final String pEmail, final String pUserNo, final String pUserToken, final String pUnid) {

        // The marker is emptied first, so today's key exists only once this request has fully
        // succeeded. On a network or parse failure it stays empty, and the next init fetches
        // again.
        if(loadMap != null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.GET_USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The shared list is emptied before refilling, so repeated fetches do not pile up
                // duplicate rows.
                if(newsEntityList != null && newsEntityList.size() > 0){
                    newsEntityList.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("responseCode");
                    // "0000" means success. The profile fields are persisted through MainActivity,
                    // so other screens and the cached path can read them without a request.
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
                        MainActivity.putSData(Constants.USER_RECEIVER,jsonObject.getString("receiver"));
                        MainActivity.putSData(Constants.USER_RECEIVER_ADDR,jsonObject.getString("receiverAddr"));
                        MainActivity.putSData(Constants.USER_TEL,jsonObject.getString("tel"));

                        // The header is filled straight from the response. totalPoints is read as
                        // a string here, although it is stored above as an int.
                        user_level.setText(jsonObject.getString("userLevel"));
                        user_name.setText(fillBlankForString(jsonObject.getString("username"), 20, 0));
                        user_total_points.setText(jsonObject.getString("totalPoints"));

                        // A missing itemList throws JSONException and shows the format toast. The
                        // profile values stored above remain, but loadMap is left unmarked.
                        JSONArray jsonArray = jsonObject.getJSONArray("itemList");
                        JSONObject tmpJsonObject;
                        // Item dates must match this pattern. They are parsed in the device's
                        // default time zone and compared against one "now" taken before the loop.
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date nowDate = new Date();
                        for (int i = 0; i < jsonArray.length(); i++){
                            tmpJsonObject = jsonArray.getJSONObject(i);
                            NewsEntity tmpNewsEntity = new NewsEntity();
                            tmpNewsEntity.setNewsTitle((String) tmpJsonObject.get("newsTitle"));
                            tmpNewsEntity.setNewsDesc((String) tmpJsonObject.get("newsDesc"));

                            // An unparseable date falls back to the current time. The age is then
                            // 0, and the row gets the final fallback label.
                            Date tmpDate = null;
                            try {
                                tmpDate = sd.parse((String)tmpJsonObject.get("newsDate"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(tmpDate == null){//　don't be null
                                tmpDate = new Date();
                            }

                            // The age is split into whole days, leftover hours and leftover
                            // minutes. For example, 26h30m gives day 1, hour 2 and min 30.
                            long day = (nowDate.getTime() - tmpDate.getTime()) / (1000 * 60 * 60) / 24;
                            long hour = (nowDate.getTime() - tmpDate.getTime()) / (1000 * 60 * 60) - (day * 24);
                            long min = ((nowDate.getTime() - tmpDate.getTime()) / (1000 * 60)) - ((day * 24) * 60) - (hour * 60);

                            // Each threshold is strictly greater than 1. For 26h30m, day 1 fails,
                            // so the label is "2" with the hours suffix. A future date gives
                            // negative parts and takes the fallback.
                            if(day > 1){
                                tmpNewsEntity.setNewsDate(day + "天前");
                            }else if(hour > 1){
                                tmpNewsEntity.setNewsDate(hour + "小時前");
                            }else if(min > 1){
                                tmpNewsEntity.setNewsDate(min + "分鐘前");
                            }else{
                                tmpNewsEntity.setNewsDate("1分鐘前");
                            }

                            newsEntityList.add(tmpNewsEntity);
                        }
                        // Today is marked as loaded only after every item has parsed, and then the
                        // list is rebuilt.
                        loadMap.put(Util.getToday(),Util.getToday());
                        initRecyclerView();

                    }else if("1010".equals(responseCode)){
                        // Responses can arrive after the fragment has been detached. When it has,
                        // getActivity and getResources are unavailable, so the toast and the
                        // navigation are skipped.
                        if(isAdded()){
                            Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_user_notexists),Toast.LENGTH_SHORT).show();
                        }
                        //清除登入資訊
                        SharedPreferences preferences = MainActivity.spref;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();

                        loadMap = null;
                        MissionFragment.loadMap = null;
                        MyProfileFragment.loadMap = null;
                        PointsFragment.loadMap = null;
                        RedeemFragment.loadMap = null;
                        RedeemHisFragment.loadMap = null;
                        PointsHisFragment.loadMap = null;

                        if(isAdded()){
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    }else{
                        if(isAdded()){
                            Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_user_notexists),Toast.LENGTH_SHORT).show();
                        }
                        loadMap = null;
                        MissionFragment.loadMap = null;
                        MyProfileFragment.loadMap = null;
                        PointsFragment.loadMap = null;
                        RedeemFragment.loadMap = null;
                        RedeemHisFragment.loadMap = null;
                        PointsHisFragment.loadMap = null;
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
                map.put("curVersion",getCurrentVersion());
                return map;
            }
        };
        stringRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(stringRequest);
    }

    /**
     * The popup is focusable and spans the full width, and the close image dismisses it.
     * addBackground must run after the popup is created, because it attaches the dismiss listener
     * to it.
     */
    private void showShadow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.home_popupwindow, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ImageView home_popup_close_img = popupView.findViewById(R.id.home_popup_close_img);
        home_popup_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        addBackground();
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.showAtLocation(homeView, Gravity.CENTER, 0, 0);
    }

    /**
     * The whole window is dimmed to alpha 0.7 while the popup is shown, and restored to 1 when the
     * popup is dismissed.
     */
    private void addBackground() {
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = 0.7f;
        getActivity().getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                attributes.alpha = 1f;
                getActivity().getWindow().setAttributes(attributes);
            }
        });
    }
}
