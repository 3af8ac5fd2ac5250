/*
 * Wraps a DOM document with a "ScheduleSync" root whose "Item" children each hold an oper, ts and
 * id. For sending, the caller calls Create, sets the root attributes with SetHeader, adds items
 * and serializes the document. For a reply, the caller parses it and then reads the root's confid,
 * ts, lastTs and err attributes and each item's attributes by index.
 */
package com.norbera.common;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleSyncXml extends NorbeRaXml
{
	/**
	 * Splitting on commas gives a one-element list, so "Item" is the only element name.
	 */
	private static String elemNameArray = "Item";
	
	protected ScheduleSyncXml(String initPath) {
		super(initPath, "ScheduleSync", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	
	// Header
	public boolean SetHeader(String project, String ts, String last){
  	  doc.getDocumentElement().setAttribute("confid",project);
  	  doc.getDocumentElement().setAttribute("ts", ts);  	 
  	  doc.getDocumentElement().setAttribute("lastTs", last);
  	  return true;
	}
	public String GetComment()
	{
		// Returns "" unless the document's very first child is a comment.
		Node child = doc.getFirstChild();
		
		if ( child.getNodeType() == Node.COMMENT_NODE )
			return ((Comment)child).getData();
		
		return "";
	}
	public String GetConfid()
	{
		// The root getters return "" unless exactly one element named by top exists.
		NodeList nodeList = doc.getElementsByTagName(top);
		int num = nodeList.getLength();
		if ( num == 1 )
		{
			Element element = (Element) nodeList.item(0);
			String val = element.getAttribute("confid");
			return val;
		}
		return "";
	}
	public String GetTs()
	{
		NodeList nodeList = doc.getElementsByTagName(top);
		int num = nodeList.getLength();
		if ( num == 1 )
		{
			Element element = (Element) nodeList.item(0);
			String val = element.getAttribute("ts");
			return val;
		}
		return "";
	}
	public String GetError()
	{
		NodeList nodeList = doc.getElementsByTagName(top);
		int num = nodeList.getLength();
		if ( num == 1 )
		{
			Element element = (Element) nodeList.item(0);
			// DOM returns "" for a missing attribute, so a reply without err never equals "false".
			String val = element.getAttribute("err");
			return val;
		}
		return "";
	}

	public String GetLastTS()
	{
		NodeList nodeList = doc.getElementsByTagName(top);
		int num = nodeList.getLength();
		if ( num == 1 )
		{
			Element element = (Element) nodeList.item(0);
			String val = element.getAttribute("lastTs");
			return val;
		}
		return "";
	}
	
	public String GetItemId(int idx) {
		// The item getters return "" when no element exists at idx.
		Element element = GetElem(idx);
		if (element != null) {
			String val = element.getAttribute("id");
			if (val != null)
				return val;
		}
		return "";
	}
	
	public String GetItemOper(int idx) {
		Element element = GetElem(idx);
		if (element != null) {
			String val = element.getAttribute("oper");
			if (val != null)
				return val;
		}
		return "";
	}
	
	public String GetItemTs(int idx) {
		Element element = GetElem(idx);
		if (element != null) {
			String val = element.getAttribute("ts");
			if (val != null)
				return val;
		}
		return "";
	}
	
  /**
   * Builds an Item element and inserts it through InsertElement, returning that call's result.
   */
  public boolean AddItem(String ts, String op, String id) {
  	  Element el = doc.createElement("Item");
  	  el.setAttribute("oper",op);
  	  el.setAttribute("ts",ts);
  	  el.setAttribute("id", id);
  	  return InsertElement(el);
  }
  
  /**
   * Always builds an agenda/schedule item with trigger "0", using the id as both the value and the
   * last argument.
   */
  public UserProfileItem GetItem(int index) {
	Element my_elem = GetElem(index);
  	UserProfileItem up = new UserProfileItem();
	
	String type = "agenda";
	String field = "schedule";

	String id = my_elem.getAttribute("id");

	String ts = my_elem.getAttribute("ts");

	String oper = my_elem.getAttribute("oper");
	
	up.Init("", "", type, field, id, "0", ts, oper, id);
	return up;
  }

	
}
