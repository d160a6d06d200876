/*
 * Parses XML into DOM documents and writes DOM nodes back out as XML text. Every parse goes
 * through getDocumentImpl, which borrows a pooled DocumentBuilderResource and gives it back in a
 * finally block. That builder's error handler throws on warnings as well as errors, so any parser
 * report stops the parse. Output goes through the two four-argument toXml methods, which use the
 * DOM Load and Save serializer without an XML declaration. The appendChild methods import a parsed
 * or given root element under a target element.
 */
package com.pelvatec.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMUtil
{
	/**
	 * Encoding used by every overload that takes none, both for parsing and for writing.
	 */
	public final static String ENCODING="UTF-8";

	/**
	 * No input is parsed here, so getDocumentImpl's checked exceptions are not expected and are
	 * rethrown unchecked.
	 */
	public static Document getDocument()
	{
		try
		{
			return getDocumentImpl(null,ENCODING);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Document getDocument(Reader reader) throws IOException, SAXException
	{
		return getDocument(reader,ENCODING);
	}

	/**
	 * The encoding is set on an InputSource that holds a character stream, and SAX ignores the
	 * encoding in that case, so it does not change how the reader's characters are read.
	 */
	public static Document getDocument(Reader reader, String encoding) throws IOException, SAXException
	{
		return getDocumentImpl(new InputSource(reader),encoding);
	}

	public static Document getDocument(String document) throws SAXException
	{
		return getDocument(document,ENCODING);
	}

	/**
	 * Only the IOException is wrapped, since a StringReader does no real I/O; malformed XML still
	 * comes out as a SAXException.
	 */
	public static Document getDocument(String document, String encoding) throws SAXException
	{
		try
		{
			return getDocumentImpl(new InputSource(new StringReader(document)),encoding);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Document getDocument(InputStream in) throws SAXException, IOException
	{
		return getDocument(in,ENCODING);
	}

	public static Document getDocument(InputStream in, String encoding) throws SAXException, IOException
	{
		return getDocumentImpl(new InputSource(in),encoding);
	}

	/**
	 * importNode copies rather than moves, so the source tree is left as it was; the deep copy
	 * becomes the new document's top-level child, which makes an element the root element.
	 */
	public static Document getDocument(Node node)
	{
		Document document = getDocument();
		document.appendChild(document.importNode(node,true));
		return document;
	}

	/**
	 * A null input gives an empty document instead of a parse, and the builder goes back to the
	 * pool on success and on exception alike.
	 */
	private static Document getDocumentImpl(InputSource in, String encoding) throws SAXException, IOException
	{
		DocumentBuilderResource docBuilderResource = DocumentBuilderResource.takeInstance();
		try
		{
			if (in==null) return docBuilderResource.getBuilder().newDocument();
			in.setEncoding(encoding);
			return docBuilderResource.getBuilder().parse(in);
		}
		finally
		{
			docBuilderResource.give();
		}
	}

	/**
	 * Renames by replacement: a new element named newName, created without a namespace, gets
	 * copies of n's attributes and all of n's children and then takes n's place. n must be an
	 * element with a parent, and it must belong to doc because its children are moved without
	 * import. Afterwards n is detached and empty.
	 */
	public static void changeNodeName(Document doc, Node n, String newName)
	{
		Element newEl = doc.createElement(newName);
		// Transfer attributes.
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) doc.importNode(attrs.item(i),true);
			newEl.getAttributes().setNamedItem(attr);
		}

		// appendChild takes each child out of n before adding it to newEl, so the loop ends once n
		// is empty and the children keep their order.
		while (n.hasChildNodes())
		{
			newEl.appendChild(n.getFirstChild());
		}
		n.getParentNode().replaceChild(newEl,n);
	}

	public static String toXml(Node doc)
	{
		return toXml(doc,false);
	}

	public static String toXml(Node doc, String encoding)
	{
		return toXml(doc,false,encoding);
	}

	public static String toXml(Node doc, Boolean shouldPrettyPrint)
	{
		return toXml(doc,shouldPrettyPrint,ENCODING);
	}

	/**
	 * StringWriter's own writes do not throw IOException, so the checked exception is only
	 * rethrown unchecked.
	 */
	public static String toXml(Node doc, Boolean shouldPrettyPrint, String encoding)
	{
		StringWriter writer = new StringWriter();
		try
		{
			toXml(doc, writer, shouldPrettyPrint,encoding);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Can't happen.", e);
		}
		return writer.toString();
	}

	public static void toXml(Node node, OutputStream output) throws IOException
	{
		toXml(node,output,false);
	}

	public static void toXml(Node node, OutputStream output, String encoding) throws IOException
	{
		toXml(node,output,false,encoding);
	}

	public static void toXml(Node node, OutputStream output, Boolean shouldPrettyPrint) throws IOException
	{
		toXml(node,output,shouldPrettyPrint,ENCODING);
	}

	/**
	 * output is closed in finally even on success, so the caller cannot write to the stream
	 * afterwards.
	 */
	public static void toXml(Node node, OutputStream output, Boolean shouldPrettyPrint, String encoding) throws IOException
	{
		try
		{
			// For a node that is not a Document, the owner document supplies the serializer, but
			// only the node itself is written.
			Document ownerDocument = node instanceof Document?(Document)node:node.getOwnerDocument();
			DOMImplementation domImpl = ownerDocument.getImplementation();
			DOMImplementationLS domImplLS = (DOMImplementationLS) domImpl.getFeature("LS", "3.0");
			LSSerializer serializer = domImplLS.createLSSerializer();

			// shouldPrettyPrint is unboxed and must not be null; formatting is asked for only when
			// the serializer reports that it can do it.
			if (shouldPrettyPrint && serializer.getDomConfig().canSetParameter("format-pretty-print", true))
			{
				serializer.getDomConfig().setParameter("format-pretty-print", true);
			}
			// With no declaration the text starts directly with the node, for example <a/> with no
			// <?xml ...?> line before it.
			serializer.getDomConfig().setParameter("xml-declaration", false);

			LSOutput dest = domImplLS.createLSOutput();
			dest.setByteStream(output);
			dest.setEncoding(encoding);

			serializer.write(node, dest);
		}
		finally
		{
			output.close();
		}
	}

	public static void toXml(Node node, Writer output) throws IOException
	{
		toXml(node,output,false);
	}

	public static void toXml(Node node, Writer output, String encoding) throws IOException
	{
		toXml(node,output,false,encoding);
	}

	public static void toXml(Node node, Writer output, Boolean shouldPrettyPrint) throws IOException
	{
		toXml(node,output,shouldPrettyPrint,ENCODING);
	}

	public static void toXml(Node node, Writer output, Boolean shouldPrettyPrint, String encoding) throws IOException
	{
		try
		{
			Document ownerDocument = node instanceof Document?(Document)node:node.getOwnerDocument();
			DOMImplementation domImpl = ownerDocument.getImplementation();
			DOMImplementationLS domImplLS = (DOMImplementationLS) domImpl.getFeature("LS", "3.0");
			LSSerializer serializer = domImplLS.createLSSerializer();

			if (shouldPrettyPrint && serializer.getDomConfig().canSetParameter("format-pretty-print", true))
			{
				serializer.getDomConfig().setParameter("format-pretty-print", true);
			}
			serializer.getDomConfig().setParameter("xml-declaration", false);

			LSOutput dest = domImplLS.createLSOutput();
			dest.setCharacterStream(output);
			dest.setEncoding(encoding);

			serializer.write(node, dest);
		}
		finally
		{
			output.close();
		}
	}

	public static void appendChild(Node node, Reader reader) throws SAXException, IOException
	{
		Element importNode = getDocument(reader).getDocumentElement();
		appendChildImpl(node,importNode,true);
	}

	public static void appendChild(Node node, String nodeString) throws SAXException, IOException
	{
		Element importNode = getDocument(nodeString).getDocumentElement();
		appendChildImpl(node,importNode,true);
	}

	public static void appendChild(Node node, InputStream stream) throws SAXException, IOException
	{
		Element importNode = getDocument(stream).getDocumentElement();
		appendChildImpl(node,importNode,true);
	}

	public static void appendChild(Node node, Node importNode, Boolean deep) throws SAXException, IOException
	{
		if (importNode instanceof Document) importNode = ((Document)importNode).getDocumentElement();
		appendChildImpl(node,importNode,deep);
	}

	/**
	 * A Document target is replaced by its root element. The fragment is copied into the target's
	 * own document, deeply when deep is true, and the cast means importNode must be an element.
	 */
	private static void appendChildImpl(Node node, Node importNode, Boolean deep) throws SAXException
	{
		if (node instanceof Document) node = ((Document)node).getDocumentElement();
		if (!(node instanceof Element))
		{
			throw new SAXException("Could not append is not an element or document.");
		}
		Element imported = (Element) node.getOwnerDocument().importNode(importNode, deep);
		node.appendChild(imported);
	}
}
