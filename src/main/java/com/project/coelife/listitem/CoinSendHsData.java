/*
 * One row for CoinSendHsAdapter: five strings taken in type, date, addr, qty, state order.
 */
package com.project.coelife.listitem;

public class CoinSendHsData {
    public String type, date, addr, qty, state;

    public CoinSendHsData(String type, String date, String addr, String qty, String state){
        this.type = type;
        this.date = date;
        this.addr = addr;
        this.qty = qty;
        this.state = state;
    }
}
