/*
 * Lists selectable avatar images and reports a tapped one through the Callback given at
 * construction. Each row loads the avatar's relative URL under the root directory. The click
 * listener is reattached on every bind and captures that bind's model, so a tap reports the item
 * currently shown in the row.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.models.Avatar;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<Avatar> data;
    private final Activity activity;
    /**
     * Must be non-null before any row is tapped, because the click listener calls it without a
     * check.
     */
    Callback callback;

    /**
     * Implemented by the screen that owns the list; it receives the chosen Avatar object itself,
     * not its index.
     */
    public interface Callback {
        void onSelected(Avatar avatar);
    }

    public AvatarAdapter(Activity activity, ArrayList<Avatar> list, Callback callback) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_avatar, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Avatar model = data.get(position);
        // Null entries return before the image load and the click listener are set.
        if (model == null) return;


        AppUtils.setPhotoFromRealUrl(holder.iv, Route.Root_DIR + "/" + model.getUrl());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        ImageView iv;

        public Holder(View v) {
            super(v);
            iv = v.findViewById(R.id.iv_avatar);
        }
    }


}
