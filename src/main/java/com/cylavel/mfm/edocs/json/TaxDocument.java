/*
 * Tax document whose description is its code field.
 */
package com.cylavel.mfm.edocs.json;

public class TaxDocument extends Edocument {
	public String code;

	@Override
	public String getDescription() {
		return code;
	}
}
