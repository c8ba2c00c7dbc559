package com.evvevik.accountopen.data;

import com.evvevik.accountopen.AppResources;

import java.util.HashMap;

/**
 * Static lookup tables keyed by DocType. Types without an entry, such as VIDEO and IDENTITY, make
 * get return null.
 */
public class DocLookup {
	
	/**
	 * Mapping from document type to document name resource
	 */
	public static final HashMap<DocType, Integer> docNameRes = new HashMap<DocType, Integer>();
	
	/**
	 * The index of each document type
	 */
	public static final HashMap<DocType, Integer> docOrder = new HashMap<DocType, Integer>();
	
	/**
	 * Mapping from document type to key
	 */
	public static final HashMap<DocType, String> docKeys = new HashMap<DocType, String>();
	
	/**
	 * Mapping from language id to banner resource
	 */
	public static final HashMap<Integer, Integer> bannerRes = new HashMap<Integer, Integer>();
	
	static {
		
		/**
		 * Mapping from document type to document name resource
		 */
		docNameRes.put(DocType.IDENTITY_FRONT, AppResources.StringRes.file_document_hkid_front);
		docNameRes.put(DocType.IDENTITY_BACK, AppResources.StringRes.file_document_hkid_back);
		docNameRes.put(DocType.RES_ADD, AppResources.StringRes.file_document_res_address);
		docNameRes.put(DocType.PERM_ADD, AppResources.StringRes.file_document_perm_address);
		docNameRes.put(DocType.WORK_ADD, AppResources.StringRes.file_document_work_address);
		docNameRes.put(DocType.OTHER_ADD, AppResources.StringRes.file_document_other_address);

		/**
		 * The index of each document type
		 */
		docOrder.put(DocType.IDENTITY_FRONT, 0);
		// Order values do not follow declaration order: RES_ADD takes index 1, before
		// IDENTITY_BACK at 2.
		docOrder.put(DocType.IDENTITY_BACK, 2);
		docOrder.put(DocType.RES_ADD, 1);
		docOrder.put(DocType.PERM_ADD, 3);
		docOrder.put(DocType.WORK_ADD, 4);
		docOrder.put(DocType.OTHER_ADD, 5);

		/**
		 * Mapping from document type to key
		 */
		docKeys.put(DocType.IDENTITY_FRONT, UploadUrls.IDENTITY_FRONT);
		// Each key is the UploadUrls constant named after the same type.
		docKeys.put(DocType.IDENTITY_BACK, UploadUrls.IDENTITY_BACK);
		docKeys.put(DocType.RES_ADD, UploadUrls.RES_ADD);
		docKeys.put(DocType.PERM_ADD, UploadUrls.PERM_ADD);
		docKeys.put(DocType.WORK_ADD, UploadUrls.WORK_ADD);
		docKeys.put(DocType.OTHER_ADD, UploadUrls.OTHER_ADD);

		/**
		 * Language ID = 1, Traditional Chinese; 2, Simplified Chinese
		 */
		bannerRes.put(1, AppResources.DrawableRes.broker_banner_tc);
		// Any language id other than 1 or 2 has no banner, so get returns null.
		bannerRes.put(2, AppResources.DrawableRes.broker_banner_sc);
	}
}
