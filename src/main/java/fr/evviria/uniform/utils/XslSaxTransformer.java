package fr.evviria.uniform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Permet de faire une transformation d'un fichier XML unique à la suite en
 * utilisant différentes transformations xsl. Cela ne marche que si la premiere
 * transformation a comme entree un fichier xml.
 * 
 *  
 */
public class XslSaxTransformer {
	/**
	 * 
	 * Permet de faire une transformation d'un fichier XML unique à la suite en
	 * utilisant différentes transformations xsl. Cela ne marche que si la
	 * premiere transformation a comme entree un fichier xml.
	 * 
	 * @param stylesheets
	 *            Tableau contenant les url des fichiers xsl dans l'ordre comme
	 *            elles seront appliquée.
	 * @param saxInputSource
	 *            Document xml en entree.
	 * @param result
	 *            Le resultat de la transformation.
	 * @param parameters
	 *            Tableau associatif cle-valeur contenant les parametres à
	 *            passer à chaque transformation.
	 * @throws Exception
	 *             Toutes les erreurs lancees par les differents composants sont
	 *             relancées.
	 */
	public static void transform(String[] stylesheets,
			InputSource saxInputSource, StreamResult result,
			HashMap parameters) throws Exception

	{

		// Prends l'implementation d'un SAXTransformerFactory
		SAXTransformerFactory tf = ((SAXTransformerFactory) TransformerFactory
				.newInstance());

		// Les TransformerHandlers et les resulats pour chaque feuille de style
		TransformerHandler[] tfHandlers = new TransformerHandler[stylesheets.length];
		// results[i] is the output of stylesheet i: a SAXResult feeding handler i+1, or the
		// caller's result for the last stylesheet. An empty stylesheets array fails with an index
		// exception.
		Result[] results = new Result[stylesheets.length];

		// Construction des TransformHandlers et parametrage
		for (int i = 0; i < stylesheets.length; i++) {
			// Create a new TransformerHandler for each stylesheet
			tfHandlers[i] = tf
					.newTransformerHandler(new StreamSource(
							stylesheets[i]));

			// Every stylesheet receives the same parameters; keys and values must be Strings or
			// the cast fails. The encoding is set only inside this loop, so with an empty map each
			// stage keeps its default encoding.
			for (Object key : parameters.keySet()) {
				tfHandlers[i].getTransformer().setParameter((String) key,
						(String) parameters.get(key));
				tfHandlers[i].getTransformer().setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));		
			}

			if (i > 0)
				// All TransformerHandlers after the first one need a SAXResult
				// to set up the SAX stream.
				results[i - 1] = new SAXResult(tfHandlers[i]);
		}
		// The last stylesheet should output to the file
		results[stylesheets.length - 1] = result;

		// Connect the stream after the first stylesheet to the stream
		// after the second stylesheet and so on.
		for (int i = 0; i < stylesheets.length; i++)
			tfHandlers[i].setResult(results[i]);

		// Start the parsing with the first TransformHandler
		XMLReader reader = null;
        // Builds a namespace-aware reader that refuses external entities where the parser supports
        // these features; unsupported features are ignored.
        try {
            SAXParserFactory factory=SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // refuse external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            reader=factory.newSAXParser().getXMLReader();

        } catch (ParserConfigurationException ex) {
            throw new SAXException(ex);
        } catch (FactoryConfigurationError e) {
            throw new SAXException(e.toString());
        } catch (NoSuchMethodError e) {
        }
        if (reader==null) {
           // The fallback reader comes from the SAX default and does not get the namespace or
           // entity settings applied above.
           reader=XMLReaderFactory.createXMLReader();
        }		
		// Only the first handler is fed by the parser; the later ones receive events through the
		// chained SAXResults.
		reader.setContentHandler(tfHandlers[0]);
		reader.parse(saxInputSource);
	}
	
	/**
	 * Exemple d'appel de la transformation
	 */
	public static void main(String[] args)
	{
		try {
			HashMap p = new HashMap();
			p.put("p1", "p1");
			p.put("p2", "p2");

			transform(new String[] {"/xsl/test/FiltreXML.xsl","/xsl/test/FiltreHTML.xsl"}, new InputSource(new FileInputStream(new File("/xsl/test/TestFiltre.xml"))), new StreamResult(new FileOutputStream(new File("/xsl/test/Sortie.html"))),p);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
