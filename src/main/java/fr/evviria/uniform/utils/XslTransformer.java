/*
 * Compiles each XSLT stylesheet into Templates once per URI and keeps them in a shared static map.
 * Each call hands out a new Transformer built from those Templates, so parameters set on one
 * transformer do not reach the others.
 */
package fr.evviria.uniform.utils;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XslTransformer {
	
	private static Map CACHE = new Hashtable();
	
	public static Transformer getTransformer(String xslFileUri ) throws TransformerConfigurationException
	{
	    TemplateWrapper tw = (TemplateWrapper) CACHE.get(xslFileUri);
	    
		// Recompiles when nothing is cached or the wrapper reports itself stale, and the fresh
		// wrapper replaces the old entry.
		if (tw == null || tw.isStale()) 
		{
			Templates templates = TransformerFactory.newInstance().newTemplates(new StreamSource(xslFileUri));
			tw = new TemplateWrapper(templates,xslFileUri);
			CACHE.put(xslFileUri, tw);
		} 
		return tw.getStylesheet().newTransformer();
		
	}
	public static Transformer getTransformer() throws TransformerConfigurationException
	{
		return TransformerFactory.newInstance().newTransformer();
	}
}
