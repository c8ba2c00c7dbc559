/*
 * Kinds of document used as map keys across the account opening flow.
 */
package com.evvevik.accountopen.data;

/**
 * Document Type
 */
public enum DocType {
	
	VIDEO,
	IDENTITY,
	IDENTITY_FRONT,
	IDENTITY_BACK,
	RES_ADD,
	PERM_ADD,
	WORK_ADD,
	OTHER_ADD;
}
