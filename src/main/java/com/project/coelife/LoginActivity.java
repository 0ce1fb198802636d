/*
 * Validates the login form on the main thread, then posts the id and PIN in the background and
 * acts on the reply's result code. A spinner is shown from the moment the request starts until the
 * reply arrives. On code 200, the parsed login fields are stored in BaseApplication, MainActivity
 * is started, and this screen closes. Every failure, local or remote, is reported with the
 * one-button alert from CommonUtility, and the user stays on this screen.
 */
package com.project.coelife;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.project.coelife.network.RequestHttpConnection;
import com.project.coelife.util.BaseApplication;
import com.project.coelife.util.CommonUtility;
import com.project.coelife.util.JsonParser;

/**
 * Launcher screen. The id and PIN are checked locally, then sent to the server; on success the
 * login data is kept in BaseApplication and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Both fields are read again on every click, so their current text is what gets checked and
     * sent.
     */
    private EditText et_id, et_pin;
    /**
     * The parser and the alert helper are created once in onCreate. NetworkTask uses them after
     * the reply, so they must exist before any click.
     */
    private CommonUtility util;
    private JsonParser jsonParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        jsonParser = new JsonParser();
        util = new CommonUtility();

        et_id = findViewById(R.id.login_et_id);
        et_pin = findViewById(R.id.login_et_pin);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                login_confirm();
                break;
        }
    }

    /**
     * The checks run in order and only the first failure is shown: id empty, PIN empty, PIN
     * shorter than 4 characters.
     */
    private void login_confirm() {
        // length() counts every character, so an id made only of spaces passes this check and is
        // sent as typed.
        if (et_id.length() == 0) {
            String msg = getString(R.string.login_id_ex);
            util.funcAlert(this, msg, false, 0);
        } else if (et_pin.length() == 0) {
            String msg = getString(R.string.check_pin);
            util.funcAlert(this, msg, false, 0);
        } else if (et_pin.length() < 4) {
            String msg = getString(R.string.check_pin_small);
            util.funcAlert(this, msg, false, 0);
        } else {
            Log.e("login login_confirm", "start");
            // The spinner is turned off in onPostExecute, on both the success path and every
            // failure path.
            BaseApplication.getInstance().progressON(this);

            // The keys "id" and "pin" are the form field names that RequestHttpConnection encodes
            // into the POST body.
            ContentValues values = new ContentValues();
            values.put("id", et_id.getText().toString());
            values.put("pin", et_pin.getText().toString());

            NetworkTask networkTask = new NetworkTask("https://wallet.example/web/login_ok.php", values);
            // execute runs doInBackground off the main thread, then runs onPostExecute back on it,
            // where the views and dialogs can be touched.
            networkTask.execute();
        }
    }

    /**
     * Result codes: 200 logs in, 102 is an unknown id, 104 a wrong PIN, and anything else is shown
     * as a connection error.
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
            RequestHttpConnection requestHttpConnection = new RequestHttpConnection();
            // Gets null for any network failure or non-200 HTTP status. The null is passed on
            // unchanged to onPostExecute.
            String result = requestHttpConnection.request(url, values);

            if (result == null) {
                Log.e("login Net", "connect error");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            BaseApplication.getInstance().progressOFF();

            // A body that is literally the text "null" is treated the same as no reply at all.
            if (s == null || s.equals("null")) {
                Log.e("login Net", "connect error1");
                util.funcAlert(LoginActivity.this, getString(R.string.error_connect), false, 0);
                return;
            }

            Log.e("login Net", s);
            // Only the result code is read first. The other login fields are parsed only when the
            // code is "200".
            String result = jsonParser.jsonParsing_Result(s);

            if ("200".equals(result)) {
                String[] login = jsonParser.jsonParsing_login(s);
                // The first three parsed values are stored in that order. InfoActivity later reads
                // the id and phone from BaseApplication.
                BaseApplication.getInstance().setLoginData(login[0], login[1], login[2]);

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            } else if ("102".equals(result)) {
                util.funcAlert(LoginActivity.this, getString(R.string.error_user), false, 0);
            } else if ("104".equals(result)) {
                util.funcAlert(LoginActivity.this, getString(R.string.error_pin), false, 0);
            } else {
                util.funcAlert(LoginActivity.this, getString(R.string.error_connect), false, 0);
            }
        }
    }
}
