/*
 * Holds a frequent-flyer calculation result: a message, an int status and a Value with tier names,
 * program codes and per-flight results. Each Flights entry lists MilesDetails, one per program,
 * and each of those bundles Upgrades (options with per-target costs), Benefits (entries whose
 * options give guest and member costs) and EarningsObj (named metric values). Reading goes through
 * getters; only setValue and the FfpTiers setters change state. All nested types are inner
 * classes, so creating one needs an enclosing ResponseMilesDetails.
 */
package com.elvirel.Model.Miles;

import java.util.List;

public class ResponseMilesDetails {
    private String Message;
    /**
     * The field has the same name as its type Value; Java tells them apart by context, so renaming
     * one means checking every use of the other.
     */
    private Value Value;
    private int status;

    public String getMessage(){
        return Message;
    }
    public Value getValue(){
        return Value;
    }
    /**
     * The getter is all lowercase, getstatus, matching the field rather than the usual getStatus
     * form.
     */
    public int getstatus(){
        return status;
    }

    public void setValue(Value Value){
        this.Value = Value;
    }

    public class Value
    {
        private List<FfpTiers> ffpTiers;
        private List<Flights> flights;
        /**
         * These Programs entries give only code and name; per-program results sit under Flights
         * instead.
         */
        private List<Programs> programs;

        public List<FfpTiers> getFfpTiers(){
            return ffpTiers;
        }

        public List<Flights> getFlights(){
            return flights;
        }
        public List<Programs> getPrograms(){
            return programs;
        }
    }
    public class Programs
    {
        private String programCode;
        private String programName;
        public String getProgramCode(){
            return programCode;
        }
        public String getProgramName(){
            return programName;
        }
    }
    public class Flights
    {
        /**
         * Although also named programs, this list holds MilesDetails, not the Programs type used
         * in Value.
         */
        private List<MilesDetails> programs;
        public List<MilesDetails> getPrograms(){
            return programs;
        }
    }
    public class FfpTiers
    {
        /**
         * tierCode is an int here but a String in MilesDetails, so matching a tier across the two
         * needs a conversion.
         */
        private int tierCode;
        private String tierName;
        public int getTierCode(){
            return tierCode;
        }
        public String getTierName(){
            return tierName;
        }

        public void setTierCode(int tierCode){
            this.tierCode = tierCode;
        }
        public void setTierName(String tierName){
            this.tierName = tierName;
        }
    }

    public class MilesDetails
    {
        private String programCode;
        private String programName;
        private String tierCode;
        private String tierName;
        private Upgrades upgrades;
        private Benefits benefits;
        private EarningsObj earnings;

        public Benefits getBenefits(){
            return benefits;
        }
        /**
         * Returns the EarningsObj wrapper; the metric list is one level further down, at
         * getEarnings.
         */
        public EarningsObj getEarningsObj(){
            return earnings;
        }
        public String getProgramCode(){
            return programCode;
        }
        public String getProgramName(){
            return programName;
        }
        public String getTierCode(){
            return tierCode;
        }
        public String getTierName(){
            return tierName;
        }
        public Upgrades getUpgrades(){
            return upgrades;
        }
    }

    public class EarningsObj
    {
        private List<Earnings> earnings;
        public List<Earnings> getEarnings(){
            return earnings;
        }
    }

    public class Earnings
    {
        private String metricName;
        private double value;
        public String getMetricName(){
            return metricName;
        }
        public double getValue(){
            return value;
        }
    }

    public class Benefits
    {
        /**
         * Wrapper whose list holds BenefitsObj entries; the cost figures are one level further
         * down, in each entry's options.
         */
        private List<BenefitsObj> benefits;
        public List<BenefitsObj> getBenefits(){
            return benefits;
        }
    }

    public class BenefitsObj
    {
        private String codeName;
        private List<OptionsBenefits> options;
        private String targetId;

        public String getCodeName(){
            return codeName;
        }
       public List<OptionsBenefits> getOptions(){
            return options;
        }
        public String getTargetId(){
            return targetId;
        }
    }

    public class OptionsBenefits
    {
        private String currencyCode;
        /**
         * Costs and discounts here are ints, while the upgrade cost in Details is a double.
         */
        private int guestCost;
        private String guestCostType;
        private int guestDiscount;
        private boolean guestHasDiscount;
        private int guests;
        private int memberCost;
        private String memberCostType;
        private int memberDiscount;
        private boolean memberHasDiscount;
        private String name;

        public String getCurrencyCode(){
            return currencyCode;
        }
        public int getGuestCost(){
            return guestCost;
        }
        public String getGuestCostType(){
            return guestCostType;
        }public int getGuestDiscount(){
            return guestDiscount;
        }
        public boolean getGuestHasDiscount(){
            return guestHasDiscount;
        }
        public int getGuests(){
            return guests;
        }
        public int getMemberCost(){
            return memberCost;
        }
        public String getMemberCostType(){
            return memberCostType;
        }
        public int getMemberDiscount(){
            return memberDiscount;
        }
        public boolean getMemberHasDiscount(){
            return memberHasDiscount;
        }
        public String getName(){
            return name;
        }
    }

    public class Upgrades
    {
        private List<OptionsUpgrades> options;
        public List<OptionsUpgrades> getOptions(){
            return options;
        }
    }

    public class OptionsUpgrades
    {
        /**
         * Each upgrade option has a target fare type name and per-target Details with a double
         * cost.
         */
        private List<Details> details;
        private String targetFareTypeName;

        public List<Details> getDetails(){
            return details;
        }
        public String getTargetFareTypeName(){
            return targetFareTypeName;
        }
    }
    public class Details
    {
        private double cost;
        private String targetId;

        public double getCost(){
            return cost;
        }
        public String getTargetId(){
            return targetId;
        }
    }
}
