/*
 * Stand-in for the Paytm payment SDK's merchant (billing, not served here; the class keeps the
 * obfuscated name the app uses): the merchant's checksum URLs.
 */
package com.paytm.pgsdk;

public class c {

    final String checksumGenerationUrl;
    final String checksumValidationUrl;

    public c(String checksumGenerationUrl, String checksumValidationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumValidationUrl = checksumValidationUrl;
    }
}
