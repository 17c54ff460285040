/*
 * Builds the vertical list of activity categories. Each row holds a header, a see-all control and
 * its own horizontal list of activity cards. Binding a row creates a new wide-mode
 * ActivitiesAdapter over that category's activities, attaches it with a horizontal
 * LinearLayoutManager and copies onwardDate onto it. A click on see-all reads the row position
 * from its tag and opens the all-activities screen with the header name, activity code and
 * onwardDate.
 */
package com.elvirel.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesAllActivity;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;

import java.util.Date;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<ResponseSuggestion.Categorylist> categories;
    private AppPreferences formatter;
    /**
     * Copied into each child adapter when its row is bound, so rows bound before a change keep the
     * old value until they are rebound.
     */
    public Date onwardDate;

    public CategoryAdapter(Context context, List<ResponseSuggestion.Categorylist> categories, AppPreferences formatter) {
        this.context = context;
        this.categories = categories;
        this.formatter = formatter;
    }

    /**
     * Clears the recycled holder before new data goes in; bind sets the spacer again afterwards.
     */
    private void resetViewHolder(final CategoryViewHolder holder) {
        holder.headerText.setText("");
        holder.spaceView.setVisibility(View.GONE);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activities_list, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(v);
        return vh;
    }

    public void bindViewHolder(final CategoryViewHolder holder, int position) {
        resetViewHolder(holder);
        final ResponseSuggestion.Categorylist category = categories.get(position);
        holder.headerText.setText(category.getHeaderName().trim());


        // The position tag lets the one shared onClick find which category was tapped.
        holder.seeAllLayout.setTag(position);
        holder.seeAllLayout.setOnClickListener(this);

        // Horizontal list of the activities in this category
        ActivitiesAdapter adapter = new ActivitiesAdapter(context, category.getActivities(), false, formatter);
        // Every bind, including a recycled row, replaces the inner list's adapter and layout
        // manager with new ones.
        holder.activitiesList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.activitiesList.setLayoutManager(layoutManager);
        holder.activitiesList.setItemAnimator(new DefaultItemAnimator());
        holder.activitiesList.setAdapter(adapter);
        // Item decorations add up on a RecyclerView, so the flag stops a recycled row from getting
        // the spacing decoration a second time.
        if (!holder.decorated) {
            holder.activitiesList.addItemDecoration(new SpacingItemDecoration(context,
                    0, 0, R.dimen.width_height_minus_10, 0));
            holder.decorated = true;
        }
        holder.activitiesList.setNestedScrollingEnabled(false);
        // Assigned after setAdapter but before any tap, since the child adapter reads the field
        // only when a card is clicked.
        adapter.onwardDate=onwardDate;

        // Only the last category shows the extra spacer view.
        if(position==(categories.size()-1))
            holder.spaceView.setVisibility(View.VISIBLE);
        else
            holder.spaceView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return (categories != null) ? categories.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((CategoryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createCategoryViewHolder(viewGroup, position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in bindViewHolder; the header and code are trimmed, so
        // neither may be null.
        ResponseSuggestion.Categorylist category = categories.get(Integer.valueOf(v.getTag().toString()));
        Intent intent = new Intent((Activity) context, ActivitiesAllActivity.class);
        intent.putExtra("title", category.getHeaderName().trim());
        intent.putExtra("code", category.getActivityCode().trim());
        intent.putExtra("OnwardDate", onwardDate);
        ((Activity)context).startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout seeAllLayout;
        private TextView headerText;
        private RecyclerView activitiesList;
        private View spaceView;
        /**
         * False on a new holder and true for the holder's whole life once the decoration has been
         * added.
         */
        private boolean decorated;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.seeAllLayout = (LinearLayout) itemView
                    .findViewById(R.id.li_list_activities_seeall);
            this.headerText = (TextView) itemView
                    .findViewById(R.id.txt_list_activities_header);
            this.activitiesList = (RecyclerView) itemView
                    .findViewById(R.id.Recycle_activities_list);
            this.spaceView = itemView
                    .findViewById(R.id.view_list_activities_space);
        }
    }
}
