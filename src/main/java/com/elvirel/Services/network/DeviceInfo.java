/*
 * Gathers device and network details: network country name, push token, public IP, Android ID and
 * app version code. The token and ID are read from the given AppPreferences first, and are fetched
 * and stored only when the stored value is empty. The version code is fetched on each call and
 * stored. Failures are mostly caught and logged, leaving an empty or zero result.
 */
package com.elvirel.Services.network;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvirel.Util.Common.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DeviceInfo {

    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getNetworkCountry() {
        String countryName = "";
        try {

            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = teleMgr.getNetworkCountryIso();

            if (countryCode != null && !countryCode.isEmpty()) {
                // The ISO code is upper-cased and named in the default locale, so "fr" gives
                // "France" under an English locale; a null or empty code returns "".
                Locale locale = new Locale("", countryCode.toUpperCase());
                countryName = locale.getDisplayCountry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return countryName.trim();
    }


    public String getPushToken(AppPreferences appPreferences) {


        String deviceToken = "";
        try {
            deviceToken = appPreferences.getDeviceToken();

            // A stored non-empty token is returned as is; otherwise the Firebase token is fetched
            // and saved for later calls.
            if (deviceToken == null || deviceToken.isEmpty()) {
                deviceToken = FirebaseInstanceId.getInstance().getToken();
                appPreferences.setDeviceToken(deviceToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a preferences failure the token is fetched again but not saved; an exception
            // here is not caught.
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }

        return deviceToken;
    }


    /**
     * Blocking network call, so it must run off the main thread. Returns "" on failure, on a
     * non-200 status, or for an empty or "[]" body.
     */
    public String fetchPublicIp() {


        String userIp = "";
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // The connect, read and pool-wait timeouts are each 120000 ms, two minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            ConnManagerParams.setTimeout(httpParams, 120000);
            HttpGet httpGet;
            HttpResponse httpResponse;

            try {

                // The next service is tried only when execute throws; a non-200 answer ends the
                // lookup. If all three throw, the outer catch leaves "".
                httpGet = new HttpGet("http://ip.telize.com/");
                httpResponse = client.execute(httpGet);
            } catch (Exception e) {

                try {

                    httpGet = new HttpGet("http://www.trackip.net/ip");
                    httpResponse = client.execute(httpGet);
                } catch (Exception e1) {

                    httpGet = new HttpGet("http://api.ipify.org/");
                    httpResponse = client.execute(httpGet);
                }
            }


            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                InputStream inputStream = httpResponse.getEntity().getContent();
                InputStreamReader in = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(in);
                StringBuilder stringBuilder = new StringBuilder();
                String stringReadLine = null;

                while ((stringReadLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(stringReadLine);
                }

                userIp = stringBuilder.toString();

                if (userIp == null || userIp.isEmpty() || userIp.equals("[]")) {
                    return "";
                }


            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (client != null) {
                // Releases the client's connections on every path, including the early return.
                client.getConnectionManager().shutdown();
            }
        }

        return userIp;
    }


    public String getDeviceId(AppPreferences appPreferences) {

        String deviceId = "";

        try {
            deviceId = appPreferences.getDeviceId();

            // Falls back to ANDROID_ID only when nothing non-empty is stored, then saves it.
            if (deviceId == null || deviceId.isEmpty()) {

                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                appPreferences.setDeviceId(deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;

    }


    public int getVersionCode(AppPreferences appPreferences) {

        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Saved only when the package lookup succeeds; otherwise 0 is returned.
            appPreferences.setAppVersion(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

}
