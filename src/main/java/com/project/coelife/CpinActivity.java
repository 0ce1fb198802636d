/*
 * Lets the user change their PIN. change_confirm checks the old PIN, the new PIN and its repeat in
 * a fixed order and shows an alert for the first problem it finds. When every check passes, it
 * posts id, deId, the old PIN and the new PIN to the PIN-change endpoint through a NetworkTask
 * under the progress overlay. onPostExecute maps the reply's result code to a success alert, which
 * also clears the fields, or to one of several error alerts.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

public class CpinActivity extends AppCompatActivity {
    /**
     * new_pin_once is the repeat of new_pin. Only new_pin is checked for length, since the
     * equality check then covers the repeat.
     */
    private EditText old_pin, new_pin, new_pin_once;
    private CommonUtility util;
    private JsonParser jsonParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpin);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        old_pin = findViewById(R.id.cpin_et_old);
        new_pin = findViewById(R.id.cpin_et_new);
        new_pin_once = findViewById(R.id.cpin_et_once);

        setSupportActionBar(findViewById(R.id.sub_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            //toolbar menu back button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches clicks by view id; only the confirm button does anything, and other ids are
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cpin_btn_confirm: //변경하기
                change_confirm();
                break;
        }
    }

    /**
     * Empties all three fields after a successful change so the entered PINs do not stay on
     * screen.
     */
    private void init() {
        old_pin.setText("");
        new_pin.setText("");
        new_pin_once.setText("");
    }

    /**
     * Checks run in order and stop at the first failure: old PIN empty, new PIN empty, new PIN
     * shorter than 4 characters, repeat empty, then repeat not equal. For example, new "123" is
     * rejected as too short before the repeat is looked at, while new "1234" with repeat "1243"
     * reaches the equality alert. The old PIN has no length check here; the server judges it and
     * answers 201 if it is wrong.
     */
    private void change_confirm(){
        if( old_pin.length() == 0){
            String msg = getString(R.string.change_pin_old_ex);
            util.funcAlert(this, msg, false, 0);
        }else if (new_pin.length() == 0) {
            String msg = getString(R.string.change_pin_new_ex);
            util.funcAlert(this, msg, false, 0);
        }else if (new_pin.length() < 4) {
            String msg = getString(R.string.check_pin_small);
            util.funcAlert(this, msg, false, 0);
        }else if (new_pin_once.length() == 0) {
            String msg = getString(R.string.change_pin_once_ex);
            util.funcAlert(this, msg, false, 0);
        }else{
            String strPin = new_pin.getText().toString();
            String strPinR = new_pin_once.getText().toString();

            // equals compares exact text, so "1234" and "1234 " count as different.
            if(strPin.equals(strPinR)){
                Log.e("c_pin change_confirm", "start");
                BaseApplication.getInstance().progressON(CpinActivity.this);
                ContentValues values = new ContentValues();
                String id = BaseApplication.getInstance().getID();
                String deId = BaseApplication.getInstance().getdeId();
                String oldpin = old_pin.getText().toString();

                values.put("id", id);
                values.put("deId", deId);
                values.put("oldpin", oldpin);
                values.put("newpin", strPin);

                // A new task is built for each attempt because an AsyncTask instance runs only
                // once.
                NetworkTask networkTask = new NetworkTask("https://wallet.example/web/pin_change_ok.php", values);
                networkTask.execute();
            }else{
                String msg = getString(R.string.check_pin_equal);
                util.funcAlert(this, msg, false, 0);
            }
        }
    }

    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private final String url;
        private final ContentValues values;

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a background thread. A null from request is logged and passed on, and
            // onPostExecute treats it like the text "null".
            String result;
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            result = requestHttpConnection.request(url, values);

            if (result == null) {
                Log.e("cpin Net", "connect error");
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                if(s.equals("null")){
                    Log.e("cpin Net", "connect error1");
                    BaseApplication.getInstance().progressOFF();
                    String msg = getString(R.string.error_connect);
                    util.funcAlert(CpinActivity.this, msg, false, 0);
                }else{
                    Log.e("cpin Net", s);
                    String result = jsonParser.jsonParsing_Result(s);
                    Log.e("cpin Net result ", result);

                    // 200 is success, 201 is a rejected old PIN and 102 is a user error; any other
                    // code shows the connect error. Every branch turns the overlay off before its
                    // alert.
                    switch (result) {
                        case "200": //success
                            BaseApplication.getInstance().progressOFF();
                            String msg200 = getString(R.string.change_pin_succ);
                            // finish is true only on success, so OK also closes this screen; it
                            // is false everywhere else.
                            util.funcAlert(CpinActivity.this, msg200, true, 0);
                            // Fields are cleared only on success; after 201 or any other error the
                            // entries stay so the user can correct them.
                            init();
                            break;

                        case "201": //failed
                            BaseApplication.getInstance().progressOFF();
                            String msg201 = getString(R.string.change_pin_old_error);
                            util.funcAlert(CpinActivity.this, msg201, false, 0);
                            break;

                        case "102": //user
                            BaseApplication.getInstance().progressOFF();
                            String msg102 = getString(R.string.error_user);
                            util.funcAlert(CpinActivity.this, msg102, false, 0);
                            break;

                        default:
                            BaseApplication.getInstance().progressOFF();
                            String msgN = getString(R.string.error_connect);
                            util.funcAlert(CpinActivity.this, msgN, false, 0);
                    }
                }
            }else{
                Log.e("cpin Net", "connect error1");
                BaseApplication.getInstance().progressOFF();
                String msgN = getString(R.string.error_connect);
                util.funcAlert(CpinActivity.this, msgN, false, 0);
            }
        }
    }
}
