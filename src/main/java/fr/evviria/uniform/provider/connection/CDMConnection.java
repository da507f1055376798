package fr.evviria.uniform.provider.connection;

import fr.evviria.uniform.ant.Emulator;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.document.CDMDocumentIdentifierNotFoundException;
import fr.evviria.uniform.document.CDMDocumentNotFoundException;
import fr.evviria.uniform.document.element.CDMConstants;
import fr.evviria.uniform.document.element.CDMDocumentElement;
import fr.evviria.uniform.document.element.CDMOrgUnit;
import fr.evviria.uniform.document.element.CDMProgram;
import fr.evviria.uniform.document.element.CDMProgramComplet;
import fr.evviria.uniform.lucene.index.CdmlLuceneIndexer;
import fr.evviria.uniform.lucene.search.Cache;
import fr.evviria.uniform.lucene.search.CacheCatalogs;
import fr.evviria.uniform.servlets.CataServlet;
import fr.evviria.uniform.stats.LogUniform;
import fr.evviria.uniform.utils.DocumentFactory;
import fr.evviria.uniform.utils.PdfTransformer;
import fr.evviria.uniform.utils.UtilsFile;
import fr.evviria.uniform.utils.XslTransformer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <b>Description :
 * <p>
 * </p>
 * </b> Cette classe definit l'ensemble des methodes d'acces a la base.<br>
 * Elle peut etre utilisee par toutes les classes d'acces a la base necessitant
 * de traiter des documents de type CDM et Oai.
 */
public class CDMConnection {

	/**
	 * Logger du framework.
	 * 
	 * @see {@link LogUniform}
	 */
	private static final LogUniform logUniform = new LogUniform(CataServlet.class.getName());

	/**
	 * Verou d'acces a la base.
	 */
	private static final String accessLock = "verou d acces a la base";

	/**
	 * Mode de la classe.
	 * 
	 * @see {@link CDMConnection#setMode(String)}
	 * @see {@link CDMConnection#getMode()}
	 */
	private String mode = "";

	/**
	 * Test d'autorisation d'acces a la base.
	 * 
	 * @see {@link CDMConnection#CDMConnection(String, String)}
	 */
	private boolean authorized = false;

	/**
	 * verifie que l'acces a la base est autorise.
	 * 
	 * @param login
	 *            login de connexion fourni
	 * @param pass
	 *            password de connexion fourni
	 * @throws CDMConnectionException
	 *             la base n'est pas formee correctement, ou le login et
	 *             password ne sont pas corrects
	 */
	public CDMConnection(String login, String pass) throws CDMConnectionException {

		// Verification de mot de passe
		if (!UniformConfig.getLogin().equals(login.trim()) || !UniformConfig.getPass().equals(pass.trim())) {
			// The login that was supplied is logged, but the password is not.
			logUniform.warn("new CDMConnection()", "login(" + login + ") ou password incorrect");
			throw new CDMConnectionException("login ou password incorrect");
		}

		// Verification de structure de base de donnees
		if (!new File(UniformConfig.getBasePath()).exists())
			throw new CDMConnectionException("La base CDM est introuvable sur le chemin ["
					+ UniformConfig.getBasePath() + "]");
		// Every base directory must already exist. prepareDB creates them.
		if (!new File(UniformConfig.getDocumentsDir()).exists())
			throw new CDMConnectionException("La base CDM est mal preparee");
		if (!new File(UniformConfig.getPdfDir()).exists())
			throw new CDMConnectionException("La base CDM est mal preparee");
		if (!new File(UniformConfig.getIndexDir()).exists())
			throw new CDMConnectionException("La base CDM est mal preparee");
		if (!new File(UniformConfig.getOaiDir()).exists())
			throw new CDMConnectionException("La base CDM est mal preparee");

		// Autorisation d'acces a la base
		authorized = true;
	}

	/**
	 * verifie que l'acces a la base est autorise.
	 * 
	 * @throws CDMConnectionException
	 *             la base n'est pas formee correctement
	 */
	public CDMConnection() throws CDMConnectionException {
		// The configured credentials are passed back in, so this constructor only checks the base
		// layout.
		this(UniformConfig.getLogin(), UniformConfig.getPass());
	}

	/**
	 * Cette methode stocke un document Program dans la base et met a jour son
	 * index.
	 * <ul>
	 * Permet de manipuler :
	 * <li>Cdm documents</li>
	 * <li>pdf documents</li>
	 * <li>L'index et ses icoherences</li>
	 * <li>Les fichier oai et ses icoherences</li>
	 * </ul>
	 * 
	 * @param program
	 *            le document Program a stocker
	 * @param mode
	 *            le mode d'execution (par exemple "batch")
	 * @param kind
	 *            le type de stockage : "import", "pdf" ou "oai"
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors du stockage du document
	 */
	public void storeProgram(CDMProgram program, String mode, String kind) throws CDMConnectionException, Exception {

		// The mode is stored on the instance and read again by deleteOaiRecord through getMode. It
		// is set before deleteProgram, which then overwrites it with "batch".
		setMode(mode);
		// The search caches are reset before the base changes, and outside the lock, so a concurrent
		// reader may still refill them with the old state.
		Cache.getCache().reset();
		CacheCatalogs.getCache().reset();

		// The static lock is shared by every CDMConnection instance, so all base operations in
		// this JVM are serialised. deleteProgram and the other methods called inside take the same
		// lock again, which Java monitors allow for the same thread.
		synchronized (accessLock) {

			// On import, any earlier copy of the program is removed first, so that its OAI records,
			// pdfs and index entry do not outlive the new version; the "pdf" and "oai" kinds keep the
			// stored document they are rebuilt from. A failure here only means there was nothing to
			// delete, so storing goes on.
			if (Uniform.IMPORT.equals(kind))
			try {
				deleteProgram(program.getCodAnu(), program.getOid());
			} catch (Exception e) {
				if (Uniform.BATCH.equals(mode))
					System.out.println("Pas de program id=" + program.getOid() + "codAnu=" + program.getCodAnu());
			}

			// Authorization is checked only after the delete attempt. deleteProgram checks it
			// again and throws, and that exception is swallowed above.
			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// Prepare le repertoire des documents
			String docDirectory = UniformConfig.getDocumentsDir();
			if (!new File(docDirectory).exists())
				throw new CDMConnectionException("La base CDM est mal preparee");
			// Prepare le repertoire a l'annee universitaire
			File documentanuDirectory = inBaseDir(docDirectory, docDirectory + "/" + program.getCodAnu());
			if (!documentanuDirectory.exists())
				documentanuDirectory.mkdir();

			// ////////////////////////
			// stockage des documents
			// ///////////////////////
			Transformer transformer;
			// kind selects the steps: "import" writes the xml, the pdfs, the index and OAI; "pdf"
			// only the pdfs; "oai" only the OAI records. Any other value only creates the year
			// directory.
			if (Uniform.IMPORT.equals(kind)) {
				// instanciation de l'objet file
				String docPath = documentanuDirectory.getPath() + "/" + program.getOid() + ".xml";
				File docFile = inBaseDir(docDirectory, docPath);
				// retrait d'un eventuel document de l'index
				if (docFile.exists())
					try {
						new CdmlLuceneIndexer().removeDocument(program.getOid(), program.getCodAnu());
					} catch (Exception e) {
						e.printStackTrace();
						// permet de tolerer des incoherences mineurs de l'index
						// (ex: il n'existe pas)
					}
				// transformer
				transformer = null;
				try {
					transformer = XslTransformer.getTransformer();
				} catch (TransformerConfigurationException tce) {
					throw new CDMConnectionException("Stockage impossible du document " + program.getOid()
							+ tce.getMessage());
				}
				// The output encoding follows the JVM default, so the files written depend on the
				// platform running the import.
				transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
				// source xml
				DOMSource domSource = new DOMSource(program.getDocument());
				// permet d'indiquer ou ranger le document (record)
				StreamResult streamResult = null;

				// creation du document (fichier)
				FileOutputStream fileWriter = null;
				try {
					fileWriter = new FileOutputStream(docFile);
					streamResult = new StreamResult(fileWriter);
				} catch (FileNotFoundException fnfe) {
					throw new CDMConnectionException("Stockage impossible du document " + program.getOid()
							+ fnfe.getMessage());
				}

				try {
					// ecriture dans le fichier!
					transformer.transform(domSource, streamResult);
					// checker la creation du fichier
					docFile.createNewFile();
					// fermeture du fichier
					fileWriter.close();
				} catch (TransformerException te) {
					throw new CDMConnectionException("Stockage impossible du document " + program.getOid() + "\n"
							+ te.getMessage());
				} catch (IOException ioe) {
					throw new CDMConnectionException("Stockage impossible du document " + program.getOid()
							+ ioe.getMessage());
				} finally {
					closeQuietly(fileWriter);
				}
			}

			// ////////////////////////
			// stockage des pdf
			// ////////////////////////
			if (Uniform.PDF.equals(kind) || Uniform.IMPORT.equals(kind)) {

				// prepare le repertoire des documents pdf
				String pdfDir = UniformConfig.getPdfDir();
				if (!new File(pdfDir).exists())
					throw new CDMConnectionException("La base CDM est mal preparee");
				File pdfCodAnuDir = inBaseDir(pdfDir, pdfDir + "/" + program.getCodAnu());
				if (!pdfCodAnuDir.exists())
					pdfCodAnuDir.mkdir();

				try {
					// retrouver la xsl au travers du package
					// ExtractProgram!
					URL urlXsl = Emulator.class.getResource(UniformConfig.getExtractProgramXslPath());
					if (urlXsl == null) {
						throw new CDMConnectionException("La xsl extractProgram["
								+ UniformConfig.getExtractProgramXslPath() + "] est introuvable");
					}
					transformer = XslTransformer.getTransformer(urlXsl.toString());

					// verifier si la xsl cdm2pdf est introuvable -> ce qui
					// indique un probleme
					// The cdm2pdf xsl is only checked for being present here. PdfTransformer
					// receives the configured path, not this URL.
					if (Emulator.class.getResource(UniformConfig.getCdmToPdfPath()) == null)
						throw new CDMConnectionException("La xsl cdm2pdf[" + UniformConfig.getCdmToPdfPath()
								+ "] est introuvable");
					String mention2pdf = UniformConfig.getUniformConfigBean().getXslConfig().getMention();
					PdfTransformer pdfTransformer = new PdfTransformer(UniformConfig.getCdmToPdfPath(), UniformConfig.getAppContextPath());
					String pdfProgramPath = inBaseDir(pdfDir, pdfCodAnuDir.getPath() + "/" + program.getOid() + ".pdf").getPath();
					try {
						// A mention pdf is produced when the setting is "y" or equals the current
						// mode. For example, "batch" builds pdfs only during batch runs.
						if ((Uniform.YES.equals(mention2pdf) || mode.equals(mention2pdf)))
						pdfTransformer.createPdf(pdfProgramPath, program.getDocument(), program.getOid());
					} catch (TransformerException te) {
						throw new CDMConnectionException("Le document pdf de la formation " + program.getOid()
								+ " ne peut etre cree" + program.getOid() + "\n" + te.getMessage());
					} catch (IOException ioe) {
						throw new CDMConnectionException("Le document pdf de la formation " + program.getOid()
								+ " ne peut etre cree" + program.getOid() + "\n" + ioe.getMessage());
					}

					// The per-program directory holds the course and parcours pdfs. It is emptied
					// and recreated on every store, so pdfs of removed courses do not stay behind.
					File pdfProgramDir = inBaseDir(pdfDir, pdfCodAnuDir.getPath() + "/" + program.getOid());

					// detruire le repertoire surtout s'il contient des fichiers
					UtilsFile.deleteDirectory(pdfProgramDir);
					
					String elp2pdf = UniformConfig.getUniformConfigBean().getXslConfig().getElp();
					String parc2pdf = UniformConfig.getUniformConfigBean().getXslConfig().getParcours();
					
					// The directory is created unless both settings are "n". Values other than
					// "y", "n" or the mode create the directories but produce no pdfs.
					if (!Uniform.NO.equals(elp2pdf) || !Uniform.NO.equals(parc2pdf))
						pdfProgramDir.mkdir();
					
					File pdfCoursDir = new File(pdfProgramDir.getPath() + Uniform.COURSES);
					
					if (!Uniform.NO.equals(elp2pdf))
						pdfCoursDir.mkdir();
					
					if (Uniform.YES.equals(elp2pdf) || mode.equals(elp2pdf))
					createPdf(transformer, pdfTransformer, "extractCourseIDs", pdfCoursDir, program.getDocument(), mode);

					File pdfParcoursDir = new File(pdfProgramDir.getPath() + Uniform.PARCOURS);
					
					if (!Uniform.NO.equals(parc2pdf))
					pdfParcoursDir.mkdir();
					
					if ((Uniform.YES.equals(parc2pdf) || mode.equals(parc2pdf)))
					createPdf(transformer, pdfTransformer, "extractParcoursIDs", pdfParcoursDir, program.getDocument(), mode);
				} catch (Exception e) {
					e.printStackTrace();
					throw new CDMConnectionException("Stockage impossible du record " + program.getOid() + e.getMessage());
				}
			}

			// ///////////////////////////
			// instanciation de l'index
			// //////////////////////////
			if (Uniform.IMPORT.equals(kind)) {
				CdmlLuceneIndexer indexer;
				try {
					indexer = new CdmlLuceneIndexer();
					// Indexing runs after the xml has been written. If it fails, the xml file
					// stays in the base but the program is missing from the index.
					indexer.indexDocument(program.getDocument(), false, program.getCodAnu());
				} catch (Exception e) {
					throw new CDMConnectionException("Le stockage du document [ " + program.getOid()
							+ " ] a echoue\nProbl\ufffdme d'indexation\n" + e);
				}
			}

			// //////////////
			// Stockage OAI
			// //////////////
			if (Uniform.OAI.equals(kind) || Uniform.IMPORT.equals(kind)) {

				// instanciation de l'objet file
				String oaiDirectory = UniformConfig.getOaiDir();

				File oaiCodAnuDirectory = inBaseDir(oaiDirectory, oaiDirectory + "/" + program.getCodAnu());
				if (!oaiCodAnuDirectory.exists())
					oaiCodAnuDirectory.mkdir();

				try {

					// retrouver la xsl au travers du package ExtractProgram!
					URL urlXsl = Emulator.class.getResource(UniformConfig.getExtractProgramXslPath());
					if (urlXsl == null) {
						throw new CDMConnectionException("La xsl extractProgram["
								+ UniformConfig.getExtractProgramXslPath() + "] est introuvable");
					}
					transformer = XslTransformer.getTransformer(urlXsl.toString());

					// Prepare le document XML resultat de la transformation
					Document resultDocument = DocumentFactory.newDocument();

					DOMResult result = new DOMResult(resultDocument);
					DOMSource source = new DOMSource(program.getDocument());

					// The extraction xsl with cmd "extractOaiIDs" returns /IDs/ID. Each ID becomes
					// one OAI record file named after it under the year directory.
					transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
					// passage du referentiel constant en parametre
					transformer.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/"
							+ UniformConfig.getConstantsOid());
					// passage du cmd en parametre
					transformer.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_CMD, "extractOaiIDs");

					transformer.transform(source, result);

					// recuperation de la liste des ids de codediplome de la
					// variable resultDocument
					NodeList nodeList = XPathAPI.selectNodeList(resultDocument, "/IDs/ID");
					int count = nodeList.getLength();

					for (int index = 1; index <= count; ++index) {

						String nomCodediplome = ((Element) nodeList.item(index - 1)).getTextContent();
						nomCodediplome = nomCodediplome.trim();
						// instanciation de l'objet file
						File oaiFile = inBaseDir(oaiDirectory, oaiCodAnuDirectory.getPath() + "/" + nomCodediplome + ".xml");

						// retrouver la CDMTOOAI au travers du package
						URL urlXslCDM2OAI = getClass().getResource(UniformConfig.getCdmToOaiXslPath());
						if (urlXslCDM2OAI == null) {
							throw new CDMConnectionException("La xsl CdmToOai["
									+ UniformConfig.getCdmToOaiXslPath() + "] est introuvable");
						}

						try {
							transformer = XslTransformer.getTransformer(urlXslCDM2OAI.toString());
							if (Uniform.BATCH.equals(mode))
								System.out.println("Creation d'un enregistrement oai id=" + nomCodediplome);
						} catch (TransformerConfigurationException tce) {
							throw new CDMConnectionException("Stockage impossible du record " + nomCodediplome + " 1 "
									+ tce.getMessage());
						}
						transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
						// source xml
						DOMSource domSource = new DOMSource(program.getDocument());

						// permet d'indiquer ou ranger le document (record)
						StreamResult streamResult = null;

						// creation du document (fichier)
						FileOutputStream fileWriter = null;
						try {
							fileWriter = new FileOutputStream(oaiFile);
							streamResult = new StreamResult(fileWriter);
						} catch (FileNotFoundException fnfe) {
							throw new CDMConnectionException("Stockage impossible du record " + nomCodediplome + " 2 "
									+ fnfe.getMessage());
						}

						try {

							SimpleDateFormat formater = new SimpleDateFormat();
							// The date is formatted in the JVM default time zone but carries a
							// literal 'Z'. It is correct as UTC only when the JVM runs in UTC.
							formater.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

							// passage du referentiel constant en parametre
							transformer.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/"
									+ UniformConfig.getConstantsOid());
							// passage de l'oid en parametre
							transformer.setParameter(Uniform.PARAM_CDM2OAI_OID, nomCodediplome);
							// passage du type du repertoire en parametre
							transformer.setParameter(Uniform.PARAM_CDM2OAI_TYPE, Uniform.OAI_PROGRAM_TYPE);
							// passage du type du date de creation
							transformer.setParameter(Uniform.PARAM_CDM2OAI_DATESTAMP, formater.format(new Date()));
							// passage du code annuel en parametre
							transformer.setParameter(Uniform.PARAM_CDM2OAI_CODANU, program.getCodAnu());
							// passage de l'url du site en parametre
							transformer.setParameter(Uniform.SITE_URL, UniformConfig.getSiteUrl());
							// ecriture dans le fichier!
							transformer.transform(domSource, streamResult);
							// checker la creation du fichier
							oaiFile.createNewFile();
							// fermeture du fichier
							fileWriter.close();
						} catch (TransformerException te) {
							te.printStackTrace();
							throw new CDMConnectionException("Stockage impossible du record " + nomCodediplome + "\n"
									+ te.getMessage());
						} catch (IOException ioe) {
							ioe.printStackTrace();
							throw new CDMConnectionException("Stockage impossible du record " + program.getOid()
									+ ioe.getMessage());
						} finally {
							closeQuietly(fileWriter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new CDMConnectionException("Stockage impossible du record " + program.getOid() + e.getMessage());
				}
			}
		}
	}

	/**
	 * Runs the extraction xsl with cmd to list IDs from /IDs/ID, then writes one pdf per id into
	 * pdfProgramDir, named id.pdf. With no IDs it writes nothing.
	 */
	private void createPdf(Transformer transformer, PdfTransformer pdfTransformer, String cmd,
			File pdfProgramDir, Document document, String mode) throws Exception {

		// This changes the mode of the whole connection, not just this call.
		setMode(mode);

		// Prepare le document XML resultat de la transformation
		Document resultDocument = DocumentFactory.newDocument();

		DOMResult result = new DOMResult(resultDocument);
		DOMSource source = new DOMSource(document);

		transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
		// passage du referentiel constant en parametre
		transformer.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/"
				+ UniformConfig.getConstantsOid());
		// passage du cmd en parametre
		transformer.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_CMD, cmd);

		transformer.transform(source, result);

		// Recuperation de la liste des ids de codediplome de la variable
		NodeList nodeList = XPathAPI.selectNodeList(resultDocument, "/IDs/ID");
		int count = nodeList.getLength();

		for (int index = 1; index <= count; ++index) {

			String oid = ((Element) nodeList.item(index - 1)).getTextContent();
			oid = oid.trim();

			// inBaseDir is given pdfProgramDir as the base, which stops an id from leaving the
			// program directory.
			String pdfFilePath = inBaseDir(pdfProgramDir.getPath(), pdfProgramDir.getPath() + "/" + oid + ".pdf").getPath();
			try {
				if (Uniform.BATCH.equals(mode))
					System.out.println("Creation du document pdf id=" + oid);
				pdfTransformer.createPdf(pdfFilePath, document, oid);
			} catch (TransformerException te) {
				throw new CDMConnectionException("Le document pdf du cours " + oid + " ne peut etre cree" + oid
						+ "\n" + te.getMessage());
			} catch (IOException ioe) {
				throw new CDMConnectionException("Le document pdf du cours " + oid + " ne peut etre cree" + oid
						+ "\n" + ioe.getMessage());
			}
		}

	}

	/**
	 * Supprimer un document (Program) dans la base :
	 * <ul>
	 * <li>si le repertoire du codAnu ou le document n'existe pas, une
	 * exception est levee</li>
	 * <li>les enregistrements oai correspondants sont marques comme
	 * supprimes</li>
	 * <li>le document pdf correspondant est aussi supprime</li>
	 * <li>si l'index contient ce document son doument index correspondant est
	 * aussi supprime</li>
	 * </ul>
	 * 
	 * @param codAnu
	 *            le code annuel du document a supprimer
	 * @param oid
	 *            l'oid du document a supprimer
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors de la suppression du document
	 */
	public void deleteProgram(String codAnu, String oid) throws CDMConnectionException, Exception {
		
		// Deleting always switches the connection to batch mode, so callers such as storeProgram
		// leave with mode "batch" set on the instance.
		setMode(Uniform.BATCH);

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			File docAnuDir, indexDir;

			// verifier si le repertoire cible de ce fichier existe
			docAnuDir = inBaseDir(UniformConfig.getDocumentsDir(), UniformConfig.getDocumentsDir() + "/" + codAnu);
			if (!docAnuDir.exists())
				throw new CDMConnectionException("Pas de documents qui correspond au codAnu: " + codAnu);

			// instanciation d'un objet fichier destination
			File docFile = inBaseDir(UniformConfig.getDocumentsDir(), UniformConfig.getDocumentsDir() + "/" + codAnu + "/" + oid + ".xml");
			if (!docFile.exists())
				throw new CDMConnectionException("Le document " + oid + " n'existe pas");

			// ...et son oai
			try {
				if (Uniform.BATCH.equals(mode))
					System.out.println("recherche des records a fac pour id=" + oid + " codAnu=" + codAnu);
				// prepare un tableau des oids Prog/formations associes
				String[] subOids = getOidIds(readCdmDocument(Uniform.PROGRAM, oid, codAnu).getDocument());
				for (int j = 0; j < subOids.length; j++)
					deleteOaiRecord(subOids[j], codAnu);
			} catch (Exception e) {
				e.printStackTrace();
				if (Uniform.BATCH.equals(mode))
					System.out.println("On n'a rien a fac pour le program id=" + oid + " codAnu=" + codAnu);
			}

			// destruction du fichier, meme si ses enregistrements oai manquent, comme ses pdf et
			// son index
			docFile.delete();

			// si le repertoire est vide, le detruire
			if (docAnuDir.listFiles().length == 0)
				docAnuDir.delete();

			// instanciation d'un objet fichier destination
			File docPdfFile = inBaseDir(UniformConfig.getPdfDir(), UniformConfig.getPdfDir() + "/" + codAnu + "/" + oid + ".pdf");
			// destruction d'un eventuel fichier
			if (docPdfFile.exists())
				docPdfFile.delete();

			File pdfProgramDir = inBaseDir(UniformConfig.getPdfDir(), UniformConfig.getPdfDir() + "/" + codAnu + "/" + oid);
			UtilsFile.deleteDirectory(pdfProgramDir);

			File docPdfAnuDir = inBaseDir(UniformConfig.getPdfDir(), UniformConfig.getPdfDir() + "/" + codAnu);
			if (docPdfAnuDir.exists())
				// si le repertoire est vide, le detruire
				if (docPdfAnuDir.listFiles().length == 0)
					docPdfAnuDir.delete();

			indexDir = new File(UniformConfig.getIndexDir());
			// verifier s'il existe un index a supprimer
			if (!indexDir.exists() || indexDir.listFiles().length == 0)
				return;

			// delete from index
			CdmlLuceneIndexer indexer;
			try {
				indexer = new CdmlLuceneIndexer();
				indexer.removeDocument(oid, codAnu);
			} catch (Exception e) {
				// permet de tolerer des incoherences mineurs de l'index (ex: il
				// n'existe pas)
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marque comme supprimes tous les enregistrements oai d'un codAnu.
	 */
	public void deleteOaiRecords(String codAnu) throws CDMConnectionException {

		// The names returned by listFiles end in ".xml", which deleteOaiRecord appends itself, so
		// each record is passed by its id.
		File anuOaiDir = inBaseDir(UniformConfig.getOaiDir(), UniformConfig.getOaiDir() + "/" + codAnu);
		if (anuOaiDir.exists()) {
			File[] listFiles = anuOaiDir.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				deleteOaiRecord(listFiles[i].getName().replaceAll("\\.xml$", ""), codAnu);
			}
		}
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Marks a single OAI record as deleted in place. A missing record file throws
	 * CDMConnectionException.
	 */
	public void deleteOaiRecord(String oid, String codAnu) throws CDMConnectionException {

		addDeletedToHeader(inBaseDir(UniformConfig.getOaiDir(), UniformConfig.getOaiDir() + "/" + codAnu + "/" + oid + ".xml"));
		if (Uniform.BATCH.equals(getMode()))
			System.out.println("effacement de l'enregistrement oai id=" + oid);
	}

	/**
	 * All OAI records of the year are marked deleted first, then regenerated from each stored
	 * program. Records of programs still present are overwritten by fresh copies.
	 */
	public void createOai(String codAnu, String mode) throws CDMConnectionException {

		try {
			deleteOaiRecords(codAnu);
			Vector prorgrams = getOidsProgramsAsVector(codAnu, false);
			Enumeration enumPrograms = prorgrams.elements();
			while (enumPrograms.hasMoreElements()) {
				String oidProg = (String) enumPrograms.nextElement();
				if (Uniform.BATCH.equals(mode))
					System.out.println("Traitement des enregistrements oai pour le dossier id=" + oidProg);
				CDMProgram program = new CDMProgram(codAnu, oidProg, readCdmDocument(Uniform.PROGRAM, oidProg, codAnu).getDocument());
				storeProgram(program, mode, Uniform.OAI);
			}
		} catch (Exception e) {
			throw new CDMConnectionException(e.getMessage());
		}
	}

	/**
	 * Only sets the mode; this overload neither reads nor writes any record.
	 */
	public void deleteOaiRecord(String oid, String codAnu, String mode) throws CDMConnectionException {

		setMode(mode);
	}

	/**
	 * Reimports every stored program of the year through the full storePrograms pipeline, using
	 * the stored document as its source.
	 */
	public void importFromDB (String codAnu, String mode) throws CDMConnectionException {

		setMode(mode);
		
		try {
			Vector prorgrams = getOidsProgramsAsVector(codAnu, false);
			Enumeration enumPrograms = prorgrams.elements();
			while (enumPrograms.hasMoreElements()) {
				String oidProg = (String) enumPrograms.nextElement();
				if (Uniform.BATCH.equals(mode))
					System.out.println("Traitement des documents pdf pour le dossier id=" + oidProg);
				CDMProgram program = new CDMProgram(codAnu, oidProg, readCdmDocument(Uniform.PROGRAM, oidProg, codAnu).getDocument());
				storePrograms (program.getDocument(), codAnu, mode);
			}
		} catch (Exception e) {
			throw new CDMConnectionException(e.getMessage());
		}
	}

	/**
	 * Rebuilds only the pdfs of every program of the year, with kind "pdf".
	 */
	public void createPdf (String codAnu, String mode) throws CDMConnectionException {

		setMode(mode);
		
		try {
			Vector prorgrams = getOidsProgramsAsVector(codAnu, false);
			Enumeration enumPrograms = prorgrams.elements();
			while (enumPrograms.hasMoreElements()) {
				String oidProg = (String) enumPrograms.nextElement();
				if (Uniform.BATCH.equals(mode))
					System.out.println("Traitement des documents pdf pour le dossier id=" + oidProg);
				CDMProgram program = new CDMProgram(codAnu, oidProg, readCdmDocument(Uniform.PROGRAM, oidProg, codAnu).getDocument());
				storeProgram(program, mode, Uniform.PDF);
			}
		} catch (Exception e) {
			throw new CDMConnectionException(e.getMessage());
		}
	}

	/**
	 * lire un document dont oid est OID et codAnu codAnu d'un document du
	 * type(program/orgInit/constants).
	 * 
	 * @param cdmType
	 *            l'enum possible(program/orgInit/constants)
	 * @param oid
	 *            l'oid du document a lire
	 * @param codAnu
	 *            le codAnu du document a lire
	 * @return un new CDMDocumentElement, qui herite du <code>CDMDocument</code>
	 *         son
	 * @throws CDMConnectionException
	 *             si l'acces a la base est invalide
	 * @throws CDMDocumentNotFoundException
	 *             si le document id specifie en parametres n'existe pas
	 * @throws CDMDocumentException
	 *             Problemes possible de non-sens sur le contenu du document : <br>
	 *             taille xml, validation, well-form, implicite...
	 * @throws CDMDocumentIdentifierNotFoundException
	 */
	public CDMDocumentElement readCdmDocument(String cdmType, String oid, String codAnu)
			throws CDMConnectionException, CDMDocumentNotFoundException, CDMDocumentException,
			CDMDocumentIdentifierNotFoundException {

		synchronized (accessLock) {
			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			if (!new File(UniformConfig.getDocumentsDir()).exists())
				throw new CDMConnectionException("La Base CDM sur le chemin " + UniformConfig.getBasePath()
						+ " n'est pas preparee");

			CDMDocumentElement docCDM = null;
			java.io.InputStream inSream = null;
			// A null result means the cdmType is unknown, or that a program was asked for with a
			// null id or codAnu.
			String documentFile = getDocumentPath(cdmType, oid, codAnu, true);

			logUniform.debug("readCdmDocument", " ** ** ** ** FMO : docpath : " + documentFile);

			Document document = null;

			if (documentFile == null)
				throw new CDMConnectionException("Mauvais parametrage de la fonction de lecture\ncdmType=" + cdmType
						+ "\nid=" + oid + "\ncodAnu=" + codAnu);

			File documentFileObject = inBaseDir(UniformConfig.getDocumentsDir(), documentFile);
			if (!documentFileObject.exists()) {
				logUniform.debug("readCdmDocument", " ** ** ** ** FMO : Le fichier n'existe pas !");
				throw new CDMDocumentNotFoundException("Le document " + cdmType + " dont id="
						+ documentFileObject.getName().replaceAll("\\.xml$", "") + " et codAnu=" + codAnu
						+ " n'existe pas");
			}

			logUniform.debug("readCdmDocument", " ** ** ** ** FMO : Le fichier existe.");

			inSream = null;

			try {

				inSream = new java.io.FileInputStream(documentFileObject);
				document = fr.evviria.uniform.utils.DocumentFactory.parse(inSream);

				inSream.close();
				inSream = null;
			} catch (ParserConfigurationException pce) {
				throw new CDMConnectionException("Le document " + cdmType + " dont id=" + oid + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + pce.getMessage());
			} catch (SAXException saxe) {
				throw new CDMConnectionException("Le document " + cdmType + " dont id=" + oid + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + saxe.getMessage());
			} catch (java.io.IOException ioe) {
				throw new CDMConnectionException("Le document " + cdmType + " dont id=" + oid + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + ioe.getMessage());
			} finally {
				// still open only when the parse failed
				closeQuietly(inSream);
			}

			// An unknown cdmType returns null. Types other than program pass through
			// getDocumentPath to this point only for orgUnit and constants, which ignore oid in
			// favour of the configured oid.
			if (cdmType.equals(Uniform.PROGRAMCOMPLET))
				docCDM = new CDMProgramComplet(codAnu, oid, document);
			if (cdmType.equals(Uniform.PROGRAM))
				docCDM = new CDMProgram(codAnu, oid, document);
			if (cdmType.equals(Uniform.ORGUNIT))
				docCDM = new CDMOrgUnit(UniformConfig.getOrgUnitOid(), document);
			if (cdmType.equals(Uniform.CONSTANTS))
				docCDM = new CDMConstants(UniformConfig.getConstantsOid(), document);
			return docCDM;
		}
	}

	/**
	 * cette methode stocke un document de type CDM dans la base
	 * 
	 * @param document
	 *            le CDMDocument a stocker
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors du stockage du document
	 */
	public void store(CDMDocumentElement document) throws CDMConnectionException {

		if (!authorized)
			throw new CDMConnectionException("Autorisation requise !!");

		// prepare le repertoire Specifique
		String type = document.getType();
		File directory = null;
		File oaiCodAnuDirectory = null;

		String documentsDir = UniformConfig.getDocumentsDir();
		String oaiDir = UniformConfig.getOaiDir();

		if (type.equals(Uniform.PROGRAM)) {
			String codAnu = ((CDMProgram) document).getCodAnu();
			directory = inBaseDir(documentsDir, documentsDir + "/" + codAnu);
			oaiCodAnuDirectory = inBaseDir(oaiDir, oaiDir + "/" + codAnu);
		}

		if (type.equals(Uniform.CONSTANTS)) {
			directory = new File(UniformConfig.getConstantsDir());
			oaiCodAnuDirectory = new File(oaiDir + Uniform.CONSTANTS_DIR);
		}

		if (type.equals(Uniform.ORGUNIT)) {
			directory = new File(UniformConfig.getOrgUnitDir());
			oaiCodAnuDirectory = new File(oaiDir + Uniform.ORGUNIT_DIR);
		}

		// Only "program", "constants" and "orgUnit" are accepted; any other type throws before
		// anything is written.
		if (directory == null)
			throw new CDMConnectionException("Pas de document CDM de type " + type);
		if (!directory.exists())
			directory.mkdir();
		if (!oaiCodAnuDirectory.exists())
			oaiCodAnuDirectory.mkdir();

		// instanciation de l'objet file
		String docPath = directory.getPath() + "/" + document.getOid() + ".xml";
		File docFile = inBaseDir(directory.getPath(), docPath);

		Transformer transformer;
		try {
			transformer = XslTransformer.getTransformer();
		} catch (TransformerConfigurationException tce) {
			throw new CDMConnectionException("Stockage impossible du document" + document.getOid() + tce.getMessage());
		}
		transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));

		// source xml
		DOMSource xmlDocument = new DOMSource(document.getDocument());
		StreamResult streamResult = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(docFile);
			streamResult = new StreamResult(fileOutputStream);
		} catch (FileNotFoundException fnfe) {
			// If the file cannot be opened, the error is only printed. streamResult stays null and
			// the transform below then fails.
			fnfe.printStackTrace();
		}
		try {
			transformer.transform(xmlDocument, streamResult);
			docFile.createNewFile();
			fileOutputStream.close();
		} catch (TransformerException te) {
			throw new CDMConnectionException("Stockage impossible du document " + document.getOid() + "\n"
					+ te.getMessage());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			closeQuietly(fileOutputStream);
		}
	}

	/**
	 * donne le lien (path) d'un document selon son type(program/cours/orgInit).
	 * 
	 * @param cdmType
	 *            l'enum possible(program/orgInit/constants)
	 * @param idDoc
	 *            l'id du document
	 * @param codAnu
	 *            le codAnu du document
	 * @param isCdm
	 *            chemin dans la base cdm si vrai, dans la base oai sinon
	 * @return un new String du path du documant, ou null si le type est
	 *         inconnu
	 */
	private String getDocumentPath(String cdmType, String idDoc, String codAnu, boolean isCdm) {

		String documentPath = null;

		logUniform.debug("getDocumentPath", " ** ** ** ** FMO : cdmType : " + cdmType + " - idDoc : " + idDoc
				+ " - codAnu : " + codAnu + " - isCdm : " + isCdm);

		String documentsDir;
		if (isCdm)
			documentsDir = UniformConfig.getDocumentsDir();
		else
			documentsDir = UniformConfig.getOaiDir();

		// Program paths need a non-null id and codAnu. The orgUnit and constants paths ignore
		// codAnu, so the readListSets call with a null codAnu works.
		if (cdmType != null && idDoc != null && codAnu != null
				&& (cdmType.equals(Uniform.PROGRAM) || cdmType.equals(Uniform.PROGRAMCOMPLET)))

		{
			documentPath = documentsDir + "/" + codAnu + "/" + idDoc + ".xml";
		} else if (cdmType != null && cdmType.equals(Uniform.ORGUNIT))
			documentPath = documentsDir + Uniform.ORGUNIT_DIR + "/" + idDoc + ".xml";
		else if (cdmType != null && cdmType.equals(Uniform.CONSTANTS))
			documentPath = documentsDir + Uniform.CONSTANTS_DIR + "/" + idDoc + ".xml";
		return documentPath;
	}

	/**
	 * cette methode indexe la base de donned dans la base :
	 * <ul>
	 * <li>detruit le contenu de l'index</li>
	 * <li>indexe l'ensemble de base de donnees</li>
	 * <li><b>! doit etre lance par une classe privilegee</b></li>
	 * </ul>
	 * 
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors du stockage du document
	 */
	public void indexDataBase() throws CDMConnectionException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			CdmlLuceneIndexer indexer;
			FileInputStream fileInputStream = null;

			// detruire le contenu du repertoire index...
			File indexDir = new File(UniformConfig.getIndexDir());
			File[] indexFiles = indexDir.listFiles();
			File constantFileObject = new File(UniformConfig.getConstantsDir());
			File orgUnitFileObject = new File(UniformConfig.getOrgUnitDir());

			for (int k = 0; k < indexFiles.length; k++) {
				indexFiles[k].delete();
			}

			// indexation de la base
			File[] annUniv = new File(UniformConfig.getDocumentsDir()).listFiles();
			for (int k = 0; k < annUniv.length; k++) {

				String codeAnuUniv = annUniv[k].getName();

				// Ne pas parcourir Constants
				if (codeAnuUniv.equals(constantFileObject.getName()))
					continue;
				if (codeAnuUniv.equals(orgUnitFileObject.getName()))
					continue;

				File[] documents = annUniv[k].listFiles();
				for (int i = 0; i < documents.length; i++) {
					String id = documents[i].getName().replaceAll("\\.xml$", "");
					try {
						indexer = new CdmlLuceneIndexer();
						fileInputStream = new FileInputStream(documents[i]);
						Document doc = fr.evviria.uniform.utils.DocumentFactory.parse(fileInputStream);
						fileInputStream.close();
						fileInputStream = null;
						indexer.indexDocument(doc, false, codeAnuUniv);
					} catch (Exception e) {
						throw new CDMConnectionException("indexation du program [ " + id
								+ " ] a echoue\n" + e);
					} finally {
						closeQuietly(fileInputStream);
					}
				}
			}
		}
	}

	/**
	 * clean DataBase :
	 * <ul>
	 * <li>detruit le contenu des : Documents(xml)</li>
	 * <li>detruit le contenu des : Pour le PDF</li>
	 * <li>detruit le contenu des : Indexation Lucene</li>
	 * <li>detruit le contenu des : Les enregistrements OAI</li>
	 * <li><b>! doit etre lance par un serveur privilege</b></li>
	 * </ul>
	 *
	 * @throws Exception
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors de supprision de la base
	 */
	public void cleanDataBase() throws Exception {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// DOSSIERS DU CDM (YEARS ET CODANU)......
			File localFile = new File(UniformConfig.getDocumentsDir());
			File[] listDocuments = localFile.listFiles();
			for (int i = 0; i < listDocuments.length; i++) {
				if (listDocuments[i].getName().equals(new File(UniformConfig.getConstantsDir()).getName()))
					continue;
				if (listDocuments[i].getName().equals(new File(UniformConfig.getOrgUnitDir()).getName()))
					continue;

				if (listDocuments[i].isDirectory())
					UtilsFile.deleteDirectory(listDocuments[i]);
				else
					listDocuments[i].delete();
			}

			// PDF.........
			UtilsFile.deleteContentDirectory(new File(UniformConfig.getPdfDir()));
			// INDEX.....
			UtilsFile.deleteContentDirectory(new File(UniformConfig.getIndexDir()));
			// OAI.........
			UtilsFile.deleteContentDirectory(new File(UniformConfig.getOaiDir()));

			// Constants
			File constantsFileObject = new File(UniformConfig.getConstantsDir() + "/"
					+ UniformConfig.getConstantsOid() + ".xml");
			if (constantsFileObject.exists())
				constantsFileObject.delete();

			// OrgUnit
			File orgUnitFileObject = new File(UniformConfig.getOrgUnitDir() + "/" + UniformConfig.getOrgUnitOid()
					+ ".xml");
			if (orgUnitFileObject.exists())
				orgUnitFileObject.delete();
		}
	}

	/**
	 * @see {@link CDMConnection#storePrograms(Document, String, String)}
	 */
	public void storePrograms(Document programsList, String codAnu) throws Exception {

		// Without a mode, "ws" is used, so the batch console messages are not printed.
		storePrograms(programsList, codAnu, Uniform.WS);
	}

	/**
	 * Extrait les identifiants des enregistrements oai d'un document program.
	 */
	private String[] getOidIds(Document programs) throws Exception {

		// retrouver la xsl au travers du package
		URL extractProgramXslURL = Emulator.class.getResource(UniformConfig.getExtractProgramXslPath());
		if (extractProgramXslURL == null) {
			throw new CDMConnectionException("La xsl extractProgram["
					+ UniformConfig.getExtractProgramXslPath() + "] est introuvable");
		}

		Transformer transformer2ids = XslTransformer.getTransformer(extractProgramXslURL.toString());
		// Prepare le document XML resultat de la transformation
		Document transformedDocumentMentionList = DocumentFactory.newDocument();

		DOMResult domResult = new DOMResult(transformedDocumentMentionList);
		DOMSource domSource = new DOMSource(programs);

		transformer2ids.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
		// passage du cmd en parametre
		transformer2ids.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_CMD, "extractOaiIDs");
		// passage du referentiel constant en parametre
		transformer2ids.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/" + UniformConfig.getConstantsOid());
		transformer2ids.transform(domSource, domResult);

		// recuperation de la liste des ids oai de la variable
		// transformedDocumentMentionList
		NodeList nodeList = XPathAPI.selectNodeList(transformedDocumentMentionList, "/IDs/ID");
		String[] mentionList = new String[nodeList.getLength()];
		for (int index = 0; index < mentionList.length; ++index)
			mentionList[index] = ((Element) nodeList.item(index)).getTextContent();
		return mentionList;

	}

	/**
	 * Splits a source document into one dossier per mention. Each one is stored raw, filtered by
	 * the sofToCdm xsls, then stored through storeProgram with kind "import". The first failure
	 * stops the loop, and the dossiers already stored stay in place.
	 */
	public void storePrograms(Document programs, String codAnu, String mode) throws Exception {

		setMode(mode);

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// mise a jour de tous les mentions et types de mentions de la
			// session "mentions/espaceMental"
			try {
				// retrouver la xsl au travers du package
				URL urlXsl = Emulator.class.getResource(UniformConfig.getExtractProgramXslPath());
				if (urlXsl == null) {
					throw new CDMConnectionException("La xsl extractProgram["
							+ UniformConfig.getExtractProgramXslPath() + "] est introuvable");
				}
				Transformer transformer2ids = XslTransformer.getTransformer(urlXsl.toString());				
				// Prepare le document XML resultat de la transformation
				Document transformedDocumentMentionList = DocumentFactory.newDocument();

				DOMResult domResult = new DOMResult(transformedDocumentMentionList);
				// The source is rebuilt from its string form for every transform, since a
				// StreamSource reader can be read only once.
				StreamSource source = new StreamSource(getDocumentAsStringReader(programs));

				transformer2ids.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
				// passage du cmd en parametre
				transformer2ids.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_CMD, "extractMentionIDs");
				// passage du referentiel constant en parametre
				transformer2ids.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/"
						+ UniformConfig.getConstantsOid());
				transformer2ids.transform(source, domResult);

				// recuperation de la liste des ids de mentions de la variable transformedDocumentMentionList
				NodeList nodeList = XPathAPI.selectNodeList(transformedDocumentMentionList, "/IDs/ID");
				int count = nodeList.getLength();

				// pour chaque mention (codediplome) extraire le dossier,
				// le stocker puis le filtrer
				String oidProg = "";
				for (int index = 1; index <= count; ++index) {
					// recuperation de l'oid de la mention
					oidProg = ((Element) nodeList.item(index - 1)).getTextContent();
					oidProg = oidProg.trim();

					// transformer le fichier SofProgram contenant tous les fils
					// de la mention en document
					// vers un document java
					Document transformedDocumentMention = DocumentFactory.newDocument();

					domResult = new DOMResult(transformedDocumentMention);
					source = new StreamSource(getDocumentAsStringReader(programs));

					transformer2ids.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
					// passage de la mention en parametre
					transformer2ids.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_IDENT, oidProg);
					// passage du cmd en parametre
					transformer2ids.setParameter(Uniform.PARAM_EXTRACT_PROGRAM_CMD, "extractDossier");
					transformer2ids.transform(source, domResult);

					CDMProgram cdmProgram = null;
					try {
						cdmProgram = new CDMProgram(codAnu, oidProg, transformedDocumentMention);
						// The unfiltered dossier is written first. storeProgram overwrites the
						// same file with the filtered version under the same codAnu and oid.
						store(cdmProgram);
						
						// Verification des xsls
						for (int i = 0; i < UniformConfig.getSofToCdmFilterPath().length; i++) {
							if (UniformConfig.getSofToCdmFilterPath()[i] == null) {
								throw new CDMConnectionException("La xsl sofToCdm["
										+ UniformConfig.getSofToCdmFilterPath()[i] + "] est introuvable");
							}
						}
						// Adding constants to parameters to the Transformers
						HashMap parameters = new HashMap();
						parameters.put(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/" + UniformConfig.getConstantsOid());
						String constantsOidPath = UniformConfig.getConstantsDir() + "/" + UniformConfig.getConstantsOid()
								+ ".xml";
						// The filters take the constants file as their referential, so a base
						// without constants is refused before filtering.
						if (!new File(constantsOidPath).exists()) {
							throw new CDMConnectionException("La base CDM n'est pas initialise\n"
									+ UniformConfig.getConstantsOid() + ".xml introuvable");
						}
						
						cdmProgram.transformBySaxTransformer(UniformConfig.getSofToCdmFilterPath(), parameters);
						storeProgram(cdmProgram, mode, Uniform.IMPORT);
					} catch (fr.evviria.uniform.document.CDMDocumentException cde) {
						throw new Exception(cde.getMessage());
					}
				}
			} catch (TransformerException tce) {
				throw new Exception(tce.getMessage());
			}
		}
	}

	/**
	 * Fermer (<b>aucun accees a la base de donnees n'est permit apres
	 * fermeture)
	 * </b>.
	 * 
	 * @see {@link CDMConnection#CDMConnection(String,String)}
	 */
	public void close() {
		// Later calls on this instance throw "Autorisation requise !!". store and other methods
		// that do not check the flag still run.
		authorized = false;
	}

	/**
	 * stocker l'orgUnit (CDM) a partir du document source.
	 * 
	 * @param document
	 *            le document source a transformer en orgUnit
	 * @throws Exception
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors du stockage
	 */
	public void storeOrgUnitFromDocument(Document document) throws Exception {

		synchronized (accessLock) {
			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// retrouver la xsl au travers du package
			URL urlXslORGUNIT = getClass().getResource(UniformConfig.getSofToOrgUnitPath());
			if (urlXslORGUNIT == null) {
				throw new Exception("La xsl sofToOrgUnit[" + UniformConfig.getSofToOrgUnitPath()
						+ "] est introuvable");
			}

			Document transformedDocument = DocumentFactory.newDocument();
			DOMSource domSource = new DOMSource(document);
			DOMResult domResult = new DOMResult(transformedDocument);
			Transformer transformer = XslTransformer.getTransformer(urlXslORGUNIT.toString());

			transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));

			transformer.transform(domSource, domResult);
			// The orgUnit is always stored under the configured orgUnit oid, whatever the source
			// holds.
			store(new CDMOrgUnit(UniformConfig.getOrgUnitOid(), transformedDocument));
		}
	}

	/**
	 * detruire un code anuel s'il existe.
	 * 
	 * @param codAnu
	 *            le code anuel a detruir
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors de supprision
	 */
	public void removeCodAnu(String codAnu) throws CDMConnectionException, Exception {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// verifier si une anu peut etre detruite
			File codAnuDirectory = inBaseDir(UniformConfig.getDocumentsDir(), UniformConfig.getDocumentsDir() + "/" + codAnu);
			if (!codAnuDirectory.exists())
				throw new CDMConnectionException("Pas de formation avec un codAnu=" + codAnu);

			File[] programs = codAnuDirectory.listFiles();

			for (int i = 0; i < programs.length; i++) {
				// File names without ".xml" are passed whole. deleteProgram then looks for
				// name.xml and throws, which stops the loop at that file.
				String oid = programs[i].getName();
				int index = oid.indexOf(".xml");
				if (index != -1)
					oid = oid.substring(0, index);
				deleteProgram(codAnu, oid);
			}

		}
	}

	/**
	 * Liste les codAnu (codes anuels) presents dans la base.
	 * 
	 * @param isOai
	 *            si on doit lister la base oai plutot que les documents
	 */
	public Vector getCodAnusAsVector(boolean isOai) throws CDMConnectionException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			Vector codAnus = new java.util.Vector();

			File[] fileList = null;

			String databaseDir;
			if (isOai)
				databaseDir = UniformConfig.getOaiDir();
			else
				databaseDir = UniformConfig.getDocumentsDir();
			fileList = new File(databaseDir).listFiles();

			File constantFileObject = new File(UniformConfig.getConstantsDir());
			File orgUnitFileObject = new File(UniformConfig.getOrgUnitDir());

			// The constants and orgUnit directories are skipped, and so are plain files, so only
			// year directories are listed.
			for (int k = 0; k < fileList.length; k++) {
				if (fileList[k].getName().equals(constantFileObject.getName()))
					continue;
				if (fileList[k].getName().equals(orgUnitFileObject.getName()))
					continue;

				if (fileList[k].isDirectory())
					codAnus.add(fileList[k].getName());
			}

			return codAnus;
		}
	}

	/**
	 * liste les oids des programs du dossier codAnu.
	 * 
	 * @param codAnu
	 *            le code anuel a lister
	 * @param isOai
	 *            si on doit lister la base oai plutot que les documents
	 * @throws CDMConnectionException
	 *             Cette exception permet de distinguer quel sont les problemes
	 *             qui se sont produits lors de la lecture
	 */
	public Vector getOidsProgramsAsVector(String codAnu, boolean isOai) throws CDMConnectionException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// Creation du vecteur résultat
			Vector oidsProgram = new java.util.Vector();
			String databaseDir;
			if (isOai)
				databaseDir = UniformConfig.getOaiDir();
			else
				databaseDir = UniformConfig.getDocumentsDir();

			// verifier si une anu contient des documents
			File codAnuDirectory = inBaseDir(databaseDir, databaseDir + "/" + codAnu);
			if (!codAnuDirectory.exists())
				throw new CDMConnectionException("Pas de document dont codAnu=" + codAnu);
			File[] fileList = codAnuDirectory.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// Only files count as programs. replaceAll's "." matches any character, as it does
				// in readCdmDocument.
				if (fileList[i].isFile())
					oidsProgram.add(fileList[i].getName().replaceAll("\\.xml$", ""));
			}

			return oidsProgram;
		}
	}

	/**
	 * preparer la base par definir les sous repertoire particular, signifiant a
	 * tout bases de donnees crees document .xml preparer pour etre recoit dans
	 * la base.
	 * 
	 * @throws CDMConnectionException
	 *             La base n'est pas forme correctement (mal prepare)
	 */
	public static void prepareDB(String login, String pass) throws CDMConnectionException {

		synchronized (accessLock) {
			File f1 = new java.io.File(UniformConfig.getDbRoot());
			if (!f1.exists())
				throw new CDMConnectionException("Echec: Le Root[" + UniformConfig.getDbRoot()
						+ "] de la base n'est pas cree");

			f1 = new java.io.File(UniformConfig.getBasePath());
			if (!f1.exists())
				f1.mkdir();
			f1 = new java.io.File(UniformConfig.getDocumentsDir());
			if (!f1.exists())
				f1.mkdir();
			f1 = new java.io.File(UniformConfig.getIndexDir());
			if (!f1.exists())
				f1.mkdir();
			f1 = new File(UniformConfig.getPdfDir());
			if (!f1.exists())
				f1.mkdir();
			f1 = new File(UniformConfig.getOrgUnitDir());
			if (!f1.exists())
				f1.mkdir();
			f1 = new File(UniformConfig.getConstantsDir());
			if (!f1.exists())
				f1.mkdir();

			f1 = new File(UniformConfig.getOaiDir());
			if (!f1.exists())
				f1.mkdir();
		}
	}

	/**
	 * lire un enregistrement OAI dont id de l'element est id et codAnu codAnu
	 * d'un document du certain type (-P,-C,-O).
	 * 
	 * @param id
	 *            l'id de l'element a lire
	 * @param codAnu
	 *            le codAnu de <b>Program</b>
	 * @param type
	 *            le type d'enregistrement OAI
	 * @return un new String de l'element d'enregistrement OAI
	 * @throws CDMConnectionException
	 *             si l'acces a la base est invalide
	 * @throws CDMDocumentNotFoundException
	 *             si le document id specifie en parametres n'existe pas
	 * @throws CDMDocumentException
	 *             Problemes possible de non-sens sur le contenu du document : <br>
	 *             taille xml, validation, well-form, implicite...
	 */
	public String readRecord(String id, String codAnu, String type) throws CDMConnectionException,
			CDMDocumentNotFoundException, CDMDocumentException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			String documentDirectory = null;
			// Only "-P", "-O" and "-C" are known. Any other type leaves the directory type null,
			// which makes getDocumentPath return null and the method throw.
			if (type.equals(Uniform.OAI_PROGRAM_TYPE))
				documentDirectory = Uniform.PROGRAM;
			if (type.equals(Uniform.OAI_ORGUNIT_TYPE))
				documentDirectory = Uniform.ORGUNIT;
			if (type.equals(Uniform.OAI_CONSTANTS_TYPE))
				documentDirectory = Uniform.CONSTANTS;

			java.io.InputStream inSream = null;
			String documentPath = getDocumentPath(documentDirectory, id, codAnu, false);

			if (documentPath == null)
				throw new CDMDocumentNotFoundException("Le type record [" + type + "] n'existe pas");

			org.w3c.dom.Document document = null;
			File documentFile = inBaseDir(UniformConfig.getOaiDir(), documentPath);

			if (!documentFile.exists())
				throw new CDMDocumentNotFoundException("Le record  dont id="
						+ documentFile.getName().replaceAll("\\.xml$", "") + " et codAnu=" + codAnu + " n'existe pas");

			inSream = null;
			try {
				inSream = new java.io.FileInputStream(documentFile);
				document = fr.evviria.uniform.utils.DocumentFactory.parse(inSream);
				inSream.close();
				inSream = null;
			} catch (ParserConfigurationException pce) {
				throw new CDMConnectionException("Le record  dont id=" + id + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + pce.getMessage());
			} catch (SAXException saxe) {
				throw new CDMConnectionException("Le record dont id=" + id + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + saxe.getMessage());
			} catch (java.io.IOException ioe) {
				throw new CDMConnectionException("Le record dont id=" + id + " et codAnu=" + codAnu
						+ " ne peut \ufffdtre lu\n" + ioe.getMessage());
			} finally {
				closeQuietly(inSream);
			}

			StringWriter writer = new StringWriter();

			StreamResult result = new StreamResult(writer);
			DOMSource source = new DOMSource(document);
			Transformer transformer = null;

			String response;
			try {
				transformer = XslTransformer.getTransformer();
				transformer.transform(source, result);

				response = writer.toString();
				writer.close();
				// Records of every codAnu other than the configured search codAnu are served with
				// a deleted header, so only the current year is published as live.
				if (!UniformConfig.getCodAnuSearsh().equals(codAnu))
					response = addDeletedToHeader(response);
			} catch (Exception tce) {
				throw new CDMDocumentException("Erreur de transformation en String du record dont id=" + id
						+ " et codAnu=" + codAnu + "\n" + tce.getMessage());
			}
			return response;
		}
	}

	/**
	 * Marks an OAI record as deleted by rewriting its first "<header>" tag as "<header
	 * status=\"deleted\">". Only a document with exactly one "<header>" tag is changed; with none,
	 * or with two or more, the text is returned unchanged. A header that already has attributes is
	 * not matched by the split.
	 */
	private String addDeletedToHeader(String doc) {

		String docStr = doc;
		// recherche de "<header>"
		String[] split = doc.split("<header>");
		// split drops trailing empty strings, so a document ending exactly with "<header>" gives
		// length 1 and is left unchanged.
		if (split.length == 2) {
			docStr = split[0];
			docStr += "<header status=\"deleted\">";
			docStr += split[1];
		}
		return docStr;
	}
	
	/**
	 * Reads the whole OAI file, rewrites its header as deleted, deletes the file and writes the
	 * result back under the same name. The returned text is what was written.
	 */
	private String addDeletedToHeader(File oaiFile) throws CDMConnectionException {

	    BufferedReader reader = null;
	    BufferedWriter writer = null;
	    String strg = "";

	    try {

	    	reader = new BufferedReader(new FileReader(oaiFile));
	    	// readLine strips the line terminators, so the rewritten file has all its lines joined
	    	// into one. The XML stays equivalent only where the breaks carried no meaning.
	    	while(reader.ready())
	    		strg += reader.readLine();	    		
	    	// The header must be rewritten after the whole file has been read, since the
	    	// "<header>" tag is matched on the full text.
	    	strg = addDeletedToHeader(strg);

	    	reader.close();
			
			reader = null;	    	
	    } catch (java.io.FileNotFoundException e) {
	         throw new CDMConnectionException("fichier " + oaiFile.getPath()  + "non trouve");
	    } catch (IOException e) {
	         throw new CDMConnectionException("erruer lecture dans fichier " + oaiFile.getPath()); 
	    } finally {
	    	closeQuietly(reader);
	    }

		// The file is deleted before the rewrite. If the write below fails, the record is lost
		// rather than left unmarked.
		oaiFile.delete();

	    try {
			writer = new BufferedWriter(new FileWriter(oaiFile));
			
			writer.write(strg);
			writer.flush();
			writer.close();
	    		
			return strg;
	       
	    } catch (java.io.FileNotFoundException e) {
	         throw new CDMConnectionException("fichier " + oaiFile.getPath()  + "non trouve");
	    } catch (IOException e) {
	         throw new CDMConnectionException("erruer ecriture dans fichier " + oaiFile.getPath()); 
	    }
	}

	/**
	 * Read File From Server And Send The Flux To The Client.
	 * 
	 * @return String Flux XML from server (sets).
	 * @throws CDMDocumentException
	 *             File Xml Unreadable, CDMDocumentElement to string.
	 * @throws CDMDocumentIdentifierNotFoundException
	 */
	public String readListSets() throws CDMConnectionException, CDMDocumentNotFoundException,
			CDMDocumentException, CDMDocumentIdentifierNotFoundException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			String response;

			// A null codAnu is accepted because the constants path does not use it.
			CDMDocumentElement docConstants = readCdmDocument(Uniform.CONSTANTS, UniformConfig.getConstantsOid(), null);

			// retrouver la xsl au travers du package
			URL urlXslListSets = getClass().getResource(UniformConfig.getConstantsToLisSetsXslPath());
			if (urlXslListSets == null) {
				throw new CDMConnectionException("La xsl ConstantsToLisSets["
						+ UniformConfig.getConstantsToLisSetsXslPath() + "] est introuvable");
			}

			DOMSource ds = new DOMSource(docConstants.getDocument());
			StringWriter xmlSource = new StringWriter();

			StreamResult streamResult;
			try {
				streamResult = new StreamResult(xmlSource);
				Transformer xslTransformer = XslTransformer.getTransformer(urlXslListSets.toString());
				xslTransformer.transform(ds, streamResult);
				response = xmlSource.toString();
				return response;
			} catch (TransformerConfigurationException tce) {
				tce.printStackTrace();
			} catch (TransformerException te) {
				te.printStackTrace();
			}
			// A transform failure only prints the stack trace and returns null, so callers must
			// handle a null response.
			return null;
		}
	}

	/*
	 * Met a jour le referentiel des constantes a partir d'une liste de
	 * valeurs.
	 */
	public void storeLOV(Document lovSource) throws CDMConnectionException, CDMDocumentException {

		synchronized (accessLock) {

			if (!authorized)
				throw new CDMConnectionException("Autorisation requise !!");

			// retrouver la xsl au travers du package
			URL urlXslLovSet = getClass().getResource(UniformConfig.getLovUpdateXslPath());
			if (urlXslLovSet == null) {
				throw new CDMConnectionException("La xsl LovUpdateXsl[" + UniformConfig.getLovUpdateXslPath()
						+ "] est introuvable");
			}

			DOMSource domSource = new DOMSource(lovSource);
			DOMResult domResult = new DOMResult();

			Transformer transformer = null;
			try {
				transformer = XslTransformer.getTransformer(urlXslLovSet.toString());
				// passage du referentiel constant en parametre
				transformer.setParameter(Uniform.REFERENTIEL, UniformConfig.getConstantsDir() + "/"
						+ UniformConfig.getConstantsOid());

				// If the transform fails, nothing is stored: the constants stay as they were.
				transformer.transform(domSource, domResult);
			} catch (TransformerConfigurationException tce) {
				tce.printStackTrace();
				throw new CDMConnectionException("Mise a jour des LOV impossible\n" + tce.getMessage());
			} catch (TransformerException te) {
				te.printStackTrace();
				throw new CDMConnectionException("Mise a jour des LOV impossible\n" + te.getMessage());
			}
			store(new CDMConstants(UniformConfig.getConstantsOid(), (org.w3c.dom.Document) domResult.getNode()));

		}
	}

	/**
	 * Ferme un flux reste ouvert apres une erreur ; une erreur de fermeture est ignoree.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
				// rien de plus a liberer
			}
	}

	/**
	 * convertir le document en string.
	 * 
	 * @param document
	 *            le document xml
	 * @return retourner une chaine de caracteres, ou null en cas d'erreur
	 * @throws CDMDocumentException
	 *             l'impossible de convertir
	 */
	public String getString(Document document) throws CDMDocumentException {

		StringWriter xmlSource = new StringWriter();

		StreamResult streamResult = new StreamResult(xmlSource);
		DOMSource domSource = new DOMSource(document);
		Transformer transformer = null;

		String response = null;
		try {
			// Any failure yields null rather than an exception, despite the declared
			// CDMDocumentException.
			transformer = XslTransformer.getTransformer();
			transformer.transform(domSource, streamResult);

			response = xmlSource.toString();
			xmlSource.close();
		} catch (Exception tce) {
			// en cas d'erreur la reponse reste null
		}
		return response;
	}

	/**
	 * Resolves path and checks that its canonical form is baseDir itself or lies under it, so ids
	 * and codAnu values containing ".." or separators cannot reach files outside the base. The
	 * file returned is built from path as given, not from its canonical form.
	 */
	private static File inBaseDir(String baseDir, String path) throws CDMConnectionException {
		File file = new File(path);
		String base;
		String target;
		try {
			base = new File(baseDir).getCanonicalPath();
			// getCanonicalPath resolves "..", "." and symbolic links that exist, so the comparison
			// works on the real location rather than on the spelling of the path.
			target = file.getCanonicalPath();
		} catch (IOException ioe) {
			throw new CDMConnectionException("Chemin invalide [" + path + "]");
		}
		// The separator is appended before the prefix test so that a sibling such as "/base/docs2"
		// is not accepted as lying under "/base/docs". A base that is already a root ending in the
		// separator is used unchanged.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Equality with the base is accepted as well, so asking for the base directory itself does
		// not throw.
		if (!target.equals(base) && !target.startsWith(prefix))
			throw new CDMConnectionException("Le chemin [" + path + "] est hors de la base");
		return file;
	}

	/**
	 * Serialises the document and strips the CDM namespace declarations and the "ns3:" prefix. The
	 * extraction xsl is then fed the document as a stream in which the CDM elements have no
	 * namespace.
	 */
	private StringReader getDocumentAsStringReader(Document document) throws Exception {
		Transformer transformer = XslTransformer.getTransformer();

		transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));

		// baos.toString() decodes with the platform default charset. That matches the encoding set
		// on the line above, since both come from file.encoding.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(baos);
		transformer.transform(new DOMSource(document), result);
		// retire les declarations d'espace de noms CDM et le prefixe ns3
		String string = baos.toString().replaceAll(" xmlns=\"http://cdm-fr.fr/2011/CDM\"", "");
		string = string.replaceAll(" xmlns:ns3=\"http://cdm-fr.fr/2011/CDM\"", "");
		// Every "ns3:" in the text is removed, including any inside attribute values or text
		// content, not only in element names.
		string = string.replaceAll("ns3:", "");

		return new StringReader(string);
	}

}
