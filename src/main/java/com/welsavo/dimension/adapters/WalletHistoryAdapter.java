/*
 * Binds a list of wallet history entries to rows built from the item_wallet_history layout, one
 * row per entry. Each row shows the title, the date and a signed amount colored by direction.
 * Entries whose date field holds a status word instead of a date are shown in amber, with a fixed
 * message in place of the date.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.WalletHistory;

import java.util.ArrayList;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final Activity activity;
    private final ArrayList<WalletHistory> data;


    public WalletHistoryAdapter(Activity activity, ArrayList<WalletHistory> history) {
        this.data = history;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_wallet_history, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WalletHistory model = data.get(position);
        if (model != null) {
            holder.tv_title.setText(model.getTitle());
            holder.tv_date.setText(model.getDate());
            // Income gets a plus prefix and green text, and anything else a minus prefix and red
            // text, so an amount of 500 shows as "+500" or "-500".
            if (model.isIncome()) {
                holder.tv_amount.setTextColor(Color.GREEN);
                holder.tv_amount.setText("+" + model.getAmount());
            } else {
                holder.tv_amount.setTextColor(Color.RED);
                holder.tv_amount.setText("-" + model.getAmount());
            }

            // This runs after the direction coloring, so it overrides only the color; the sign
            // prefix stays and the date text is replaced.
            if (model.getDate().equals("Verifying") || model.getDate().equals("Requested")) {
                String color = "#EBC700";
                holder.tv_amount.setTextColor(Color.parseColor(color));
                holder.tv_date.setText("အတည်ပြုနေပါသည်");
            }
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_amount, tv_title;

        public Holder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.tv_date);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_title = v.findViewById(R.id.tv_title);
        }
    }


}
