/*
 * Holds one set of contact details, an email address and three web addresses, fixed at
 * construction since no member changes them afterwards; contact replaces the whole instance rather
 * than editing one.
 */
package com.dorsabex;

/**
 * The contact details that the contact tab offers.
 */
public class ContactInfo {
	private String email;
	private String websiteUrl;
	private String twitterUrl;
	private String facebookUrl;

	/**
	 * All four values are stored as given, and nothing here checks them for null or form.
	 */
	public ContactInfo(String email, String websiteUrl, String twitterUrl, String facebookUrl) {
		this.email = email;
		this.websiteUrl = websiteUrl;
		this.twitterUrl = twitterUrl;
		this.facebookUrl = facebookUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}
}
