/*
 * Fetches the focus view after merging the request values into the caller's table. When the
 * manager returns null, it sets the command to "data" and returns the full data document instead.
 */
package fr.evviria.uniform.servlets.actions;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.servlets.ServletParameters;

import java.util.Hashtable;

import org.w3c.dom.Document;

public class GetFocusAction extends Action{

	public GetFocusAction(Hashtable parameters) {
		super(parameters);
		
	}

	@Override
	public Document execute(CdmCatalogueManager cdmMan,
			ServletParameters parameters) throws Exception {
		parameters.putAll(servletParameters);
		Document doc = cdmMan.getFocus(parameters);
		if(doc == null){
			parameters.put(ServletParameters._COMMAND, Action.GET_ALL_DATA);
			doc = cdmMan.getAllData(parameters);
		}
		return doc;
		
	}
}
