/*
 * Static helpers and shared state used across the app: process-wide flags, status and type enums,
 * date parsing and formatting in fixed patterns, currency symbol and icon lookup, phone
 * validation, amount formatting, text masking and title-casing, and a one-button alert. Each
 * helper stands alone and keeps no state between calls. The date helpers build a new
 * SimpleDateFormat per call and swallow failures, with parsers returning null and formatters an
 * empty string. DatabaseHelper uses databaseLocked as its cross-instance lock and reports results
 * as ResultStatus names.
 */
package com.elvirel.Util.Common;

import android.content.Context;
import android.content.DialogInterface;

import com.elvirel.Model.Calender.Calender;
import com.elvirel.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    public static boolean sharedFlag = false;
    public static boolean globalFlag = false;
    public static boolean statusFlag = false;
    public static boolean stateFlag = false;

    // lists to reload after a login or logout, and the miles tables' loading state
    public static boolean usersChanged = false;
    public static boolean tripsUpdated = false;
    public static boolean isMilesChanged = false;
    public static boolean isMilesLoading = false;

    /**
     * Set by DatabaseHelper.openDatabase and cleared by closeDatabase or a failed open, always
     * under a lock on DatabaseHelper.class; while it is true, every other helper's openDatabase
     * waits.
     */
    public static boolean databaseLocked = false;
    //support contact details
    public static String SUPPORT_PHONE = "+91-5550100000";
    public static String SUPPORT_EMAIL = "support@mail.example";

    public enum PassengerType {
        ADULTS, CHILDREN, INFANTS
    }

    /**
     * DatabaseHelper's insert and delete results arrive as these names in text form, "SUCCESS" or
     * "FAILED".
     */
    public enum ResultStatus {
        NULL, SUCCESS, FAILED, CONNECTION, NO_DATA, NO_FILTER_DATA, INTERNAL_ERROR, SERVER_ERROR, PROCESS, TIME_OUT, AUTH_ERROR, OK
    }

    public enum JourneyType {
        DEFAULT, ONWARD, RETURN, RETURN_DOMESTIC, RETURN_INTERNATIONAL, CHECK_IN, CHECK_OUT
    }

    /**
     * monthDate gets the abbreviated month, a space and the two-digit day, and year gets four
     * digits, both in the default locale, so month names follow the device language; a null date
     * throws inside format and the calendar is returned without those fields set.
     */
    public static Calender toCalendar(Date date) {
        Calender cal = new Calender();
        try {
            cal.setMonthDate(new SimpleDateFormat("MMM dd").format(date));
            cal.setYear(new SimpleDateFormat("yyyy").format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Every field is zero-padded and ordered from year down to milliseconds, so these strings sort
     * correctly as text; the device's default time zone applies.
     */
    public static String currentTimestamp() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Nine dollar-using codes share one string, JPY and CNY share another, and OMR, QAR, SAR or
     * any unlisted code such as "CHF" comes back as the code plus a space, "CHF "; a null code
     * throws at the first equals.
     */
    public static String getCurrencySymbol(Context context, String currencyCode) {
        if (currencyCode.equals("AUD") || currencyCode.equals("HKD") || currencyCode.equals("CAD") ||
                currencyCode.equals("NZD") || currencyCode.equals("SGD") || currencyCode.equals("USD") ||
                currencyCode.equals("FJD") || currencyCode.equals("MXN") || currencyCode.equals("ARS")) {
            return context.getResources().getString(R.string.currency_DOLLOR);
        } else if (currencyCode.equals("INR")) {
            return context.getResources().getString(R.string.currency_INR);
        } else if (currencyCode.equals("GBP")) {
            return context.getResources().getString(R.string.currency_POUND);
        } else if (currencyCode.equals("EUR")) {
            return context.getResources().getString(R.string.currency_EURO);
        } else if (currencyCode.equals("RUB")) {
            return context.getResources().getString(R.string.currency_RUB);
        } else if (currencyCode.equals("PHP")) {
            return context.getResources().getString(R.string.currency_PHP);
        } else if (currencyCode.equals("KRW")) {
            return context.getResources().getString(R.string.currency_KRW);
        } else if (currencyCode.equals("IDR")) {
            return context.getResources().getString(R.string.currency_IDR);
        } else if (currencyCode.equals("THB")) {
            return context.getResources().getString(R.string.currency_THB);
        } else if (currencyCode.equals("JPY") || currencyCode.equals("CNY")) {
            return context.getResources().getString(R.string.currency_JPY);
        } else if (currencyCode.equals("OMR") || currencyCode.equals("QAR") || currencyCode.equals("SAR")) {
            return currencyCode + " ";
        } else if (currencyCode.equals("ZAR")) {
            return context.getResources().getString(R.string.currency_ZAR);
        } else if (currencyCode.equals("BRL")) {
            return context.getResources().getString(R.string.currency_BRL);
        } else {
            return currencyCode + " ";
        }
    }

    /**
     * SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year instead of
     * failing; only text it cannot read at all gives null.
     */
    public static Date parseUsDate(String date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy").parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showAlertDialog(final Context context, String alertMessage, boolean isCancelable) {
        android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(context).create();
        builder.setCancelable(isCancelable);
        builder.setMessage(alertMessage);
        // The single OK button only dismisses; isCancelable decides whether the back key may also
        // close the dialog.
        builder.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        // getButton must come after show(), because the dialog creates its buttons only when shown
        // and returns null before that.
        builder.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    public static boolean isValidPhoneNumber(String countryCode, String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // countryCode must be digits only, such as "91"; a leading "+" or other text makes
        // parseInt throw NumberFormatException, which is not caught here.
        String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        boolean isValid = false;
        try {
            // The region is used only when phoneNumber has no leading "+"; an unknown calling code
            // gives the unknown region, so parsing throws and false is returned.
            isValid = phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, isoCode));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Same currency groups as getCurrencySymbol, except that OMR, QAR and SAR share one icon and
     * any unlisted code falls back to the dollar icon.
     */
    public static int getCurrencyDrawable(Context context, String currencyCode) {
        if (currencyCode.equals("AUD") || currencyCode.equals("HKD") || currencyCode.equals("CAD") ||
                currencyCode.equals("NZD") || currencyCode.equals("SGD") || currencyCode.equals("USD") ||
                currencyCode.equals("FJD") || currencyCode.equals("MXN") || currencyCode.equals("ARS")) {
            return R.drawable.tab_sort_price_usd_selector;
        } else if (currencyCode.equals("INR")) {
            return R.drawable.tab_sort_price_inr_selector;
        } else if (currencyCode.equals("GBP")) {
            return R.drawable.tab_sort_price_gbp_selector;
        } else if (currencyCode.equals("EUR")) {
            return R.drawable.tab_sort_price_eur_selector;
        } else if (currencyCode.equals("RUB")) {
            return R.drawable.tab_sort_price_rub_selector;
        } else if (currencyCode.equals("PHP")) {
            return R.drawable.tab_sort_price_php_selector;
        } else if (currencyCode.equals("KRW")) {
            return R.drawable.tab_sort_price_krw_selector;
        } else if (currencyCode.equals("IDR")) {
            return R.drawable.tab_sort_price_idr_selector;
        } else if (currencyCode.equals("THB")) {
            return R.drawable.tab_sort_price_thb_selector;
        } else if (currencyCode.equals("JPY") || currencyCode.equals("CNY")) {
            return R.drawable.tab_sort_price_jpy_selector;
        } else if (currencyCode.equals("OMR") || currencyCode.equals("QAR") || currencyCode.equals("SAR")) {
            return R.drawable.tab_sort_price_omr_selector;
        } else if (currencyCode.equals("ZAR")) {
            return R.drawable.tab_sort_price_zar_selector;
        } else if (currencyCode.equals("BRL")) {
            return R.drawable.tab_sort_price_brl_selector;
        } else {
            return R.drawable.tab_sort_price_usd_selector;
        }
    }

    public static String formatUsDate(Date date) {
        try {
            // A null date throws inside format and comes back as an empty string, as in
            // formatIsoDate.
            return new SimpleDateFormat("MM/dd/yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Date parseIsoDate(String date) {
        try {
            // parse reads from the start of the text and ignores anything after a complete date,
            // so a time suffix does not cause a null result.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatIsoDate(Date date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Date parseDayFirstDate(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatAmount(String amount) {
        try {
            // The default number format keeps at most three fraction digits, so "1234.5678"
            // becomes "1,234.568"; null or non-numeric text throws in parseDouble and is returned
            // unchanged.
            return NumberFormat.getNumberInstance(new Locale("en", "IN")).format(Double.parseDouble(amount));
        } catch (Exception e) {
            e.printStackTrace();
            return amount;
        }

    }

    //keep the first and last four characters, replace the rest with "x"
    public static String maskString(String strText) {
        // Strings of eight characters or fewer come back unchanged; for "1234567890123456" the
        // result is "1234 xxxxxxxx 3456", with a space added before the first and after the last
        // masked character.
        String string = "";
        for (int i = 0; i < strText.length(); i++) {
            Character testChar = new Character(strText.charAt(i));
            if (i < strText.length() - 4 && i >= 4) {
                // Checked first, so a nine-character string, where index 4 is also length - 5,
                // gets only the leading space: "123456789" becomes "1234 x6789".
                if (i == 4) {
                    string += " x";
                } else {
                    if (i == strText.length() - 5) {
                        string += "x ";
                    } else {
                        string += "x";
                    }
                }
            } else {
                string += testChar;
            }
        }
        return string;
    }

    //convert string into each word first letter in caps.
    /**
     * Whether a comma-separated list, as the filter screens build it ("320, 77W, "), holds the entry
     * whole, so that "32" is not found in "320".
     */
    public static boolean isListed(String list, String entry) {
        // Only the list's pieces are trimmed, not entry: for "320, 77W, " the pieces "320", " 77W"
        // and " " trim to "320", "77W" and "", so "77W" matches but " 77W" does not, and an empty
        // entry matches the trailing blank piece.
        for (String part : list.split(",")) {
            if (part.trim().equals(entry)) return true;
        }
        return false;
    }

    public static String toTitleCase(String givenString) {
        StringBuffer stringBuffer = new StringBuffer();
        // Without UNICODE_CASE the class matches only ASCII letters, so each run of them becomes
        // capitalised while digits, punctuation and accented letters split runs: "hELLO new-york"
        // gives "Hello New-York", "3rd" gives "3Rd".
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(givenString);
        while (matcher.find())
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());

        return matcher.appendTail(stringBuffer).toString();
    }


}
