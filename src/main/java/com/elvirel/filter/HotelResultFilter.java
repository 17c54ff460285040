/*
 * Sorts or filters the hotel search results kept in static fields of HotelSearchResultActivity,
 * with the mode chosen by the constraint string passed to filter(). performFiltering maps the
 * rating and price resource strings to sorts that reorder a copy of the current filteredHotels.
 * The literal "HotelFilter" instead rebuilds the list from the full hotelsData using the selected
 * price range, star ratings, facilities and name text. publishResults then swaps that list into
 * filteredHotels and reports a status to whichever result fragments have a live static instance.
 */
package com.elvirel.filter;

import android.content.Context;
import android.widget.Filter;

import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Model.Hotels.ResponseHotelResult;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.hotel.search.HotelSearchListFragment;
import com.elvirel.hotel.search.HotelSearchMapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HotelResultFilter extends Filter {

    /**
     * Used only to read the resource strings that name the sort modes, both here and inside the
     * price comparator.
     */
    private Context context;

    public HotelResultFilter(Context context) {
        this.context = context;
    }

    private FilterResults sortByRating() {
        FilterResults results = new FilterResults();
        // Sorts a copy of the shared list and returns that copy, so the current filter
        // selection is kept and only its order changes.
        ArrayList<ResponseHotelResult.HotelsData> sortedHotels = new ArrayList<>(HotelSearchResultActivity.filteredHotels);
        Collections.sort(sortedHotels, new Comparator<ResponseHotelResult.HotelsData>() {
            @Override
            public int compare(ResponseHotelResult.HotelsData hotelsData1, ResponseHotelResult.HotelsData hotelsData2) {
                return compareByRating(hotelsData1, hotelsData2);
            }

            // Star categories are cast to int before subtracting, so higher stars sort first, and
            // values sharing an integer part tie: 4.5 against 3.0 gives 4 - 3 = 1, while 4.5
            // against 4.0 gives 0. Any exception thrown while reading a pair makes it compare
            // equal.
            int compareByRating(ResponseHotelResult.HotelsData hotelsData1, ResponseHotelResult.HotelsData hotelsData2) {
                try {
                    double rating1 = hotelsData1.getStarCategory();
                    double rating2 = hotelsData2.getStarCategory();

                    return (int) rating2 - (int) rating1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

        });
        results.values = sortedHotels;
        return results;
    }

    private FilterResults sortByPrice(final String sortOrder) {
        FilterResults results = new FilterResults();
        ArrayList<ResponseHotelResult.HotelsData> sortedHotels = new ArrayList<>(HotelSearchResultActivity.filteredHotels);
        Collections.sort(sortedHotels, new Comparator<ResponseHotelResult.HotelsData>() {
            @Override
            public int compare(ResponseHotelResult.HotelsData hotelsData1, ResponseHotelResult.HotelsData hotelsData2) {
                return comparePrice(hotelsData1, hotelsData2);
            }

            // Prices are cast to int before subtracting, so 99.9 and 99.1 both become 99 and tie.
            // The order is ascending only when sortOrder equals the low-to-high resource string;
            // any other value sorts descending.
            int comparePrice(ResponseHotelResult.HotelsData hotelsData1, ResponseHotelResult.HotelsData hotelsData2) {
                try {
                    double price1 = hotelsData1.getMinPrice();
                    double price2 = hotelsData2.getMinPrice();

                    if (sortOrder.equals(context.getResources().getString(R.string.hotel_result_sort_price_low))) {
                        return (int) price1 - (int) price2;
                    } else {
                        return (int) price2 - (int) price1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        results.values = sortedHotels;
        return results;
    }

    /**
     * Starts from the full hotelsData rather than filteredHotels, so each run applies all current
     * selections afresh instead of narrowing the previous result.
     */
    private FilterResults filterHotels() {
        FilterResults results = new FilterResults();
        ArrayList<ResponseHotelResult.HotelsData> filteredHotels = new ArrayList<>();
        for (ResponseHotelResult.HotelsData hotelsData : HotelSearchResultActivity.hotelsData) {

            // Each hotel starts as accepted; every later check runs only while this is still true,
            // so the first failing criterion excludes it.
            boolean isFiltered = true;

            // filter hotel by price range
            if (HotelSearchResultActivity.selectedMinPrice != -1 || HotelSearchResultActivity.selectedMaxPrice != -1) {
                double hotelPrice = hotelsData.getMinPrice();
                // The range is inclusive at both ends: with bounds 50 and 200, prices 50 and 200
                // both pass.
                if (hotelPrice >= HotelSearchResultActivity.selectedMinPrice && hotelPrice <= HotelSearchResultActivity.selectedMaxPrice) {
                    isFiltered = true;
                } else {
                    isFiltered = false;
                }
            }

            // filter hotel by star rating
            if (isFiltered) {
                if (HotelSearchResultActivity.selectedStarRatings.isEmpty()) {
                    isFiltered = true;
                } else {
                    // The rating is matched as the text String.valueOf makes from
                    // getStarCategory(), so entries in selectedStarRatings must be stored in that
                    // same form to match.
                    if (HotelSearchResultActivity.selectedStarRatings.contains(String.valueOf(hotelsData.getStarCategory()))) {
                        isFiltered = true;
                    } else {
                        isFiltered = false;
                    }
                }
            }


            // filter hotel by facilities/amenities: any selected facility is enough
            if (isFiltered) {
                if (HotelSearchResultActivity.selectedFacilities.isEmpty()) {
                    isFiltered = true;
                } else {
                    // Only the first facility category is examined; a hotel with no categories, a
                    // null first category or an empty facility list is excluded whenever any
                    // facility is selected.
                    if (hotelsData.getHotelFacilityCategory() != null && hotelsData.getHotelFacilityCategory().size() > 0 && hotelsData.getHotelFacilityCategory().get(0) != null && hotelsData.getHotelFacilityCategory().get(0).getHotelFacilities().size() > 0) {
                        // Stops at the first facility whose trimmed title CommonUtils.isListed
                        // finds in the selection, so one match is enough to keep the hotel.
                        for (int i = 0; i < hotelsData.getHotelFacilityCategory().get(0).getHotelFacilities().size(); i++) {

                            if (CommonUtils.isListed(HotelSearchResultActivity.selectedFacilities, hotelsData.getHotelFacilityCategory().get(0).getHotelFacilities().get(i).getTitle().trim())) {
                                isFiltered = true;
                                break;
                            } else {
                                isFiltered = false;
                            }
                        }
                    } else {
                        isFiltered = false;
                    }
                }
            }

            // filter hotel by name or street address
            if (isFiltered) {
                // Case-insensitive substring match on the trimmed full name or street; a missing
                // address or street leaves an empty string, so only the name can match.
                if(!HotelSearchResultActivity.selectedHotelName.isEmpty()) {
                    String hotelName = hotelsData.getFullName().trim();
                    String address = "";
                    if(hotelsData.getHotelAddress() != null && hotelsData.getHotelAddress().getStreet() != null) {
                        address = hotelsData.getHotelAddress().getStreet().trim();
                    }
                    if (hotelName.toLowerCase().contains(HotelSearchResultActivity.selectedHotelName.toLowerCase()) || address.toLowerCase().contains(HotelSearchResultActivity.selectedHotelName.toLowerCase())) {
                        isFiltered = true;
                    } else {
                        isFiltered = false;
                    }
                }
            }

            if (isFiltered) {
                filteredHotels.add(hotelsData);
            }
        }

        results.values = filteredHotels;
        return results;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        // Constraints are compared against resource strings and the literal "HotelFilter"; any
        // other constraint returns null.
        if (charSequence.equals(context.getResources().getString(R.string.hotel_result_sort_rating))) {
            return sortByRating();
        } else if (charSequence.equals(context.getResources().getString(R.string.hotel_result_sort_price_low)) || charSequence.equals(context.getResources().getString(R.string.hotel_result_sort_price_high))) {
            // The constraint is passed on so the comparator can pick ascending or descending
            // order.
            return sortByPrice(charSequence.toString());
        } else if (charSequence.equals("HotelFilter")) {
            return filterHotels();
        }

        return null;
    }

    @Override
    protected void publishResults(CharSequence s, FilterResults results) {
        // Sort results are reordered copies of the previous filteredHotels, so sorting keeps the
        // current selection; a "HotelFilter" run replaces the whole list.
        HotelSearchResultActivity.filteredHotels = (ArrayList<ResponseHotelResult.HotelsData>) results.values;

        // An empty list reports NO_FILTER_DATA with 0; a non-empty one reports SUCCESS with 1.
        if(HotelSearchResultActivity.filteredHotels.size()<=0){
            if (HotelSearchListFragment.instance != null) {
                HotelSearchListFragment.instance.onResult(CommonUtils.ResultStatus.NO_FILTER_DATA, 0, "", null);
            }
            if (HotelSearchMapFragment.instance != null) {
                // The map fragment is told only after a "HotelFilter" run, because a sort changes
                // the order of hotels but not which ones are shown.
                if (s.equals("HotelFilter")){
                    HotelSearchMapFragment.instance.onResult(CommonUtils.ResultStatus.NO_FILTER_DATA, 0, "", null);
                }
            }
        }else{
            if (HotelSearchListFragment.instance != null) {
                HotelSearchListFragment.instance.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "", null);
            }
            if (HotelSearchMapFragment.instance != null) {
                if (s.equals("HotelFilter")){
                    HotelSearchMapFragment.instance.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "", null);
                }
            }
        }

    }
}
