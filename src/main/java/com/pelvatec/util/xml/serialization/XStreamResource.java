/*
 * Wraps one configured XStream as a pooled resource: takeInstance borrows from a single static
 * pool shared by all callers, and each borrower must call give when finished so the instance can
 * be reused.
 */
package com.pelvatec.util.xml.serialization;

import com.pelvatec.util.ResourcePool;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.ISO8601DateConverter;
import com.thoughtworks.xstream.converters.extended.ISO8601GregorianCalendarConverter;
import com.thoughtworks.xstream.converters.extended.ISO8601SqlTimestampConverter;
import com.thoughtworks.xstream.io.xml.StaxDriver;

public class XStreamResource extends ResourcePool.Resource {
	
	private static final ResourcePool<XStreamResource> instancePool = new ResourcePool<XStreamResource>(XStreamResource.class);

	private final XStream xstream;
	
	
	public static XStreamResource takeInstance() {
		return instancePool.take();
	}
	
	protected XStreamResource(ResourcePool<XStreamResource> resourcePool) {
		super(resourcePool);
		xstream = new XStream(new StaxDriver());
		
		// These converters write and read Date, GregorianCalendar and SQL Timestamp values in ISO
		// 8601 form.
		xstream.registerConverter(new ISO8601DateConverter());
		xstream.registerConverter(new ISO8601GregorianCalendarConverter());
		xstream.registerConverter(new ISO8601SqlTimestampConverter());
		// Lets classes declare their own XStream mapping annotations without explicit
		// registration.
		xstream.autodetectAnnotations(true);
	}
	
	public XStream getXStream() {
		return xstream;
	}
	

}
