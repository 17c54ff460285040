/*
 * Carries review data for a hotel: a review count, a ranking text, a float rating and a list of
 * name/value rating entries, all read through getters and never set by this class.
 */
package com.elvirel.Model.Hotels;

import java.util.List;

public class ResponseTripAdvisor {

    private int NumberOfReviews;
    private String RankingString;
    private float Rating;
    private List<RatingDetails> RatingCount;

    public int getNumberOfReviews() {
        return NumberOfReviews;
    }

    public String getRankingString() {
        return RankingString;
    }

    public float getRating() {
        return Rating;
    }

    /**
     * Returns the RatingCount field, so a field-name mapping must use RatingCount.
     */
    public List<RatingDetails> getRatingDetails() {
        return RatingCount;
    }

    /**
     * Both name and value are strings, so a caller needing a number must parse Value.
     */
    public class RatingDetails {
        private String Name;
        private String Value;
        public String getName() {
            return Name;
        }
        public String getValue() {
            return Value;
        }
    }
}
