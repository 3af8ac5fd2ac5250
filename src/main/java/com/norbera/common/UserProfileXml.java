package com.norbera.common;

import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * Document whose root "UserProfile" carries ts, lastTs, rate and err attributes, with one "Item"
 * child per change holding table, type, tid, idx, ts, oper and val.
 */
public class UserProfileXml extends NorbeRaXml
{
	public UserProfileXml(String path) {
		super(path, "UserProfile", Arrays.asList("Item"), false);
	}

	public boolean SetHeader(String ts, String lastTs, String rate) {
		Element root = doc.getDocumentElement();
		root.setAttribute("ts", ts);
		root.setAttribute("lastTs", lastTs);
		root.setAttribute("rate", rate);
		return true;
	}

	public boolean AddItem(String table, String type, String tid, String idx, String ts, String oper, String val) {
		Element el = doc.createElement("Item");
		el.setAttribute("table", table);
		el.setAttribute("type", type);
		el.setAttribute("tid", tid);
		el.setAttribute("idx", idx);
		el.setAttribute("ts", ts);
		el.setAttribute("oper", oper);
		el.setAttribute("val", val);
		return InsertElement(el);
	}

	/**
	 * The item at index, with empty confid and user; null when there is none.
	 */
	public UserProfileItem GetItem(int index) {
		Element el = GetElem(index);
		if (el == null)
			return null;
		UserProfileItem up = new UserProfileItem();
		up.Init("", "", el.getAttribute("table"), el.getAttribute("type"), el.getAttribute("tid"),
				el.getAttribute("idx"), el.getAttribute("ts"), el.getAttribute("oper"), el.getAttribute("val"));
		return up;
	}
}
