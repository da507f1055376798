/*
 * Holds servlet request parameters as a table from String keys to String arrays. A missing key
 * reads as a one-element array holding "", and null elements become "" on read and on write.
 * setDefaultValues loads config defaults, the actions merge their parsed values in through putAll,
 * and initialise blanks the per-command keys so the table can be reused.
 */
package fr.evviria.uniform.servlets;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.servlets.actions.Action;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServletParameters extends Hashtable {
	private static final long serialVersionUID = 1L;
	public static final String _COMMAND = "_cmd";
	public static final String _Formation = "formation";
	public static final String _XSL = "_xsl";
	public static final String _REDIRECT = "_redirect";
	public static final String _PROFIL = "_profil";
	public static final String _DEBUT = "_debut";
	public static final String _OID = "_oid";
	public static final String _LANG = "_lang";
	public static final String _PAS = "_pas";
	public static final String AFFICHE = "affiche";
	public static final String BASKET = "basket";
	public static final String TOTAL_PROGRAMS = "totalProgram";
	public static final String _CODE_ANU_PROGRAM = "_codAnuProgram";
	public static final String _CODE_ANU_SEARCH = "_codAnuSearch";
	public static final String CATALOG_STATE = "_catState_";
	public static final String _PAS_ACTIVATED = "_pasActivated";
	public static final String _FOCUS = "_focus";
	/**
	 * Shared result for missing keys and null arrays, so many keys may hand back this same array.
	 */
	private static final String[] vide = { "" };
	public static final String BASE_ACTION_URL = "baseActionURL";
	public static final String ABS_BASE_URL = "absBaseURL";
	public static final String ABS_ACTION_URL = "absActionURL";
	public static final String ABS_MEDIA_URL = "absMediaURL";
	public static final String BASE_MEDIA_URL = "baseMediaURL";
	public static final String ORG_UNIT_OID = "orgUnitId";
	public static final String _OID_SUB_PROGRAM="_oidProgramAnnexe";
	public static final String _OID_FOCUS="_oidFocus";
		
	private static final String REQUEST_PARAM = "_rq_";
	/**
	 * Built once on the first setDefaultValues call and only read after that. Its arrays go by
	 * reference into every instance, so editing one in place would show in all of them.
	 */
	private static Hashtable defaultParameters;
	public static String _URL_PARAM = REQUEST_PARAM + "url";
	

	/**
	 * Overwrites whatever this table holds under the default keys, so call it before request
	 * values are merged. _debut starts at "0" and _pasActivated holds "true" or "false".
	 */
	public void setDefaultValues() {
		
		
		// The table is filled under the class lock, so no request copies it half built.
		synchronized (ServletParameters.class) {
			if (defaultParameters == null) {
				defaultParameters = new Hashtable();
				defaultParameters.put(_REDIRECT, new String[] { UniformConfig
						.getDefaultXsl() });
				defaultParameters.put(_LANG, new String[] { UniformConfig
						.getDefaultLang() });
				defaultParameters.put(_PROFIL, new String[] { UniformConfig
						.getxslProfil() });
				defaultParameters.put(_COMMAND, new String[] {Action.GET_ALL_DATA});
				defaultParameters.put(_PAS, new String[] { UniformConfig
						.getCataloguePas() });
				defaultParameters.put(_DEBUT, new String[] { "0" });
				defaultParameters.put(_CODE_ANU_SEARCH, new String[] { UniformConfig
						.getCodAnuSearsh() });
				defaultParameters.put(_PAS_ACTIVATED, new String[] { String.valueOf(UniformConfig
						.isPasActivated()) });
			}
		}
		Enumeration keys = defaultParameters.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			super.put(key, defaultParameters.get(key));
		}
		
		
		
	}

	/**
	 * Edits the given array itself, so the array stored in the table changes too.
	 */
	private void initValues(String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null)
				values[i] = "";
		}
	}

	/**
	 * Never returns null, so callers can always read element 0 of a missing key.
	 */
	public String[] get(String key) {
		String[] values = (String[]) super.get(key);
		if (values == null)
			return vide;
		initValues(values);
		return values;
	}

	/**
	 * Gives "" for a missing key, but throws if a zero-length array was stored.
	 */
	public String getFirst(String key) {
		return get(key)[0];
	}

	/**
	 * A null array is stored as the shared empty array, never as null.
	 */
	public void put(String key, String[] values) {
		if (values == null) {
			super.put(key, vide);
			return;
		}
		initValues(values);
		super.put(key, values);
	}

	public void put(String key, String value) {
		String[] values = new String[1];
		values[0] = value;
		put(key, values);
	}

	/**
	 * A missing key counts as 1, not 0, because it reads as the one-element empty array.
	 */
	public int howMany(String key) {
		return get(key).length;
	}

	public void vider(String key) {
		super.put(key, vide);
	}

	/**
	 * Keys outside these groups, such as _lang or _pas, keep their values. Keys starting with
	 * "_catState_" are removed, and keys starting with "_rq_" are blanked.
	 */
	public void initialise() {
		vider(_COMMAND);
		vider(_XSL);
		vider(_OID);
		vider(_CODE_ANU_PROGRAM);
		vider(_FOCUS);
		vider(_OID_FOCUS);
		Enumeration keys = keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(CATALOG_STATE))
				remove(key);
			else if (key.startsWith(REQUEST_PARAM))
				vider(key);
		}
	}

	/**
	 * The argument's values win on shared keys. First, a blank _codAnuProgram in the argument is
	 * filled from this table's _codAnuSearch, so the argument itself is changed.
	 */
	public void putAll(ServletParameters parameters) {
		if(parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM).trim().equals(""))
		parameters.put(ServletParameters._CODE_ANU_PROGRAM,getFirst(ServletParameters._CODE_ANU_SEARCH));
		super.putAll(parameters);
	}

	public void showParameters() {
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			System.out.println("param\ufffdtre " + key + "= " + get(key)[0]);
		}
	}
	
	/**
	 * Entries follow Hashtable order, and every entry is followed by ", ". For example, a single
	 * key a holding ["x"] gives "ListParams[a=x, ]".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ListParams[");
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			sb.append(key + "=" + get(key)[0]);
			sb.append(", ");
			
		}
		sb.append("]");	
		return sb.toString();
	}
}
