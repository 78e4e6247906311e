/*
 * Shows a list of contacts fetched from the contacts route, with a progress bar until the request
 * ends. The request runs on its own thread and posts its result to the main executor. There the
 * JSON array is parsed into the list the adapter already holds, and the adapter is notified.
 */
package com.welsavo.dimension.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.adapters.ContactAdapter;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Contact;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContact extends Fragment {
    View v;
    RecyclerView recycler;
    ProgressBar pb;
    /**
     * This list is shared with the adapter, so it is changed in place and the adapter is notified
     * after each change.
     */
    ArrayList<Contact> contacts = new ArrayList<>();
    ContactAdapter adapter;
    Executor postExecutor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The executor is taken before the request starts, so the HTTP callbacks can post view
        // updates to the main thread.
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        v = inflater.inflate(R.layout.fragment_contact, container, false);
        setUpView();
        return v;
    }

    private void setUpView() {
        recycler = v.findViewById(R.id.recycler);
        pb = v.findViewById(R.id.pb);
        LinearLayoutManager lm = new LinearLayoutManager(requireActivity());
        recycler.setLayoutManager(lm);
        adapter = new ContactAdapter(requireActivity(), contacts);
        recycler.setAdapter(adapter);
        // Runs on every view creation, so returning to the fragment fetches the contacts again.
        fetch();
    }

    private void fetch() {
        Thread thread = new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            processJson(response);
                        }
                    });

                }

                @Override
                public void onError(String msg) {
                    Log.e("contact err", msg);
                    // On failure only the spinner is hidden, and the list keeps whatever it held,
                    // which is nothing on the first load.
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);

                        }
                    });
                }
            }).url(Route.CONTACTS)
                    .header("accept", "application/json");
            myHttp.runTask();


        });
        thread.start();

    }

    /**
     * Expects a top-level array whose objects each have id, service and contact; the two URL
     * fields are optional.
     */
    private void processJson(String response) {
        try {
            JSONArray ja = new JSONArray(response);
            // The list is cleared first, so a second fetch replaces the rows instead of appending
            // to them.
            contacts.clear();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                String service = jo.getString("service");
                String contact = jo.getString("contact");
                String launch_url = null;
                String fallback_url = null;
                // isNull is true both for a missing key and for JSON null, so either case leaves
                // the URL null.
                if (!jo.isNull("launch_url")) {
                    launch_url = jo.optString("launch_url", null);
                }
                if (!jo.isNull("fallback_url")) {
                    fallback_url = jo.optString("fallback_url", null);
                }
                contacts.add(new Contact(id, service, contact, launch_url, fallback_url));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // The entries read before the bad one stay, and the list is told of them.
            adapter.notifyDataSetChanged();
            Log.e("contact err", e.toString());
        }

    }
}
