package beans;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that creates a snapshot of the Granite Data Directory
 * and then zips it up in a streamable file to so that the user can download it from its
 * web browser.
 *
 */

public final class DownloadDataDirAction extends SecureAction {

	// --------------------------------------------------------- Public Methods

	/**
	 * Handles the create and download of the Granite data directory. When the user finds the
	 * forward to the action this mehtod is called. It first looks up the location of the
	 * data directory on the Granite server. The type and header of the response are set,
	 * a ZIP OutputStream is constructed and each file of the directory is added individually
	 * to the ZIP, which is sent to the client.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 * @return a null ActionForward
	 */

	public ActionForward doPerform(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		// The directory to zip is the server's "directories.dataDir" parameter, made absolute.
		HttpSession session = request.getSession();

		try {
			ParametersBean pb = new ParametersBean(getServerBean(session));
			String dataDir = pb.getAbsolutePath(pb.getParameter("directories.dataDir"));

			// Headers must be set before the output stream is written, which is why they come
			// before the zip is built.
			response.setContentType("zip");
			response.setHeader("Content-disposition", "attachment; filename=\"DataDir.zip\"");
			response.addHeader("Content-description", "my description");
			ZipOutputStream out = new ZipOutputStream(response.getOutputStream());
			addToZip(dataDir, out);

			out.flush();
			out.close();
		}
		catch (ServerConnectionException sce) {
			return (mapping.findForward("noConnection"));
		}
		catch (ServerOperationException soe) {
			processServerOperationError("DownloadDataDirAction - pb.getAbsolutePath()/getParameter()", soe, request);
			return( mapping.findForward("operationError"));
		}
		catch (Exception e) {
			throw new ServletException("Exception encountered in DownloadDataDirAction:", e);
		}
		// Null tells Struts the response is already complete.
		return (null);
	}

	/**
	 * Adds the file to the zip file, when this method encounters a directory the methid
	 * traverses the directory and adds each file contained within it.
	 *
	 * @param filename path of the file or directory to add
	 * @param out the ZipOutputStream where the files are zipped into.
	 * @exception FileNotFoundException if the given file can't be opened.
	 * @exception IOException if a problem saving to the ZipStream occurs.
	 */
	private void addToZip(String filename, ZipOutputStream out) throws FileNotFoundException, IOException{
		System.out.println("in addToZip with filename: " + filename);
		File file = new File(filename);
		if (file.exists() && file.isFile()) {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			try {
				// Each entry is named by the full path as given, so the archive holds absolute
				// paths, not paths relative to dataDir.
				ZipEntry ze = new ZipEntry(filename);
				out.putNextEntry(ze);
				int byteCount;
				byte data[] = new byte[1024];
				// read returns -1 at end of file. A 0 count never comes here, because the buffer
				// length is positive.
				while((byteCount = bis.read(data, 0, 1024)) > -1) {
					out.write(data, 0, byteCount);
				}
			}
			finally {
				bis.close();
			}
		}
		else if (file.exists() && file.isDirectory()) {
			// Recurses into every subdirectory; names that neither exist as files nor as
			// directories are skipped without notice.
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				addToZip(files[i].getPath(), out);
			}
		}

	}

} // end DownloadDataDirAction class
