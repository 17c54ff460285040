// Stand-in of the app's backend: bookable activities (suggestions, search, photos, options and prices,
// pricing, traveller details, booking and payment failures) over the activities of backend-data.json.
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.elvirel.backend.BackendServer.*;

final class ActivitiesApi {

    private ActivitiesApi() {
    }

    static void register(BackendServer s) {
        s.route("api/activity/suggestions", OPEN, ActivitiesApi::suggestions);
        s.route("api/activity/search", OPEN, ActivitiesApi::search);
        s.route("api/activity/destinations", OPEN, ActivitiesApi::destinations);
        s.route("api/activity/activitynames", OPEN, c -> {
            JsonArray names = new JsonArray();
            for (JsonObject a : objects(c.server.list("activities"))) names.add(obj("ActivityCode", str(a, "code"), "ActivityName", str(a, "name")));
            return obj("data", names);
        });
        s.route("api/activity/GetActivityMedia", OPEN, c -> media(c.server.find("activities", "code", c.s("ActCode"))));
        s.route("api/activity/activiydetails", OPEN, ActivitiesApi::details);
        s.route("api/activity/sell", SESSION, ActivitiesApi::sell);
        s.route("api/activity/savedetails", SESSION, ActivitiesApi::saveDetails);
        s.route("api/activity/issue", SESSION, c -> HotelsApi.issueBooking(c, c.server.table("activitySells").get(c.s("sellRequestId")),
                "AB", c.d("elvirelWalletAmount"), c.d("price"), c.d("PriceToCapture")));
        s.route("api/activity/insertpaymentfailure", SESSION, c -> {
            c.server.table("paymentFailures").put(c.server.newId("PF"), c.body);
            return status(1, "Recorded");
        });
        s.route("ActivityBookingAlerts", SESSION, c -> FlightsApi.alert(c, "activity"));
    }

    private static JsonArray prices(BackendServer server, JsonObject modality, String currency) {
        JsonArray out = new JsonArray();
        out.add(obj("paxType", "ADULT", "convertedAmount", server.price(num(modality, "adult"), currency), "ageFrom", (int) num(modality, "childTo") + 1, "ageTo", 99));
        out.add(obj("paxType", "CHILD", "convertedAmount", server.price(num(modality, "child"), currency),
                "ageFrom", (int) num(modality, "childFrom"), "ageTo", (int) num(modality, "childTo")));
        return out;
    }

    private static JsonArray modalities(BackendServer server, JsonObject activity, String currency) {
        JsonArray out = new JsonArray();
        for (JsonObject m : objects(activity.get("modalities")))
            out.add(obj("code", str(m, "code"), "name", str(m, "name"), "duration", obj("value", (int) num(m, "duration"), "metric", str(m, "metric")),
                    "amountsFrom", prices(server, m, currency)));
        return out;
    }

    /** An activity card: the "from" prices are those of its cheapest option. */
    private static JsonObject card(BackendServer server, JsonObject activity, String currency) {
        JsonObject cheapest = null;
        for (JsonObject m : objects(activity.get("modalities"))) if (cheapest == null || num(m, "adult") < num(cheapest, "adult")) cheapest = m;
        JsonObject place = obj("city", str(activity, "city"), "country", obj("code", str(activity, "countryCode"), "name", str(activity, "country")),
                "geolocation", obj("latitude", num(activity, "lat"), "longitude", num(activity, "lng")));
        return obj("code", str(activity, "code"), "name", str(activity, "name"), "amountsFrom", prices(server, cheapest, currency),
                "modalities", modalities(server, activity, currency),
                "content", obj("description", str(activity, "description"), "location", obj("startingPoints", arr(obj("meetingPoint", place))),
                        "media", media(activity)));
    }

    private static JsonObject media(JsonObject activity) {
        JsonArray images = new JsonArray();
        if (activity != null)
            for (com.google.gson.JsonElement url : activity.getAsJsonArray("images"))
                images.add(obj("urls", arr(obj("resource", url.getAsString(), "height", 768, "width", 1024, "sizeType", "XLARGE"))));
        return obj("images", images);
    }

    private static Object suggestions(Call c) {
        String currency = c.server.currency(c.s("currency"));
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonObject a : objects(c.server.list("activities")))
            byCategory.computeIfAbsent(str(a, "category"), k -> new JsonArray()).add(card(c.server, a, currency));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet())
            out.add(obj("headerName", str(c.server.data.getAsJsonObject("categories"), e.getKey()), "ActivityCode", e.getKey(), "activities", e.getValue()));
        return obj("categorylist", out);
    }

    /** The places that have activities, once each: "City, Country" with the airport code. */
    private static Object destinations(Call c) {
        Map<String, JsonObject> places = new LinkedHashMap<>();
        for (JsonObject a : objects(c.server.list("activities")))
            places.putIfAbsent(str(a, "destcode"), obj("destcode", str(a, "destcode"), "label", str(a, "city") + ", " + str(a, "country")));
        return obj("data", arr(new ArrayList<>(places.values())));
    }

    /**
     * Filters by destination (airport code, city, or a category as "See all" sends it), service
     * (activity code, category or words of the name) and dates (open on a day of the range), one page at a time.
     */
    private static Object search(Call c) {
        String currency = c.server.currency(c.s("currency"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objects(c.server.list("activities"))) {
            boolean match = openBetween(a, c.s("fromDate"), c.s("toDate"));
            for (JsonObject f : objects(c.body.get("searchFilter"))) {
                String value = str(f, "value") == null ? "" : str(f, "value").trim().toLowerCase(Locale.ROOT);
                if (value.isEmpty()) continue;
                if ("destination".equalsIgnoreCase(str(f, "type")))
                    match &= value.equalsIgnoreCase(str(a, "destcode")) || value.equalsIgnoreCase(str(a, "city")) || value.equalsIgnoreCase(str(a, "category"));
                else if ("service".equalsIgnoreCase(str(f, "type")))
                    match &= value.equalsIgnoreCase(str(a, "code")) || value.equalsIgnoreCase(str(a, "category"))
                            || str(a, "name").toLowerCase(Locale.ROOT).contains(value);
            }
            if (match) found.add(card(c.server, a, currency));
        }
        int perPage = c.d("itemPerPage") > 0 ? (int) c.d("itemPerPage") : 10;
        int pages = Math.max(1, (found.size() + perPage - 1) / perPage), page = Math.min(Math.max(1, (int) c.d("pageNo")), pages);
        return obj("activities", arr(found.subList(Math.min((page - 1) * perPage, found.size()), Math.min(page * perPage, found.size()))),
                "pagination", obj("CurrentPage", page, "TotalPages", pages));
    }

    /** Whether the activity runs on some day from..to (yyyy-MM-dd; no dates: any day): it is shut in its closedMonths. */
    private static boolean openBetween(JsonObject activity, String from, String to) {
        if (empty(from) || !activity.has("closedMonths")) return true;
        LocalDate last = empty(to) ? FlightsApi.parseDate(from) : FlightsApi.parseDate(to);
        for (LocalDate day = FlightsApi.parseDate(from); !day.isAfter(last); day = day.plusMonths(1).withDayOfMonth(1))
            if (!activity.getAsJsonArray("closedMonths").contains(new com.google.gson.JsonPrimitive(day.getMonthValue()))) return true;
        return false;
    }

    private static Object details(Call c) {
        JsonObject activity = c.server.find("activities", "code", c.s("ActCode"));
        if (activity == null) return obj("modalities", arr(), "errors", arr(obj("code", "404", "text", "Activity not found")));
        return obj("modalities", modalities(c.server, activity, c.server.currency(c.s("Curr"))), "errors", arr());
    }

    private static JsonObject sellError(String text) {
        return obj("errors", arr(obj("code", "400", "text", text)));
    }

    /** Prices an option for the travellers: adults and children at their rates, plus the activity tax. */
    private static Object sell(Call c) {
        BackendServer server = c.server;
        JsonObject activity = server.find("activities", "code", c.s("code"));
        JsonObject modality = activity == null ? null : objects(activity.get("modalities")).stream()
                .filter(m -> str(m, "code").equals(c.s("modalityCode"))).findFirst().orElse(null);
        if (modality == null) return sellError("This option is not available");
        int adults = (int) c.d("Adultcount"), children = (int) c.d("Childcount");
        if (adults < 1) return sellError("At least one adult must go");
        for (JsonObject pax : objects(c.body.get("paxes")))
            if ("CHILD".equalsIgnoreCase(str(pax, "type")) && (num(pax, "age") < num(modality, "childFrom") || num(pax, "age") > num(modality, "childTo")))
                return sellError("A child's age is outside " + (int) num(modality, "childFrom") + "-" + (int) num(modality, "childTo"));
        String currency = server.currency(c.s("currency"));
        double baseInr = num(modality, "adult") * adults + num(modality, "child") * children;
        double base = server.price(baseInr, currency), tax = server.price(baseInr * num(server.data.getAsJsonObject("fareRules"), "activityTaxPercent") / 100, currency);
        double total = Math.round((base + tax) * 100) / 100.0;
        LocalDate from = empty(c.s("fromDate")) ? LocalDate.now() : FlightsApi.parseDate(c.s("fromDate"));
        String sellId = server.newId("AS");
        JsonArray questions = new JsonArray();
        for (JsonObject q : objects(activity.get("questions"))) questions.add(obj("code", str(q, "code"), "text", str(q, "text"), "required", bool(q, "required"), "answer", ""));
        server.table("activitySells").put(sellId, obj("sellRequestId", sellId, "activity", str(activity, "code"), "total", total, "currency", currency,
                "travellers", adults + children, "questions", questions, "userId", str(c.user(), "UserId"), "deviceId", c.device()));
        return obj("sellRequestId", sellId, "IsNotActualCurrency", false, "ChargedCurrency", currency, "OldPrice", c.d("Oldprice"),
                "TotalPrice", total, "ChargedPrice", total, "ConversionRate", 1, "errors", arr(),
                "dbactivity", obj("comments", arr(obj("text", str(modality, "comment"))), "questions", questions,
                        "cancellationPolicies", arr(obj("dateFrom", from.minusDays(1).toString(), "convertedAmount", total)),
                        "finalprice", base, "taxprice", tax));
    }

    /** Takes the lead traveller, the travellers' names and the answers to the supplier's questions. */
    private static Object saveDetails(Call c) {
        JsonObject sell = c.server.table("activitySells").get(c.s("sellRequestId"));
        if (sell == null) return obj("Status", 0, "status", 0, "Message", "This price has expired; choose the option again");
        JsonObject book = c.body.has("BookRequest") && c.body.get("BookRequest").isJsonObject() ? c.body.getAsJsonObject("BookRequest") : new JsonObject();
        JsonObject holder = book.has("holder") && book.get("holder").isJsonObject() ? book.getAsJsonObject("holder") : null;
        if (holder == null || empty(str(holder, "name")) || empty(str(holder, "email")))
            return obj("Status", 0, "status", 0, "Message", "Enter the lead traveller's name and email");
        List<JsonObject> paxes = new ArrayList<>(), answers = new ArrayList<>();
        for (JsonObject a : objects(book.get("activities"))) {
            paxes.addAll(objects(a.get("paxes")));
            answers.addAll(objects(a.get("questionAnswer")));
        }
        if (paxes.size() != num(sell, "travellers")) return obj("Status", 0, "status", 0, "Message", "Enter the name of every traveller");
        for (JsonObject q : objects(sell.get("questions"))) {
            boolean answered = answers.stream().anyMatch(a -> str(q, "code").equals(str(a, "code")) && !empty(str(a, "answer")));
            if (bool(q, "required") && !answered) return obj("Status", 0, "status", 0, "Message", "Answer: " + str(q, "text"));
        }
        sell.add("details", book);
        return HotelsApi.savedReply(null);
    }
}
