/*
 * Carries the same four strings, in the same constructor order, as CoinRecvHsData.
 */
package com.project.coelife.listitem;

public class CoinRecvHsJsonData {
    public String type, date, qty, state;

    public CoinRecvHsJsonData(String type, String date, String qty, String state){
        this.type = type;
        this.date = date;
        this.qty = qty;
        this.state = state;
    }
}
