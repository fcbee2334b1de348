package com.calvevo.coin.materialripple;

/**
 * One numbered row with a name and a value: a runner's total on the ranking screen, or a
 * coupon's redeemed quantity in the redeem history.
 */
public class RankingsEntity {
    /**
     * The number shown at the start of the row; set by the caller, not derived from position.
     */
    private int itemNo;
    private String itemName;
    /**
     * The row's value in either use, a ranking total or a redeemed quantity.
     */
    private int redeemTotalPrice;

    public int getItemNo() {
        return itemNo;
    }

    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getRedeemTotalPrice() {
        return redeemTotalPrice;
    }

    public void setRedeemTotalPrice(int redeemTotalPrice) {
        this.redeemTotalPrice = redeemTotalPrice;
    }
}
