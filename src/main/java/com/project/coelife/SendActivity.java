/*
 * A send screen for one of four coins. The user picks a coin, enters an address (typed or scanned
 * from a QR code), an amount and a PIN, and the request is posted to a server. On start, getData
 * fetches balances, and NetworkTask runs each POST off the UI thread. Its onPostExecute branches
 * on the result code: 700 loads a new CoinData and redraws the selected coin, 200 clears the
 * inputs and fetches balances again, and other codes show alerts. Four boolean flags hold the
 * selected coin. select_coin_click sets them, and select_coin_balance, the amount watcher and
 * send_confirm all branch on them in the same coe, btc, eth, xrp order.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.math.BigDecimal;

public class SendActivity extends AppCompatActivity {

    /**
     * Used only in onPostExecute, to pull the result code and, on a 700 reply, the balance data
     * out of the raw response.
     */
    private JsonParser jsonParser;
    private CommonUtility util;

    private EditText et_address;
    private EditText et_amount;
    private EditText et_pin;

    private TextView tv_balance;
    private TextView tv_funds;
    private TextView tv_funds_unit;
    private TextView tv_fee;
    private TextView tv_fee_unit;

    private ImageView iv_coe;
    private ImageView iv_btc;
    private ImageView iv_eth;
    private ImageView iv_xrp;

    /**
     * Every field is "0" so that select_coin_balance can build a BigDecimal and parse the fee
     * before the first balance reply arrives. onCreate runs select_coin_click before that reply,
     * so this default drives the first display. A 700 reply replaces the whole object.
     */
    private CoinData coinData = new CoinData("0", "0", "0", "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");

    /**
     * After select_coin_click with a type from 0 to 3, exactly one flag is true. The coe default
     * matches that state, so coe stays selected if an unknown coin type is passed.
     */
    private boolean b_coe = true;
    private boolean b_btc = false;
    private boolean b_eth = false;
    private boolean b_xrp = false;

    /**
     * Each fee is parsed from coinData only while its coin is selected in select_coin_balance.
     * Until then it stays 0.0, and the funds preview subtracts that value.
     */
    private double n_coe_fee;
    private double n_btc_fee;
    private double n_eth_fee;
    private double n_xrp_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        et_address = findViewById(R.id.send_et_address);
        et_amount = findViewById(R.id.send_et_amount);
        et_pin = findViewById(R.id.send_et_pin);

        tv_balance = findViewById(R.id.send_tv_balance);
        tv_funds = findViewById(R.id.send_tv_funds);
        tv_funds_unit = findViewById(R.id.send_tv_funds_unit);
        tv_fee = findViewById(R.id.send_tv_fee);
        tv_fee_unit = findViewById(R.id.send_tv_fee_unit);

        iv_coe = findViewById(R.id.send_iv_check_coe);
        iv_btc = findViewById(R.id.send_iv_check_btc);
        iv_eth = findViewById(R.id.send_iv_check_eth);
        iv_xrp = findViewById(R.id.send_iv_check_xrp);

        // The launching intent must carry extras. Bundle.getInt returns 0 for a missing coin_type
        // key, which selects coe.
        final Bundle bundle = getIntent().getExtras();
        final int n_coin_type = bundle.getInt("coin_type");

        final Toolbar toolbar_layout = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs on every edit, including the setText("") calls in init, so the funds preview
        // follows the field. It subtracts the selected coin's fee from the amount and shows eight
        // decimals. For example, amount 1.5 with fee 0.0005 shows 1.49950000.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(b_coe) {
                    String str_amount = et_amount.getText().toString();
                    if (!util.isNumber(str_amount)) {
                        tv_funds.setText("0");
                    } else {
                        // The result is not clamped: amount 0.0001 with fee 0.0005 shows
                        // -0.00040000.
                        double n_amount = Double.parseDouble(str_amount) - n_coe_fee;
                        String str_funds = String.format("%.8f", n_amount);
                        tv_funds.setText(str_funds);
                    }
                }else if(b_btc) {
                    String str_amount = et_amount.getText().toString();
                    if (!util.isNumber(str_amount)) {
                        tv_funds.setText("0");
                    } else {
                        double n_amount = Double.parseDouble(str_amount) - n_btc_fee;
                        String str_funds = String.format("%.8f", n_amount);
                        tv_funds.setText(str_funds);
                    }
                }else if(b_eth) {
                    String str_amount = et_amount.getText().toString();
                    if (!util.isNumber(str_amount)) {
                        tv_funds.setText("0");
                    } else {
                        double n_amount = Double.parseDouble(str_amount) - n_eth_fee;
                        String str_funds = String.format("%.8f", n_amount);
                        tv_funds.setText(str_funds);
                    }
                }else if(b_xrp) {
                    String str_amount = et_amount.getText().toString();
                    if (!util.isNumber(str_amount)) {
                        tv_funds.setText("0");
                    } else {
                        double n_amount = Double.parseDouble(str_amount) - n_xrp_fee;
                        String str_funds = String.format("%.8f", n_amount);
                        tv_funds.setText(str_funds);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // getData only starts the asynchronous fetch. init and select_coin_click then draw the
        // default zero data, and the 700 reply later calls select_coin_balance again with real
        // values. The watcher is attached first, so the clearing in init already updates tv_funds.
        getData();

        init();

        select_coin_click(n_coin_type);
    }

    /**
     * The cast needs MainActivity.mContext to hold a MainActivity, so the previous screen reloads
     * when this one closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        ((MainActivity)MainActivity.mContext).reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int n_id = item.getItemId();
        // The toolbar home arrow takes the same close-and-reload path as the back button.
        if(n_id == android.R.id.home) {
            finish();
            ((MainActivity) MainActivity.mContext).reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The coin rows map to indices 0 to 3, the same numbering the coin_type extra uses in
     * onCreate.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.send_btn_qrcode :
                QRCode_Open();
                break;

            case R.id.send_btn_confirm :
                send_confirm();
                break;

            case R.id.send_check_coe :
                select_coin_click(0);
                break;

            case R.id.send_check_btc :
                select_coin_click(1);
                break;

            case R.id.send_check_eth :
                select_coin_click(2);
                break;

            case R.id.send_check_xrp :
                select_coin_click(3);
                break;
        }
    }

    /**
     * Called on every coin switch and after a 200 reply, so an address, amount or PIN typed for
     * one coin is not carried over to another or sent twice.
     */
    private void init() {
        et_address.setText("");
        et_amount.setText("");
        et_pin.setText("");
    }

    /**
     * Skipped when nothing has focus, since the keyboard call needs the focused view's window
     * token.
     */
    private void clear_all_focus() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            //키보드 숨기기
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            //포커스 없애기
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Reads only the selected coin's entries from coinData and sets the balance, fee, both unit
     * labels, the numeric fee and the limit hint. The fee strings must parse as doubles, or
     * Double.parseDouble throws.
     */
    private void select_coin_balance() {
        if(b_coe) {
            // BigDecimal.toString can use exponent form: a balance of "0.00000001" shows as
            // "1E-8". send_confirm re-reads this text with Double.parseDouble, which accepts that
            // form.
            BigDecimal bigDecimal = new BigDecimal(coinData.coe_balance);
            tv_balance.setText(bigDecimal.toString());
            tv_fee.setText(coinData.coe_send_fee);
            String str_unit = getString(R.string.com_unit_coe);
            tv_funds_unit.setText(str_unit);
            tv_fee_unit.setText(str_unit);
            n_coe_fee = Double.parseDouble(coinData.coe_send_fee);

            // The limit is shown only as a hint and is not checked in send_confirm. A 106 reply
            // from the server covers the minimum case.
            String str_limit = getString(R.string.com_limit) + " " + coinData.coe_limit;
            et_amount.setHint(str_limit);
        }else if(b_btc) {
            BigDecimal bigDecimal = new BigDecimal(coinData.btc_balance);
            tv_balance.setText(bigDecimal.toString());
            tv_fee.setText(coinData.btc_send_fee);
            String str_unit = getString(R.string.com_unit_btc);
            tv_funds_unit.setText(str_unit);
            tv_fee_unit.setText(str_unit);
            n_btc_fee = Double.parseDouble(coinData.btc_send_fee);

            String str_limit = getString(R.string.com_limit) + " " + coinData.btc_limit;
            et_amount.setHint(str_limit);
        }else if(b_eth) {
            BigDecimal bigDecimal = new BigDecimal(coinData.eth_balance);
            tv_balance.setText(bigDecimal.toString());
            tv_fee.setText(coinData.eth_send_fee);
            String str_unit = getString(R.string.com_unit_eth);
            tv_funds_unit.setText(str_unit);
            tv_fee_unit.setText(str_unit);
            n_eth_fee = Double.parseDouble(coinData.eth_send_fee);

            String str_limit = getString(R.string.com_limit) + " " + coinData.eth_limit;
            et_amount.setHint(str_limit);
        }else if(b_xrp) {
            BigDecimal bigDecimal = new BigDecimal(coinData.xrp_balance);
            tv_balance.setText(bigDecimal.toString());
            tv_fee.setText(coinData.xrp_send_fee);
            String str_unit = getString(R.string.com_unit_xrp);
            tv_funds_unit.setText(str_unit);
            tv_fee_unit.setText(str_unit);
            n_xrp_fee = Double.parseDouble(coinData.xrp_send_fee);

            String str_limit = getString(R.string.com_limit) + " " + coinData.xrp_limit;
            et_amount.setHint(str_limit);
        }
    }

    /**
     * Hides the keyboard and then updates the radio images and flags together. It clears the
     * inputs before select_coin_balance redraws the fee, so the watcher's "0" or new preview uses
     * the new coin. Any type outside 0 to 3 only clears focus.
     */
    private void select_coin_click(int n_coin_type) {
        clear_all_focus();

        if(n_coin_type == 0) {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_coe = true;
            b_btc = false;
            b_eth = false;
            b_xrp = false;

            init();
            select_coin_balance();
        }else if(n_coin_type == 1) {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_coe = false;
            b_btc = true;
            b_eth = false;
            b_xrp = false;

            init();
            select_coin_balance();
        }else if(n_coin_type == 2) {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            b_coe = false;
            b_btc = false;
            b_eth = true;
            b_xrp = false;

            init();
            select_coin_balance();
        }else if(n_coin_type == 3) {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_checked);

            b_coe = false;
            b_btc = false;
            b_eth = false;
            b_xrp = true;

            init();
            select_coin_balance();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not its own scan, and those
        // results go on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            // Null contents means the scan ended without a code. The address field is left
            // unchanged in that case.
            if (result.getContents() == null) {
                String str_toast = getString(R.string.qrcode_cancel);
                Toast.makeText(this, str_toast, Toast.LENGTH_SHORT).show();
            } else {
                String str_toast = getString(R.string.qrcode_scan) + result.getContents();
                Toast.makeText(this, str_toast, Toast.LENGTH_SHORT).show();
                // A successful scan overwrites whatever address was typed.
                et_address.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void QRCode_Open() {
        String str_scan = getString(R.string.qrcode_start);
        // The scanner returns its result through onActivityResult on this activity.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setBeepEnabled(false); // 스캔 바코드 소리 여부
        scanIntegrator.setPrompt(str_scan);
        scanIntegrator.initiateScan();
    }

    /**
     * The checks run in order: empty address, non-numeric amount, empty PIN, then a PIN shorter
     * than four characters. The first failure shows an alert and stops. No request is sent until
     * all of them pass.
     */
    private void send_confirm() {
        if(et_address.length() == 0) {
            String str_toast = getString(R.string.send_address_ex);
            util.funcAlert(this, str_toast, false, 0);
        }else if(!util.isNumber(et_amount.getText().toString())) {
            String str_toast = getString(R.string.send_quantity_ex);
            util.funcAlert(this, str_toast, false, 0);
        }else if(et_pin.length() == 0) {
            String str_toast = getString(R.string.check_pin);
            util.funcAlert(this, str_toast, false, 0);
        }else if(et_pin.length() < 4) {
            String str_toast = getString(R.string.check_pin_small);
            util.funcAlert(this, str_toast, false, 0);
        }else {
            // The balance is read back from tv_balance, the text last written by
            // select_coin_balance. It therefore reflects the most recent 700 reply for the
            // selected coin.
            String str_balance = tv_balance.getText().toString();
            String str_amount = et_amount.getText().toString();
            double dBalance = Double.parseDouble(str_balance);
            double dAmount = Double.parseDouble(str_amount);
            // The comparison is strict and uses the amount alone. For example, balance 2 and
            // amount 2 shows error_balance, while amount 1.9 proceeds.
            if(dBalance > dAmount) {
                Log.e("Send send_confirm", "start");
                // The progress indicator turned on here is turned off in onPostExecute, whichever
                // result branch runs.
                BaseApplication.getInstance().progressON(this);

                ContentValues values = new ContentValues();

                String str_id = BaseApplication.getInstance().getID();
                String str_deId = BaseApplication.getInstance().getdeId();

                String str_address = et_address.getText().toString();
                String str_pin = et_pin.getText().toString();

                values.put("id", str_id);
                values.put("address", str_address);
                values.put("qty", str_amount);
                values.put("sms_user", "temp");
                values.put("sms_system", "temp");
                values.put("deId", str_deId);
                values.put("pin", str_pin);
                // The type string follows the same flag order as the rest of the class. The first
                // true flag decides it.
                if(b_coe) {
                    values.put("type", "coe");
                }else if(b_btc) {
                    values.put("type", "btc");
                }else if(b_eth) {
                    values.put("type", "eth");
                }else if(b_xrp) {
                    values.put("type", "xrp");
                }

                String url = "https://wallet.example/web/withdraw_ok.php";
                // The reply goes through the same onPostExecute as the balance fetch. A send
                // answers with one of the codes from 102 to 106, 200 or another value, and is told
                // apart only by that code.
                NetworkTask networkTask = new NetworkTask(url, values);
                networkTask.execute();
            }else {
                String str_toast = getString(R.string.error_balance);
                util.funcAlert(this, str_toast, false, 0);
            }
        }
    }

    /**
     * Public, and also called after a 200 reply to refresh the balances. Each call shows progress
     * again and starts a new NetworkTask.
     */
    public void getData() {
        String str_id = BaseApplication.getInstance().getID();
        String str_deId = BaseApplication.getInstance().getdeId();

        Log.e("Send getData", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", str_id);
        values.put("deId", str_deId);

        String url = "https://wallet.example/web/get_balance.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * Holds one URL and its form values. Each request creates a fresh instance because an
     * AsyncTask can run only once.
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {

        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result; // 요청 결과값을 저장할 변수.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values);

            if(result == null) {
                Log.e("Send Net", "connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Both a null result and the literal text "null" count as a connection failure.
            if(s == null || s.equals("null")) {
                Log.e("Send Net", "connect error1");
                BaseApplication.getInstance().progressOFF();
                String str_toast = getString(R.string.error_connect);
                util.funcAlert(SendActivity.this, str_toast, false, 0);

            }else {
                Log.e("Send Net", s);
                // The codes are tested with contains, in the listed order, and the first match
                // wins. A result string holding both "103" and "200" therefore takes the 103
                // branch.
                String str_result = jsonParser.jsonParsing_Result(s);
                Log.e("Send Net result ", str_result);
                // Each of the codes 102 to 106 turns progress off and shows its matching error
                // string. The inputs stay as typed, so the user can correct them and confirm
                // again.
                if(str_result.contains("102")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_user);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);

                }else if(str_result.contains("103")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_balance);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);

                }else if(str_result.contains("104")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_pin);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);

                }else if(str_result.contains("105")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_sms);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);

                }else if(str_result.contains("106")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_minimum);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);


                }else if(str_result.contains("200")) {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.send_succ);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);
                    init();

                    getData();

                }else if(str_result.contains("700")) {
                    coinData = jsonParser.jsonParsing_userBalance(s);
                    select_coin_balance();
                    BaseApplication.getInstance().progressOFF();

                }else {
                    BaseApplication.getInstance().progressOFF();
                    String str_toast = getString(R.string.error_connect);
                    util.funcAlert(SendActivity.this, str_toast, false, 0);
                }
            }
        }
    }
}
