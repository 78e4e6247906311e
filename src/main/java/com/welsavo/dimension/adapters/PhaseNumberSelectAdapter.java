/*
 * Shows PhraseNum titles as tappable chips whose selected state is stored on each model. A tap
 * flips that state, repaints only the tapped row's background without notifying the adapter, and
 * reports the model and its bound position to Callback. Other rows are left as they are.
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
import com.welsavo.dimension.models.PhraseNum;

import java.util.ArrayList;

public class PhaseNumberSelectAdapter extends RecyclerView.Adapter<PhaseNumberSelectAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<PhraseNum> data;
    private final LayoutInflater mInflater;
    Callback callback;

    public interface Callback {
        void onSelected(PhraseNum pickUpNum, int position);
    }

    public PhaseNumberSelectAdapter(Activity activity, ArrayList<PhraseNum> data, Callback callback) {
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
        final PhraseNum pNum = data.get(position);

        holder.tv.setText(pNum.getTitle());

        // Both branches set a background so a recycled row never keeps an earlier item's look.
        if (pNum.isSelected()) {
            holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
        } else {
            holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background is updated directly below, so the tapped row needs no notify
                // call.
                pNum.setSelected(!pNum.isSelected());
                if (pNum.isSelected()) {
                    holder.tv.setBackground(activity.getDrawable(R.drawable.bg_selected_green));
                } else {
                    holder.tv.setBackground(activity.getDrawable(R.drawable.bg_login_input));
                }

                // position is the value captured when this row was bound; it is not read again at
                // click time.
                callback.onSelected(pNum, position);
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
