/*
 * Builds one day cell from the item_day layout, showing the day label and number given at
 * construction.
 */
package com.welsavo.dimension.app;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsavo.dimension.R;

public class DayView {

    Context context;
    String day, number;
    int width;
    private final LayoutInflater mInflater;
    ViewGroup viewGroup;

    public DayView(Context context, ViewGroup viewGroup, String day, String number, int width) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.viewGroup = viewGroup;
        this.day = day;
        this.number = number;
        this.width = width;
        Log.e("text with", width + "");
    }

    /**
     * Each call inflates a fresh view; the parent supplies only layout parameters, so the caller
     * must add the view itself.
     */
    public View getDayView() {
        View v = mInflater.inflate(R.layout.item_day, viewGroup,false);
        TextView tv_day = v.findViewById(R.id.tv_day);
        tv_day.setText(day);
        TextView tv_lottery_num = v.findViewById(R.id.tv_lottery_num);
        tv_lottery_num.setText(number);
        return v;
    }
}
