/*
 * Throws on every SAX report, warnings included, so parsing stops at the first problem, and
 * callers can tell the three kinds apart by exception class.
 */
package com.pelvatec.util.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXErrorHandlerImpl implements ErrorHandler {
	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw new SAXErrorException(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw new SAXFatalException(exception);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		throw new SAXWarningException(exception);
	}
}
