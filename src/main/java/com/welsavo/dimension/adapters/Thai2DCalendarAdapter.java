/*
 * Lays out a calendar of Thai2DHistory.Day cells, where a null entry stands for a blank cell. Each
 * cell shows the day number and one text per draw time in Thai2DHistory.TIMES. Each of these texts
 * has the time label in small type above the drawn number, plus a spoken description for
 * accessibility.
 */
package com.welsavo.dimension.adapters;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Thai2DHistory;

import java.util.ArrayList;

public class Thai2DCalendarAdapter extends RecyclerView.Adapter<Thai2DCalendarAdapter.Holder> {
    private final ArrayList<Thai2DHistory.Day> days;

    public Thai2DCalendarAdapter(ArrayList<Thai2DHistory.Day> days) {
        this.days = days;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thai_2d_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Thai2DHistory.Day day = days.get(position);
        // INVISIBLE rather than GONE keeps a blank cell's space so later days stay in their
        // columns. Visibility is reset on every bind because holders are recycled between null and
        // real days.
        holder.itemView.setVisibility(day == null ? View.INVISIBLE : View.VISIBLE);
        if (day == null) return;
        holder.day.setText(String.valueOf(day.day));
        // The loop runs to TIMES.length, so results, day.visible and day.numbers must each have at
        // least that many entries; results holds four views.
        for (int i = 0; i < Thai2DHistory.TIMES.length; i++) {
            holder.results[i].setVisibility(day.visible[i] ? View.VISIBLE : View.GONE);
            String time = Thai2DHistory.TIMES[i];
            SpannableString value = new SpannableString(time + "\n" + day.numbers[i]);
            // Only the time prefix is shrunk to 9 dp (true selects dip units); the newline and the
            // number keep the view's own text size.
            value.setSpan(new AbsoluteSizeSpan(9, true), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.results[i].setText(value);
            // Screen readers hear the date, the draw label and the number instead of the two-line
            // text.
            holder.results[i].setContentDescription(
                    day.date + " " + Thai2DHistory.LABELS[i] + ": " + day.numbers[i]);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView[] results;

        Holder(View view) {
            super(view);
            day = view.findViewById(R.id.tv_day);
            // The order of these views is the index order used for TIMES, LABELS, visible and
            // numbers.
            results = new TextView[]{
                    view.findViewById(R.id.tv_draw_0930),
                    view.findViewById(R.id.tv_draw_1201),
                    view.findViewById(R.id.tv_draw_1400),
                    view.findViewById(R.id.tv_draw_1630)
            };
        }
    }
}
