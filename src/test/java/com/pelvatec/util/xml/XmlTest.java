/*
 * Tests DOMUtil's parsing, renaming, appending and serializing and XPathUtil's namespace-aware
 * select and remove. Namespaces are matched through a prefix bound on each call, independent of
 * the prefix in the document. The tests also check how XPath string literals are quoted.
 */
package com.pelvatec.util.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Collection;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlTest {
	@Test
	public void parsesRenamesAppendsAndWritesOut() throws Exception {
		Document doc = DOMUtil.getDocument("<r><a x=\"1\"><b/></a></r>");
		// Renaming keeps the element's attribute and children, as the expected output shows.
		DOMUtil.changeNodeName(doc, doc.getDocumentElement().getFirstChild(), "c");
		DOMUtil.appendChild(doc, "<d>\u00e9</d>");
		// Given the document, appendChild adds to the root element, whether the XML comes as a
		// string, a byte stream or a reader.
		DOMUtil.appendChild(doc, new ByteArrayInputStream("<e/>".getBytes("UTF-8")));
		DOMUtil.appendChild(doc.getDocumentElement().getFirstChild(), new StringReader("<f/>"));
		assertEquals("<r><c x=\"1\"><b/><f/></c><d>\u00e9</d><e/></r>", DOMUtil.toXml(doc));
		// Pretty output indents by four spaces. Reparsing it and collapsing the whitespace between
		// tags gives back the compact form.
		String pretty = DOMUtil.toXml(doc, true);
		assertTrue(pretty.contains("\n    <d>\u00e9</d>"));
		assertEquals(DOMUtil.toXml(doc), DOMUtil.toXml(DOMUtil.getDocument(pretty)).replaceAll(">\\s+<", "><"));
		// getDocument on a node makes a new document with that element as its root.
		assertEquals("<d>\u00e9</d>", DOMUtil.toXml(DOMUtil.getDocument(doc.getDocumentElement().getLastChild().getPreviousSibling())));
		try {
			// Appending to an attribute fails with a plain SAXException rather than
			// SAXFatalException.
			DOMUtil.appendChild(doc.getDocumentElement().getFirstChild().getAttributes().item(0), "<g/>");
			fail();
		} catch (org.xml.sax.SAXException e) {
			assertFalse(e instanceof SAXFatalException);
		}
	}

	@Test
	public void malformedXmlFailsWithTheProjectsFatalException() throws Exception {
		// The parse is repeated so that a failing parse is seen to leave the next one failing the
		// same way, with the SAXParseException wrapped.
		for (int i = 0; i < 2; i++) {
			try {
				DOMUtil.getDocument("<r>");
				fail();
			} catch (SAXFatalException e) {
				assertTrue(e.getException() instanceof org.xml.sax.SAXParseException);
			}
		}
		assertEquals("r", DOMUtil.getDocument(new StringReader("<r/>")).getDocumentElement().getTagName());
	}

	@Test
	public void selectsCountsAndRemovesByXPathWithNamespaces() throws Exception {
		Document doc = DOMUtil.getDocument("<r xmlns:n=\"urn:n\"><n:i a=\"1\"/><n:i a=\"2\"/><i a=\"3\" q='a\"b&apos;c'/></r>");
		XPathUtil.Namespace ns = XPathUtil.namespace("p", "urn:n");
		// Prefix p is bound to the same URI as the document's n, so it matches both n:i elements
		// but not the unprefixed i.
		Collection<Element> items = XPathUtil.selectElements(doc, "//p:i", ns);
		assertEquals(2, items.size());
		assertEquals("1", XPathUtil.selectElement(doc, "//p:i", ns).getAttribute("a"));
		assertEquals(1, XPathUtil.selectNodes(doc, "//i").size());
		// Only the namespaced elements lose their a attribute, which leaves the one on the plain
		// i.
		XPathUtil.removeNodes(doc, "//p:i/@a", ns);
		assertEquals(1, XPathUtil.selectNodes(doc, "//@a").size());
		// removeNode removes only the first match, so one p:i remains.
		XPathUtil.removeNode(doc, "//p:i", ns);
		assertEquals(1, XPathUtil.selectNodes(doc, "//p:i", ns).size());

		String literal = XPathUtil.encodeXPathLiteral("a\"b'c");
		// With both quote kinds in the text, the literal becomes a concat() of parts, each wrapped
		// in the quote it does not contain.
		assertEquals("concat(\"a\",'\"',\"b'c\")", literal);
		Node found = XPathUtil.selectNode(doc, "//i[@q=" + literal + "]");
		assertEquals("3", ((Element) found).getAttribute("a"));
		// Text with only one kind of quote is simply wrapped in the other kind.
		assertEquals("'a\"b'", XPathUtil.encodeXPathLiteral("a\"b"));
		assertEquals("\"a'b\"", XPathUtil.encodeXPathLiteral("a'b"));
		assertEquals("concat('\"',\"'\",'\"')", XPathUtil.encodeXPathLiteral("\"'\""));
	}

	@Test
	public void bindsAPrefixAfreshOnEachCallAndRemovesTopLevelNodes() throws Exception {
		Document doc = DOMUtil.getDocument("<!--c--><r xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:x/><b:x/><b:x/></r>");
		// The same prefix is bound to a different URI on each call, giving 1 and then 2 matches.
		assertEquals(1, XPathUtil.selectNodes(doc, "//p:x", XPathUtil.namespace("p", "urn:a")).size());
		assertEquals(2, XPathUtil.selectNodes(doc, "//p:x", XPathUtil.namespace("p", "urn:b")).size());
		// Removing the top-level comment and then the root element leaves the document with no
		// children.
		XPathUtil.removeNodes(doc, "/comment()");
		XPathUtil.removeNode(doc, "/r");
		assertEquals(0, doc.getChildNodes().getLength());
	}
}
