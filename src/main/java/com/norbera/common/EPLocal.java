/*
 * Maps a fixed set of string numbers to English user-interface text through a single switch.
 */
package com.norbera.common;

/**
 * The app's numbered user-interface strings.
 */
public class EPLocal {

	public static String GetString(int n) {
		switch (n) {
		case 4: return "Alerts";
		case 30: return "Notes you take are kept with the session and go into your notes report.";
		case 54: return "Network Unavailable";
		case 55: return "This page needs a network connection. Please try again when you are online.";
		case 59: return "Media";
		case 74: return "Network is currently unavailable!";
		case 82: return "OK";
		case 105: return "Session Details";
		case 145: return "Notes";
		case 207: return "Filter the sessions by track and level.";
		case 208: return "Parent Session";
		// Any number not listed gives an empty string rather than an error, so a caller cannot
		// tell a missing entry from empty text.
		default: return "";
		}
	}
}
