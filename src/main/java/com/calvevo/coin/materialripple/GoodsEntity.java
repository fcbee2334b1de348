package com.calvevo.coin.materialripple;

import android.net.Uri;

import java.io.Serializable;

/**
 * One coupon. It travels between the coupon screens in argument bundles; the saved image's Uri
 * is not serializable and is dropped when the bundle is written out.
 */
public class GoodsEntity implements Serializable {
    /**
     * goodsName and goodsPrice are public; the coupon rows read them directly.
     */
    public String goodsName;
    /**
     * Kept as text and shown as given.
     */
    public String goodsPrice;
    private String goodsId;
    private int goodsQty;
    private String buyBack;
    private String deptNo;
    private String imgPath;
    /**
     * Null after the object is read back from a bundle, and until the image has been saved.
     */
    private transient Uri imgUri;

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsQty() {
        return goodsQty;
    }

    public void setGoodsQty(int goodsQty) {
        this.goodsQty = goodsQty;
    }

    public String getBuyBack() {
        return buyBack;
    }

    public void setBuyBack(String buyBack) {
        this.buyBack = buyBack;
    }

    public String getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(String deptNo) {
        this.deptNo = deptNo;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }
}
