/*
 * Lists Voucher entries, each row showing a date, a formatted clock time, the number, the amount
 * and a status line. The status colour and text come from isWin and isVerified. isBonus_win then
 * replaces the text, but not the colour, in either case.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.Voucher;

import java.util.ArrayList;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<Voucher> data;
    private final LayoutInflater mInflater;

    public VoucherAdapter(Activity activity, ArrayList<Voucher> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_voucher, parent, false);

        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Voucher model = data.get(position);

        // A null voucher leaves its row's views as they were.
        if (model != null) {
            Clock clock = model.getClock();

            // Hour and minute are padded to two digits and the morning flag picks the suffix. Hour
            // 9, minute 5, morning gives "09:05 AM", and hour 12, minute 30, not morning gives
            // "12:30 PM". The hour is shown as stored, with no conversion.
            String hour = clock.getHour() < 10 ? ("0" + clock.getHour()) : (clock.getHour() + "");
            hour += ":";
            hour += clock.getMin() < 10 ? ("0" + clock.getMin()) : (clock.getMin() + "");
            hour += " ";
            hour += clock.isMorning() ? "AM" : "PM";

            holder.tv_hour.setText(hour);
            holder.tv_number.setText(model.getNumber());
            // Inside each branch the colour is chosen by isVerified. Win and verified, win not yet
            // verified, loss and verified, and unverified each get their own colour.
            if (model.isWin()) {
                if (model.isVerified()) {
                    holder.tv_status.setTextColor(Color.parseColor("#00ff00"));
                } else {
                    holder.tv_status.setTextColor(Color.parseColor("#EBC700"));
                }
                holder.tv_status.setText(R.string.win);
                // Set after the win text, so a bonus win replaces that text while keeping the
                // colour chosen above.
                if (model.isBonus_win()) {
                    holder.tv_status.setText("ထီပေါက်(တွတ်)");
                }
            } else {
                if (model.isVerified()) {
                    holder.tv_status.setTextColor(Color.parseColor("#ff0000"));
                    holder.tv_status.setText(R.string.fail);
                } else {
                    holder.tv_status.setTextColor(Color.parseColor("#888888"));
                    holder.tv_status.setText(R.string.soon);
                }
                // The bonus text can show even when isWin is false, and it then keeps the fail or
                // soon colour.
                if (model.isBonus_win()) {
                    holder.tv_status.setText("ထီပေါက်(တွတ်)");
                }
            }

            holder.tv_date.setText(model.getDate());
            // The amount is shown as plain decimal text with no suffix.
            holder.tv_amount.setText(model.getAmount() + "");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_hour, tv_number, tv_status, tv_amount;

        public Holder(View v) {
            super(v);

            tv_date = v.findViewById(R.id.tv_date);
            tv_hour = v.findViewById(R.id.tv_hour);
            tv_number = v.findViewById(R.id.tv_number);
            tv_status = v.findViewById(R.id.tv_status);
            tv_amount = v.findViewById(R.id.tv_amount);
        }
    }
}
