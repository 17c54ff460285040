/*
 * Holds the outcome of a sell step: a currency flag and code, several price figures, errors, a
 * sellRequestId, and a Dbactivity with final and tax prices, comments, questions and cancellation
 * policies. Questions is the one nested type with a setter, setanswer. RequestIssue.Activities
 * accepts a list of the same Questions type, so answers can be written into the received objects
 * and passed on.
 */
package com.elvirel.Model.Activities;

import java.io.Serializable;
import java.util.List;

public class ResponseSell implements Serializable {


    private boolean IsNotActualCurrency;
    private String ChargedCurrency;

    private Dbactivity dbactivity;

    /**
     * The four amounts are doubles, and no code here relates them to each other; a getter returns
     * 0.0 for any amount never assigned.
     */
    private double OldPrice;
    private double TotalPrice;
    private double ChargedPrice;
    private double ConversionRate;
    private List<ResponseAvailability.Errors> errors;

    /**
     * Read through getsellRequestId. RequestIssue has its own sellRequestId field, which nothing
     * in this class sets.
     */
    private String sellRequestId;


    public boolean getIsNotActualCurrency() {
        return IsNotActualCurrency;
    }

    public String getChargedCurrency() {
        return ChargedCurrency;
    }

    public double getOldPrice() { return OldPrice; }

    public double getTotalPrice() {
        return TotalPrice;
    }

    public double getChargedPrice() { return ChargedPrice; }

    public double getConversionRate() {
        return ConversionRate;
    }

    public Dbactivity getDbactivity() {
        return this.dbactivity;
    }

    public String getsellRequestId() {
        return this.sellRequestId;
    }

    public List<ResponseAvailability.Errors> getErrors() {
        return this.errors;
    }


    public class Comments implements Serializable {

        private String text;

        public String getText() {
            return this.text;
        }

    }

    /**
     * text, code and required can only be read here, while answer can also be set, so one object
     * carries both a question and its reply.
     */
    public class Questions implements Serializable{

        private String text;
        private String code;
        private boolean required;

        public String getanswer() {
            return this.answer;
        }

        public void setanswer(String answer) {
            this.answer = answer;
        }

        private String answer;

        public String getcode() {
            return this.code;
        }

        public boolean getrequired() {
            return this.required;
        }

        public String gettext() {
            return this.text;
        }

    }

    public class Dbactivity implements Serializable{

        private List<Comments> comments;
        private List<Questions> questions;
        private List<CancellationPolicies> cancellationPolicies;
        private double finalprice;

        public double getfinalprice() {
            return finalprice;
        }

        public double gettaxprice() {
            return taxprice;
        }

        private double taxprice;


        public List<CancellationPolicies> getCancellationPolicies() {
            return this.cancellationPolicies;
        }

        public List<Comments> getComments() {
            return this.comments;
        }

        public List<Questions> getQuestions() {
            return this.questions;
        }

    }

    /**
     * dateFrom stays a String, so no date parsing happens in this class.
     */
    public class CancellationPolicies implements Serializable {

        private String dateFrom;
        private double convertedAmount;

        public double getConvertedAmount() {
            return convertedAmount;
        }

        public String getDateFrom() {
            return dateFrom;
        }


    }
}
