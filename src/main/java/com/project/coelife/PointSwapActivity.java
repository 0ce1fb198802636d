/*
 * Lets the user convert between coin and point holdings. It loads balances and prices from the
 * server, shows the side picked with two radio-style images, previews the converted amount while
 * the user types, and posts a swap request. b_coin and b_point record the picked side; only
 * select_coin_click sets them, always as a pair, and the typing preview, setData and
 * pointswap_Submit all read them. getData and pointswap_Submit each start a NetworkTask. A balance
 * reply (700) replaces coinData and calls setData, which caches prices and balances and redraws
 * the picked side, and a success reply (200) requests the balance again.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.content.Context;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.math.BigDecimal;

public class PointSwapActivity extends AppCompatActivity {

    /**
     * Both flags start false, so the preview does nothing until select_coin_click(0) in onCreate
     * picks the coin side; after that, exactly one of them is true.
     */
    private boolean b_coin = false;
    private boolean b_point = false;

    /**
     * Prices parsed from coinData in setData. They stay 0.0 until the first balance reply, so
     * conversions made before then divide by zero and give Infinity or NaN instead of throwing.
     */
    private double n_coin_price;
    private double n_point_price;

    /**
     * Balances for both sides, kept as BigDecimal text. The picked side is copied into tv_balance,
     * which pointswap_Submit reads back. They are null before setData runs, which leaves that
     * label empty.
     */
    private String str_coin_balance;
    private String str_point_balance;

    private ImageView iv_coin, iv_point;
    private TextView tv_balance, tv_unit, tv_coe_price, tv_funds_unit, tv_funds_amount, tv_amount, tv_amount_price;
    private EditText et_qty, et_pin;
    /**
     * Placeholder whose 27 fields are all "0", replaced on each balance reply.
     */
    private CoinData coinData = new CoinData("0","0","0","0","0","0","0","0","0","0",
                                                "0","0","0","0","0","0","0","0","0","0",
                                                "0","0","0","0","0","0","0");


    private JsonParser jsonParser;
    private CommonUtility util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_swap);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        et_qty = findViewById(R.id.pointswap_et_qty);
        et_pin = findViewById(R.id.pointswap_et_pin);

        tv_balance = findViewById(R.id.pointswap_tv_balance);

        tv_unit = findViewById(R.id.pointswap_tv_unit);
        tv_coe_price = findViewById(R.id.pointswap_tv_coe_price);
        tv_funds_amount = findViewById(R.id.pointswap_tv_funds_amount);
        tv_funds_unit = findViewById(R.id.pointswap_tv_funds_unit);
        tv_amount = findViewById(R.id.pointswap_tv_amount);
        tv_amount_price = findViewById(R.id.pointswap_tv_amount_price);

        iv_coin = findViewById(R.id.pointswap_iv_coin);
        iv_point = findViewById(R.id.pointswap_iv_point);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Coin side picked: the quantity is multiplied by the coin price and divided by
                // the point price. For example, 10 coins at price 2 with points at 0.5 preview
                // 40.00000000.
                if((b_coin==true) && (b_point==false)) {

                    String strQty = et_qty.getText().toString();

                    // Text that reads as no number, such as a lone ".", shows "0" like an empty field.
                    if (util.isNumber(strQty)) {
                        double n_qty = Double.parseDouble(strQty) * n_coin_price / n_point_price ;

                        String temp = String.format("%.8f", n_qty);
                        tv_funds_amount.setText(temp);
                    } else {
                        tv_funds_amount.setText("0");
                    }

                }
                else if((b_coin==false) && (b_point==true)) {

                    String strQty = et_qty.getText().toString();

                    if (util.isNumber(strQty)) {
                        // Point side picked: the inverse conversion. For example, 40 points at 0.5
                        // with coins at 2 preview 10.00000000.
                        double n_qty = Double.parseDouble(strQty) * n_point_price / n_coin_price ;

                        String temp = String.format("%.8f", n_qty);
                        tv_funds_amount.setText(temp);
                    } else {
                        tv_funds_amount.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The reply to getData arrives only after onCreate returns, so select_coin_click(0) first
        // draws with placeholder data, and setData redraws once the reply comes.
        getData();

        select_coin_click(0);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // After closing, reload is called on the main screen through its static context, so the
        // changed balances show there.
        finish();
        ((MainActivity) MainActivity.mContext).reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            ((MainActivity) MainActivity.mContext).reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two ids pick the side and one submits; any other id does nothing.
     */
    public void onClick(View v) {
        int switchID = v.getId();

        switch (switchID) {
            case R.id.pointswap_check_coin:
                select_coin_click(0);
                break;
            case R.id.pointswap_check_point:
                select_coin_click(1);
                break;
            case R.id.pointswap_btn_submit:
                pointswap_Submit();
                break;
            default: {
                break;
            }
        }
    }

    /**
     * Hides the soft keyboard and clears focus; it does nothing when no view has focus.
     */
    public void clear_all_focus() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getCurrentFocus().clearFocus();
        }
    }

    // mode 0 = coin pressed, 1 = point pressed
    public void select_coin_click(int mode) {

        // A mode other than 0 or 1 only clears focus and leaves the selection as it was.
        clear_all_focus();

        if(mode == 0) {
            iv_coin.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_point.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_coin = true;
            b_point = false;

            // The hint shows the limit of the side being spent: coe_limit here, and point_limit on
            // the point side.
            String str_temp = getString(R.string.com_limit) + " " + coinData.coe_limit;
            et_qty.setHint(str_temp);

            // setCoinData empties the quantity and PIN, so switching sides discards what was
            // typed.
            setCoinData();
        }
        else if(mode == 1) {
            iv_coin.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_point.setImageResource(R.drawable.ic_radio_btn_checked);

            b_coin = false;
            b_point = true;

            String str_temp = getString(R.string.com_limit) + " " + coinData.point_limit;
            et_qty.setHint(str_temp);

            setPointData();
        }
    }

    /**
     * Runs on each balance reply. It clears the form, parses both prices, caches both balances as
     * BigDecimal text, and then replays the current selection so the labels pick up the new
     * values.
     */
    public void setData() {

        et_qty.setText("");
        et_pin.setText("");

        tv_funds_amount.setText("");
        tv_funds_unit.setText("");
        tv_amount.setText("");

        tv_coe_price.setText("");

        // Double.parseDouble and the BigDecimal constructors below throw NumberFormatException if
        // the price or balance text is not numeric.
        n_coin_price = Double.parseDouble(coinData.coe_price);
        n_point_price = Double.parseDouble(coinData.point_price);

        BigDecimal bd_coin_balance = new BigDecimal(coinData.coe_balance);
        str_coin_balance = bd_coin_balance.toString();

        BigDecimal bd_point_balance = new BigDecimal(coinData.point_balance);
        str_point_balance = bd_point_balance.toString();

        // When both flags are false nothing is redrawn, but onCreate has already picked the coin
        // side before any reply can run.
        if(b_coin == true && b_point == false) {
            select_coin_click(0);
        }
        else if(b_coin == false && b_point == true) {
            select_coin_click(1);
        }
    }

    public void setCoinData() {

        et_qty.setText("");
        et_pin.setText("");

        tv_funds_amount.setText("");

        tv_balance.setText(str_coin_balance);
        String temp = getString(R.string.com_unit_coe);
        tv_unit.setText(temp);

        temp = getString(R.string.com_unit_point);
        tv_funds_unit.setText(temp);

        // The prices are shown as the server's text, not as the parsed doubles.
        temp = "(" + getString(R.string.com_unit_basic_symbol) + coinData.coe_price + ")";
        tv_coe_price.setText(temp);

        temp = "(" + getString(R.string.com_unit_basic_symbol) + coinData.point_price + ")";
        tv_amount_price.setText(temp);

        // Shows 1 divided by the coin price, for example 0.50000000 for a price of 2.
        double n_temp = 1.0 / n_coin_price;
        temp = String.format("%.8f", n_temp);
        tv_amount.setText(temp);

    }

    /**
     * Same layout as setCoinData with the units swapped: the point balance is shown and coin is
     * the unit received.
     */
    public void setPointData() {

        et_qty.setText("");
        et_pin.setText("");

        tv_funds_amount.setText("");

        tv_balance.setText(str_point_balance);
        String temp = getString(R.string.com_unit_point);

        tv_unit.setText(temp);

        temp = getString(R.string.com_unit_coe);
        tv_funds_unit.setText(temp);

        temp = "(" + getString(R.string.com_unit_basic_symbol) + coinData.coe_price + ")";
        tv_coe_price.setText(temp);

        temp = "(" + getString(R.string.com_unit_basic_symbol) + coinData.point_price + ")";
        tv_amount_price.setText(temp);

        // The same value as on the coin side: 1 divided by the coin price.
        double n_temp = 1.0 / n_coin_price;
        temp = String.format("%.8f", n_temp);
        tv_amount.setText(temp);
    }

    /**
     * The checks run in this order and only the first failure is shown: numeric quantity, PIN
     * present, and PIN of at least 4 characters. The balance check then decides whether a request
     * is sent.
     */
    public void pointswap_Submit() {

        if(!util.isNumber(et_qty.getText().toString())) {
            String str_msg = getString(R.string.pointswap_quantity_ex);
            util.funcAlert(this, str_msg, false, 0);
        }
        else if(et_pin.length() == 0) {
            String str_msg = getString(R.string.check_pin);
            util.funcAlert(this, str_msg, false, 0);

        }
        else if (et_pin.length() < 4) {
            String str_msg = getString(R.string.check_pin_small);
            util.funcAlert(this, str_msg, false, 0);

        }
        else {

            String str_amount = et_qty.getText().toString();
            String str_pin = et_pin.getText().toString();
            // The balance is read back from the label, which holds the BigDecimal text of the
            // selected side. The label stays empty when the balance request failed: nothing can be
            // swapped then.
            String str_balance = tv_balance.getText().toString();

            String str_id = BaseApplication.getInstance().getID();
            String str_deId = BaseApplication.getInstance().getdeId();

            // Unlike sending, the whole balance may be swapped: with a balance of 10, a quantity
            // of 10 passes.
            if (util.isNumber(str_balance) && Double.parseDouble(str_balance) >= Double.parseDouble(str_amount)) {
                Log.e("pointswap submit", "start");
                BaseApplication.getInstance().progressON(PointSwapActivity.this);

                // 서버에 스왑 요청을 한다.
                ContentValues values = new ContentValues();
                values.put("id", str_id);
                values.put("deId", str_deId);
                values.put("qty", str_amount);
                values.put("pin", str_pin);

                // mtype and mprice describe the side being spent, and stype and sprice the side
                // received; the flags set here decide which is which.
                if(b_coin == true) {
                    values.put("mtype", "coe");
                    values.put("mprice", coinData.coe_price);
                    values.put("stype", "point");
                    values.put("sprice", coinData.point_price);
                }
                else if(b_point == true) {
                    values.put("mtype", "point");
                    values.put("mprice", coinData.point_price);
                    values.put("stype", "coe");
                    values.put("sprice", coinData.coe_price);
                }

                // The reply is handled in onPostExecute, which turns off the progress indicator
                // turned on above.
                NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/swappoint_ok.php", values);
                networkTask.execute();
            }
            else {
                String str_msg = getString(R.string.check_balance);
                util.funcAlert(this, str_msg, false, 0);
            }
        }
    }

    /**
     * Requests balances and prices for the stored ID and device ID. A reply whose result contains
     * 700 is parsed into coinData and applied by setData.
     */
    public void getData() {

        String str_id = BaseApplication.getInstance().getID();
        String str_deId = BaseApplication.getInstance().getdeId();

        Log.e("pointswap getData", "start");
        BaseApplication.getInstance().progressON(PointSwapActivity.this);

        // 서버에 잔액 조회 요청을 한다.
        ContentValues values = new ContentValues();
        values.put("id", str_id);
        values.put("deId", str_deId);

        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/get_balance.php", values);
        networkTask.execute();
    }

    //AsyncTask<Params, Progress, Result>
    private class NetworkTask extends AsyncTask<Void, Void, String> {

        private final String url;
        private final ContentValues values;

        /**
         * A new task is built for each request, because an AsyncTask instance can run only once.
         */
        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result; // 요청 결과를 저장할 변수.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            // Runs on a background thread. A null result is logged and handed on, and
            // onPostExecute reports it as a connection error.
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            if( result == null )
            {
                Log.e("pointswap Net", "connect error");
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Runs on the main thread. A null result and the literal text "null" both count as a
            // failed connection.
            if(s == null || s.equals("null"))
            {
                Log.e("pointswap Net", "connect error1");
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_connect);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);

                return;
            }

            Log.e("pointswap Net", s);

            String str_result = jsonParser.jsonParsing_Result(s);
            Log.e("pointswap Net result ", str_result);

            // Codes here are matched with equals, so the result text must be exactly the code;
            // only the 700 branch uses contains.
            if (str_result.equals("102")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_user);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);
            }
            else if (str_result.equals("103")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_balance);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);
            }
            else if (str_result.equals("104")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_pin);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);
            }
            else if (str_result.equals("105")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_minimum);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);
            }
            else if (str_result.equals("200")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.swap_succ);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);

                // Refreshes the balances after a swap. The reply runs setData, which clears the
                // form.
                getData();
            }


            else if (str_result.contains("700")) {
                // The new data must be in place before setData parses prices and balances from it.
                coinData = jsonParser.jsonParsing_userBalance(s);

                BaseApplication.getInstance().progressOFF();
                setData();
            }
            else {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_connect);
                util.funcAlert(PointSwapActivity.this, str_msg, false, 0);
            }
        }
    }
}
