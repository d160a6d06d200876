package com.pelvatec.util.xml;

import com.pelvatec.util.ResourcePool;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;

/**
 * Pools a reusable DocumentBuilder. Borrow it with takeInstance and return it with give().
 */
public class DocumentBuilderResource extends ResourcePool.Resource
{
	private final static ResourcePool<DocumentBuilderResource> instancePool = new ResourcePool<DocumentBuilderResource>(DocumentBuilderResource.class);
	
	public static DocumentBuilderResource takeInstance()
	{
		return instancePool.take();
	}

	private DocumentBuilder builder;

	protected DocumentBuilderResource(ResourcePool<DocumentBuilderResource> resourcePool)
	{
		super(resourcePool);
		try
		{
			builder = getDocumentBuilderFactory().newDocumentBuilder();
			builder.setErrorHandler(getErrorHandler());
		}
		catch(ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
	}

	public DocumentBuilder getBuilder()
	{
		// reset returns the builder to its freshly created state, so one borrower's parse leaves
		// nothing behind for the next. It also drops the error handler, so that is set again.
		builder.reset();
		builder.setErrorHandler(getErrorHandler());
		return builder;
	}
	
	protected DocumentBuilderFactory getDocumentBuilderFactory()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		try
		{
			// This is a parser-specific feature; a factory that rejects it is used without it.
			factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
		}
		catch(ParserConfigurationException e)
		{
			//Ignore.
		}
		// Do not resolve external entities or DTDs.
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException e)
		{
			//Ignore.
		}
		return factory;
	}

	protected ErrorHandler getErrorHandler()
	{
		// Parses therefore fail on warnings as well as on errors.
		return new SAXErrorHandlerImpl();
	}
}
