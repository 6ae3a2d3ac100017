/*
 * Mutable label and value pair with no checks; either may be null.
 */
package com.quariria.key.model;

public final class Credential {
	
	public String label;
	 
	public String value;
}
