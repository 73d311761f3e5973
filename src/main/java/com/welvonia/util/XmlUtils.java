/*
 * Reads text out of DOM elements by taking the node value of the first child of matching
 * descendants. getFirstElementStringValue returns a single value with "" as the fallback. The
 * array variants return one slot per match in document order, or null when they get nothing
 * usable.
 */
package com.welvonia.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	public static String getFirstElementStringValue(Element e, String elementName) {
		String value = "";
		if (e != null) {
			// Set value to be read.
			NodeList list = e.getElementsByTagName(elementName);
			// Returns "" for a null element or no match. If the first child is an element rather
			// than text, the DOM node value is null, and so is the result.
			if (list != null && list.getLength() > 0 && list.item(0) != null && list.item(0).getFirstChild() != null) {	
				value = list.item(0).getFirstChild().getNodeValue();
			}
		}
		return value;
	}
	
	public static String[] getElementStringArray(Element e, String elementName) {
		String[] values = null;
		if (e != null) {
			// Get list that holds all elements of that type.
			NodeList elementList = e.getElementsByTagName(elementName);
			// getElementsByTagName matches all descendants, not just direct children. A match with
			// no child leaves its slot null, so for <a><b>x</b><b/></a> with "b" the result is
			// {"x", null}.
			values = new String[elementList.getLength()];
			
			// Iterate through each element of the list.
			for (int i = 0; i < elementList.getLength(); i ++) {
				// Set value to be read.
				if (elementList != null && elementList.getLength() > 0 && elementList.item(0) != null) {
					
					// Set value of element retrieved if not null.
					if (elementList.item(i).getFirstChild() != null) {
						values[i] = elementList.item(i).getFirstChild().getNodeValue();
					}	
				} else {
					values[i] = "";
				}
			}
		}
		return values;
	}
	
	public static String[] getElementStringArray(NodeList elementList, String elementName) {
		String[] values = null;
		// Only the first node of the list is searched, and only when it is an element. An empty
		// list or a non-element first node returns null.
		if (elementList != null && elementList.getLength() > 0 && elementList.item(0).getNodeType() == Node.ELEMENT_NODE) {
			Element e = (Element) elementList.item(0);
			// Get list that holds all elements of that type.
			elementList = e.getElementsByTagName(elementName);
			values = new String[elementList.getLength()];

			// Iterate through each element of the list.
			for (int i = 0; i < elementList.getLength(); i ++) {
				// Set value to be read.
				if (elementList != null && elementList.getLength() > 0 && elementList.item(0) != null) {
					
					// Set value of element retrieved if not null.
					if (elementList.item(i).getFirstChild() != null) {
						values[i] = elementList.item(i).getFirstChild().getNodeValue();
					}	
				} else {
					values[i] = "";
				}
			}
		}
		return values;
	}
}
