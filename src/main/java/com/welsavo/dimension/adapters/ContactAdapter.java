/*
 * Lists contact channels, each with a service name, a contact value, a coloured badge, a copy
 * button and an open button. Binding picks Viber styling when the service name matches
 * case-insensitively and Telegram styling for anything else. It shows the open button only when
 * safeLaunch accepts the contact's launch URL. Tapping the row or the open button runs
 * openContact, which repeats that check and then tries ever broader intents; the copy button puts
 * the contact value on the clipboard.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.welsavo.dimension.R;
import com.welsavo.dimension.models.Contact;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final ArrayList<Contact> data;
    private final Activity activity;


    public ContactAdapter(Activity activity, ArrayList<Contact> list) {
        data = list;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = mInflater.inflate(R.layout.item_contact, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Contact model = data.get(position);
        if (model == null) return;
        holder.tv_service.setText(model.getService());
        holder.tv_contact.setText(model.getContact());
        // Any service other than Viber, including a null one, falls through to the Telegram icon
        // and colours.
        boolean isViber = "Viber".equalsIgnoreCase(model.getService());
        holder.badge.setImageResource(isViber ?
                R.drawable.contact_viber : R.drawable.contact_telegram);
        // mutate() gives this row its own drawable state, so recolouring one badge does not change
        // the shared background of other rows; the cast requires the badge background to be a
        // GradientDrawable.
        GradientDrawable badgeBackground =
                (GradientDrawable) holder.badge.getBackground().mutate();
        badgeBackground.setColor(Color.parseColor(isViber ? "#F1EDFC" : "#EAF5FC"));
        ((MaterialButton) holder.bt_open).setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(isViber ?
                        "#6950AD" : "#176B96")));
        // The button hides when the URL is missing or fails the scheme and host check, so only
        // openable contacts offer it.
        holder.bt_open.setVisibility(safeLaunch(model) == null
                ? View.GONE : View.VISIBLE);
        holder.bt_open.setText(activity.getString(
                R.string.contact_open, model.getService()));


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

        TextView tv_service, tv_contact;
        Button bt_open, bt_copy;
        ImageView badge;

        public Holder(View v) {
            super(v);
            tv_service = v.findViewById(R.id.tv_service);
            tv_contact = v.findViewById(R.id.tv_contact);
            bt_copy = v.findViewById(R.id.bt_copy);
            bt_open = v.findViewById(R.id.bt_open);
            badge = v.findViewById(R.id.imageView2);
            // Listeners are attached once per holder and look up the current position at click
            // time, so a recycled holder acts on the item it now shows; NO_POSITION means the item
            // was removed or the layout is pending, and the click is dropped.
            View.OnClickListener openListener = view -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openContact(data.get(position));
                }
            };
            // The row itself also opens the contact, which still works when the open button is
            // hidden because openContact repeats the URL check and returns early.
            v.setOnClickListener(openListener);
            bt_open.setOnClickListener(openListener);
            bt_copy.setOnClickListener(view -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    copyContact(data.get(position).getContact());
                }
            });
        }
    }

    // Returns the launch URL only if it points to a known Telegram or Viber link, otherwise null.
    private String safeLaunch(Contact contact) {
        String url = contact.getLaunchUrl();
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Schemes are compared case-sensitively while https hosts are compared case-insensitively;
        // the two viber-scheme hosts are matched case-sensitively too.
        if ("Telegram".equalsIgnoreCase(contact.getService())
                && "https".equals(uri.getScheme())
                && "t.me".equalsIgnoreCase(host)) return url;
        if ("Viber".equalsIgnoreCase(contact.getService())) {
            if ("viber".equals(uri.getScheme())
                    && ("chat".equals(host) || "pa".equals(host))) return url;
            if ("https".equals(uri.getScheme())
                    && ("invite.viber.com".equalsIgnoreCase(host)
                    || "vb.me".equalsIgnoreCase(host))) return url;
        }
        return null;
    }

    private void openContact(Contact contact) {
        String launchUrl = safeLaunch(contact);
        if (launchUrl == null) return;

        // The first attempt targets the service's own app package, so the link opens there rather
        // than in a browser.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
        app.setPackage("Telegram".equalsIgnoreCase(contact.getService())
                ? "org.telegram.messenger" : "com.viber.voip");
        try {
            activity.startActivity(app);
            return;
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }

        // If that app is absent or refuses, the same URL is sent without a package so any
        // installed handler can take it.
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(launchUrl)));
            return;
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }

        // As a last resort the service's public download page is opened; only if even that fails
        // does the user see a failure toast.
        String fallback = "Viber".equalsIgnoreCase(contact.getService())
                ? "https://www.viber.com/en/download/"
                : "https://telegram.org/apps";
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(fallback)));
        } catch (ActivityNotFoundException | SecurityException ignored) {
            Toast.makeText(activity, R.string.contact_open_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void copyContact(String contact) {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the app name and the copied text is the raw contact value.
        ClipData clip = ClipData.newPlainText(
                activity.getString(R.string.app_name), contact);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
    }


}
