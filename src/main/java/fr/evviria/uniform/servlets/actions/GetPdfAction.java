/*
 * Writes a stored PDF straight into the HTTP response instead of building XML. The file is looked
 * up as <pdf dir>/<_codAnuProgram>/<_oid>.pdf. It is served only if it exists and its canonical
 * path lies under the PDF directory; otherwise execute returns null.
 */
package fr.evviria.uniform.servlets.actions;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.servlets.ServletParameters;
import fr.evviria.uniform.utils.DocumentFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class GetPdfAction extends Action {

	private HttpServletResponse response;

	public GetPdfAction(Hashtable parameters, HttpServletResponse response) {
		super(parameters);
		this.response = response;
	}

	@Override
	public Document execute(CdmCatalogueManager cdmMan,
			ServletParameters parameters) throws Exception {
		parameters.putAll(servletParameters);
		String oid = parameters.getFirst(ServletParameters._OID);
		String codAnu = parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM);
		File file = null;

		ServletOutputStream stream = null;
		RandomAccessFile in = null;
		try {
			File baseDir = new File(UniformConfig.getPdfDir() + "/");
			file = new File(UniformConfig.getPdfDir() + "/"+codAnu+"/" + oid + ".pdf");
			if (!isInside(baseDir, file) || !file.exists()) {
				return null;
			}
			response.setContentType("application/pdf");
			in = new RandomAccessFile(file, "r");
			response.setContentLength((int) in.length());
			stream = response.getOutputStream();
			// The buffer is sized to the whole file, and the loop keeps writing until read reports
			// no more bytes.
			byte buffer[] = new byte[(int) in.length()];
			int lus;
			while ((lus = in.read(buffer)) > 0)
				stream.write(buffer, 0, lus);

		} catch (IOException e) {
			// Only the message is carried over; the IOException itself is not attached as the
			// cause.
			throw new Exception(e.getMessage());
		} finally {
			if (in != null)
				in.close();
			if (stream != null) {
				stream.flush();
				stream.close();
			}
		}
		// A non-null result signals that the PDF was streamed; the content is already in the
		// response.
		return DocumentFactory.newDocument();
	}

	/**
	 * The appended separator stops a sibling such as "/pdf2/a.pdf" from matching base "/pdf".
	 * Canonical paths resolve "..", so "/pdf/x/../../b.pdf" falls outside the base.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}
