/*
 * Models the detail response for one hotel: check-in and check-out, a search id, any errors, and a
 * Hotel. The Hotel splits into descriptive HotelInfo and a RateType with bundled and non-bundled
 * rates. Each rate carries price lists, cancellation rules and room data, reached by walking down
 * the getters. Facility and image types are borrowed from ResponseHotelResult, so both responses
 * share them. IndividualRoom is the one mutable part, tracking a selected position, rate key and
 * View.
 */
package com.elvirel.Model.Hotels;

import android.view.View;

import java.io.Serializable;
import java.util.List;

public class ResponseHotelDetails implements Serializable {


	/**
	 * Each Errors entry exposes only a numeric code; the list is null unless populated.
	 */
	private List<Errors> errors;
	private Hotel hotel;
	private String checkin;
	private String checkout;
	private String search_id;

	public String getCheckIn() {
		return checkin;
	}

	public String getCheckout() {
		return checkout;
	}

	public List<ResponseHotelDetails.Errors> getErrors() {
		return errors;
	}

	public Hotel getHotel() {
		return hotel;
	}
	public String getSearchId() {return search_id; }


	/**
	 * Inner, non-static classes like this one keep a reference to the enclosing
	 * ResponseHotelDetails, which is Serializable, so they can be serialized with it.
	 */
	public class Errors implements Serializable {
		private int code;

		public int getCode() {
			return code;
		}
	}

	public class Hotel implements Serializable {
		private HotelInfo hotelinfo;
		private RateType ratetype;

		public HotelInfo getHotelInfo() {
			return hotelinfo;
		}

		public RateType getRateType() {
			return ratetype;
		}
	}

	public class HotelInfo implements Serializable {
		private List<ResponseHotelResult.HotelFacilityCategory> hotelFacilityCategory;
		/**
		 * Exposed through getHotelAddress, whose name does not match the field's spelling.
		 */
		private HotelAddress hotelAddresss;
		/**
		 * A float rather than an int, so fractional ratings are kept.
		 */
		private float starCategory;
		private String cityname;
		private String country;
		private String fullName;
		private List<HotelDescription> hotelDescription;
		/**
		 * Same HotelImages type as the search results, so image URLs are read the same way in both
		 * responses.
		 */
		private List<ResponseHotelResult.HotelImages> hotelImages;

		public String getCityName() {
			return cityname;
		}

		public String getCountry() {
			return country;
		}

		public String getFullName() {
			return fullName;
		}

		public HotelAddress getHotelAddress() {
			return hotelAddresss;
		}

		public List<HotelDescription> getHotelDescription() {
			return hotelDescription;
		}

		public List<ResponseHotelResult.HotelFacilityCategory> getHotelFacilityCategory() {
			return hotelFacilityCategory;
		}

		public List<ResponseHotelResult.HotelImages> getHotelImages() {
			return hotelImages;
		}

		public float getStarCategory() {
			return starCategory;
		}
	}

	public class HotelAddress implements Serializable {
		private String city;
		private String street;
		private double latitude;
		private double longitude;

		public String getCity() {
			return city;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getStreet() {
			return street;
		}
	}

	public class HotelDescription implements Serializable {
		private String description;

		public String getDescription() {
			return description;
		}
	}

	public class RateType implements Serializable {

		/**
		 * Either list can be null; the two are read independently through separate getters.
		 */
		private List<BundledRates> bundledRates;
		private List<NonBundledRates> nonbundledrates;

		public List<BundledRates> getBundledRates() {
			return bundledRates;
		}

		public List<NonBundledRates> getNonBundledRates() {
			return nonbundledrates;
		}
	}

	public class BundledRates implements Serializable {
		private List<String> boarding_details;
		/**
		 * A bundled rate has a single policy, whereas Rates keeps a list of them.
		 */
		private CancellationPolicy cancellation_policy;
		private PriceDetails price_details;
		private String apiref;
		private String rate_key;
		private String group_code;
		private List<Rooms> rooms;

		public String getApiRef() {
			return apiref;
		}

		public List<String> getBoardingDetails() {
			return boarding_details;
		}

		public CancellationPolicy getCancellationPolicy() {
			return cancellation_policy;
		}

		public String getGroupCode() {
			return group_code;
		}

		public PriceDetails getPriceDetails() {
			return price_details;
		}

		public String getRateKey() {
			return rate_key;
		}

		public List<Rooms> getRooms() {
			return rooms;
		}
	}

	public class PriceDetails implements Serializable {
		/**
		 * Both lists hold one amount per entry; a caller wanting one figure must combine the
		 * entries itself.
		 */
		private List<GST> GST;
		private List<Netprice> net;

		public List<GST> getGST() {
			return GST;
		}

		public List<Netprice> getNet() {
			return net;
		}
	}

	public class CancellationPolicy implements Serializable {
		private String amount_type;
		private List<DetailsCancellation> details;
		private boolean under_cancellation;
		private String convertedDate;
		private double convertedaAmount;

		/**
		 * getAmount and getDate return the converted fields, convertedaAmount and convertedDate,
		 * rather than fields named amount or date.
		 */
		public double getAmount() {
			return convertedaAmount;
		}

		public String getAmountType() {
			return amount_type;
		}

		public String getDate() {
			return convertedDate;
		}

		public List<DetailsCancellation> getDetailsCancellation() {
			return details;
		}

		public boolean getUnderCancellation() {
			return under_cancellation;
		}
	}

	public class DetailsCancellation implements Serializable {
		private String converted_from;
		/**
		 * All three default to 0.0; getAmount reads converted_flat_fee and getDate reads
		 * converted_from.
		 */
		private double converted_flat_fee, nights, percent;
		private String currency;

		public double getAmount() {
			return converted_flat_fee;
		}

		public String getCurrency() {
			return currency;
		}

		public String getDate() {
			return converted_from;
		}

		public double getNights() {
			return nights;
		}

		public double getPercent() {
			return percent;
		}
	}

	public class Rooms implements Serializable {
		/**
		 * Counts are ints that default to 0.
		 */
		private int no_of_children;
		private int no_of_adults;
		private String description;
		private String room_type;

		public String getDescription() {
			return description;
		}

		public int getNo_of_adults() {
			return no_of_adults;
		}

		public int getNo_of_children() {
			return no_of_children;
		}

		public String getRoom_type() {
			return room_type;
		}
	}

	public class NonBundledRates implements Serializable {
		private List<Rates> rates;

		public List<Rates> getRates() {
			return rates;
		}
	}

	/**
	 * One non-bundled rate. Its getters rename fields: getNo_of_adults reads adults,
	 * getNo_of_children reads children and getRoomName reads rmname.
	 */
	public class Rates implements Serializable {
		private String rmname;
		private String boardName;
		private int adults;
		private int children;
		private List<CancellationPolicy> cancellationPolicies;
		private PriceDetails price_details;
		private String apiref;
		private String group_code;
		private String rateKey;

		public String getApiRef() {
			return apiref;
		}

		public String getBoardName() {
			return boardName;
		}

		public List<CancellationPolicy> getCancellationPolicy() {
			return cancellationPolicies;
		}

		public String getGroupCode() {
			return group_code;
		}

		public int getNo_of_adults() {
			return adults;
		}

		public int getNo_of_children() {
			return children;
		}

		public PriceDetails getPriceDetails() {
			return price_details;
		}

		public String getRateKey() {
			return rateKey;
		}

		public String getRoomName() {
			return rmname;
		}
	}

	/**
	 * Tracks a selection. Position -1 and an empty rate key are the values before any setter runs,
	 * and the View is null until setSelectedView is called.
	 */
	public class IndividualRoom implements Serializable {
		private int iSelectedPosition = -1;
		private View selectedView;
		private String selectedRateKey = "";

		public int getSelectedPosition() {
			return iSelectedPosition;
		}

		public String getSelectedRateKey() {
			return selectedRateKey;
		}

		public View getSelectedView() {
			return selectedView;
		}

		public void setSelectedPosition(int position) {
			iSelectedPosition = position;
		}

		public void setSelectedRateKey(String SelectedRateKey) {
			selectedRateKey = SelectedRateKey;
		}

		public void setSelectedView(View selectedView) {
			this.selectedView = selectedView;
		}
	}

	/**
	 * Netprice and GST share the same shape, a single amount defaulting to 0.0.
	 */
	public class Netprice implements Serializable {
		private double amount;

		public double getAmount() {
			return amount;
		}
	}

	public class GST implements Serializable {
		private double amount;

		public double getAmount() {
			return amount;
		}
	}
}
