package fr.evviria.uniform;

import fr.evviria.uniform.ant.Emulator;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.lucene.OidList;
import fr.evviria.uniform.lucene.search.CdmLuceneSearcher;
import fr.evviria.uniform.utils.UtilsFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Aide des tests : la base configurée (sous target/), refaite par les cibles d'Emulator.
 */
public class Base {

	public static final String ANNEE = "2026";
	public static final String LINF = "0751234APR_LINF";
	public static final String LHIS = "0751234APR_LHIS";
	public static final String PARCOURS_LHIS = "0751234APA_LHIS_ARC";

	/** Lance Emulator.main et rend ce qu'il a écrit sur la sortie standard. */
	public static String emulator(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes every print reach the buffer. The swap is global, so output from other
		// threads is captured as well.
		System.setOut(new PrintStream(buffer, true));
		try {
			Emulator.main(args);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// Echoed to the real output so that test logs still show it.
		out.print(printed);
		return printed;
	}

	/** Une base neuve : prepare puis init, avec ou sans l'import de l'exemple. */
	public static void base(boolean importSample) {
		// Deleting the base first keeps each test independent of earlier ones.
		UtilsFile.deleteDirectory(new File(UniformConfig.getBasePath()));
		emulator("prepare");
		emulator("init");
		if (importSample)
			emulator("import_program", "formations", ANNEE);
	}

	public static File file(String path) {
		return new File(UniformConfig.getBasePath() + "/" + path);
	}

	/** Les dossiers trouvés par une recherche des mots dans l'index texte. */
	public static String search(String words) throws Exception {
		Hashtable h = new Hashtable();
		// __1 names the criterion key, and that key carries the words.
		h.put("__1", new String[] { "__texte_pt" });
		h.put("__texte_pt", new String[] { words });
		CdmLuceneSearcher searcher = new CdmLuceneSearcher();
		OidList list = searcher.query(searcher.createQuery(h), ANNEE, "fr");
		return Arrays.toString(list.getOids());
	}
}
