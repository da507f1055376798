/*
 * Writes one tab-separated debug line per call: the session id given at construction, then method,
 * id and text.
 */
package fr.evviria.uniform.stats;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatRecorder {
	private static final Log log =LogFactory.getLog(StatRecorder.class);
	private static final String TAB="\t";
	private String sessionId;

	public StatRecorder(String sessionId)
	{
		this.sessionId=sessionId;
	}

	
	/**
	 * Unlike the other fields, sessionId has no null check, so a null session is written as
	 * "null"; chaine is not quoted here.
	 */
	public void record(String methodName, String id, String chaine) 
	{
		StringBuffer sb=new StringBuffer();
		//logs elements separated by tabs
		sb.append(sessionId);
		sb.append(TAB);
		if (methodName!=null)
			sb.append(methodName);
		sb.append(TAB);
		if (id!=null)
			sb.append(id);
		sb.append(TAB);
		if (chaine!=null)
			sb.append(chaine);
		sb.append(TAB);
		log.debug(sb.toString());
	}
}
