/*
 * Shows a 2D lottery screen that only wires navigation: it binds the number text views, which this
 * class never writes. The record calendar card opens RecordCalendarActivity, and the buy card
 * opens Buy2DLotteryActivity with a lottery_type_id extra of 1. Neither card checks the stored
 * auth flag.
 */
package com.welsavo.dimension.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.welsavo.dimension.Buy2DLotteryActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.RecordCalendarActivity;

public class FragmentExploreOne extends Fragment {

    /**
     * Bound in setupView but not written anywhere in this class, so they show whatever the layout
     * provides.
     */
    TextView tv_lottery_number;
    TextView tv_lottery_number_p1;
    TextView tv_lottery_number_p2;
    TextView tv_lottery_number_p3;
    TextView tv_lottery_number_p4;

    CardView card_record_calendar;
    CardView card_buy_lottery;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_explore_one, container, false);

        setupView();

        return v;
    }

    private void setupView(){

        tv_lottery_number       = v.findViewById(R.id.tv_lottery_number);
        tv_lottery_number_p1    = v.findViewById(R.id.tv_lottery_p1);
        tv_lottery_number_p2    = v.findViewById(R.id.tv_lottery_p2);
        tv_lottery_number_p3    = v.findViewById(R.id.tv_lottery_p3);
        tv_lottery_number_p4    = v.findViewById(R.id.tv_lottery_p4);

        card_record_calendar    = v.findViewById(R.id.card_record_calendar);
        card_buy_lottery        = v.findViewById(R.id.card_buy_lottery);

        card_record_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), RecordCalendarActivity.class);
                startActivity(intent);
            }
        });

        card_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(requireActivity(), Buy2DLotteryActivity.class);
                // The receiving activity reads the lottery type from this extra; this screen
                // always sends 1.
                intent.putExtra("lottery_type_id", 1);
                startActivity(intent);
            }
        });

    }
}
