package com.elvirel.Model.Activities;

import java.util.List;

/**
 * Request for one page of activities matching the search filters. The field names are the JSON
 * names, since the request is sent with Gson.
 */
public class RequestSearch {

    private int itemPerPage, pageNo;
    private String deviceType, order, currency, deviceRegId, appVersion, ipAddress, toDate, fromDate;
    private List<SearchFilter> searchFilter;

    public void setItemPerPage(int itemPerPage) { this.itemPerPage = itemPerPage; }

    public void setPageNo(int pageNo) { this.pageNo = pageNo; }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public void setOrder(String order) { this.order = order; }

    public void setCurrency(String currency) { this.currency = currency; }

    public void setDeviceRegId(String deviceRegId) { this.deviceRegId = deviceRegId; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    public void settoDate(String toDate) { this.toDate = toDate; }

    public void setfromDate(String fromDate) { this.fromDate = fromDate; }

    public void setSearchFilter(List<SearchFilter> searchFilter) { this.searchFilter = searchFilter; }

    /**
     * One filter: type "destination" or "service", with the code as value. Inner class, created
     * with requestSearch.new SearchFilter().
     */
    public class SearchFilter {
        private String type, value;

        public void setType(String type) { this.type = type; }

        public void setValue(String value) { this.value = value; }
    }
}
