/*
 * Renders a DOM document to a PDF file by running it through an XSLT transformer whose output
 * feeds Apache FOP. The transformer is either supplied by the caller or compiled from a classpath
 * stylesheet through XslTransformer, with the application location set as a parameter. createPdf
 * then reuses that one transformer for every file it writes.
 */
package fr.evviria.uniform.utils;

import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.stats.LogUniform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.w3c.dom.Document;

public class PdfTransformer {
	private static final LogUniform logUniform = new LogUniform(PdfTransformer.class.getName());
	private FopFactory fopFactory ;
	private Transformer transformer;
	
	
	public PdfTransformer(Transformer transformer) {	
		fopFactory=FopFactory.newInstance();
		this.transformer = transformer;
	}
	
	/**
	 * A FOP factory error is only logged; a stylesheet that does not compile is thrown. The resource
	 * lookup throws NullPointerException when xslLocation is not on the classpath.
	 */
	public PdfTransformer (String xslLocation, String appLocation) throws TransformerConfigurationException {
		try {
			fopFactory=FopFactory.newInstance();
		}catch (Throwable th) {
			logUniform.error("Exception",th.toString());
		}
		try {
			transformer = XslTransformer.getTransformer(getClass().getResource(xslLocation).toString());
			transformer.setParameter(Uniform.APP_CONTEXT, appLocation);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Sets the id parameter, replaces any existing file at outputFile, and streams the XSLT output
	 * as SAX events into FOP's handler, which writes the PDF bytes. A FOP error comes back as a
	 * TransformerException that carries only the message text. Parameters set here stay on the
	 * shared transformer for later calls.
	 */
	public void createPdf(String outputFile,Document doc, String id) throws TransformerException, IOException {
		OutputStream out = null;
		try {
			transformer.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_IDENT,id);  
			File pdf = new File(outputFile);
		    if (pdf.exists())
		    	pdf.delete();
		    	
		    out = new FileOutputStream(pdf);
		    // Closing the buffered wrapper in finally flushes it and closes the file stream
		    // beneath it.
		    out = new BufferedOutputStream(out);
		    
		    FOUserAgent foUserAgent= fopFactory.newFOUserAgent();
		    Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);

		    SAXResult res = new SAXResult(fop.getDefaultHandler());
	        DOMSource sourceDoc = new DOMSource(doc);
			transformer.transform(sourceDoc, res);
		} catch (FOPException e) {
			throw new TransformerException(e.toString());
		} finally {
			// closed on failure too, so the file is not left open
			if (out != null)
				out.close();
		}

	}
	public Transformer getTransformer()
	{
		return transformer;
	}
	public void setTransformer(Transformer transformer)
	{
		this.transformer=transformer;
	}

}
