/*
 * Reads contact fields by index from the parsed contacts document. Each getter looks up one named
 * sub-element of the i-th Contact item through GetSubValue.
 */
package com.norbera.common;

import java.util.Arrays;

/**
 * The user's contacts (contacts.xml): root "contacts" with "Contact" items.
 */
public class ContactsXml extends NorbeRaXml {

	public ContactsXml(String path) {
		super(path, "contacts", Arrays.asList("Contact"), false);
	}

	/**
	 * i counts Contact items from 0, and each element name here must match the tag in the file
	 * exactly.
	 */
	public String GetFirstName(int i) { return GetSubValue(i, "FirstName"); }
	public String GetLastName(int i) { return GetSubValue(i, "LastName"); }
	public String GetOrg(int i) { return GetSubValue(i, "Org"); }
	public String GetTitle(int i) { return GetSubValue(i, "Title"); }
	public String GetEmail(int i) { return GetSubValue(i, "Email"); }
	public String GetPhone(int i) { return GetSubValue(i, "Phone"); }
	public String GetURL(int i) { return GetSubValue(i, "URL"); }
	public String GetNote(int i) { return GetSubValue(i, "Note"); }
}
