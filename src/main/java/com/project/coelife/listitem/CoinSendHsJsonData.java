/*
 * Carries the same five strings, in the same constructor order, as CoinSendHsData.
 */
package com.project.coelife.listitem;

public class CoinSendHsJsonData {
    public String type, date, addr, qty, state;

    public CoinSendHsJsonData(String type, String date, String addr, String qty, String state){
        this.type = type;
        this.date = date;
        this.addr = addr;
        this.qty = qty;
        this.state = state;
    }
}
