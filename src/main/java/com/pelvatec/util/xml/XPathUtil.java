/*
 * Offers static XPath selections and removals on DOM nodes. Each select method borrows an
 * XPathResource, binds the given Namespace prefixes, evaluates the expression and gives the
 * resource back in finally, even when evaluation throws. The overloads without namespaces pass an
 * empty array. removeNode and removeNodes select first and then detach what was found, and
 * encodeXPathLiteral quotes any text for use inside an expression.
 */
package com.pelvatec.util.xml;

import java.util.Collection;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPathUtil
{
	/**
	 * Used only to trace removals in removeNodeObject.
	 */
	final protected static Log log = LogFactory.getLog(XPathUtil.class);
	
	/**
	 * A prefix and URI pair made by namespace() and passed to the varargs select and remove
	 * methods.
	 */
	public static class Namespace
	{
		public final String prefix;
		public final String namespaceURI;

		private Namespace(String prefix, String namespaceURI)
		{
			this.prefix = prefix;
			this.namespaceURI = namespaceURI;
		}
	}

	public static Namespace namespace(String prefix, String namespaceURI)
	{
		return new Namespace(prefix, namespaceURI);
	}

	/**
	 * The cast to T is unchecked, so a wrong node type shows up as a ClassCastException where the
	 * caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T selectNode(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		XPathResource xpath = XPathResource.takeInstance();
		try
		{
			// This guards against an explicitly passed null array, but a null entry inside the
			// array still fails at n.namespaceURI.
			if (namespace != null)
			{
				for (Namespace n : namespace)
				{
					xpath.addNamespace(n.namespaceURI, n.prefix);
				}
			}
			return (T) xpath.selectNode(source, expression);
		}
		finally
		{
			xpath.give();
		}
	}

	public static <T extends Node> T selectNode(Node source, String expression) throws XPathExpressionException
	{
		return selectNode(source, expression, new Namespace[] {});
	}

	public static Element selectElement(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		XPathResource xpath = XPathResource.takeInstance();
		try
		{
			if (namespace != null)
			{
				for (Namespace n : namespace)
				{
					xpath.addNamespace(n.namespaceURI, n.prefix);
				}
			}
			return xpath.selectElement(source, expression);
		}
		finally
		{
			xpath.give();
		}
	}

	public static Element selectElement(Node source, String expression) throws XPathExpressionException
	{
		return selectElement(source, expression, new Namespace[] {});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Node> Collection<T> selectNodes(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		XPathResource xpath = XPathResource.takeInstance();
		try
		{
			if (namespace != null)
			{
				for (Namespace n : namespace)
				{
					xpath.addNamespace(n.namespaceURI, n.prefix);
				}
			}
			return (Collection<T>) xpath.selectNodes(source, expression);
		}
		finally
		{
			xpath.give();
		}
	}

	public static <T extends Node> Collection<T> selectNodes(Node source, String expression) throws XPathExpressionException
	{
		return selectNodes(source, expression, new Namespace[] {});
	}

	/**
	 * Only the single node returned by selectNode is removed; if nothing matches, nothing changes.
	 */
	public static void removeNode(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		Node selectedNode = selectNode(source, expression, namespace);
		if (selectedNode != null)
		{
			removeNodeObject(selectedNode);
		}

	}

	public static void removeNode(Node source, String expression) throws XPathExpressionException
	{
		removeNode(source, expression, new Namespace[] {});
	}

	/**
	 * All matches are collected before any is detached, so removing one node does not disturb the
	 * iteration.
	 */
	public static void removeNodes(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		Collection<Node> selectedNodes = selectNodes(source, expression, namespace);
		for (Node selectedNode : selectedNodes)
		{
			removeNodeObject(selectedNode);
		}
	}

	public static void removeNodes(Node source, String expression) throws XPathExpressionException
	{
		removeNodes(source, expression, new Namespace[] {});
	}

	/**
	 * An attribute is not a child of its element and has no parent node, so it is removed through
	 * its owner element; a node with neither a parent nor an owner is left as it is.
	 */
	private static void removeNodeObject(Node selectedNode)
	{
		// The parent may be the Document itself, for the root element or a top-level comment.
		Node parentNode = null;

		if (selectedNode.getNodeType() == Attr.ATTRIBUTE_NODE)
		{
			parentNode = ((Attr) selectedNode).getOwnerElement();
		}
		else
		{
			parentNode = selectedNode.getParentNode();
		}
		if (parentNode != null)
		{
			if (selectedNode.getNodeType() == Attr.ATTRIBUTE_NODE)
			{
				log.trace("Removing attribute node " + selectedNode.getNodeName() + " from node " + parentNode.getNodeName());
				((Element) parentNode).removeAttributeNode((Attr) selectedNode);
			}
			else
			{
				log.trace("Removing node " + selectedNode.getNodeName() + " from node " + parentNode.getNodeName());
				parentNode.removeChild(selectedNode);
			}
		}
	}

	public static Collection<Element> selectElements(Node source, String expression, Namespace... namespace) throws XPathExpressionException
	{
		XPathResource xpath = XPathResource.takeInstance();
		try
		{
			if (namespace != null)
			{
				for (Namespace n : namespace)
				{
					xpath.addNamespace(n.namespaceURI, n.prefix);
				}
			}
			return xpath.selectElements(source, expression);
		}
		finally
		{
			xpath.give();
		}
	}

	public static Collection<Element> selectElements(Node source, String expression) throws XPathExpressionException
	{
		return selectElements(source, expression, new Namespace[] {});
	}

	/**
	 * literal must not be null. Text with no double quote is wrapped in double quotes, and text
	 * with a double quote but no apostrophe is wrapped in apostrophes. Text with both is split at
	 * each double quote into a concat call; for example, a"b'c becomes concat("a",'"',"b'c").
	 */
	public static String encodeXPathLiteral(String literal)
	{
		if (!literal.contains("\""))
		{
			return "\"" + literal + "\"";
		}
		else if (!literal.contains("'"))
		{
			return "'" + literal + "'";
		}
		else
		{
			StringBuilder s = new StringBuilder(literal.length()*2);
			StringBuilder working = new StringBuilder();
			char[] chars = literal.toCharArray();
			for(int i=0;i<chars.length;i++)
			{
				if (chars[i]=='"')
				{
					// A comma goes before each quoted double quote except a leading one, so two
					// double quotes in a row give '"','"'.
					if (s.length()>0) s.append(",");
					// Text gathered since the last double quote contains none itself, so it can be
					// delimited by double quotes as its own argument.
					if (working.length()>0)
					{
						s.append("\""+working.toString()+"\",");
						working=new StringBuilder();
					}
					s.append("'\"'");
				}
				else working.append(chars[i]);
			}
			// s always ends with '"' here, so the trailing part needs a leading separator.
			if (working.length()>0) s.append(",\""+working.toString()+"\"");
			return "concat("+s.toString()+")";
		}
	}
}
