/*
 * Holds the user's linked frequent-flyer accounts as a list of FFPObj records. Each FFPObj carries
 * CPCN, an int FfpId, the FFP username, NPCN, program code and name, two FFPnmicmi lists (cmi and
 * nmi), ints ctc and ntc, and strings exd, mna, mnu, ncd, ntg and upd; every FFPObj field has a
 * getter and a setter that keep the field's case, such as getcmi and setntg. FFPnmicmi pairs a
 * MilesUnit string with an int MilesValue. FFPObj is also the element type of
 * ResponseMilesAdd.FFPResponse, so both responses share these records.
 */
package com.elvirel.Model.Miles;

import java.util.List;

public class ResponseUserMiles{
    /**
     * This outer list has only a getter; the records inside can be changed through FFPObj's
     * setters.
     */
    private List<FFPObj> FFPResponse;

    public List<FFPObj> getFFPResponse(){
        return FFPResponse;
    }

    /**
     * An inner class, so a new FFPObj needs an enclosing ResponseUserMiles instance, even when it
     * is used from ResponseMilesAdd.
     */
    public class FFPObj
    {
        private String CPCN;
        private int FfpId;
        private String FfpUsername;
        private String NPCN;
        private String ProgramCode;
        private String ProgramName;
        /**
         * cmi and nmi share the FFPnmicmi type, but they are separate lists that are set and read
         * independently.
         */
        private List<FFPnmicmi> cmi;
        /**
         * ctc and ntc are ints that read 0 until set.
         */
        private int ctc;
        private String exd;
        private String mna;
        private String mnu;
        private String ncd;
        private List<FFPnmicmi> nmi;
        private int ntc;
        private String ntg;
        private String upd;

        public String getCPCN(){
            return CPCN;
        }
        public int getFfpId(){
            return FfpId;
        }
        public String getFfpUsername(){
            return FfpUsername;
        }
        public String getNPCN(){
            return NPCN;
        }
        public String getProgramCode(){
            return ProgramCode;
        }
        public String getProgramName(){
            return ProgramName;
        }
        public List<FFPnmicmi> getcmi(){
            return cmi;
        }
        public int getctc(){
            return ctc;
        }
        public String getexd(){
            return exd;
        }
        public String getmna(){
            return mna;
        }
        public String getmnu(){
            return mnu;
        }
        public String getncd(){
            return ncd;
        }
        public List<FFPnmicmi> getnmi(){
            return nmi;
        }
        public int getntc(){
            return ntc;
        }
        public String getntg(){
            return ntg;
        }
        public String getupd(){
            return upd;
        }

        public void setCPCN(String CPCN){
            this.CPCN = CPCN;
        }
        public void setFfpId(int FfpId){
            this.FfpId = FfpId;
        }
        public void setFfpUsername(String FfpUsername){
            this.FfpUsername = FfpUsername;
        }
        public void setNPCN(String NPCN){
            this.NPCN = NPCN;
        }
        public void setProgramCode(String ProgramCode){
            this.ProgramCode = ProgramCode;
        }
        public void setProgramName(String ProgramName){
            this.ProgramName = ProgramName;
        }
        /**
         * Stores the list reference it is given, so later changes by the caller show through
         * getcmi; setnmi behaves the same way.
         */
        public void setcmi(List<FFPnmicmi> cmi){
            this.cmi = cmi;
        }
        public void setctc(int ctc){
            this.ctc = ctc;
        }
        public void setexd(String exd){
            this.exd = exd;
        }
        public void setmna(String mna){
            this.mna = mna;
        }
        public void setmnu(String mnu){
            this.mnu = mnu;
        }
        public void setncd(String ncd){
            this.ncd = ncd;
        }
        public void setnmi(List<FFPnmicmi> nmi){
            this.nmi = nmi;
        }
        public void setntc(int ntc){
            this.ntc = ntc;
        }
        public void setntg(String ntg){
            this.ntg = ntg;
        }
        public void setupd(String upd){
            this.upd = upd;
        }

    }


    public class FFPnmicmi
    {
        private String MilesUnit;
        /**
         * An int, so only whole values fit and anything past Integer.MAX_VALUE cannot be stored.
         */
        private int MilesValue;

        public String getMilesUnit(){
            return MilesUnit;
        }
        public int getMilesValue(){
            return MilesValue;
        }

        public void setMilesUnit(String MilesUnit){
            this.MilesUnit = MilesUnit;
        }
        public void setMilesValue(int MilesValue){
            this.MilesValue = MilesValue;
        }
    }
}
