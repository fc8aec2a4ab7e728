/*
 * Result subtype that adds a single exposed string, address, read through getAddress.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;

public class AddressResult extends Result {

	@Expose
	String address;
	
	public String getAddress() {
		return address;
	}
	
}
