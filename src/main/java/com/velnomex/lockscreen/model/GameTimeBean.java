/*
 * Records one period of app use as a row of game_time_table through OrmLite annotations and turns
 * it into JSON for sending. The constructor stamps the current child id, today's date and the
 * start time. Callers then fill in the package, label, accumulated use time and the over flag as
 * the period goes on.
 */
package com.velnomex.lockscreen.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.util.DateTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "game_time_table")
public class GameTimeBean {

    /**
     * The table assigns this id when the row is created; a bean never stored or loaded sends 0 as
     * "id".
     */
    @DatabaseField(generatedId = true)
    private int recordId;
    @DatabaseField
    private String packageName;
    @DatabaseField
    private String appLabel;
    /**
     * Stays 0 unless setPaperId is called, and is sent as is in toJson.
     */
    @DatabaseField
    private int paperId = 0;
    @DatabaseField
    private int childId = 0;
    @DatabaseField
    private String createDate;
    @DatabaseField
    private long startTime;
    /**
     * Held in milliseconds; toJson converts it to whole seconds.
     */
    @DatabaseField
    private long useTime;
    @DatabaseField
    private boolean over = false;


    /**
     * This no-arg constructor also runs when rows are loaded from the table, and the stamped
     * values are then overwritten by the stored columns. createDate is an eight-digit yyyyMMdd
     * string.
     */
    public GameTimeBean() {
        childId = BabyApplication.getInstance().getCurrentChildId();
        createDate =  DateTimeUtil.formatCurrentTime("yyyyMMdd");
        startTime = System.currentTimeMillis();
        useTime = 0;
        over = false;
        Log.i("GameTimeBean", "GameTimeBean() createDate=" + createDate + " startTime=" + startTime);
    }


    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getChildId() {
        return childId;
    }

    public String getPackageName() {
        return packageName;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }


    public long getStartTime() {
        return startTime;
    }



    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public long getUseTime() {
        return useTime;
    }



    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", recordId);
            json.put("paperId", paperId);
            json.put("childId", childId);
            json.put("createDate", createDate);
            json.put("usePackName", packageName);
            json.put("useAppLabel", appLabel);
            json.put("startTime", startTime);
            // Integer division truncates, so 90500 ms is sent as 90 seconds.
            json.put("useTime", (useTime/1000));
            json.put("isOver", over);

        } catch (JSONException e) {
            // If a put fails, the keys already added stay in place and the partial object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }

}
