/*
 * Selection methods, looked up by name regardless of case.
 */
package com.cylavel.mfm.iws;

public enum IwsShareAccountSelectionMethod {
	ID, TYPE, OPTIONAL_ID;
	
	public static IwsShareAccountSelectionMethod getByCaseInsensitiveName(String name) {
		for (IwsShareAccountSelectionMethod value : values()){
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		
		// Null or unknown names fall back to ID.
		return ID;
	}
}
