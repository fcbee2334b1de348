/*
 * Shows the user's points history as groups of entries, each group sharing one creation time. On
 * view creation it reuses the static pointsHisEntityList when the static loadMap already holds the
 * key from Util.getToday(). Otherwise initData posts the user number, token, device id and app
 * version to the points history endpoint. It then rebuilds the groups from the answer, marks the
 * key as loaded and calls initRecyclerView. Both statics outlive the fragment, so a history
 * fetched once is shown again without a request while that key stays marked.
 */
package com.calvevo.coin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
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
import com.calvevo.coin.materialripple.PointsHisAdapter;
import com.calvevo.coin.materialripple.PointsHisDetailAdapter;
import com.calvevo.coin.materialripple.PointsHisEntity;
import com.calvevo.coin.materialripple.PointsHisVo;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.calvevo.coin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

public class PointsHisFragment extends BaseFragment {

    private View view;
    public static ActionBar action;
    private PointsHisAdapter mPointsHisAdapter;
    private PointsHisDetailAdapter mPointsHisDetailAdapter;
    private TextView title_no_record;
    public RecyclerView mPointsHisRecyclerView;
    private String[] itemName = {"屈臣氏現金券$50", "百佳現金券$100", "哈根达斯禮券$50", "一田百貨禮券$100", "百佳現金券$50"};
    private int[] totalprices = {100, -200, 200, 300, -100};
    /**
     * Static, so the groups survive when the view or the fragment is created again; initData swaps
     * in a new list only after an answer has been fully parsed.
     */
    private static ArrayList<PointsHisEntity> pointsHisEntityList = new ArrayList<PointsHisEntity>();
    private static ArrayList<PointsHisVo> pointsHisVoList = new ArrayList<PointsHisVo>();

    /**
     * Raw map used as a load marker: holding the key from Util.getToday() means the history was
     * loaded under that key. initData empties it before each request and puts one key after a good
     * answer.
     */
    public static Map loadMap ;


    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState){

        view = inflator.inflate(R.layout.fragment_pointshis, container, false);

        // The user number and token read here, and the device id below, are later sent as the
        // userNo, userToken and unid form fields.
        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");

        androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The dialog is only prepared here. isAdded() guards getResources(), which throws when the
        // fragment is not attached to an activity.
        nDialog = new ProgressDialog(getActivity());
        if(isAdded())
            nDialog.setMessage(getResources().getString(R.string.title_load) + "...");
        nDialog.setCancelable(false);

        // When today's key is marked, the cached groups are shown at once. Otherwise a fetch
        // starts, and the list view gets no adapter until its answer arrives.
        if(loadMap !=null && loadMap.get(Util.getToday()) !=null){
            initRecyclerView();
        }else{
            initData(user_no, user_token, androidId);
        }
        return view;
    }

    private void initData(final String pUserNo, final String pUserToken, final String pUnid){

        // The list and the marker are reset before the request. A failed or rejected request
        // therefore leaves nothing marked, and the next view creation fetches again.
        pointsHisEntityList.clear();
        if(loadMap !=null){
            loadMap.clear();
        }else{
            loadMap = new HashMap();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.POINTS_HIS_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONArray jsonArray;
                JSONObject jsonArrayChild;

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    String rspCode = jsonResponse.getString("responseCode");

                    // Only the code "0000" is parsed. Any other code shows no message, leaves the
                    // list empty and does not mark the key.
                    if("0000".equals(rspCode)) {

                        jsonArray = jsonResponse.getJSONArray("itemList");

                        ArrayList<PointsHisEntity> hisEntityList = new ArrayList<PointsHisEntity>();
                        ArrayList<PointsHisVo> hisVoList = new ArrayList<PointsHisVo>();

                        // Items are grouped by createTime; a group is closed when the time changes
                        String createTime = "";
                        // Only adjacent items are grouped. The empty start value keeps the first
                        // item from closing a group. Example with times A, A, B: items 0 and 1 go
                        // into one list; item 2 closes group A with two entries; being last, it
                        // also closes group B with one entry. Equal times that are not adjacent
                        // end up in separate groups.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArrayChild = jsonArray.getJSONObject(i);

                            if(createTime!=null && !"".equals(createTime) && !createTime.equals((String) jsonArrayChild.get("createTime"))) {
                                PointsHisEntity pointsHisEntity = new PointsHisEntity();
                                pointsHisEntity.setCreateTime(createTime);
                                pointsHisEntity.setPointsHisVoList(hisVoList);
                                hisEntityList.add(pointsHisEntity);
                                hisVoList = new ArrayList<PointsHisVo>();
                            }

                            PointsHisVo pointsHisVo = new PointsHisVo();
                            pointsHisVo.setPointsMsg((String) jsonArrayChild.get("pointsMsg"));
                            pointsHisVo.setPoints(jsonArrayChild.getInt("points"));
                            hisVoList.add(pointsHisVo);
                            // The last item always closes the open group under its own createTime.
                            // One item gives one group with one entry; an empty itemList gives no
                            // groups and shows the no-record text.
                            if(i == jsonArray.length() -1){
                                PointsHisEntity pointsHisEntity = new PointsHisEntity();
                                pointsHisEntity.setCreateTime((String) jsonArrayChild.get("createTime"));
                                pointsHisEntity.setPointsHisVoList(hisVoList);
                                hisEntityList.add(pointsHisEntity);
                            }
                            createTime = (String) jsonArrayChild.get("createTime");
                        }

                        // The result replaces the static list only after the loop finished. A
                        // JSONException mid-loop leaves the list that initData cleared.
                        pointsHisEntityList = hisEntityList;

                        // The key and value are the same string; only the key is ever looked up.
                        loadMap.put(Util.getToday(), Util.getToday());
                        initRecyclerView();
                    }
                } catch (JSONException e) {
                    // The callback can arrive after the fragment was detached, so the toast is
                    // shown only while it is still added.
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", pUserNo);
                params.put("userToken",pUserToken);
                params.put("unid",pUnid);
                // The version is read when Volley builds the POST body from these params, through
                // getCurrentVersion from the base class.
                params.put("curVersion",getCurrentVersion());
                return params;
            }
        };
        // Adding request to request queue
        strReq.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(strReq);
    }

    /**
     * Looks up the views on the current view field and binds a new adapter to the static list each
     * time. It is called from onCreateView or from the response callback. The no-record text shows
     * only when there are no groups.
     */
    private void initRecyclerView(){

        mPointsHisRecyclerView = view.findViewById(R.id.pointshis_recyclerView);
        title_no_record = view.findViewById(R.id.title_no_record);
        mPointsHisAdapter = new PointsHisAdapter(getActivity(), pointsHisEntityList);
        mPointsHisRecyclerView.setAdapter(mPointsHisAdapter);
        mPointsHisRecyclerView.setLayoutManager(new
                LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        if (pointsHisEntityList != null && pointsHisEntityList.size() >0) {
            title_no_record.setVisibility(View.GONE);
        }else{
            title_no_record.setVisibility(View.VISIBLE);
        }
    }
}
