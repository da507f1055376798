/*
 * Checks that XslTransformer.getTransformer, given a stylesheet URI, keeps serving the compiled
 * stylesheet while the file's modification time is unchanged, and recompiles it once that time
 * moves. The test writes a text-output stylesheet, pins its date, transforms a fixed one-element
 * document and compares the output.
 */
package fr.evviria.uniform.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class XslTransformerTest {

	private static String transform(File xsl) throws Exception {
		StringWriter out = new StringWriter();
		XslTransformer.getTransformer(xsl.toURI().toString()).transform(
				new StreamSource(new StringReader("<a/>")), new StreamResult(out));
		return out.toString();
	}

	private static void write(File xsl, String text) throws Exception {
		Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'>" + text + "</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
	}

	@Test
	public void feuilleEnCacheRecompileeQuandLeFichierChange() throws Exception {
		File xsl = File.createTempFile("feuille", ".xsl");
		xsl.deleteOnExit();
		// Two minutes back, so date + 60000 is still in the past and one full minute away, well
		// above coarse file-system timestamp resolution.
		long date = System.currentTimeMillis() - 120000;
		write(xsl, "un");
		xsl.setLastModified(date);
		assertEquals("un", transform(xsl));
		// même date : la feuille compilée sert encore
		write(xsl, "deux");
		// Writing changed the date, so it is reset to the old value; the new content is ignored
		// and "un" is still produced.
		xsl.setLastModified(date);
		assertEquals("un", transform(xsl));
		xsl.setLastModified(date + 60000);
		assertEquals("deux", transform(xsl));
	}
}
