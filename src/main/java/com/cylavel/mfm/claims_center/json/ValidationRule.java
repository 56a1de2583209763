/*
 * Max, min and pattern limits for an answer, all kept as strings.
 */
package com.cylavel.mfm.claims_center.json;

public class ValidationRule{
	public String max;
	public String min;
	public String pattern;
}
