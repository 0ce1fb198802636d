/*
 * Shows a read-only summary of the signed-in user and opens the PIN change screen. The id and
 * phone come from BaseApplication, so they are only filled once a login has stored them.
 */
package com.project.coelife;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.project.coelife.util.BaseApplication;

/**
 * Shows the logged-in user's id and phone and the app's version, and opens the PIN change.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // The title is turned off after the toolbar becomes the action bar. The toolbar's up arrow
        // then reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(findViewById(R.id.sub_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.info_tv_id)).setText(BaseApplication.getInstance().getID());
        ((TextView) findViewById(R.id.info_tv_phone)).setText(BaseApplication.getInstance().getPhone());
        ((TextView) findViewById(R.id.info_tv_version)).setText(BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen, so the user returns to whichever screen opened
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View, so it can be wired as a click handler by id. Only the PIN button is handled,
     * and any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_btn_cpin:
                startActivity(new Intent(this, CpinActivity.class));
                break;
        }
    }
}
