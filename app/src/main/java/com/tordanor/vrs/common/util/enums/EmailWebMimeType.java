/*
 * Maps common web and email attachment file types to a MIME type string and a file extension. Each
 * constant stores the pair, and callers usually find a constant from an extension with parse,
 * which falls back to UNKNOWN. No lookup by MIME type is offered, so constants that share a MIME
 * type can only be told apart by extension.
 */
package com.tordanor.vrs.common.util.enums;

/**
 * Enumeration used to describe the various mime types typically
 * fetched form web or email clients. The from will have a mime
 * type and an extension
 */
public enum EmailWebMimeType {
	/**
	 * New excel and original pre excel 2007 mimetypes and extensions
	 */
	EXCEL2010("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
	EXCEL("application/vnd.ms-excel", "xls"),
	/**
	 * New Word and original pre word 2007 mimetypes and extensions
	 */
	WORD2010("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
	WORD("application/msword", "doc"),
	/**
	 * New powerpoint and original pre powerpoint 2007 mimetypes and extensions
	 */
	POWERPOINT2010("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"),
	POWERPOINT("application/vnd.ms-powerpoint", "ppt"),
	/**
	 * Best describes pdf mimetype and extension
	 */
	PDF("application/pdf", "pdf"),
	/**
	 * Best describes postscript mimetype and extensions
	 */
	POSTSCRIPT("application/postscript", "ps"),
	/**
	 * Best describes the csv file format mime types and extsion
	 */
	CSV("text/csv", "csv"),
	/**
	 * Best describes common input xml format mimetypes and extension
	 */
	XML ("application/xml", "xml"),
	/**
	 * Best describes common zip file mimetype and extension
	 */
	ZIP("application/zip", "zip"),
	/**
	 * Best describes png format mimetype and extension
	 */
	PNG("image/png", "png"),
	/**
	 * Best describes jpg/jpeg format mimetypes and extension
	 */
	JPG("image/jpeg", "jpg"),
	/**
	 * Shares image/jpeg with JPG, so parse("jpeg") and parse("jpg") give different constants with
	 * the same getMimeType result.
	 */
	JPEG("image/jpeg", "jpeg"),
	/**
	 * Best describes gif format mimetype and extension
	 */
	GIF("image/gif", "gif"),
	/**
	 * mime type and extension that best describes html format, plus the component type for .htc files
	 */
	HTML("text/html", "html"),
	/**
	 * Same MIME type as HTML; only the extension differs.
	 */
	HTM("text/html", "htm"),
	HTC("text/x-component", "htc"),
	/**
	 * If not one of the formats described above, then default to unknown byte stream mime type, no extension
	 */
	UNKNOWN("application/octet-stream", null);
	
	/**
	 * Set once by the constructor and never changed afterwards.
	 */
	private String mimetype;		/* mime type associated with the enumeration, should match the standard */
	/**
	 * Null only for UNKNOWN; every other constant has a distinct, lower-case extension.
	 */
	private String extension;		/* extension associated with the enumeration, may be null */

    private EmailWebMimeType(String mimetype, String extension) {
    	this.mimetype = mimetype;
    	this.extension = extension;
    }

    /**
     * @return the string value that is the <b>mime</b> type in this enumeration. This <b>should</b> correspond to the standard;
     * the <code>application/octet-stream</code> type is return in the <b>unrecognized</b> case
     */
    public String getMimeType () {
    	return this.mimetype;
    }
    
    /**
     * Get the extension associated with this enumeration. This <b>should</b> correspond to the standard extension, the <code>null</code>
     * is returned for the <b>unrecognized</b> case
     */
    public String getExtension () {
    	return this.extension;
    }
    
    /**
     * Instance based comparison. True if the extension passed into this call matches the extension for this instance
     * @param extension The extension to perform the equals
     * @return True if the passed in extension matches this instance's extension, false if not and also false if 
     * <b>extension</b> is <code>null</code>
     */
    public boolean equalsExtension(String extension) {
    	// Unlike parse, this comparison is case-sensitive: PDF.equalsExtension("PDF") is false
    	// while parse("PDF") returns PDF. A null argument is rejected first, so
    	// UNKNOWN.equalsExtension(null) is false even though its own extension is null.
    	return ((extension == null) ? false : extension.equals(this.extension));
    }
    
    /**
     * Parse the passed in <code>String extensionToParse</code> and return the extension type or <code>UNKNOWN</code> if the
     * type is <code>null</code> or not recognized.
     * @param extensionToParse The extension to parse. Can be <code>null</code>, must match on case insensitive match on one of the
     * values in this enumeration
     */
    public static EmailWebMimeType parse(String extensionToParse) {
    	// The trim only tests for blank input; the untrimmed value is compared, so " pdf" or
    	// ".pdf" falls through to UNKNOWN.
    	if (extensionToParse != null && extensionToParse.trim().length () > 0) {
    		for (EmailWebMimeType mt: EmailWebMimeType.values()) {
    			// equalsIgnoreCase(null) is false, so UNKNOWN is never returned from inside the
    			// loop, only by the fallback below.
    			if (extensionToParse.equalsIgnoreCase(mt.extension)) {
    				return mt;
    			}
    		}
    	} 
    	// the <b>extensionToParse</b> did not find a match, <b>extensionToParse</b> is null or empty, return unknown type
   		return EmailWebMimeType.UNKNOWN;
    }
}
