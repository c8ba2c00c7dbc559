/*
 * Holds one process-wide mutable string in a static field any class can set.
 */
package com.evvevik.accountopen.data;

public class StringHolder {
	
	public static String value = "";
}
