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
 * Home news rows: title, description and the age label.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<NewsEntity> newsEntityList;

    /**
     * The list is kept, not copied; after changing it the adapter must be notified for the rows to
     * update.
     */
    public NewsAdapter(Context context, ArrayList<NewsEntity> newsEntityList) {
        this.context = context;
        this.newsEntityList = newsEntityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsEntity newsEntity = newsEntityList.get(position);
        holder.newsTitle.setText(newsEntity.getNewsTitle());
        holder.newsDesc.setText(newsEntity.getNewsDesc());
        // The age label goes into the date view as given.
        holder.newsDate.setText(newsEntity.getNewsDate());
    }

    @Override
    public int getItemCount() {
        return newsEntityList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle, newsDesc, newsDate;

        ViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_title);
            newsDesc = itemView.findViewById(R.id.news_desc);
            newsDate = itemView.findViewById(R.id.news_date);
        }
    }
}
