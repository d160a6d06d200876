/*
 * Wraps a parser warning, which SAXErrorHandlerImpl.warning throws instead of letting parsing
 * continue.
 */
package com.pelvatec.util.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXWarningException extends SAXException
{
	private static final long serialVersionUID = -6685582640582526590L;

	SAXWarningException(SAXParseException e)
	{
		super(e);
	}
}
