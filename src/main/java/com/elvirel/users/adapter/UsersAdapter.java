/*
 * Shows sub-users in a RecyclerView, one list_item_users row each. onCreateViewHolder and
 * onBindViewHolder delegate to inflateHolder and bindHolder. bindHolder resets a recycled row,
 * then fills it from the users list and the session's wallet.
 */
package com.elvirel.users.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Model.Users.ResponseUsers;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter {

    private Context context = null;
    private AppPreferences session;

    /**
     * Precondition: users is non-null, since getItemCount and bindHolder call it directly.
     */
    public UsersAdapter(Context context, List<ResponseUsers.CorporateSubUserObj> users, AppPreferences session) {
        this.context = context;
        this.users = users;
        this.session = session;
    }

    public List<ResponseUsers.CorporateSubUserObj> users = null;

    /**
     * Clears every field bindHolder may leave set, so a recycled row doesn't keep the previous
     * user's text or the last-row spacer.
     */
    private void resetHolder(UserViewHolder holder){
        holder.companyName.setText("");
        holder.userName.setText("");
        holder.price.setText("");
        holder.spaceView.setVisibility(View.GONE);
    }

    public UserViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_users, parent, false);
        return new UserViewHolder(itemView);
    }

    /**
     * Set the values to the holder.
     *
     * @param holder   Relates to the current holder object
     * @param position Relates to the current holders index
     */
    public void bindHolder(UserViewHolder holder, int position) {
        resetHolder(holder);
        ResponseUsers.CorporateSubUserObj user = users.get(position);
        // Both parts are trimmed, so "Ann " and " Lee" give "Ann Lee". A null first or last name
        // throws.
        String name = user.getFirstName().trim() + " " + user.getLastName().trim();
        String price = CommonUtils.formatAmount(String.valueOf(user.getWalletBalance()));

        // With a company name, it heads the row and the person's name appears below it. Without
        // one, the name takes the company slot and the second line is hidden.
        if(user.getCompanyName() != null && !user.getCompanyName().isEmpty()) {
            holder.companyName.setText(user.getCompanyName().trim());
            holder.userName.setText(name);
            holder.userName.setVisibility(View.VISIBLE);
        } else {
            holder.companyName.setText(name);
            holder.userName.setVisibility(View.GONE);
        }

        // The symbol always comes from the first wallet in the session, so that list must be
        // non-empty. The balance is formatted from its string form.
        holder.price.setText(CommonUtils.getCurrencySymbol(context, session.getWallet().get(0).getCurrencyAbbreviation()) + price);

        // Only the final row shows the spacer view.
        if (position == users.size() - 1) {
            holder.spaceView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Caches the row's four views so binding doesn't search the layout again.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView companyName;
        public TextView userName;
        public TextView price;
        public View spaceView;

        public UserViewHolder(View v) {
            super(v);
            companyName = (TextView) v.findViewById(R.id.txt_manageuser_companyname);
            userName = (TextView) v.findViewById(R.id.txt_manageuser_username);
            price = (TextView) v.findViewById(R.id.txt_manageuser_price);
            spaceView = v.findViewById(R.id.view_manageuser_space);
        }
    }

}
