package com.calvevo.coin.materialripple;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import runny.earn.R;

/**
 * Coupon rows: image, name, points needed and stock left. A tap reports the row's coupon.
 */
public class CollectRecycleAdapter extends RecyclerView.Adapter<CollectRecycleAdapter.ViewHolder> {

    /**
     * Receives the tapped row view and that row's coupon.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, GoodsEntity goodsEntity);
    }

    private Context context;
    private ArrayList<GoodsEntity> goodsEntityList;
    private OnItemClickListener onItemClickListener;

    public CollectRecycleAdapter(Context context, ArrayList<GoodsEntity> goodsEntityList) {
        this.context = context;
        this.goodsEntityList = goodsEntityList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener below reports this binding's coupon.
        final GoodsEntity goodsEntity = goodsEntityList.get(position);
        holder.goodsName.setText(goodsEntity.goodsName);
        // Shown as "$<price> <label>"; the price text is used as given, and reads "null" if it was
        // never set.
        holder.goodsPrice.setText("$" + goodsEntity.goodsPrice + " " + context.getString(R.string.title_sweatdollar));
        // Stock label followed by the quantity, 0 when none was set.
        holder.goodsQty.setText(context.getString(R.string.title_stock) + goodsEntity.getGoodsQty());
        // A request is sent on every bind, including rebinds of a recycled row.
        loadImgByVolley(goodsEntity, holder.goodsImg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(v, goodsEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsEntityList.size();
    }

    /**
     * Loads the coupon image from its full URL. A loaded image is also saved as a PNG named after
     * the coupon id in the app-private "Coupons" directory, and its path becomes the coupon's
     * imgUri, which the quantity and delivery screens show. On error the launcher icon is shown.
     */
    private void loadImgByVolley(final GoodsEntity goodsEntity, final ImageView imageView) {
        ImageRequest imgRequest = new ImageRequest(goodsEntity.getImgPath(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Volley delivers the response on the main thread, so the PNG is written
                        // there too.
                        imageView.setImageBitmap(response);
                        // The same coupon id writes to the same file, so each coupon keeps one
                        // saved image.
                        File file = new File(context.getDir("Coupons", Context.MODE_PRIVATE), goodsEntity.getGoodsId() + ".png");
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // The quality value is ignored for PNG, which is lossless.
                            response.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            // Reached only if no IOException was thrown; otherwise imgUri keeps
                            // its earlier value.
                            goodsEntity.setImgUri(Uri.parse(file.getAbsolutePath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        });
        // The tag lets Volley cancel these requests together with the other Constants.TAG
        // requests.
        imgRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(imgRequest);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsImg;
        TextView goodsName, goodsPrice, goodsQty;

        ViewHolder(View itemView) {
            super(itemView);
            goodsImg = itemView.findViewById(R.id.coupon_img);
            goodsName = itemView.findViewById(R.id.coupon_name);
            goodsPrice = itemView.findViewById(R.id.coupon_points);
            goodsQty = itemView.findViewById(R.id.coupon_qty);
        }
    }
}
