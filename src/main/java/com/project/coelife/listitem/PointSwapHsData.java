package com.project.coelife.listitem;

/**
 * One point swap row of three strings, taken in date, main_qty, swap_qty order.
 */
public class PointSwapHsData {
    public String date, main_qty, swap_qty;

    public PointSwapHsData(String date, String main_qty, String swap_qty){
        this.date = date;
        this.main_qty = main_qty;
        this.swap_qty = swap_qty;
    }
}
