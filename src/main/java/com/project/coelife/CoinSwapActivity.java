/*
 * Shows a two-step coin exchange screen where one radio group picks the coin being spent and a
 * second group picks the coin received, with COE always on one side. onCreate asks the server for
 * balances through NetworkTask, and the answer is parsed into coinData and spread into the labels
 * by setData. The select_mcoin_click and select_scoin_click methods keep exactly one flag per
 * group set and refill the unit, fee, balance and rate labels. Typing a quantity recomputes the
 * received amount. Submitting checks the input and sends the swap through the same NetworkTask; a
 * success reply triggers another balance fetch.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.math.BigDecimal;

@SuppressWarnings("ALL")
public class CoinSwapActivity extends AppCompatActivity {

    private EditText et_qty, et_pin;
    private TextView tv_balance, tv_unit, tv_coe_price, tv_fee, tv_fee_unit;
    private TextView tv_funds_amount, tv_funds_unit, tv_amount, tv_amount_unit, tv_amount_price;
    private ImageView iv_mcoe, iv_mbtc, iv_meth, iv_mxrp;
    private ImageView iv_scoe, iv_sbtc, iv_seth, iv_sxrp;
    private LinearLayout ll_coin, ll_coin1;
    /**
     * Exactly one b_m flag is true after any select_mcoin_click(0..3) call. It names the coin the
     * quantity is typed in and whose balance and fee are shown. The b_s flags do the same for the
     * coin received, and the text watcher, the submit payload and setData all branch on them.
     */
    private boolean b_mcoe = false, b_mbtc = false, b_meth = false, b_mxrp = false;
    private boolean b_scoe = false, b_sbtc = false, b_seth = false, b_sxrp = false;
    /**
     * Parsed from coinData's strings in setData; before the first balance reply they keep Java's
     * default 0.0.
     */
    private double n_coe_price, n_btc_price, n_eth_price, n_xrp_price;
    private double n_coe_fee, n_btc_fee, n_eth_fee, n_xrp_fee;
    /**
     * Balance text produced by BigDecimal.toString in setData, copied into tv_balance and later
     * read back by coinswap_Submit for the balance check.
     */
    private String str_coe_balance, str_btc_balance, str_eth_balance, str_xrp_balance;
    private JsonParser jsonParser;
    private CommonUtility util;
    /**
     * Starts with every field as "0" so the limit hints and price labels have a value until the
     * balance reply replaces this object.
     */
    private CoinData coinData = new CoinData("0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0");


    /**
     * Binds the views and hooks the quantity watcher before getData, so the async balance request
     * can finish onto ready views. It then selects COE in the first group and BTC in the second as
     * the starting pair.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_swap);

        jsonParser = new JsonParser();
        util = new CommonUtility();
        et_qty = findViewById(R.id.coinswap_et_qty);
        et_pin = findViewById(R.id.coinswap_et_pin);

        tv_balance = findViewById(R.id.coinswap_tv_balance);
        tv_unit = findViewById(R.id.coinswap_tv_unit);
        tv_coe_price = findViewById(R.id.coinswap_tv_coe_price);
        tv_fee= findViewById(R.id.coinswap_tv_fee);
        tv_fee_unit = findViewById(R.id.coinswap_tv_fee_unit);

        tv_funds_amount = findViewById(R.id.coinswap_tv_funds_amount);
        tv_funds_unit = findViewById(R.id.coinswap_tv_funds_unit);
        tv_amount = findViewById(R.id.coinswap_tv_amount);
        tv_amount_price = findViewById(R.id.coinswap_tv_amount_price);
        tv_amount_unit = findViewById(R.id.coinswap_tv_amount_unit);

        ll_coin = findViewById(R.id.coinswap_ll_coin);
        ll_coin1 = findViewById(R.id.coinswap_ll_coin1);
        iv_mcoe = findViewById(R.id.coinswap_iv_mcoe);
        iv_mbtc = findViewById(R.id.coinswap_iv_mbtc);
        iv_meth = findViewById(R.id.coinswap_iv_meth);
        iv_mxrp = findViewById(R.id.coinswap_iv_mxrp);
        iv_scoe = findViewById(R.id.coinswap_iv_scoe);
        iv_sbtc = findViewById(R.id.coinswap_iv_sbtc);
        iv_seth = findViewById(R.id.coinswap_iv_seth);
        iv_sxrp = findViewById(R.id.coinswap_iv_sxrp);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Recomputes the received amount on every edit, including the programmatic clears done by
        // the set*Data methods.
        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Branches on the first-group flag; each branch subtracts that coin's swap fee from
            // the typed quantity before converting through the two prices.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(b_mcoe){
                    String qty = et_qty.getText().toString();
                    double n_funds = 0.0;
                    double n_quantity = 0.0;

                    // Non-numeric text, such as an empty field, makes the funds label read "0"
                    // instead of being parsed.
                    if (util.isNumber(qty)) {
                        n_quantity = Double.parseDouble(qty);

                        // With COE spent, the target price divides the COE value: quantity 10, fee
                        // 1, COE price 2, BTC price 6 gives (10 - 1) * 2 / 6 = 3.00000000. If no
                        // target flag is set, n_funds stays 0.0.
                        if(b_sbtc){
                            n_funds = (n_quantity - n_coe_fee) * n_coe_price / n_btc_price;
                        }
                        else if(b_seth){
                            n_funds = (n_quantity - n_coe_fee) * n_coe_price / n_eth_price;
                        }
                        else if(b_sxrp){
                            n_funds = (n_quantity - n_coe_fee) * n_coe_price / n_xrp_price;
                        }

                        // Eight decimals are fixed for every coin, so 3 prints as 3.00000000.
                        String str_funds = String.format("%.8f", n_funds);
                        tv_funds_amount.setText(str_funds);
                    } else { tv_funds_amount.setText("0");
                    }
                }else if(b_mbtc){
                    String qty = et_qty.getText().toString();
                    double n_funds = 0.0;
                    double n_quantity = 0.0;

                    if (util.isNumber(qty)) {
                        n_quantity = Double.parseDouble(qty);

                        // The reverse direction uses the spent coin's own fee and divides by the
                        // COE price: 2 BTC, fee 0.5, BTC price 6, COE price 2 gives (2 - 0.5) * 6
                        // / 2 = 4.50000000 COE.
                        n_funds = (n_quantity - n_btc_fee) * n_btc_price / n_coe_price;

                        String str_funds = String.format("%.8f", n_funds);
                        tv_funds_amount.setText(str_funds);
                    } else { tv_funds_amount.setText("0");
                    }
                }else if(b_meth){
                    String qty = et_qty.getText().toString();
                    double n_funds = 0.0;
                    double n_quantity = 0.0;

                    if (util.isNumber(qty)) {
                        n_quantity = Double.parseDouble(qty);

                        n_funds = (n_quantity - n_eth_fee) * n_eth_price / n_coe_price;

                        String str_funds = String.format("%.8f", n_funds);
                        tv_funds_amount.setText(str_funds);
                    } else { tv_funds_amount.setText("0");
                    }
                }else if(b_mxrp){
                    String qty = et_qty.getText().toString();
                    double n_funds = 0.0;
                    double n_quantity = 0.0;

                    if (util.isNumber(qty)) {
                        n_quantity = Double.parseDouble(qty);

                        n_funds = (n_quantity - n_xrp_fee) * n_xrp_price / n_coe_price;

                        String str_funds = String.format("%.8f", n_funds);
                        tv_funds_amount.setText(str_funds);
                    } else { tv_funds_amount.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // getData only starts the request, so the two select calls below run first on the default
        // coinData. setData later re-applies the pair once real prices arrive.
        getData();
        // select_mcoin_click(0) already forces BTC as target through setMCoeData; the next call
        // sets it again.
        select_mcoin_click(0);
        select_scoin_click(1);
    }

    /**
     * After the normal back handling closes this screen, the activity held in
     * MainActivity.mContext is cast to MainActivity and reloaded. The toolbar home button does the
     * same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        ((MainActivity) MainActivity.mContext).reload();
    }

    /**
     * Only the toolbar home item is handled here; any other item falls through to the superclass
     * and returns its answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 사용자가 작업 표시줄의 항목을 클릭하면 이 메서드가 호출됩니다.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ((MainActivity) MainActivity.mContext).reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each radio row to its group index (0 COE, 1 BTC, 2 ETH, 3 XRP) and the submit button to
     * coinswap_Submit. Views with other ids are ignored.
     */
    public void onClick(View v) {
        // 버튼 Listener
        switch (v.getId()) {
            case R.id.coinswap_check_mcoe:
                select_mcoin_click(0);
                break;

            case R.id.coinswap_check_mbtc:
                select_mcoin_click(1);
                break;

            case R.id.coinswap_check_meth:
                select_mcoin_click(2);
                break;

            case R.id.coinswap_check_mxrp:
                select_mcoin_click(3);
                break;

            case R.id.coinswap_check_scoe:
                select_scoin_click(0);
                break;

            case R.id.coinswap_check_sbtc:
                select_scoin_click(1);
                break;

            case R.id.coinswap_check_seth:
                select_scoin_click(2);
                break;

            case R.id.coinswap_check_sxrp:
                select_scoin_click(3);
                break;

            case R.id.coinswap_btn_submit:
                coinswap_Submit();
                break;
        }
    }

    /**
     * Hides the soft keyboard only when some view holds focus, then drops that focus. If nothing
     * is focused, nothing happens.
     */
    public void clear_all_focus(){
        // 초점 및 키보드 클리어
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Marks radio icons and flags for the first group, sets the quantity hint to that coin's limit
     * from coinData, and resets the second group to match. COE leads to setMCoeData, while BTC,
     * ETH and XRP lead to setMOtherData. Values outside 0..3 change nothing.
     */
    public void select_mcoin_click(int n){
        clear_all_focus();

        if(n == 0) {   // coe check
            iv_mcoe.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_mbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_meth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            // All four flags are written together so the branches elsewhere never see two coins
            // selected at once.
            b_mcoe = true; b_mbtc = false; b_meth = false; b_mxrp = false;

            // Hint reads the limit label followed by coinData.coe_limit, for example "limit 0"
            // before the first balance reply.
            String limit_str = getString(R.string.com_limit)+" "+ coinData.coe_limit;
            et_qty.setHint(limit_str);

            setMCoeData();
        }else if(n == 1){      // btc check
            iv_mcoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mbtc.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_meth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_mcoe = false; b_mbtc = true; b_meth = false; b_mxrp = false;

            String limit_str = getString(R.string.com_limit)+" "+ coinData.btc_limit;
            et_qty.setHint(limit_str);

            setMOtherData();
        }else if(n == 2){      // eth check
            iv_mcoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_meth.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_mxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_mcoe = false; b_mbtc = false; b_meth = true; b_mxrp = false;

            String limit_str = getString(R.string.com_limit)+" "+ coinData.eth_limit;
            et_qty.setHint(limit_str);

            setMOtherData();
        }else if(n == 3){      // xrp check
            iv_mcoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_meth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_mxrp.setImageResource(R.drawable.ic_radio_btn_checked);

            b_mcoe = false; b_mbtc = false; b_meth = false; b_mxrp = true;

            String limit_str = getString(R.string.com_limit)+" "+ coinData.xrp_limit;
            et_qty.setHint(limit_str);

            setMOtherData();
        }
    }

    /**
     * Second-group counterpart of select_mcoin_click: index 0 fills labels through setSCoeData,
     * and 1..3 through the matching setS*Data method. Other values change nothing.
     */
    public void select_scoin_click(int n){
        clear_all_focus();

        if(n == 0) {     // coe check
            iv_scoe.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_sbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_seth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_scoe = true; b_sbtc = false; b_seth = false; b_sxrp = false;

            setSCoeData();
        }else if(n == 1){      // btc check
            iv_scoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sbtc.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_seth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_scoe = false; b_sbtc = true; b_seth = false; b_sxrp = false;

            setSBtcData();
        }else if(n == 2){      // eth check
            iv_scoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_seth.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_sxrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_scoe = false; b_sbtc = false; b_seth = true; b_sxrp = false;

            setSEthData();
        }else if(n == 3){      // xrp check
            iv_scoe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sbtc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_seth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_sxrp.setImageResource(R.drawable.ic_radio_btn_checked);

            b_scoe = false; b_sbtc = false; b_seth = false; b_sxrp = true;

            setSXrpData();
        }
    }

    /**
     * Runs after a balance reply has replaced coinData. It blanks the inputs and labels, parses
     * prices and fees into the double fields, and rebuilds the balance strings. It then re-applies
     * the current selection so every label is redrawn from the new numbers.
     */
    public void setData(){
        et_qty.setText(""); et_pin.setText("");
        tv_funds_amount.setText(""); tv_funds_unit.setText("");
        tv_fee.setText(""); tv_fee_unit.setText("");
        tv_amount.setText(""); tv_amount_unit.setText("");
        tv_coe_price.setText("");

        // Double.parseDouble throws on text that is not a number, so every price and fee string in
        // coinData must be numeric by this point.
        n_coe_price = Double.parseDouble(coinData.coe_price);
        n_btc_price = Double.parseDouble(coinData.btc_price);
        n_eth_price = Double.parseDouble(coinData.eth_price);
        n_xrp_price = Double.parseDouble(coinData.xrp_price);

        n_coe_fee = Double.parseDouble(coinData.coe_swap_fee);
        n_btc_fee = Double.parseDouble(coinData.btc_swap_fee);
        n_eth_fee = Double.parseDouble(coinData.eth_swap_fee);
        n_xrp_fee = Double.parseDouble(coinData.xrp_swap_fee);

        // Passing the balance strings through BigDecimal makes sure they parse as decimals before
        // they are shown. The constructor throws on non-numeric text.
        BigDecimal b_coe = new BigDecimal(coinData.coe_balance);
        BigDecimal b_btc = new BigDecimal(coinData.btc_balance);
        BigDecimal b_eth = new BigDecimal(coinData.eth_balance);
        BigDecimal b_xrp = new BigDecimal(coinData.xrp_balance);

        str_coe_balance = b_coe.toString();
        str_btc_balance = b_btc.toString();
        str_eth_balance = b_eth.toString();
        str_xrp_balance = b_xrp.toString();

        // The first-group flag picks the branch. For BTC, ETH or XRP the target is always COE
        // (index 0), which refills the balance, fee and rate labels from the freshly parsed
        // values.
        if(b_mcoe){
            select_mcoin_click(0);
            if(b_sbtc){
                select_scoin_click(1);
            }else if(b_seth){
                select_scoin_click(2);
            }else if(b_sxrp){
                select_scoin_click(3);
            }
        }else if(b_mbtc){
            select_mcoin_click(1);
            select_scoin_click(0);
        }else if(b_meth){
            select_mcoin_click(2);
            select_scoin_click(0);
        }else if(b_mxrp){
            select_mcoin_click(3);
            select_scoin_click(0);
        }
    }

    /**
     * Used when COE is the coin being spent. It swaps which coin row container is visible and
     * defaults the target to BTC, whose setSBtcData fills the labels.
     */
    public void setMCoeData(){
        // Clearing et_qty fires the text watcher, which may write "0" into tv_funds_amount. That
        // label is cleared on the next line, so the field ends empty.
        et_qty.setText(""); et_pin.setText("");
        tv_funds_amount.setText(""); tv_funds_unit.setText("");
        tv_amount_unit.setText(""); tv_fee.setText("");
        tv_fee_unit.setText("");

        ll_coin.setVisibility(View.GONE);
        ll_coin1.setVisibility(View.VISIBLE);

        // Picking a target here also refreshes the balance, fee and rate labels for the COE side.
        select_scoin_click(1);

        Log.e("coinswap setMCoeData","1");
    }

    /**
     * Used when BTC, ETH or XRP is spent. It shows the other container and forces COE as target
     * through setSCoeData.
     */
    public void setMOtherData(){
        et_qty.setText(""); et_pin.setText("");
        tv_funds_amount.setText(""); tv_funds_unit.setText("");
        tv_amount_unit.setText(""); tv_fee.setText("");
        tv_fee_unit.setText("");

        ll_coin.setVisibility(View.VISIBLE);
        ll_coin1.setVisibility(View.GONE);

        // Must run after the first-group flag is set, because setSCoeData chooses its labels from
        // the b_m flags.
        select_scoin_click(0);
    }

    /**
     * Fills labels for a swap into COE. The balance, fee and spent-coin unit come from the
     * first-group coin, while the funds unit is COE. If the first group is COE, none of the
     * branches runs and only the inputs are cleared.
     */
    public void setSCoeData(){
        et_qty.setText(""); et_pin.setText("");
        tv_funds_amount.setText("");

        // Rate and price labels show the raw coinData strings in brackets after the currency
        // symbol. The amount line shows how much of the spent coin one COE is worth.
        if(b_mbtc){
            Log.e("coinswap setSCoeData","1");
            tv_balance.setText(str_btc_balance);
            tv_fee.setText(coinData.btc_swap_fee);

            String s_unit = getString(R.string.com_unit_btc);
            tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit); tv_amount_unit.setText(s_unit);

            s_unit = getString(R.string.com_unit_coe);
            tv_funds_unit.setText(s_unit);

            String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
            coe_price = "(" + coe_price + ")";
            tv_coe_price.setText(coe_price);
            String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.btc_price;
            amount_price = "(" + amount_price + ")";
            tv_amount_price.setText(amount_price);


            // One COE expressed in BTC: COE price 2 and BTC price 6 give 2 * 1 / 6 = 0.33333333.
            double dprice = n_coe_price*1/n_btc_price;
            String amount = String.format("%.8f", dprice);
            tv_amount.setText(amount);
        }else if(b_meth){
            Log.e("coinswap setSCoeData","2");
            tv_balance.setText(str_eth_balance);
            tv_fee.setText(coinData.eth_swap_fee);

            String s_unit = getString(R.string.com_unit_eth);
            tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit); tv_amount_unit.setText(s_unit);

            s_unit = getString(R.string.com_unit_coe);
            tv_funds_unit.setText(s_unit);

            String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
            coe_price = "(" + coe_price + ")";
            tv_coe_price.setText(coe_price);
            String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.eth_price;
            amount_price = "(" + amount_price + ")";
            tv_amount_price.setText(amount_price);

            double dprice = n_coe_price*1/n_eth_price;
            String amount = String.format("%.8f", dprice);
            tv_amount.setText(amount);
        }else if(b_mxrp){
            Log.e("coinswap setSCoeData","3");
            tv_balance.setText(str_xrp_balance);
            tv_fee.setText(coinData.xrp_swap_fee);

            String s_unit = getString(R.string.com_unit_xrp);
            tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit); tv_amount_unit.setText(s_unit);

            s_unit = getString(R.string.com_unit_coe);
            tv_funds_unit.setText(s_unit);

            String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
            coe_price = "(" + coe_price + ")";
            tv_coe_price.setText(coe_price);
            String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.xrp_price;
            amount_price = "(" + amount_price + ")";
            tv_amount_price.setText(amount_price);


            double dprice = n_coe_price*1/n_xrp_price;
            String amount = String.format("%.8f", dprice);
            tv_amount.setText(amount);
        }
    }

    /**
     * Fills labels for spending COE to get BTC. Balance, fee and input unit are COE's, while the
     * funds and amount units are BTC.
     */
    public void setSBtcData(){
        Log.e("coinswap setSBtcData","1");
        et_qty.setText(""); et_pin.setText(""); tv_funds_amount.setText("");
        tv_balance.setText(str_coe_balance);
        tv_fee.setText(coinData.coe_swap_fee);

        String s_unit = getString(R.string.com_unit_coe);
        tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit);
        s_unit = getString(R.string.com_unit_btc);
        tv_funds_unit.setText(s_unit); tv_amount_unit.setText(s_unit);

        String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
        coe_price = "(" + coe_price + ")";
        tv_coe_price.setText(coe_price);
        String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.btc_price;
        amount_price = "(" + amount_price + ")";
        tv_amount_price.setText(amount_price);

        // Same ratio as in setSCoeData, now shown in the BTC unit: COE 2 / BTC 6 gives 0.33333333
        // BTC per COE.
        double dprice = n_coe_price*1/n_btc_price;
        String amount = String.format("%.8f", dprice);
        tv_amount.setText(amount);
    }

    /**
     * ETH version of setSBtcData. Balance and fee stay COE's, and the received and per-COE amounts
     * are shown in ETH.
     */
    public void setSEthData(){
        Log.e("coinswap setSEthData","1");
        et_qty.setText(""); et_pin.setText(""); tv_funds_amount.setText("");
        tv_balance.setText(str_coe_balance);
        tv_fee.setText(coinData.coe_swap_fee);

        String s_unit = getString(R.string.com_unit_coe);
        tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit);

        s_unit = getString(R.string.com_unit_eth);
        tv_funds_unit.setText(s_unit);
        tv_amount_unit.setText(s_unit);

        String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
        coe_price = "(" + coe_price + ")";
        tv_coe_price.setText(coe_price);
        String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.eth_price;
        amount_price = "(" + amount_price + ")";
        tv_amount_price.setText(amount_price);

        double dprice = n_coe_price*1/n_eth_price;
        String amount = String.format("%.8f", dprice);
        tv_amount.setText(amount);
    }

    /**
     * XRP version of setSBtcData. Balance and fee stay COE's, and the received and per-COE amounts
     * are shown in XRP.
     */
    public void setSXrpData(){
        Log.e("coinswap setSXrpData","1");
        et_qty.setText(""); et_pin.setText(""); tv_funds_amount.setText("");
        tv_balance.setText(str_coe_balance);
        tv_fee.setText(coinData.coe_swap_fee);

        String s_unit = getString(R.string.com_unit_coe);
        tv_unit.setText(s_unit); tv_fee_unit.setText(s_unit);

        s_unit = getString(R.string.com_unit_xrp);
        tv_funds_unit.setText(s_unit);
        tv_amount_unit.setText(s_unit);

        String coe_price = getString(R.string.com_unit_basic_symbol)+ coinData.coe_price;
        coe_price = "(" + coe_price + ")";
        tv_coe_price.setText(coe_price);
        String amount_price = getString(R.string.com_unit_basic_symbol)+ coinData.xrp_price;
        amount_price = "(" + amount_price + ")";
        tv_amount_price.setText(amount_price);

        double dprice = n_coe_price*1/n_xrp_price;
        String amount = String.format("%.8f", dprice);
        tv_amount.setText(amount);
    }

    /**
     * Sends the stored id and deId and shows the progress overlay. onPostExecute turns the overlay
     * off again and, on a reply containing 700, loads coinData and calls setData.
     */
    public void getData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("coinswap getData","start");
        BaseApplication.getInstance().progressON(CoinSwapActivity.this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        NetworkTask task = new NetworkTask("https://swapapp.example/web/get_balance.php", values);
        task.execute();
    }

    /**
     * Checks run in order: the quantity must be numeric, the PIN non-empty, and the PIN at least 4
     * characters. Each failure shows an alert and sends nothing.
     */
    public void coinswap_Submit() {
        // 스왑코인

        if (!util.isNumber(et_qty.getText().toString())) {
            String s_message = getString(R.string.coinswap_quantity_ex);
            util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
        }else if (et_pin.length() == 0) {
            String s_message = getString(R.string.check_pin);
            util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
        }else if (et_pin.length() < 4) {
            String s_message = getString(R.string.check_pin_small);
            util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
        }else{
            String qty = et_qty.getText().toString();
            String pin = et_pin.getText().toString();
            String balance = tv_balance.getText().toString();
            String id = BaseApplication.getInstance().getID();
            String deId = BaseApplication.getInstance().getdeId();

            // The label stays empty when the balance request failed: nothing can be swapped.
            double n_balance = util.isNumber(balance) ? Double.parseDouble(balance) : 0;
            // Only reached after isNumber accepted the quantity text above, so this parse works on
            // validated input.
            double n_qty = Double.parseDouble(qty);

            // The quantity is compared with the displayed balance of the coin being spent;
            // equality passes, so balance 5 with quantity 5 is sent, while 5.1 shows the balance
            // alert.
            if(n_balance >= n_qty) {
                Log.e("coinswap submit","start");
                BaseApplication.getInstance().progressON(CoinSwapActivity.this);

                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("deId", deId);
                values.put("qty", qty);
                values.put("pin", pin);

                // mtype and mprice describe the first-group coin, and stype and sprice the second,
                // both taken from the coinData strings on screen. With COE spent, the target comes
                // from the b_s flag; otherwise the target is COE.
                if(b_mcoe){
                    values.put("mtype", "coe");
                    values.put("mprice", coinData.coe_price);

                    if(b_sbtc){
                        values.put("stype", "btc");
                        values.put("sprice", coinData.btc_price);
                    }else if(b_seth){
                        values.put("stype", "eth");
                        values.put("sprice", coinData.eth_price);
                    }else if(b_sxrp){
                        values.put("stype", "xrp");
                        values.put("sprice", coinData.xrp_price);
                    }
                }else if(b_mbtc){
                    values.put("mtype", "btc");
                    values.put("mprice", coinData.btc_price);
                    values.put("stype", "coe");
                    values.put("sprice", coinData.coe_price);
                }else if(b_meth){
                    values.put("mtype", "eth");
                    values.put("mprice", coinData.eth_price);
                    values.put("stype", "coe");
                    values.put("sprice", coinData.coe_price);
                }else if(b_mxrp){
                    values.put("mtype", "xrp");
                    values.put("mprice", coinData.xrp_price);
                    values.put("stype", "coe");
                    values.put("sprice", coinData.coe_price);
                }

                // The reply comes back through the same NetworkTask, and a 200 result leads to a
                // fresh balance fetch.
                NetworkTask task = new NetworkTask("https://swapapp.example/web/swapcoin_ok.php", values);
                task.execute();
            }else{
                String s_message = getString(R.string.check_balance);
                util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
            }
        }
    }


    /**
     * Carries one POST-style request through RequestHttpConnection. Both the balance fetch and the
     * swap use it, and onPostExecute tells them apart only by the result code in the reply.
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        /**
         * Runs off the main thread per AsyncTask, so no views are touched here. A null result is
         * passed on to onPostExecute unchanged.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result;

            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values);

            if(result == null){
                Log.e("coinswap Net","connect error");
            }

            return result; // 결과가 여기에 저장됨.
        }

        /**
         * Runs on the UI thread. Every branch turns the progress overlay off, matching the
         * progressON called before each request.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Both a missing response and the literal text "null" count as a connection failure.
            if (s == null || s.equals("null")) {
                Log.e("coinswap Net","connect error1");
                BaseApplication.getInstance().progressOFF();

                String s_message = getString(R.string.error_connect);
                util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
            }else{
                Log.e("coinswap Net",s);
                // The result code is read from the JSON, and the numeric codes below are matched
                // exactly to pick which string resource is shown.
                String s_result = jsonParser.jsonParsing_Result(s);
                Log.e("coinswap Net result ",s_result);

                if (s_result.equals("102")) {
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.error_user);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                }else if (s_result.equals("103")) {     // 잔액부족
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.error_balance);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                }else if (s_result.equals("104")){
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.error_pin);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                }else if (s_result.equals("105")){
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.error_minimum);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                }else if (s_result.equals("200")) {     // 교환 성공
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.swap_succ);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                    // Starts a new request whose own reply goes through this method again, landing
                    // in the 700 branch.
                    getData();
                }else if (s_result.contains("700")) {     // 잔액 불러오기
                    // Matched with contains rather than equals and only after the exact codes, so
                    // any other code string holding 700 also loads balances. The whole reply is
                    // parsed into a new CoinData before setData redraws the screen.
                    coinData = jsonParser.jsonParsing_userBalance(s);
                    BaseApplication.getInstance().progressOFF();
                    setData();
                }else{
                    BaseApplication.getInstance().progressOFF();
                    String s_message = getString(R.string.error_connect);
                    util.funcAlert(CoinSwapActivity.this, s_message, false, 0);
                }
            }
        }
    }
}
