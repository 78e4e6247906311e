/*
 * Presents a single-choice list of clock times as radio buttons and reports the chosen Clock
 * through the Callback. Each bind formats the model's hour, minute and morning flag into a label.
 * Selection is stored in the Clock objects' own flag: a tap clears every flag, sets the tapped one
 * and redraws the whole list.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Clock;

import java.util.ArrayList;

public class ClockAdapter extends RecyclerView.Adapter<ClockAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<Clock> data;
    private final Activity activity;
    Callback callback;

    public interface Callback {
        void onSelected(Clock clock);
    }

    public ClockAdapter(Activity activity, ArrayList<Clock> list, Callback callback) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_clock_selector, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Clock model = data.get(position);
        if (model == null) return;
        // Hours and minutes below 10 get a leading zero; hour 9, minute 5 with the morning flag
        // false becomes "09:05 PM", while 12 and 30 with it true becomes "12:30 AM".
        String hour = model.getHour() < 10 ? "0" + model.getHour() : model.getHour() + "";
        hour += ":";
        hour += model.getMin() < 10 ? "0" + model.getMin() : model.getMin() + "";
        hour += " " + (model.isMorning() ? "AM" : "PM");

        holder.rb.setText(hour);

        holder.rb.setChecked(model.isSelected());

        holder.rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resetting all items first keeps at most one time selected, and
                // notifyDataSetChanged then rebinds every row so the old radio button unchecks.
                for (Clock c : data)
                    c.setSelected(false);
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

        RadioButton rb;


        public Holder(View v) {
            super(v);
            rb = v.findViewById(R.id.rb);

        }
    }


}
