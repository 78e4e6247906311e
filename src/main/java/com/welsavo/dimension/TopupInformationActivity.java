/*
 * Displays the static top-up information layout and contains no other logic.
 */
package com.welsavo.dimension;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TopupInformationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_information);
    }
}
