/*
 * Converts objects to and from XML strings or DOM nodes through a pooled XStream instance; the DOM
 * methods only wrap the string ones.
 */
package com.pelvatec.util.xml.serialization;

import com.pelvatec.util.xml.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ObjectSerializer {

	public static String serialize(Object object) {
		XStreamResource xstream = XStreamResource.takeInstance();
		try {
			return xstream.getXStream().toXML(object);
		} finally {
			// Given back in finally so the pooled instance returns even when toXML throws.
			xstream.give();
		}
	}

	public static Document serializeAsDOM(Object object) throws SAXException {
		return DOMUtil.getDocument(serialize(object));
	}

	public static Object deserialize(String xml) {
		XStreamResource xstream = XStreamResource.takeInstance();
		try {
			return xstream.getXStream().fromXML(xml);
		} finally {
			xstream.give();
		}
	}

	public static Object deserialize(Node xml) {
		return deserialize(DOMUtil.toXml(xml));
	}

}
