/*
 * Shows a fixed ranking of five runners with their totals in a vertical list with dividers; no
 * data is fetched. onCreateView binds the adapter to rankingsEntityList and then fills that list
 * through initData. A tap on any row shows the same toast.
 */
package com.calvevo.coin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvevo.coin.materialripple.RankingsAdapter;
import com.calvevo.coin.materialripple.RankingsEntity;

import java.util.ArrayList;

import runny.earn.R;

public class RankingFragment extends Fragment{

    private View view;
    public static ActionBar action;
    private RankingsAdapter mRankingsAdapter;
    public RecyclerView mRankingRecyclerView;
    /**
     * Parallel to totalprices: index i gives the name and total for rank i + 1, so both arrays
     * need the same length.
     */
    private String[] itemName = {"Runner A", "Runner B", "Runner C", "Runner D", "Runner E"};
    private int[] totalprices = {300, 300, 200, 200, 100};
    private ArrayList<RankingsEntity> rankingsEntityList = new ArrayList<RankingsEntity>();


    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState){

        view = inflator.inflate(R.layout.fragment_ranking, container, false);
        initRecyclerView();
        initData();

        return view;
    }

    private void initData(){
        // The fragment keeps its list when only its view is created again, so the rows are added
        // to an empty list each time.
        rankingsEntityList.clear();
        // The loop runs over itemName, so a shorter totalprices throws
        // ArrayIndexOutOfBoundsException. Ranks start at 1: index 0, Runner A with 300, becomes
        // item 1.
        for(int i=0;  i< itemName.length; i++){
            RankingsEntity rankingsEntity = new RankingsEntity();
            rankingsEntity.setItemNo(i + 1);
            rankingsEntity.setItemName(itemName[i]);
            rankingsEntity.setRedeemTotalPrice(totalprices[i]);
            rankingsEntityList.add(rankingsEntity);
        }
    }

    private void initRecyclerView(){

        mRankingRecyclerView = view.findViewById(R.id.ranking_recyclerView);
        mRankingsAdapter = new RankingsAdapter(getActivity(), rankingsEntityList);
        mRankingRecyclerView.setAdapter(mRankingsAdapter);
        mRankingRecyclerView.setLayoutManager(new
                LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A new view is inflated each time, so each RecyclerView gets a single divider decoration.
        mRankingRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        mRankingsAdapter.setOnItemClickListener(new RankingsAdapter.OnItemClickListener(){
            @Override
            public void OnItemClick(View view, RankingsEntity cRankingsEntity) {
                // Every row shows this same fixed message; the tapped entity is not used.
                Toast.makeText(getActivity(), "我是item", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
