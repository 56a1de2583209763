/*
 * Static helpers that turn card and contact data into display text. Card titles are built from
 * string resources filled with the card name, the last four digits and, in one variant, an amount.
 * deliveryOptionText chooses between a plain option name and a full address, and toClaimUserInfo
 * adapts a ClaimContact so the same address formatter can render it.
 */
package com.cylavel.mfm.claims_center;

import android.text.Html;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.MapUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.claims_center.json.CardInfo;
import com.cylavel.mfm.claims_center.json.CardTransactionInfo;
import com.cylavel.mfm.claims_center.json.ClaimContact;
import com.cylavel.mfm.claims_center.json.ClaimUserInfo;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.regex.Pattern;

public class ClaimCardFormatter{
	/**
	 * These are the delivery option codes compared in deliveryOptionText, where only MAIL_CODE
	 * gets special handling.
	 */
	public static final String POSSESSION_CODE="possession", BRANCH_CODE="branch", MAIL_CODE="mail";

	private static final Pattern DASH_PATTERN=Pattern.compile("-");

	private ClaimCardFormatter(){}


	public static String cardTitleHint(CardTransactionInfo t){
		return MfmApp.getString(R.string.cardControlsCardTitleHint,
				"cardName",t.name,
				"last4Digits",lastFourDigits(t.number)
		);
	}

	public static String cardTitleWithAmount(CardTransactionInfo t,String formattedAmount){
		return MfmApp.getString(R.string.cardControlsCardTitleWithAmount,MapUtils.mapOf(
				"cardName",t.name,
				"last4Digits",lastFourDigits(t.number),
				"amount",formattedAmount
		));
	}

	public static String cardTitle(CardTransactionInfo t){
		return cardTitle(t.name,t.number);
	}

	public static String cardTitleHint(String name,String number){
		return MfmApp.getString(R.string.cardControlsCardTitleHint,"cardName",name,"last4Digits",lastFourDigits(number));
	}

	public static String cardTitle(String cardName,String cardSuffix){
		return MfmApp.getString(R.string.cardControlsCardTitle,"cardName",cardName,"last4Digits",lastFourDigits(cardSuffix));
	}

	/**
	 * StringUtils.right returns the last four characters, the whole string when it is shorter, and
	 * null for null: "4111222233334444" gives "4444" and "12" gives "12".
	 */
	public static String lastFourDigits(String number){
		return StringUtils.right(number,4);
	}

	/**
	 * Returns null when the card has no delivery option. The mail code gets the user's address
	 * under the option name; branch, possession and every other code return the option name alone.
	 */
	public static CharSequence deliveryOptionText(ClaimUserInfo userInfo,CardInfo card){
		if(card.deliveryOption!=null){
			switch(card.deliveryOption.code){
				case MAIL_CODE:
					return deliveryAddressText(userInfo,card.deliveryOption.name,false);

				case BRANCH_CODE:
				default:
					return card.deliveryOption.name;
			}
		}
		return null;
	}

	public static CharSequence deliveryAddressText(ClaimUserInfo address,String labelText,boolean date){
		// A blank label falls back to a resource string chosen by date: the sent-to text when
		// true, the mail-to text when false.
		StringBuilder sb=new StringBuilder(StringUtils.isNotBlank(labelText)?labelText:ResourceUtils.getString(date?R.string.claimsCenterCardDeliveryStatusSentTo:R.string.claimsCenterCardDeliveryStatusMailTo));
		sb.append(": ").append(address.firstName).append(' ').append(address.lastName).append("<br>");
		// address2 is used only when address1 is null or empty; a blank but non-empty address1 is
		// still chosen here and then skipped by the isNotBlank check below.
		String txt=StringUtils.isEmpty(address.address1)?address.address2:address.address1;
		if(StringUtils.isNotBlank(txt))
			sb.append(txt).append("<br>");
		// d records whether a city or state was written, so that line ends with one <br>: city
		// "Austin" with state "TX" gives "Austin, TX<br>", and state alone gives "TX<br>".
		boolean d=false;
		if(StringUtils.isNotBlank(address.city)){
			sb.append(address.city);
			d=true;
		}
		if(StringUtils.isNotBlank(address.state)){
			if(StringUtils.isNotBlank(address.city))
				sb.append(", ");
			sb.append(address.state);
			d=true;
		}
		if(d)
			sb.append("<br>");
		if(StringUtils.isNotBlank(address.postalCode))
			sb.append(address.postalCode).append("<br>");

		// Html.fromHtml turns the <br> tags into line breaks in the returned styled text.
		return Html.fromHtml(sb.toString());
	}

	/**
	 * Copies a contact into a ClaimUserInfo for deliveryAddressText; the state comes from
	 * c.state.name, so c.state must not be null.
	 */
	static ClaimUserInfo toClaimUserInfo(ClaimContact c){
		ClaimUserInfo i=new ClaimUserInfo();
		i.firstName=c.firstName;
		i.lastName=c.lastName;
		i.address1=c.streetAddress;
		i.address2=c.city;
		i.postalCode=c.zipCode;
		i.state=c.state.name;
		i.phone=c.phone;
		i.email=c.email;
		return i;
	}

}
