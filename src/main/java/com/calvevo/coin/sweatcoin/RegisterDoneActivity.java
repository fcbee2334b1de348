/*
 * Shows the end of registration with the action bar hidden, and hands off to MainActivity through
 * BaseActivity's toActivity when submit is tapped.
 */
package com.calvevo.coin.sweatcoin;

import android.os.Bundle;
import android.view.View;

import com.calvevo.coin.common.BaseActivity;

import runny.earn.R;

public class RegisterDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_register_done);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(MainActivity.class);
            }
        });
    }
}
