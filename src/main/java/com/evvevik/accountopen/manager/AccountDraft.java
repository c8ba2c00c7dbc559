package com.evvevik.accountopen.manager;

import android.graphics.Bitmap;

import com.evvevik.accountopen.data.DocType;

import java.util.HashMap;

/**
 * A singleton class which stores the information of the
 * account opening operation
 */
public class AccountDraft {
	
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static AccountDraft instance = null;
	
	private String token = null;
	private String clientId = null;
	private String branchCode = null;
	private String accountNumber = null;
	
	private String applicantName = null;
	private String phone = null;
	private String email = null;
	private String address = null;
	private String idNumber = null;
	private String nationality = null;
	private String occupation = null;
	
	/**
	 * These maps are keyed by DocType and only cleared by reset, never replaced.
	 */
	private HashMap<DocType, String> documentPaths = null;
	private HashMap<DocType, Boolean> documentChanged = null;
	private HashMap<DocType, Bitmap> documentBitmaps = null;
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
	 * The first path for a type sets no change flag. Later calls flag true only when the new path
	 * differs ignoring case. A null stored path makes equalsIgnoreCase throw.
	 */
	public void setDocumentPath(DocType docType, @SuppressWarnings("hiding") String path) {
		
		if(documentPaths.containsKey(docType)) {
			
			if(!documentPaths.get(docType).equalsIgnoreCase(path)) {
				
				documentChanged.put(docType, true);
			
			} else {
				
				documentChanged.put(docType, false);
			}
		}
		
		documentPaths.put(docType, path);
	}
	
	public void setToken(@SuppressWarnings("hiding") String token) {
		
		this.token = token;
	}
	
	public void setClientId(@SuppressWarnings("hiding") String clientId) {
		
		this.clientId = clientId;
	}
	
	public void setAccountNumber(@SuppressWarnings("hiding") String accountNumber) {
		
		this.accountNumber = accountNumber;
	}
	
	public void setBranchCode(@SuppressWarnings("hiding") String branchCode) {
		
		this.branchCode = branchCode;
	}
	
	public void setApplicantName(@SuppressWarnings("hiding") String applicantName) {
		
		this.applicantName = applicantName;
	}
	
	public void setPhone(@SuppressWarnings("hiding") String phone) {
		
		this.phone = phone;
	}
	
	public void setEmail(@SuppressWarnings("hiding") String email) {
		
		this.email = email;
	}
	
	public void setAddress(@SuppressWarnings("hiding") String address) {
		
		this.address = address;
	}
	
	public void setIdNumber(@SuppressWarnings("hiding") String idNumber) {
		
		this.idNumber = idNumber;
	}
	
	public void setNationality(@SuppressWarnings("hiding") String nationality) {
		
		this.nationality = nationality;
	}
	
	public void setOccupation(@SuppressWarnings("hiding") String occupation) {
		
		this.occupation = occupation;
	}
	
	/**
	 * Stores the passed array itself, so later changes to it show through getPhotoData.
	 */
	public void setPhotoData(byte[] photoData) {
		
		this.photoData = photoData;
	}
	
	public void setDocumentBitmap(DocType docType, @SuppressWarnings("hiding") Bitmap bitmap) {
		
		this.documentBitmaps.put(docType, bitmap);
	}
	
	public boolean hasDocumentPath(DocType docType) {
		
		// An empty string counts as no path, so a document can be cleared without removing its
		// key.
		return documentPaths.containsKey(docType) && !("".equalsIgnoreCase(documentPaths.get(docType)));
	}
	
	public boolean isDocumentChanged(DocType docType) {
		
		// A type whose path was set once, or never, reports false.
		return documentChanged.containsKey(docType) ? documentChanged.get(docType) : false;
	}
	
	public boolean hasDocumentBitmap(DocType docType) {
		
		return documentBitmaps.containsKey(docType);
	}
	
	public String getDocumentPath(DocType docType) {
		
		return documentPaths.containsKey(docType) ? documentPaths.get(docType) : null;
	}
	
	public Bitmap getDocumentBitmap(DocType docType) {
		
		return documentBitmaps.get(docType);
	}
	
	public String getToken() {
		
		return token;
	}
	
	public String getClientId() {
		
		return clientId;
	}
	
	public String getAccountNumber() {
		
		return accountNumber;
	}
	
	public String getApplicantName() {
		
		return applicantName;
	}
	
	public String getPhone() {
		
		return phone;
	}
	
	public String getEmail() {
		
		return email;
	}
	
	public String getAddress() {
		
		return address;
	}
	
	public String getIdNumber() {
		
		return idNumber;
	}
	
	public String getNationality() {
		
		return nationality;
	}
	
	public String getOccupation() {
		
		return occupation;
	}
	
	public String getBranchCode() {
		
		return branchCode;
	}
	
	public byte[] getPhotoData() {
		
		return photoData;
	}
	
	/**
	 * Clears the documents, the photo and every applicant field, so nothing of the previous
	 * applicant is left for the next.
	 */
	public void reset() {
		
		documentPaths.clear();
		documentChanged.clear();
		documentBitmaps.clear();
		token = null;
		clientId = null;
		branchCode = null;
		accountNumber = null;
		applicantName = null;
		phone = null;
		email = null;
		address = null;
		idNumber = null;
		nationality = null;
		occupation = null;
		photoData = null;
	}
}
