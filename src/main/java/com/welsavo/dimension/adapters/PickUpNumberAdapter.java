/*
 * Shows PickUpNum numbers as toggleable chips, using the same item layout as the phrase selector.
 * Selection is kept on the model. A tap flips it, repaints only the tapped row and passes the
 * model to Callback.onSelected, which receives no position.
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
import com.welsavo.dimension.models.PickUpNum;

import java.util.ArrayList;

public class PickUpNumberAdapter extends RecyclerView.Adapter<PickUpNumberAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<PickUpNum> data;
    private final LayoutInflater mInflater;
    Callback callback;

    public interface Callback {
        void onSelected(PickUpNum pickUpNum);
    }

    public PickUpNumberAdapter(Activity activity, ArrayList<PickUpNum> data, Callback callback) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_pick_up_number, parent, false);

        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PickUpNum pNum = data.get(position);

        holder.tv.setText(pNum.getNumber());

        // Both branches set a background so a recycled row never keeps an earlier item's look.
        if (pNum.isSelected()) {
            holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
        } else {
            holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag: a selected number becomes unselected, and an unselected one
                // becomes selected.
                if (pNum.isSelected()) {
                    pNum.setSelected(false);
                } else {
                    pNum.setSelected(true);
                }

                // The repaint reads the new state, so the drawable always matches the state the
                // callback sees.
                if (pNum.isSelected()) {
                    holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
                } else {
                    holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));
                }

                // Called on every tap, for both selecting and deselecting.
                callback.onSelected(pNum);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv;

        public Holder(View v) {
            super(v);

            tv = v.findViewById(R.id.tv);
        }
    }
}
