package com.calvevo.coin.materialripple;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import runny.earn.R;

/**
 * The entries of one day of points history: message and points, spent points shown negative.
 */
public class PointsHisDetailAdapter extends RecyclerView.Adapter<PointsHisDetailAdapter.ViewHolder> {

    private Context context;
    private ArrayList<PointsHisVo> pointsHisVoList;

    /**
     * The list must not be null, because getItemCount reads its size.
     */
    public PointsHisDetailAdapter(Context context, ArrayList<PointsHisVo> pointsHisVoList) {
        this.context = context;
        this.pointsHisVoList = pointsHisVoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_points_his_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointsHisVo pointsHisVo = pointsHisVoList.get(position);
        holder.pointsMsg.setText(pointsHisVo.getPointsMsg());
        // Shown with its sign, so a spend of 50 reads "-50".
        holder.points.setText(String.valueOf(pointsHisVo.getPoints()));
    }

    @Override
    public int getItemCount() {
        return pointsHisVoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pointsMsg, points;

        ViewHolder(View itemView) {
            super(itemView);
            pointsMsg = itemView.findViewById(R.id.points_his_msg);
            points = itemView.findViewById(R.id.points_his_points);
        }
    }
}
