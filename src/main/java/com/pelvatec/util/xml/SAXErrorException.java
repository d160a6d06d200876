/*
 * Wraps a recoverable parse error so that SAXErrorHandlerImpl.error can stop parsing with it.
 */
package com.pelvatec.util.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXErrorException extends SAXException
{
	private static final long serialVersionUID = 993151943349547403L;

	SAXErrorException(SAXParseException e)
	{
		super(e);
	}
}
