/*
 * Checks that a bean holding a string, an int, a date and a list comes back equal from
 * ObjectSerializer, both from its XML text and from its DOM form.
 */
package com.pelvatec.util.xml.serialization;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.junit.Test;

public class ObjectSerializerTest {
	public static class Bean {
		String name = "n";
		int number = 42;
		Date when = new Date(1580465730123L);
		ArrayList<String> tags = new ArrayList<String>(Arrays.asList("a", "b"));

		@Override
		public boolean equals(Object obj) {
			Bean that = (Bean) obj;
			return name.equals(that.name) && number == that.number && when.equals(that.when) && tags.equals(that.tags);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, number, when, tags);
		}
	}

	@Test
	public void serializesACallersObjectToXmlAndBack() throws Exception {
		Bean bean = new Bean();
		// A non-ASCII letter and the characters <, & and > make the round trip cover escaping.
		bean.name = "caf\u00e9 <&>";
		String xml = ObjectSerializer.serialize(bean);
		// The field must appear as an element named after it.
		assertTrue(xml, xml.contains("<number>42</number>"));
		assertEquals(bean, ObjectSerializer.deserialize(xml));
		assertEquals(bean, ObjectSerializer.deserialize(ObjectSerializer.serializeAsDOM(bean)));
	}
}
