/*
 * Starts an embedded Jetty server that serves the webapp directory, JSP included, on a free
 * localhost port, and fetches pages from it for tests. start must run before get, which reads the
 * shared url, and stop ends the server. Because the fields are static, there is one server at a
 * time per JVM. The default cookie manager keeps session cookies across get calls.
 */
package fr.evviria.uniform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Aide des tests : Jetty embarqué qui sert src/main/webapp (JSP compris) sur un port libre de localhost.
 */
public class Serveur {

	private static Server server;
	public static String url;

	/** Réponse HTTP : code, type et corps (décodé dans le charset annoncé, ISO-8859-1 sinon). */
	public static class Reponse {
		public int code;
		public String type;
		public byte[] octets;
		public String texte;
	}

	public static void start() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back after start.
		connector.setPort(0);
		server.addConnector(connector);
		// Annotation configuration is added ahead of JettyWebXmlConfiguration so that annotated
		// and container-initialized components of the webapp are set up.
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading lets the webapp use the project classes from the test class
		// path.
		context.setParentLoaderPriority(true);
		// Only apache-jsp jars on the container class path are scanned.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(context);
		server.start();
		url = "http://127.0.0.1:" + connector.getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
	}

	public static Reponse get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		Reponse reponse = new Reponse();
		reponse.code = connection.getResponseCode();
		reponse.type = connection.getContentType();
		// Responses with a code of 400 or more have their body on the error stream, which may be
		// null; the loop then reads nothing.
		InputStream in = reponse.code < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[8192];
		for (int n; in != null && (n = in.read(bytes)) > 0;)
			buffer.write(bytes, 0, n);
		reponse.octets = buffer.toByteArray();
		// The charset is whatever follows charset= in the content type: text/xml;charset=UTF-8
		// gives UTF-8.
		String charset = reponse.type != null && reponse.type.contains("charset=")
				? reponse.type.substring(reponse.type.indexOf("charset=") + 8) : "ISO-8859-1";
		reponse.texte = new String(reponse.octets, charset);
		return reponse;
	}
}
