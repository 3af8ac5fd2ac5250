/*
 * Wraps one DOM Element for attribute and child lookups; GetAttr is only an alias of GetAttribute.
 */
package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Read-only view of one DOM element: its attributes and its child elements.
 */
public class NorbeRaElement {
	private final Element element;

	public NorbeRaElement(Element element) {
		this.element = element;
	}

	public String GetAttribute(String name) {
		return element.getAttribute(name);
	}

	public String GetAttr(String name) {
		return GetAttribute(name);
	}

	/**
	 * Returns the first direct child element with that tag, skipping text and other nodes, or
	 * null; grandchildren are not searched.
	 */
	public NorbeRaElement GetSubElement(String name) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return new NorbeRaElement((Element) n);
		}
		return null;
	}
}
