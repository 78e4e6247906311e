/*
 * Lists BuyNumber entries for editing, with one of two row layouts chosen by isHotPairing. Pairing
 * rows only show the number, the amount and a limit error. Other rows hold an EditText for the
 * amount and a delete icon. The adapter never writes to data: edits and deletes go out through
 * Callback with the row's current adapter position, and the row count and bindings follow whatever
 * the shared list holds.
 */
package com.welsavo.dimension.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.R;
import com.welsavo.dimension.models.BuyNumber;

import java.util.ArrayList;

public class EditNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ArrayList<BuyNumber> data;
    private final LayoutInflater mInflater;
    /**
     * Called without a null check, so it must be set before any row is tapped or edited.
     */
    Callback callback;

    /**
     * Both methods get an index read from getAbsoluteAdapterPosition when the event happens, which
     * is RecyclerView.NO_POSITION (-1) if the row no longer has a position.
     */
    public interface Callback {
        void onCancel(int index);

        void onAmountChange(int index, int amount);
    }

    public EditNumberAdapter(Activity activity, ArrayList<BuyNumber> data, Callback callback) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for hot-pairing entries, and any other value
        // inflates the editable row. The holder class built here must match the cast made in
        // onBindViewHolder.
        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.item_edit_number_pairing, parent, false);
            return new PairHolder(view);
        }

        View view = mInflater.inflate(R.layout.item_edit_number, parent, false);

        return new Holder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means a pairing row and 2 an editable row; onCreateViewHolder and onBindViewHolder
        // both depend on this split.
        if (data.get(position).isHotPairing()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The model is looked up by the holder's absolute adapter position rather than by the
        // position argument.
        final BuyNumber model = data.get(viewHolder.getAbsoluteAdapterPosition());

        if (!model.isHotPairing()) {
            Holder holder = (Holder) viewHolder;

            holder.tv_number.setText(model.getNumber());
            // The watcher of an earlier bind goes first, so this setText reports nothing and the
            // row keeps one watcher.
            holder.et_amount.removeTextChangedListener(holder.watcher);
            // The amount is shown as plain decimal text, so 500 becomes "500".
            holder.et_amount.setText(model.getAmount() + "");

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the icon is clicked, not captured at bind time.
                    callback.onCancel(viewHolder.getAbsoluteAdapterPosition());
                }
            });

            int allowed_amount = model.getAllowed_amount();
            int amount = model.getAmount();

            // The error shows only when the amount is strictly above the limit: 500 against an
            // allowed 300 shows it, while 300 against 300 hides it. The else branch is needed
            // because a recycled row may still show an earlier error.
            if (amount > allowed_amount) {
                holder.tv_error.setVisibility(View.VISIBLE);
                holder.tv_error.setText(model.getNumber() + " အား " + allowed_amount + " ကျပ်အထိသာ ထိုးနိုင်ပါမည်");
            } else {
                holder.tv_error.setVisibility(View.GONE);
            }

            // The watcher is added after setText, so filling the field on bind does not fire the
            // callback. It is stored in the holder so the next bind can detach it.
            holder.et_amount.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Reads the whole field rather than the changed range, and an empty field
                    // counts as 0. Text that parseInt cannot read, such as a value above
                    // Integer.MAX_VALUE, throws NumberFormatException here.
                    String s = holder.et_amount.getText().toString();

                    int amount = 0;

                    if (!TextUtils.isEmpty(s)) {
                        amount = Integer.parseInt(s);
                    }

                    // Fires on every keystroke, so typing 1 then 5 sends 1 and then 15. The error
                    // label is not refreshed here, only on the next bind.
                    callback.onAmountChange(holder.getAbsoluteAdapterPosition(), amount);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else {
            // Pairing rows are display-only, so no watcher or delete listener is attached.
            final PairHolder holder = (PairHolder) viewHolder;

            holder.tv_number.setText(model.getNumber());
            holder.tv_amount.setText(model.getAmount() + "");

            int allowed_amount = model.getAllowed_amount();
            int amount = model.getAmount();

            // Same rule as for editable rows: the error shows only when the amount is above the
            // allowed amount.
            if (amount > allowed_amount) {
                holder.tv_error.setVisibility(View.VISIBLE);
                holder.tv_error.setText(model.getNumber() + " အား " + allowed_amount + " ကျပ်အထိသာ ထိုးနိုင်ပါမည်");
            } else {
                holder.tv_error.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holder for pairing rows (viewType 1).
     */
    public class PairHolder extends RecyclerView.ViewHolder {
        TextView tv_number, tv_amount, tv_error;

        public PairHolder(View v) {
            super(v);

            tv_number = v.findViewById(R.id.tv_number);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_error = v.findViewById(R.id.tv_error);
        }
    }

    /**
     * Holder for editable rows. The watcher field holds the listener last attached to et_amount so
     * that onBindViewHolder can remove it.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_number, tv_error;
        ImageView iv_delete;
        EditText et_amount;
        TextWatcher watcher;

        public Holder(View v) {
            super(v);

            tv_number = v.findViewById(R.id.tv_number);
            iv_delete = v.findViewById(R.id.iv_delete);
            et_amount = v.findViewById(R.id.et_amount);
            tv_error = v.findViewById(R.id.tv_error);
        }
    }
}
