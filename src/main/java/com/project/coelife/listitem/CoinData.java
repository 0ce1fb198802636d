/*
 * Bundles string values for five groups named coe, btc, eth, xrp and point in one object. The
 * constructor sets each field once, and every field is public, so callers read them directly.
 * Nothing is parsed or checked: numbers and addresses stay as the text passed in, and null
 * arguments are stored as null.
 */
package com.project.coelife.listitem;

public class CoinData {
    /**
     * The coe, btc, eth and xrp groups each carry the same six fields: balance, send_fee,
     * swap_fee, price, address and limit.
     */
    public String coe_balance, coe_send_fee, coe_swap_fee, coe_price, coe_address, coe_limit;
    public String btc_balance, btc_send_fee, btc_swap_fee, btc_price, btc_address, btc_limit;
    public String eth_balance, eth_send_fee, eth_swap_fee, eth_price, eth_address, eth_limit;
    public String xrp_balance, xrp_send_fee, xrp_swap_fee, xrp_price, xrp_address, xrp_limit;
    /**
     * The point group has only balance, price and limit, with no fee or address fields.
     */
    public String point_balance, point_price, point_limit;

    /**
     * Takes 27 arguments, group by group in field order. Every argument is a String, so a shifted
     * argument still compiles; callers must match positions exactly.
     */
    public CoinData(String coe_balance, String coe_send_fee, String coe_swap_fee, String coe_price, String coe_address, String coe_limit,
                    String btc_balance, String btc_send_fee, String btc_swap_fee, String btc_price, String btc_address, String btc_limit,
                    String eth_balance, String eth_send_fee, String eth_swap_fee, String eth_price, String eth_address, String eth_limit,
                    String xrp_balance, String xrp_send_fee, String xrp_swap_fee, String xrp_price, String xrp_address, String xrp_limit,
                    String point_balance, String point_price, String point_limit) {
        this.coe_balance = coe_balance;
        this.coe_send_fee = coe_send_fee;
        this.coe_swap_fee = coe_swap_fee;
        this.coe_price = coe_price;
        this.coe_address = coe_address;
        this.coe_limit = coe_limit;

        this.btc_balance = btc_balance;
        this.btc_send_fee = btc_send_fee;
        this.btc_swap_fee = btc_swap_fee;
        this.btc_price = btc_price;
        this.btc_address = btc_address;
        this.btc_limit = btc_limit;

        this.eth_balance = eth_balance;
        this.eth_send_fee = eth_send_fee;
        this.eth_swap_fee = eth_swap_fee;
        this.eth_price = eth_price;
        this.eth_address = eth_address;
        this.eth_limit = eth_limit;

        this.xrp_balance = xrp_balance;
        this.xrp_send_fee = xrp_send_fee;
        this.xrp_swap_fee = xrp_swap_fee;
        this.xrp_price = xrp_price;
        this.xrp_address = xrp_address;
        this.xrp_limit = xrp_limit;

        this.point_balance = point_balance;
        this.point_price = point_price;
        this.point_limit = point_limit;
    }
}
