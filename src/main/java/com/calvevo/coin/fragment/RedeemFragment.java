/*
 * Lists redeemable coupons filtered by department, under a line saying when the page was shown.
 * initData fetches coupons from the coupon endpoint, keeps those with stock above zero in the
 * static goodsEntityList and marks the Util.getToday() key in loadMap. Later view creations with
 * that key present reuse the list. initRecyclerView shows the "prom" department first, and the
 * radio group rebuilds the adapter for the chosen one. Tapping a coupon replaces this fragment
 * with RedeemHeaderFragment. A coupon passed back under COUPON_ENTITY_DETAIL updates or removes
 * its cached entry before anything is drawn.
 */
package com.calvevo.coin.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.materialripple.CollectRecycleAdapter;
import com.calvevo.coin.materialripple.GoodsEntity;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

public class RedeemFragment extends BaseFragment{

    private View view;
    private RadioButton dept_all, dept_prom, dept_cash, dept_run, dept_give, dept_ele;
    private TextView redeem_updated;
    private CollectRecycleAdapter mCollectRecyclerAdapter;
    public RecyclerView mCollectRecyclerView;
    private RadioGroup deptNoGroup;
    private String[] prices  = {"屈臣氏現金券$50","百佳現金券$100","哈根达斯禮券$50","一田百貨禮券$100","百佳現金券$50"};
    private String[] points = {"300","300","200","200","100"};
    /**
     * Static so the fetched coupons outlive this fragment while RedeemHeaderFragment replaces it.
     * The arguments branch in onCreateView edits this list in place.
     */
    public static ArrayList<GoodsEntity> goodsEntityList = new ArrayList<GoodsEntity>();
    /**
     * Load marker: holds the Util.getToday() key only after an answer was parsed; initData empties
     * it before each request.
     */
    public static Map loadMap ;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflator.inflate(R.layout.fragment_redeem, container, false);
        redeem_updated = view.findViewById(R.id.redeem_updated);
        deptNoGroup = view.findViewById(R.id.deptNoGroup);
        dept_all = view.findViewById(R.id.dept_all);
        dept_prom = view.findViewById(R.id.dept_prom);
        dept_cash = view.findViewById(R.id.dept_cash);
        dept_run = view.findViewById(R.id.dept_run);
        dept_give = view.findViewById(R.id.dept_give);
        dept_ele= view.findViewById(R.id.dept_ele);
        mCollectRecyclerView = view.findViewById(R.id.collect_recyclerView);

        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");

        androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        nDialog = new ProgressDialog(getActivity());
        if(isAdded())
            nDialog.setMessage(getResources().getString(R.string.title_load) + "...");
        nDialog.setCancelable(false);

        // Four or more E letters give the full weekday name. The text uses the default locale and
        // the moment the view was created, not the time of the last fetch.
        SimpleDateFormat sdf =  new SimpleDateFormat("EEEEEEEEE, dd-MMM-yyyy");

        if(isAdded())
            redeem_updated.setText(getResources().getString(R.string.title_redeem_updated)+ sdf.format(new Date()));


        // The search matches on goodsId and stops at the first match. Removing inside the loop
        // therefore skips no element.
        if(getArguments()!=null) {

            GoodsEntity goodsEntityDetail = (GoodsEntity) getArguments().getSerializable(Constants.COUPON_ENTITY_DETAIL);
            // The change is applied before the list is drawn or fetched again; a fetch clears the
            // list, and the server data arriving later is used as is.
            if (goodsEntityDetail != null && goodsEntityList!=null) {
                for(int g=0; g<goodsEntityList.size(); g++) {
                    GoodsEntity goodsEntity = goodsEntityList.get(g);
                    if (goodsEntity.getGoodsId().equals(goodsEntityDetail.getGoodsId())) {
                        // Example: a returned quantity of 3 is copied onto the cached coupon; 0 or
                        // below removes it. This matches initData, which never keeps coupons
                        // without stock.
                        if(goodsEntityDetail.getGoodsQty()>0) {
                            goodsEntity.setGoodsQty(goodsEntityDetail.getGoodsQty());
                        }else{
                            goodsEntityList.remove(goodsEntity);
                        }
                        break;
                    }
                }
            }
            // Cleared so the next view creation does not apply the same change a second time.
            setArguments(null);
        }

        // When today's key is marked, the cached list is shown with the change above applied.
        // Otherwise a fetch starts, and the RecyclerView has no adapter until its answer arrives.
        if(loadMap !=null && loadMap.get(Util.getToday()) !=null){
            initRecyclerView();
        }else{
            initData(user_no, user_token, androidId);
        }

        // Each branch checks its button, paints it white and the other five black, and picks the
        // department code used for filtering. An id matching none of the six falls back to "prom",
        // the department initRecyclerView shows.
        deptNoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                String deptNo;
                if (checkedId == R.id.dept_all) {
                    dept_all.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#ffffff"));
                    dept_prom.setTextColor(Color.parseColor("#000000"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="all";
                }
                else if (checkedId == R.id.dept_prom) {
                    dept_prom.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#ffffff"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="prom";
                }
                else if (checkedId == R.id.dept_cash) {
                    dept_cash.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#000000"));
                    dept_cash.setTextColor(Color.parseColor("#ffffff"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="cash";
                }
                else if (checkedId == R.id.dept_run) {
                    dept_run.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#000000"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#ffffff"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="run";
                }
                else if (checkedId == R.id.dept_give) {
                    dept_give.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#000000"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#ffffff"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="give";
                }
                else if (checkedId == R.id.dept_ele) {
                    dept_ele.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#000000"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#ffffff"));
                    deptNo="ele";
                }
                else {
                    dept_prom.setChecked(true);
                    dept_all.setTextColor(Color.parseColor("#000000"));
                    dept_prom.setTextColor(Color.parseColor("#ffffff"));
                    dept_cash.setTextColor(Color.parseColor("#000000"));
                    dept_run.setTextColor(Color.parseColor("#000000"));
                    dept_give.setTextColor(Color.parseColor("#000000"));
                    dept_ele.setTextColor(Color.parseColor("#000000"));
                    deptNo="prom";
                }

                // Builds a filtered copy, so the static list keeps every department. Coupons
                // without deptNo never show, even under "all". With departments cash, prom and
                // none, "all" gives two rows and "cash" gives one.
                ArrayList<GoodsEntity> cpGoodsEntityList = new ArrayList<GoodsEntity>();
                if(goodsEntityList !=null) {
                    for (int i = 0; i < goodsEntityList.size(); i++) {
                        GoodsEntity goodsEntity = goodsEntityList.get(i);
                        if (goodsEntity.getDeptNo() != null && (goodsEntity.getDeptNo().equals(deptNo) || deptNo.equals("all")))
                            cpGoodsEntityList.add(goodsEntity);
                    }
                }


                // A new adapter and layout manager are set on every change, each with its own copy
                // of the filtered coupons.
                mCollectRecyclerAdapter  = new CollectRecycleAdapter(getActivity(), cpGoodsEntityList);
                mCollectRecyclerView.setAdapter(mCollectRecyclerAdapter);
                mCollectRecyclerView.setLayoutManager(new
                        LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                mCollectRecyclerAdapter.setOnItemClickListener(new CollectRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, GoodsEntity goodsEntity) {
                        // Opening a coupon replaces this fragment in frame_container; the detail
                        // screen receives the coupon under Constants.COUPON_ENTITY.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        RedeemHeaderFragment redeemHeaderFragment = new RedeemHeaderFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.COUPON_ENTITY, goodsEntity);
                        redeemHeaderFragment.setArguments(bundle);
                        ft.replace(R.id.frame_container,redeemHeaderFragment);
                        ft.commit();
                    }
                });
            }
        });

        return view;
    }


    private void initData(final String pUserNo, final String pUserToken, final String pUnid){

        // Emptied before the request, so a failed or rejected request leaves neither coupons nor a
        // marker, and the next view creation tries again.
        goodsEntityList.clear();
        if(loadMap !=null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.GET_COUPON_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONArray jsonArray;
                JSONObject jsonArrayChild;

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    String rspCode = jsonResponse.getString("responseCode");

                    // Any other response code is ignored without a message: no list is drawn and
                    // no marker is set.
                    if("0000".equals(rspCode)) {

                        // A second fetch may have started before this answer came, so the list
                        // is emptied again and holds one answer's coupons.
                        goodsEntityList.clear();
                        jsonArray = jsonResponse.getJSONArray("itemList");

                        // Each item maps to one GoodsEntity. needPoints and buyBack are read as
                        // integers and stored as text. getInt throws JSONException for non-numeric
                        // values, which ends parsing with the format message.
                        for(int i=0; i<jsonArray.length(); i++){
                            jsonArrayChild = jsonArray.getJSONObject(i);
                            GoodsEntity goodsEntity = new GoodsEntity();
                            goodsEntity.setGoodsName((String) jsonArrayChild.get("couponMsg"));
                            goodsEntity.setGoodsPrice(String.valueOf(jsonArrayChild.getInt("needPoints")));
                            // The image path is the server's imgUrl appended to a fixed base
                            // address.
                            goodsEntity.setImgPath("http://api.example/coupons"+ (String) jsonArrayChild.get("imgUrl"));
                            goodsEntity.setGoodsQty(jsonArrayChild.getInt("qty"));
                            goodsEntity.setGoodsId((String) jsonArrayChild.get("couponId"));
                            goodsEntity.setBuyBack(String.valueOf(jsonArrayChild.getInt("buyBack")));
                            // A JSON null deptNo becomes a Java null; such a coupon is kept but
                            // left out of every department filter.
                            goodsEntity.setDeptNo(jsonArrayChild.isNull("deptNo") ? null : jsonArrayChild.getString("deptNo"));
                            // Coupons with quantity 0 or below are dropped, so the cached list
                            // only holds coupons in stock.
                            if(goodsEntity.getGoodsQty() >0) {
                                goodsEntityList.add(goodsEntity);
                            }
                        }

                        // Drawn before the marker is set; both happen only after the whole
                        // itemList was read.
                        initRecyclerView();
                        loadMap.put(Util.getToday(), Util.getToday());
                    }
                } catch (JSONException e) {
                    // Guarded because the answer can arrive after the fragment left its activity,
                    // when getResources() would throw.
                    if(isAdded()){
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_format), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded()){
                    Toast.makeText(getActivity(),getResources().getString(R.string.error_msg_network), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Three form fields go into the POST body: the user number, token and device id
                // captured when initData was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", pUserNo);
                params.put("userToken",pUserToken);
                params.put("unid",pUnid);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(strReq);
    }



    /**
     * Always shows the "prom" department from the cached list, whichever radio button is checked,
     * through a new adapter over a filtered copy. It uses the view field, so onCreateView must
     * have run first.
     */
    private void initRecyclerView(){

        ArrayList<GoodsEntity> cpGoodsEntityList = new ArrayList<GoodsEntity>();
        if(goodsEntityList !=null) {
            for (int i = 0; i < goodsEntityList.size(); i++) {
                GoodsEntity goodsEntity = goodsEntityList.get(i);
                if (goodsEntity.getDeptNo() != null && goodsEntity.getDeptNo().equals("prom"))
                    cpGoodsEntityList.add(goodsEntity);
            }
        }

        mCollectRecyclerView = view.findViewById(R.id.collect_recyclerView);
        mCollectRecyclerAdapter = new CollectRecycleAdapter(getActivity(), cpGoodsEntityList);
        mCollectRecyclerView.setAdapter(mCollectRecyclerAdapter);
        mCollectRecyclerView.setLayoutManager(new
                LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Same navigation as in the radio group's listener. The tapped coupon goes to
        // RedeemHeaderFragment under Constants.COUPON_ENTITY, which replaces this fragment in
        // frame_container without adding to the back stack.
        mCollectRecyclerAdapter.setOnItemClickListener(new CollectRecycleAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, GoodsEntity goodsEntity) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                RedeemHeaderFragment redeemHeaderFragment = new RedeemHeaderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.COUPON_ENTITY, goodsEntity);
                redeemHeaderFragment.setArguments(bundle);
                ft.replace(R.id.frame_container,redeemHeaderFragment);
                ft.commit();
            }
        });
    }

}
