package fr.evviria.uniform.document.element;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.document.CDMDocumentIdentifierNotFoundException;
import fr.evviria.uniform.utils.XslTransformer;

import java.net.URL;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * Représente un dossier pédagogique (Program) complet dont l'élément CDM est
 * construit par la feuille de transformation filterProgram.
 */
public class CDMProgramComplet extends CDMProgram {

	/**
	 * Instancie un objet CDMProgramComplet à partir d'un XML passé en
	 * argument représentant l'ensemble des informations liées à un dossier
	 * d'étudiant dans une UA.
	 * 
	 * @param codAnu l'anne universitaire pour ce programme.
	 * @param oid est l'identifiant du Programcomplet.
	 * @param content est le XML représentant le ProgramComplet.
	 * @throws CDMDocumentException si un argument est null
	 * @throws CDMDocumentIdentifierNotFoundException si l'identifiant n'est pas
	 *             trouvé.
	 */
	public CDMProgramComplet(String codAnu, String oid, String content)
			throws CDMDocumentException, CDMDocumentIdentifierNotFoundException {
		// The parent constructor calls setAttribute through dynamic dispatch, so the override
		// below runs during super(). This class must not rely on its own fields being set at that
		// time.
		super(codAnu, oid, content);
	}

	public CDMProgramComplet(String codAnu, String oid, Document content)
			throws CDMDocumentException, CDMDocumentIdentifierNotFoundException {
		// Same as above: cdmElement is built by the filterProgram override during the parent
		// constructor.
		super(codAnu, oid, content);

	}

	/**
	 * Construit l'attribut cdmElement à partir d'un document DOM.
	 * <p>
	 * Cette méthode transforme le ProgramComplet par la xsl filterProgram en
	 * un autre Document plus allégé.
	 * 
	 * @param oid l'identifiant utilisé dans les messages d'erreur.
	 * @throws CDMDocumentException
	 * @throws CDMDocumentIdentifierNotFoundException
	 */
	@Override
	protected void setAttribute(String oid) throws CDMDocumentException,
			CDMDocumentIdentifierNotFoundException {

		// Must run first so that this.oid is set for the messages below and a document with no
		// identifier is rejected before the transform.
		setOid(oid);
		
		// The only difference from CDMProgram.setAttribute: filterProgram replaces slightCdm. The
		// error messages below still name slightCdm.
		URL xslUrl = getClass().getResource(UniformConfig.getFilterProgramXslPath());
		DOMSource xmlSource = new DOMSource(document);
		DOMResult result = new DOMResult();

		try {
			XslTransformer.getTransformer(xslUrl.toString()).transform(
					xmlSource, result);
		} catch (TransformerException e) {
			throw new CDMDocumentException(
					"Le Program ["
							+ this.oid
							+ " ] ne peut \ufffdtre transform\ufffd "
							+ "par slightCdm\n" + e.getMessage());
		}

		cdmElement = ((Document) result.getNode()).getDocumentElement();

		// A null root means filterProgram produced no element for this document.
		if (cdmElement == null)
			throw new CDMDocumentException("Le document program dont id="
					+ this.oid + " n'est pas conforme ou la xsl slightCdm["
					+ UniformConfig.getSlightCdmXslPath()
					+ "] n'est pas mis \ufffd jour");
	}

}
