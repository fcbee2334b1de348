package com.calvevo.coin.materialripple;

/**
 * One weekly mission: its number 0 to 3, status PENDING, OPEN or DONE, and progress "done/needed".
 */
public class WeeklyMissionEntity {
    /**
     * Not range-checked here.
     */
    private int missionNo;
    private String status;
    /**
     * Text such as "2/5"; nothing here splits it into numbers.
     */
    private String progressStr;

    public int getMissionNo() {
        return missionNo;
    }

    public void setMissionNo(int missionNo) {
        this.missionNo = missionNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProgressStr() {
        return progressStr;
    }

    public void setProgressStr(String progressStr) {
        this.progressStr = progressStr;
    }
}
