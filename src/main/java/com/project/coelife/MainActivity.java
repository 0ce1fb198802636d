/*
 * Runs the wallet home screen: it shows balances and their values for COE, point, BTC, ETH and
 * XRP, and opens other screens from the drawer and from buttons. onCreate loads balances once
 * through getData and starts a background thread whose messages make the main-thread handler call
 * setCharge every two minutes. getData and setCharge both post the stored id and deId to a server
 * endpoint through NetworkTask, whose onPostExecute branches on the parsed result code; code "700"
 * fills coinData and setData writes it to the views. Other screens reach this instance through the
 * static mContext to call reload, which refreshes balances 100 ms later.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * Set to the latest created instance in onCreate; PointHistoryActivity casts it to
     * MainActivity to call reload, so it must hold this activity type.
     */
    public static Context mContext;

    private CommonUtility util;
    private JsonParser jsonParser;
    /**
     * Null until the first "700" response; each such response replaces it before setData reads its
     * string fields.
     */
    private CoinData coinData;

    /**
     * Balance views show the amount rounded by MathRound; the matching rate views below show
     * balance times price rounded to 0 places.
     */
    private TextView coe_balance;
    private TextView point_balance;
    private TextView btc_balance;
    private TextView eth_balance;
    private TextView xrp_balance;
    private TextView coe_rate;
    private TextView point_rate;
    private TextView btc_rate;
    private TextView eth_rate;
    private TextView xrp_rate;

    private static Handler mHandler; // main화면에서 2분마다 setCharge를 호출하기 위한 핸들러
    /**
     * Sends the periodic messages to mHandler; started once in onCreate and interrupted in
     * onDestroy.
     */
    private Thread mThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // requireNonNull throws if no action bar is installed, which the setSupportActionBar call
        // just above provides.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Log.e("main", Locale.getDefault().toString());

        jsonParser  = new JsonParser();
        util        = new CommonUtility();
        // Must be set before any sub-screen opens, as those screens call reload through it.
        mContext    = this;

        coe_balance     = findViewById(R.id.main_tv_coe_balance);
        point_balance   = findViewById(R.id.main_tv_point_balance);
        btc_balance     = findViewById(R.id.main_tv_btc_balance);
        eth_balance     = findViewById(R.id.main_tv_eth_balance);
        xrp_balance     = findViewById(R.id.main_tv_xrp_balance);
        coe_rate        = findViewById(R.id.main_tv_coe_rate);
        point_rate      = findViewById(R.id.main_tv_point_rate);
        btc_rate        = findViewById(R.id.main_tv_btc_rate);
        eth_rate        = findViewById(R.id.main_tv_eth_rate);
        xrp_rate        = findViewById(R.id.main_tv_xrp_rate);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView nav = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        nav.setNavigationItemSelectedListener(this);


        // 2분마다 charge 요청을 수행하기 위한 핸들러 작성
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is built on the main thread in onCreate, so this runs there;
                // NetworkTask.execute inside setCharge has to be called from the main thread.
                setCharge();
            }
        };

        // onDestroy interrupts this thread and it ends, so each screen, also one recreated after a
        // configuration change, keeps one thread and one charge request every 2 minutes.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 예외가 발생해도 주기 요청을 계속 수행
                while (!isDestroyed()) {
                    // When sleep is interrupted, the exception is caught and the outer loop starts
                    // again unless the screen is destroyed. That sends another message at once and
                    // restarts the 2-minute wait.
                    try{
                        while (true){
                            // The message goes out before the first sleep, so setCharge also runs
                            // right after start, next to the getData call below.
                            mHandler.sendEmptyMessage(0);
                            Thread.sleep(120000); // 2분마다
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();


        // Shows the progress view and requests balances; the balance views stay unchanged until a
        // "700" response arrives.
        getData();  // 값 설정 함수
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThread.interrupt();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.e("main", "start");
        Intent intent;
        // Send and receive entries pass coin_type 0, the value the COE buttons in onClick use;
        // store and payment only show the not-ready toast, and an unmatched id falls through to
        // closing the drawer.
        switch (item.getItemId()){
            case R.id.nav_menu_send:
                intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("coin_type", 0);
                startActivity(intent);
                break;
            case R.id.nav_menu_recv:
                intent = new Intent(getApplicationContext(), ReceiveActivity.class);
                intent.putExtra("coin_type", 0);
                startActivity(intent);
                break;
            case R.id.nav_menu_pointswap:
                intent = new Intent(getApplicationContext(), PointSwapActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_point_send:
                intent = new Intent(getApplicationContext(), PointSendActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_coinhistory:
                intent = new Intent(getApplicationContext(), CoinHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_pointhistory:
                intent = new Intent(getApplicationContext(), PointHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_coinswap:
                intent = new Intent(getApplicationContext(), CoinSwapActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_store:
            case R.id.nav_menu_payment:
                Toast.makeText(this, getString(R.string.com_ready), Toast.LENGTH_SHORT).show();
                break;
            case R.id.nav_menu_info:
                intent = new Intent(getApplicationContext(), InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_menu_logout:
                // Logout opens the login screen and finishes this one. The poll thread ends when
                // it is destroyed.
                intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);


        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }
    
    /**
     * main화면의 송금, 입금, 스왑,등 버튼 클릭  리스너 설정
     * @param v : Button(main_btn_send, main_btn_recv, main_btn_pointswap)
     */
    public void onClick(View v) {

        Intent intent;
        // Paired ids share one case, so two buttons open the same screen; send and receive screens
        // get coin_type 0 from the coe buttons, 1 from btc, 2 from eth and 3 from xrp.
        switch (v.getId()) {
            // coe 송금화면 전환
            case R.id.main_btn_send:
            case R.id.main_btn_coe_send:
                intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("coin_type", 0);
                startActivity(intent);
                break;

            // coe 입금화면 전환
            case R.id.main_btn_recv:
            case R.id.main_btn_coe_recv:
                intent = new Intent(getApplicationContext(), ReceiveActivity.class);
                intent.putExtra("coin_type", 0);
                startActivity(intent);
                break;

            // Point 스왑화면 전환
            case R.id.main_btn_pointswap:
            case R.id.main_btn_point_swap:
                intent = new Intent(getApplicationContext(), PointSwapActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_point_send:
                intent = new Intent(getApplicationContext(), PointSendActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_coinhistory:
                intent = new Intent(getApplicationContext(), CoinHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_pointhistory:
                intent = new Intent(getApplicationContext(), PointHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_coinswap:
                intent = new Intent(getApplicationContext(), CoinSwapActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_staking:
                intent = new Intent(getApplicationContext(), StakingActivity.class);
                startActivity(intent);
                break;
            case R.id.main_btn_payment:
            case R.id.main_btn_shop:
            case R.id.main_btn_store:
                Toast.makeText(this, getString(R.string.com_ready), Toast.LENGTH_SHORT).show();
                break;
            case R.id.main_btn_friend:
                // 카카오톡으로 공유
                String donate_url = "http://play.google.com/store/apps/details?id=com.project.coelife"+"\n\n"+getString(R.string.join_sponsor)+" : "+BaseApplication.getInstance().getID();
                final Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, donate_url);
                // setPackage limits the share to that one app instead of showing a chooser.
                share_intent.setPackage("com.kakao.talk");
                startActivity(share_intent);

                break;
            case R.id.main_btn_btc_send:
                intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("coin_type", 1);
                startActivity(intent);
                break;
            case R.id.main_btn_btc_recv:
                intent = new Intent(getApplicationContext(), ReceiveActivity.class);
                intent.putExtra("coin_type", 1);
                startActivity(intent);
                break;
            case R.id.main_btn_eth_send:
                intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("coin_type", 2);
                startActivity(intent);
                break;
            case R.id.main_btn_eth_recv:
                intent = new Intent(getApplicationContext(), ReceiveActivity.class);
                intent.putExtra("coin_type", 2);
                startActivity(intent);
                break;
            case R.id.main_btn_xrp_send:
                intent = new Intent(getApplicationContext(), SendActivity.class);
                intent.putExtra("coin_type", 3);
                startActivity(intent);
                break;
            case R.id.main_btn_xrp_recv:
                intent = new Intent(getApplicationContext(), ReceiveActivity.class);
                intent.putExtra("coin_type", 3);
                startActivity(intent);
                break;
        }
    }




    /**
     * coinData 값을 받아서 화면에 출력
     */
    private void setData(){
        // Each of the ten coinData fields must be a numeric string, as Double.parseDouble throws
        // otherwise; coin balances keep 4 places.
        String coe_balance_str = util.MathRound(Double.parseDouble(coinData.coe_balance), 4);
        coe_balance.setText(coe_balance_str);

        // Rate is balance times price, e.g. a coe_balance of "12.5" and a coe_price of "300" give
        // 3750.0, which MathRound formats with 0 places.
        double coe_rate_double = Double.parseDouble(coinData.coe_balance) * Double.parseDouble(coinData.coe_price);
        String coe_rate_str = util.MathRound(coe_rate_double, 0);
        coe_rate.setText(coe_rate_str);

        // Point balance uses 0 places, unlike the coin balances.
        String point_balance_str = util.MathRound(Double.parseDouble(coinData.point_balance),0);
        point_balance.setText(point_balance_str);

        double point_rate_double = Double.parseDouble(coinData.point_balance) * Double.parseDouble(coinData.point_price);
        String point_rate_str = util.MathRound(point_rate_double, 0);
        point_rate.setText(point_rate_str);

        String btc_balance_str = util.MathRound(Double.parseDouble(coinData.btc_balance), 4);
        btc_balance.setText(btc_balance_str);

        double btc_rate_double = Double.parseDouble(coinData.btc_balance) * Double.parseDouble(coinData.btc_price);
        String btc_rate_str = util.MathRound(btc_rate_double, 0);
        btc_rate.setText(btc_rate_str);

        String eth_balance_str = util.MathRound(Double.parseDouble(coinData.eth_balance), 4);
        eth_balance.setText(eth_balance_str);

        double eth_rate_double = Double.parseDouble(coinData.eth_balance) * Double.parseDouble(coinData.eth_price);
        String eth_rate_str = util.MathRound(eth_rate_double, 0);
        eth_rate.setText(eth_rate_str);

        String xrp_balance_str = util.MathRound(Double.parseDouble(coinData.xrp_balance), 4);
        xrp_balance.setText(xrp_balance_str);

        double xrp_rate_double = Double.parseDouble(coinData.xrp_balance) * Double.parseDouble(coinData.xrp_price);
        String xrp_rate_str = util.MathRound(xrp_rate_double, 0);
        xrp_rate.setText(xrp_rate_str);
    }

    /**
     * 서버에 charge 요청을 보내는 함수
     */
    public void setCharge(){

        // Called from mHandler every two minutes. No progress view is opened here, so a "800"
        // answer is dropped quietly, while a connection error or an unhandled code still raises
        // the error alert and calls progressOFF.
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("main setCharge", "start");
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);
        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/charge.php", values);
        networkTask.execute();
    }

    /**
     * 서브화면에서 돌아왔을 때 잔고 체크 기능을 0.1초 뒤에 수행
     */
    public void reload(){

        // Called by sub-screens as they finish; the new Handler binds to the calling thread's
        // Looper, which must be the main thread since getData shows a progress view and runs
        // NetworkTask.execute.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100); // 딜레이 타임 조절
    }

    /**
     * 잔고 체크기능 서버 요청하는 함수
     */
    public void getData(){

        // id , 기기정보
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("main getData", "start");
        // Every onPostExecute branch except "800" calls progressOFF, so the progress view closes
        // on success, error and user mismatch alike.
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("deId", deId);

        NetworkTask networkTask = new NetworkTask("https://api.wallet.example/web/get_balance.php", values);
        networkTask.execute();
    }


    /**
     * 잔고 체크 및 charge 요청을 http통신하는 AsyncTask
     */
    private class NetworkTask extends AsyncTask<Void, Void, String> {

        /**
         * url and values stay fixed per task; each request builds a new NetworkTask, since an
         * AsyncTask can run only once.
         */
        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result; //응답 결과를 저장할 변수
            // Runs on a worker thread; request returns the response body or null, and either is
            // passed unchanged to onPostExecute.
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection(); // network로 실제 데이터 주고 받기

            // 서버로  값을 보내고 받을 응답 값을 result에 저장
            result = requestHttpConnection.request(url, values); //해당 URL로 부터 결과물을 얻어온다.

            // Only logged here; the null still reaches onPostExecute, which shows the alert.
            if (result == null) {
                Log.e("main Net", "connect error");
            }

            return result;
        }//doInBackground 끝

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Both a null result and the literal text "null" count as a connection failure and
            // show the error_connect alert.
            String result_code;

            //doInBackground()로 부터 리턴된 값이 onPostExecute()의 매개변수로 넘어오므로 result를 출력한다.
            if(result == null || result.equals("null")){
                Log.e("main Net", "connect error1");
                BaseApplication.getInstance().progressOFF();
                String msg = getString(R.string.error_connect);
                util.funcAlert(MainActivity.this, msg, false, 0);
            }
            else {
                Log.e("main Net", result);

                // Only the parsed result code picks the branch, so a balance response and a charge
                // response are told apart by code, not by which URL was called.
                result_code = jsonParser.jsonParsing_Result(result);
                Log.e("main Net result ", result_code);

                // Default is listed first but only runs for codes with no case of their own; Java
                // switch matching ignores case order.
                switch (result_code) {

                    default:    // 처리 미결
                        BaseApplication.getInstance().progressOFF();
                        String msg = getString(R.string.error_connect);
                        util.funcAlert(MainActivity.this, msg, false, 0);
                        break;

                    case "700": // 성공
                        // DB작업 성공
                        coinData = jsonParser.jsonParsing_userBalance(result);
                        setData();
                        BaseApplication.getInstance().progressOFF();
                        break;

                    // Code "800" changes nothing on screen and leaves the progress state as it is.
                    case "800": // 별도 처리 없음
                        break;

                    case "102":     // 유저 정보 불일치
                        BaseApplication.getInstance().progressOFF();
                        // msg was declared in the default case; it is in scope for the whole
                        // switch block but not initialised when jumping here, hence the plain
                        // assignment.
                        msg = getString(R.string.error_user);
                        util.funcAlert(MainActivity.this, msg, false, 0);
                        break;
                }
            }
        }
    }
}
