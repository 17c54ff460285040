/*
 * Models a place lookup response: a status string, a list of text predictions each split into main
 * and secondary text, and a list of cities with country name and code. Every class exposes getters
 * only, and none implements Serializable.
 */
package com.elvirel.Model.Hotels;

import java.util.List;

public class ResponseHotelPlace{
	private String status;

	private List<Predictions> predictions;
	/**
	 * Either list is null until populated; nothing here relates the two.
	 */
	private List<CityList> cityList;

	public String getStatus() {
		return status;
	}

	public List<Predictions> getPredictions() {
		return predictions;
	}

	public List<CityList> getCityList() {
		return cityList;
	}


	public class Predictions
	{
		private String description;
		private StructuredFormatting structured_formatting;

		public String getDescription() {
			return description;
		}

		public StructuredFormatting getStructuredFormatting() {
			return structured_formatting;
		}
	}

	public class StructuredFormatting
	{
		private String main_text;
		private String secondary_text;

		public String getMainText() {
			return main_text;
		}

		public String getSecondaryText() {
			return secondary_text;
		}
	}

    public class CityList
    {
        private String cityname;
        private String countryname;
        private String countrycode;

        public String getCityname() {
            return cityname;
        }

        public String getCountrycode() {
            return countrycode;
        }

        public String getCountryname() {
            return countryname;
        }
    }
}
