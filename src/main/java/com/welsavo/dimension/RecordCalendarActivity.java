/*
 * Shows day records from DevData.BTC_RECORD in a seven-column calendar grid, one cell per day.
 * processJson first pads blank cells so the first record sits under its weekday column. It then
 * merges consecutive entries that share a "day" value into one cell, joining their numbers with
 * newlines.
 */
package com.welsavo.dimension;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.BTCRecordDayAdapter;
import com.welsavo.dimension.app.DevData;
import com.welsavo.dimension.models.Record2D;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordCalendarActivity extends AppCompatActivity {


    RecyclerView recyclerView;

    BTCRecordDayAdapter dayAdapter;

    ArrayList<Record2D> record2DS = new ArrayList<>();

    /**
     * The order fixes the column index, so "Sun" is column 0. Values of "d" must match these
     * strings exactly.
     */
    String [] weekdays = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_calendar);

        setUpView();
    }

    private void setUpView() {
        recyclerView = findViewById(R.id.recycler);
        // Seven columns give one week per row, which the blank padding from adjustIndex relies on.
        GridLayoutManager gm = new GridLayoutManager(RecordCalendarActivity.this,7);
        recyclerView.setLayoutManager(gm);
        dayAdapter = new BTCRecordDayAdapter(RecordCalendarActivity.this,record2DS);
        recyclerView.setAdapter(dayAdapter);
        processJson(DevData.BTC_RECORD);
    }

    private void processJson(String response) {
        // The list is cleared before padding so that a repeat call does not keep earlier cells or
        // padding.
        record2DS.clear();

        try {
            JSONArray ja = new JSONArray(response);
            int arrLength = ja.length();
            if (arrLength > 0) {
                JSONObject jo = ja.getJSONObject(0);
                String d = jo.getString("d");
                adjustIndex(d);

            }
            for (int i = 0; i < arrLength; i++) {
                JSONObject jo = ja.getJSONObject(i);
                String number = jo.getString("number");
                String d = jo.getString("d");
                String day = jo.getString("day");

                // Only the last cell is compared, so entries for one day must be adjacent. For
                // example, entries with days 1, 1 and 2 give the cells "n1\nn2" and "n3", while
                // days 1, 2, 1 give three cells.
                if (record2DS.isEmpty()){
                    record2DS.add(new Record2D(day,d,number));
                }else {
                    Record2D record = record2DS.get(record2DS.size()-1);
                    if (record.getDay().equals(day)){
                        String lotteries = record.getLotteries()+"\n"+number;
                        record.setLotteries(lotteries);
                    }else {
                        record2DS.add(new Record2D(day,d,number));
                    }
                }

            }
            dayAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.e("day err", e.toString());
        }


    }

    // Pads the grid with empty cells so the first record falls under its weekday column
    private void adjustIndex(String d) {
        // "d" must equal one of weekdays exactly. For example, "Wed" adds three blanks. An unmatched
        // value adds seven, a whole empty row.
        for (String day : weekdays){
            if (day.equals(d)){
                break;
            }
            record2DS.add(new Record2D("","",""));

        }

    }
}
