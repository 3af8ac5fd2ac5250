package com.norbera.common;

import java.util.Arrays;

/**
 * The app's tab layout (layout.xml): root "layout" with "Tab" items holding Activity and Title.
 */
public class LayoutXml extends NorbeRaXml {

	public LayoutXml(String path) {
		super(path, "layout", Arrays.asList("Tab"), false);
	}

	public DefinesLayout GetLayout() {
		return new DefinesLayout(this);
	}
}
