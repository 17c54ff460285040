/*
 * Stand-in for the Paytm payment SDK's order (billing, not served here; the class keeps the
 * obfuscated name the app uses): the order's request parameters (ORDER_ID, TXN_AMOUNT, ...).
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class d {

    final Map<String, String> params;

    public d(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
