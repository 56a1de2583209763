/*
 * Status response carrying the same string-keyed CardOption map that CardOptionsRequest sends.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.Map;

public class CardOptionsResponse extends StringStatusResponse{
	public Map<String,CardOption>cardOptions;
}
