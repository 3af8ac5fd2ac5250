package com.norbera.common;

/**
 * The alert list (alert.xml): Media items with a start and stop date-time.
 */
public class AlertXml extends MediaXml {

	AlertXml(String path, String top) {
		super(path, top);
	}

	public int GetNumItems() {
		return GetNumSubItems(0);
	}
}
