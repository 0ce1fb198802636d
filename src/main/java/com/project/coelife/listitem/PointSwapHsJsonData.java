package com.project.coelife.listitem;

/**
 * Five strings in date, mtype, mqty, stype, sqty order. Unlike PointSwapHsData, it keeps mtype and
 * stype beside the two quantities.
 */
public class PointSwapHsJsonData {
    public String date, mtype, mqty, stype, sqty;

    public PointSwapHsJsonData(String date, String mtype, String mqty, String stype, String sqty){
        this.date = date;
        this.mtype = mtype;
        this.mqty = mqty;
        this.stype = stype;
        this.sqty = sqty;
    }
}
