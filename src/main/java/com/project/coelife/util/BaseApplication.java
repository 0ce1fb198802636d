/*
 * Holds state shared by the whole app: onCreate stores the running instance in a static field that
 * getInstance returns, one loading dialog at a time is shown over a given activity and hidden
 * again, and login values are kept for later reads. getInstance returns null until onCreate has
 * run.
 */
package com.project.coelife.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDialog;

import com.project.coelife.R;

public class BaseApplication extends Application {
    private static BaseApplication baseApplication;
    AppCompatDialog progressDialog;

    private String user_id;
    private String user_phone;
    private String user_deId = "YOUR_DEVICE_KEY";

    /**
     * Returns whatever onCreate stored, so it is null if called before the application is created.
     */
    public static BaseApplication getInstance() {
        return baseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }

    //프로그레스 바 On/Off
    public void progressON(Activity activity) {

        // A null or finishing activity gets no dialog, and any dialog already showing is left as
        // it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A dialog still shown from an earlier call is closed first, so that none is left out of
        // reach when this is called twice before progressOFF.
        progressOFF();
        progressDialog = new AppCompatDialog(activity);
        progressDialog.setCancelable(false);
        // A transparent window background leaves only the progress_loading layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_loading);
        progressDialog.show();

    }

    public void progressOFF() {
        // Does nothing when no dialog was ever created or it is already hidden; the reference is
        // kept after dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //보안키 받아오기 getset
    public String getdeId() {
        return  user_deId;
    }

    public String getID() {
        return  user_id;
    }

    public String getPhone() {
        return  user_phone;
    }

    /**
     * Overwrites all three values at once, including the key that starts with a fixed initial
     * value.
     */
    public void setLoginData(String user_id, String user_phone, String user_deId) {
        this.user_id = user_id;
        this.user_phone = user_phone;
        this.user_deId = user_deId;
    }


}
