package com.calvevo.coin.materialripple;

import java.util.ArrayList;

/**
 * One day of the points history: the day and the entries recorded on it.
 */
public class PointsHisEntity {
    /**
     * The day as text, shown as given.
     */
    private String createTime;
    /**
     * Null until set; PointsHisAdapter needs it set before the day is bound.
     */
    private ArrayList<PointsHisVo> pointsHisVoList;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<PointsHisVo> getPointsHisVoList() {
        return pointsHisVoList;
    }

    public void setPointsHisVoList(ArrayList<PointsHisVo> pointsHisVoList) {
        this.pointsHisVoList = pointsHisVoList;
    }
}
