/*
 * Stand-in for the Razorpay payment SDK (billing, not served here): it checks the payment's
 * fields, and on submit shows the checkout starting in the app's WebView client, then answers
 * through onError that the payment failed. It never reports a payment as made, unless a test has
 * called setTestOutcomePaid(true) for the next payment.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Razorpay {

    private static final String CHECKOUT_URL = "https://checkout.invalid/submit";
    private static final int PAYMENT_FAILED = 1;
    private static final AtomicInteger paymentCount = new AtomicInteger();
    private static boolean nextPaymentPaid;

    private RazorpayWebViewClient webViewClient;
    private WebView webView;

    public Razorpay(Activity activity) {
    }

    /** For tests only: the next submitted payment reports success. */
    public static synchronized void setTestOutcomePaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    public abstract void onSuccess(String razorpayPaymentId);

    public abstract void onError(int code, String response);

    public void paymentMethodsCallback(String result) {
    }

    public void setWebviewClient(RazorpayWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** The amount, currency, e-mail and contact must be there, and the fields of the chosen method. */
    public void validateFields(JSONObject payload, ValidationListener listener) {
        String[] required = {"amount", "currency", "email", "contact"};
        String method = payload.optString("method");
        if (method.equals("card")) {
            required = new String[]{"amount", "currency", "email", "contact", "card[number]", "card[expiry_month]", "card[expiry_year]", "card[cvv]"};
        } else if (method.equals("netbanking")) {
            required = new String[]{"amount", "currency", "email", "contact", "bank"};
        } else if (method.equals("wallet")) {
            required = new String[]{"amount", "currency", "email", "contact", "wallet"};
        }
        for (String field : required) {
            if (payload.optString(field).isEmpty()) {
                Map<String, String> error = new HashMap<>();
                error.put("field", field);
                error.put("description", field + " is missing");
                listener.onValidationError(error);
                return;
            }
        }
        listener.onValidationSuccess();
    }

    public void submit(JSONObject payload) {
        final boolean paid;
        synchronized (Razorpay.class) {
            paid = nextPaymentPaid;
            nextPaymentPaid = false;
        }
        if (webViewClient != null && webView != null) {
            webViewClient.onPageStarted(webView, CHECKOUT_URL, null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    onSuccess("pay_test_" + paymentCount.incrementAndGet());
                } else {
                    onError(PAYMENT_FAILED, "{\"error\":{\"description\":\"Online payment is not available\"}}");
                }
            }
        });
    }

    public interface ValidationListener {
        void onValidationSuccess();

        void onValidationError(Map<String, String> error);
    }
}
