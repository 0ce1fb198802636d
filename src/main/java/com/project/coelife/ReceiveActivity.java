/*
 * Shows a receiving address and its QR code for one of four coins, picked through four check
 * images. onCreate reads the starting coin index from the intent, draws it from the initial
 * CoinData whose fields are all "0", and calls getData. getData sends the stored id and deId in a
 * background request. When the reply's result code contains "700", the parsed data replaces
 * coinData and the starting coin is redrawn. Later taps read whatever coinData holds at that
 * moment. Leaving by back or by the toolbar home button finishes the activity and asks
 * MainActivity to reload.
 */
package com.project.coelife;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.project.coelife.listitem.CoinData;
import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

public class ReceiveActivity extends AppCompatActivity {

    private ImageView iv_coe, iv_btc, iv_eth, iv_xrp;
    private ImageView qrcode;
    private TextView address;

    private CommonUtility util;

    /**
     * Every field starts as "0", so the first select_coin_click in onCreate has a non-null string
     * to show. It shows "0" and a QR code of "0" until the reply arrives.
     */
    private CoinData coinData = new CoinData("0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0");

    /**
     * Index 0 to 3 for coe, btc, eth and xrp. The network reply redraws this coin, not the one the
     * user may have tapped while loading. Any other value leaves the screen unchanged.
     */
    private int init_coin_type;

    private JsonParser jsonParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recv);

        jsonParser = new JsonParser();
        util = new CommonUtility();
        address = findViewById(R.id.recv_tv_address);
        qrcode = findViewById(R.id.recv_iv_qrcode);

        iv_coe = findViewById(R.id.recv_iv_check_coe);
        iv_btc = findViewById(R.id.recv_iv_check_btc);
        iv_eth = findViewById(R.id.recv_iv_check_eth);
        iv_xrp = findViewById(R.id.recv_iv_check_xrp);


        // The intent must carry extras, or getExtras() returns null here. A missing "coin_type"
        // key gives 0, which selects coe.
        init_coin_type = getIntent().getExtras().getInt("coin_type");

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // 투롭바 title 미표시


        // getData only starts an asynchronous request, so the next line draws the all-"0" data at
        // once. onPostExecute redraws once real data is parsed.
        getData();
        select_coin_click(init_coin_type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Casts the static MainActivity.mContext, so it must hold a MainActivity when this runs.
        // reload is called after finish has been requested.
        MainActivity mainActivity = (MainActivity) MainActivity.mContext;
        mainActivity.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            MainActivity mainActivity = (MainActivity) MainActivity.mContext;
            mainActivity.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each coin row to the index that select_coin_click expects: coe 0, btc 1, eth 2, xrp 3.
     * The copy button goes to Address_copy, and any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recv_check_coe:
                select_coin_click(0);
                break ;
            case R.id.recv_check_btc:
                select_coin_click(1);
                break ;
            case R.id.recv_check_eth:
                select_coin_click(2);
                break ;
            case R.id.recv_check_xrp:
                select_coin_click(3);
                break ;
            case R.id.recv_btn_copy:
                Address_copy();
                break;

        }
    }

    // 코인선택 체크

    private void select_coin_click(int value)
    {
        // Each branch marks exactly one image checked and resets the other three. It then sends
        // the same coinData address to both the TextView and setQRcode, so the text and the QR
        // code always match.
        if(value == 0)
        {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            address.setText(coinData.coe_address);
            setQRcode(coinData.coe_address);
        }
        else if(value == 1)
        {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            address.setText(coinData.btc_address);
            setQRcode(coinData.btc_address);

        }
        else if(value == 2)
        {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_checked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_unchecked);

            address.setText(coinData.eth_address);
            setQRcode(coinData.eth_address);
        }
        else if(value == 3)
        {
            iv_coe.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_btc.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_eth.setImageResource(R.drawable.ic_radio_btn_unchecked);
            iv_xrp.setImageResource(R.drawable.ic_radio_btn_checked);

            address.setText(coinData.xrp_address);
            setQRcode(coinData.xrp_address);
        }
    }

    /**
     * Copies the TextView's current text rather than reading coinData. Before the reply arrives,
     * it therefore copies "0".
     */
    public void Address_copy()
    {
        // 클립보드 매니저
        String msg = address.getText().toString();

        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // 복사 데이터를 클립보드 매니저에 등록
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Address",msg));
        // 알람

        String alert = getString(R.string.recv_copy_succ);
        util.funcAlert(this,alert,false,0);
    }

    public void setQRcode(String str)
    {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        // An encoding failure, such as an empty address, clears the QR code, so that no other
        // coin's code stays on screen.
        try{
            // Encodes the string into a 600 by 600 module matrix. BarcodeEncoder then renders that
            // matrix as a bitmap.
            BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrcode.setImageBitmap(bitmap);
        }
        catch (Exception e){
            qrcode.setImageDrawable(null);
        }
    }

    /**
     * Turns the progress indicator on before the request. Every branch of onPostExecute turns it
     * off again, so a new branch there must do the same.
     */
    public void getData()
    {
        String id = BaseApplication.getInstance().getID();
        String deId = BaseApplication.getInstance().getdeId();

        Log.e("Send getData","start");
        BaseApplication.getInstance().progressON(this);

        ContentValues values = new ContentValues();
        values.put("id",id);
        values.put("deId",deId);

        // A fresh task is built on each call, because an AsyncTask instance can be executed only
        // once.
        NetworkTask networkTask = new NetworkTask("https://wallet.example/web/get_balance.php",values);
        networkTask.execute();
    }

    private class NetworkTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final ContentValues values;
        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void ... params) {
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            String result =  requestHttpConnection.request(url, values);

            if(result == null)
            {
                Log.e("Send Net","connect error");
            }

            return result;
        }
        @Override
        protected void onPostExecute(String s)
        {
            String alert;
            super.onPostExecute(s);

            // Both a null body and the literal text "null" are treated as a failed connection.
            if(s == null || s.equals("null"))
            {
                Log.e("Send Net","connect error1");

                BaseApplication.getInstance().progressOFF();
                alert = getString(R.string.error_connect);
                util.funcAlert(ReceiveActivity.this,alert,false,0);
            }
            else
            {
                Log.e("Send Net", s);
                // Pulls the result code out of the body. The same body is parsed again below for
                // the balance data.
                String result = jsonParser.jsonParsing_Result(s);
                Log.e("Send Net result ", result );

                // The code is matched as a substring, so any result containing "102" lands here
                // before "700" is checked. For example, "1020" would take this branch.
                if(result.contains("102"))
                {
                    BaseApplication.getInstance().progressOFF();
                    alert = getString(R.string.error_user);
                    util.funcAlert(ReceiveActivity.this,alert,false,0);
                }
                else if(result.contains("700"))
                {
                    // Replaces the all-"0" CoinData with the parsed one, then redraws the starting
                    // coin. The progress indicator is hidden only after the redraw.
                    coinData = jsonParser.jsonParsing_userBalance(s);
                    select_coin_click(init_coin_type);

                    BaseApplication.getInstance().progressOFF();
                }
                else
                {
                    // Any result code matching neither "102" nor "700" gets the same connection
                    // error as a missing body.
                    BaseApplication.getInstance().progressOFF();
                    alert = getString(R.string.error_connect);
                    util.funcAlert(ReceiveActivity.this,alert,false,0);
                }
            }
        }
    }

}
