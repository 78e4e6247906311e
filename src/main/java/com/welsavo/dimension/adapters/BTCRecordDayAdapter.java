/*
 * Displays read-only rows of Record2D entries, each showing a day label next to its lottery
 * numbers. There is no click handling or selection state. The adapter only reads the caller's
 * list, so updates require the caller to change that list and notify the adapter.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Record2D;

import java.util.ArrayList;

public class BTCRecordDayAdapter extends RecyclerView.Adapter<BTCRecordDayAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<Record2D> data;
    private final Activity activity;


    public BTCRecordDayAdapter(Activity activity, ArrayList<Record2D> list) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_day, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Record2D model = data.get(position);
        // Null entries are skipped and keep whatever text the row already had.
        if (model == null) return;
        holder.tv_day.setText(model.getDay());
        // The lotteries value is shown exactly as the model returns it, with no formatting here.
        holder.tv_lottery_num.setText(model.getLotteries());


    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView tv_day, tv_lottery_num;

        public Holder(View v) {
            super(v);
            tv_day = v.findViewById(R.id.tv_day);
            tv_lottery_num = v.findViewById(R.id.tv_lottery_num);
        }
    }


}
