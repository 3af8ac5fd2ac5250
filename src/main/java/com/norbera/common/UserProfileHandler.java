package com.norbera.common;

/**
 * Receives user-profile items changed by a sync. Empty type and tid receive every item; otherwise
 * items with a matching type, or a matching tid.
 */
public interface UserProfileHandler {
	String UserProfileType();
	String UserProfileTid();
	void UserProfileUpdate(UserProfileItem item);
}
