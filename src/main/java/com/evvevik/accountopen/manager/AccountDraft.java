/*
 * Lazily created on the first getInstance call and shared afterwards. Applicant text fields are
 * plain setters and getters, while documents are tracked in three maps keyed by DocType: stored
 * paths, whether a path changed on its latest set, and bitmaps. reset empties all of them so the
 * next applicant starts blank.
 */
package com.evvevik.accountopen.manager;

import android.graphics.Bitmap;

import com.evvevik.accountopen.data.DocType;

import java.util.HashMap;

/**
 * A singleton class which stores the information of the
 * account opening operation
 */
public class AccountDraft {
	
	private static AccountDraft instance = null;
	
	private String email = null;
	private String idCardNum = null;
	private String applicantName = null;
	private String phoneNo = null;
	
	private String phoneId = null;
	private String retrieveDate = null;
	private String conAdd = null;
	private String resAdd = null;
	private String permAdd = null;
	private String workAdd = null;
	private String otherConAdd = null;
	
	private HashMap<DocType, String> documentPaths = null;
	/**
	 * Holds an entry only for types whose path was set at least twice; the first setDocumentPath
	 * call for a type records no flag.
	 */
	private HashMap<DocType, Boolean> documentChanged = null;
	private HashMap<DocType, Bitmap> documentBitmaps = null;
	/**
	 * Stored by reference; setPhotoData keeps the array exactly as passed.
	 */
	private byte[] photoData = null;
	
	private AccountDraft() {
		
		documentPaths = new HashMap<DocType, String>();
		documentChanged = new HashMap<DocType, Boolean>();
		documentBitmaps = new HashMap<DocType, Bitmap>();
	}
	
	public static AccountDraft getInstance() {
		
		if(instance == null) {
			
			instance = new AccountDraft();
		}
		
		return instance;
	}
	
	/**
	 * Compares case-insensitively with the previous path, so re-setting "/a.jpg" as "/A.JPG" marks
	 * the type unchanged while any other path marks it changed. A new null path counts as changed,
	 * but if a null path is already stored the comparison throws NullPointerException.
	 */
	public void setDocumentPath(DocType docType, @SuppressWarnings("hiding") String path) {
		
		if(documentPaths.containsKey(docType)) {
			
			if(!documentPaths.get(docType).equalsIgnoreCase(path)) {
				
				documentChanged.put(docType, true);
			
			} else {
				
				documentChanged.put(docType, false);
			}
		}
		
		// Stored only after the comparison, because the flag needs the old value.
		documentPaths.put(docType, path);
	}
	
	public void setEmail(@SuppressWarnings("hiding") String email) {
		
		this.email = email;
	}
	
	public void setIdCardNum(@SuppressWarnings("hiding") String idCardNum) {
		
		this.idCardNum = idCardNum;
	}
	
	public void setPhoneNo(@SuppressWarnings("hiding") String phoneNo) {
		
		this.phoneNo = phoneNo;
	}
	
	public void setApplicantName(@SuppressWarnings("hiding") String applicantName) {
		
		this.applicantName = applicantName;
	}
	
	public void setPhoneId(@SuppressWarnings("hiding") String phoneId) {
		
		this.phoneId = phoneId;
	}
	
	public void setRetrieveDate(@SuppressWarnings("hiding") String retrieveDate) {
		
		this.retrieveDate = retrieveDate;
	}
	
	public void setConAdd(@SuppressWarnings("hiding") String conAdd) {
		
		this.conAdd = conAdd;
	}
	
	public void setResAdd(@SuppressWarnings("hiding") String resAdd) {
		
		this.resAdd = resAdd;
	}
	
	public void setPermAdd(@SuppressWarnings("hiding") String permAdd) {
		
		this.permAdd = permAdd;
	}
	
	public void setWorkAdd(@SuppressWarnings("hiding") String workAdd) {
		
		this.workAdd = workAdd;
	}
	
	public void setOtherConAdd(@SuppressWarnings("hiding") String otherConAdd) {
		
		this.otherConAdd = otherConAdd;
	}
	
	public void setPhotoData(byte[] photoData) {
		
		this.photoData = photoData;
	}
	
	public void setDocumentBitmap(DocType docType, @SuppressWarnings("hiding") Bitmap bitmap) {
		
		this.documentBitmaps.put(docType, bitmap);
	}
	
	public boolean hasDocumentPath(DocType docType) {
		
		// An empty stored path counts as absent, while a stored null counts as present, because
		// equalsIgnoreCase(null) on the literal returns false.
		return documentPaths.containsKey(docType) && !("".equalsIgnoreCase(documentPaths.get(docType)));
	}
	
	/**
	 * Returns false both for types never set twice and for types whose latest path matched the
	 * previous one.
	 */
	public boolean isDocumentChanged(DocType docType) {
		
		return documentChanged.containsKey(docType) ? documentChanged.get(docType) : false;
	}
	
	/**
	 * True even when the stored bitmap is null, since only key presence is checked.
	 */
	public boolean hasDocumentBitmap(DocType docType) {
		
		return documentBitmaps.containsKey(docType);
	}
	
	public String getDocumentPath(DocType docType) {
		
		return documentPaths.containsKey(docType) ? documentPaths.get(docType) : null;
	}
	
	public Bitmap getDocumentBitmap(DocType docType) {
		
		return documentBitmaps.get(docType);
	}
	
	public String getEmail() {
		
		return email;
	}
	
	public String getIdCardNum() {
		
		return idCardNum;
	}
	
	public String getPhoneNo() {
		
		return phoneNo;
	}
	
	public String getPhoneId() {
		
		return phoneId;
	}
	
	public String getRetrieveDate() {
		
		return retrieveDate;
	}
	
	public String getConAdd() {
		
		return conAdd;
	}
	
	public String getResAdd() {
		
		return resAdd;
	}
	
	public String getPermAdd() {
		
		return permAdd;
	}
	
	public String getWorkAdd() {
		
		return workAdd;
	}
	
	public String getOtherConAdd() {
		
		return otherConAdd;
	}
	
	public String getApplicantName() {
		
		return applicantName;
	}
	
	public byte[] getPhotoData() {
		
		return photoData;
	}
	
	/**
	 * Clears the documents, the photo and every applicant field, so nothing of the previous
	 * applicant is left for the next.
	 */
	public void reset() {
		
		// Clearing documentChanged too means the next applicant's first path set again records no
		// change flag.
		documentPaths.clear();
		documentChanged.clear();
		documentBitmaps.clear();
		email = null;
		idCardNum = null;
		applicantName = null;
		phoneNo = null;
		phoneId = null;
		retrieveDate = null;
		conAdd = null;
		resAdd = null;
		permAdd = null;
		workAdd = null;
		otherConAdd = null;
		photoData = null;
	}
}
