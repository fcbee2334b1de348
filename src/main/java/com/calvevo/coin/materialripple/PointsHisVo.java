package com.calvevo.coin.materialripple;

/**
 * One points history entry; points are negative for points spent.
 */
public class PointsHisVo {
    private String pointsMsg;
    /**
     * Signed, and shown in the list with its sign, e.g. "-50".
     */
    private int points;

    public String getPointsMsg() {
        return pointsMsg;
    }

    public void setPointsMsg(String pointsMsg) {
        this.pointsMsg = pointsMsg;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
