/*
 * Holds an availability result: a list of ResponseSuggestion.Modalities plus a list of Errors.
 * ResponseIssue and ResponseSell reuse this Errors type.
 */
package com.elvirel.Model.Activities;

import java.util.List;

public class ResponseAvailability {


    private List<ResponseSuggestion.Modalities> modalities;

    public List<ResponseSuggestion.Modalities> getModalities() {
        return this.modalities;
    }


    public List<Errors> getErrors() {
        return this.errors;
    }

    private List<Errors> errors;


    /**
     * The fields are public, so they can be read directly as well as through geCode and getText.
     */
    public class Errors {

        public String code;
        public String text;

        public String geCode() {
            return this.code;
        }

        public String getText() {
            return this.text;
        }
    }
}
