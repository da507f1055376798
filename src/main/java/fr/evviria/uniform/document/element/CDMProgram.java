package fr.evviria.uniform.document.element;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.document.CDMDocumentFormatException;
import fr.evviria.uniform.document.CDMDocumentIdentifierNotFoundException;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.utils.DocumentFactory;
import fr.evviria.uniform.utils.XslSaxTransformer;
import fr.evviria.uniform.utils.XslTransformer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Représente un dossier pédagogique (Program) d'un étudiant dans
 * l'établissement pour une année universitaire donnée.
 * <p>
 * L'instance de cette classe est construite à partir d'un Document(DOM) ou d'un
 * String représentant l'ensemble des informations structurées d'un dossier
 * pédagogique sous un format XML.
 * <p>
 * Il peut mettre à jour le Document en lui appliquant des transformations XSLT
 * (une seule fois).
 * <p>
 * Le Document est transformé par la xsl slightCdm en un élément allégé au
 * format CDM, conservé dans l'attribut cdmElement.
 */
public class CDMProgram extends CDMDocumentElement {

	/**
	 * Only stored and returned. It takes no part in identification, which comes from the XPath in
	 * setOid.
	 */
	private String codAnu; // l'année universitaire pour ce program.

	/**
	 * Set by the first successful transformBy* call; later calls of either method then do nothing.
	 */
	private boolean isValidated = false;

	/**
	 * Instancie un objet CDMProgram à partir d'un String XML passé en
	 * argument représentant l'ensemble des informations liées à un dossier
	 * d'étudiant dans une UA. Un program est caractérisé par un oid qui doit
	 * être unique dans l'UA pour une année universitaire donnée(codAnu).
	 * 
	 * @param codAnu l'année universitaire du CDMProgram.
	 * @param oid l'identifiant du CDMProgram.
	 * @param content le XML représentant l'ensemble des informations liées
	 *            à un dossier d'étudiant dans une UA.
	 * @throws CDMDocumentException si un argument est null.
	 * @throws CDMDocumentIdentifierNotFoundException si l'identifiant n'est pas
	 *             trouvé.
	 * @see DocumentFactory
	 * @see CDMDocumentException
	 */
	public CDMProgram(String codAnu, String oid, String content)
			throws CDMDocumentException, CDMDocumentIdentifierNotFoundException {

		this.codAnu = codAnu;
		type = Uniform.PROGRAM;

		if (oid == null)
			throw new CDMDocumentException(
					"le id du Document CDM ne peut \ufffdtre null");
		if (content == null)
			throw new CDMDocumentException(
					"le Document CDM ne peut \ufffdtre null");
		if (codAnu == null)
			throw new CDMDocumentException(
					"l'ann\ufffde universitaire du Document CDM ne peut \ufffdtre null");

		// The argument names the program in the parse errors, until setAttribute reads the oid.
		this.oid = oid;
		// Parses content into document. A SAXException becomes a CDMDocumentFormatException.
		modify(content);
		// Runs on the parsed document, so oid and cdmElement come from the parsed content.
		// The oid argument is only used in error messages.
		setAttribute(oid);

	}

	/**
	 * Instancie un objet CDMProgram à partir d'un Document(DOM) passé en
	 * argument représentant l'ensemble des informations liées à un dossier
	 * d'étudiant dans une UA. Un program est caractérisé par un oid qui doit
	 * être unique dans l'UA pour une année universitaire donnée(codAnu).
	 * 
	 * @param codAnu l'année universitaire du CDMProgram.
	 * @param oid l'identifiant du CDMProgram.
	 * @param content le Document représentant l'ensemble des informations liées
	 *            à un dossier d'étudiant dans une UA.
	 * @throws CDMDocumentException si un argument est null.
	 * @throws CDMDocumentIdentifierNotFoundException si l'identifiant n'est pas
	 *             trouvé.
	 * @see DocumentFactory
	 * @see CDMDocumentException
	 */
	public CDMProgram(String codAnu, String oid, Document content)
			throws CDMDocumentException, CDMDocumentIdentifierNotFoundException {

		if (oid == null)
			throw new CDMDocumentException(
					"le id du Document CDM ne peut \ufffdtre null");
		if (content == null)
			throw new CDMDocumentException(
					"le Document CDM ne peut \ufffdtre null");
		if (codAnu == null)
			throw new CDMDocumentException(
					"l'ann\ufffde universitaire du Document CDM ne peut \ufffdtre null");

		this.codAnu = codAnu;
		type = Uniform.PROGRAM;
		// Copies content so later XSL rewrites replace this object's document without touching the
		// caller's DOM.
		document = DocumentFactory.newDocument(content);
		// setAttribute is overridden in CDMProgramComplet, so that subclass builds cdmElement with
		// filterProgram instead.
		setAttribute(oid);
	}

	/**
	 * Modifie le Document DOM représentant le program.
	 * 
	 * @param content le XML représentant le Program.
	 * @throws CDMDocumentException si le Document est non conforme(ie n'est pas
	 *        un XML).
	 */
	private void modify(String content) throws CDMDocumentException {

		try {
			StringReader inputStream = new StringReader(content);

			// Replaces document completely; cdmElement is not rebuilt here.
			document = DocumentFactory.parse(new InputSource(inputStream));
			inputStream.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			throw new CDMDocumentFormatException(
					"SAXException: Le format du document CDM [" + getOid()
							+ " ]est non valide\n" + e.getMessage());
		} catch (IOException e) {
			throw new CDMDocumentException(
					"IOException: Erreur d'initialisation du program id="
							+ getOid() + "\n" + e.getMessage());
		}
	}


	/**
	 * The argument oid only feeds error messages; the stored oid is the value of the node found by
	 * the configured XPath.
	 */
	protected void setOid(String oid) throws CDMDocumentException,
			CDMDocumentIdentifierNotFoundException {
		// Il s'agit de trouver l'attribut identifiant fonctionnelle dans
		// le document DOM courant. L'attribut est precise dans
		// SearchEngineConfig#getXPathIdentFolder.
		try {
			Node node = XPathAPI.selectSingleNode(document, SearchEngineConfig
					.getXPathIdentFolder());

			// Null means the XPath matched nothing: either the document has no identifier or the
			// configured path is wrong.
			if (node == null)
				throw new CDMDocumentIdentifierNotFoundException(
						"Le document program(dossier) dont id=" + oid
								+ "\nn'a pas d'identifiant ou "
								+ "l'attribut identFolder["
								+ SearchEngineConfig.getXPathIdentFolder()
								+ "] n'est pas bien renseign\ufffd dans le fichier "
								+ "de configuration du moteur de recherche");

			this.oid = node.getNodeValue();
			// An identifier made only of whitespace counts as missing. Example: " " fails, "A1"
			// passes.
			if (this.oid.trim().equals(""))
				throw new CDMDocumentIdentifierNotFoundException(
						"Le document program dont id=" + oid
								+ " a un identifiant vide");
		} catch (TransformerException e) {
			throw new CDMDocumentFormatException(
					"Le document program dont id=" + oid
							+ " n'est pas conforme " + e.getMessage());
		}

	}

	/**
	 * Construit l'attribut cdmElement à partir d'un document DOM.
	 * <p>
	 * Cette méthode transforme le Document par la xsl slightCdm en un autre
	 * plus allégé.
	 * @param oid l'identifiant utilisé dans les messages d'erreur.
	 * @throws CDMDocumentException
	 * @throws CDMDocumentIdentifierNotFoundException
	 */
	protected void setAttribute(String oid) throws CDMDocumentException,
			CDMDocumentIdentifierNotFoundException {

		// Must run first so that this.oid is set for the error messages below and an unidentified
		// document stops before the transform.
		setOid(oid);

		URL xslUrl = getClass().getResource(
				UniformConfig.getSlightCdmXslPath());
		DOMSource xmlSource = new DOMSource(document);
		// No target node is given, so the transformer creates a new Document for the output.
		DOMResult result = new DOMResult();

		try {
			XslTransformer.getTransformer(xslUrl.toString()).transform(
					xmlSource, result);
		} catch (TransformerException e) {
			throw new CDMDocumentException(
					"Le Program [" + this.oid + " ] ne peut \ufffdtre transform\ufffd "
							+ "par slightCdm\n" + e.getMessage());
		}

		cdmElement = ((Document) result.getNode()).getDocumentElement();

		// A null root means the stylesheet produced no element at all for this input.
		if (cdmElement == null)
			throw new CDMDocumentException("Le document program dont id="
					+ this.oid + " n'est pas conforme ou la xsl slightCdm["
					+ UniformConfig.getSlightCdmXslPath()
					+ "] n'est pas mis \ufffd jour");
	}

	/**
	 * Applique la feuille de transformation XSLT au program.
	 * <p>
	 * La transformation n'est appliquée qu'une seule fois.
	 * @param transformer la feuille de trasnformation XSLT.
	 */
	public void transformByTransformer(Transformer transformer)
			throws CDMDocumentException {

		// Guard that makes the transformation apply only once, whichever of the two transformBy*
		// methods runs first.
		if (isValidated)
			return;

		DOMSource xmlSource = new DOMSource(document);
		DOMResult result = new DOMResult();

		try {
			transformer.transform(xmlSource, result);
		} catch (TransformerException e) {
			throw new CDMDocumentException(
					"Le Program ["
							+ oid
							+ " ] ne peut \ufffdtre transform\ufffd\n"
							+ e.getMessage());
		}

		// Only document is replaced; cdmElement still holds the fragment built earlier by
		// setAttribute.
		document = (Document) result.getNode();
		// Set only after success, so a failed transform can be retried.
		isValidated = true;
	}

	/**
	 * Applique la listes des feuilles de transformations XSLT fournies par les
	 * tableaux path et parametersList au progran. La transformation n'est
	 * appliquée qu'une seule fois.
	 * 
	 * @param path l'URL des feuilles de transformations XSLT.
	 * @param parametersList les paramétres correspondant aux feuilles de
	 *            transformation.
	 * @throws CDMDocumentException
	 */
	public void transformBySaxTransformer(String[] path, HashMap parametersList)
			throws CDMDocumentException {

		if (isValidated)
			return;

		// The stylesheets work on a serialized copy; the result is parsed back into a new DOM by
		// modify.
		java.io.Reader reader = new StringReader(getString());
		InputSource xmlSource = new InputSource(reader);
		StreamResult result = new StreamResult(new StringWriter());

		try {
			// Any failure in the stylesheet chain is wrapped into a CDMDocumentException carrying
			// the oid.
			XslSaxTransformer.transform(path, xmlSource, result, parametersList);
		} catch (Exception e) {
			throw new CDMDocumentException(
					"Le Program ["
							+ oid
							+ " ] ne peut \ufffdtre transform\ufffd\n"
							+ e.getMessage());
		}

		// A result that is not well-formed XML raises CDMDocumentFormatException and leaves
		// isValidated false.
		modify(result.getWriter().toString());
		isValidated = true;

	}

	/**
	 * Retourne l'année universitaire de ce Program.
	 * 
	 * @return L'annne universitaire liée à ce Program.
	 */
	public String getCodAnu() {
		return this.codAnu;
	}


	/**
	 * Retourne le Node CDM de ce Program.
	 * 
	 * @return Node contenant les élèments CDM du Program.
	 */
	@Override
	public Node getCdmElement() throws CDMDocumentException {

		return cdmElement;
	}

	/**
	 * Ajoute les méta-données au document de ce program, à l'emplacement
	 * des méta-données.
	 * 
	 * @param metaData Document XML représentant les méta-données à
	 *            ajouter à la liste existante.
	 */
	public void addMetaData(Document metaData) {
		if (metaData == null)
			return;
		try {
			// The node selected by the metadata XPath in document must exist; the metadata root is
			// imported and appended as its last child.
			XPathAPI.selectSingleNode(document, UniformConfig
					.getMetaDataLocationXPath()).appendChild(
					document.importNode(metaData.getDocumentElement(), true));
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}

}
