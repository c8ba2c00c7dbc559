/*
 * Collects text from known elements during a SAX parse and copies it into the account draft when a
 * "file" element closes. startElement raises the flag of a recognised element, characters appends
 * trimmed text to the string of the first raised flag in its fixed order, and endElement lowers
 * that flag again. Closing "file" writes nine text values and seven document paths through
 * AccountDraft.getInstance(). The strings are only ever appended to, never cleared, over the
 * handler's life.
 */
package com.evvevik.accountopen.xml;

import com.evvevik.accountopen.data.DocType;
import com.evvevik.accountopen.manager.AccountDraft;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the fields of a "file" element and stores them in the AccountDraft.
 */
public class AccountXmlHandler extends DefaultHandler {
	
	/**
	 * Every string starts empty rather than null, because += on a null field would prefix the text
	 * with "null". A field whose element never appears is later stored as the empty string.
	 */
	public AccountXmlHandler() {
		inFile = false;
		inPhone = false;
		inIdCard = false;
		inName = false;
		inRetrieveDate = false;
		inVideo = false;
		inIdFront = false;
		inIdBack = false;
		inResAddressImage = false;
		inConAdd = false;

		inResAdd = false;
		inPermAdd = false;
		inWorkAdd = false;
		inOtherConAdd = false;
		inPermAddressImage = false;
		inWorkAddressImage = false;
		inOtherAddressImage = false;



		phone = "";
		idCardNum = "";
		name = "";
		retrieveDate = "";
		videoUrl = "";
		idFrontUrl = "";
		idBackUrl = "";
		resAddressImageUrl  = "";
		conAdd = "";
		resAdd = "";
		permAdd = "";
		workAdd = "";
		otherConAdd = "";
		permAddressImageUrl = "";
		workAddressImageUrl = "";
		otherAddressImageUrl = "";

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Trimming each chunk drops the indentation and line breaks around a value. It also drops
		// whitespace at any point where the parser splits one value across several calls;
		// appending then joins those chunks.
		String inputString = new String(ch, start, length).trim();

		// Only the first raised flag in this chain receives the text, so if two recognised
		// elements were nested, their text would go to whichever is checked first. Text under
		// "file" alone, or under any unlisted element, is dropped.
		if (inPhone) {
			phone += inputString;
		} else if (inIdCard) {
			idCardNum += inputString;
		} else if (inName) {
			name += inputString;
		} else if (inRetrieveDate) {
			retrieveDate += inputString;
		} else if (inVideo) {
			videoUrl += inputString;
		} else if (inIdFront) {
			idFrontUrl += inputString;
		} else if (inIdBack) {
			idBackUrl += inputString;
		} else if (inResAddressImage) {
			resAddressImageUrl += inputString;
		} else if (inPermAddressImage) {
			permAddressImageUrl += inputString;
		} else if (inWorkAddressImage) {
			workAddressImageUrl += inputString;
		} else if (inOtherAddressImage) {
			otherAddressImageUrl += inputString;
		} else if (inConAdd) {
			conAdd += inputString;
		} else if (inResAdd) {
			resAdd += inputString;
		} else if (inPermAdd) {
			permAdd += inputString;
		} else if (inWorkAdd) {
			workAdd += inputString;
		} else if (inOtherConAdd) {
			otherConAdd += inputString;
		} else if (inFile) {

		}
	}

	/**
	 * Nothing happens at document end. Values reach the draft only when a "file" element closes,
	 * so a document without one leaves the draft untouched.
	 */
	@Override
	public void endDocument() {
	}

	/**
	 * Matching uses localName and ignores case. localName is filled because XmlStatusCheckTask's
	 * parser is namespace-aware.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Each close lowers just its own flag; an unlisted element changes nothing.
		if ("phone_id".equalsIgnoreCase(localName)) {
			inPhone = false;
		} else if ("id_card_num".equalsIgnoreCase(localName)) {
			inIdCard = false;
		} else if ("name_ch".equalsIgnoreCase(localName)) {
			inName = false;
		} else if ("retrieve_date".equalsIgnoreCase(localName)) {
			inRetrieveDate = false;
		} else if ("video_url".equalsIgnoreCase(localName)) {
			inVideo = false;
		} else if ("id_zheng_url".equalsIgnoreCase(localName)) {
			inIdFront = false;
		} else if ("image_back_url".equalsIgnoreCase(localName)) {
			inIdBack = false;
		} else if ("image_address_url".equalsIgnoreCase(localName)) {
			inResAddressImage = false;
		} else if ("image_address_perm_url".equalsIgnoreCase(localName)) {
			inPermAddressImage = false;
		} else if ("image_address_word_url".equalsIgnoreCase(localName)) {
			inWorkAddressImage = false;
		} else if ("image_address_other_url".equalsIgnoreCase(localName)) {
			inOtherAddressImage = false;
		} else if ("Con_Add".equalsIgnoreCase(localName)) {
			inConAdd = false;
		} else if ("Res_Add".equalsIgnoreCase(localName)) {
			inResAdd = false;
		} else if ("Perm_Add".equalsIgnoreCase(localName)) {
			inPermAdd = false;
		} else if ("Work_Add".equalsIgnoreCase(localName)) {
			inWorkAdd = false;
		} else if ("Other_Con_Add".equalsIgnoreCase(localName)) {
			inOtherConAdd = false;
		} else if ("file".equalsIgnoreCase(localName)) {

			// All values are written whether or not their elements appeared, so missing ones
			// overwrite the draft with empty strings.
			AccountDraft.getInstance().setPhoneId(phone);
			AccountDraft.getInstance().setIdCardNum(idCardNum);
			AccountDraft.getInstance().setApplicantName(name);
			AccountDraft.getInstance().setRetrieveDate(retrieveDate);
			AccountDraft.getInstance().setConAdd(conAdd);
			AccountDraft.getInstance().setResAdd(resAdd);
			AccountDraft.getInstance().setPermAdd(permAdd);
			AccountDraft.getInstance().setWorkAdd(workAdd);
			AccountDraft.getInstance().setOtherConAdd(otherConAdd);
			// The seven URL strings are stored as document paths by DocType, with
			// "image_address_url" under RES_ADD and "image_address_word_url" under WORK_ADD.
			AccountDraft.getInstance().setDocumentPath(DocType.VIDEO,videoUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.IDENTITY_FRONT,idFrontUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.IDENTITY_BACK,idBackUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.RES_ADD,resAddressImageUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.PERM_ADD,permAddressImageUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.WORK_ADD,workAddressImageUrl);
			AccountDraft.getInstance().setDocumentPath(DocType.OTHER_ADD,otherAddressImageUrl);
			// Lowering inFile does not reset the strings, so a later "file" element in the same
			// parse appends to these values and writes the joined text.
			inFile = false;
		}
	}

	/**
	 * startDocument does not reset any state either, so reusing one handler for a second parse
	 * keeps the text gathered by the first.
	 */
	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Raising one flag leaves the others as they are; flags only go down in endElement.
		if ("phone_id".equalsIgnoreCase(localName)) {
			inPhone = true;
		} else if ("id_card_num".equalsIgnoreCase(localName)) {
			inIdCard = true;
		} else if ("name_ch".equalsIgnoreCase(localName)) {
			inName = true;
		} else if ("retrieve_date".equalsIgnoreCase(localName)) {
			inRetrieveDate = true;
		} else if ("video_url".equalsIgnoreCase(localName)) {
			inVideo = true;
		} else if ("id_zheng_url".equalsIgnoreCase(localName)) {
			inIdFront = true;
		} else if ("image_back_url".equalsIgnoreCase(localName)) {
			inIdBack = true;
		} else if ("image_address_url".equalsIgnoreCase(localName)) {
			inResAddressImage = true;
		} else if ("image_address_perm_url".equalsIgnoreCase(localName)) {
			inPermAddressImage = true;
		} else if ("image_address_word_url".equalsIgnoreCase(localName)) {
			inWorkAddressImage = true;
		} else if ("image_address_other_url".equalsIgnoreCase(localName)) {
			inOtherAddressImage = true;
		} else if ("Con_Add".equalsIgnoreCase(localName)) {
			inConAdd = true;
		} else if ("Res_Add".equalsIgnoreCase(localName)) {
			inResAdd = true;
		} else if ("Perm_Add".equalsIgnoreCase(localName)) {
			inPermAdd = true;
		} else if ("Work_Add".equalsIgnoreCase(localName)) {
			inWorkAdd = true;
		} else if ("Other_Con_Add".equalsIgnoreCase(localName)) {
			inOtherConAdd = true;
		} else if ("file".equalsIgnoreCase(localName)) {
			inFile = true;
		}
	}

	// Phone
	private boolean inPhone;
	/**
	 * Each flag here marks that parsing is inside its element, and each string holds that
	 * element's appended text.
	 */
	private String phone;

	// ID Card Number
	private boolean inIdCard;
	private String idCardNum;

	// File
	private boolean inFile;

	// Name (Chinese)
	private boolean inName;
	private String name;

	// Retrieve date
	private boolean inRetrieveDate;
	private String retrieveDate;

	// Video URL
	private boolean inVideo;
	private String videoUrl;

	// ID Front URL
	private boolean inIdFront;
	private String idFrontUrl;

	// ID Back URL
	private boolean inIdBack;
	private String idBackUrl;

	// Resident Address Image URL
	private boolean inResAddressImage;
	private String resAddressImageUrl;

	// Con Add
	private boolean inConAdd;
	private String conAdd;

	// Res Add
	private boolean inResAdd;
	private String resAdd;

	// Perm Add
	private boolean inPermAdd;
	private String permAdd;

	// Work Add
	private boolean inWorkAdd;
	private String workAdd;

	// Other Con Add
	private boolean inOtherConAdd;
	private String otherConAdd;

	// Permanent Address Image URL
	private boolean inPermAddressImage;
	private String permAddressImageUrl;

	// Work Address Image URL
	private boolean inWorkAddressImage;
	private String workAddressImageUrl;

	// Other Address Image URL
	private boolean inOtherAddressImage;
	private String otherAddressImageUrl;
}
