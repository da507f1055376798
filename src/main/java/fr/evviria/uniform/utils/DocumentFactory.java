/*
 * Builds DOM documents and parsers from a newly configured DocumentBuilderFactory on every call.
 * The factory is namespace-aware, not validating, and has external general and parameter entities
 * turned off. The parse overloads pass parser errors to the caller, while the newDocument methods
 * return null when an exception occurs.
 */
package fr.evviria.uniform.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentFactory {
	
	private DocumentBuilderFactory dbFactory;
	
	
	private DocumentFactory()
	{
		// dbFactory is assigned before the feature calls, so if the parser rejects a feature the
		// factory is still returned with the settings made so far.
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dbFactory.setValidating(false);
			// refuse external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e)
		{
		}		
	}
	
	public static Document newDocument()
	{
		try
		{
			return newDocumentFactory().newDocumentBuilder().newDocument();
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Deep-imports only the root element into a new document, so nodes outside the root are not
	 * copied; a null toCopy also ends in null.
	 */
	public static Document newDocument(Document toCopy)
	{
		try
		{
			Document newDocument=newDocument();
			newDocument.appendChild(newDocument.importNode(toCopy.getDocumentElement(), true));
			return newDocument;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * A new instance is built for each call, so a caller may change the returned factory without
	 * affecting other callers.
	 */
	public static DocumentBuilderFactory newDocumentFactory()
	{
		return new DocumentFactory().dbFactory;
	}

	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		return new DocumentFactory().dbFactory.newDocumentBuilder();
	}
	
	public static Document parse(InputStream is) throws ParserConfigurationException, SAXException, IOException
	{
		return newDocumentBuilder().parse(is);
	}
	
	public static Document parse(String uri) throws ParserConfigurationException, SAXException, IOException
	{
		return newDocumentBuilder().parse(uri);
	}
	
	public static Document parse(InputSource inputSource) throws ParserConfigurationException, SAXException, IOException
	{
		return newDocumentBuilder().parse(inputSource);
	}
}
