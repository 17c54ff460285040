/*
 * Read-only pair of a points amount as a double and a payment id string, with no setters.
 */
package com.elvirel.Model.Flights;

public class ResponseCashback {

    private double ElvirelPoints;
    private String PaymentId;

    public double getElvirelPoints() {
        return ElvirelPoints;
    }

    public String getPaymentId() {
        return PaymentId;
    }
}
