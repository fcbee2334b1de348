/*
 * Shows the user's redemption history in a list, fetched at most once per day while the process
 * lives. loadMap and rankingsEntityList are static, so the fetched entries and the marker for
 * today outlive each fragment instance; onCreateView fetches only when loadMap has no key for
 * Util.getToday(), and otherwise builds the list from the cached entries. initData posts the
 * request, fills the shared list from "itemList" and then calls initRecyclerView, which binds that
 * list and toggles the empty-state label. RedeemHeaderFragment sets loadMap to null after a
 * successful redemption to force a new fetch.
 */
package com.calvevo.coin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.materialripple.RankingsAdapter;
import com.calvevo.coin.materialripple.RankingsEntity;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class RedeemHisFragment extends BaseFragment {

    private View view;
    /**
     * Holds today's date, keyed by itself, once today's history has been fetched; it is checked
     * against Util.getToday() on every view creation.
     */
    public static Map loadMap;
    private TextView title_no_record;
    public static ActionBar action ;
    public RecyclerView mRankingRecyclerView;
    private RankingsAdapter mRankingsAdapter;
    /**
     * Shared by every instance, so the entries stay available after the fragment is destroyed.
     */
    private static ArrayList<RankingsEntity> rankingsEntityList = new ArrayList<>();
    private String [] itemName = {"屈臣氏現金券$50","百佳現金券$100","哈根達斯禮券$50","一田百貨禮券$100","百佳現金券$50"};
    private int[] totalprices = {1,2, 2, 3, 1};
    public RedeemHisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_redeemhis, container, false);
        user_token = MainActivity.getSData(Constants.USER_TOKEN,"");
        user_no = MainActivity.getSData(Constants.USER_NO,"");
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // nDialog from BaseFragment is set up here as a non-cancelable loading dialog.
        nDialog = new ProgressDialog(getActivity());
        if(isAdded()) {
            nDialog.setMessage(getResources().getString(R.string.title_load)+"...");
        }
        nDialog.setCancelable(false);

        // For example, a marker left from an earlier day gives null for today and triggers a new
        // fetch.
        if(loadMap == null || loadMap.get(Util.getToday()) == null) {
            initData(user_no, user_token, androidId);
        } else {
            initRecyclerView();
        }

        return view;
    }

    private void initData(final String pUserNo ,final String pUserToken ,final String pUnid ) {
        // The shared list and the day marker are emptied before the request, so only the latest
        // answer can set the marker again.
        rankingsEntityList.clear();
        if (loadMap != null)
            loadMap.clear();
        else {
            loadMap = new HashMap();
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.REDEEM_HIS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.getString("responseCode");

                            if ("0000".equals(responseCode)) {
                                // A second fetch may have started before this answer came, so the
                                // list is emptied again and holds one answer's entries.
                                rankingsEntityList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("itemList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    RankingsEntity rankingsEntity = new RankingsEntity();
                                    // Rows are numbered from 1 in the order the server sent them.
                                    rankingsEntity.setItemNo(i+1);
                                    rankingsEntity.setItemName((String)item.get("couponMsg"));
                                    // getInt throws JSONException on a missing or non-numeric
                                    // "msgCount", which falls into the format toast below.
                                    rankingsEntity.setRedeemTotalPrice(item.getInt("msgCount"));
                                    rankingsEntityList.add(rankingsEntity);
                                }
                                // The marker is set only for code "0000", so any other code leaves
                                // today unmarked and the next creation fetches again.
                                loadMap.put(Util.getToday(),Util.getToday());
                                // A screen left before the answer shows the cached list next time.
                                if(isAdded())
                                    initRecyclerView();
                            }

                        } catch (JSONException jsone) {
                            if(isAdded())
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_format),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if(isAdded())
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_network),Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", pUserNo);
                params.put("userToken", pUserToken);
                params.put("unid", pUnid);
                return params;
            }
        };
        postRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(postRequest);
    }

    /**
     * Binds the shared list to the view of this instance; the empty-state label shows when the
     * list has no entries.
     */
    private void initRecyclerView() {

        mRankingRecyclerView = view.findViewById(R.id.ranking_recyclerView);
        title_no_record = view.findViewById(R.id.title_no_record);

        mRankingsAdapter = new RankingsAdapter(getActivity(), rankingsEntityList);
        mRankingRecyclerView.setAdapter(mRankingsAdapter);
        mRankingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRankingRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        if( rankingsEntityList != null && rankingsEntityList.size() > 0 )
            title_no_record.setVisibility(View.GONE);
        else
            title_no_record.setVisibility(View.VISIBLE);
    }


}
