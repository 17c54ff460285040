/*
 * Stand-in for the Paytm payment SDK's transaction callback (billing, not served here; the
 * interface keeps the obfuscated names the app implements).
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface f {

    /** The payment was made; the bundle holds ORDERID, TXNAMOUNT and STATUS. */
    void a(Bundle inResponse);

    /** The payment failed. */
    void a(String inErrorMessage, Bundle inResponse);

    /** No network. */
    void a();

    /** The client could not be authenticated. */
    void a(String inErrorMessage);

    /** The payment page showed an error. */
    void b(String inErrorMessage);

    /** The payment page could not load. */
    void a(int errorCode, String errorMessage, String failingUrl);

    /** The user left the payment page. */
    void b();
}
