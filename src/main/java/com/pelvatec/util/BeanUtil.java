/*
 * Renders beans, DOM nodes, collections, maps and arrays as readable text. toString introspects a
 * bean and passes each property value to printObject, which picks a printer by runtime type. The
 * container printers call printObject again for nested values, so the layout recurses. Each nested
 * result goes through StringUtil.indent and then trim, which removes the first line's indent so
 * only continuation lines are shifted. Containers switch to a multi-line layout only when they
 * hold more than one element.
 */
package com.pelvatec.util;

import com.pelvatec.util.xml.DOMUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This class contains utility methods that can be used to print out the values
 * stored in XML Objects (eg. {@link org.w3c.dom.Node}, {@link java.util.Map}
 * and Java Beans via their {@link #toString()} methods.
 * 
 */
public class BeanUtil {
	/**
	 * Each property with a getter, including the class property from getClass, becomes a line of
	 * the form "name = value". A null bean yields an empty string, and any failure while
	 * introspecting or calling a getter is rethrown wrapped in a RuntimeException.
	 */
	public static String toString(Object bean) {
		try {
			StringBuffer buf = new StringBuffer();
			if( bean != null ) {
				BeanInfo binfo = Introspector.getBeanInfo(bean.getClass());
				PropertyDescriptor[] properties = binfo.getPropertyDescriptors();

				if( properties != null ) {
					for( int i = 0; i < properties.length; i++ ) {
						Method readMethod = properties[i].getReadMethod();
						if( readMethod != null ) {
							buf.append(properties[i].getName());
							buf.append(" = ");
							Object obj = readMethod.invoke(bean);
							buf.append(StringUtil.indent(printObject(obj), 4).trim());
							buf.append("\n");
						}
					}
				}
			}
			return buf.toString();
		}
		catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}

	public static String printEmpty() {
		return "#NULL#";
	}

	/**
	 * The branch order matters: the Object[] check runs before isArray, so only primitive arrays
	 * reach the boxing step. Strings are quoted, and any other value is prefixed with its simple
	 * class name.
	 */
	public static String printObject(Object object) {
		String value = null;
		if( object == null ) {
			value = printEmpty();
		}
		else if( object instanceof Node ) {
			value = "(" + object.getClass().getSimpleName() + ")\n" + printDocument((Node) object);
		}
		else if( object instanceof Collection ) {
			value = printCollection((Collection<?>) object);
		}
		else if( object instanceof Map ) {
			value = printMap((Map<?, ?>) object);
		}
		else if( object instanceof Object[] ) {
			value = printArray((Object[]) object);
		}
		else if( object.getClass().isArray() ) {
			// A primitive array is no Object[], so its elements are boxed first.
			Object[] boxed = new Object[Array.getLength(object)];
			for( int i = 0; i < boxed.length; i++ ) {
				boxed[i] = Array.get(object, i);
			}
			value = printArray(boxed);
		}
		else if( object instanceof String ) {
			value = "\"" + object + "\"";
		}
		else {
			value = "(" + object.getClass().getSimpleName() + ")" + object.toString();
		}
		return value;
	}

	public static String printDocument(Node document) {
		return DOMUtil.toXml(document, true);
	}

	public static String printMap(Map<?, ?> map) {
		boolean first = true;
		StringBuffer s = new StringBuffer();
		// With zero or one entry the newlines and the four-space key prefix are all dropped. For
		// example, a HashMap holding a mapped to 1 prints as "HashMap[a:(Integer)1]".
		s.append(map.getClass().getSimpleName() + (map.size() > 1 ? "\n" : ""));
		s.append("[" + (map.size() > 1 ? "\n" : ""));
		for( Map.Entry<?, ?> entry : map.entrySet() ) {
			if( !first ) {
				s.append("," + (map.size() > 1 ? "\n" : ""));
			}
			first = false;
			// Keys are printed with plain toString, or the null marker, while values go through
			// printObject.
			s.append((map.size() > 1 ? "    " : "") + (entry.getKey() == null ? printEmpty() : entry.getKey().toString()) + ":");
			s.append(StringUtil.indent(printObject(entry.getValue()), 8).trim());
		}
		s.append((map.size() > 1 ? "\n" : "") + "]");
		return s.toString();
	}

	public static String printArray(Object[] array) {
		boolean first = true;
		StringBuffer s = new StringBuffer();
		// Unlike map keys, elements get no four-space prefix, so after trim each element starts at
		// column zero.
		s.append(array.getClass().getSimpleName() + (array.length > 1 ? "\n" : ""));
		s.append("{" + (array.length > 1 ? "\n" : ""));
		for( Object obj : array ) {
			if( !first ) {
				s.append("," + (array.length > 1 ? "\n" : ""));
			}
			first = false;
			s.append(StringUtil.indent(printObject(obj), 8).trim());
		}
		s.append((array.length > 1 ? "\n" : "") + "}");
		return s.toString();
	}

	public static String printCollection(Collection<?> collection) {
		boolean first = true;
		StringBuffer s = new StringBuffer();
		s.append(collection.getClass().getSimpleName() + (collection.size() > 1 ? "\n" : ""));
		s.append("{" + (collection.size() > 1 ? "\n" : ""));
		for( Object obj : collection ) {
			if( !first ) {
				s.append("," + (collection.size() > 1 ? "\n" : ""));
			}
			first = false;
			s.append(StringUtil.indent(printObject(obj), 8).trim());
		}
		s.append((collection.size() > 1 ? "\n" : "") + "}");
		return s.toString();
	}
}
