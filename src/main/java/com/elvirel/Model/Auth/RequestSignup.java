/*
 * Collects sign-up request values through setters only, with a nested AgentObj carrying a second
 * group of values that is attached through setAgent. AgentObj is an inner, non-static class, so an
 * instance can only be created against an existing RequestSignup, as in signup.new AgentObj(). The
 * new object keeps a hidden reference to that outer instance.
 */
package com.elvirel.Model.Auth;

public class RequestSignup {
    /**
     * Stays null until setAgent is called; AgentSignUp is a separate boolean, and nothing here
     * sets or checks the two together.
     */
    private AgentObj Agent;
    private boolean AgentSignUp;
    private String ConfirmPassword;
    private String CountryName;
    private String DeviceRegId;
    /**
     * When their setters are never called, int fields such as DeviceType stay 0 and booleans stay
     * false, while the String fields stay null.
     */
    private int DeviceType;
    private String Email;
    private String FacebookId;
    private String FirstName;
    private String ImeiNumber;
    private String LastName;
    private String Password;
    private String Provider;
    private String Username;

    public void setAgent(AgentObj agent) {
        Agent = agent;
    }

    public void setAgentSignUp(boolean agentSignUp) {
        AgentSignUp = agentSignUp;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public void setDeviceRegId(String deviceRegId) {
        DeviceRegId = deviceRegId;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setImeiNumber(String imeiNumber) {
        ImeiNumber = imeiNumber;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public class AgentObj {
        private String AgentType;
        private String CompanyName;
        private String ContactNo;
        private int CountryId;
        private int EmployeeSize;

        public void setAgentType(String agentType) {
            AgentType = agentType;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setContactNo(String contactNo) {
            ContactNo = contactNo;
        }

        public void setCountryId(int countryId) {
            CountryId = countryId;
        }

        public void setEmployeeSize(int employeeSize) {
            EmployeeSize = employeeSize;
        }
    }
}
