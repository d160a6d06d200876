/*
 * Wraps a fatal parse error thrown from SAXErrorHandlerImpl.fatalError and keeps it as the cause.
 */
package com.pelvatec.util.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXFatalException extends SAXException
{
	private static final long serialVersionUID = 199804058696349649L;

	SAXFatalException(SAXParseException e)
	{
		super(e);
	}
}
