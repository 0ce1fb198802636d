/*
 * Shows a user's coin history in three tabs (received, sent and swapped), each backed by its own
 * ListView, list and adapter. Selecting a tab, or entering the screen for the first one, posts the
 * user's id, deId and a type of "recv", "send" or "swap" to one history endpoint through a fresh
 * NetworkTask while the progress overlay is shown. The result code in the reply, not the selected
 * tab, decides which JSON list is parsed and which setXxxItem method rebuilds its display list and
 * reveals its panel. Leaving the screen asks MainActivity, through its static mContext, to reload.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.project.coelife.listitem.CoinRecvHsAdapter;
import com.project.coelife.listitem.CoinRecvHsData;
import com.project.coelife.listitem.CoinRecvHsJsonData;
import com.project.coelife.listitem.CoinSendHsAdapter;
import com.project.coelife.listitem.CoinSendHsData;
import com.project.coelife.listitem.CoinSendHsJsonData;
import com.project.coelife.listitem.CoinSwapHsAdapter;
import com.project.coelife.listitem.CoinSwapHsData;
import com.project.coelife.listitem.CoinSwapHsJsonData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each tab has a json_* list of parsed server rows and a *_list of formatted rows shared by
 * reference with its adapter. The adapter sees changes only after notifyDataSetChanged.
 */
public class CoinHistoryActivity extends AppCompatActivity {
    private LinearLayout ll_recv, ll_send, ll_swap;
    private ListView lv_recv, lv_send, lv_swap;
    private List<CoinRecvHsData> recv_list;
    private List<CoinSendHsData> send_list;
    private List<CoinSwapHsData> swap_list;
    /**
     * These stay null until a reply with the matching code arrives, so setRecvItem, setSendItem
     * and setSwapItem may run only after the assignment in onPostExecute.
     */
    private List<CoinRecvHsJsonData> json_recv_list;
    private List<CoinSendHsJsonData> json_send_list;
    private List<CoinSwapHsJsonData> json_swap_list;
    private CoinRecvHsAdapter recv_adapter;
    private CoinSendHsAdapter send_adapter;
    private CoinSwapHsAdapter swap_adapter;
    private CommonUtility util;
    private JsonParser jsonParser;
    private TextView tv_emptydata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_history);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        ll_recv = findViewById(R.id.coinhs_ll_recv);
        lv_recv = findViewById(R.id.coinhs_lv_recv);
        // The same list instance is handed to the adapter and later cleared and refilled in place;
        // assigning a new ArrayList to the field would detach it from the adapter.
        recv_list = new ArrayList<>();
        recv_adapter = new CoinRecvHsAdapter(this, recv_list);
        lv_recv.setAdapter(recv_adapter);

        ll_send = findViewById(R.id.coinhs_ll_send);
        lv_send = findViewById(R.id.coinhs_lv_send);
        send_list = new ArrayList<>();
        send_adapter = new CoinSendHsAdapter(this, send_list);
        lv_send.setAdapter(send_adapter);

        ll_swap = findViewById(R.id.coinhs_ll_swap);
        lv_swap = findViewById(R.id.coinhs_lv_swap);
        swap_list = new ArrayList<>();
        swap_adapter = new CoinSwapHsAdapter(this, swap_list);
        lv_swap.setAdapter(swap_adapter);

        tv_emptydata = findViewById(R.id.coinhs_tv_nodata);

        setSupportActionBar(findViewById(R.id.sub_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TabLayout tabLayout = findViewById(R.id.coinhs_tl_tabs);
        // Only selection triggers a request; onTabReselected does nothing, so tapping the current
        // tab again does not refresh it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0: //..입금
                        Log.e("coinhs tabLayout", "0");
                        // Showing the no-data text first hides the previous tab's panel while the
                        // request is in flight; a reply with rows then switches to the matching
                        // panel.
                        setVisibility(0);
                        getRecvData();
                        break;
                    case 1: //..출금
                        Log.e("coinhs tabLayout", "1");
                        setVisibility(0);
                        getSendData();
                        break;
                    case 2: //..전환
                        Log.e("coinhs tabLayout", "2");
                        setVisibility(0);
                        getSwapData();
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

        //데이터 조회
        setVisibility(0);
        // Loads received history on entry, the same request that tab position 0 makes.
        getRecvData();
    }

    @Override
    public void onBackPressed() {

        // After finishing, MainActivity.mContext is cast to MainActivity and told to reload, so
        // that field must hold a live MainActivity whenever this screen closes.
        super.onBackPressed();
        finish();

        ((MainActivity) MainActivity.mContext).reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            //toolbar menu back button
            case android.R.id.home:
                // The toolbar home button does what onBackPressed does: it finishes, asks
                // MainActivity to reload, and returns true to mark the event handled.
                finish();
                ((MainActivity) MainActivity.mContext).reload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * kind 0 shows only the no-data text, 1 the received panel, 2 sent and 3 swap; any other value
     * leaves visibility unchanged. Each kind for a panel is one more than its tab position.
     */
    public void setVisibility(int kind){
        switch(kind) {
            case 0: //데이터 없음
                tv_emptydata.setVisibility(View.VISIBLE);
                ll_recv.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_swap.setVisibility(View.GONE);

                break;
            case 1: //..입금
                tv_emptydata.setVisibility(View.GONE);
                ll_recv.setVisibility(View.VISIBLE);
                ll_send.setVisibility(View.GONE);
                ll_swap.setVisibility(View.GONE);

                break;
            case 2: //..출금
                tv_emptydata.setVisibility(View.GONE);
                ll_recv.setVisibility(View.GONE);
                ll_send.setVisibility(View.VISIBLE);
                ll_swap.setVisibility(View.GONE);

                break;
            case 3: //..전환
                tv_emptydata.setVisibility(View.GONE);
                ll_recv.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_swap.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Rebuilds recv_list from json_recv_list, keeping type, date and state as they are. qty is
     * parsed as a double and passed to util.MathRound with 4; for example "12.5" becomes 12.5
     * before formatting. A qty that is not a number makes parseDouble throw NumberFormatException,
     * which nothing here catches. An empty JSON list still switches to the received panel, which
     * then shows no rows.
     */
    private void setRecvItem(){
        // Clearing in place keeps the adapter's reference valid; the isEmpty check only skips
        // clearing a list that is already empty.
        if(!recv_list.isEmpty()){
            recv_list.clear();
        }

        Log.e("coinhs recv", "size"+json_recv_list.size());
        for(int i=0;i<json_recv_list.size();i++) {
                String _type = json_recv_list.get(i).type;
                String _date = json_recv_list.get(i).date;
                double _temp = Double.parseDouble(json_recv_list.get(i).qty);
                String _qty = util.MathRound(_temp, 4);
                String _state = json_recv_list.get(i).state;

                CoinRecvHsData data = new CoinRecvHsData(_type, _date, _qty, _state);
                recv_list.add(data);

            Log.e("coinhs recv", "i"+i);
        }

        setVisibility(1);
        recv_adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild for sent rows, which also carry addr; the constructor takes addr before qty,
     * not in the order they are read.
     */
    private void setSendItem(){
        if(!send_list.isEmpty()){
            send_list.clear();
        }

        Log.e("coinhs send", "size"+json_send_list.size());
        for(int i=0;i<json_send_list.size();i++) {
            String _type = json_send_list.get(i).type;
            String _date = json_send_list.get(i).date;
            double _temp = Double.parseDouble(json_send_list.get(i).qty);
            String _qty = util.MathRound(_temp, 4);
            String _addr = json_send_list.get(i).addr;
            String _state = json_send_list.get(i).state;

            CoinSendHsData data = new CoinSendHsData(_type, _date, _addr, _qty, _state);
            send_list.add(data);

            Log.e("coinhs send", "i"+i);
        }

        setVisibility(2);
        send_adapter.notifyDataSetChanged();
    }

    /**
     * Swap rows show two amounts. Each is formatted and then followed by a space and its
     * upper-cased type; for example mqty "3" with mtype "abc" gives the MathRound text for 3.0
     * followed by " ABC". A null mtype or stype throws NullPointerException at toUpperCase.
     */
    private void setSwapItem(){
        if(!swap_list.isEmpty()){
            swap_list.clear();
        }

        Log.e("coinhs swap", "size"+json_swap_list.size());
        for(int i=0;i<json_swap_list.size();i++) {
            String _type = json_swap_list.get(i).type;
            String _date = json_swap_list.get(i).date;
            double _temp = Double.parseDouble(json_swap_list.get(i).mqty);
            String _mqty = util.MathRound(_temp, 4) + " " + json_swap_list.get(i).mtype.toUpperCase();
            // _temp is reused for the second amount, so the first must already have been turned
            // into _mqty.
            _temp = Double.parseDouble(json_swap_list.get(i).sqty);
            String _sqty = util.MathRound(_temp, 4) + " " + json_swap_list.get(i).stype.toUpperCase();

            CoinSwapHsData data = new CoinSwapHsData(_type, _date, _mqty, _sqty);
            swap_list.add(data);

            Log.e("coinhs swap", "i"+i);
        }

        setVisibility(3);
        swap_adapter.notifyDataSetChanged();
    }

    /**
     * id and deId come from the application singleton and identify the user to the server. The
     * three fetch methods differ only in the type value and the log tag.
     */
    public void getRecvData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("coinhs getRecvData", "start");
        // Every path through onPostExecute, errors included, turns this overlay off again.
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", "recv");

        // A new task is built per request because an AsyncTask instance can execute only once.
        NetworkTask networkTask = new NetworkTask("https://wallet.example/web/coin_history.php", values);
        networkTask.execute();
    }

    public void getSendData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("coinhs getSendData", "start");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", "send");

        NetworkTask networkTask = new NetworkTask("https://wallet.example/web/coin_history.php", values);
        networkTask.execute();
    }

    public void getSwapData() {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("coinhs getSwapData", "start");
        BaseApplication.getInstance().progressON(this);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", "swap");

        NetworkTask networkTask = new NetworkTask("https://wallet.example/web/coin_history.php", values);
        networkTask.execute();
    }

    /**
     * doInBackground runs the blocking HTTP call off the main thread. onPostExecute runs on the
     * main thread, so it may touch views and the lists.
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
            result = requestHttpConnection.request(url, values);

            // A null result is only logged here; onPostExecute handles it the same way as the
            // literal string "null".
            if (result == null) {
                Log.e("coinhs Net", "connect error");
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Three failure outcomes (null, the text "null", or an unknown result code) each hide
            // the overlay and show the connect-error alert.
            if (s != null) {
                if(s.equals("null")){
                    Log.e("coinhs Net", "connect error1");
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_connect);
                    util.funcAlert(CoinHistoryActivity.this, msg, false, 0);
                }else{
                    Log.e("coinhs hs Net", s);
                    // The result code is read from the whole body first, then the matching list
                    // parser reads the same body again.
                    String result = jsonParser.jsonParsing_Result(s);
                    Log.e("coinhs Net result ", result);

                    // 102 is a user error, 300 and 301 are received history with and without rows,
                    // 400 is sent and 500 is swap. Only received history has a no-data code here;
                    // any other code falls to default.
                    switch (result) {
                        case "102": //user
                            BaseApplication.getInstance().progressOFF();
                            String msg102 = getString(R.string.error_user);
                            util.funcAlert(CoinHistoryActivity.this, msg102, false, 0);
                            break;

                        case "300": //recv
                            // The list is built before progressOFF, so the overlay stays up while
                            // rows are formatted.
                            json_recv_list = jsonParser.jsonParsing_CoinRecv_HS(s);
                            setRecvItem();
                            BaseApplication.getInstance().progressOFF();
                            break;

                        case "301": //recv -nodata
                            BaseApplication.getInstance().progressOFF();
                            setVisibility(0);
                            break;

                        case "400": //send
                            json_send_list = jsonParser.jsonParsing_CoinSend_HS(s);
                            setSendItem();
                            BaseApplication.getInstance().progressOFF();
                            break;

                        case "500": //swap
                            json_swap_list = jsonParser.jsonParsing_CoinSwap_HS(s);
                            setSwapItem();
                            BaseApplication.getInstance().progressOFF();
                            break;

                        default:
                            BaseApplication.getInstance().progressOFF();
                            String msgN = getString(R.string.error_connect);
                            util.funcAlert(CoinHistoryActivity.this, msgN, false, 0);
                    }
                }
            }else{
                Log.e("coinhs Net", "connect error1");
                BaseApplication.getInstance().progressOFF();
                String msgN = getString(R.string.error_connect);
                util.funcAlert(CoinHistoryActivity.this, msgN, false, 0);
            }
        }
    }
}
