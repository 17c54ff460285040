// Stand-in of the app's backend: accounts (log in as guest or user, sign up, OTP login, passwords) and
// the start path (device registration, forced-update check, notification tracking).
package com.elvirel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.elvirel.backend.BackendServer.*;

final class AccountApi {

    /** The key strings the app passes to AesCipher (the key is their first 16 characters). */
    private static final String[] AES_KEYS = {"ENCRYPTION_KEY_PLACEHOLDER", "YOUR_ENCRYPTION_KEY"};

    private AccountApi() {
    }

    static void register(BackendServer s) {
        s.route("api/accounts/Login", OPEN, AccountApi::login);
        s.route("api/accounts/Register", OPEN, AccountApi::signUp);
        s.route("api/LoginViaContactNumber", OPEN, AccountApi::loginViaContactNumber);
        s.route("api/accounts/ChangeUserPassword", USER, AccountApi::changePassword);
        s.route("api/accounts/SetNewPassword", USER, AccountApi::setNewPassword);
        s.route("api/InsertDevice", OPEN, AccountApi::insertDevice);
        s.route("api/GetForceUpdateDetails", OPEN, c -> obj("status", 0, "Status", 0, "Message", "",
                "AppVersion", c.server.data.get("appVersion").getAsInt(), "RazorKey", "",
                "ContactEmail", str(c.server.data, "contactEmail"), "ContactNumber", str(c.server.data, "contactNumber")));
        s.route("api/InsertNotificationTracking", OPEN, c -> {
            c.server.table("notificationTracking").put(c.server.newId("N"), c.body);
            return status(1, "Tracked");
        });
    }

    private static Object login(Call c) {
        if (bool(c.body, "IsDemo")) {
            JsonObject guest = obj("status", 1, "Status", 1, "Message", "Guest session", "UserId", "", "FirstName", "Guest",
                    "LastName", "", "Email", "", "PhoneNumber", "", "IsPasswordSet", false, "IsSubUserExists", false,
                    "Roles", arr(obj("Name", "Guest")), "Wallet", arr(), "CardDetails", arr());
            return withToken(guest, c.server.issueToken(null, c.s("ImeiNumber")));
        }
        JsonObject user = findLogin(c.server, c.s("Username"));
        if (user == null || !passwordMatches(user, c.s("Password"))) return status(0, "Invalid username or password");
        return withToken(profile(c.server, user, "Login successful"), c.server.issueToken(str(user, "UserId"), c.s("ImeiNumber")));
    }

    private static Object signUp(Call c) {
        String email = c.s("Email"), password = c.s("Password"), facebookId = c.s("FacebookId");
        if (empty(email) || !email.contains("@")) return status(0, "Enter a valid email address");
        if (c.server.find("users", "Email", email.trim()) != null) return status(0, "This email is already registered");
        if (empty(password) && empty(facebookId)) return status(0, "Enter a password");
        if (c.s("ConfirmPassword") != null && password != null && !password.equals(c.s("ConfirmPassword")))
            return status(0, "Passwords do not match");
        JsonObject agent = c.body.has("Agent") && c.body.get("Agent").isJsonObject() ? c.body.getAsJsonObject("Agent") : null;
        boolean isAgent = bool(c.body, "AgentSignUp");
        JsonObject user = obj("UserId", c.server.newId("U"), "FirstName", c.s("FirstName"), "LastName", c.s("LastName"),
                "Email", email.trim(), "Username", empty(c.s("Username")) ? email.trim() : c.s("Username"),
                "Password", password == null ? "" : password, "FacebookId", facebookId,
                "PhoneNumber", agent != null ? str(agent, "ContactNo") : "", "Country", c.s("CountryName"),
                "Role", isAgent ? "Agent" : "Customer", "CompanyName", agent != null ? str(agent, "CompanyName") : null,
                "Wallet", obj("INR", 0), "Ffp", arr());
        c.server.list("users").add(user);
        return withToken(profile(c.server, user, "Registration successful"), c.server.issueToken(str(user, "UserId"), c.s("ImeiNumber")));
    }

    private static Object loginViaContactNumber(Call c) {
        String number = digits(c.s("ContactNumber"));
        if (bool(c.body, "IsSendOtp")) {
            if (number.isEmpty() || empty(c.s("VerifyCode"))) return status(0, "Enter a valid mobile number");
            // stand-in of the SMS gateway: the message goes to stdout; its last word is the code
            System.out.println("[backend] SMS to +" + digits(c.s("CountryCode")) + " " + number
                    + ": Use this code to log in to the app: " + c.s("VerifyCode").trim());
            return status(1, "OTP sent");
        }
        for (JsonObject user : objects(c.server.list("users"))) {
            String phone = digits(str(user, "PhoneNumber"));
            if (!number.isEmpty() && !phone.isEmpty() && (phone.endsWith(number) || number.endsWith(phone)))
                return withToken(profile(c.server, user, "Login successful"), c.server.issueToken(str(user, "UserId"), c.s("ImeiNumber")));
        }
        return status(0, "No account uses this mobile number");
    }

    private static Object changePassword(Call c) {
        JsonObject user = c.user();
        String oldPassword = decrypt(c.s("OldPassword")), newPassword = decrypt(c.s("NewPassword"));
        if (oldPassword == null || newPassword == null) return status(0, "The password could not be read");
        if (!oldPassword.equals(str(user, "Password"))) return status(0, "The old password is incorrect");
        return storePassword(user, newPassword, "Password changed successfully");
    }

    private static Object setNewPassword(Call c) {
        String newPassword = decrypt(c.s("NewPassword"));
        if (newPassword == null) return status(0, "The password could not be read");
        return storePassword(c.user(), newPassword, "Password set successfully");
    }

    private static Object storePassword(JsonObject user, String password, String message) {
        if (password.length() < 6) return status(0, "The password needs at least 6 characters");
        user.addProperty("Password", password);
        return status(1, message);
    }

    private static Object insertDevice(Call c) {
        String id = empty(c.s("DeviceRegId")) ? c.s("ImeiNumber") : c.s("DeviceRegId");
        if (empty(id)) return status(0, "No device id");
        c.server.table("devices").put(id, c.body);
        return status(1, "Device registered");
    }

    // ---- shared with the other areas ----

    /** The user whose email, user name or phone number is the login id. */
    static JsonObject findLogin(BackendServer server, String loginId) {
        if (empty(loginId)) return null;
        for (JsonObject user : objects(server.list("users"))) {
            if (loginId.trim().equalsIgnoreCase(str(user, "Email")) || loginId.trim().equalsIgnoreCase(str(user, "Username"))
                    || digits(loginId).length() >= 10 && digits(loginId).equals(digits(str(user, "PhoneNumber"))))
                return user;
        }
        return null;
    }

    /** A plain or AES-encrypted password, or the Facebook id the account was made with. */
    static boolean passwordMatches(JsonObject user, String given) {
        String stored = str(user, "Password");
        if (empty(given)) return false;
        return given.equals(stored) || given.equals(str(user, "FacebookId")) || (stored != null && stored.equals(decrypt(given)));
    }

    /** The ResponseProfile shape of a user, with status 1. */
    static JsonObject profile(BackendServer server, JsonObject user, String message) {
        JsonArray wallet = new JsonArray();
        for (Map.Entry<String, com.google.gson.JsonElement> e : user.getAsJsonObject("Wallet").entrySet())
            wallet.add(obj("BalanceAmount", e.getValue().getAsDouble(), "CurrencyAbbreviation", e.getKey()));
        boolean hasSubUsers = server.find("users", "ParentId", str(user, "UserId")) != null;
        return obj("status", 1, "Status", 1, "Message", message, "UserId", str(user, "UserId"),
                "FirstName", str(user, "FirstName"), "LastName", str(user, "LastName"), "Email", str(user, "Email"),
                "PhoneNumber", str(user, "PhoneNumber"), "IsPasswordSet", !empty(str(user, "Password")),
                "IsSubUserExists", hasSubUsers, "Roles", arr(obj("Name", str(user, "Role"))), "Wallet", wallet, "CardDetails", arr());
    }

    /** The account a guest names when booking (email and password): made when new, null when the password is wrong. */
    static JsonObject bookingAccount(BackendServer server, String email, String password, String first, String last, String phone) {
        if (empty(email) || empty(password)) return null;
        JsonObject user = server.find("users", "Email", email.trim());
        if (user == null) {
            user = obj("UserId", server.newId("U"), "FirstName", first, "LastName", last, "Email", email.trim(), "Username", email.trim(),
                    "Password", password, "PhoneNumber", phone, "Role", "Customer", "Wallet", obj("INR", 0), "Ffp", arr());
            server.list("users").add(user);
        }
        return password.equals(str(user, "Password")) ? user : null;
    }

    static JsonObject withToken(JsonObject profile, String token) {
        profile.add("Token", obj("access_token", token, "token_type", "bearer"));
        return profile;
    }

    static double balance(JsonObject user) {
        return user.getAsJsonObject("Wallet").has("INR") ? user.getAsJsonObject("Wallet").get("INR").getAsDouble() : 0;
    }

    /** Moves an INR amount into (positive) or out of (negative) the user's wallet. */
    static void addBalance(JsonObject user, double inr) {
        user.getAsJsonObject("Wallet").addProperty("INR", Math.round((balance(user) + inr) * 100) / 100.0);
    }

    /** Decrypts an AesCipher text (AES-128-CBC/PKCS5, Base64; key = 16 chars, IV = the key reversed). */
    static String decrypt(String text) {
        if (text == null) return null;
        if (text.isEmpty()) return "";
        for (String keyString : AES_KEYS) {
            try {
                String key = keyString.substring(0, 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.UTF_8)));
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
            } catch (Exception wrongKey) {
                // try the next key
            }
        }
        return null;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
