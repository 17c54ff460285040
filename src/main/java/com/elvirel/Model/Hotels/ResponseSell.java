/*
 * Holds the result of a hotel sell request: a request id, the charged currency, price and
 * conversion rate, a DbStay booking record, a list of errors and a currency flag. DbStay gathers
 * the stay-level prices, cancellation policies, Futurepay entries and Rooms, and each Rooms entry
 * carries its own cancellation policies and PaxDetails guests. Every class here exposes getters
 * only, except PaxDetails, whose name, surname, title and titleIndex can be changed afterwards.
 * All nested types are inner (non-static) classes, so each instance is tied to an enclosing
 * ResponseSell; since that class is Serializable, serializing a nested object also writes its
 * enclosing ResponseSell.
 */
package com.elvirel.Model.Hotels;

import java.io.Serializable;
import java.util.List;

public class ResponseSell implements Serializable{
    private String sellRequestId;
    private String ChargedCurrency;
    /**
     * ChargedPrice and ConversionRate are primitives with no setter, so when nothing assigns them
     * they read as 0.0, which cannot be told apart from a real zero.
     */
    private double ChargedPrice;
    private double ConversionRate;
    private DbStay dbstay;
    /**
     * The element type is the Errors class nested in ResponseHotelDetails, so a change to that
     * class changes what this response can carry.
     */
    private List<ResponseHotelDetails.Errors> errors;
    /**
     * Reads as false until something assigns it, because a boolean field defaults to false.
     */
    private boolean IsNotActualCurrency;

    public String getSellRequestId() { return sellRequestId;    }

    public String getChargedCurrency() { return ChargedCurrency;    }

    public double getChargedPrice() { return ChargedPrice;    }

    public double getConversionRate() {  return ConversionRate;  }

    /**
     * The getter is named getDbStay while the field is dbstay, so anything mapping by field name
     * must use dbstay.
     */
    public DbStay getDbStay() {  return dbstay; }

    public List<ResponseHotelDetails.Errors> getErrors() { return errors;  }

    public boolean getIsNotActualCurrency() { return IsNotActualCurrency;  }

    /**
     * Stay-level summary: the three double prices default to 0.0 and the strings and lists to null
     * when nothing assigns them.
     */
    public class DbStay implements Serializable{
        private String agent_markup_label;
        private double finalprice;
        private double taxprice;
        private double totalprice;
        private String customMarkup;
        private String name;
        private String minCandate;
        /**
         * These stay-level policies are separate from the per-room list in Rooms; nothing here
         * merges or compares the two.
         */
        private List<CancellationPolicies> cancellationPolicies;
        private List<Futurepay> future_payable;
        private List<Rooms> rooms;

        public String getAgentMarkupLabel() { return agent_markup_label;    }
        public List<CancellationPolicies> getCancellationPolicies() { return cancellationPolicies;    }
        public String getCustomMarkup() { return customMarkup;    }
        public double getFinalprice() { return finalprice;    }
        public List<Futurepay> getFuturePayable() { return future_payable;    }
        /**
         * Returns the field called name, and getMinCancelDate below returns minCandate; mapping by
         * field name must use those field names, not the getter names.
         */
        public String getHotelName() { return name;    }
        public String getMinCancelDate() { return minCandate;  }
        public List<Rooms> getRooms() { return rooms;  }
        public double getTaxprice() { return taxprice;    }
        public double getTotalprice() { return totalprice;    }
    }
    /**
     * One future payment: a double amount plus its amount type, comments and name as strings.
     */
    public class Futurepay implements Serializable {
        private double amount;
        private String amount_type;
        private String comments;
        private String name;
        public double getAmount() { return amount;    }
        public String getAmountType() { return amount_type;    }
        public String getComments() { return comments;    }
        public String getName() { return name;    }
    }
    public class Rooms implements Serializable{
        private int adultCount;
        private List<CancellationPolicies> cancellationPolicies;
        private int childCount;
        private String comment;
        private String boardtype;
        /**
         * An int read through getNoRoom; defaults to 0 when not assigned.
         */
        private int noroom;
        private boolean nonRefundable;
        private String rateKey;
        private String roomcode;
        private String roomid;
        private String roomname;
        /**
         * Read through getPaxDetails; the field name hPaxDetails is the one a field-name mapping
         * has to match.
         */
        private List<PaxDetails> hPaxDetails;

       public int getAdultCount()  { return adultCount;   }
       public String getBoardType()  { return boardtype;    }
       public List<CancellationPolicies> getCancellationPolicies() { return cancellationPolicies;   }
       public int getChildCount()  { return childCount;    }
       public String getComment()  { return comment;    }
       public int getNoRoom()  { return noroom;    }
       public boolean getNonRefundable()  { return nonRefundable;    }
       public List<PaxDetails> getPaxDetails()  { return hPaxDetails;    }
       public String getRateKey()  { return rateKey;    }
       public String getRoomCode()  { return roomcode;    }
       public String getRoomId()  { return roomid;  }
       public String getRoomName()  { return roomname;    }
    }


    /**
     * The date is kept as a String and nights and percent as doubles, so a caller that compares
     * dates or counts whole nights has to parse or round them itself.
     */
    public class CancellationPolicies implements Serializable {
        private double amount;
        private String amounttype;
        private String currency;
        private String date;
        private double nights;
        private double percent;
        public double getAmount() { return amount; }
        public String getAmountType() { return amounttype; }
        public String getCurrency() { return currency; }
        public String getDate() { return date; }
        public double getNights() { return nights; }
        public double getPercent() { return percent; }
    }

    /**
     * The only type here with setters; age, lead, nationality, paxid and type stay read-only, and
     * lead is an int rather than a boolean.
     */
    public class PaxDetails implements Serializable{
        private int age;
        private int lead;
        private String name;
        private String nationality;
        private int paxid;
        private String surname;
        private String title;
        private int titleIndex;
        private String type;

        public int getAge(){    return age;    }
        public int getLead(){    return lead;    }
        public String getName(){    return name;    }
        public String getNationality(){    return nationality;    }
        public int getPaxId(){    return paxid;    }
        public String getSurname(){    return surname;    }
        public String getTitle(){    return title;    }
        public int getTitleIndex(){    return titleIndex;    }
        public String getType(){    return type;    }

        /**
         * These setters overwrite the stored values with no checks, so null or empty strings are
         * kept as given.
         */
        public void setName(String name) {        this.name = name;    }
        public void setSurname(String surname) {        this.surname = surname;    }
        public void setTitle(String title) {        this.title = title;    }
        public void setTitleIndex(int titleIndex) {        this.titleIndex = titleIndex;    }
    }
}
