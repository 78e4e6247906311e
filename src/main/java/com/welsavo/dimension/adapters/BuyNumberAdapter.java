/*
 * Shows the numbers a user is buying as read-only rows, each pairing a number with its amount. The
 * adapter keeps no state of its own beyond the caller's list, which it reads on every bind and
 * count.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.BuyNumber;

import java.util.ArrayList;

public class BuyNumberAdapter extends RecyclerView.Adapter<BuyNumberAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<BuyNumber> data;
    private final Activity activity;


    public BuyNumberAdapter(Activity activity, ArrayList<BuyNumber> list) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_buy_number, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final BuyNumber model = data.get(position);
        // Null entries are skipped, so their row keeps the text from inflation or an earlier bind.
        if (model == null) return;
        holder.tv_number.setText(model.getNumber());
        // The amount is concatenated with a " ks" suffix, so an amount of 500 shows as "500 ks".
        holder.tv_amount.setText(model.getAmount()+" ks");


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

        TextView tv_number, tv_amount;

        public Holder(View v) {
            super(v);
            tv_number = v.findViewById(R.id.tv_number);
            tv_amount = v.findViewById(R.id.tv_amount);

        }
    }


}
