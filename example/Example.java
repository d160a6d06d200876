/*
 * Runs several of the library's utilities on values it builds itself and prints each result:
 * string joining, date parsing and formatting, interval formatting, a byte store with its digest,
 * an encrypt and decrypt round trip, and XML parsing, appending and an XPath count. The steps
 * share no state. The store is the only one with an order: it is written, then its input stream is
 * read for the digest, and only then is it disposed.
 */
import com.pelvatec.util.StringUtil;
import com.pelvatec.util.dates.DateUtil;
import com.pelvatec.util.io.HybridStoreOutputStream;
import com.pelvatec.util.io.IOUtil;
import com.pelvatec.util.performance.Interval;
import com.pelvatec.util.performance.Precision;
import com.pelvatec.util.security.CryptoUtil;
import com.pelvatec.util.xml.DOMUtil;
import com.pelvatec.util.xml.XPathUtil;

import org.w3c.dom.Document;

/** Calls a few of the library's classes on data it makes and prints what they return. */
public class Example {
	public static void main(String[] args) throws Exception {
		// The null and empty elements are left out, so this prints "a,b", the same result UtilTest
		// asserts.
		System.out.println("join: " + StringUtil.join(new String[] {"a", null, "", "b"}, ","));
		System.out.println("date: " + DateUtil.format(DateUtil.parseDateTime("2020-01-31+0100")));
		// The value is 1 h, 2 min, 3 s, 4 ms, 5 µs and 6 ns; at microsecond precision the last
		// three nanoseconds are rounded away.
		System.out.println("interval: " + Interval.format(3723004005006L, Precision.MICROSECONDS));

		HybridStoreOutputStream store = new HybridStoreOutputStream();
		store.write("hello, store".getBytes("UTF-8"));
		System.out.println("store: " + store.size() + " bytes, SHA-1 " + IOUtil.digestAsBase64(store.getInputStream()));
		store.dispose();

		String secret = CryptoUtil.encrypt("clear text");
		System.out.println("crypto: " + secret + " -> " + CryptoUtil.decrypt(secret));

		// The document uses prefix n and the query uses p, but both are bound to the same
		// namespace URI, so the query counts both n:i elements and prints 2.
		Document doc = DOMUtil.getDocument("<r xmlns:n=\"urn:n\"><n:i/><n:i/></r>");
		DOMUtil.appendChild(doc, "<added/>");
		System.out.println("xml: " + DOMUtil.toXml(doc) + ", n:i count "
				+ XPathUtil.selectNodes(doc, "//p:i", XPathUtil.namespace("p", "urn:n")).size());
	}
}
