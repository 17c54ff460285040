// Stand-in of the app's backend: frequent-flyer programs (miles earned, upgrades, benefits, a user's
// accounts) and trips (booked and added trips, fellow passengers, messages between travellers).
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.elvirel.backend.BackendServer.*;

final class MilesTripsApi {

    static final int PAGE_SIZE = 10;

    private MilesTripsApi() {
    }

    static void register(BackendServer s) {
        s.route("api/GetFfpBenefits", OPEN, MilesTripsApi::benefits);
        s.route("api/GetUserAllFFPDetails", SESSION, c -> obj("FFPResponse", accounts(c.server, c.user())));
        s.route("api/AddFFP", USER, MilesTripsApi::addFfp);
        s.route("api/UserTrips", SESSION, MilesTripsApi::trips);
        s.route("api/AddTrip", USER, MilesTripsApi::addTrip);
        s.route("api/BookingPassengers", USER, MilesTripsApi::bookingPassengers);
        s.route("api/FlightPassengers", SESSION, MilesTripsApi::passengers);
        s.route("api/SendTripNotification", USER, MilesTripsApi::sendMessage);
    }

    // ---- programs ----

    static JsonObject program(BackendServer server, String code) {
        return server.find("programs", "code", code);
    }

    static List<JsonObject> tiers(JsonObject program) {
        return objects(program.get("tiers"));
    }

    /** The program's tier with that id, else its first tier. */
    static JsonObject tier(JsonObject program, String tierId) {
        for (JsonObject t : tiers(program)) if (str(t, "id").equals(tierId == null ? "" : tierId.trim())) return t;
        return tiers(program).get(0);
    }

    static boolean covers(JsonObject program, String carrier) {
        return program.getAsJsonArray("airlines").contains(tree(carrier));
    }

    /** Miles earned on an INR base fare: the program's rate, plus the tier's bonus percent. */
    static int earn(JsonObject program, JsonObject tier, double baseInr) {
        return (int) Math.round(baseInr * num(program, "earnRate") * (1 + num(tier, "bonus") / 100));
    }

    /** The Miles.Aprg list of a search item: every program the carrier earns in, the asked-for one first. */
    static JsonArray accruals(BackendServer server, String carrier, double baseInr, String programCode, String tierId, int legs) {
        List<JsonObject> programs = new ArrayList<>();
        for (JsonObject p : objects(server.list("programs"))) {
            if (!covers(p, carrier)) continue;
            if (str(p, "code").equalsIgnoreCase(programCode)) programs.add(0, p);
            else programs.add(p);
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : programs) {
            JsonObject tier = tier(p, str(p, "code").equalsIgnoreCase(programCode) ? tierId : null);
            JsonArray upgrades = new JsonArray(), benefits = new JsonArray();
            if (num(p, "upgradeMiles") > 0)
                upgrades.add(obj("targetFareTypeName", "Business", "details", arr(obj("legLevel", legs > 1, "targetId", carrier + " Business"))));
            for (JsonObject b : objects(p.get("benefits"))) if (num(tier, "id") >= num(b, "tier")) benefits.add(obj("codeName", str(b, "code")));
            out.add(obj("Prg", obj("Pn", str(p, "name")), "Mi", arr(obj("Atn", str(p, "unit"), "Val", earn(p, tier, baseInr))),
                    "upgrades", obj("options", upgrades), "benefits", obj("benefits", benefits)));
        }
        return out;
    }

    private static Object benefits(Call c) {
        BackendServer server = c.server;
        JsonObject request = c.body.has("ffpRequest") && c.body.get("ffpRequest").isJsonObject() ? c.body.getAsJsonObject("ffpRequest") : new JsonObject();
        JsonObject flight = request.has("flight") && request.get("flight").isJsonObject() ? request.getAsJsonObject("flight") : new JsonObject();
        List<JsonObject> segments = new ArrayList<>();
        for (JsonObject leg : objects(flight.get("legs"))) segments.addAll(objects(leg.get("segments")));
        JsonObject asked = objects(request.get("programs")).stream().findFirst().orElse(new JsonObject());
        JsonObject program = program(server, str(asked, "programCode"));
        if (program == null) {
            String carrier = segments.isEmpty() ? "" : str(segments.get(0), "marketingAirlineCode");
            program = objects(server.list("programs")).stream().filter(p -> covers(p, carrier)).findFirst()
                    .orElse(objects(server.list("programs")).get(0));
        }
        JsonObject tier = tier(program, str(asked, "tierCode"));
        String currency = server.currency(str(c.body, "currencyCode"));
        JsonObject price = flight.has("price") && flight.get("price").isJsonObject() ? flight.getAsJsonObject("price") : new JsonObject();
        double baseInr = (num(price, "fare") > 0 ? num(price, "fare") : c.d("fare")) / server.rate(currency);
        JsonArray upgrades = new JsonArray(), benefits = new JsonArray(), programs = new JsonArray(), tierList = new JsonArray();
        int tierIndex = tiers(program).indexOf(tier);
        boolean earns = false;
        for (JsonObject seg : segments) {
            // as in api/search, a program earns, upgrades and gives benefits only on the airlines it covers
            if (!covers(program, str(seg, "marketingAirlineCode"))) continue;
            earns = true;
            String target = str(seg, "deptCode") + "-" + str(seg, "destCode") + " [" + str(seg, "marketingAirlineCode") + " " + str(seg, "flightNumber") + "]";
            if (num(program, "upgradeMiles") > 0)
                upgrades.add(obj("targetId", target, "cost", Math.round(num(program, "upgradeMiles") * (1 - 0.1 * tierIndex))));
            for (JsonObject b : objects(program.get("benefits"))) {
                boolean free = num(tier, "id") >= num(b, "tier");
                double fee = server.price(num(b, "fee"), currency);
                benefits.add(obj("targetId", target, "codeName", str(b, "code"), "options", arr(obj("name", str(b, "code"),
                        "currencyCode", currency, "memberCostType", free ? "free" : "fee", "memberCost", free ? 0 : (int) fee,
                        "memberHasDiscount", false, "memberDiscount", 0, "guests", 1, "guestCostType", "fee", "guestCost", (int) fee,
                        "guestHasDiscount", false, "guestDiscount", 0))));
            }
        }
        for (JsonObject p : objects(server.list("programs"))) programs.add(obj("programCode", str(p, "code"), "programName", str(p, "name")));
        for (JsonObject t : tiers(program)) tierList.add(obj("tierCode", (int) num(t, "id"), "tierName", str(t, "name")));
        JsonObject details = obj("programCode", str(program, "code"), "programName", str(program, "name"),
                "tierCode", str(tier, "id"), "tierName", str(tier, "name"),
                "earnings", obj("earnings", earns ? arr(obj("metricName", str(program, "unit"), "value", earn(program, tier, baseInr))) : arr()),
                "upgrades", obj("options", upgrades.size() == 0 ? arr() : arr(obj("targetFareTypeName", "Business", "details", upgrades))),
                "benefits", obj("benefits", benefits));
        return obj("status", 1, "Status", 1, "Message", "",
                "Value", obj("programs", programs, "ffpTiers", tierList, "flights", arr(obj("programs", arr(details)))));
    }

    /** The FFPResponse list: the user's program accounts with current miles and the miles the next tier needs. */
    static JsonArray accounts(BackendServer server, JsonObject user) {
        JsonArray out = new JsonArray();
        if (user == null) return out;
        for (JsonObject a : objects(user.get("Ffp"))) {
            JsonObject program = program(server, str(a, "ProgramCode"));
            JsonObject tier = tier(program, str(a, "Tier"));
            List<JsonObject> tiers = tiers(program);
            JsonObject next = tiers.get(Math.min(tiers.indexOf(tier) + 1, tiers.size() - 1));
            int miles = (int) num(a, "Miles");
            out.add(obj("FfpId", (int) num(a, "FfpId"), "ProgramCode", str(program, "code"), "ProgramName", str(program, "name"),
                    "FfpUsername", str(a, "FfpUsername"), "mna", str(a, "MembershipNumber"),
                    "mnu", str(user, "FirstName") + " " + str(user, "LastName"), "ctc", (int) num(tier, "id"), "ntc", (int) num(next, "id"),
                    "CPCN", str(tier, "name"), "NPCN", str(next, "name"), "upd", str(a, "Updated"), "exd", str(a, "Expiry"),
                    "ncd", "", "ntg", "", "cmi", arr(obj("MilesValue", miles, "MilesUnit", str(program, "unit"))),
                    "nmi", arr(obj("MilesValue", (int) num(next, "miles"), "MilesUnit", str(program, "unit")))));
        }
        return out;
    }

    private static Object addFfp(Call c) {
        JsonObject user = c.user(), program = program(c.server, c.s("FFPProgramCode"));
        JsonObject reply = AccountApi.profile(c.server, user, "Program added");
        if (program == null || empty(c.s("MembershipNumber")) && empty(c.s("FFPUsername"))) {
            reply = AccountApi.profile(c.server, user, program == null ? "Unknown program" : "Enter the membership number");
            reply.addProperty("status", 0);
            reply.addProperty("Status", 0);
            // the app takes an empty account list as the refusal
            reply.add("FFPResponse", arr());
            return reply;
        } else {
            int miles = 0;
            for (JsonObject info : objects(c.body.get("MilesInfo"))) miles += (int) num(info, "val");
            String number = empty(c.s("MembershipNumber")) ? c.s("FFPUsername") : c.s("MembershipNumber");
            JsonObject account = null;
            for (JsonObject a : objects(user.get("Ffp")))
                if (str(a, "ProgramCode").equals(str(program, "code")) && number.equals(str(a, "MembershipNumber"))) account = a;
            if (account == null) {
                int id = 1;
                for (JsonObject a : objects(user.get("Ffp"))) id = Math.max(id, (int) num(a, "FfpId") + 1);
                account = obj("FfpId", id, "ProgramCode", str(program, "code"), "MembershipNumber", number);
                user.getAsJsonArray("Ffp").add(account);
            }
            JsonObject tier = tier(program, c.s("TierCode"));
            if (empty(c.s("TierCode"))) for (JsonObject t : tiers(program)) if (num(t, "miles") <= miles) tier = t;
            account.addProperty("FfpUsername", empty(c.s("FFPUsername")) ? number : c.s("FFPUsername"));
            account.addProperty("Miles", miles);
            account.addProperty("Tier", str(tier, "id"));
            account.addProperty("Expiry", empty(c.s("ExpiryDate")) ? "" : c.s("ExpiryDate"));
            account.addProperty("Updated", LocalDate.now().toString());
        }
        reply.add("FFPResponse", accounts(c.server, user));
        return reply;
    }

    // ---- trips ----

    /** The trips of the caller (a user, or a guest's device), newest first: one per booked leg group, plus added trips. */
    private static Object trips(Call c) {
        BackendServer server = c.server;
        JsonObject user = c.user();
        String device = empty(c.s("ImeiNumber")) ? c.device() : c.s("ImeiNumber");
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject booking : server.table("flightBookings").values()) {
            boolean mine = user != null ? str(user, "UserId").equals(str(booking, "userId"))
                    || server.table("linkedBookings").containsKey(str(booking, "ItineraryRef") + "/" + str(user, "UserId"))
                    : str(booking, "userId") == null && device != null && device.equals(str(booking, "deviceId"));
            if (mine && booking.has("ticket")) trips.addAll(bookedTrips(server, booking));
        }
        for (JsonObject trip : server.table("addedTrips").values())
            if (user != null && str(user, "UserId").equals(str(trip, "userId"))) trips.add(trip);
        Collections.reverse(trips);
        int start = Math.max(0, (int) c.d("StartLimit"));
        return obj("Status", 1, "status", 1, "Message", "",
                "TripDetails", arr(trips.subList(Math.min(start, trips.size()), Math.min(start + PAGE_SIZE, trips.size()))));
    }

    private static List<JsonObject> bookedTrips(BackendServer server, JsonObject booking) {
        JsonObject sell = server.table("sells").get(str(booking, "SellRequestId"));
        String currency = str(sell, "currency");
        List<JsonObject> passengers = objects(booking.getAsJsonObject("customer").get("CustomerDetails"));
        JsonArray people = new JsonArray();
        for (int i = 0; i < passengers.size(); i++) {
            JsonObject p = passengers.get(i);
            people.add(obj("Title", str(p, "Title"), "FirstName", str(p, "FirstName"), "LastName", str(p, "LastName"),
                    "PassengerId", str(booking, "ItineraryRef") + "-" + (i + 1), "PassengerType", str(p, "PassengerType")));
        }
        FlightsApi.Pax pax = new FlightsApi.Pax((int) num(sell, "adults"), (int) num(sell, "children"), (int) num(sell, "infants"),
                FlightsApi.travelClass(server, str(sell, "classCode")));
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject stored : objects(sell.get("legs"))) {
            FlightsApi.Leg leg = FlightsApi.leg(server, stored);
            JsonArray items = new JsonArray();
            List<JsonObject> segments = leg.segments();
            for (int i = 0; i < segments.size(); i++) {
                JsonObject seg = segments.get(i);
                LocalDateTime[] t = leg.times.get(i);
                items.add(obj("Origin", str(seg, "from"), "OriginCity", str(server.find("airports", "code", str(seg, "from")), "city"),
                        "Destination", str(seg, "to"), "DestinationCity", str(server.find("airports", "code", str(seg, "to")), "city"),
                        "DepartureDateTime", t[0].format(FlightsApi.ISO_TIME), "ArrivalDateTime", t[1].format(FlightsApi.ISO_TIME),
                        "Duration", String.valueOf((long) num(seg, "minutes")), "CarrierId", leg.carrier(), "FlightNumber", str(seg, "number"),
                        "OperatingCarrierId", leg.carrier(), "ClassCode", str(pax.travelClass, "code"), "MajorclassCode", str(pax.travelClass, "code"),
                        "TotalPeopleTravelling", String.valueOf(pax.count()), "AirlinePNR", str(stored, "pnr")));
            }
            double[] fare = leg.fareInr(server, pax);
            double base = server.price(fare[0], currency), tax = server.price(fare[1], currency);
            trips.add(obj("BookingId", str(booking, "ItineraryRef"), "Origin", leg.origin(), "Destination", leg.destination(),
                    "Airline", str(server.data.getAsJsonObject("airlines").getAsJsonObject(leg.carrier()), "name"),
                    "FlightNumber", str(segments.get(0), "number"), "BookingDate", str(booking, "bookedAt"), "TravelType", "Flight",
                    "ClassType", str(pax.travelClass, "name"), "Status", 1, "SeatNumber", "", "TrainName", "",
                    "TripFare", obj("BaseFare", base, "TotalTax", tax, "GatewayFees", 0, "TotalFare", base + tax),
                    "Currency", currency, "TripPassengers", pax.count(), "ItemDetails", items, "PassengerDetails", people,
                    "SellRequestId", str(sell, "SellRequestId"), "TripType", str(sell, "tripType")));
        }
        return trips;
    }

    private static Object addTrip(Call c) {
        JsonObject user = c.user();
        if (!empty(c.s("BookingId"))) {
            // a booking someone else made: the user takes one of its passengers as themselves
            JsonObject booking = ticketedBooking(c);
            String key = c.s("BookingId").trim().toUpperCase(Locale.ROOT) + "/" + str(user, "UserId");
            int passenger = (int) c.d("PassengerId");
            if (booking == null || passenger < 1 || passenger > objects(booking.getAsJsonObject("customer").get("CustomerDetails")).size())
                return status(0, "No passenger of this booking matches");
            if (str(user, "UserId").equals(str(booking, "userId")) || c.server.table("linkedBookings").containsKey(key))
                return status(0, "This trip is already in your trips");
            c.server.table("linkedBookings").put(key, obj("userId", str(user, "UserId"), "passenger", passenger));
            return status(1, "Trip added");
        }
        List<JsonObject> details = objects(c.body.get("TripDetails"));
        if (details.isEmpty()) return status(0, "Add the trip's details");
        for (JsonObject d : details)
            if (empty(str(d, "Origin")) || empty(str(d, "Destination")) || empty(str(d, "TravelDate"))) return status(0, "Enter origin, destination and date");
        List<String> dates = new ArrayList<>();
        for (JsonObject d : details) {
            try {
                // stored as the app reads trip dates ("yyyy-MM-dd'T'HH:mm:ss")
                dates.add(FlightsApi.parseDate(str(d, "TravelDate")).atStartOfDay().format(FlightsApi.ISO_TIME));
            } catch (RuntimeException e) {
                return status(0, "Enter the date as yyyy-mm-dd");
            }
        }
        for (JsonObject d : details) {
            String id = c.server.newId("AT");
            c.server.table("addedTrips").put(id, obj("userId", str(user, "UserId"), "BookingId", "", "Origin", str(d, "Origin"),
                    "Destination", str(d, "Destination"), "Airline", str(d, "AirlineName"), "FlightNumber", str(d, "FlightNumber"),
                    "BookingDate", dates.remove(0), "TravelType", empty(c.s("TravelType")) ? "Flight" : c.s("TravelType"),
                    "ClassType", str(d, "ClassType"), "Status", 1, "SeatNumber", str(d, "SeatNumber"), "TrainName", str(d, "TrainName"),
                    "Currency", "", "TripPassengers", 1, "ItemDetails", arr(), "PassengerDetails", arr(), "SellRequestId", "", "TripType", "O"));
        }
        return status(1, "Trip added");
    }

    /** The ticketed booking of the request's BookingId; a Ticket, when given, must be one of its PNRs or its trip id. */
    private static JsonObject ticketedBooking(Call c) {
        JsonObject booking = c.server.table("flightBookings").get(c.s("BookingId") == null ? "" : c.s("BookingId").trim().toUpperCase(Locale.ROOT));
        if (booking == null || !booking.has("ticket")) return null;
        String ticket = c.s("Ticket") == null ? "" : c.s("Ticket").trim().toUpperCase(Locale.ROOT);
        if (ticket.isEmpty() || ticket.equals(str(booking.getAsJsonObject("ticket"), "TripId"))) return booking;
        for (JsonObject leg : objects(c.server.table("sells").get(str(booking, "SellRequestId")).get("legs")))
            if (str(leg, "pnr").endsWith("*" + ticket) || str(leg, "pnr").equals(ticket)) return booking;
        return null;
    }

    private static Object bookingPassengers(Call c) {
        JsonObject booking = ticketedBooking(c);
        if (booking == null) return obj("Status", 0, "status", 0, "Message", "No booking with this reference and ticket", "TotalRecords", 0, "PassengerDetails", arr());
        List<JsonObject> people = objects(booking.getAsJsonObject("customer").get("CustomerDetails"));
        JsonArray out = new JsonArray();
        for (int i = 0; i < people.size(); i++)
            out.add(traveller(i + 1, str(people.get(i), "Title"), str(people.get(i), "FirstName"), str(people.get(i), "LastName"), "",
                    str(people.get(i), "PassengerType"), registeredUser(c.server, booking, i)));
        return obj("Status", 1, "status", 1, "Message", "", "TotalRecords", people.size(), "IsBookerTraveler", false, "PassengerDetails", out);
    }

    /** The user who travels as passenger i of a booking: the booker as the first passenger, or who added the trip as that passenger. */
    private static String registeredUser(BackendServer server, JsonObject booking, int i) {
        if (i == 0 && bool(booking, "bookerTravels") && str(booking, "userId") != null) return str(booking, "userId");
        for (java.util.Map.Entry<String, JsonObject> e : server.table("linkedBookings").entrySet())
            if (e.getKey().startsWith(str(booking, "ItineraryRef") + "/") && num(e.getValue(), "passenger") == i + 1) return str(e.getValue(), "userId");
        return "";
    }

    /** A flight number without spaces or its carrier prefix: "AI 865" and "865" are the same flight of AI. */
    private static String flightNumber(String number, String carrier) {
        String n = number == null ? "" : number.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
        return carrier != null && n.length() > carrier.length() && n.startsWith(carrier.toUpperCase(Locale.ROOT)) ? n.substring(carrier.length()) : n;
    }

    private static Object passengers(Call c) {
        BackendServer server = c.server;
        String carrier = c.s("CarrierId"), number = flightNumber(c.s("FlightNumber"), carrier), date = c.s("DepartureDate") == null ? "" : c.s("DepartureDate").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject booking : server.table("flightBookings").values()) {
            if (!booking.has("ticket")) continue;
            boolean onFlight = false;
            for (JsonObject stored : objects(server.table("sells").get(str(booking, "SellRequestId")).get("legs"))) {
                FlightsApi.Leg leg = FlightsApi.leg(server, stored);
                for (int i = 0; i < leg.segments().size(); i++)
                    onFlight |= leg.carrier().equalsIgnoreCase(carrier) && flightNumber(str(leg.segments().get(i), "number"), carrier).equals(number)
                            && date.startsWith(leg.times.get(i)[0].toLocalDate().toString());
            }
            if (!onFlight) continue;
            List<JsonObject> people = objects(booking.getAsJsonObject("customer").get("CustomerDetails"));
            for (int i = 0; i < people.size(); i++)
                found.add(traveller(found.size() + 1, str(people.get(i), "Title"), str(people.get(i), "FirstName"),
                        str(people.get(i), "LastName"), "", str(people.get(i), "PassengerType"), registeredUser(server, booking, i)));
        }
        for (JsonObject trip : server.table("addedTrips").values()) {
            JsonObject owner = server.user(str(trip, "userId"));
            if (flightNumber(str(trip, "FlightNumber"), carrier).equals(number) && !number.isEmpty()
                    && str(trip, "BookingDate").startsWith(date) && !date.isEmpty() && owner != null)
                found.add(traveller(found.size() + 1, "", str(owner, "FirstName"), str(owner, "LastName"),
                        str(trip, "SeatNumber"), "ADT", str(owner, "UserId")));
        }
        String me = str(c.user(), "UserId");
        int start = Math.max(0, (int) c.d("StartLimit"));
        return obj("Status", 1, "status", 1, "Message", "", "TotalRecords", found.size(),
                "IsBookerTraveler", me != null && found.stream().anyMatch(p -> me.equals(str(p, "RegisteredUserId"))),
                "PassengerDetails", arr(found.subList(Math.min(start, found.size()), Math.min(start + PAGE_SIZE, found.size()))));
    }

    private static JsonObject traveller(int id, String title, String first, String last, String seat, String type, String userId) {
        return obj("PassengerId", id, "Title", title, "FirstName", first, "LastName", last, "ETicketNo", seat == null ? "" : seat,
                "PassengerType", type, "RegisteredUserId", userId);
    }

    private static Object sendMessage(Call c) {
        JsonObject to = c.server.user(c.s("ToUserId"));
        if (to == null) return status(0, "This traveller cannot receive messages");
        if (empty(c.s("Message"))) return status(0, "Write a message");
        JsonObject from = c.user();
        JsonObject push = obj("title", "Message", "message", c.s("Message"), "user_message", c.s("Message"),
                "from_userId", str(from, "UserId"), "from_firstName", str(from, "FirstName"), "from_lastName", str(from, "LastName"),
                "flight_number", c.s("FlightNumber"), "seat_number", c.s("SeatNumber"));
        c.server.table("messages").put(c.server.newId("M"), obj("to", str(to, "UserId"), "push", push));
        // stand-in of the push service: the data message goes to stdout
        System.out.println("[backend] Push to " + str(to, "UserId") + ": " + push);
        return status(1, "Message sent");
    }
}
