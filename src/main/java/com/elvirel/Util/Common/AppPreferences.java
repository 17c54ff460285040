/*
 * Wraps one private SharedPreferences file holding the signed-in user's profile, session flags,
 * device identifiers and cached data such as airports, wallet and saved cards. Every setter puts
 * one key on the shared editor and commits it at once, so the value is written when the setter
 * returns. Every getter reads one key with its own default. Wallet and card lists are stored as
 * Gson JSON strings and rebuilt with a TypeToken. Defaults differ by key (null, empty string,
 * zero, false, true or a fixed value), and callers must handle the one their getter uses.
 */
package com.elvirel.Util.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.Model.Payment.CardDetails;
import com.elvirel.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AppPreferences {

    /**
     * Key names inside the preferences file; renaming one leaves values already stored under the
     * old name unreachable.
     */
    private final String prefsName = "private_data";
    private final String airportsListVersionKey = "AirportsListVersion";
    private final String milesListVersionKey = "MilesListVersion";
    private final String airportsPopularListKey = "AirportsPopularList";
    private final String airportsListKey = "AirportsList";
    private final String isAppInstalledKey = "IsAppInstall";
    private final String isDemoLoggedInKey = "IsDemoLoggedIn";
    private final String isUserLoggedInKey = "IsUserLoggedIn";
    private final String isSubuserExistKey = "IsSubuserExist";
    private final String isUserPasswordKey = "IsUserPassword";
    private final String userIdKey = "UserId";
    private final String userNameKey = "UserName";
    private final String userPasswordKey = "UserPassword";
    private final String userEmailKey = "UserEmail";
    private final String userFirstNameKey = "UserFirstName";
    private final String userLastNameKey = "UserLastName";
    private final String userAuthTokenKey = "UserAuthToken";
    private final String userPhoneNumberKey = "UserPhoneNumber";
    private final String userCurrencyKey = "UserCurrency";
    private final String userWalletKey = "UserWallet";
    private final String userRoleKey = "UserRole";
    private final String cardDetailsKey = "CardDetails";
    private final String userTimeZoneKey = "UserTimeZone";
    private final String userCountryCodeKey = "UserCountryCode";
    private final String userCountryKey = "UserCountry";
    private final String userNationalityKey = "UserNationality";
    private final String userCurrencySymbolKey = "UserCurrencySymbol";
    private final String appVersionKey = "AppVersion";
    private final String deviceTokenKey = "DeviceToken";
    private final String deviceIdKey = "DeviceID";

    /**
     * One editor is created in the constructor and reused by every setter, so all edits go through
     * the same object.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public AppPreferences(Context context) {

        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
        preferences = context.getSharedPreferences(prefsName, 0);
        editor = preferences.edit();
    }

    public String getDeviceToken() {

        // Returns an empty string, not null, when no token has been stored.
        return preferences.getString(deviceTokenKey, "");
    }

    public String getDeviceId() {

        return preferences.getString(deviceIdKey, "");
    }

    public int getAirportsListVersion() {

        // Zero means no airports list version has been saved yet.
        return preferences.getInt(airportsListVersionKey, 0);
    }

    public void setAirportsListVersion(int version) {

        editor.putInt(airportsListVersionKey, version);
        // commit writes synchronously before returning, and its boolean result is not checked by
        // any setter here.
        editor.commit();
    }

    public void setAirportsPopularList(String listString) {

        editor.putString(airportsPopularListKey, listString);
        editor.commit();
    }

    /**
     * Serialises the list to JSON with Gson; a null list is stored as the text "null", which
     * getWallet reads back as null.
     */
    public void setWallet(List<ResponseProfile.WalletObj> walletList) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(walletList);
        editor.putString(userWalletKey, jsonString);
        editor.commit();
    }

    public void setAppInstalled(boolean installValue) {

        editor.putBoolean(isAppInstalledKey, installValue);
        editor.commit();
    }

    public int getMilesListVersion() {

        return preferences.getInt(milesListVersionKey, 0);
    }

    public void setMilesListVersion(int appVersion) {

        editor.putInt(milesListVersionKey, appVersion);
        editor.commit();
    }

    public void setAirportsList(String listString) {

        editor.putString(airportsListKey, listString);
        editor.commit();
    }

    public void setCardDetails(List<CardDetails> detailsList) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(detailsList);
        editor.putString(cardDetailsKey, jsonString);
        editor.commit();
    }

    public void setDemoLoggedIn(boolean loginValue) {

        editor.putBoolean(isDemoLoggedInKey, loginValue);
        editor.commit();
    }

    public String getAirportsPopularList() {

        // Null, not empty, when nothing is cached, so callers can tell an absent list from a
        // stored string.
        return preferences.getString(airportsPopularListKey, null);
    }

    public void setAppVersion(int appVersion) {

        editor.putInt(appVersionKey, appVersion);
        editor.commit();
    }

    public void setUserId(String userId) {

        editor.putString(userIdKey, userId);
        editor.commit();
    }

    public void setUserLoggedIn(boolean loginValue) {

        editor.putBoolean(isUserLoggedInKey, loginValue);
        editor.commit();
    }

    public String getAirportsList() {

        return preferences.getString(airportsListKey, null);
    }

    public void setUserName(String userName) {

        editor.putString(userNameKey, userName);
        editor.commit();
    }

    public void setSubuserExist(boolean existValue) {

        editor.putBoolean(isSubuserExistKey, existValue);
        editor.commit();
    }

    public void setUserPassword(String userPassword) {

        editor.putString(userPasswordKey, userPassword);
        editor.commit();
    }

    public void setUserPasswordSaved(boolean saveValue) {

        editor.putBoolean(isUserPasswordKey, saveValue);
        editor.commit();
    }

    public boolean isAppInstalled() {

        return preferences.getBoolean(isAppInstalledKey, false);
    }

    public void setUserFirstName(String userFirstName) {

        editor.putString(userFirstNameKey, userFirstName);
        editor.commit();
    }

    public boolean isDemoLoggedIn() {

        return preferences.getBoolean(isDemoLoggedInKey, false);
    }

    public void setUserLastName(String userLastName) {

        editor.putString(userLastNameKey, userLastName);
        editor.commit();
    }

    public boolean isUserLoggedIn() {

        return preferences.getBoolean(isUserLoggedInKey, false);
    }

    public void setUserEmail(String userEmail) {

        editor.putString(userEmailKey, userEmail);
        editor.commit();
    }

    public boolean isUserPasswordSaved() {

        // Defaults to true, unlike the other flags, so before any call to setUserPasswordSaved the
        // password counts as saved.
        return preferences.getBoolean(isUserPasswordKey, true);
    }

    public String getUserId() {

        // The user id, first and last name, email and phone getters default to null, while
        // getUserName, getUserPassword and getUserAuthToken default to an empty string.
        return preferences.getString(userIdKey, null);
    }

    public void setUserAuthToken(String userAuthToken) {

        editor.putString(userAuthTokenKey, userAuthToken);
        editor.commit();
    }

    public String getUserName() {

        return preferences.getString(userNameKey, "");
    }

    public void setUserPhoneNumber(String phoneNumber) {

        editor.putString(userPhoneNumberKey, phoneNumber);
        editor.commit();
    }

    public String getUserPassword() {

        return preferences.getString(userPasswordKey, "");
    }

    public void setUserCurrency(String userCurrency) {

        editor.putString(userCurrencyKey, userCurrency);
        editor.commit();
    }

    public String getUserFirstName() {

        return preferences.getString(userFirstNameKey, null);
    }

    public void setUserCurrencySymbol(String currencySymbol) {

        editor.putString(userCurrencySymbolKey, currencySymbol);
        editor.commit();
    }

    public String getUserLastName() {

        return preferences.getString(userLastNameKey, null);
    }

    public void setUserRole(String userRole) {

        editor.putString(userRoleKey, userRole);
        editor.commit();
    }

    public String getUserEmail() {

        return preferences.getString(userEmailKey, null);
    }

    public void setUserTimeZone(String userTimeZone) {

        editor.putString(userTimeZoneKey, userTimeZone);
        editor.commit();
    }

    public String getUserAuthToken() {

        // Empty when no token is stored; the miles request in FfpMilesStore sends whatever this
        // returns.
        return preferences.getString(userAuthTokenKey, "");
    }

    public void setUserCountryCode(String countryCode) {

        editor.putString(userCountryCodeKey, countryCode);
        editor.commit();
    }

    public String getUserPhoneNumber() {

        return preferences.getString(userPhoneNumberKey, null);
    }

    public void setUserNationality(String nationality) {

        editor.putString(userNationalityKey, nationality);
        editor.commit();
    }

    public String getUserCurrency() {

        return preferences.getString(userCurrencyKey, "");
    }

    public void setUserCountry(String country) {

        editor.putString(userCountryKey, country);
        editor.commit();
    }

    public String getUserCurrencySymbol() {

        return preferences.getString(userCurrencySymbolKey, "");
    }

    public void setDeviceToken(String deviceToken) {

        editor.putString(deviceTokenKey, deviceToken);
        editor.commit();
    }

    public List<ResponseProfile.WalletObj> getWallet() {

        Gson gson = new Gson();
        String jsonString = preferences.getString(userWalletKey, null);
        Type type = new TypeToken<List<ResponseProfile.WalletObj>>() {}.getType();
        // With no stored value jsonString is null and Gson returns null, so callers get null
        // rather than an empty list. The TypeToken keeps the generic element type, so items come
        // back as WalletObj objects.
        return gson.fromJson(jsonString, type);
    }

    public void setDeviceId(String deviceId) {

        editor.putString(deviceIdKey, deviceId);
        editor.commit();
    }

    public String getUserRole() {

        // The fallback role comes from a string resource, which is why the Context is kept.
        // FfpMilesStore writes this value into each FfpDetails_tbl row.
        return preferences.getString(userRoleKey, context.getResources().getString(R.string.default_login));
    }

    public List<CardDetails> getCardDetails() {

        Gson gson = new Gson();
        String jsonString = preferences.getString(cardDetailsKey, null);
        Type type = new TypeToken<List<CardDetails>>() {}.getType();
        // Same shape as getWallet: null when nothing has been stored.
        return gson.fromJson(jsonString, type);
    }

    public String getUserTimeZone() {

        return preferences.getString(userTimeZoneKey, "");
    }

    public String getUserCountryCode() {

        return preferences.getString(userCountryCodeKey, "");
    }

    public String getUserNationality() {

        // Nationality and country fall back to fixed values, not empty strings, so a fresh install
        // reads as "IN" and "India".
        return preferences.getString(userNationalityKey, "IN");
    }

    public String getUserCountry() {

        return preferences.getString(userCountryKey, "India");
    }

    public int getAppVersion() {

        // Zero until setAppVersion has been called.
        return preferences.getInt(appVersionKey, 0);
    }
}
