/*
 * Pairs a status CodeNamePair with a CardDeliveryOption; used as map values in card option
 * requests and responses.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.CodeNamePair;

public class CardOption{
	public CodeNamePair<String>cardStatus;
	public CardDeliveryOption cardDeliveryOption;
}
