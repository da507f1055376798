/*
 * Runs the command-line targets through Base.emulator against a base rebuilt for each test, then
 * checks the files left under documents, pdf, oai and index as well as the printed text. Most
 * tests start from base(true), which imports the sample program file for the search year, then
 * read file contents and run index searches through Base.search. For validate and indexdb, empty
 * output counts as success. Other targets are judged by messages such as Echec or est reussie
 * appearing or not in their output.
 */
package fr.evviria.uniform.ant;

import static fr.evviria.uniform.Base.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.utils.UtilsFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class EmulatorTest {

	/**
	 * Reads a base file as UTF-8; a missing file throws and fails the test.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
	}

	@Test
	public void configurationValideEtAffichee() {
		// validate prints nothing when the configuration is valid.
		assertEquals("", emulator("validate"));
		// UniformConfig.main writes to System.out, so its output is captured here and the stream
		// is restored in finally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			UniformConfig.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("name: uniform-base"));
		assertTrue(buffer.toString().contains("extractProgram: extractProgram.xsl"));
	}

	@Test
	public void prepareEtInit() throws Exception {
		// A base with no import must still hold the four directories and the constants and orgUnit
		// documents.
		base(false);
		for (String dir : new String[] { "documents", "index", "pdf", "oai" })
			assertTrue(dir, file(dir).isDirectory());
		assertTrue(read("documents/constantes/constantes.xml").contains("Université de Démonstration"));
		assertTrue(read("documents/orgUnit/orgUnit.xml").contains("UFR Sciences et Techniques"));
	}

	@Test
	public void importProgram() throws Exception {
		base(true);
		for (String id : new String[] { LINF, LHIS }) {
			assertTrue(read("documents/2026/" + id + ".xml").contains("<CDM id=\"" + id + "\">"));
			assertTrue(read("pdf/2026/" + id + ".pdf").startsWith("%PDF"));
			// Each program gets an OAI record under its year, with a plain header while it is
			// published.
			assertTrue(read("oai/2026/" + id + ".xml").contains("<header><identifier>oai:univ-demo.example:2026/" + id));
		}
		// Each parcours gets its own OAI record as well.
		assertTrue(read("oai/2026/" + PARCOURS_LHIS + ".xml").contains("<dc:title>Parcours Archéologie préventive</dc:title>"));
		// Course PDFs go in a folder named after their program.
		assertTrue(file("pdf/2026/" + LHIS + "/courses/0751234ACO_CERA.pdf").exists());
		// recherche par un mot d'un titre, accents repliés, et recherche sans mot
		assertEquals("[" + LHIS + "]", search("ARCHEOLOGIE"));
		assertEquals("[" + LINF + "]", search("génie logiciel"));
		// An empty search returns every program of the year, LHIS listed before LINF.
		assertEquals("[" + LHIS + ", " + LINF + "]", search(""));
	}

	@Test
	public void indexdbReconstruitLIndex() throws Exception {
		base(true);
		// The index contents are removed but the directory is kept, so indexdb has to rebuild the
		// index from the documents.
		UtilsFile.deleteContentDirectory(file("index"));
		assertEquals("", emulator("indexdb"));
		assertEquals("[" + LHIS + "]", search("céramologie"));
	}

	@Test
	public void traitementsDeLAnneeGardentLaBase() throws Exception {
		base(true);
		// Deleting a PDF first checks that create_pdf regenerates it.
		file("pdf/2026/" + LINF + ".pdf").delete();
		for (String target : new String[] { "create_oai", "create_pdf", "import_fromdb" })
			assertFalse(target, emulator(target, ANNEE).contains("Echec"));
		for (String id : new String[] { LINF, LHIS }) {
			assertTrue(file("documents/2026/" + id + ".xml").exists());
			assertTrue(file("pdf/2026/" + id + ".pdf").exists());
			// Recreating the year's OAI records leaves them published.
			assertFalse(read("oai/2026/" + id + ".xml").contains("deleted"));
		}
		assertEquals("[" + LINF + "]", search("informatique"));
	}

	@Test
	public void suppressions() throws Exception {
		base(true);
		emulator("remove_program", LINF, ANNEE);
		assertFalse(file("documents/2026/" + LINF + ".xml").exists());
		assertFalse(file("pdf/2026/" + LINF + ".pdf").exists());
		// Removal marks the program and its parcours as deleted in OAI instead of deleting those
		// files, and drops the program's document, PDF and index entries.
		assertTrue(read("oai/2026/" + LINF + ".xml").contains("<header status=\"deleted\">"));
		assertTrue(read("oai/2026/0751234APA_LINF_GL.xml").contains("<header status=\"deleted\">"));
		assertEquals("[]", search("informatique"));
		assertTrue(file("documents/2026/" + LHIS + ".xml").exists());

		// un enregistrement oai perdu n'empêche pas de retirer la formation
		file("oai/2026/" + PARCOURS_LHIS + ".xml").delete();
		// remove_codAnu deletes the year's document folder and marks the remaining records as
		// deleted.
		assertTrue(emulator("remove_codAnu", ANNEE).contains("est reussie"));
		assertFalse(file("documents/2026").exists());
		assertTrue(read("oai/2026/" + LHIS + ".xml").contains("<header status=\"deleted\">"));
		assertEquals("[]", search(""));
	}

	@Test
	public void importDirOrgUnitEtClean() throws Exception {
		base(false);
		// import_dir alone must bring in both programs of the year.
		assertFalse(emulator("import_dir", ANNEE).contains("Echec"));
		assertTrue(file("documents/2026/" + LINF + ".xml").exists());
		assertTrue(file("documents/2026/" + LHIS + ".xml").exists());

		file("documents/orgUnit/orgUnit.xml").delete();
		// Rebuilds orgUnit.xml from the source named orgunit-sof.
		emulator("import_orgunit", "orgunit-sof");
		assertTrue(read("documents/orgUnit/orgUnit.xml").contains("<orgUnit id=\"UFRLET\">"));
		// une source illisible arrête la cible avant l'initialisation
		File mauvaise = new File(UniformConfig.getImportDir(), "mauvaise.xml");
		// An unclosed root element makes the source unreadable.
		Files.write(mauvaise.toPath(), "<sof-structures>".getBytes("UTF-8"));
		try {
			assertTrue(emulator("import_orgunit", "mauvaise").contains("Echec import_orgunit"));
		} finally {
			mauvaise.delete();
		}

		emulator("clean");
		// clean leaves no regular file anywhere under the base path; directories may remain.
		assertEquals(0, Files.walk(file("").toPath()).filter(Files::isRegularFile).count());
	}

	@Test
	public void mauvaisAppels() {
		base(false);
		// Wrong argument counts are reported in the output, not thrown.
		assertTrue(emulator("import_program", "formations").contains("admet deux param"));
		assertTrue(emulator("import_dir").contains("admet un param"));
		assertTrue(emulator("import_program", "absent", ANNEE).contains("Le fichier de formations absent.xml n'existe pas"));
		assertTrue(emulator("import_program", "abs", ANNEE).contains("Le fichier de formations abs.xml n'existe pas"));
		// Unknown years are reported both for removal and for OAI creation.
		assertTrue(emulator("remove_codAnu", "1999").contains("Pas de formation avec un codAnu=1999"));
		assertTrue(emulator("create_oai", "1999").contains("Echec de creation des enregistrements oai: Pas de document dont codAnu=1999"));
		assertTrue(emulator("import_orgunit", "absent").contains("est introuvable"));
		// A call with no argument at all is reported as a null args[0].
		assertTrue(emulator().contains("args[0] est null"));
		// The import directory still exists after these failed calls.
		assertTrue(new File(UniformConfig.getImportDir()).isDirectory());
	}
}
