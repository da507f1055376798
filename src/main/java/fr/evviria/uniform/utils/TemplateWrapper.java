package fr.evviria.uniform.utils;

import java.io.File;
import java.net.URL;

import javax.xml.transform.Templates;

/**
 * Entrée du cache de XslTransformer : la feuille compilée et la date du
 * fichier au moment de la compilation.
 */
public class TemplateWrapper {

	private Templates stylesheet;
	private String uri;
	private long lastModified;

	public TemplateWrapper(Templates stylesheet, String uri) {
		this.stylesheet = stylesheet;
		this.uri = uri;
		// The date is taken once, at construction, and isStale compares against it.
		this.lastModified = lastModified();
	}

	public Templates getStylesheet() {
		return stylesheet;
	}

	/**
	 * @return vrai si le fichier de la feuille a changé depuis sa compilation.
	 */
	public boolean isStale() {
		// Any change counts as stale, even to an earlier date. A deleted file reads as 0 and so is
		// stale. Non-file URIs always read 0 and are never stale.
		return lastModified() != lastModified;
	}

	/**
	 * Seules les feuilles en fichier ont une date ; les autres (jar, http) ne
	 * sont jamais périmées.
	 */
	private long lastModified() {
		try {
			URL url = new URL(uri);
			if ("file".equals(url.getProtocol()))
				return new File(url.toURI()).lastModified();
		} catch (Exception e) {
			// uri qui n'est pas une URL : pas de date
		}
		return 0;
	}
}
