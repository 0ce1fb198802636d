/*
 * Runs a staking screen with three tabs: a form that picks a package amount and a day count and
 * buys it with a PIN and sponsor, a purchase history list, and a bonus history list. Every server
 * call puts the stored id and deId in a ContentValues and runs it through the inner NetworkTask.
 * Its onPostExecute routes each reply by the result code parsed from the JSON, not by which
 * request was sent. The form and those replies share package_amount, deposit_day, b_sponsor and
 * the two lists the adapters read.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.project.coelife.listitem.CoinData;
import com.project.coelife.listitem.StakingBonusAdapter;
import com.project.coelife.listitem.StakingBuyAdapter;
import com.project.coelife.listitem.StakingData;
import com.project.coelife.listitem.StakingJsonData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StakingActivity extends AppCompatActivity {

    private JsonParser    jsonParser;
    private CommonUtility util;

    private ListView lv_buy, lv_bonus;
    private EditText et_sponsor, et_pin;
    private LinearLayout ll_buy_hs, ll_buy_total, ll_bonus_hs, ll_bonus_total, ll_sponsor;
    private TextView tv_buy_nodata, tv_bonus_nodata, tv_balance, tv_buy_total, tv_bonus_total;
    private ImageView iv_level0, iv_level1, iv_level2, iv_level3, iv_level4, iv_level5, iv_level6, iv_time1;
    /**
     * Rows parsed from the last 400 reply. Each such reply replaces this list, and setBuyItem
     * copies it into buy_list; json_bonus_list plays the same role for 500 replies.
     */
    private List<StakingJsonData> json_buy_list;
    private List<StakingJsonData> json_bonus_list;
    /**
     * Backing lists handed to the adapters in onCreate. The adapters keep these exact instances,
     * so a refresh must clear and refill them in place and then notify, never assign a new list.
     */
    private List<StakingData> buy_list;
    private List<StakingData> bonus_list;
    private StakingBuyAdapter buy_adapter;
    private StakingBonusAdapter bonus_adapter;
    private ScrollView sv_package;

    /**
     * Form values sent by package_buy. select_package_click and select_day_click overwrite them,
     * and init_package resets both to index 0, so neither is empty once the form has been shown.
     */
    private String package_amount = "", deposit_day = "";

    /**
     * True when the sponsor check answered 600. The sponsor row is then hidden, package_confirm
     * stops requiring a sponsor, and package_buy sends an empty sponsor.
     */
    private boolean b_sponsor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staking);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        lv_buy = findViewById(R.id.staking_lv_buy_hs);
        buy_list = new ArrayList<>();
        buy_adapter = new StakingBuyAdapter(this, buy_list);
        lv_buy.setAdapter(buy_adapter);

        lv_bonus = findViewById(R.id.staking_lv_bonus_hs);
        bonus_list = new ArrayList<>();
        bonus_adapter = new StakingBonusAdapter(this, bonus_list);
        lv_bonus.setAdapter(bonus_adapter);

        sv_package = findViewById(R.id.staking_sv_package);
        ll_buy_hs = findViewById(R.id.staking_ll_buy_hs);
        ll_buy_total = findViewById(R.id.staking_ll_buy_total);
        ll_bonus_hs = findViewById(R.id.staking_ll_bonus_hs);
        ll_bonus_total = findViewById(R.id.staking_ll_bonus_total);
        ll_sponsor = findViewById(R.id.staking_ll_sponsor);

        tv_buy_nodata = findViewById(R.id.staking_tv_buy_nodata);
        tv_bonus_nodata = findViewById(R.id.staking_tv_bonus_nodata);

        tv_balance = findViewById(R.id.staking_tv_balance);
        tv_buy_total = findViewById(R.id.staking_tv_buy_total);
        tv_bonus_total = findViewById(R.id.staking_tv_bonus_total);

        et_sponsor = findViewById(R.id.staking_et_sponsor);
        et_pin = findViewById(R.id.staking_et_pin);

        iv_level0 = findViewById(R.id.staking_iv_level0);
        iv_level1 = findViewById(R.id.staking_iv_level1);
        iv_level2 = findViewById(R.id.staking_iv_level2);
        iv_level3 = findViewById(R.id.staking_iv_level3);
        iv_level4 = findViewById(R.id.staking_iv_level4);
        iv_level5 = findViewById(R.id.staking_iv_level5);
        iv_level6 = findViewById(R.id.staking_iv_level6);
        iv_time1 = findViewById(R.id.staking_iv_time1);

        TabLayout tabLayout = findViewById(R.id.staking_tl_tabs);
        // Tab 0 is selected before the listener is attached, so no callback fires here and
        // init_package must be called directly to load the first tab.
        Objects.requireNonNull(tabLayout.getTabAt(0)).select();
        init_package();

        // Each selection rebuilds its tab and fetches its data again. Reselecting the current tab
        // does nothing, so it gives no refresh.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        Log.e("statement tabLayout", "0");
                        init_package();
                        break;
                    case 1:
                        Log.e("statement tabLayout", "1");
                        init_buy_hs();
                        break;
                    case 2:
                        Log.e("statement tabLayout", "2");
                        init_bonus_hs();
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both exits call reload on the activity held in MainActivity.mContext, which must be a
        // live MainActivity or the cast or the call fails.
        super.onBackPressed();
        finish();
        ((MainActivity) MainActivity.mContext).reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            finish();
            ((MainActivity) MainActivity.mContext).reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dispatches clicks by view id. The seven level checks map to package indexes 0 to 6, and the
     * one time check maps to day index 0; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staking_btn_buy:
                package_confirm();
                break;
            case R.id.staking_check_level0:
                select_package_click(0);
                break;
            case R.id.staking_check_level1:
                select_package_click(1);
                break;
            case R.id.staking_check_level2:
                select_package_click(2);
                break;
            case R.id.staking_check_level3:
                select_package_click(3);
                break;
            case R.id.staking_check_level4:
                select_package_click(4);
                break;
            case R.id.staking_check_level5:
                select_package_click(5);
                break;
            case R.id.staking_check_level6:
                select_package_click(6);
                break;
            case R.id.staking_check_time1:
                select_day_click(0);
                break;
        }
    }

    /**
     * Hides the soft keyboard and drops focus before a choice changes, so a focused EditText does
     * not keep the keyboard up. Does nothing when no view has focus.
     */
    private void clear_all_focus () {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Resets to the first package and day, clears both inputs and assumes a sponsor is needed
     * until the check answers. It then fires the balance (700) and sponsor (600/601) requests.
     * Only getSponsorData turns the progress overlay on, and only the sponsor reply's branch turns
     * it off, since the 700 branch never does.
     */
    private void init_package () {
        select_package_click(0);
        select_day_click(0);

        et_sponsor.setText("");
        et_pin.setText("");
        b_sponsor = false;

        sv_package.setVisibility(View.VISIBLE);
        ll_sponsor.setVisibility(View.VISIBLE);

        ll_buy_hs.setVisibility(View.GONE);
        ll_bonus_hs.setVisibility(View.GONE);

        getData();
        getSponsorData();
    }

    /**
     * Shows the purchase panel with the no-data text visible and the total row hidden until
     * replies arrive. hs_total fills the totals via 300, and getBuyData fills the list via 400 or
     * keeps the empty state via 401.
     */
    private void init_buy_hs () {
        sv_package.setVisibility(View.GONE);

        ll_buy_hs.setVisibility(View.VISIBLE);

        ll_buy_total.setVisibility(View.GONE);
        ll_bonus_hs.setVisibility(View.GONE);

        tv_buy_nodata.setVisibility(View.VISIBLE);

        hs_total();
        getBuyData();
    }

    /**
     * Bonus counterpart of init_buy_hs. The totals come from 300, and the list comes from 500, or
     * stays empty on 501.
     */
    private void init_bonus_hs () {
        sv_package.setVisibility(View.GONE);

        ll_buy_hs.setVisibility(View.GONE);
        ll_bonus_hs.setVisibility(View.VISIBLE);

        ll_bonus_total.setVisibility(View.GONE);
        tv_bonus_nodata.setVisibility(View.VISIBLE);

        hs_total();
        getBonusData();
    }

    /**
     * Checks exactly one of the seven level images and stores that level's amount string. For
     * example, index 3 checks iv_level3 and sets package_amount to 2000000. An index outside 0 to
     * 6 only clears focus and keeps the previous amount.
     */
    private void select_package_click (int index) {
        clear_all_focus();
        if (index == 0) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "100000";
        } else if (index == 1) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "200000";
        } else if (index == 2) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "1000000";
        } else if (index == 3) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "2000000";
        } else if (index == 4) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "3000000";
        } else if (index == 5) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_unchecked);
            package_amount = "5000000";
        } else if (index == 6) {
            iv_level0.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level1.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level2.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level3.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level4.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level5.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_level6.setImageResource(R.drawable.ic_radio_btn_checked);
            package_amount = "10000000";
        }
    }

    /**
     * Only index 0 is handled: it checks iv_time1 and sets deposit_day to 100. Any other index
     * keeps the previous value.
     */
    private void select_day_click (int index) {
        clear_all_focus();
        if (index == 0) {
            iv_time1.setImageResource(R.drawable.ic_radio_btn_checked);
            deposit_day = "100";
        }
    }

    /**
     * Rebuilds buy_list row by row from json_buy_list, copying the title, date, qty and period
     * strings unchanged. It then swaps the empty-state text for the list and total row.
     * json_buy_list must already be set by a 400 reply.
     */
    private void setBuyItem () {
        if(!buy_list.isEmpty()) {
            buy_list.clear();
        }

        Log.e("Staking buy size", Integer.toString(json_buy_list.size()));
        for (int i = 0; i < json_buy_list.size(); i++) {
            String date, qty, title, period;

            title = json_buy_list.get(i).title;
            date = json_buy_list.get(i).date;
            qty  = json_buy_list.get(i).qty;
            period = json_buy_list.get(i).period;

            buy_list.add(new StakingData(title, date, qty, period));
            Log.e("Staking buy i", Integer.toString(i));
        }

        tv_buy_nodata.setVisibility(View.GONE);
        ll_buy_total.setVisibility(View.VISIBLE);
        lv_buy.setVisibility(View.VISIBLE);
        buy_adapter.notifyDataSetChanged();
    }

    /**
     * Same flow as setBuyItem, fed from json_bonus_list after a 500 reply, except that each qty is
     * reformatted before display.
     */
    private void setBonusItem () {
        if(!bonus_list.isEmpty()) {
            bonus_list.clear();
        }

        Log.e("Staking bonus size", Integer.toString(json_bonus_list.size()));
        for (int i = 0; i < json_bonus_list.size(); i++) {
            String date, qty, title, period;

            title = json_bonus_list.get(i).title;
            date = json_bonus_list.get(i).date;
            // qty is parsed as a double and passed to util.MathRound with 0. A qty that is not a
            // number makes Double.parseDouble throw NumberFormatException.
            double qty_digit = Double.parseDouble(json_bonus_list.get(i).qty);
            qty  = util.MathRound(qty_digit, 0);
            period = json_bonus_list.get(i).period;

            bonus_list.add(new StakingData(title, date, qty, period));
            Log.e("Staking bonus i", Integer.toString(i));
        }

        tv_bonus_nodata.setVisibility(View.GONE);
        ll_bonus_total.setVisibility(View.VISIBLE);
        lv_bonus.setVisibility(View.VISIBLE);
        bonus_adapter.notifyDataSetChanged();
    }

    /**
     * Requests the user's balance, which is answered with code 700. It does not turn the progress
     * overlay on, and the 700 branch does not turn it off.
     */
    public void getData () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("staking getData", "start");

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        String url = "https://service-host.example/web/get_balance.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * Asks whether this user needs a sponsor, sending the user's own id under the key sponsor. A
     * 600 reply hides the sponsor row and a 601 reply shows it.
     */
    private void getSponsorData () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("staking getSponsorData", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("sponsor", id);
        values.put("deId", deId);

        String url = "https://service-host.example/web/sponsorbuy_check.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * Loads purchase history, answered with 400 when there are rows or 401 when there are none.
     */
    private void getBuyData () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("staking getBuyData", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        String url = "https://service-host.example/web/buy_history.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * Loads bonus history, answered with 500 when there are rows or 501 when there are none.
     */
    private void getBonusData () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("staking getBonusData", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        String url = "https://service-host.example/web/bonus_history.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * Checks input before buying: a sponsor is required only while b_sponsor is false, and the PIN
     * needs at least four characters. For example, an empty sponsor with b_sponsor false alerts
     * check_sponsor. With b_sponsor true and PIN 123 it alerts check_pin, and with PIN 1234 it
     * buys.
     */
    private void package_confirm () {
        String pin = et_pin.getText().toString();

        if (et_sponsor.length() == 0 && !b_sponsor) {
            String msg = getString(R.string.check_sponsor);
            util.funcAlert(this, msg, false, 0);
        } else if (pin.length() < 4) {
            String msg = getString(R.string.check_pin);
            util.funcAlert(this, msg, false, 0);
        } else {
            package_buy();
        }
    }

    /**
     * Submits the purchase with the chosen amount and day count. The reply is 200 on success, or
     * one of 102 to 105, which onPostExecute turns into alerts.
     */
    private void package_buy () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();
        String sponsor_id = et_sponsor.getText().toString();
        String pin = et_pin.getText().toString();

        Log.e("Staking package buy", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("pin", pin);
        values.put("amount", package_amount);
        // When b_sponsor is true the sponsor row is hidden, so an empty sponsor is sent even if
        // text remains in the field.
        if (b_sponsor) values.put("sponsor", "");
        else values.put("sponsor", sponsor_id);

        values.put("days", deposit_day);

        String url = "https://service-host.example/web/purchase_ok.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }

    /**
     * One-shot request task used by every server call. An AsyncTask instance can execute only
     * once, so each call site creates a new one.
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

            String result;
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            if (result == null) {
                Log.e("Staking Net", "connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A missing body and the literal text null are both treated as a failed connection.
            if (s==null || s.equals("null")) {
                Log.e("Staking Net", "connect error1");
                BaseApplication.getInstance().progressOFF();
                String msg = getString(R.string.error_connect);
                util.funcAlert(StakingActivity.this, msg, false, 0);
            }
            else {
                Log.e("Staking Net", s);

                String result = jsonParser.jsonParsing_Result(s);
                Log.e("Staking Net result ", result);
                if (result.equals("102")) {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_user);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                } else if (result.equals("103")) {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_balance);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                } else if (result.equals("104")) {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_pin);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                    // A rejected PIN clears the PIN field for re-entry. The 105 branch below
                    // clears the sponsor field the same way.
                    et_pin.setText("");
                } else if (result.equals("105")) {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_sponsor);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                    et_sponsor.setText("");
                } else if (result.contains("200")) {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.staking_succ);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                    // After a successful purchase the form is reset, and the balance and sponsor
                    // state are fetched again.
                    init_package();
                } else if (result.contains("300")) {
                    // Totals reply: data[0] is the purchase total and data[1] the bonus total.
                    // Each is parsed as a double and passed to util.MathRound with 0, and a
                    // non-numeric entry throws NumberFormatException.
                    String[] data = jsonParser.jsonParsing_Staking_total(s);
                    double buy_digit = Double.parseDouble(data[0]);
                    String buy = util.MathRound(buy_digit, 0);
                    tv_buy_total.setText(buy);
                    double bonus_digit = Double.parseDouble(data[1]);
                    String bonus = util.MathRound(bonus_digit, 0);
                    tv_bonus_total.setText(bonus);
                } else if (result.contains("400")) {
                    // json_buy_list is assigned before setBuyItem reads it, and the overlay is
                    // turned off only after the list is rebuilt.
                    json_buy_list = jsonParser.jsonParsing_Staking_HS(s);
                    setBuyItem();
                    BaseApplication.getInstance().progressOFF();
                } else if (result.equals("401")) {
                    BaseApplication.getInstance().progressOFF();
                    tv_buy_nodata.setVisibility(View.VISIBLE);
                    ll_buy_total.setVisibility(View.GONE);
                    lv_buy.setVisibility(View.GONE);
                } else if (result.contains("500")) {
                    json_bonus_list = jsonParser.jsonParsing_Staking_HS(s);
                    setBonusItem();
                    BaseApplication.getInstance().progressOFF();
                } else if (result.equals("501")) {
                    BaseApplication.getInstance().progressOFF();
                    tv_bonus_nodata.setVisibility(View.VISIBLE);
                    ll_bonus_total.setVisibility(View.GONE);
                    lv_bonus.setVisibility(View.GONE);
                } else if (result.contains("600")) {
                    // No sponsor needed: hides the row so package_confirm skips the sponsor check.
                    b_sponsor = true;
                    ll_sponsor.setVisibility(View.GONE);
                    BaseApplication.getInstance().progressOFF();
                } else if (result.equals("601")) {
                    b_sponsor = false;
                    ll_sponsor.setVisibility(View.VISIBLE);
                    BaseApplication.getInstance().progressOFF();
                } else if (result.contains("700")) {
                    CoinData data = jsonParser.jsonParsing_userBalance(s);
                    // BigDecimal keeps the balance string's digits as given instead of passing
                    // them through a double, so 12.50 shows as 12.50. A non-numeric balance throws
                    // NumberFormatException.
                    BigDecimal bd_point_balance = new BigDecimal(data.point_balance);
                    tv_balance.setText(bd_point_balance.toString());
                } else {
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_connect);
                    util.funcAlert(StakingActivity.this, msg, false, 0);
                }
            }
        }
    }

    /**
     * Requests both history totals, answered with 300. Like getData it leaves the progress overlay
     * untouched, and it is fired just before the list request in init_buy_hs and init_bonus_hs.
     */
    private void hs_total () {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Staking hs_total", "start");

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        String url = "https://service-host.example/web/buy_total.php";
        NetworkTask networkTask = new NetworkTask(url, values);
        networkTask.execute();
    }
}
