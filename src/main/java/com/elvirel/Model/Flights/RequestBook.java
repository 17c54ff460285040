/*
 * Models a booking request. The top-level bean carries login data, a sell request id and one
 * customer. The customer carries contact and GST fields, a list of traveller details and the
 * RequestSell it books against, and each traveller has a date-of-birth object and a list of
 * frequent-flyer entries. All nested types are non-static inner classes, so each must be created
 * through an existing RequestBook, for example book.new customerObj(), and keeps a hidden
 * reference to it. Every type here implements Serializable, so serializing a customer also writes
 * its enclosing RequestBook.
 */
package com.elvirel.Model.Flights;

import java.io.Serializable;
import java.util.List;

public class RequestBook  implements Serializable{
    /**
     * The five strings share one declaration and stay null until their setters run; getPassword
     * returns the stored string as is.
     */
    private String  ApiProvider,Reason,LoginUserEmail,Password,sellRequestId;
    /**
     * The booker-traveler flag is an int rather than a boolean; it starts at 0 and
     * setBookerTraveler stores whatever int it gets.
     */
    private int IsBookerTraveler;
    private boolean IsLogin;
    private customerObj customer;

    public void setApiProvider(String apiProvider) {
        ApiProvider = apiProvider;
    }

    public String getPassword() {
        return Password;
    }

    public void setBookerTraveler(int bookerTraveler) {
        IsBookerTraveler = bookerTraveler;
    }

    public void setIsLogin(boolean isLogin) {
        IsLogin = isLogin;
    }

    public void setLoginUserEmail(String loginUserEmail) {
        LoginUserEmail = loginUserEmail;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    /**
     * Accepts a customerObj created through any RequestBook, not necessarily this one, and keeps
     * the reference without copying it.
     */
    public void setcustomer(customerObj customer) {
        this.customer = customer;
    }

    public void setsellRequestId(String sellRequestId) {
        this.sellRequestId = sellRequestId;
    }

    public customerObj getcustomer() {
        return customer;
    }

    public String getsellRequestId() {
        return sellRequestId;
    }

    /**
     * The customer record sits between the booking and its travellers; as an inner class it keeps
     * a reference to the RequestBook that created it.
     */
    public class customerObj implements Serializable{
        private String CountryCode,Email,GstCity,GstCompanyAddress,GstCompanyName,GstEmailID,GstMobileNumber,GstNo,GstState,PhoneNumber,
                GstPincode;
        /**
         * The traveller list is stored by reference, so travellers added to the caller's list
         * after setCustomerDetails also appear on this customer.
         */
        private List<CustomerDetailsObj> CustomerDetails;
        private RequestSell SellRequest;

        public void setCountryCode(String countryCode) {
            CountryCode = countryCode;
        }

        public String getCountryCode() {
            return CountryCode;
        }

        public void setCustomerDetails(List<CustomerDetailsObj> customerDetails) {
            CustomerDetails = customerDetails;
        }

        public List<CustomerDetailsObj> getCustomerDetails() {
            return CustomerDetails;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getEmail() {
            return Email;
        }

        public void setGstCity(String gstCity) {
            GstCity = gstCity;
        }

        public void setGstCompanyAddress(String gstCompanyAddress) {
            GstCompanyAddress = gstCompanyAddress;
        }

        public void setGstCompanyName(String gstCompanyName) {
            GstCompanyName = gstCompanyName;
        }

        public void setGstEmailID(String gstEmailID) {
            GstEmailID = gstEmailID;
        }

        public void setGstMobileNumber(String gstMobileNumber) {
            GstMobileNumber = gstMobileNumber;
        }

        public void setGstNo(String gstNo) {
            GstNo = gstNo;
        }

        public void setGstPincode(String gstPincode) {
            GstPincode = gstPincode;
        }

        public void setGstState(String gstState) {
            GstState = gstState;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }

        /**
         * Writes the SellRequest field; because RequestSell is Serializable, it is written along
         * with the customer when the customer is serialized.
         */
        public void setRequestSell(RequestSell requestSell) {
            SellRequest = requestSell;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }
    }

    /**
     * One traveller: name, title, passenger type, nationality and passport data, with passport
     * expiry split into separate day, month and year strings that are stored without any check.
     */
    public class CustomerDetailsObj implements Serializable {
        private String FirstName,LastName,IssueCountry,NationalityCountry,PassportExpiryDay,PassportExpiryMonth,PassportExpiryYear,PassportNumber,PassengerType,Title;
        /**
         * DOB and FFPProgram entries are created through a RequestBook, for example book.new
         * DOBObj(), and then attached with their setters.
         */
        private DOBObj DOB;
        private List<CustomerFFPObj> FFPProgram;

        public void setDOB(DOBObj DOB) {
            this.DOB = DOB;
        }

        public void setFFPProgram(List<CustomerFFPObj> FFPProgram) {
            this.FFPProgram = FFPProgram;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setIssueCountry(String issueCountry) {
            IssueCountry = issueCountry;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setNationalityCountry(String nationalityCountry) {
            NationalityCountry = nationalityCountry;
        }

        public void setPassengerType(String passengerType) {
            PassengerType = passengerType;
        }

        public void setPassportExpiryDay(String passportExpiryDay) {
            PassportExpiryDay = passportExpiryDay;
        }

        public void setPassportExpiryMonth(String passportExpiryMonth) {
            PassportExpiryMonth = passportExpiryMonth;
        }

        public void setPassportExpiryYear(String passportExpiryYear) {
            PassportExpiryYear = passportExpiryYear;
        }

        public void setPassportNumber(String passportNumber) {
            PassportNumber = passportNumber;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }


        public String getPassengerType() {
            return PassengerType;
        }
    }

    /**
     * The date of birth is held as three separate strings with no parsing or range check, so Day
     * "31" with Month "02" is stored exactly as given.
     */
    public class DOBObj implements Serializable {
        private String Day,Month,Year;

        public void setDay(String day) {
            Day = day;
        }

        public void setMonth(String month) {
            Month = month;
        }

        public void setYear(String year) {
            Year = year;
        }

    }

    /**
     * One frequent-flyer membership for a traveller, tied to an airline by the AirlineIata string.
     */
    public class CustomerFFPObj implements Serializable{
        private String AirlineIata,FFPProgramName,MemberShipId,ProgramId;

        public void setAirlineIata(String airlineIata) {
            AirlineIata = airlineIata;
        }

        public void setFFPProgramName(String FFPProgramName) {
            this.FFPProgramName = FFPProgramName;
        }

        public void setMemberShipId(String memberShipId) {
            MemberShipId = memberShipId;
        }

        public void setProgramId(String programId) {
            ProgramId = programId;
        }
    }

}
