/*
 * Shows a user's swap history in two lists, point and COE, chosen by tab. Each tab selection first
 * switches to the empty-data view and then, for positions 0 and 1, posts id, deId and a type of
 * "point" or "coe" to the same history endpoint through NetworkTask. onPostExecute branches on the
 * response code: "300" and "400" parse entries into json_point_list or json_coe_list, and
 * setPointItem or setCoeItem rebuild the display list, switch visibility and refresh the adapter,
 * while "301" shows the empty view. Leaving by back or the toolbar home button calls reload on the
 * main screen so its balances refresh.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.project.coelife.listitem.PointSwapHsAdapter;
import com.project.coelife.listitem.PointSwapHsData;
import com.project.coelife.listitem.PointSwapHsJsonData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PointHistoryActivity extends AppCompatActivity {

    private CommonUtility util;
    private JsonParser jsonParser;

    /**
     * The lists below are cleared and refilled in place before the adapter is notified; the list
     * objects given to the adapters in onCreate are never replaced.
     */
    private PointSwapHsAdapter point_adapter;
    private PointSwapHsAdapter coe_adapter;
    private List<PointSwapHsData> point_list;
    private List<PointSwapHsData> coe_list;
    /**
     * Parsed entries from the latest "300" or "400" response; only set there, right before the
     * matching set...Item method reads them.
     */
    private List<PointSwapHsJsonData> json_point_list;
    private List<PointSwapHsJsonData> json_coe_list;

    private ListView lv_point;
    private ListView lv_coe;
    private ListView lv_send;
    private LinearLayout ll_item_title;
    private LinearLayout ll_swap;
    private LinearLayout ll_send;
    private TextView tv_emptydata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        // 리스트 뷰와 연동
        lv_point = findViewById(R.id.poinths_lv_point);
        point_list = new ArrayList<>();
        point_adapter = new PointSwapHsAdapter(this, point_list);
        lv_point.setAdapter(point_adapter);

        // 리스트 뷰와 연동
        lv_coe = findViewById(R.id.poinths_lv_coin);
        coe_list = new ArrayList<>();
        coe_adapter= new PointSwapHsAdapter(this, coe_list);
        lv_coe.setAdapter(coe_adapter);

        // 리스트 뷰와 연동
        lv_send = findViewById(R.id.poinths_lv_send);

        // 레이아웃 객체 연동
        ll_item_title = findViewById(R.id.poinths_ll_item_title);
        ll_swap = findViewById(R.id.poinths_ll_swap);
        ll_send = findViewById(R.id.poinths_ll_send);

        // 기타 객체 연동
        tv_emptydata = findViewById(R.id.poinths_tv_nodata);

        // 상단 toolbar 설정
        Toolbar toolbar = findViewById(R.id.sub_toolbar) ;
        setSupportActionBar(toolbar) ;

        ActionBar abs = getSupportActionBar() ;
        abs.setDisplayShowTitleEnabled(false) ;


        TabLayout tabLayout = findViewById(R.id.poinths_tl_tabs);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions 0 and 1 request point and coe history; position 2 only resets to the
                // empty view. Each case shows the empty view first, so old rows disappear until a
                // response fills a list.
                switch (tab.getPosition()){
                        case 0:
                            Log.e("poinths tabLayout", "0");
                            setVisibility(0);
                            getPointData();
                            break;
                        case 1:
                            Log.e("poinths tabLayout", "1");
                            setVisibility(0);
                            getCoeData();
                            break;
                        case 2:
                            Log.e("poinths tabLayout", "2s");
                            setVisibility(0);
                            break;
                    }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so it sends no new request.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first load is done directly for the point history rather than through the tab
        // listener.
        setVisibility(0);
        getPointData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // mContext must hold a MainActivity instance for this cast; reload refreshes balances
        // there 100 ms later.
        MainActivity mainActivity = (MainActivity)MainActivity.mContext;
        mainActivity.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar home button does the same as back: finish and refresh the main screen.
        if (menuItem.getItemId() == android.R.id.home) {

            finish();
            MainActivity mainActivity = (MainActivity)MainActivity.mContext;
            mainActivity.reload();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * kind에 따라 화면 구성 전환
     * 데이터가 없는 경우(0) : 데이터가 없다고 알리는 텍스트만 출력
     */
    public void setVisibility(int kind){

        // Kind 0 shows only the empty text, 1 the point list, 2 the coe list, 3 the send area; any
        // other value changes nothing.
        switch (kind){

            case 0:     // 데이터가 없는 경우
                tv_emptydata.setVisibility(View.VISIBLE);
                ll_swap.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_item_title.setVisibility(View.GONE);
                lv_point.setVisibility(View.GONE);
                lv_coe.setVisibility(View.GONE);
                lv_send.setVisibility(View.GONE);
                break;
            case 1:
                tv_emptydata.setVisibility(View.GONE);
                ll_swap.setVisibility(View.VISIBLE);
                ll_send.setVisibility(View.GONE);
                ll_item_title.setVisibility(View.VISIBLE);
                lv_point.setVisibility(View.VISIBLE);
                lv_coe.setVisibility(View.GONE);
                lv_send.setVisibility(View.GONE);
                break;
            case 2:
                tv_emptydata.setVisibility(View.GONE);
                ll_swap.setVisibility(View.VISIBLE);
                ll_send.setVisibility(View.GONE);
                ll_item_title.setVisibility(View.VISIBLE);
                lv_point.setVisibility(View.GONE);
                lv_coe.setVisibility(View.VISIBLE);
                lv_send.setVisibility(View.GONE);
                break;
            case 3:
                tv_emptydata.setVisibility(View.GONE);
                ll_swap.setVisibility(View.GONE);
                ll_send.setVisibility(View.VISIBLE);
                ll_item_title.setVisibility(View.VISIBLE);
                lv_point.setVisibility(View.GONE);
                lv_coe.setVisibility(View.GONE);
                lv_send.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 서버에서 받은 데이터를 point_list에 담고 listView를 갱신하는 함수
     */

    private void setPointItem(){

        // Cleared in place so the adapter's list object stays the same; an empty list skips the
        // clear.
        if(!point_list.isEmpty()) point_list.clear();

        Log.e("poinths setPointItem", "size"+ json_point_list.size());

        for(int i=0; i < json_point_list.size(); i++){

            String time     = json_point_list.get(i).date;
            // Amount is mqty rounded to 4 places, a space and mtype in upper case; e.g. mqty
            // "1500" and mtype "point" give MathRound(1500.0, 4) followed by " POINT". mqty and
            // sqty must be numeric strings for parseDouble.
            String amount   = util.MathRound(Double.parseDouble(json_point_list.get(i).mqty),4)+" "
                    + json_point_list.get(i).mtype.toUpperCase();
            String changed  = util.MathRound(Double.parseDouble(json_point_list.get(i).sqty),4)+" "
                    + json_point_list.get(i).stype.toUpperCase();

            PointSwapHsData data = new PointSwapHsData(time, amount, changed);
            point_list.add(data);
            Log.e("poinths setPointItem", "i" + i);
        }
        // Visibility switches to the point list before the adapter is notified of the new rows.
        setVisibility(1);
        point_adapter.notifyDataSetChanged();
    }

    private void setCoeItem(){

        // Same steps as setPointItem but on the coe list, ending with visibility kind 2.
        if(!coe_list.isEmpty()) coe_list.clear();

        Log.e("poinths setCoeItem", "size"+ json_coe_list.size());

        for(int i=0; i < json_coe_list.size(); i++){

            String time = json_coe_list.get(i).date;
            String amount = util.MathRound(Double.parseDouble(json_coe_list.get(i).mqty),4)+" "
                    + json_coe_list.get(i).mtype.toUpperCase();
            String changed = util.MathRound(Double.parseDouble(json_coe_list.get(i).sqty),4)+" "
                    + json_coe_list.get(i).stype.toUpperCase();

            PointSwapHsData data = new PointSwapHsData(time, amount, changed);
            coe_list.add(data);
            Log.e("poinths setCoeItem", "i" + i);
        }
        setVisibility(2);
        coe_adapter.notifyDataSetChanged();
    }

    /**
     * 서버에서 Point 스왑 히스토리 받아오는 함수
     */
    public void getPointData(){

        // id , 기기정보
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();
        // The type field tells the server which history to return; getCoeData posts "coe" to the
        // same endpoint.
        String type = "point";

        Log.e("poinths getRecvData", "start");
        // The progress view opened here is closed by every branch of onPostExecute.
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", type);

        // The reply code, 300 for point or 400 for coe, decides which list is filled; if tabs
        // change fast, each response still fills its own list, and the last one to arrive decides
        // which list is visible.
        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/point_history.php", values);
        networkTask.execute();
    }

    public void getCoeData(){

        // id , 기기정보
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();
        String type = "coe";

        Log.e("poinths getSendData", "start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        values.put("type", type);

        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/point_history.php", values);
        networkTask.execute();
    }


    /**
     * 페이지에서 사용하는 http통신 AsyncTask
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

            String result; //응답 결과를 저장할 변수
            // Runs on a worker thread; a null from request reaches onPostExecute, which shows the
            // connection alert.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection(); // network로 실제 데이터 주고 받기

            // 서버로  값을 보내고 받을 응답 값을 result에 저장
            result = requestHttpConnection.request(url, values); //해당 URL로 부터 결과물을 얻어온다.

            if (result == null) {
                Log.e("poinths Net", "connect error");
            }

            return result;
        }//doInBackground 끝

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // A null result and the literal text "null" are both handled as a connection failure.
            String result_code;

            //doInBackground()로 부터 리턴된 값이 onPostExecute()의 매개변수로 넘어오므로 result를 출력한다.
            if(result == null || result.equals("null")){
                Log.e("poinths Net", "connect error1");

                BaseApplication.getInstance().progressOFF();

                String msg = getString(R.string.error_connect);
                util.funcAlert(PointHistoryActivity.this, msg, false, 0);
            }
            else {

                Log.e("poinths hs Net", result);

                result_code = jsonParser.jsonParsing_Result(result);
                Log.e("poinths Net result ", result_code);

                // Default runs only for codes with no matching case, though it is listed first.
                switch (result_code) {

                    default:    // 처리 미결
                        BaseApplication.getInstance().progressOFF();
                        String msg = getString(R.string.error_connect);
                        util.funcAlert(PointHistoryActivity.this, msg, false, 0);
                        break;

                    // Point history rows are parsed and shown in lv_point, then the progress view
                    // closes.
                    case "300": // point 내역 : 성공
                        json_point_list = jsonParser.jsonParsing_PointSwap_HS(result);
                        setPointItem();
                        BaseApplication.getInstance().progressOFF();
                        break;

                    // Coe history rows are parsed and shown in lv_coe, then the progress view
                    // closes.
                    case "400": // coe 내역 : 성공
                        json_coe_list = jsonParser.jsonParsing_PointSwap_HS(result);
                        setCoeItem();
                        BaseApplication.getInstance().progressOFF();
                        break;

                    // No rows: the progress view closes and only the empty text stays visible,
                    // whichever tab asked.
                    case "301": // 데이터가 없음
                        BaseApplication.getInstance().progressOFF();
                        setVisibility(0);
                        break;

                    case "102":     // 유저 정보 불일치
                        BaseApplication.getInstance().progressOFF();
                        // msg comes from the default case's declaration, which is in scope across
                        // the switch block, so it is assigned here, not redeclared.
                        msg = getString(R.string.error_user);
                        util.funcAlert(PointHistoryActivity.this, msg, false, 0);
                        break;
                }
            }
        }
    }
}
