/*
 * Lists bank names in a RecyclerView, one trimmed name per row, inflating the shared single-line
 * dialog row layout. The adapter reads the given list directly for the item count and for binding.
 * Rows therefore show whatever that list held at the last refresh.
 */
package com.elvirel.payment.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Model.Payment.BankList;
import com.elvirel.R;

import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    private Context context;
    /**
     * Public backing list. Because the count and the binding read it live, callers that change it
     * must notify the adapter.
     */
    public List<BankList> banks;

    public BankAdapter(Context context, List<BankList> banks) {
        this.banks = banks;
        this.context = context;
    }

    private void clearHolder(BankAdapter.BankViewHolder holder){
        holder.nameText.setText("");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BankViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_listview, parent, false);

        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BankViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * Blanks the recycled row first, then writes the trimmed name of the bank at this position.
     */
    public void bindHolder(final BankViewHolder holder, final int position){

        clearHolder(holder);

        final BankList bank = banks.get(position);

        holder.nameText.setText(bank.getBankName().trim());
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }


    /**
     * Holds the row's single text view, found once when the row is inflated.
     */
    public class BankViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public BankViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_dialoglistview);
        }
    }

}
