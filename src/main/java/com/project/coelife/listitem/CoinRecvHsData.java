/*
 * One row for CoinRecvHsAdapter: four strings taken in type, date, qty, state order.
 */
package com.project.coelife.listitem;

public class CoinRecvHsData {
    public String type, date, qty, state;

    public CoinRecvHsData(String type, String date, String qty, String state){
        this.type = type;
        this.date = date;
        this.qty = qty;
        this.state = state;
    }
}
