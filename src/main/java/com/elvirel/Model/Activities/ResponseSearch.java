/*
 * Holds one page of search results: a list of ResponseSuggestion.Activities together with a
 * Pagination that reports the current page and the total number of pages as ints.
 */
package com.elvirel.Model.Activities;

import java.util.List;

public class ResponseSearch
{
    private List<ResponseSuggestion.Activities> activities;
    private Pagination pagination;
    public ResponseSearch() { }

    public List<ResponseSuggestion.Activities> getActivities() { return this.activities; }


    public Pagination getPagination() { return this.pagination; }


    /**
     * As an inner class, each Pagination belongs to a ResponseSearch; both counts read 0 if never
     * assigned.
     */
    public class Pagination
    {

        private int CurrentPage;


        private int TotalPages;

        public Pagination() { }

        public int getCurrentPage() { return this.CurrentPage; }

        public int getTotalPages() { return this.TotalPages; }


    }
}
