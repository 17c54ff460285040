/*
 * Stand-in for the Razorpay SDK's WebView client (billing, not served here): the client of the
 * checkout WebView, which the app extends to follow the checkout's pages.
 */
package com.razorpay;

import android.webkit.WebViewClient;

public class RazorpayWebViewClient extends WebViewClient {

    public RazorpayWebViewClient(Razorpay razorpay) {
    }
}
