/*
 * Converts XML files between text, Fast Infoset binary and gzip forms and runs XSLT stylesheets
 * over them, using SAX for parsing and the JAXP Transformer for output. The entry point runs a
 * round trip. encode parses a text XML file with a namespace-aware SAX parser and sends every
 * content and lexical event to a Fast Infoset serializer that writes the binary file. decode feeds
 * that binary file back through an identity transformer to get text XML. The other methods are
 * independent helpers that take file paths and keep no state between calls.
 */
package pelbetor.ri.asf.sa.fi;

import com.sun.xml.fastinfoset.sax.SAXDocumentSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jvnet.fastinfoset.FastInfosetSource;

public class FastInfoSetTest {

	
	public static void main(String[] args) throws Exception {
		FastInfoSetTest fit = new FastInfoSetTest();
		fit.test();
	}
	
	/**
	 * encode must run before decode, because decode reads the binary file that encode has just
	 * written.
	 */
	public void test() throws Exception {
		File xmlFile  	 = new File("C:/Development/XML/FastTable/1001.xml");
		File finfFile 	 = new File("C:/Development/XML/FastTable/1001.xml.fifo");
		File xmlOutFile  = new File("C:/Development/XML/FastTable/1001.xml_out.xml");
		System.out.println("Encoding " + xmlFile);
		encode(xmlFile, finfFile);
		System.out.println("Decoding " + finfFile);
		decode(finfFile, xmlOutFile); 
		System.out.println("Done.");
	}
	
	public void encode(File xmlFile, File finfFile) throws Exception {  
        try (InputStream xmlDocument = new FileInputStream(xmlFile);
        		OutputStream fiDocument = new FileOutputStream(finfFile)) {
        
	        SAXDocumentSerializer saxDocumentSerializer = new SAXDocumentSerializer();
	        saxDocumentSerializer.setOutputStream(fiDocument);
	        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	        // Namespace awareness is set so the serializer receives namespace URIs and prefixes
	        // rather than raw qualified names.
	        saxParserFactory.setNamespaceAware(true);
	        SAXParser saxParser = saxParserFactory.newSAXParser(); 
	        // The serializer is registered as the lexical handler as well as the content handler.
	        // This lets comments, CDATA sections and DTD events reach the binary output, which the
	        // content handler alone would not see.
	        saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", saxDocumentSerializer);
	        saxParser.parse(xmlDocument, saxDocumentSerializer);
        }
    }
	
	public void decode(File finfFile, File xmlFile) throws Exception {
		try (InputStream fiDocument  = new FileInputStream(finfFile);
				OutputStream xmlDocument = new FileOutputStream(xmlFile)) {
	        // A transformer built without a stylesheet copies its source unchanged, so this only
	        // turns the binary stream back into text XML.
	        Transformer tx = TransformerFactory.newInstance().newTransformer();
	        tx.transform(new FastInfosetSource(fiDocument), new StreamResult(xmlDocument));
		}
	}
	
	public void finftransform(File finfFile, File xmlFile, File xsltFile) throws Exception {
		try (InputStream fiDocument  = new FileInputStream(finfFile)) {
	        // Works like decode, except that a stylesheet shapes the output, so the Fast Infoset
	        // input goes straight through XSLT with no text XML step.
	        Transformer tx = TransformerFactory.newInstance().newTransformer(new StreamSource(xsltFile));
	        tx.transform(new FastInfosetSource(fiDocument), new StreamResult(xmlFile));
		}
	}
	
	public void xmltransform(File xmlInFile, File xmlOutFile, File xsltFile) throws Exception {
		try (InputStream xmlDocument = new FileInputStream(xmlInFile)) {
	        Transformer tx = TransformerFactory.newInstance().newTransformer(new StreamSource(xsltFile));
	        tx.transform(new StreamSource(xmlDocument), new StreamResult(xmlOutFile));
		}
	}
	
	public void xmlgzipcompress(File xmlInFile, File gzipOutFile) throws Exception {  
		InputStream xmlIn = new FileInputStream(xmlInFile);
		GZIPOutputStream gzipOut = new GZIPOutputStream(new FileOutputStream(gzipOutFile));
		// Copies in 1 KB chunks until read returns -1 at end of file. Each write passes only the
		// count actually read, so a last short chunk of, say, 300 bytes adds no stray bytes.
		byte[] buf = new byte[1024];
		int readBytes;
		while ((readBytes = xmlIn.read(buf)) != -1) {
			gzipOut.write(buf, 0, readBytes);
		}
		xmlIn.close();
		// Closing the gzip stream writes the gzip trailer; without it the output is not a complete
		// gzip file.
		gzipOut.close();
	}
	
	public void xmlgziptransform(File gzipInFile, File htmlOutFile, File xsltFile) throws Exception {
		// The gzip stream decompresses as it reads, so the stylesheet sees plain XML and no
		// temporary file is needed.
		try (InputStream gzipIn = new FileInputStream(gzipInFile);
				InputStream xmlDocument = new GZIPInputStream(gzipIn)) {
			Transformer tx = TransformerFactory.newInstance().newTransformer(new StreamSource(xsltFile));
	        tx.transform(new StreamSource(xmlDocument), new StreamResult(htmlOutFile));
		}
	}
	
}
