package com.norbera.common;

import java.util.Arrays;

/**
 * Document of "Media" items whose sub-elements Name, Desc, URL, Icon, Start and Stop carry their
 * value in attribute "s".
 */
public class MediaXml extends NorbeRaXml {

	protected MediaXml(String path, String top) {
		super(path, top, Arrays.asList("Media"), false);
	}

	public String GetName(int i) { return GetSubValue(i, "Name"); }
	public String GetDesc(int i) { return GetSubValue(i, "Desc"); }
	public String GetURL(int i) { return GetSubValue(i, "URL"); }
	public String GetIcon(int i) { return GetSubValue(i, "Icon"); }
	public String GetStart(int i) { return GetSubValue(i, "Start"); }
	public String GetStop(int i) { return GetSubValue(i, "Stop"); }
}
