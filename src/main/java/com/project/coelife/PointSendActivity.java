/*
 * Lets the user send points to another ID. It loads the balance from the server, shows it with a
 * fixed fee, previews the amount left after the fee while the user types, and posts a send request
 * once the local checks pass. getData and send_confirm each start a NetworkTask, which runs the
 * HTTP request off the main thread and routes the reply in onPostExecute by its result code. A
 * balance reply (700) replaces coinData and calls init to reset the form, and a success reply
 * (200) calls getData again so the new balance is shown. Both requests turn the shared progress
 * indicator on, and every branch of onPostExecute turns it off.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.math.BigDecimal;

public class PointSendActivity extends AppCompatActivity {

    /**
     * Placeholder whose 27 fields are all "0". It stays in use until the first balance reply
     * replaces it in onPostExecute.
     */
    private CoinData coinData = new CoinData("0","0","0","0","0","0","0","0","0","0",
                                                        "0","0","0","0","0","0","0","0","0","0",
                                                        "0","0","0","0","0","0","0");
    private EditText et_id, et_amount, et_pin;
    private TextView tv_balance, tv_funds, tv_fee;


    private JsonParser jsonParser;
    private CommonUtility util;
    /**
     * The fee subtracted in the amount preview. It is 0.0 until init sets it to 1000, so an amount
     * typed before the first balance reply previews in full.
     */
    private double n_point_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_send);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        et_id = findViewById(R.id.point_send_et_address);
        et_amount = findViewById(R.id.point_send_et_amount);
        et_pin = findViewById(R.id.point_send_et_pin);
        tv_balance = findViewById(R.id.point_send_tv_balance);
        tv_funds = findViewById(R.id.point_send_tv_funds);
        tv_fee = findViewById(R.id.point_send_tv_fee);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strQty = et_amount.getText().toString();

                // Text that reads as no number, such as a lone ".", shows "0" like an empty field.
                if (util.isNumber(strQty)) {

                    // Example: typing 5000 with the fee at 1000 shows 4000.00000000.
                    double n_qty = Double.parseDouble(strQty) - n_point_fee;

                    // Amounts below the fee show a negative value, for example 300 gives
                    // -700.00000000. %.8f follows the default locale, so the decimal separator may
                    // be a comma.
                    String temp = String.format("%.8f", n_qty);
                    tv_funds.setText(temp);
                } else {
                    tv_funds.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The balance request is asynchronous, so the labels keep their layout defaults until the
        // reply reaches init.
        getData();

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // After closing, reload is called on the main screen, reached through its static context,
        // so a balance changed here shows there.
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
     * Only the confirm button's id does anything; every other id falls through to the empty
     * default.
     */
    public void onClick(View v) {
        int switchID = v.getId();

        switch (switchID) {
            case R.id.point_send_btn_confirm:
                send_confirm();
                break;
            default: {
                break;
            }
        }
    }

    /**
     * Resets the form after each balance reply. It clears all three inputs, shows the balance,
     * fixes the fee and puts the point limit into the amount hint.
     */
    private void init() {

        clear_all_focus();

        et_id.setText("");
        et_amount.setText("");
        et_pin.setText("");

        // new BigDecimal throws NumberFormatException if point_balance is not numeric text.
        BigDecimal bd_balance = new BigDecimal(coinData.point_balance);
        tv_balance.setText(bd_balance.toString());

        // The label and the field must agree: the label shows the fee, and n_point_fee drives the
        // preview.
        tv_fee.setText("1000");
        n_point_fee = 1000;

        String str_temp = getString(R.string.com_limit) + " " + coinData.point_limit;
        et_amount.setHint(str_temp);

    }

    /**
     * Hides the soft keyboard and drops focus from whichever view has it; it does nothing when no
     * view is focused.
     */
    private void clear_all_focus() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * The checks run in this order and only the first failure is shown: recipient ID, numeric
     * amount, PIN present, and PIN of at least 4 characters. Only after all of them does the
     * balance check decide whether a request goes out.
     */
    private void send_confirm() {
        if (et_id.length() == 0) {
            String str_msg = getString(R.string.point_send_address_ex);
            util.funcAlert(this, str_msg, false, 0);
        }

        else if (!util.isNumber(et_amount.getText().toString())) {
            String str_msg = getString(R.string.point_send_quantity_ex);
            util.funcAlert(this, str_msg, false, 0);

        }

        else if (et_pin.length() == 0) {
            String str_msg = getString(R.string.check_pin);
            util.funcAlert(this, str_msg, false, 0);

        }

        else if (et_pin.length() < 4) {
            String str_msg = getString(R.string.check_pin_small);
            util.funcAlert(this, str_msg, false, 0);

        }

        else {
            // The balance is read back from the label that init filled, not from coinData.
            String str_balance = tv_balance.getText().toString();
            String str_amount = et_amount.getText().toString();

            //잔액이 코인량 보다 클때만 가능하다 .
            // The label stays empty when the balance request failed: nothing can be sent.
            if(util.isNumber(str_balance) && Double.parseDouble(str_balance) > Double.parseDouble(str_amount)) {
                // The amount must be strictly below the balance. With a balance of 5000, sending
                // 5000 is refused and 4999 goes through.
                Log.e("Send send_confirm", "start");
                BaseApplication.getInstance().progressON(PointSendActivity.this);

                // 서버에 송금 요청을 한다.
                ContentValues values = new ContentValues();

                // The sender ID and device ID come from the BaseApplication singleton, the same
                // source getData uses.
                String str_id = BaseApplication.getInstance().getID();
                String str_deId = BaseApplication.getInstance().getdeId();
                String str_sendId = et_id.getText().toString();
                String str_pin = et_pin.getText().toString();

                values.put("id", str_id);
                values.put("send_id", str_sendId);
                values.put("qty", str_amount);
                values.put("sms_user", "temp");
                values.put("sms_system", "temp");
                values.put("deId", str_deId);
                values.put("pin", str_pin);

                // The reply is handled in NetworkTask.onPostExecute, and the progress indicator
                // turned on above stays up until then.
                NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/withdraw_ok.php", values);
                networkTask.execute();
            }
            else {
                String str_msg = getString(R.string.error_balance);

                util.funcAlert(this, str_msg, false, 0);
            }

        }
    }

    /**
     * Requests the balance for the stored ID and device ID. A reply whose result contains 700 is
     * parsed into coinData and applied by init.
     */
    public void getData() {

        String str_id = BaseApplication.getInstance().getID();
        String str_deId = BaseApplication.getInstance().getdeId();

        Log.e("Send getData", "start");
        BaseApplication.getInstance().progressON(PointSendActivity.this);

        // 서버에 잔액 조회 요청을 한다.
        ContentValues values = new ContentValues();
        values.put("id", str_id);
        values.put("deId", str_deId);

        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/get_balance.php", values);
        networkTask.execute();
    }

    //AsyncTask<Params, Progress, Result>
    private class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private ContentValues values;

        /**
         * Each task holds one URL and its form values. An AsyncTask can be executed only once, so
         * every request builds a new task.
         */
        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result; // 요청 결과를 저장할 변수.
            // Runs on a background thread. A null result is logged and passed on, and
            // onPostExecute treats it as a connection error.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            if( result == null )
            {
                Log.e("Send Net", "connect error");
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // onPostExecute runs on the main thread. Both a null result and the literal text
            // "null" count as a failed connection.
            if(s == null || s.equals("null"))
            {
                Log.e("Send Net", "connect error1");
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_connect);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);

                return;
            }

            Log.e("Send Net", s);

            // jsonParsing_Result extracts the result code from the reply. In the 700 branch the
            // whole reply is parsed a second time for the balance.
            String str_result = jsonParser.jsonParsing_Result(s);
            Log.e("Send Net result ", str_result);

            // The branches test with contains, so the first code in this order found anywhere in
            // the result text decides which message is shown.
            if (str_result.contains("102")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_user);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("103")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_balance);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("104")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_pin);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("105")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_sms);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("106")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_minimum);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("107")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.point_send_error);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
            else if (str_result.contains("200")) {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.point_send_succ);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);

                // Reloads the balance after a successful send. Its reply runs init, which also
                // clears the form.
                getData();

            }
            else if (str_result.contains("700")) {
                // Replaces the placeholder before init reads point_balance and point_limit from
                // it.
                coinData = jsonParser.jsonParsing_userBalance(s);

                init();
                BaseApplication.getInstance().progressOFF();
            }
            else {
                BaseApplication.getInstance().progressOFF();

                String str_msg = getString(R.string.error_connect);
                util.funcAlert(PointSendActivity.this, str_msg, false, 0);
            }
        }
    }
}
