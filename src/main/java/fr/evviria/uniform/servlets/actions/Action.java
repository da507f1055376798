/*
 * Base of the servlet commands. The constructor splits the raw request map into search criteria
 * and display parameters and normalises the paging values. Each subclass's execute then merges the
 * display parameters into the caller's table and asks the catalogue manager for a DOM document.
 */
package fr.evviria.uniform.servlets.actions;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.servlets.ServletParameters;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public abstract class Action {
	protected static final Log log = LogFactory.getLog(Action.class);
	public static final String GET_ALL_FORMATIONS = "getAllFormations";
	public static final String GET_ALL_DATA = "data";
	public static final String GET_FORMATION = "getFormation";
	public static final String GET_UNIT_ENS = "getUe";
	public static final String LAST_SEARCH = "back";
	public static final String ADD_TO_BASKET = "addToBasket";
	public static final String GET_BASKET = "listBasket";
	public static final String GET_PDF = "getPdf";
	public static final String REMOVE_FROM_BASKET = "removeFromBasket";
	public static final String GET_LAST_CATALOG = "getLastCatalog";
	public static final String GET_FOCUS = "getFocus";

	/**
	 * Holds only "__" keys that have at least one non-empty value, under their original names and
	 * with their original arrays.
	 */
	protected Hashtable searchParameters;
	protected ServletParameters servletParameters = new ServletParameters();

	public Action(Hashtable parameters) {
		searchParameters = new Hashtable();
		separateParameters(parameters);
		// These are set after the split, so config values win over any "__affiche" or
		// "__orgUnitId" the request sent.
		servletParameters.put(ServletParameters.AFFICHE, UniformConfig
				.getAfficheMode());
		servletParameters.put(ServletParameters.ORG_UNIT_OID, UniformConfig.getOrgUnitOid());
		try{
			// A _pas that is missing, not a number, or not above zero is removed, so merging keeps
			// the caller's own _pas.
			int pas=Integer.parseInt(servletParameters.getFirst(ServletParameters._PAS));
			if(pas <= 0)
				servletParameters.remove(ServletParameters._PAS);
		}catch(Exception e){
			servletParameters.remove(ServletParameters._PAS);
		}
		
		// Afterwards _debut is always a non-negative integer string: a missing key or "abc" gives
		// "0", "-5" gives "0", and "20" stays "20".
		int start = 0;
		try {
			start = Integer.parseInt(servletParameters
					.getFirst(ServletParameters._DEBUT));

		} catch (Exception e) {
			servletParameters.put(ServletParameters._DEBUT, "0");
		}
		if (start < 0)
			servletParameters.put(ServletParameters._DEBUT, "0");

	}

	public abstract Document execute(CdmCatalogueManager cdmMan,
			ServletParameters parameters) throws Exception;

	/**
	 * A key "__titre_2" with ["a","b"] adds "titre"="a b" to the display parameters. Other "_"
	 * keys are copied as they are, and keys not starting with "_" are dropped.
	 */
	private void separateParameters(Hashtable parameters) {
		Enumeration enu = parameters.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String[] values = (String[]) parameters.get(key);
			if (key.startsWith("__")) {
				String newKey = key.substring(2);
				int lastCar = newKey.indexOf("_");
				String value = "";
				if (lastCar != -1)
					newKey = newKey.substring(0, lastCar);
				for (int i = 0; i < values.length; i++)
					value += values[i] + " ";

				if (value.endsWith(" "))
					value = value.substring(0, value.length() - 1);
				servletParameters.put(newKey, value);
				boolean found = false;
				for (int i = 0; i < values.length; i++)
					if (values[i].length() > 0) {
						found = true;
						break;
					}
				if (found)
					searchParameters.put(key, values);
			} else if (key.startsWith("_"))
				servletParameters.put(key, values);
		}

	}

}
