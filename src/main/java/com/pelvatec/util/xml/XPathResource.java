/*
 * Evaluates XPath expressions for XPathUtil using a pooled XPath object. onTake installs an empty
 * InnerNamespaceContext, addNamespace binds prefixes into it, and getXPath compiles each
 * expression against those bindings. The compiled expression is kept in a per-instance cache keyed
 * by expression plus bindings. The select methods evaluate it against a source node and convert
 * the result.
 */
package com.pelvatec.util.xml;

import com.pelvatec.util.ResourcePool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A pooled XPath, plus a cache of compiled expressions that lasts as long as the instance, across
 * borrowings that bind the same prefixes.
 */
class XPathResource extends ResourcePool.Resource
{
	private final static ResourcePool<XPathResource> instancePool = new ResourcePool<XPathResource>(XPathResource.class);

	/**
	 * When the cache is full, getXPath evicts MAX_CACHE_SIZE / 8 = 8 random entries and then adds
	 * one, which leaves 57.
	 */
	private static final int MAX_CACHE_SIZE = 64;

	private final XPath xpath;
	/**
	 * This map is not cleared between borrowings, so entries from earlier borrowers can be reused.
	 */
	private Map<String, XPathExpression> xpathExps = new HashMap<String, XPathExpression>();

	protected XPathResource(ResourcePool<XPathResource> resourcePool)
	{
		super(resourcePool);
		// The Saxon factory is used explicitly when its class is found through this class's
		// loader, and the platform default factory otherwise; a Saxon configuration error makes
		// construction fail.
		if (XPathResource.class.getClassLoader().getResource("net/sf/saxon/xpath/XPathFactoryImpl.class")!=null)
		{
			try
			{
				xpath = XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom","net.sf.saxon.xpath.XPathFactoryImpl",XPathResource.class.getClassLoader()).newXPath();
			}
			catch(XPathFactoryConfigurationException e)
			{
				throw new RuntimeException("Error configuring Saxon XPathFactory.",e);
			}
		}
		else
		{
			xpath = XPathFactory.newInstance().newXPath();
		}
	}

	public static XPathResource takeInstance()
	{
		return instancePool.take();
	}

	/**
	 * A fresh, empty context means prefixes bound by a previous borrower are not visible to this
	 * one.
	 */
	@Override
	public void onTake()
	{
		xpath.setNamespaceContext(new InnerNamespaceContext());
	}

	private static class InnerNamespaceContext implements NamespaceContext
	{
		Map<String, String> uriByPrefix = new HashMap<String, String>();

		public String getNamespaceURI(String prefix)
		{
			return uriByPrefix.get(prefix);
		}

		/**
		 * Linear search over the bindings; when several prefixes share a URI, HashMap iteration
		 * order decides which one is returned, and an unbound URI gives null.
		 */
		public String getPrefix(String namespaceURI)
		{
			for (Map.Entry<String, String> entry : uriByPrefix.entrySet())
			{
				if (entry.getValue().equals(namespaceURI)) return entry.getKey();
			}
			return null;
		}

		public Iterator<String> getPrefixes(String namespaceURI)
		{
			List<String> prefixes = new ArrayList<String>();
			for (Map.Entry<String, String> entry : uriByPrefix.entrySet())
			{
				if (entry.getValue().equals(namespaceURI)) prefixes.add(entry.getKey());
			}
			return prefixes.iterator();
		}

		void add(String namespaceURI, String prefix)
		{
			uriByPrefix.put(prefix, namespaceURI);
		}
	}

	/**
	 * The cast relies on onTake having installed an InnerNamespaceContext first.
	 */
	public void addNamespace(String namespaceURI, String prefix)
	{
		((InnerNamespaceContext) xpath.getNamespaceContext()).add(namespaceURI, prefix);
	}

	/**
	 * Example: "a:b" with a bound to urn:x gets the key a:b{a=urn:x}, so the same text under
	 * another binding is compiled and cached separately.
	 */
	private XPathExpression getXPath(String expression) throws XPathExpressionException
	{
		// A compiled expression keeps the prefix bindings it was compiled with, so they are part of
		// the key.
		String key = expression + ((InnerNamespaceContext) xpath.getNamespaceContext()).uriByPrefix;
		if (!xpathExps.containsKey(key))
		{
			// Prevent caching too much data.
			if (xpathExps.size() >= MAX_CACHE_SIZE)
			{
				// Collections.shuffle needs a list, so the keys are copied out first, and the
				// first eight of the shuffled copy are removed.
				List<String> keys = new ArrayList<String>(xpathExps.keySet());
				Collections.shuffle(keys);
				for (int i = 0; i < MAX_CACHE_SIZE / 8; i++)
				{
					xpathExps.remove(keys.get(i));
				}
			}
			xpathExps.put(key, xpath.compile(expression));
		}
		return xpathExps.get(key);
	}

	public Node selectNode(Node source, String expression) throws XPathExpressionException
	{
		return (Node) getXPath(expression).evaluate(source, XPathConstants.NODE);
	}

	public Element selectElement(Node source, String expression) throws XPathExpressionException
	{
		return (Element) getXPath(expression).evaluate(source, XPathConstants.NODE);
	}

	/**
	 * The nodes are copied into an ArrayList, so callers can detach them while iterating, as
	 * XPathUtil.removeNodes does.
	 */
	public Collection<Node> selectNodes(Node source, String expression) throws XPathExpressionException
	{
		NodeList nodes = (NodeList) getXPath(expression).evaluate(source, XPathConstants.NODESET);
		List<Node> result = new ArrayList<Node>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			result.add(nodes.item(i));
		}
		return result;
	}

	/**
	 * Works like selectNodes, but every node is cast to Element, so a match that is not an element
	 * throws ClassCastException.
	 */
	public Collection<Element> selectElements(Node source, String expression) throws XPathExpressionException
	{
		NodeList nodes = (NodeList) getXPath(expression).evaluate(source, XPathConstants.NODESET);
		List<Element> result = new ArrayList<Element>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			result.add((Element) nodes.item(i));
		}
		return result;
	}
}
