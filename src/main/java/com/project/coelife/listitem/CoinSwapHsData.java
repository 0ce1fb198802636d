/*
 * One swap row of four strings: type, date, main_qty and swap_qty. CoinSwapHsAdapter displays all
 * of them except type.
 */
package com.project.coelife.listitem;

public class CoinSwapHsData {
    public String type, date, main_qty, swap_qty;

    public CoinSwapHsData(String type, String date, String main_qty, String swap_qty){
        this.type = type;
        this.date = date;
        this.main_qty = main_qty;
        this.swap_qty = swap_qty;
    }
}
