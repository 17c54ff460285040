/*
 * Maps a free-text hotel facility description to a localized facility label and loads the matching
 * icon into a supplied image view through LogoLoader. Keywords are tested one after another in a
 * fixed order, and the first hit decides both the icon and the returned label. A description that
 * matches no keyword gets the default icon and an empty label.
 */
package com.elvirel.Services.hotel;

import android.content.Context;
import android.widget.ImageView;

import com.elvirel.Decorations.LogoLoader;
import com.elvirel.R;

/**
 * Holds no fields, so one instance can serve any number of views and calls.
 */
public class HotelFacilityMapper {

    /**
     * Resolves one facility string to its display label, loading the matching
     * icon into {@code headerIcon} when a known facility is found. Unknown facilities
     * fall back to the default icon and an empty label.
     */
    public String applyFacilityIcon(Context context, String facility, ImageView headerIcon, LogoLoader logoLoader) {
        // Matching uses String.contains, so it is a case-sensitive substring test, and facility
        // must be non-null. Branch order sets priority. For example, a description containing both
        // the wifi keyword and the bar keyword resolves to wifi, because that branch comes first.
        // Either wifi keyword returns the same label, the first wifi string.
        if (facility.contains(context.getResources().getString(R.string.hotel_facility_wifi)) ||
            facility.contains(context.getResources().getString(R.string.hotel_facility_wifi2))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_wifi, 0);
            return context.getResources().getString(R.string.hotel_facility_wifi);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_swimming))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_swimming, 0);
            return context.getResources().getString(R.string.hotel_facility_swimming);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_bar))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_bar, 0);
            return context.getResources().getString(R.string.hotel_facility_bar);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_restaurant))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_restaurant, 0);
            return context.getResources().getString(R.string.hotel_facility_restaurant);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_laundry))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_laundary, 0);
            return context.getResources().getString(R.string.hotel_facility_laundry);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_carpark))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_car, 0);
            return context.getResources().getString(R.string.hotel_facility_carpark);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_gym))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_gym, 0);
            return context.getResources().getString(R.string.hotel_facility_gym);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_internet))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_internet, 0);
            return context.getResources().getString(R.string.hotel_facility_internet);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_cafe))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_cafe, 0);
            return context.getResources().getString(R.string.hotel_facility_cafe);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_24hour))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_24hour, 0);
            return context.getResources().getString(R.string.hotel_facility_24hour);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_airconditioning))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_ac, 0);
            return context.getResources().getString(R.string.hotel_facility_airconditioning);
        } else if (facility.contains(context.getResources().getString(R.string.hotel_facility_elevator))) {
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_elevator, 0);
            return context.getResources().getString(R.string.hotel_facility_elevator);
        } else {
            // The default icon is still loaded, so the view never keeps whatever icon it showed
            // before this call.
            logoLoader.loadResourceLogo(headerIcon, R.drawable.ic_facility_default, 0);
        }
        // Reached only through the default branch, since every matching branch has already
        // returned its label.
        return "";
    }
}
