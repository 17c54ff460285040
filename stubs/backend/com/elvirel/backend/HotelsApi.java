// Stand-in of the app's backend: stays (city look-up, hotel search, rooms and rates, photos, reviews,
// pricing, guest details, booking and payment failures) over the hotels of backend-data.json.
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import static com.elvirel.backend.BackendServer.*;

final class HotelsApi {

    /** Hotels this far (km) from the searched point count as nearby when the city is not one of ours. */
    private static final double NEARBY_KM = 40;

    private HotelsApi() {
    }

    static void register(BackendServer s) {
        s.route("api/stays/getclouddestination", OPEN, HotelsApi::cities);
        s.route("api/stays/search", OPEN, HotelsApi::search);
        s.route("api/stays/properties", OPEN, HotelsApi::properties);
        s.route("api/stays/media", OPEN, HotelsApi::media);
        s.route("api/stays/tripadvisor", OPEN, HotelsApi::reviews);
        s.route("api/stays/sell", SESSION, HotelsApi::sell);
        s.route("api/stays/savedetails", SESSION, HotelsApi::saveDetails);
        s.route("api/stays/issue", SESSION, HotelsApi::issue);
        s.route("api/stays/paymentfailure", SESSION, c -> {
            c.server.table("paymentFailures").put(c.server.newId("PF"), c.body);
            return status(1, "Recorded");
        });
        s.route("StayBookingAlerts", SESSION, c -> FlightsApi.alert(c, "stay"));
    }

    private static Object cities(Call c) {
        String text = c.s("SearchText") == null ? "" : c.s("SearchText").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject city : objects(c.server.list("cities"))) {
            if (!text.isEmpty() && (str(city, "name").toLowerCase(Locale.ROOT).contains(text) || str(city, "country").toLowerCase(Locale.ROOT).startsWith(text)))
                found.add(obj("cityname", str(city, "name"), "countryname", str(city, "country"), "countrycode", str(city, "countryCode")));
        }
        return obj("status", "OK", "predictions", arr(), "cityList", found);
    }

    /** A search of the request: dates, nights, the rooms asked for (adults and children each) and the currency. */
    private static final class Stay {
        final LocalDate from, to;
        final long nights;
        final List<int[]> rooms = new ArrayList<>();
        /** The ages of each room's children, as the search asked (its CH PaxDetails). */
        final List<List<Integer>> childAges = new ArrayList<>();
        final String currency;

        Stay(BackendServer server, JsonObject request) {
            from = FlightsApi.parseDate(str(request, "FromDate"));
            to = FlightsApi.parseDate(str(request, "ToDate"));
            nights = ChronoUnit.DAYS.between(from, to);
            for (JsonObject o : objects(request.get("Occupancies")))
                for (int i = 0; i < Math.max(1, (int) num(o, "Rooms")); i++) {
                    rooms.add(new int[]{Math.max(1, (int) num(o, "Adults")), (int) num(o, "Childrens")});
                    List<Integer> ages = new ArrayList<>();
                    for (JsonObject pax : objects(o.get("PaxDetails"))) if ("CH".equals(str(pax, "PaxType"))) ages.add((int) num(pax, "PaxAge"));
                    childAges.add(ages);
                }
            if (rooms.isEmpty()) {
                rooms.add(new int[]{1, 0});
                childAges.add(new ArrayList<>());
            }
            currency = server.currency(str(request, "Currency"));
        }
    }

    static boolean fits(JsonObject room, int[] guests) {
        return guests[0] <= num(room, "adults") && guests[1] <= num(room, "children");
    }

    /** INR price of one room for the stay: [net, GST]; GST is 12% below INR 7500 a night, 18% from there. */
    static double[] roomPrice(JsonObject room, long nights) {
        double net = num(room, "rate") * nights;
        return new double[]{net, Math.round(net * (num(room, "rate") < 7500 ? 12 : 18)) / 100.0};
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object search(Call c) {
        BackendServer server = c.server;
        Stay stay = new Stay(server, c.body);
        JsonObject city = server.find("cities", "name", c.s("City"));
        double lat = c.d("Latitude") != 0 ? c.d("Latitude") : num(city, "lat"), lng = c.d("Longitude") != 0 ? c.d("Longitude") : num(city, "lng");
        String searchId = server.newId("H");
        server.table("hotelSearches").put(searchId, c.body);
        JsonArray hotels = new JsonArray();
        TreeSet<String> facilities = new TreeSet<>();
        TreeSet<Float> stars = new TreeSet<>();
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject hotel : objects(server.list("hotels"))) {
            double km = distanceKm(lat, lng, num(hotel, "lat"), num(hotel, "lng"));
            boolean wanted = city != null ? str(city, "name").equalsIgnoreCase(str(hotel, "city")) : (lat != 0 || lng != 0) && km <= NEARBY_KM;
            double price = 0;
            for (int[] guests : stay.rooms) {
                double cheapest = Double.MAX_VALUE;
                for (JsonObject room : objects(hotel.get("rooms"))) if (fits(room, guests)) cheapest = Math.min(cheapest, roomPrice(room, stay.nights)[0]);
                price += cheapest;
            }
            if (!wanted || stay.nights < 1 || price >= Double.MAX_VALUE) continue;
            price = server.price(price, stay.currency);
            min = Math.min(min, price);
            max = Math.max(max, price);
            facilities.addAll(facilities(hotel));
            stars.add((float) num(hotel, "stars"));
            hotels.add(obj("HotelCode", str(hotel, "code"), "fullName", str(hotel, "name"), "starCategory", num(hotel, "stars"),
                    "hotelAddresss", obj("latitude", num(hotel, "lat"), "longitude", num(hotel, "lng"), "street", str(hotel, "street")),
                    "distance", arr(obj("distance", Math.round(km * 10) / 10.0, "type", "KM")), "distanceUnit", "0", "minprice", price,
                    "hotelFacilityCategory", facilityCategories(hotel), "hotelImages", images(hotel)));
        }
        String error = stay.nights < 1 ? "Check-out must be after check-in" : hotels.size() == 0 ? "No hotels found for this search" : null;
        return obj("City", city != null ? str(city, "name") : c.s("City"), "search_id", searchId, "ErrorMessage", error, "hotelData", hotels,
                "Stayfilter", obj("facilities", arr(new ArrayList<>(facilities)), "starrating", arr(new ArrayList<>(stars)),
                        "Price", obj("Min", hotels.size() == 0 ? 0 : min, "Max", max)));
    }

    private static List<String> facilities(JsonObject hotel) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement f : hotel.getAsJsonArray("facilities")) out.add(f.getAsString());
        return out;
    }

    private static JsonArray facilityCategories(JsonObject hotel) {
        JsonArray titles = new JsonArray();
        for (String f : facilities(hotel)) titles.add(obj("title", f));
        return arr(obj("hotelFacilities", titles));
    }

    private static JsonArray images(JsonObject hotel) {
        JsonArray out = new JsonArray();
        for (com.google.gson.JsonElement url : hotel.getAsJsonArray("images")) out.add(obj("url", url.getAsString()));
        return out;
    }

    private static Object properties(Call c) {
        BackendServer server = c.server;
        JsonObject hotel = server.find("hotels", "code", c.s("HotelCodes"));
        Stay stay = new Stay(server, c.body);
        if (hotel == null || stay.nights < 1) return obj("errors", arr(obj("code", hotel == null ? 404 : 400)));
        String searchId = empty(c.s("search_id")) ? server.newId("H") : c.s("search_id");
        server.table("hotelSearches").put(searchId, c.body);
        String cancelBy = stay.from.minusDays(2).toString();
        JsonArray bundled = new JsonArray(), perRoom = new JsonArray();
        for (JsonObject room : objects(hotel.get("rooms"))) {
            if (!stay.rooms.stream().allMatch(g -> fits(room, g))) continue;
            JsonArray rooms = new JsonArray();
            for (int[] g : stay.rooms) rooms.add(obj("description", str(room, "name"), "room_type", str(room, "code"), "no_of_adults", g[0], "no_of_children", g[1]));
            double[] one = roomPrice(room, stay.nights);
            int count = stay.rooms.size();
            bundled.add(obj("rate_key", searchId + "|" + str(hotel, "code") + "|" + str(room, "code"), "apiref", "STANDIN",
                    "group_code", str(room, "code"), "boarding_details", arr(str(room, "board")),
                    "price_details", prices(server, one[0] * count, one[1] * count, stay.currency),
                    "cancellation_policy", obj("amount_type", "percent", "under_cancellation", !bool(room, "refundable"),
                            "details", arr(obj("converted_from", bool(room, "refundable") ? cancelBy : LocalDate.now().toString(),
                                    "converted_flat_fee", 0, "nights", 0, "percent", 100, "currency", stay.currency))),
                    "rooms", rooms));
        }
        for (int i = 0; i < stay.rooms.size(); i++) {
            JsonArray rates = new JsonArray();
            for (JsonObject room : objects(hotel.get("rooms"))) {
                if (!fits(room, stay.rooms.get(i))) continue;
                double[] one = roomPrice(room, stay.nights);
                rates.add(obj("rateKey", searchId + "|" + str(hotel, "code") + "|" + str(room, "code") + "|" + i, "apiref", "STANDIN",
                        "group_code", str(room, "code"), "rmname", str(room, "name"), "boardName", str(room, "board"),
                        "adults", stay.rooms.get(i)[0], "children", stay.rooms.get(i)[1], "price_details", prices(server, one[0], one[1], stay.currency),
                        "cancellationPolicies", bool(room, "refundable") ? arr(obj("convertedDate", cancelBy,
                                "convertedaAmount", server.price(one[0] + one[1], stay.currency))) : arr()));
            }
            perRoom.add(obj("rates", rates));
        }
        JsonObject info = obj("fullName", str(hotel, "name"), "starCategory", num(hotel, "stars"), "cityname", str(hotel, "city"),
                "country", str(hotel, "country"), "hotelAddresss", obj("street", str(hotel, "street"), "city", str(hotel, "city"),
                        "latitude", num(hotel, "lat"), "longitude", num(hotel, "lng")),
                "hotelFacilityCategory", facilityCategories(hotel), "hotelDescription", arr(obj("description", str(hotel, "description"))),
                "hotelImages", images(hotel));
        return obj("errors", arr(), "checkin", stay.from.toString(), "checkout", stay.to.toString(), "search_id", searchId,
                "hotel", obj("hotelinfo", info, "ratetype", obj("bundledRates", bundled, "nonbundledrates", perRoom)));
    }

    private static JsonObject prices(BackendServer server, double net, double gst, String currency) {
        return obj("net", arr(obj("amount", server.price(net, currency))), "GST", arr(obj("amount", server.price(gst, currency))));
    }

    private static Object media(Call c) {
        JsonObject hotel = c.server.find("hotels", "code", c.s("HotelCode"));
        JsonArray out = new JsonArray();
        if (hotel == null) return out;
        out.add(obj("RoomName", "Hotel", "ImagePathList", hotel.get("images")));
        for (JsonObject room : objects(hotel.get("rooms")))
            if (room.has("images")) out.add(obj("RoomName", str(room, "name"), "ImagePathList", room.get("images")));
        return out;
    }

    /** Review summary: counts of 1..5 star reviews (the data file keeps them 5..1), the mean, and the rank among the city's hotels. */
    private static Object reviews(Call c) {
        BackendServer server = c.server;
        JsonObject hotel = server.find("hotels", "name", c.s("HotelName"));
        if (hotel == null) {
            for (JsonObject h : objects(server.list("hotels")))
                if (distanceKm(c.d("Latitude"), c.d("Longitude"), num(h, "lat"), num(h, "lng")) < 0.2) hotel = h;
        }
        if (hotel == null) return obj("NumberOfReviews", 0, "Rating", 0, "RankingString", "", "RatingCount", arr());
        int rank = 1, inCity = 0;
        for (JsonObject h : objects(server.list("hotels"))) {
            if (!str(h, "city").equals(str(hotel, "city"))) continue;
            inCity++;
            if (rating(h)[0] > rating(hotel)[0]) rank++;
        }
        double[] r = rating(hotel);
        JsonArray counts = new JsonArray();
        JsonArray ratings = hotel.getAsJsonArray("ratings");
        for (int i = 4; i >= 0; i--) counts.add(obj("Name", String.valueOf(5 - i), "Value", ratings.get(i).getAsString()));
        return obj("NumberOfReviews", (int) r[1], "Rating", Math.round(r[0] * 2) / 2.0,
                "RankingString", "#" + rank + " of " + inCity + " hotels in " + str(hotel, "city"), "RatingCount", counts);
    }

    /** [mean stars, number of reviews] from the counts of 5..1 star reviews. */
    private static double[] rating(JsonObject hotel) {
        JsonArray ratings = hotel.getAsJsonArray("ratings");
        double sum = 0, count = 0;
        for (int i = 0; i < 5; i++) {
            sum += (5 - i) * ratings.get(i).getAsDouble();
            count += ratings.get(i).getAsDouble();
        }
        return new double[]{count == 0 ? 0 : sum / count, count};
    }

    private static JsonObject sellError(int code) {
        return obj("errors", arr(obj("code", code)));
    }

    /** Prices the chosen rate keys ("search|hotel|room" for all rooms, "search|hotel|room|index" for one room). */
    private static Object sell(Call c) {
        BackendServer server = c.server;
        JsonArray keys = c.body.has("RateKey") && c.body.get("RateKey").isJsonArray() ? c.body.getAsJsonArray("RateKey") : arr(c.s("RateKey"));
        JsonObject request = null, hotel = null;
        String searchId = null;
        JsonObject[] chosen = null;
        for (com.google.gson.JsonElement key : keys) {
            String[] part = key.isJsonNull() ? new String[0] : key.getAsString().split("\\|");
            if (part.length < 3) return sellError(400);
            request = server.table("hotelSearches").get(part[0]);
            hotel = server.find("hotels", "code", part[1]);
            if (request == null || hotel == null) return sellError(404);
            searchId = part[0];
            if (chosen == null) chosen = new JsonObject[new Stay(server, request).rooms.size()];
            JsonObject room = null;
            for (JsonObject r : objects(hotel.get("rooms"))) if (str(r, "code").equals(part[2])) room = r;
            for (int i = 0; i < chosen.length; i++) if (part.length == 3 || String.valueOf(i).equals(part[3])) chosen[i] = room;
        }
        if (chosen == null) return sellError(400);
        Stay stay = new Stay(server, request);
        double net = 0, gst = 0;
        JsonArray rooms = new JsonArray();
        String cancelBy = stay.from.minusDays(2).toString();
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i] == null || !fits(chosen[i], stay.rooms.get(i))) return sellError(409);
            double[] p = roomPrice(chosen[i], stay.nights);
            net += p[0];
            gst += p[1];
            JsonArray pax = new JsonArray();
            for (int g = 0; g < stay.rooms.get(i)[0] + stay.rooms.get(i)[1]; g++) {
                boolean adult = g < stay.rooms.get(i)[0];
                List<Integer> ages = stay.childAges.get(i);
                int child = g - stay.rooms.get(i)[0];
                pax.add(obj("paxid", g + 1, "type", adult ? "AD" : "CH", "title", "", "titleIndex", 0, "name", "", "surname", "",
                        "age", adult ? 30 : child < ages.size() ? ages.get(child) : 0, "lead", i == 0 && g == 0 ? 1 : 0, "nationality", "IN"));
            }
            boolean refundable = bool(chosen[i], "refundable");
            rooms.add(obj("roomname", str(chosen[i], "name"), "roomcode", str(chosen[i], "code"), "roomid", String.valueOf(i + 1),
                    "rateKey", searchId + "|" + str(hotel, "code") + "|" + str(chosen[i], "code") + "|" + i, "boardtype", str(chosen[i], "board"),
                    "noroom", 1, "adultCount", stay.rooms.get(i)[0], "childCount", stay.rooms.get(i)[1], "comment", "",
                    "nonRefundable", !refundable, "cancellationPolicies", refundable ? arr(policy(server, cancelBy, p[0] + p[1], stay.currency)) : arr(),
                    "hPaxDetails", pax));
        }
        double total = server.price(net + gst, stay.currency);
        String sellId = server.newId("HS");
        server.table("hotelSells").put(sellId, obj("sellRequestId", sellId, "hotel", str(hotel, "code"), "total", total,
                "currency", stay.currency, "userId", str(c.user(), "UserId"), "deviceId", c.device()));
        return obj("sellRequestId", sellId, "ChargedCurrency", stay.currency, "ChargedPrice", total, "ConversionRate", 1,
                "IsNotActualCurrency", false, "errors", arr(),
                "dbstay", obj("name", str(hotel, "name"), "finalprice", server.price(net, stay.currency), "taxprice", server.price(gst, stay.currency),
                        "totalprice", total, "agent_markup_label", "", "customMarkup", "0", "minCandate", cancelBy,
                        "cancellationPolicies", arr(policy(server, cancelBy, net + gst, stay.currency)), "future_payable", arr(), "rooms", rooms));
    }

    private static JsonObject policy(BackendServer server, String date, double inr, String currency) {
        return obj("amount", server.price(inr, currency), "amounttype", "value", "currency", currency, "date", date, "nights", 0, "percent", 100);
    }

    private static Object saveDetails(Call c) {
        JsonObject sell = c.server.table("hotelSells").get(c.s("sellRequestId"));
        if (sell == null) return obj("Status", 0, "status", 0, "Message", "This price has expired; choose the room again");
        JsonObject entities = c.body.has("objBookingEntities") && c.body.get("objBookingEntities").isJsonObject()
                ? c.body.getAsJsonObject("objBookingEntities") : new JsonObject();
        JsonObject holder = entities.has("holder") && entities.get("holder").isJsonObject() ? entities.getAsJsonObject("holder") : null;
        if (holder == null || empty(str(holder, "name")) || empty(str(holder, "email")))
            return obj("Status", 0, "status", 0, "Message", "Enter the lead guest's name and email");
        sell.add("details", entities);
        JsonObject account = c.user() == null ? AccountApi.bookingAccount(c.server, str(holder, "email"), AccountApi.decrypt(c.s("password")),
                str(holder, "name"), str(holder, "surname"), str(holder, "telephones")) : null;
        if (account != null) sell.addProperty("userId", str(account, "UserId"));
        return savedReply(account == null ? null : AccountApi.profile(c.server, account, "Account ready"));
    }

    /** The ResponseSaveDetails reply of stays and activities. */
    static JsonObject savedReply(JsonObject userDetails) {
        return obj("Status", 1, "status", 1, "Message", "Details saved", "UserDetails", userDetails,
                "PaytmKeys", obj("MID", "STANDIN00000000000000", "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "APPSTAGING"));
    }

    private static Object issue(Call c) {
        JsonObject sell = c.server.table("hotelSells").get(c.s("sellRequestId"));
        // after a part-wallet payment "price" is the gateway's part already; chargedAmountForGateway is what it took
        return issueBooking(c, sell, "HB", c.d("elvirelWalletAmount"), c.d("price"), c.d("chargedAmountForGateway"));
    }

    /** Issues a stay or activity booking once paid (ResponseIssue); a repeated call returns the first result. */
    static JsonObject issueBooking(Call c, JsonObject sell, String prefix, double wallet, double price, double captured) {
        if (sell == null) return obj("status", "FAILED", "errors", arr(obj("code", "404", "text", "Unknown booking")));
        if (sell.has("issued")) return sell.getAsJsonObject("issued");
        String failure = FlightsApi.pay(c, str(sell, "userId"), num(sell, "total"), str(sell, "currency"), wallet, c.s("paymentId"), captured, price);
        String bookingId = c.server.newId(prefix);
        if (failure != null) return obj("status", "FAILED", "bookingId", bookingId, "errors", arr(obj("code", "402", "text", failure)));
        JsonObject me = c.user();
        JsonObject issued = obj("status", "CONFIRMED", "bookingId", bookingId, "reference", "ELV" + reference(6), "errors", arr(),
                "UserDetails", me == null ? null : AccountApi.profile(c.server, me, "Booked"));
        sell.add("issued", issued);
        return issued;
    }
}
