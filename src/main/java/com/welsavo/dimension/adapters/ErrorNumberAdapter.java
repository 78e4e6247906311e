/*
 * Read-only list of BuyNumber entries in which each row shows the number, its amount and its
 * allowed amount, the last two with a " ks" suffix. There are no callbacks, data is never changed,
 * and rows follow the shared list passed in.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.BuyNumber;

import java.util.ArrayList;

public class ErrorNumberAdapter extends RecyclerView.Adapter<ErrorNumberAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<BuyNumber> data;
    private final LayoutInflater mInflater;

    public ErrorNumberAdapter(Activity activity, ArrayList<BuyNumber> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_error_number, parent, false);

        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder bound at one position is never handed
        // to another. All types still inflate the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BuyNumber model = data.get(position);

        // A null entry is skipped, and its row keeps whatever text its views already hold.
        if (model != null) {
            holder.tv_number.setText(model.getNumber());
            // For example, an amount of 500 and an allowed amount of 300 show as "500 ks" and "300
            // ks".
            holder.tv_amount.setText(model.getAmount() + " ks");
            holder.tv_allowed.setText(model.getAllowed_amount() + " ks");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_number, tv_amount, tv_allowed;

        public Holder(View v) {
            super(v);

            tv_number = v.findViewById(R.id.tv_number);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_allowed = v.findViewById(R.id.tv_allowed);
        }
    }
}
