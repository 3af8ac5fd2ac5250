/*
 * Holds a DOM document whose root element is named top and reads items by level, where level n
 * selects the elements named elemNames.get(n) anywhere below the root. The constructor builds an
 * empty document only when create is set; otherwise doc stays null until a parse succeeds, and
 * while it is null the readers return 0, null or "". Documents are loaded with parseXmlFile or
 * parseXmlFileValid and written out with GetXmlAsString, while subclasses add items through
 * InsertElement and read them through GetElem and GetSubValue.
 */
package com.norbera.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM document with a root element named top; elemNames gives the item element name per level.
 */
public class NorbeRaXml {
	protected Document doc = null;
	protected String top;
	private final List<String> elemNames;

	protected NorbeRaXml(String initPath, String top, List<String> elemNames, boolean create) {
		this.top = top;
		this.elemNames = elemNames;
		if (create)
			Create();
	}

	public boolean Create() {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Create replaces any current document with one holding only an empty root.
			doc.appendChild(doc.createElement(top));
			return true;
		} catch (Exception e) {
			Log.e("NorbeRaXml", "Create: " + e.getLocalizedMessage());
			return false;
		}
	}

	public String GetXmlAsString() {
		if (doc == null)
			return "";
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The output goes to a StringWriter, so UTF-8 only shows in the XML declaration.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			Log.e("NorbeRaXml", "GetXmlAsString: " + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * Replaces the document with the parsed stream; on failure the previous document stays.
	 */
	public boolean parseXmlFile(InputStream is, boolean close) {
		if (is == null)
			return false;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			// doc is assigned only after parse returns, which is why a failure keeps the previous
			// document.
			doc = f.newDocumentBuilder().parse(is);
			return true;
		} catch (Exception e) {
			Log.e("NorbeRaXml", "parseXmlFile: " + e.getLocalizedMessage());
			return false;
		} finally {
			// In finally, so the stream is closed on success and on failure alike when close is
			// set.
			if (close) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("NorbeRaXml", "close: " + e.getLocalizedMessage());
				}
			}
		}
	}

	public boolean parseXmlFileValid(InputStream is) {
		// The root check runs only after a successful parse; a parsed document with the wrong root
		// still replaces doc, yet the call returns false.
		return parseXmlFile(is, true) && doc.getDocumentElement().getTagName().equals(top);
	}

	private NodeList Items(int level) {
		if (doc == null || doc.getDocumentElement() == null || level < 0 || level >= elemNames.size())
			return null;
		// getElementsByTagName searches all descendants, so nested elements with the item name
		// count too; with elemNames ["item"], level 0 counts every <item> in the tree.
		return doc.getDocumentElement().getElementsByTagName(elemNames.get(level));
	}

	public int GetNumSubItems(int level) {
		NodeList list = Items(level);
		return list == null ? 0 : list.getLength();
	}

	private Element Item(int level, int idx) {
		NodeList list = Items(level);
		if (list == null || idx < 0 || idx >= list.getLength())
			return null;
		return (Element) list.item(idx);
	}

	protected Element GetElem(int idx) {
		return Item(0, idx);
	}

	public NorbeRaElement GetElement(int level, int idx) {
		Element e = Item(level, idx);
		return e == null ? null : new NorbeRaElement(e);
	}

	/**
	 * The "s" attribute of the named sub-element of item idx, "" when either is absent.
	 */
	protected String GetSubValue(int idx, String name) {
		NorbeRaElement item = GetElement(0, idx);
		NorbeRaElement sub = item == null ? null : item.GetSubElement(name);
		return sub == null ? "" : sub.GetAttribute("s");
	}

	protected boolean InsertElement(Element e) {
		if (doc == null || doc.getDocumentElement() == null)
			return false;
		// e is added as the root's last child and must have been created by this doc.
		doc.getDocumentElement().appendChild(e);
		return true;
	}
}
