/*
 * Renders a single-choice list of banks, each row with an icon, a name and a radio button.
 * Selection lives in the Bank objects' own selected flag, not in the adapter. A tap clears the
 * flag on every item, sets it on the tapped one, redraws all rows and then reports the choice
 * through the Callback. Because the flags are on the caller's objects, the selection survives
 * rebinding and is visible to anyone else holding the list.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.models.Bank;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;

public class BankingAdapter extends RecyclerView.Adapter<BankingAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<Bank> data;
    private final Activity activity;
    Callback callback;

    public interface Callback {
        void onSelected(Bank model);
    }

    public BankingAdapter(Activity activity, ArrayList<Bank> list, Callback callback) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_banking_selector, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Bank model = data.get(position);
        if (model == null) return;
        AppUtils.setPhotoFromRealUrl(holder.iv_banking, Route.Root_DIR + "/" + model.getIcon_url());

        holder.tv_banking.setText(model.getBank());


        // The radio state is set from the model on each bind, so a rebound row shows the model's
        // current choice.
        holder.rb.setChecked(model.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing every flag before setting the tapped one keeps at most one bank
                // selected; with three banks and the third tapped, the flags end as false, false,
                // true.
                for (Bank b : data)
                    b.setSelected(false);
                model.setSelected(true);
                // A full refresh is needed because the previously checked row may be anywhere in
                // the list, and only rebinding updates its radio button.
                notifyDataSetChanged();
                callback.onSelected(model);
            }
        });

        // The radio button consumes its own clicks, so it repeats the row's selection steps.
        holder.rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Bank b : data)
                    b.setSelected(false);

                model.setSelected(true);
                notifyDataSetChanged();
                callback.onSelected(model);
            }
        });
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

        ImageView iv_banking;
        TextView tv_banking;
        RadioButton rb;


        public Holder(View v) {
            super(v);
            rb = v.findViewById(R.id.rb);
            iv_banking = v.findViewById(R.id.iv_banking);
            tv_banking = v.findViewById(R.id.tv_banking);
        }
    }


}
