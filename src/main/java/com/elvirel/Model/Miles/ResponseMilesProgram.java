/*
 * Lists the frequent-flyer programs on offer: a message, an int Status and a list of
 * FrequentProgramArray entries. Each entry carries an alliance code and name, program code and
 * name, login placeholders and links, manual and opt status ints, and four lists: airlines, miles
 * entries, tiers and opt code/value pairs. Everything is read through getters; only UserTier has
 * setters, so tier entries can be built or changed after the response is loaded. Nested types are
 * inner classes and need an enclosing ResponseMilesProgram instance to be created.
 */
package com.elvirel.Model.Miles;

import java.util.List;

public class ResponseMilesProgram {
    private String Message;
    private List<FrequentProgramArray> ProgramCodeList;
    private int Status;

    public String getMessage(){
        return Message;
    }
    public List<FrequentProgramArray> getProgramCodeList(){
        return ProgramCodeList;
    }
    public int getStatus(){
        return Status;
    }


    public class FrequentProgramArray {
        /**
         * The alliance code is an int while its name is a String; both read as 0 or null when
         * absent.
         */
        private int AlllianceCode;
        private String AlllianceName;
        private String Ext;
        private String FFPForgotPasswordLink;
        private String FFPSignUpLink;
        /**
         * Both status ints read 0 when never assigned, which matches a real 0 value.
         */
        private int ManualStatus;
        private int OptStatus;
        private String PasswordPlaceholder;
        private String ProgramCode;
        private String ProgramName;
        private String UsernamePlaceholder;
        private List<ProgramAirlines> ProgramAirlines;
        private List<ProgramMilesObj> ProgramMiles;
        /**
         * The field is ProgramTiers but holds UserTier entries, and getProgramTiers returns it as
         * is.
         */
        private List<UserTier> ProgramTiers;
        /**
         * Holds code/value string pairs, read through getProgramOpt.
         */
        private List<ProgramOptObj> ProgramOpt;

        public int getAlllianceCode() {
            return AlllianceCode;
        }
        public String getAlllianceName() {
            return AlllianceName;
        }
        public String getExt() {
            return Ext;
        }
        public String getFFPForgotPasswordLink() {
            return FFPForgotPasswordLink;
        }
        public String getFFPSignUpLink() {
            return FFPSignUpLink;
        }
        public int getManualStatus() {
            return ManualStatus;
        }
        public int getOptStatus() {
            return OptStatus;
        }
        public String getPasswordPlaceholder() {
            return PasswordPlaceholder;
        }
        public List<ProgramAirlines> getProgramAirlines() {
            return ProgramAirlines;
        }
        public String getProgramCode() {
            return ProgramCode;
        }
        public List<ProgramMilesObj> getProgramMiles() {
            return ProgramMiles;
        }
        public String getProgramName() {
            return ProgramName;
        }
        public List<ProgramOptObj> getProgramOpt() {
            return ProgramOpt;
        }
        public List<UserTier> getProgramTiers() {
            return ProgramTiers;
        }
        public String getUsernamePlaceholder() { return UsernamePlaceholder; }

    }

    /**
     * The airline entry's fields are named AirplaneId and AirplaneName; the getters use the same
     * names.
     */
    public class ProgramAirlines {
        private String AirplaneId;
        private String AirplaneName;
        public String getAirplaneId() {
            return AirplaneId;
        }
        public String getAirplaneName() {
            return AirplaneName;
        }
    }

    /**
     * A miles entry is an id and a name, both strings.
     */
    public class ProgramMilesObj
    {
        private String MileId;
        private String MileName;
        public String getMileId(){
            return MileId;
        }
        public String getMileName(){
            return MileName;
        }

    }
    public class ProgramOptObj {
        private String OptCode;
        private String OptValue;

        public String getOptCode() {
            return OptCode;
        }
        public String getOptValue() {
            return OptValue;
        }
    }

    /**
     * TierId is a String here, while ResponseMilesDetails.FfpTiers keeps its tier code as an int.
     */
    public class UserTier {
        private String TierId;
        private String TierName;

        public String getTierId() {
            return TierId;
        }
        public String getTierName() {
            return TierName;
        }

        /**
         * The parameters start with a lowercase letter and the fields with a capital, so plain
         * assignment needs no this prefix.
         */
        public void setTierId(String tierId) {
            TierId = tierId;
        }
        public void setTierName(String tierName) {
            TierName = tierName;
        }

    }
}
