// Stand-in of the app's backend: a corporate user's sub-users and the wallet moves between them.
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static com.elvirel.backend.BackendServer.*;

final class UsersApi {

    /** Small, so that the three sub-users of the data already fill two pages. */
    static final int PAGE_SIZE = 2;

    private UsersApi() {
    }

    static void register(BackendServer s) {
        s.route("api/GetCorporateSubUsers", USER, UsersApi::subUsers);
        s.route("api/AddRemoveCorporateSubUserWalletMoney", USER, UsersApi::moveMoney);
        s.route("EmailCorporateAddRemoveMoney", USER, UsersApi::emailMove);
    }

    private static List<JsonObject> subUsersOf(Call c) {
        String id = str(c.user(), "UserId");
        return objects(c.server.list("users")).stream().filter(u -> id.equals(str(u, "ParentId"))).collect(Collectors.toList());
    }

    private static Object subUsers(Call c) {
        List<JsonObject> all = subUsersOf(c);
        int start = Math.max(0, (int) c.d("StartLimit"));
        JsonArray page = new JsonArray();
        for (JsonObject u : all.subList(Math.min(start, all.size()), Math.min(start + PAGE_SIZE, all.size()))) {
            page.add(obj("UserId", str(u, "UserId"), "FirstName", str(u, "FirstName"), "LastName", str(u, "LastName"),
                    "Email", str(u, "Email"), "Contact", str(u, "PhoneNumber"), "CompanyName", str(u, "CompanyName"),
                    "WalletBalance", AccountApi.balance(u), "CurrencyAbbreviation", "INR", "PancardNumber", str(u, "PancardNumber"),
                    "Address", str(u, "Address"), "City", str(u, "City"), "State", str(u, "State"), "Country", str(u, "Country"),
                    "Pincode", str(u, "Pincode"), "ActiveStatus", 1));
        }
        return obj("DataLimit", PAGE_SIZE, "CorporateSubUsers", page);
    }

    /** The sub-user named by the request if it belongs to the caller, else null. */
    private static JsonObject subUser(Call c) {
        String corporateId = c.s("CorporateUserId");
        if (!empty(corporateId) && !corporateId.equals(str(c.user(), "UserId"))) return null;
        return subUsersOf(c).stream().filter(u -> str(u, "UserId").equals(c.s("SubUserId"))).findFirst().orElse(null);
    }

    private static Object moveMoney(Call c) {
        JsonObject corporate = c.user(), sub = subUser(c);
        double amount = c.d("Amount");
        if (sub == null) return status(0, "This sub-user is not in your account");
        if (amount <= 0) return status(0, "Enter an amount above zero");
        boolean add = "Add".equalsIgnoreCase(c.s("OperationType"));
        if (!add && !"Remove".equalsIgnoreCase(c.s("OperationType"))) return status(0, "Unknown operation");
        JsonObject from = add ? corporate : sub, to = add ? sub : corporate;
        if (AccountApi.balance(from) < amount) return status(0, add ? "Your wallet balance is too low" : "The sub-user's wallet balance is too low");
        AccountApi.addBalance(from, -amount);
        AccountApi.addBalance(to, amount);
        return status(1, "INR " + amount + (add ? " added to " : " removed from ") + str(sub, "FirstName") + "'s wallet");
    }

    private static Object emailMove(Call c) {
        JsonObject sub = subUser(c);
        if (sub == null) return status(0, "This sub-user is not in your account");
        // stand-in of the mail service: the mail goes to stdout
        System.out.println("[backend] Email to " + str(c.user(), "Email") + ", " + str(sub, "Email") + ": " + c.s("OperationType")
                + " INR " + c.d("Amount") + " for " + str(sub, "FirstName") + " " + str(sub, "LastName")
                + "; balance now INR " + AccountApi.balance(sub));
        return status(1, "Email sent");
    }
}
