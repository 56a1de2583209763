/*
 * Statement document whose description is its name field.
 */
package com.cylavel.mfm.edocs.json;

public class Statement extends Edocument {
	public String name;

	@Override
	public String getDescription() {
		return name;
	}
}
