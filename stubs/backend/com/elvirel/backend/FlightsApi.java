// Stand-in of the app's backend: flight search (one way, round trip), pricing (sell), booking, ticketing,
// cashback, GST number check and booking alerts, over the flights of backend-data.json.
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.elvirel.backend.BackendServer.*;

final class FlightsApi {

    /** Date-times of items without an ApiProvider, as the app parses them. */
    static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter ID_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private FlightsApi() {
    }

    static void register(BackendServer s) {
        s.route("api/search", OPEN, FlightsApi::search);
        s.route("api/sell", SESSION, FlightsApi::sell);
        s.route("api/BookFlight", SESSION, FlightsApi::book);
        s.route("api/IssueTicket", SESSION, FlightsApi::issueTicket);
        s.route("api/GetElvirelCaskbak", SESSION, FlightsApi::cashback);
        s.route("api/ValidateGSTNumber", OPEN, c -> validGstin(c.s("GstNo"))
                ? status(1, "Valid GST number") : status(0, "Invalid GST number"));
        s.route("SendBookingAlerts", SESSION, c -> alert(c, "flight"));
    }

    /** Passenger counts and the class of a search or sell. */
    static final class Pax {
        final int adults, children, infants;
        final JsonObject travelClass;

        Pax(int adults, int children, int infants, JsonObject travelClass) {
            this.adults = Math.max(1, adults);
            this.children = Math.max(0, children);
            this.infants = Math.max(0, infants);
            this.travelClass = travelClass;
        }

        int count() {
            return adults + children + infants;
        }
    }

    /** One flight of the data file on one date: its segments' local departure and arrival times. */
    static final class Leg {
        final JsonObject flight;
        final LocalDate date;
        final List<LocalDateTime[]> times = new ArrayList<>();
        private long minutes;

        Leg(BackendServer server, JsonObject flight, LocalDate date) {
            this.flight = flight;
            this.date = date;
            LocalDateTime firstUtc = null, arrivalUtc = null;
            for (JsonObject seg : segments()) {
                long fromOffset = (long) num(server.find("airports", "code", str(seg, "from")), "utcOffset");
                LocalDateTime dep = date.atTime(LocalTime.parse(str(seg, "dep")));
                while (arrivalUtc != null && dep.minusMinutes(fromOffset).isBefore(arrivalUtc)) dep = dep.plusDays(1);
                if (firstUtc == null) firstUtc = dep.minusMinutes(fromOffset);
                arrivalUtc = dep.minusMinutes(fromOffset).plusMinutes((long) num(seg, "minutes"));
                times.add(new LocalDateTime[]{dep, arrivalUtc.plusMinutes((long) num(server.find("airports", "code", str(seg, "to")), "utcOffset"))});
            }
            minutes = ChronoUnit.MINUTES.between(firstUtc, arrivalUtc);
        }

        List<JsonObject> segments() {
            return objects(flight.get("segments"));
        }

        String carrier() {
            return str(flight, "carrier");
        }

        String origin() {
            return str(segments().get(0), "from");
        }

        String destination() {
            return str(segments().get(segments().size() - 1), "to");
        }

        long minutes() {
            return minutes;
        }

        String flightId(int segment) {
            return str(flight, "id") + "-" + date.format(ID_DATE) + "-" + segment;
        }

        /** INR base fare and tax for the passengers: children and infants pay a share of the adult fare. */
        double[] fareInr(BackendServer server, Pax pax) {
            JsonObject rules = server.data.getAsJsonObject("fareRules");
            double fare = Math.round(num(flight, "fare") * num(pax.travelClass, "factor"));
            double base = fare * pax.adults + Math.round(fare * num(rules, "childPercent") / 100) * pax.children
                    + Math.round(fare * num(rules, "infantPercent") / 100) * pax.infants;
            return new double[]{base, num(flight, "tax") * (pax.adults + pax.children)};
        }
    }

    /** The class of a name, its code, or the first letter of its name (the app's ClassType "E", "B"). */
    static JsonObject travelClass(BackendServer server, String nameOrCode) {
        String key = nameOrCode == null ? "" : nameOrCode.trim().toLowerCase(Locale.ROOT);
        for (JsonObject c : objects(server.list("classes"))) {
            if (!key.isEmpty() && (key.startsWith(str(c, "name").toLowerCase(Locale.ROOT).split(" ")[0])
                    || key.equalsIgnoreCase(str(c, "code")) || key.equalsIgnoreCase(str(c, "name").substring(0, 1)))) return c;
        }
        return objects(server.list("classes")).get(0);
    }

    static LocalDate parseDate(String text) {
        String t = text == null ? "" : text.trim();
        if (t.length() >= 10 && t.charAt(4) == '-') return LocalDate.parse(t.substring(0, 10));
        return LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t, DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    // ---- api/search ----

    private static Object search(Call c) {
        BackendServer server = c.server;
        Pax pax = new Pax((int) c.d("adults"), (int) c.d("childs"), (int) c.d("infants"), travelClass(server, c.s("classType")));
        String currency = server.currency(c.s("Currency"));
        List<JsonObject> ods = objects(c.body.get("originDestinations"));
        JsonObject program = objects(c.body.get("FFPPrograms")).stream().findFirst().orElse(new JsonObject());
        String requestId = server.newId("Q"), trackId = "T" + requestId;
        JsonObject reply = obj("RequestId", requestId, "CurrencyId", (int) num(server.data.getAsJsonObject("currencies").getAsJsonObject(currency), "id"));
        if (ods.isEmpty()) return reply;
        List<Leg> onward = legs(server, ods.get(0));
        List<JsonObject> items = new ArrayList<>(), all = new ArrayList<>();
        String destination = str(ods.get(0), "destination");
        boolean roundTrip = "R".equalsIgnoreCase(c.s("tripType")) && ods.size() > 1;
        if (!roundTrip || !domestic(server, str(ods.get(0), "origin"), destination)) {
            List<Leg> back = roundTrip ? legs(server, ods.get(1)) : null;
            for (Leg out : onward) {
                if (back == null) items.add(item(server, List.of(out), pax, currency, program));
                else for (Leg ret : back) {
                    if (ret.carrier().equals(out.carrier()) && ret.times.get(0)[0].isAfter(out.times.get(out.times.size() - 1)[1]))
                        items.add(item(server, List.of(out, ret), pax, currency, program));
                }
            }
            sortByPrice(items);
            all.addAll(items);
            reply.add("OneWayAvailabilityResponse", availability(server, items, trackId, destination, new ArrayList<>()));
        } else {
            List<JsonObject> back = new ArrayList<>();
            for (Leg out : onward) items.add(item(server, List.of(out), pax, currency, program));
            for (Leg ret : legs(server, ods.get(1))) back.add(item(server, List.of(ret), pax, currency, program));
            sortByPrice(items);
            sortByPrice(back);
            all.addAll(items);
            all.addAll(back);
            List<String> carriers = new ArrayList<>();
            for (JsonObject i : items) {
                String carrier = str(i, "ValidatingCarrier");
                if (!carriers.contains(carrier) && back.stream().anyMatch(b -> carrier.equals(str(b, "ValidatingCarrier")))) carriers.add(carrier);
            }
            reply.add("OneWayAvailabilityResponse", availability(server, items, trackId, destination, carriers));
            reply.add("RoundAvailabilityResponse", availability(server, back, trackId, str(ods.get(1), "destination"), carriers));
            JsonObject combined = availability(server, items, trackId, destination, carriers);
            combined.getAsJsonArray("ItinearyDetails").add(obj("Items", arr(back)));
            reply.add("CombineAvailabilityResponse", combined);
            int total = items.isEmpty() || back.isEmpty() ? 0 : (int) Math.round(gross(items.get(0)) + gross(back.get(0)));
            reply.add("InitialMinPriceData", obj("OnwardMinPriceIndex", 0, "ReturnMinPriceIndex", 0, "CombineOnwardIndex", 0,
                    "CombineReturnIndex", 0, "IsDiscountApplicableToMinPrice", false, "TotalInitialPrice", total, "TotalDiscountedPrice", total));
        }
        reply.add("SearchFilter", filter(server, all));
        return reply;
    }

    /** The flights of the data file from origin to destination on the request's date. */
    private static List<Leg> legs(BackendServer server, JsonObject od) {
        List<Leg> legs = new ArrayList<>();
        LocalDate date = parseDate(str(od, "travelDate"));
        for (JsonObject flight : objects(server.list("flights"))) {
            Leg leg = new Leg(server, flight, date);
            if (leg.origin().equalsIgnoreCase(str(od, "origin")) && leg.destination().equalsIgnoreCase(str(od, "destination"))) legs.add(leg);
        }
        return legs;
    }

    static boolean domestic(BackendServer server, String from, String to) {
        JsonObject a = server.find("airports", "code", from), b = server.find("airports", "code", to);
        return a != null && b != null && "India".equals(str(a, "country")) && "India".equals(str(b, "country"));
    }

    private static void sortByPrice(List<JsonObject> items) {
        items.sort(Comparator.comparingDouble(FlightsApi::gross));
    }

    static double gross(JsonObject item) {
        return item.getAsJsonObject("FareDescription").getAsJsonArray("PaxFareDetails").get(0).getAsJsonObject()
                .getAsJsonObject("OtherInfo").get("GrossAmount").getAsDouble();
    }

    private static JsonObject availability(BackendServer server, List<JsonObject> items, String trackId, String destination, List<String> carriers) {
        JsonArray trackIds = new JsonArray();
        for (String carrier : carriers) trackIds.add(obj("AirlineId", carrier, "TrackId", trackId + "-" + carrier));
        JsonObject airport = server.find("airports", "code", destination);
        return obj("TrackId", trackId, "TrackIdList", trackIds, "ItinearyDetails", arr(obj("Items", arr(items))),
                "DestAirports", obj("Airports", arr(obj("code", destination, "name", str(airport, "name")))));
    }

    /** One bookable itinerary: the legs flown in a row (one leg, or out and back), priced for the passengers. */
    private static JsonObject item(BackendServer server, List<Leg> legs, Pax pax, String currency, JsonObject program) {
        JsonArray details = new JsonArray(), elapsed = new JsonArray();
        double base = 0, tax = 0;
        for (Leg leg : legs) {
            double[] fare = leg.fareInr(server, pax);
            base += server.price(fare[0], currency);
            tax += server.price(fare[1], currency);
            elapsed.add(String.valueOf(leg.minutes()));
            for (int i = 0; i < leg.segments().size(); i++) details.add(segment(server, leg, i, pax, currency));
        }
        double gross = Math.round((base + tax) * 100) / 100.0;
        Leg first = legs.get(0);
        double points = points(server, gross, currency);
        return obj("ElvirelPoints", points, "ApiProvider", str(first.flight, "provider"), "ValidatingCarrier", first.carrier(), "ElapsedTime", elapsed,
                "FareDescription", obj("ElvirelAgentCommissionOnFlight", 0, "IsNonRefundable", !bool(first.flight, "refundable"),
                        "PaxFareDetails", arr(obj("BasicAmount", String.valueOf(Math.round(base * 100) / 100.0), "OtherInfo", obj("GrossAmount", gross)))),
                "FlightDetails", details,
                "Miles", obj("Aprg", MilesTripsApi.accruals(server, first.carrier(), base / server.rate(currency),
                        str(program, "ProgramId"), str(program, "TierId"), legs.size())));
    }

    private static JsonObject segment(BackendServer server, Leg leg, int index, Pax pax, String currency) {
        JsonObject seg = leg.segments().get(index);
        JsonObject from = server.find("airports", "code", str(seg, "from")), to = server.find("airports", "code", str(seg, "to"));
        JsonObject airline = server.data.getAsJsonObject("airlines").getAsJsonObject(leg.carrier());
        LocalDateTime[] t = leg.times.get(index);
        DateTimeFormatter time = str(leg.flight, "provider") == null ? APP_TIME : ISO_TIME;
        return obj("FlightID", leg.flightId(index), "FlightNum", str(seg, "number"), "CarrierCode", leg.carrier(),
                "ValidatingCarrier", leg.carrier(), "AirlineName", str(airline, "name"), "Origin", str(seg, "from"),
                "Destination", str(seg, "to"), "DepartureDateTime", t[0].format(time), "ArrivalDateTime", t[1].format(time),
                "OriginAirportName", str(from, "name"), "OriginAirportCity", str(from, "city"),
                "DestinationAirportName", str(to, "name"), "DestinationAirportCity", str(to, "city"),
                "OrgTerminal", str(seg, "fromTerminal"), "DesTerminal", str(seg, "toTerminal"),
                "AirCraftType", str(seg, "aircraft"), "AirEquipType", str(seg, "aircraft"),
                "ClassCode", str(pax.travelClass, "code"), "MajorClassCode", str(pax.travelClass, "code"),
                "MarriageGroup", str(leg.flight, "id"), "Duration", String.valueOf((long) num(seg, "minutes")), "IsStopAirport", false,
                "CurrencyCode", currency, "Baggage", obj("Weight", str(pax.travelClass, "baggage"), "Unit", "KG", "Pieces", "1"),
                "MealCode", obj("MealCode", bool(leg.flight, "meal") ? "M" : "S",
                        "MealCodeDescription", bool(leg.flight, "meal") ? "Meal included" : "Snacks for sale"));
    }

    private static JsonObject filter(BackendServer server, List<JsonObject> items) {
        int maxStops = 0;
        double minPrice = Double.MAX_VALUE, maxPrice = 0, minMiles = Double.MAX_VALUE, maxMiles = 0;
        long minLayover = Long.MAX_VALUE, maxLayover = 0;
        Map<String, String> airlines = new LinkedHashMap<>(), alliances = new LinkedHashMap<>(), aircraft = new LinkedHashMap<>();
        for (JsonObject item : items) {
            minPrice = Math.min(minPrice, gross(item));
            maxPrice = Math.max(maxPrice, gross(item));
            double miles = 0;
            for (JsonObject aprg : objects(item.getAsJsonObject("Miles").get("Aprg")))
                for (JsonObject mi : objects(aprg.get("Mi"))) miles = Math.max(miles, num(mi, "Val"));
            minMiles = Math.min(minMiles, miles);
            maxMiles = Math.max(maxMiles, miles);
            List<JsonObject> segs = objects(item.get("FlightDetails"));
            int stops = 0;
            // the item's ground time between the segments of one flight, 0 for a non-stop one (as the app sums it)
            long layovers = 0;
            DateTimeFormatter time = str(item, "ApiProvider") == null ? APP_TIME : ISO_TIME;
            for (int i = 0; i < segs.size(); i++) {
                JsonObject seg = segs.get(i);
                String carrier = str(seg, "CarrierCode");
                JsonObject airline = server.data.getAsJsonObject("airlines").getAsJsonObject(carrier);
                airlines.put(carrier, str(airline, "name"));
                JsonObject alliance = server.data.getAsJsonObject("alliances").getAsJsonObject(str(airline, "alliance"));
                if (alliance != null) alliances.put(str(airline, "alliance"), str(alliance, "name"));
                aircraft.put(str(seg, "AirCraftType"), str(server.data.getAsJsonObject("aircraft"), str(seg, "AirCraftType")));
                // a leg goes on while the next segment is not the first of its flight (FlightID "<flight>-<date>-<index>")
                if (i + 1 < segs.size() && !str(segs.get(i + 1), "FlightID").endsWith("-0")) {
                    stops++;
                    layovers += ChronoUnit.MINUTES.between(LocalDateTime.parse(str(seg, "ArrivalDateTime"), time),
                            LocalDateTime.parse(str(segs.get(i + 1), "DepartureDateTime"), time));
                } else {
                    maxStops = Math.max(maxStops, stops);
                    stops = 0;
                }
            }
            minLayover = Math.min(minLayover, layovers);
            maxLayover = Math.max(maxLayover, layovers);
        }
        if (items.isEmpty()) minPrice = minMiles = 0;
        if (minLayover == Long.MAX_VALUE) minLayover = 0;
        // the filter offers the stop counts 0 .. MaxStops - 1
        return obj("MaxStops", maxStops + 1, "Price", obj("Min", (int) Math.floor(minPrice), "Max", (int) Math.ceil(maxPrice)),
                "Miles", obj("Min", (int) minMiles, "Max", (int) Math.ceil(maxMiles)),
                "LayoverTime", obj("Min", String.valueOf(minLayover / 60), "Max", String.valueOf((maxLayover + 59) / 60)),
                "FFAlliance", alliances, "Airlines", airlines, "AircraftType", aircraft);
    }

    /** The cashback on an amount in a currency: its cashbackPercent, at most cashbackMaxInr (in that currency). */
    static double points(BackendServer server, double amount, String currency) {
        JsonObject rules = server.data.getAsJsonObject("fareRules");
        return Math.min(server.price(num(rules, "cashbackMaxInr"), currency), Math.round(amount * num(rules, "cashbackPercent")) / 100.0);
    }

    // ---- api/sell ----

    private static Object sell(Call c) {
        BackendServer server = c.server;
        String currency = "INR";
        for (Map.Entry<String, com.google.gson.JsonElement> e : server.data.getAsJsonObject("currencies").entrySet())
            if (num(e.getValue().getAsJsonObject(), "id") == c.d("CurrencyId")) currency = e.getKey();
        List<JsonObject> groups = c.body.has("ItinearyDetails") && c.body.get("ItinearyDetails").isJsonObject()
                ? objects(c.body.getAsJsonObject("ItinearyDetails").get("Segments")) : new ArrayList<>();
        JsonArray legs = new JsonArray(), prices = new JsonArray();
        String classCode = null;
        double searched = 0;
        for (int g = 0; g < groups.size(); g++) {
            List<String> seen = new ArrayList<>();
            searched += num(groups.get(g), "Price");
            for (JsonObject item : objects(groups.get(g).get("item"))) {
                String[] id = String.valueOf(str(item, "FlightID")).split("-");
                classCode = str(item, "ClassCode");
                if (id.length != 3 || server.find("flights", "id", id[0]) == null)
                    return obj("HaltOnStatus", obj("Code", "FLIGHT_UNAVAILABLE"), "MultiTicketTotalPrice", arr());
                if (!seen.contains(id[0] + id[1])) {
                    seen.add(id[0] + id[1]);
                    legs.add(obj("flight", id[0], "date", LocalDate.parse(id[1], ID_DATE).toString(), "group", g));
                }
            }
        }
        if (legs.size() == 0) return obj("HaltOnStatus", new JsonObject(), "ErrorDescription", "No flights to price", "MultiTicketTotalPrice", arr());
        Pax pax = new Pax((int) c.d("NoofAdult"), (int) c.d("NoofChild"), (int) c.d("NoofInfant"), travelClass(server, classCode));
        double base = 0, tax = 0;
        double[] groupTotals = new double[groups.size()];
        for (JsonObject l : objects(legs)) {
            double[] fare = leg(server, l).fareInr(server, pax);
            base += server.price(fare[0], currency);
            tax += server.price(fare[1], currency);
            groupTotals[(int) num(l, "group")] += server.price(fare[0], currency) + server.price(fare[1], currency);
        }
        for (double groupTotal : groupTotals) if (groupTotal > 0) prices.add(String.valueOf(Math.round(groupTotal * 100) / 100.0));
        double total = Math.round((base + tax) * 100) / 100.0;
        String sellId = server.newId("S");
        server.table("sells").put(sellId, obj("SellRequestId", sellId, "currency", currency, "legs", legs, "total", total,
                "adults", pax.adults, "children", pax.children, "infants", pax.infants, "classCode", str(pax.travelClass, "code"),
                "tripType", empty(c.s("TripType")) ? "O" : c.s("TripType")));
        return obj("HaltOnStatus", new JsonObject(), "MultiTicketTotalPrice", prices, "SellRequestId", sellId,
                // the price the user saw is the sum of the chosen itineraries' search prices (segment Price)
                "SellResponsePrize", total, "SearchedPrize", searched > 0 ? Math.round(searched * 100) / 100.0 : total,
                // the fare is charged in its own currency, so there is no converted amount to show
                "TotalPrice", total, "Currency", currency, "IsNotActualCurrency", false, "ConversionRateToUsd", 0, "ElvirelPoints", points(server, total, currency),
                "ElvirelTotalAgentCommission", 0, "AgentMarkup", 0, "Gateway", "Razorpay",
                "PriceBreakUp", obj("BaseFare", base, "TotalTax", tax),
                "OtherCharges", obj("GatewayFee", 0, "ServiceChareges", 0, "CorporateCommission", 0));
    }

    static Leg leg(BackendServer server, JsonObject stored) {
        return new Leg(server, server.find("flights", "id", str(stored, "flight")), LocalDate.parse(str(stored, "date")));
    }

    // ---- api/BookFlight, api/IssueTicket ----

    private static Object book(Call c) {
        BackendServer server = c.server;
        JsonObject sell = server.table("sells").get(c.s("sellRequestId"));
        if (sell == null) return obj("Status", 0, "ErrorMessage", "This fare has expired; search again");
        JsonObject customer = c.body.has("customer") && c.body.get("customer").isJsonObject() ? c.body.getAsJsonObject("customer") : new JsonObject();
        List<JsonObject> passengers = objects(customer.get("CustomerDetails"));
        if (passengers.size() != num(sell, "adults") + num(sell, "children") + num(sell, "infants"))
            return obj("Status", 0, "ErrorMessage", "The passengers do not match the fare");
        JsonObject owner = c.user(), userDetails = null;
        if (owner == null) {
            // a guest who gives a password gets an account (or is logged into the one of that email)
            owner = AccountApi.bookingAccount(server, str(customer, "Email"), AccountApi.decrypt(c.s("Password")),
                    str(passengers.get(0), "FirstName"), str(passengers.get(0), "LastName"), str(customer, "PhoneNumber"));
            if (owner != null) userDetails = AccountApi.profile(server, owner, "Account ready");
        }
        // one PNR per sold itinerary (an international round trip is one itinerary of both ways)
        JsonArray pnrs = new JsonArray();
        Map<String, String> groupPnrs = new LinkedHashMap<>();
        for (JsonObject l : objects(sell.get("legs"))) {
            String pnr = groupPnrs.computeIfAbsent(str(l, "group"), g -> leg(server, l).carrier() + "*" + reference(6));
            if (!pnrs.contains(tree(pnr))) pnrs.add(pnr);
            l.addProperty("pnr", pnr);
        }
        String ref = "ELV" + reference(6);
        server.table("flightBookings").put(ref, obj("ItineraryRef", ref, "SellRequestId", str(sell, "SellRequestId"),
                "userId", str(owner, "UserId"), "deviceId", c.device(), "customer", customer, "bookerTravels", c.d("IsBookerTraveler") == 1,
                "bookedAt", LocalDateTime.now().withNano(0).format(ISO_TIME)));
        JsonObject me = c.user();
        return obj("Status", 1, "ItineraryRef", ref, "AirlinePnr", pnrs, "IsPDRSuccess", true, "IsTIRSuccess", true, "IsOTASuccess", true,
                "IsLogin", me != null, "LoginUserEmail", str(me, "Email"), "LoginUserId", str(me, "UserId"), "UserRoles", str(me, "Role"),
                "PaytmKeys", obj("MID", "STANDIN00000000000000", "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "APPSTAGING"),
                "UserDetails", userDetails);
    }

    private static Object issueTicket(Call c) {
        BackendServer server = c.server;
        JsonObject booking = server.table("flightBookings").get(c.s("itineraryRef"));
        // itineraries without an ApiProvider come with an empty itineraryRef: their booking is the latest of the sell
        if (booking == null) for (JsonObject b : server.table("flightBookings").values())
            if (str(b, "SellRequestId").equals(c.s("sellRequestId"))) booking = b;
        if (booking == null) return obj("ErrorMessages", "Unknown booking", "IsTotalBookingFailed", true, "Segments", arr());
        if (booking.has("ticket")) return booking.get("ticket");
        JsonObject sell = server.table("sells").get(str(booking, "SellRequestId"));
        String failure = pay(c, str(booking, "userId"), num(sell, "total"), str(sell, "currency"),
                c.d("ElvirelWalletAmount"), c.s("paymentId"), c.d("PriceToCapture"), c.d("price"));
        if (failure != null) return obj("ErrorMessages", failure, "ErrorType", "Payment", "IsTotalBookingFailed", true, "Segments", arr());
        // one segment per sold itinerary, from where it starts
        JsonArray segments = new JsonArray();
        List<String> groups = new ArrayList<>();
        for (JsonObject l : objects(sell.get("legs"))) {
            if (groups.contains(str(l, "group"))) continue;
            groups.add(str(l, "group"));
            Leg leg = leg(server, l);
            segments.add(obj("SegmentPnrs", arr(obj("AirlinePnr", str(l, "pnr"), "IssueTicketSuccess", true,
                    "Origin", leg.origin(), "Destination", leg.destination()))));
        }
        JsonObject me = c.user();
        JsonObject ticket = obj("TripId", server.newId("TR"), "ErrorMessages", "", "ErrorType", "", "IsPartialBookingFailed", false,
                "IsTotalBookingFailed", false, "Segments", segments, "UserDetails", me == null ? null : AccountApi.profile(server, me, "Booked"));
        booking.add("ticket", ticket);
        return ticket;
    }

    /**
     * Takes the payment of a booking: the part paid from the app's wallet (in the booking currency) must be in the
     * owner's wallet, the rest must come with a gateway payment id. Returns the failure message, or null when paid.
     */
    static String pay(Call c, String ownerId, double due, String currency, double walletAmount, String paymentId, double captured, double price) {
        JsonObject payer = c.user();
        double walletInr = walletAmount / c.server.rate(currency);
        if (walletAmount > 0) {
            if (payer == null || !str(payer, "UserId").equals(ownerId)) return "Log in to pay from your wallet";
            if (AccountApi.balance(payer) + 0.005 < walletInr) return "Your wallet balance is too low";
        }
        double gateway = empty(paymentId) ? 0 : captured > 0 ? captured : Math.max(0, price - walletAmount);
        if (walletAmount + gateway + 0.01 < due) return "Payment not received";
        if (walletAmount > 0) AccountApi.addBalance(payer, -walletInr);
        return null;
    }

    private static Object cashback(Call c) {
        JsonObject sell = c.server.table("sells").get(c.s("SellRequestId"));
        if (sell == null) return obj("ElvirelPoints", 0, "PaymentId", c.s("PaymentId") == null ? "" : c.s("PaymentId"));
        return obj("ElvirelPoints", points(c.server, c.d("GatewayAmount"), str(sell, "currency")), "PaymentId", c.s("PaymentId") == null ? "" : c.s("PaymentId"));
    }

    /** A GSTIN: state code, PAN, entity number, 'Z' and the mod-36 check character. */
    static boolean validGstin(String gstin) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String g = gstin == null ? "" : gstin.trim().toUpperCase(Locale.ROOT);
        if (!g.matches("[0-3][0-9][A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]")) return false;
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int v = chars.indexOf(g.charAt(i)) * (i % 2 == 0 ? 1 : 2);
            sum += v / 36 + v % 36;
        }
        return g.charAt(14) == chars.charAt((36 - sum % 36) % 36);
    }

    /** Booking alert mails (flights, stays, activities): the mail goes to stdout. */
    static Object alert(Call c, String kind) {
        System.out.println("[backend] Email " + kind + " booking alert: booking " + c.s("BookingId") + ", sell " + c.s("SellRequestId")
                + (bool(c.body, "IsTotalBookingFailed") || bool(c.body, "IsPartialBookingFailed") ? ", failed: " + c.s("ErrMessage") + " " + c.s("ErrorMessage") : ", done"));
        return status(1, "Alert sent");
    }
}
