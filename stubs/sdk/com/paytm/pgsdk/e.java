/*
 * Stand-in for the Paytm payment SDK's service (billing, not served here; the class keeps the
 * obfuscated names the app calls): it keeps the order, and when the transaction starts it answers
 * on the main thread that the payment failed. It never reports a payment as made, unless a test
 * has called setTestOutcomePaid(true) for the next payment.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class e {

    private static final e SERVICE = new e();
    private static boolean nextPaymentPaid;

    private d order;
    private c merchant;

    /** The payment service. */
    public static e b() {
        return SERVICE;
    }

    /** For tests only: the next started payment reports success. */
    public static synchronized void setTestOutcomePaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    /** Sets the order and merchant of the next transaction; the certificate is not used. */
    public synchronized void a(d order, c merchant, Object certificate) {
        this.order = order;
        this.merchant = merchant;
    }

    /** Starts the transaction of the order set last. */
    public void a(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, final f callback) {
        final boolean paid;
        final Bundle response = new Bundle();
        synchronized (e.class) {
            paid = nextPaymentPaid;
            nextPaymentPaid = false;
        }
        synchronized (this) {
            if (order != null) {
                response.putString("ORDERID", order.params.get("ORDER_ID"));
                response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
            }
        }
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.a(response);
                } else {
                    callback.a("Online payment is not available", response);
                }
            }
        });
    }
}
