/*
 * Six strings in type, date, mtype, mqty, stype, sqty order. Unlike CoinSwapHsData, it keeps mtype
 * and stype beside mqty and sqty.
 */
package com.project.coelife.listitem;

public class CoinSwapHsJsonData {
    public String type, date, mtype, mqty, stype, sqty;

    public CoinSwapHsJsonData(String type, String date, String mtype, String mqty, String stype, String sqty){
        this.type = type;
        this.date = date;
        this.mtype = mtype;
        this.mqty = mqty;
        this.stype = stype;
        this.sqty = sqty;
    }
}
