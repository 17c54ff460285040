/*
 * Holds a sell (pricing) response: the total, searched and sell prices, points, commission and
 * markup, a conversion rate, currency and gateway strings, error text, per-segment miles and
 * nested halt status, extra charges and base/tax breakdown. Nothing here computes or checks
 * totals; TotalPrice is stored as given and is not derived from the breakdown or charges. No
 * setters exist, so absent doubles read as 0.0 and absent objects as null.
 */
package com.elvirel.Model.Flights;

import java.util.List;

public class ResponseSell {

    private double AgentMarkup;
    private double ElvirelPoints;
    private double ElvirelTotalAgentCommission;
    /**
     * A rate of 0.0 also results when the field is absent, so dividing or converting with it needs
     * a zero check.
     */
    private double ConversionRateToUsd;
    private String Currency;
    private String ErrorDescription;
    private String Gateway;
    private com.elvirel.Model.Flights.ResponseSell.HaltOnStatusObj HaltOnStatus;
    private boolean IsNotActualCurrency;
    /**
     * Multi-ticket totals are strings, unlike the double TotalPrice, and must be parsed before
     * arithmetic.
     */
    private List<String> MultiTicketTotalPrice;
    private OtherChargesObj OtherCharges;
    private com.elvirel.Model.Flights.ResponseSell.PriceBreakUpObj PriceBreakUp;
    /**
     * The searched price and sell response price are kept side by side, so a caller can compare
     * them to detect a price change between search and sell.
     */
    private double SearchedPrize;
    /**
     * Reuses a nested type from RequestSell, so changes to that class also change this response's
     * shape.
     */
    private List<RequestSell.SellSegmentMilesObj> SegmentMiles;
    private String SellRequestId;
    private double SellResponsePrize;
    private double TotalPrice;

    public double getAgentMarkup() {
        return AgentMarkup;
    }

    public double getElvirelPoints() {
        return ElvirelPoints;
    }

    public double getElvirelTotalAgentCommission() {
        return ElvirelTotalAgentCommission;
    }

    public double getConversionRateToUsd() {
        return ConversionRateToUsd;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public String getGateway() {
        return Gateway;
    }

    public HaltOnStatusObj getHaltOnStatus() {
        return HaltOnStatus;
    }

    public boolean getIsNotActualCurrency() {
        return IsNotActualCurrency;
    }

    public List<String> getMultiTicketTotalPrice() {
        return MultiTicketTotalPrice;
    }

    public OtherChargesObj getOtherCharges() {
        return OtherCharges;
    }

    public PriceBreakUpObj getPriceBreakUp() {
        return PriceBreakUp;
    }

    public double getSearchedPrize() {
        return SearchedPrize;
    }

    public List<RequestSell.SellSegmentMilesObj> getSegmentMiles() {
        return SegmentMiles;
    }

    public String getSellRequestId() {
        return SellRequestId;
    }

    public double getSellResponsePrize() {
        return SellResponsePrize;
    }

    public double getTotalPrice() {
        return TotalPrice;
    }

    /**
     * Exposes only a string code; nothing here defines which codes mean a halt.
     */
    public class HaltOnStatusObj {

        private String Code;

        public String getCode() {
            return Code;
        }
    }

    /**
     * Each charge is its own double; summing them into a total is left to the caller.
     */
    public class OtherChargesObj {

        private double CorporateCommission;
        private double GatewayFee;
        private double ServiceChareges;

        public double getCorporateCommission() {
            return CorporateCommission;
        }

        public double getGatewayFee() {
            return GatewayFee;
        }

        public double getServiceChareges() {
            return ServiceChareges;
        }
    }

    /**
     * Base fare and total tax are separate doubles; nothing here checks that they add up to
     * TotalPrice.
     */
    public class PriceBreakUpObj {

        private double BaseFare;
        private double TotalTax;

        public double getBaseFare() {
            return BaseFare;
        }

        public double getTotalTax() {
            return TotalTax;
        }
    }
}
