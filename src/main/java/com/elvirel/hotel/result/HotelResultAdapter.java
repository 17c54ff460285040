/*
 * Binds the hotel search results held in the activity's static filteredHotels list to RecyclerView
 * rows, using one of two row layouts chosen by mapMode at construction. Each bind first clears the
 * recycled holder, then fills in the cover image, price, first positive distance, name, address
 * with a city fallback, star rating and up to three facility icons. getItemCount and the last-row
 * divider check read that same static list. The holder looks up the first-row divider only in map
 * mode, and every use of it is guarded by mapMode.
 */
package com.elvirel.hotel.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Model.Hotels.ResponseHotelResult;
import com.elvirel.R;
import com.elvirel.Services.hotel.HotelFacilityMapper;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Decorations.LogoLoader;
import com.fuzzproductions.ratingbar.RatingBar;

import java.text.DecimalFormat;

public class HotelResultAdapter extends RecyclerView.Adapter<HotelResultAdapter.HotelResultViewHolder> {

    private Context context;
    private LogoLoader imageLoader;
    private AppPreferences currencyHelper;
    /**
     * Fixed for the adapter's lifetime; it selects the row layout and decides whether the
     * first-row divider exists.
     */
    private boolean mapMode;

    public HotelResultAdapter(Context context, AppPreferences currencyHelper,
                              boolean mapMode) {
        this.context = context;
        // One loader is built per adapter and shared by the cover images and the facility icons.
        this.imageLoader = new LogoLoader(context);
        this.currencyHelper = currencyHelper;
        this.mapMode = mapMode;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Rows are recycled, so every value a bind may set is cleared here first; without this,
     * facility icons would pile up across binds, and a divider or distance from an earlier hotel
     * would remain. firstItemDivider is touched only in map mode because it is null in list mode.
     */
    private void resetViewHolder(HotelResultViewHolder viewHolder) {

        viewHolder.coverImage.setImageDrawable(null);

        viewHolder.facilityContainer.removeAllViews();

        viewHolder.ratingBar.setRating(0);
        viewHolder.addressText.setText("");

        viewHolder.distanceText.setText("");
        viewHolder.priceText.setText("");
        viewHolder.nameText.setText("");

        viewHolder.distanceText.setVisibility(View.GONE);
        viewHolder.lastItemDivider.setVisibility(View.GONE);

        if (mapMode)
            viewHolder.firstItemDivider.setVisibility(View.GONE);
    }

    @Override
    public HotelResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if (mapMode)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_hotels_search_map_result, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_hotels_search_list_result, parent, false);

        return new HotelResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HotelResultViewHolder holder, int position) {

        resetViewHolder(holder);

        // Position indexes the activity's static filtered list, the same list that getItemCount
        // reports.
        ResponseHotelResult.HotelsData hotelData = HotelSearchResultActivity.filteredHotels.get(position);

        // Loading image to image view
        String hotelImageUrl = "";

        // Only the first image is used; with no images the loader gets an empty URL together with
        // the default hotel drawable.
        if (hotelData.getHotelImages() != null && hotelData.getHotelImages().size() > 0)
            hotelImageUrl = hotelData.getHotelImages().get(0).getUrl();

        imageLoader.loadUrlLogo(holder.coverImage, hotelImageUrl, R.drawable.image_hotel_default);

        // Formatting Amount
        String hotelAmount = CommonUtils.formatAmount(String.valueOf(hotelData.getMinPrice()));
        holder.priceText.setText(currencyHelper.getUserCurrencySymbol() + hotelAmount);

        // Shows only the first entry whose distance is positive, then breaks. If no entry is
        // positive, or the unit is missing, the distance view stays hidden from the reset.
        if (hotelData.getDistanceUnit() != null && !hotelData.getDistanceUnit().isEmpty() &&
                hotelData.getDistance() != null && hotelData.getDistance().size() > 0)
            for (int i = 0; i < hotelData.getDistance().size(); i++) {
                String type = hotelData.getDistance().get(i).getType().trim();
                double distance = hotelData.getDistance().get(i).getDistance();

                if (distance > 0) {
                    DecimalFormat format;

                    // When the unit flag is "1" and the type is MILE, the value is scaled by 0.62,
                    // so 10 becomes 6.2 and shows "6.2 MILE"; otherwise the value shows as given.
                    // Both branches use at most one decimal, so 12.34 gives "12.3".
                    if (hotelData.getDistanceUnit().equals("1") && type.equals("MILE")) {
                        distance = distance * 0.62;
                        format = new DecimalFormat("###.#");
                        holder.distanceText.setText(format.format(distance) + " " + type);
                    } else {
                        format = new DecimalFormat("###.#");
                        holder.distanceText.setText(format.format(distance) + " " + type);
                    }

                    holder.distanceText.setVisibility(View.VISIBLE);
                    break;
                }
            }

        holder.nameText.setText(hotelData.getFullName());

        // Address
        String hotelAddress;
        // The assignment inside the condition captures the street; a null or empty street falls
        // back to the city from the activity's static search request.
        if (hotelData.getHotelAddress() != null && (hotelAddress = hotelData.getHotelAddress().getStreet()) != null
                && !hotelAddress.isEmpty())
            holder.addressText.setText(hotelAddress);
        else
            holder.addressText.setText(HotelSearchResultActivity.hotelRequest.getCity());

        // Rating
        float hotelRating = hotelData.getStarCategory();
        // The bar's maximum is the rating rounded up, so 3.5 stars gives a maximum of 4 with 3.5
        // filled; a zero rating gives a maximum of 0.
        holder.ratingBar.setMax((int) Math.ceil(hotelRating));
        holder.ratingBar.setRating(hotelRating);

        // Facilities
        if (hotelData.getHotelFacilityCategory() != null && hotelData.getHotelFacilityCategory().size() > 0 &&
                hotelData.getHotelFacilityCategory().get(0).getHotelFacilities() != null &&
                hotelData.getHotelFacilityCategory().get(0).getHotelFacilities().size() > 0) {

            // Only the first facility category is scanned; titles are trimmed and lowercased
            // before matching.
            for (int i = 0; i < hotelData.getHotelFacilityCategory().get(0).getHotelFacilities().size(); i++) {
                // Limit the number of facility icons
                if (holder.facilityContainer.getChildCount() <= 2) {
                    String facility = hotelData.getHotelFacilityCategory().get(0).getHotelFacilities().get(i).getTitle().
                            trim().toLowerCase();

                    // Only titles in the first category containing the wifi or restaurant string
                    // get an icon, matched by substring on the lowercased title, as the mapper does.
                    if (facility.contains(context.getResources().getString(R.string.hotel_facility_wifi)) ||
                            facility.contains(context.getResources().getString(R.string.hotel_facility_restaurant))) {
                        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(context,
                                R.layout.list_item_passenger_icon, null);

                        ImageView imageView = relativeLayout.findViewById(R.id.img_passengericon);

                        // 18dp converted to pixels for this screen, so 36 at density 2.0; the 5
                        // left margin set below is in raw pixels.
                        int facilityIcon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                                context.getResources().getDisplayMetrics());

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(facilityIcon,
                                facilityIcon);
                        layoutParams.setMargins(5, 0, 0, 0);
                        imageView.setLayoutParams(layoutParams);

                        new HotelFacilityMapper().applyFacilityIcon(context, facility.toLowerCase(), imageView, imageLoader);
                        holder.facilityContainer.addView(relativeLayout);
                    }
                }
            }
        }

        // Only the last row shows the bottom divider, and in map mode only the first row shows the
        // top one; the reset hides both for every other row.
        if (position == HotelSearchResultActivity.filteredHotels.size() - 1)
            holder.lastItemDivider.setVisibility(View.VISIBLE);

        if (position == 0 && mapMode)
            holder.firstItemDivider.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return HotelSearchResultActivity.filteredHotels.size();
    }

    /**
     * Looks up every row view once per inflated layout, so binds only set values.
     */
    public class HotelResultViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public View firstItemDivider;
        public TextView distanceText;
        public TextView addressText;
        public TextView priceText;
        public TextView nameText;
        LinearLayout facilityContainer;
        public View lastItemDivider;
        public RatingBar ratingBar;

        public HotelResultViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_list_hotels_cover);
            priceText = itemView.findViewById(R.id.txt_list_hotel_price);
            distanceText = itemView.findViewById(R.id.txt_list_hotel_distance);
            nameText = itemView.findViewById(R.id.txt_list_hotel_title);
            addressText = itemView.findViewById(R.id.txt_list_hotel_address);
            ratingBar = itemView.findViewById(R.id.rating_bar_hotel);
            facilityContainer = itemView.findViewById(R.id.li_list_hotel_facility);

            lastItemDivider = itemView.findViewById(R.id.view_list_hotel_space);

            // Only the map layout is searched for this divider, so it stays null in list mode.
            if (mapMode)
                firstItemDivider = itemView.findViewById(R.id.view_list_hotel_first_space);
        }
    }
}
