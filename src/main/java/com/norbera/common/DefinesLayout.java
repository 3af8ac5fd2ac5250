package com.norbera.common;

/**
 * The tabs of a layout document, each with its activity name and title.
 */
public class DefinesLayout {
	private final NorbeRaXml xml;

	DefinesLayout(NorbeRaXml xml) {
		this.xml = xml;
	}

	public int GetNumLayoutItems() {
		return xml.GetNumSubItems(0);
	}

	public String GetLayoutActivity(int i) {
		return xml.GetSubValue(i, "Activity");
	}

	public String GetLayoutTitle(int i) {
		return xml.GetSubValue(i, "Title");
	}
}
