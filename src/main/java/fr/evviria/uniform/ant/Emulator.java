/*
 * Command-line entry point that runs one batch task against the base through CDMConnection, chosen
 * by args[0]. It first sets up the search engine from UniformConfig paths. The tasks are
 * preparing, cleaning and indexing the base; validating the config; importing program XML files
 * from the configured import directory; removing a program or a whole codAnu; building OAI,
 * document or PDF records for a codAnu; and turning a source file into the org unit file through
 * an XSL before loading it. Failures are printed rather than thrown. The "import_orgunit" branch
 * ends by calling initDb, and both import branches go through importPrograms.
 */
package fr.evviria.uniform.ant;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.config.UniformConfigValidationException;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.element.CDMConstants;
import fr.evviria.uniform.document.element.CDMOrgUnit;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.provider.connection.CDMConnection;
import fr.evviria.uniform.provider.connection.CDMConnectionException;
import fr.evviria.uniform.utils.DocumentFactory;
import fr.evviria.uniform.utils.XslTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * include the scope of the emulator tasks
 * 
 */
public class Emulator {
	/**
	 * The command checks are separate ifs rather than else-if, but the command strings all differ,
	 * so at most one branch matches a given args[0]. An unknown command does nothing after the
	 * search engine setup.
	 */
	public static void main(String args[]) {
		// This runs before the argument check, so it happens even when no command is given.
		SearchEngineConfig.initialize(UniformConfig.getLuceneConfigPath(),
				UniformConfig.getIndexDir());
		// An empty args array gives null here, which is reported before the method returns.
		String command = args.length > 0 ? args[0] : null;
		if (command == null) {
			System.out.println("Emulator.main(): args[0] est null");
			return;
		}
		if (command.equals("prepare")) {
			try {
				CDMConnection.prepareDB("login", "pass");
			} catch (CDMConnectionException e) {
				System.out.println("Echec prepare cause: " + e.getMessage());
			}
		}
		if (command.equals("init")) {
			initDb();
		}
		if (command.equals("clean")) {
			try {
				new CDMConnection().cleanDataBase();
			} catch (Exception e) {
				System.out.println("Echec clean cause: " + e.getMessage());
			}
		}
		if (command.equals("indexdb")) {
			try {
				new CDMConnection().indexDataBase();
			} catch (CDMConnectionException e) {
				System.out.println("Echec indexdb cause: " + e.getMessage());
			}
		}
		if (command.equals("validate")) {
			try {
				UniformConfig.validate();
			} catch (UniformConfigValidationException e) {
				System.out
						.println("Le fichier uniform-config.xml est non valide cause:\n"
								+ e.getMessage());
			}
		}
		// Takes exactly one parameter, so args.length must be 2.
		if (command.equals("import_dir")) {
			// code annee universitaire reprsente le parametre d'excution
			if (args.length != 2) {
				System.out
						.println("Le target import_dir admet un param\ufffdtre codAnu");
				return;
			}
			String codAnu = args[1];
			File importDir = new File(UniformConfig.getImportDir());
			if (!importDir.exists()) {
				System.out.println("Le repertoire d'importation "
						+ UniformConfig.getImportDir() + " n'existe pas");
				return;
			}
			File[] listFiles = importDir.listFiles();
			// Only regular files are imported and subdirectories are skipped. The first failing
			// file prints its cause and returns, so files later in the listFiles order are not
			// attempted, and files imported before it are not undone here.
			for (int i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isFile()) {
					try {
						System.out.println("import du dossier " + listFiles[i]);
						importPrograms(listFiles[i], codAnu);
					} catch (Exception e) {
						System.out.println("Echec import cause: "
								+ e.getMessage());
						return;
					}
				}
			}
		}
		if (command.equals("import_program")) {
			// Takes exactly two parameters: the file name, then codAnu.
			if (args.length != 3) {
				System.out
						.println("Le target import_program admet deux param\ufffdtres file, codAnu");
				return;
			}
			String name = args[1];
			// Appends ".xml" unless the name already ends with it: "prog" becomes "prog.xml",
			// "a.xml" has index 1 and length 5, so it is left unchanged.
			int xmlIndex = name.lastIndexOf(".xml");
			if (xmlIndex == -1 || name.length() != (xmlIndex + 4)) {
				name += ".xml";
			}
			String codAnu = args[2];
			File dir = new File(UniformConfig.getImportDir());
			if (!dir.exists()) {
				System.out.println("Le repertoire d'importation "
						+ UniformConfig.getImportDir() + " n'existe pas");
				return;
			}
			// The path is built by string concatenation with '/' under the import directory. The
			// "import_orgunit" branch uses the File(parent, child) constructor instead.
			File file = new File(UniformConfig.getImportDir() + "/" + name);
			if (!file.exists()) {
				System.out.println("Le fichier de formations " + file.getName()
						+ " n'existe pas sur le repertoire "
						+ UniformConfig.getImportDir());
				return;
			}
			try {
				importPrograms(file, codAnu);
			} catch (Exception e) {
				System.out.println("Echec import cause: " + e.getMessage());
				return;
			}
		}
		if (command.equals("remove_program")) {
			// Parameters arrive as id then codAnu, but deleteProgram below receives them in the
			// opposite order, codAnu first.
			if (args.length != 3) {
				System.out
						.println("Le target remove_program admet deux param\ufffdtres id et codAnu");
				return;
			}
			String id = args[1];
			String codAnu = args[2];
			try {
				new CDMConnection().deleteProgram(codAnu, id);
				System.out.println("La formation dont id=" + id
						+ " et codAnu=" + codAnu + " est supprimee");
			} catch (CDMConnectionException e) {
				// Both catch clauses print the same message. Neither returns, but nothing follows
				// in this branch.
				System.out.println("Echec de suppression cause: "
						+ e.getMessage());
			} catch (Exception e) {
				System.out.println("Echec de suppression cause: "
						+ e.getMessage());
			}
		}
		if (command.equals("remove_codAnu")) {
			if (args.length != 2) {
				System.out
						.println("Le target remove_codAnu admet un param\ufffdtre codAnu");
				return;
			}
			String codAnu = args[1];
			try {
				// The success message after this try is reached only when removeCodAnu does not
				// throw, because both catch clauses return.
				new CDMConnection().removeCodAnu(codAnu);
			} catch (CDMConnectionException e) {
				System.out.println("Echec de suppression cause: "
						+ e.getMessage());
				return;
			} catch (Exception e) {
				System.out.println("Echec de suppression cause: "
						+ e.getMessage());
				return;
			}
			System.out.println("La suppession du codAnu=" + codAnu
					+ "\test reussie");
		}

		if (command.equals("create_oai")) {
			if (args.length != 2) {
				System.out
						.println("Le target create_oai necessite un parametre codAnu");
				return;
			}
			String codAnu = args[1];
			try {
				CDMConnection con = new CDMConnection();
				System.out.println("Traitement des enregistrements oai pour le codAnu="
						+ codAnu + "\ten cours");
				// The same Uniform.BATCH constant is passed by create_oai, import_fromdb,
				// create_pdf and importPrograms.
				con.createOai(codAnu, Uniform.BATCH);
			} catch (CDMConnectionException e) {
				System.out
						.println("Echec de creation des enregistrements oai: "
								+ e.getMessage());
				return;
			}
			System.out
					.println("Le traitement des enregistrements oai pour le codAnu="
							+ codAnu + "\test termine");
		}
		if (command.equals("import_fromdb")) {
			if (args.length != 2) {
				System.out
						.println("Le target import_fromdb necessite le parametre codAnu");
				return;
			}
			String codAnu = args[1];
			try {
				CDMConnection con = new CDMConnection();
				System.out.println("Traitement des documents  pour le codAnu="
						+ codAnu + "\ten cours");
				con.importFromDB(codAnu, Uniform.BATCH);
			} catch (CDMConnectionException e) {
				System.out.println("Echec de creation des documents : "
						+ e.getMessage());
				return;
			}
			System.out
					.println("Le traitement des documents pour le codAnu="
							+ codAnu + "\test termine");
		}
		// Follows the same pattern as create_oai and import_fromdb: one codAnu parameter, a start
		// message, the call, then an end message that is printed only if no CDMConnectionException
		// was thrown.
		if (command.equals("create_pdf")) {
			if (args.length != 2) {
				System.out
						.println("Le target create_pdf necessite un parametre codAnu");
				return;
			}
			String codAnu = args[1];
			try {
				CDMConnection con = new CDMConnection();
				System.out
						.println("Traitement des enregistrements pdf pour le codAnu="
								+ codAnu + "\ten cours");
				con.createPdf(codAnu, Uniform.BATCH);
			} catch (CDMConnectionException e) {
				System.out
						.println("Echec de creation des documents pdf: "
								+ e.getMessage());
				return;
			}
			System.out
					.println("Le traitement des enregistrements pdf pour le codAnu="
							+ codAnu + "\test terminee");
		}
		if (command.equals("import_orgunit")) {
			// Takes one parameter, the source file name. ".xml" is appended by the same rule as in
			// "import_program".
			if (args.length != 2) {
				System.out
						.println("Le target import_orgunit admet un param\ufffdtre file");
				return;
			}
			String name = args[1];
			int xmlIndex = name.lastIndexOf(".xml");
			if (xmlIndex == -1 || name.length() != (xmlIndex + 4)) {
				name += ".xml";
			}
			File src = new File(UniformConfig.getImportDir(), name);
			if (!src.exists()) {
				System.out.println("Le fichier de formation " + name
						+ " est introuvable sur le repertoire "
						+ UniformConfig.getImportDir());
				return;
			}
			// mkdirs lets the output file be created even when the init directory is absent. It
			// also lets initDb's directory existence check pass afterwards.
			final File initDir = new File(UniformConfig.getInitDbDir());
			initDir.mkdirs();
			// The output is named after the org unit oid, the same path initDb later checks and
			// reads.
			final File f = new File(initDir, UniformConfig.getOrgUnitOid()
					+ ".xml");
			// The source is read before the transform opens the org unit file, so a bad source
			// stops here and leaves that file and the base as they were.
			final Source s;
			try {
				s = new DOMSource(DocumentFactory.parse(src.toURI().toString()));
			} catch (Exception e) {
				System.out.println("Echec import_orgunit cause: " + e.getMessage());
				return;
			}
			final Result r = new StreamResult(f);

			// Class.getResource resolves a path starting with '/' from the classpath root, and any
			// other path relative to this class's package. A null result means no such resource
			// exists.
			URL url = Emulator.class
					.getResource(UniformConfig.getSofToOrgUnitPath());
			if (url == null) {
				System.out.println("La xsl sofToOrgUnit["
						+ UniformConfig.getSofToOrgUnitPath()
						+ "] est introuvable");
				return;
			}
			try {
				final Transformer transformer = XslTransformer
						.getTransformer(url.toString());
				// The output encoding is set to the JVM's file.encoding, so the file is written
				// in, and declares, the platform default encoding.
				transformer.setOutputProperty(OutputKeys.ENCODING, System
						.getProperty("file.encoding"));

				transformer.transform(s, r);
			} catch (TransformerConfigurationException e) {
				// A configuration or transform failure prints a stack trace and returns before
				// initDb, so nothing is stored in that case.
				e.printStackTrace();
				return;
			} catch (TransformerException e) {
				e.printStackTrace();
				return;
			}

			// Only after a successful transform, initDb stores the freshly written org unit file
			// together with the constants file.
			initDb();
		}

	}

	/**
	 * Reads the constants file and the org unit file from the init directory and stores each one,
	 * in that order. All three existence checks run before any transform, so a missing org unit
	 * file means the constants are not stored either. Every exception is caught and printed, so
	 * callers never see a failure.
	 */
	private static void initDb() {
		try {
			final File dir = new File(UniformConfig.getInitDbDir());
			if (!dir.exists()) {
				System.out.println("Le repertoire des param\ufffdtres initDb n'existe pas: " + UniformConfig.getInitDbDir());
				return;
			}
			
			final File constantsFile = new File(dir, UniformConfig.getConstantsOid() + ".xml");
			if(!constantsFile.exists()) {
				System.out.println("Le fichier des constantes universite: " + constantsFile.getPath() + " n'existe pas");
				return;
			}
			
			File orgUnitFile = new File(dir, UniformConfig.getOrgUnitOid() + ".xml");
			if (!orgUnitFile.exists()) {
				System.out.println("Le fichier orgUnit universite: " + orgUnitFile.getName() + " n'existe pas");
				return;
			}
			
			// This no-argument transformer is reused for both files, one after the other, each
			// time writing into a new empty DOM.
			final Transformer transformer = XslTransformer.getTransformer();
			final CDMConnection con = new CDMConnection();

			final Document cDoc = DocumentFactory.newDocument();
			final Result cRes = new DOMResult(cDoc);
			transformer.transform(new StreamSource(constantsFile), cRes);
			// The constants are stored before the org unit file is read, so a failure in the
			// second transform or store happens after this store call has already been made.
			con.store(new CDMConstants(UniformConfig.getConstantsOid(), cDoc));
			
			final Document oDoc = DocumentFactory.newDocument();
			final Result oRes = new DOMResult(oDoc);
			transformer.transform(new StreamSource(orgUnitFile), oRes);
			con.store(new CDMOrgUnit(UniformConfig.getOrgUnitOid(), oDoc));
			
		} catch (Exception e) {
			System.out.println("Echec initdb cause: " + e.getMessage());
		}
	}

	/**
	 * The whole file is parsed into a DOM before the store call, so a parse error stores nothing.
	 * The stream is closed before storing, even when the parse fails.
	 */
	public static void importPrograms(File file, String codAnu) throws Exception {
		InputStream in = new FileInputStream(file);
		final Document doc;
		try {
			doc = DocumentFactory.parse(in);
		} finally {
			in.close();
		}
		// A new CDMConnection is created for each call, so "import_dir" creates one per file.
		new CDMConnection().storePrograms(doc, codAnu, Uniform.BATCH);
	}
}
