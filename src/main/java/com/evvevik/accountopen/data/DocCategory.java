/*
 * Document categories, each tied to an integer code that fromCode maps back.
 */
package com.evvevik.accountopen.data;

public enum DocCategory {

	ALL(0),
	ADDRESS(1),
	ID_CARD(2);
	
	int code;
	
	DocCategory(int code) {
		
		this.code = code;
	}
	
	public int getCode() {
		
		return code;
	}
	
	/**
	 * Linear search over values; an unmatched code such as 3 gives null.
	 */
	public static DocCategory fromCode(int code) {
		
		for(DocCategory category : values()) {
			
			if(category.getCode() == code) {
				
				return category;
			}
		}
		
		return null;
	}
}
