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
 * Numbered rows of a name and a value (ranking totals, redeemed quantities).
 */
public class RankingsAdapter extends RecyclerView.Adapter<RankingsAdapter.ViewHolder> {

    /**
     * Receives the tapped row and its entity; with no listener set, taps do nothing.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, RankingsEntity rankingsEntity);
    }

    private Context context;
    private ArrayList<RankingsEntity> rankingsEntityList;
    private OnItemClickListener onItemClickListener;

    public RankingsAdapter(Context context, ArrayList<RankingsEntity> rankingsEntityList) {
        this.context = context;
        this.rankingsEntityList = rankingsEntityList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener reports this binding's entity.
        final RankingsEntity rankingsEntity = rankingsEntityList.get(position);
        // itemNo is shown as stored; rows are not renumbered from their position.
        holder.itemNo.setText(String.valueOf(rankingsEntity.getItemNo()));
        holder.itemName.setText(rankingsEntity.getItemName());
        // The value column, whichever it is: a ranking total or a redeemed quantity, both held in
        // redeemTotalPrice.
        holder.itemValue.setText(String.valueOf(rankingsEntity.getRedeemTotalPrice()));
        // A new listener on each bind, so a recycled row reports its current entity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(v, rankingsEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankingsEntityList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemNo, itemName, itemValue;

        ViewHolder(View itemView) {
            super(itemView);
            itemNo = itemView.findViewById(R.id.ranking_no);
            itemName = itemView.findViewById(R.id.ranking_name);
            itemValue = itemView.findViewById(R.id.ranking_value);
        }
    }
}
