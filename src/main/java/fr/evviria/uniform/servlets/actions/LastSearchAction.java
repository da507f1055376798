/*
 * Merges this action's request values into the caller's table, overriding entries under the same
 * keys, and returns the last search from the catalogue manager.
 */
package fr.evviria.uniform.servlets.actions;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.servlets.ServletParameters;

import java.util.Hashtable;

import org.w3c.dom.Document;

public class LastSearchAction extends Action {

	public LastSearchAction(Hashtable parameters) {
		super(parameters);
	}

	@Override
	public Document execute(CdmCatalogueManager cdmMan,
			ServletParameters parameters) throws Exception {
		parameters.putAll(servletParameters);
		return cdmMan.getLastSearch(parameters);

	}
}
