package com.norbera.common;

import java.util.Arrays;

/**
 * Category colours (categories.xml): root "categories" with "Category" items holding Name and
 * Color.
 */
public class CategoriesXml extends NorbeRaXml {

	public CategoriesXml(String path) {
		super(path, "categories", Arrays.asList("Category"), false);
	}

	/**
	 * The Color of the first category whose Name equals name, "" when none does.
	 */
	public String GetCategoryColor(String name) {
		int num = GetNumSubItems(0);
		for (int i = 0; i < num; i++) {
			if (GetSubValue(i, "Name").equals(name))
				return GetSubValue(i, "Color");
		}
		return "";
	}
}
