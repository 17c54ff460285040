/*
 * Classifies a card number by its leading digits into one of six network names, or an empty
 * string, and maps that result to a drawable logo. detectAndShowCardType reads the number from an
 * EditText, classifies it and puts the logo at the field's right edge in one step. getCardType
 * runs the same prefix table on a plain string, and showCardLogo turns a name it returned into a
 * logo on an ImageView. The prefix table is written out twice, so both copies must change
 * together.
 */
package com.elvirel.Services.cards;

import android.widget.EditText;
import android.widget.ImageView;

import com.elvirel.R;

public class CardTypeDetector {

    /**
     * Reads the field's current text, so it can be called on each edit; a partial entry such as
     * "5" already yields MasterCard, and typing "50" switches it to Maestro.
     */
    public String detectAndShowCardType(EditText editText) {

        String cardType;
        int cardLogoResourceId;
        String cardNumber = editText.getText().toString();

        // Two-digit prefixes are tested before the one-digit "4" and "5" branches, so order
        // settles overlaps: "56..." is Maestro, never MasterCard.
        if (cardNumber.startsWith("50") || cardNumber.startsWith("56") || cardNumber.startsWith("69")) {

            cardType = "Maestro";
            cardLogoResourceId = R.drawable.logo_card_maestro;
        } else if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {

            cardType = "AmEx";
            cardLogoResourceId = R.drawable.logo_card_amex;
        } else if (cardNumber.startsWith("60") || cardNumber.startsWith("62")
                || cardNumber.startsWith("64") || cardNumber.startsWith("65")) {

            cardType = "Discover";
            cardLogoResourceId = R.drawable.logo_card_discover;
        } else if (cardNumber.startsWith("30") || cardNumber.startsWith("36")
                || cardNumber.startsWith("38") || cardNumber.startsWith("39")) {

            cardType = "Diners";
            cardLogoResourceId = R.drawable.logo_card_dinerclub;
        } else if (cardNumber.startsWith("4")) {

            cardType = "Visa";
            cardLogoResourceId = R.drawable.logo_card_visa;
        } else if (cardNumber.startsWith("5")) {

            cardType = "MasterCard";
            cardLogoResourceId = R.drawable.logo_card_mastercard;
        } else {

            // Empty text or any unlisted prefix, such as "1" or "7", lands here with an empty name
            // and the unknown logo.
            cardType = "";
            cardLogoResourceId = R.drawable.logo_card_unknown;
        }
        // Zero for the left, top and bottom slots leaves them without a drawable, so only the logo
        // on the right shows.
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, cardLogoResourceId, 0);

        return cardType;
    }

    public String getCardType(String cardNumber) {

        String cardType;
        if (cardNumber.startsWith("50") || cardNumber.startsWith("56") || cardNumber.startsWith("69")) {

            cardType = "Maestro";
        } else if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {

            cardType = "AmEx";
        } else if (cardNumber.startsWith("60") || cardNumber.startsWith("62")
                || cardNumber.startsWith("64") || cardNumber.startsWith("65")) {

            cardType = "Discover";
        } else if (cardNumber.startsWith("30") || cardNumber.startsWith("36")
                || cardNumber.startsWith("38") || cardNumber.startsWith("39")) {

            cardType = "Diners";
        } else if (cardNumber.startsWith("4")) {

            cardType = "Visa";
        } else if (cardNumber.startsWith("5")) {

            cardType = "MasterCard";
        } else {

            cardType = "";
        }

        return cardType;
    }

    /**
     * Matches the exact strings getCardType returns. cardType must be non-null, since equals is
     * called on it, and an empty or unknown name shows the unknown logo.
     */
    public void showCardLogo(String cardType, ImageView imageView) {

        int cardLogoResourceId;
        if (cardType.equals("Maestro")) {

            cardLogoResourceId = R.drawable.logo_card_maestro;
        } else if (cardType.equals("AmEx")) {

            cardLogoResourceId = R.drawable.logo_card_amex;
        } else if (cardType.equals("Discover")) {

            cardLogoResourceId = R.drawable.logo_card_discover;
        } else if (cardType.equals("Diners")) {

            cardLogoResourceId = R.drawable.logo_card_dinerclub;
        } else if (cardType.equals("Visa")) {

            cardLogoResourceId = R.drawable.logo_card_visa;
        } else if (cardType.equals("MasterCard")) {

            cardLogoResourceId = R.drawable.logo_card_mastercard;
        } else {

            cardLogoResourceId = R.drawable.logo_card_unknown;
        }

        imageView.setImageResource(cardLogoResourceId);
    }
}
