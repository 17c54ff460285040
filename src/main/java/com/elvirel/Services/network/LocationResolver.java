/*
 * Turns coordinates or free-text places into Hotels records holding place names, the country and,
 * for searches, coordinates. reverseGeocode and geocodeAddress first ask the device Geocoder. When
 * it is absent, finds nothing or throws, they fall back to queryGeocodingApi, which calls the
 * Google Geocoding web service and builds the same fields from its JSON. A location is the finest
 * named area available, and an address is the coarser region and country joined with ", ". The web
 * path returns null on failure, so callers of both lookups can receive null, and all of them block
 * on I/O.
 */
package com.elvirel.Services.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.elvirel.Model.Hotels.Hotels;
import com.elvirel.Model.Hotels.ResponseHotelNearestPlace;
import com.elvirel.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class LocationResolver {

    /**
     * Takes at most one Geocoder result. The location is chosen from sublocality, then city, then
     * state, and the address names the levels above it. Example: sublocality "Old Town", state
     * "North" and country "Norland" give location "Old Town" and address "North, Norland".
     */
    public Hotels reverseGeocode(Context context, double latitude, double longitude) {

        try {

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            if (Geocoder.isPresent()) {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0) {

                    String location = addresses.get(0).getSubLocality();
                    String address = "";
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String countryName = addresses.get(0).getCountryName();
                    String countryCode = addresses.get(0).getCountryCode();

                    if (countryName == null || countryName.isEmpty()) {
                        // Names the country from its code in the default locale. A null code makes
                        // the Locale constructor throw a NullPointerException, which the catch
                        // below turns into the web fallback.
                        Locale locale = new Locale("", countryCode);
                        countryName = locale.getDisplayCountry();
                    }

                    if (addresses.get(0).getSubLocality() != null && !addresses.get(0).getSubLocality().isEmpty()) {

                        location = addresses.get(0).getSubLocality();
                        if (state != null && !state.isEmpty()) {
                            address = state;
                            if (countryName != null && !countryName.isEmpty()) {
                                address = address + ", " + countryName;
                            }
                        } else if (countryName != null && !countryName.isEmpty()) {
                            address = countryName;
                        }
                    } else {

                        // With no sublocality, the city is the location. If the city is empty too,
                        // the state becomes the location and the address holds only the country,
                        // so the state is not shown twice. If all three are empty, location keeps
                        // the sublocality value and address stays "".
                        if (city != null && !city.isEmpty()) {
                            location = city;
                            if (state != null && !state.isEmpty()) {
                                address = state;
                                if (countryName != null && !countryName.isEmpty()) {
                                    address = address + ", " + countryName;
                                }
                            } else if (countryName != null && !countryName.isEmpty()) {
                                address = countryName;
                            }
                        } else if (state != null && !state.isEmpty()) {
                            location = state;
                            if (countryName != null && !countryName.isEmpty()) {
                                address = countryName;
                            }
                        }
                    }


                    // City is set to the raw locality even when it was also used as the location;
                    // coordinates are not set on this path.
                    Hotels hotel = new Hotels();
                    hotel.setLocation(location);
                    hotel.setAddress(address);
                    hotel.setCountryCode(countryCode);
                    hotel.setCountry(countryName);
                    hotel.setCity(city);

                    return hotel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the Geocoder is absent, returns no address or throws; the empty search text
        // is not used because isSearch is false.
        return queryGeocodingApi(context, "", latitude, longitude, false);
    }


    /**
     * Asks the Geocoder for up to five candidates and keeps the first with a non-empty city; if
     * none has one, the fields hold the last candidate's values. Location and address are not set
     * on this path.
     */
    public Hotels geocodeAddress(Context context, String searchAddress) {

        try {

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            if (Geocoder.isPresent()) {

                List<Address> addresses = geocoder.getFromLocationName(searchAddress, 5);

                if (addresses != null && addresses.size() > 0) {

                    String city = "";
                    String state = "";
                    String countryName = "";
                    String countryCode = "";
                    double latitude = 0.0;
                    double longitude = 0.0;

                    for (int i = 0; i < addresses.size(); i++) {

                        city = addresses.get(i).getLocality();
                        state = addresses.get(i).getAdminArea();
                        countryName = addresses.get(i).getCountryName();
                        countryCode = addresses.get(i).getCountryCode();
                        latitude = addresses.get(i).getLatitude();
                        longitude = addresses.get(i).getLongitude();

                        if (city != null && !city.isEmpty()) {
                            break;
                        }
                    }

                    // Without a city, the state stands in, then the country name, so a search for
                    // a region still fills the city field.
                    if (city == null || city.isEmpty()) {
                        if (state != null && !state.isEmpty()) {
                            city = state;
                        } else if (countryName != null && !countryName.isEmpty()) {
                            city = countryName;
                        }
                    }

                    if (countryName == null || countryName.isEmpty()) {
                        Locale locale = new Locale("", countryCode);
                        countryName = locale.getDisplayCountry();
                    }

                    Hotels hotel = new Hotels();
                    hotel.setLatitude(latitude);
                    hotel.setLongitude(longitude);
                    hotel.setCountryCode(countryCode);
                    hotel.setCountry(countryName);
                    hotel.setCity(city);

                    return hotel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The zero coordinates are not used because isSearch is true.
        return queryGeocodingApi(context, searchAddress, 0, 0, true);
    }


    /**
     * Shared by both lookups: isSearch chooses an address query or a latlng query. Returns null on
     * a non-200 status, an empty body, a response with no results or any exception. Otherwise it
     * returns a Hotels built like the Geocoder paths, with coordinates set in both modes.
     */
    public Hotels queryGeocodingApi(Context context, String searchAddress, double lat, double lng, boolean isSearch) {

        try {

            String location = "";
            String address = "";
            String region = "";
            String city = "";
            String country = "";
            String countryCode = "";
            double latitude = 0.0;
            double longitude = 0.0;


            URL url;

            // Encode the search text so that it stays inside the address parameter
            searchAddress = URLEncoder.encode(searchAddress, "UTF-8");

            if (isSearch) {

                // URLEncoder uses form encoding, so "main street" is sent as "main+street"; the
                // API key comes from the google_maps_key string resource.
                url = new URL("https://maps.googleapis.com/maps/api/geocode/json?address=" + searchAddress + "&key=" + context.getResources().getString(R.string.google_maps_key));

            } else {

                url = new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=" + context.getResources().getString(R.string.google_maps_key));

            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
            // Both timeouts are 120000 ms, two minutes.
            urlConnection.setReadTimeout(120000);
            urlConnection.setConnectTimeout(120000);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Only a 200 status reads the body; any other code skips to the final return null
            // after the connection is closed.
            if (urlConnection.getResponseCode() == 200) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String stringReadLine;

                while ((stringReadLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(stringReadLine);
                }
                bufferedReader.close();

                String response = stringBuilder.toString();

                if (response == null || response.isEmpty()) {
                    return null;
                }

                Gson gson = new Gson();
                // Gson leaves fields missing from the JSON null, which is why results, components
                // and geometry are null-checked below.
                ResponseHotelNearestPlace responseAddress = gson.fromJson(response, ResponseHotelNearestPlace.class);

                if (responseAddress != null && responseAddress.getResults() != null && responseAddress.getResults().size() > 0) {

                    // Fields carry over between results: a later result overwrites only the fields
                    // it has, so a search can combine a country from one result with a city from
                    // another. A search stops at the first result that yields a city and otherwise
                    // walks them all.
                    for (int i = 0; i < responseAddress.getResults().size(); i++) {

                        if (responseAddress.getResults().get(i).getAddressComponents() != null && responseAddress.getResults().get(i).getAddressComponents().size() > 0) {

                            for (int j = 0; j < responseAddress.getResults().get(i).getAddressComponents().size(); j++) {

                                // The else-if chain files each component under the first matching
                                // type in this order, so a component tagged both sublocality and
                                // locality counts only as sublocality. If several components match
                                // the same type, the last one wins.
                                if (responseAddress.getResults().get(i).getAddressComponents().get(j).getTypes().contains("sublocality")) {

                                    location = responseAddress.getResults().get(i).getAddressComponents().get(j).getLongName();

                                } else if (responseAddress.getResults().get(i).getAddressComponents().get(j).getTypes().contains("locality")) {

                                    city = responseAddress.getResults().get(i).getAddressComponents().get(j).getLongName();

                                } else if (responseAddress.getResults().get(i).getAddressComponents().get(j).getTypes().contains("administrative_area_level_1")) {

                                    region = responseAddress.getResults().get(i).getAddressComponents().get(j).getLongName();

                                } else if (responseAddress.getResults().get(i).getAddressComponents().get(j).getTypes().contains("country")) {

                                    country = responseAddress.getResults().get(i).getAddressComponents().get(j).getLongName();
                                    countryCode = responseAddress.getResults().get(i).getAddressComponents().get(j).getShortName();
                                }
                            }
                        }

                        // Each visited result with geometry replaces the coordinates, so they come
                        // from the last result read.
                        if (responseAddress.getResults().get(i).getGeometry() != null && responseAddress.getResults().get(i).getGeometry().getLocation() != null) {

                            latitude = responseAddress.getResults().get(i).getGeometry().getLocation().getLat();
                            longitude = responseAddress.getResults().get(i).getGeometry().getLocation().getLng();
                        }

                        // Reverse lookups use only the first result
                        if (!isSearch || (city != null && !city.isEmpty())) {
                            break;
                        }
                    }

                    // Falls back to naming the country from its short code in the default locale.
                    if (country == null || country.isEmpty()) {
                        Locale locale = new Locale("", countryCode);
                        country = locale.getDisplayCountry();
                    }

                    Hotels hotel = new Hotels();

                    if (isSearch) {

                        // Same city fallback as geocodeAddress: region, then country.
                        if (city == null || city.isEmpty()) {
                            if (region != null && !region.isEmpty()) {
                                city = region;
                            } else if (country != null && !country.isEmpty()) {
                                city = country;
                            }
                        }

                        hotel.setLatitude(latitude);
                        hotel.setLongitude(longitude);
                        hotel.setCountryCode(countryCode);
                        hotel.setCountry(country);
                        hotel.setCity(city);

                    } else {


                        // Same location and address rules as reverseGeocode, with region in place
                        // of state. Example: city "Port", region "East", country "Norland" and no
                        // sublocality give location "Port" and address "East, Norland".
                        if (location == null || location.isEmpty()) {

                            if (city != null && !city.isEmpty()) {
                                location = city;
                                if (region != null && !region.isEmpty()) {
                                    address = region;
                                    if (country != null && !country.isEmpty()) {
                                        address = region + ", " + country;
                                    }
                                } else if (country != null && !country.isEmpty()) {
                                    address = country;
                                }
                            } else if (region != null && !region.isEmpty()) {
                                location = region;
                                if (country != null && !country.isEmpty()) {
                                    address = country;
                                }
                            }
                        } else {

                            if (region != null && !region.isEmpty()) {
                                address = region;
                                if (country != null && !country.isEmpty()) {
                                    address = region + ", " + country;
                                }
                            } else if (country != null && !country.isEmpty()) {
                                address = country;
                            }
                        }


                        hotel.setLocation(location);
                        hotel.setAddress(address);
                        hotel.setLatitude(latitude);
                        hotel.setLongitude(longitude);
                        hotel.setCountryCode(countryCode);
                        hotel.setCountry(country);
                        hotel.setCity(city);

                    }

                    return hotel;
                }

                return null;
            }
            } finally {
                // Runs on every path out of the inner try, including the early return of null and
                // the return of the built hotel.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the status is not 200 or an exception was caught.
        return null;
    }


}
