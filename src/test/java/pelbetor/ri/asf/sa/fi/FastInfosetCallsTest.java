/*
 * Round-trips a small XML document through FastInfoSetTest's helpers: FastInfoset encoding and
 * decoding, XSLT applied to FastInfoset, to plain XML and to gzipped XML. Bad inputs are expected
 * to throw. Each test writes its inputs into a fresh temporary folder, and each call in turn
 * overwrites the one output file.
 */
package pelbetor.ri.asf.sa.fi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FastInfoset encode/decode, XSLT over FastInfoset, plain and gzipped XML.
 */
class FastInfosetCallsTest {

	@TempDir
	File tmp;

	/**
	 * The sample mixes a namespace prefix, an escaped ampersand and a comment, so the decode check
	 * covers each of them.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows xmlns:p=\"urn:p\">"
			+ "<row id=\"1\">a &amp; b</row><p:row id=\"2\">c<!-- note --></p:row></rows>";

	/**
	 * Text output that lists id=text; for every element with an id attribute, so one expected
	 * string serves all three transforms.
	 */
	private static final String XSLT = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//*[@id]\">"
			+ "<xsl:value-of select=\"@id\"/>=<xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>";

	private File file(String name, String text) throws Exception {
		File f = new File(tmp, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	void encodeDecodeTransformAndGzip() throws Exception {
		File xml = file("in.xml", XML), xsl = file("t.xsl", XSLT);
		File fi = new File(tmp, "in.fi"), out = new File(tmp, "out.xml"), gz = new File(tmp, "in.xml.gz");
		FastInfoSetTest fit = new FastInfoSetTest();

		fit.encode(xml, fi);
		// Encoding must produce a non-empty file that is smaller than the XML.
		assertTrue(fi.length() > 0 && fi.length() < xml.length());
		// namespaces, entities and comments come back
		fit.decode(fi, out);
		assertEquals(XML, read(out));

		fit.finftransform(fi, out, xsl);
		// The comment adds no text, and text output writes the ampersand unescaped, giving '1=a &
		// b;2=c;'.
		assertEquals("1=a & b;2=c;", read(out));
		fit.xmltransform(xml, out, xsl);
		assertEquals("1=a & b;2=c;", read(out));
		fit.xmlgzipcompress(xml, gz);
		// The gzip file written by xmlgzipcompress is the input of xmlgziptransform.
		fit.xmlgziptransform(gz, out, xsl);
		assertEquals("1=a & b;2=c;", read(out));
	}

	@Test
	void badInputsThrow() throws Exception {
		// The row element is never closed, so the document is not well-formed.
		File xml = file("bad.xml", "<rows><row></rows>"), xsl = file("t.xsl", XSLT), out = new File(tmp, "out");
		FastInfoSetTest fit = new FastInfoSetTest();
		assertThrows(Exception.class, () -> fit.encode(xml, new File(tmp, "bad.fi")));
		// plain XML is neither FastInfoset nor gzip
		assertThrows(Exception.class, () -> fit.decode(file("ok.xml", XML), out));
		assertThrows(Exception.class, () -> fit.xmlgziptransform(file("ok2.xml", XML), out, xsl));
	}
}
