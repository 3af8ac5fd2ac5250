package com.norbera.common;

import java.util.Arrays;

/**
 * Exhibitor list (exhibitors.xml): root "exhibitors" with "Exhibitor" items (attribute id; Name,
 * Img, Email).
 */
public class ExhibitorsXml extends NorbeRaXml {

	public ExhibitorsXml(String path) {
		super(path, "exhibitors", Arrays.asList("Exhibitor"), false);
	}

	public NorbeRaElement GetExhibitorElement(int i) {
		return GetElement(0, i);
	}
}
