/*
 * Shows LotteryNumber entries with a demand progress bar, a hot marker and a selection state, and
 * lets the user toggle selection by tapping. Selection is stored on the model itself. The click
 * handler flips isSelected, rebinds every row with notifyDataSetChanged, then hands the model to
 * Callback.onSelected. Disabled entries are not toggled and show a toast instead, but the callback
 * still runs for them.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.LotteryNumber;

import java.util.ArrayList;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<LotteryNumber> data;
    private final LayoutInflater mInflater;
    Callback callback;

    public interface Callback {
        void onCancel(LotteryNumber model);

        void onSelected(LotteryNumber model);
    }

    public NumberAdapter(Activity activity, ArrayList<LotteryNumber> data, Callback callback) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_number, parent, false);

        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LotteryNumber model = data.get(position);

        if (model != null) {
            holder.tv_number.setText(model.getNumber());
            holder.pb_demand.setProgress(model.getSellProgress());
        } else {
            // A null entry has nothing to show or select.
            return;
        }

        // The bar colour follows thresholds: below 50 takes the first colour, 50 to 79 the second,
        // and 80 and above the third. So 49 takes the first, 50 the second and 80 the third.
        int sellProgress = model.getSellProgress();
        holder.pb_demand.setProgress(sellProgress);

        if (sellProgress < 50) {
            holder.pb_demand.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#00ff00")));
        } else if (sellProgress < 80) {
            holder.pb_demand.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFEB3B")));
        } else {
            holder.pb_demand.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
        }

        // The disabled or normal colours are set on every bind so a recycled row drops the look of
        // an earlier item.
        if (model.isDisable()) {
            holder.layout_number.setBackgroundColor(Color.parseColor("#cccccc"));
            holder.tv_number.setTextColor(Color.parseColor("#777777"));
        } else {
            holder.layout_number.setBackgroundColor(activity.getResources().getColor(R.color.appbar));
            holder.tv_number.setTextColor(activity.getResources().getColor(R.color.colorTheme));
        }

        // This runs after the disabled branch, so a selected entry replaces that background with
        // the selected drawable and themed text, even when the entry is disabled.
        if (model.isSelected()) {
            holder.tv_number.setTextColor(activity.getResources().getColor(R.color.colorTheme));

            holder.layout_number.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
        }

        if (model.isHot_number()) {
            holder.tv_hot_num.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so rows line up whether or not the entry is hot.
            holder.tv_hot_num.setVisibility(View.INVISIBLE);
        }

        holder.layout_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isDisable()) {
                    Toast.makeText(activity,"ထီဂဏန်း ပိတ်သွားပါပြီ",Toast.LENGTH_SHORT).show();
                } else {
                    // The selection is stored on the model, not on the holder, so it survives
                    // recycling.
                    model.setSelected(!model.isSelected());
                }

                // Rebinds all rows so the tapped row's new look is drawn by onBindViewHolder
                // rather than set here.
                notifyDataSetChanged();

                // Runs after the rebind request and for disabled taps as well, and receives the
                // model with its current isSelected value.
                callback.onSelected(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_number, tv_hot_num;
        ProgressBar pb_demand;
        LinearLayout layout_number;

        public Holder(View v) {
            super(v);

            tv_number = v.findViewById(R.id.tv_number);
            pb_demand = v.findViewById(R.id.pb_demand);
            tv_hot_num = v.findViewById(R.id.tv_hot_num);
            layout_number = v.findViewById(R.id.layout_number);
        }
    }
}
