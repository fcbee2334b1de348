package com.calvevo.coin.materialripple;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import runny.earn.R;

/**
 * One row a day: the date over that day's entries, listed by a nested PointsHisDetailAdapter.
 */
public class PointsHisAdapter extends RecyclerView.Adapter<PointsHisAdapter.ViewHolder> {

    private Context context;
    private ArrayList<PointsHisEntity> pointsHisEntityList;

    /**
     * The list is kept, not copied; changes need the adapter to be notified.
     */
    public PointsHisAdapter(Context context, ArrayList<PointsHisEntity> pointsHisEntityList) {
        this.context = context;
        this.pointsHisEntityList = pointsHisEntityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_points_his, parent, false));
        // Set once per holder; a recycled holder keeps its layout manager and only gets a new
        // adapter.
        holder.detailList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointsHisEntity pointsHisEntity = pointsHisEntityList.get(position);
        holder.createTime.setText(pointsHisEntity.getCreateTime());
        // The day's entry list must not be null: the detail adapter reads its size for its count.
        holder.detailList.setAdapter(new PointsHisDetailAdapter(context, pointsHisEntity.getPointsHisVoList()));
    }

    @Override
    public int getItemCount() {
        return pointsHisEntityList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView createTime;
        RecyclerView detailList;

        ViewHolder(View itemView) {
            super(itemView);
            createTime = itemView.findViewById(R.id.points_his_date);
            detailList = itemView.findViewById(R.id.points_his_detail_list);
        }
    }
}
