package com.evvevik.accountopen.data;

/**
 * Addresses of the account-opening server. BASE_URL points at the stand-in server of stubs/ on this
 * machine; every other address is built on it.
 */
public class UploadUrls {

	public static final String BASE_URL = "http://localhost:18080/";

	/**
	 * Every page of the site contains this.
	 */
	public static final String URL_MARKER = BASE_URL;

	public static final String STATUS_URL = BASE_URL + "status";

	/**
	 * Upload endpoints, by upload type: 0, 2 identity front and back, 1, 3, 4, 5 the address
	 * proofs, 6 the signature.
	 */
	public static final String AJ_UPLOAD_PHOTO_HKID_FRONT = BASE_URL + "upload/hkid-front";
	public static final String AJ_UPLOAD_PHOTO_ADDRESS_PROOF = BASE_URL + "upload/address-proof";
	public static final String AJ_UPLOAD_PHOTO_HKID_BACK = BASE_URL + "upload/hkid-back";
	public static final String AJ_UPLOAD_PHOTO_PASSPORT = BASE_URL + "upload/passport";
	public static final String AJ_UPLOAD_PHOTO_CSN = BASE_URL + "upload/csn";
	public static final String AJ_UPLOAD_PHOTO_SSN = BASE_URL + "upload/ssn";
	public static final String AJ_UPLOAD_PHOTO_SIGNATURE = BASE_URL + "upload/signature";
	public static final String videoUploadUrl = BASE_URL + "upload/video";

	/**
	 * Delete keys: the address that deletes each document.
	 */
	public static final String IDENTITY_FRONT = BASE_URL + "delete/id-front";
	public static final String IDENTITY_BACK = BASE_URL + "delete/id-back";
	public static final String RES_ADD = BASE_URL + "delete/res-add";
	public static final String PERM_ADD = BASE_URL + "delete/perm-add";
	public static final String WORK_ADD = BASE_URL + "delete/work-add";
	public static final String OTHER_ADD = BASE_URL + "delete/other-add";
}
