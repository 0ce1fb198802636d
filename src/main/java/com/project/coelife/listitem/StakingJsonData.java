/*
 * Carries the same four strings, in the same constructor order, as StakingData.
 */
package com.project.coelife.listitem;

public class StakingJsonData {
    public String title, date, qty, period;

    public StakingJsonData(String title, String date, String qty, String period){
        this.title = title;
        this.date = date;
        this.qty = qty;
        this.period = period;
    }
}
