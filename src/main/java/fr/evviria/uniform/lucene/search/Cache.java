package fr.evviria.uniform.lucene.search;

import fr.evviria.uniform.document.CDMDocument;
import fr.evviria.uniform.stats.LogUniform;

import java.util.HashMap;
import java.util.TreeSet;

public class Cache {

	private static final LogUniform logUniform = new LogUniform(Cache.class
			.getName());

	HashMap cdmDocuments; // Key generated from three fingerprints contains the
							// result

	TreeSet keys; // Store keys in sorted way

	static int max = 2; // Fixed cache size

	static Cache cache; // Myself

	/**
	 * Unique cache from max
	 */
	public static synchronized Cache getCache(int max) {
		if (cache == null)
			cache = new Cache(max);
		return cache;
	}

	/**
	 * Unique cache
	 */
	public static synchronized Cache getCache() {
		if (cache == null)
			cache = new Cache(max);
		return cache;
	}

	private Cache(int max) {
		cdmDocuments = new HashMap();
		keys = new TreeSet();
		// The single instance sets the static limit, so the first getCache(int) call fixes max;
		// later arguments are ignored.
		Cache.max = max;
	}

	public CDMDocument getResult(String key1, String key2, String key3) {
		try {
			return getResult(computeKey(key1, key2, key3));
		} catch (Exception error) {
			return null;
		}
	}

	public CDMDocument getResult(String key) {
		try {
			return (CDMDocument) cdmDocuments.get(key);
		} catch (Exception error) {
			return null;
		}
	}

	public void insertCDMDocument(String key, int size, CDMDocument cdmDocument) {
		try {
			logUniform.debug("inserCDMDocument()", "Cache AVANT max=" + max
					+ " nbKeys=" + keys.size() + " nbDocs="
					+ cdmDocuments.size() + " key=" + key + " size=" + size);
			// Document already in cache
			if (getResult(key) != null) {
				// A stored null document is treated as absent and gets a second Poids entry for
				// the same key.
				logUniform.debug("inserCDMDocument()",
						"Cache contient le cdmDocument=" + getResult(key));
				return;
			}

			// Insert and test size
			keys.add(new Poids(size, key));

			// Over max: remove the last key and its result
			String evicted = null;
			if (keys.size() > max) {
				// Poids orders by descending size, so last() is the entry with the smallest size;
				// a new entry smaller than all others is evicted at once and never stored.
				Poids poids = (Poids) keys.last();
				evicted = poids.getKey();
				keys.remove(poids);
				cdmDocuments.remove(poids.getKey());
				logUniform.debug("inserCDMDocument()", "Cache efface key="
						+ poids);
			}

			// Add in result unless the new key itself was evicted
			if (!key.equals(evicted)) {
				cdmDocuments.put(key, cdmDocument);
				logUniform.debug("inserCDMDocument()", "Cache ajout key=" + key);
			}
			logUniform.debug("inserCDMDocument()", "Cache APRES max=" + max
					+ " nbKeys=" + keys.size() + " nbDocs="
					+ cdmDocuments.size());
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void insertCDMDocument(String key1, String key2, String key3,
			int size, CDMDocument cdmDocument) {
		try {
			insertCDMDocument(computeKey(key1, key2, key3), size, cdmDocument);
		} catch (Exception error) {
		}
	}

	/**
	 * Replaces both maps together so keys and stored documents stay in step.
	 */
	public void reset() {
		cdmDocuments = new HashMap();
		keys = new TreeSet();
	}

	public String computeKey(String key1, String key2, String key3) {
		// Parts are joined with "-", so ("a-b","c","d") and ("a","b-c","d") give the same key
		// "a-b-c-d".
		return key1 + "-" + key2 + "-" + key3;
	}

	private class Poids implements Comparable {
		private int poids;
		private String key;

		public Poids(int poids, String key) {
			this.poids = poids;
			this.key = key;
		}

		public int compareTo(Object object) {
			try {
				Poids other = (Poids) object;
				// Larger weight sorts first; equal weights fall back to key order, so two keys
				// with the same size both stay in the TreeSet.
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
