/*
 * Formats log lines as tab-separated columns and writes them through a single Commons Logging
 * logger at the chosen level. Each level method checks that its level is enabled before calling
 * record, so the line is only built when it will be written. The two-argument forms pass a null
 * method, which leaves that column empty.
 */
package fr.evviria.uniform.stats;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUniform {
	/**
	 * The logger is keyed on LogUniform itself, so every instance writes to the same logger and
	 * className only shows up inside the text.
	 */
	private static final Log log =LogFactory.getLog(LogUniform.class);
	private static final String TAB="\t";
	private String className;

	public LogUniform(String classe)
	{
		this.className=classe;
	}

	
	/**
	 * Appends className, methodName, id and the quoted chaine, each followed by a tab. A null
	 * value leaves its column empty but keeps its tab, so the columns stay aligned. Example: with
	 * className "A", record("save", "42", "ok") gives A\tsave\t42\t"ok"\t.
	 */
	public String record(String methodName, String id, String chaine) 
	{
		StringBuffer sb=new StringBuffer();
		//logs elements separated by tabs
		if (className!=null)
			sb.append(className);
		sb.append(TAB);
		if (methodName!=null)
			sb.append(methodName);
		sb.append(TAB);
		if (id!=null)
			sb.append(id);
		sb.append(TAB);
		if (chaine!=null)
			sb.append("\"" + chaine + "\"");
		sb.append(TAB);
		return sb.toString();
	}
	
	public void debug(String methodName, String id, String chaine )
	{
		if (log.isDebugEnabled() )
		{
			log.debug(record(methodName, id, chaine));
		}		
	}
	
	public void info(String methodName, String id, String chaine )
	{
		if (log.isInfoEnabled()) 
		{
			log.info(record(methodName, id, chaine));
		}		
	}
	
	public void warn(String methodName, String id, String chaine )
	{
		if (log.isWarnEnabled()) 
		{
			log.warn(record(methodName, id, chaine));
		}
	}
		
	public void error(String methodName, String id, String chaine )
	{
		if (log.isErrorEnabled()) 
		{
			log.error(record(methodName, id, chaine));
		}
	}
		
	public void fatal(String methodName, String id, String chaine )
	{
		if (log.isFatalEnabled()) 
		{
			log.fatal(record(methodName, id, chaine));
		}
	}



	public void debug(String id, String chaine )
	{
		if (log.isDebugEnabled() )
		{
			log.debug(record(null, id, chaine));
		}		
	}
	
	public void info(String id, String chaine )
	{
		if (log.isInfoEnabled()) 
		{
			log.info(record(null, id, chaine));
		}		
	}
	
	public void warn(String id, String chaine )
	{
		if (log.isWarnEnabled()) 
		{
			log.warn(record(null, id, chaine));
		}
	}
		
	public void error(String id, String chaine )
	{
		if (log.isErrorEnabled()) 
		{
			log.error(record(null, id, chaine));
		}
	}
		
	public void fatal(String id, String chaine )
	{
		if (log.isFatalEnabled()) 
		{
			log.fatal(record(null, id, chaine));
		}
	}
}
