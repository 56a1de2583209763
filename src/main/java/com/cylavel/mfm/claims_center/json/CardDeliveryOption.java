/*
 * A card delivery choice: a CodeNamePair with String code plus an isDisabled flag.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.CodeNamePair;

public class CardDeliveryOption extends CodeNamePair<String>{
	public boolean isDisabled;
}
