/*
 * Keeps one process-wide cache of Catalogue objects, holding at most max entries and dropping the
 * entry with the smallest declared size once that limit is passed. A HashMap serves lookups, while
 * a TreeSet of Poids records keeps each key with its size, sorted largest first, so the two must
 * change together. Callers get the instance from getCache, then use getResult and insertCatalog,
 * either with a ready key or with three parts joined by computeKey.
 */
package fr.evviria.uniform.lucene.search;

import fr.evviria.uniform.catalogue.Catalogue;
import fr.evviria.uniform.stats.LogUniform;

import java.util.HashMap;
import java.util.TreeSet;

public class CacheCatalogs {

	private static final LogUniform logUniform = new LogUniform(
			CacheCatalogs.class.getName());

	HashMap catalogs; // Catalogues by key

	TreeSet keys; // Store keys in sorted way

	/**
	 * Shared by every caller and overwritten by the constructor, so the max given to the first
	 * getCache call wins and later arguments are ignored.
	 */
	static int max = 2; // Fixed cache size

	static CacheCatalogs cache; // Myself

	/**
	 * Unique cache from max
	 */
	public static synchronized CacheCatalogs getCache(int max) {
		if (cache == null)
			cache = new CacheCatalogs(max);
		return cache;
	}

	/**
	 * Unique cache
	 */
	public static synchronized CacheCatalogs getCache() {
		if (cache == null)
			cache = new CacheCatalogs(max);
		return cache;
	}

	private CacheCatalogs(int max) {
		catalogs = new HashMap();
		keys = new TreeSet();
		CacheCatalogs.max = max;
	}

	public Catalogue getResult(String key1, String key2, String key3) {
		try {
			return getResult(computeKey(key1, key2, key3));
		} catch (Exception error) {
			return null;
		}
	}

	public Catalogue getResult(String key) {
		try {
			return (Catalogue) catalogs.get(key);
		} catch (Exception error) {
			return null;
		}
	}

	public void insertCatalog(String key, int size, Catalogue catalog) {
		try {
			logUniform.info("insertCatalog()", "Cache AVANT max=" + max
					+ " nbKeys=" + keys.size() + " nbDocs=" + catalogs.size()
					+ " key=" + key + " size=" + size);
			// Document already in cache
			if (getResult(key) != null) {
				logUniform.info("insertCatalog()",
						"Cache contient le cdmDocument=" + getResult(key));
				return;
			}

			// Insert and test size
			boolean ok = true;
			// The new key is added before the size check so it competes for eviction. With max 2
			// holding sizes 10 and 5, inserting size 7 evicts the 5, while inserting size 3 evicts
			// the new key itself.
			keys.add(new Poids(size, key));

			// Over max: remove the last key and its result
			if (keys.size() > max) {
				Poids poids = (Poids) keys.last();
				keys.remove(poids);
				// An evicted new key was never in catalogs, so remove returns null and ok becomes
				// false. The catalog is then not stored, which keeps keys and catalogs in step.
				ok = catalogs.remove(poids.getKey()) != null;
				logUniform.info("insertCatalog()", "Cache efface key="
						+ poids.getKey());
			}

			// Add in result only if a stored entry was evicted or no eviction took place
			if (ok) {
				catalogs.put(key, catalog);
				logUniform.info("insertCatalogue()", "Cache ajout key=" + key);
			} else {
				logUniform.info("insertCatalog()",
						"Cache n'ajoute pas le document correspondant a key="
								+ key);
			}
			logUniform.info("insertCatalog()", "Cache APRES max=" + max
					+ " nbKeys=" + keys.size() + " nbDocs=" + catalogs.size());
		} catch (Exception error) {
			logUniform.info("insertCatalog() exception ", error.toString());
		}
	}

	public void insertCatalog(String key1, String key2, String key3, int size,
			Catalogue catalogue) {
		try {
			insertCatalog(computeKey(key1, key2, key3), size, catalogue);
		} catch (Exception error) {
		}
	}

	public void reset() {
		catalogs = new HashMap();
		keys = new TreeSet();
	}

	public String computeKey(String key1, String key2, String key3) {
		return key1 + "-" + key2 + "-" + key3;
	}

	private class Poids implements Comparable {
		private int poids;
		private String key;

		public Poids(int poids, String key) {
			this.poids = poids;
			this.key = key;
		}

		/**
		 * Orders by descending poids, then by ascending key for equal sizes, so last() gives the
		 * smallest size and, among ties, the greatest key.
		 */
		public int compareTo(Object object) {
			try {
				Poids other = (Poids) object;
				return (other.poids - poids == 0) ? key.compareTo(other.key)
						: other.poids - poids;
			} catch (Exception error) {
				return 1;
			}
		}

		public String getKey() {
			return key;
		}
	}
}
