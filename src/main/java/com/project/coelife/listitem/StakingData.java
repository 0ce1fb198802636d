/*
 * One staking row of four strings, taken in title, date, qty, period order. It is shared by both
 * staking adapters.
 */
package com.project.coelife.listitem;

public class StakingData {
    public String title, date, qty, period;

    public StakingData(String title, String date, String qty, String period){
        this.title = title;
        this.date = date;
        this.qty = qty;
        this.period = period;
    }
}
