/*
 * Shows a list of image file names as a scrolling list of photos, one image view per row. The
 * adapter holds the caller's list by reference, so the caller must call a notify method after
 * changing it. Each bind turns a name into a path under the storage directory and hands it to the
 * shared photo loader.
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
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;

public class AdPhotoAdapter extends RecyclerView.Adapter<AdPhotoAdapter.Holder> {


    private final LayoutInflater mInflater;
    private final ArrayList<String> data;
    private final Activity activity;


    public AdPhotoAdapter(Activity activity, ArrayList<String> list) {
        this.data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_ad_photo, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final String model = data.get(position);
        // A null name is skipped, leaving the row's image as it was.
        if (model == null) return;

        // For a name "a.jpg" the loaded path is the storage directory followed by "/a.jpg".
        AppUtils.setPhotoFromRealUrl(holder.iv,Route.STORAGE_DIR + "/"+model);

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
            iv = v.findViewById(R.id.iv_ads);
        }
    }


}
