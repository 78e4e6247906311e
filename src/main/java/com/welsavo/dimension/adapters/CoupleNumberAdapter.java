/*
 * Shows pickable number groups as toggle tiles and reports each tap through the Callback. Unlike
 * the single-choice adapters, several items can be selected at once. A tap flips only the tapped
 * model's flag and repaints that tile directly, without notifying the adapter, so other rows keep
 * their state.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.CoupleNum;

import java.util.ArrayList;

public class CoupleNumberAdapter extends RecyclerView.Adapter<CoupleNumberAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<CoupleNum> data;
    private final Activity activity;
    Callback callback;

    public interface Callback {
        void onSelected(CoupleNum model);
    }

    public CoupleNumberAdapter(Activity activity, ArrayList<CoupleNum> list, Callback callback) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_pick_up_number, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final CoupleNum pNum = data.get(position);
        holder.tv.setText(pNum.getTitle());
        // The background is set from the model on every bind, so a rebound tile matches its
        // selected flag.
        if (pNum.isSelected())
            holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
        else holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling means a second tap deselects; the callback fires in both directions, so
                // the receiver must read isSelected to tell selection from deselection.
                pNum.setSelected(!pNum.isSelected());

                if (pNum.isSelected())
                    holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
                else holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));



                // The callback gets the same model object held in the list, already updated.
                callback.onSelected(pNum);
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
        TextView tv;

        public Holder(View v) {
            super(v);
            tv = v.findViewById(R.id.tv);
        }
    }


}
