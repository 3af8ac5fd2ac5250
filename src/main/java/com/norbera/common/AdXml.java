package com.norbera.common;

import java.util.Arrays;

/**
 * The ad list (ad.xml): root "ad" with "Ad" items holding URL and Img sub-elements.
 */
public class AdXml extends NorbeRaXml {

	AdXml(String path) {
		super(path, "ad", Arrays.asList("Ad"), false);
	}
}
