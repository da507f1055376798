/*
 * Either starts a new catalogue search or pages through the last one, chosen by the _debut offset
 * after the request values are merged into the caller's table.
 */
package fr.evviria.uniform.servlets.actions;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.servlets.ServletParameters;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class GetAllFormationsAction extends Action {
	private static final Log log = LogFactory.getLog(GetAllFormationsAction.class);
	public GetAllFormationsAction(Hashtable parameters) {
		super(parameters);
	}

	@Override
	public Document execute(CdmCatalogueManager cdmMan,
			ServletParameters parameters) throws Exception {
		if(log.isDebugEnabled())
			log.debug(" **** *** ***  FMO : m\ufffdthode execute.");
		parameters.putAll(servletParameters);
		// The base constructor guarantees a non-negative integer here. For example, 20 resumes the
		// last catalogue without the debug log below, while 0 runs a new search with the "__"
		// criteria.
		int debut = Integer.parseInt(parameters.getFirst(ServletParameters._DEBUT));
		
		Document doc ;
		if(debut >= 1 )
				return cdmMan.getLastCatalog(parameters);
		else
				doc = cdmMan.searchFormations(searchParameters,
						parameters);
		if(log.isDebugEnabled())
			log.debug(" **** *** ***  FMO : m\ufffdthode execute retour Document XML : \n "+doc);
		return doc;
	}
}
