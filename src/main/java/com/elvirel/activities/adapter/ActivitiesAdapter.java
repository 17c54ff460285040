/*
 * Binds suggested activities to cards in a RecyclerView, using either a compact or a wide layout.
 * onCreateViewHolder inflates a card, and ActivityViewHolder looks up its views once.
 * onBindViewHolder clears the card, then fills in the title, the price with the user's currency
 * symbol, a duration label and a header image chosen from the first image's URLs. Each card
 * carries its position as a tag, and the one shared click handler reads it back to open the
 * details screen with the activity and onwardDate.
 */
package com.elvirel.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Activity.Activities.ActivitiesDetailsActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Activities.ResponseSuggestion;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;

import java.util.Date;
import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Public and read at both bind time and click time; replacing or changing it is only shown
     * after the adapter is notified.
     */
    public List<ResponseSuggestion.Activities> activities;
    /**
     * Chooses which spacer the last card shows, and in wide mode (false) forces the header image
     * width to 250dp.
     */
    private boolean compact;
    private AppPreferences formatter;
    /**
     * Passed unchanged to the details screen and null until a caller sets it; CategoryAdapter
     * assigns it right after creating the adapter.
     */
    public Date onwardDate;
    private LogoLoader imageLoader;

    public ActivitiesAdapter(Context context, List<ResponseSuggestion.Activities> activities, boolean compact, AppPreferences formatter) {
        this.activities = activities;
        this.compact = compact;
        this.context = context;
        this.formatter = formatter;
        imageLoader = new LogoLoader(context);
    }

    /**
     * Holders are recycled, so text is cleared and both spacers hidden; bind then shows only the
     * spacer that applies to this position.
     */
    private void resetViewHolder(final ActivityViewHolder holder) {
        holder.titleText.setText("");
        holder.dateText.setText("");
        holder.priceText.setText("");

        holder.horizontalSpace.setVisibility(View.GONE);
        holder.verticalSpace.setVisibility(View.GONE);
        if (!compact) {
            // Converts 250dp to pixels for this screen, e.g. 250 × density 3.0 = 750 px, cast down
            // to int.
            int widthInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                    context.getResources().getDisplayMetrics());
            holder.headerImage.getLayoutParams().width = widthInDp;
            holder.headerImage.requestLayout();
        }
    }

    public ActivityViewHolder createActivityViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_activities_item, parent, false);
        ActivityViewHolder vh = new ActivityViewHolder(v);
        return vh;
    }

    public void bindViewHolder(final ActivityViewHolder holder, int position) {
        resetViewHolder(holder);
        final ResponseSuggestion.Activities details = activities.get(position);
        holder.titleText.setText(details.getName().trim());

        // Uses only the first amount entry, and the duration below uses only the first modality,
        // so both lists must be non-empty.
        String price = CommonUtils.formatAmount(String.valueOf(details.getAmountsFrom().get(0).getConvertedAmount()));
        holder.priceText.setText(formatter.getUserCurrencySymbol() + price);

        int value = details.getModalities().get(0).getDuration().getValue();
        String metric = details.getModalities().get(0).getDuration().getMetric().trim();
        // Singular for values 0 and 1, e.g. value 1 with "HOURS" becomes "HOUR".
        if (value <= 1 && metric.endsWith("S"))
            metric = metric.substring(0, metric.length() - 1);

        // Keeps the first character and lowercases the rest, so "HOUR" gives "Hour" and the label
        // reads "1 Hour"; metric must be non-empty here.
        metric = metric.substring(0, 1) + metric.substring(1).toLowerCase();
        holder.dateText.setText(value + " " + metric);


        // Stays empty if no URL qualifies, in which case the loader gets an empty string along
        // with the colour resource.
        String imageurl = "";
        if (details.getContent() != null && details.getContent().getMedia() != null && details.getContent().getMedia().getImages() != null) {
            //region Image Url
            // Prefer a URL containing "B", otherwise fall back to a 1024x768 image
            if (details.getContent().getMedia().getImages().size() > 0 && details.getContent().getMedia().getImages().get(0).getUrls() != null) {
                // Only the URLs of the first image are searched, and the first match in list order
                // wins.
                for (int k = 0; k < details.getContent().getMedia().getImages().get(0).getUrls().size(); k++) {
                    String url = details.getContent().getMedia().getImages().get(0).getUrls().get(k).getResource().trim();
                    if (url.contains("B")) {
                        imageurl = url;
                        break;
                    }
                }
                // imageurl starts as "" and is never null, so the isEmpty test is what triggers
                // the size-based fallback.
                if (imageurl == null || imageurl.isEmpty()) {
                    for (int k = 0; k < details.getContent().getMedia().getImages().get(0).getUrls().size(); k++) {
                        int h = details.getContent().getMedia().getImages().get(0).getUrls().get(k).getHeight();
                        int w = details.getContent().getMedia().getImages().get(0).getUrls().get(k).getWidth();
                        // One matching dimension is enough, so a 1024x500 entry qualifies; if
                        // nothing matches, the URL stays empty.
                        if (h == 768 || w == 1024) {
                            imageurl = details.getContent().getMedia().getImages().get(0).getUrls().get(k).getResource().trim();
                            break;
                        }
                    }
                }
            }
            //endregion
        }
        imageLoader.loadUrlLogo(holder.headerImage, imageurl, R.color.com_facebook_picker_search_bar_background);
        if (compact) {
            // Only the last card turns its spacer on, the vertical one in compact mode and the
            // horizontal one otherwise, leaving extra room after the final item.
            if (position != (activities.size() - 1))
                holder.verticalSpace.setVisibility(View.GONE);
            else {
                holder.verticalSpace.setVisibility(View.VISIBLE);
            }
        } else {
            if (position != (activities.size() - 1))
                holder.horizontalSpace.setVisibility(View.GONE);
            else {
                holder.horizontalSpace.setVisibility(View.VISIBLE);
            }
        }
        holder.cardView.setOnClickListener(this);
        // The bound position is stored as an Integer tag that onClick parses back into an index
        // into activities.
        holder.cardView.setTag(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return (activities != null) ? activities.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ActivityViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createActivityViewHolder(viewGroup, position);
    }

    @Override
    public void onClick(View v) {
        // Looks up the current list at click time, so the tagged index must still be in range for
        // activities.
        ResponseSuggestion.Activities details = activities.get(Integer.parseInt(v.getTag().toString()));
        // Needs context to be an Activity, both to build the Intent and to start the screen with
        // its transition.
        Intent intent = new Intent((Activity) context, ActivitiesDetailsActivity.class);
        intent.putExtra("Details", details);
        intent.putExtra("OnwardDate", onwardDate);
        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Views are found once when a card is inflated and then reused every time it is rebound.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;
        private TextView titleText;
        private TextView priceText;
        private TextView dateText;
        private CardView cardView;
        private View horizontalSpace;
        private View verticalSpace;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView
                    .findViewById(R.id.cardview_list_activities);
            this.headerImage = (ImageView) itemView
                    .findViewById(R.id.img_list_activities_header);
            this.titleText = (TextView) itemView
                    .findViewById(R.id.txt_list_activities_title);
            this.priceText = (TextView) itemView
                    .findViewById(R.id.txt_list_activities_price);
            this.dateText = (TextView) itemView
                    .findViewById(R.id.txt_list_activities_date);
            this.horizontalSpace = itemView
                    .findViewById(R.id.view_list_activities_horizontal_space);
            this.verticalSpace = itemView
                    .findViewById(R.id.view_list_activities_vertical_space);

        }
    }
}
