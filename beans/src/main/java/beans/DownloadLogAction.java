/*
 * Streams chosen entries of the server's configured log file to the browser as a "MarkServ.log"
 * attachment. The form supplies a list of file offsets, each expected to point at an entry
 * separator line; the file is read through BufferedRandomAccessFile so each offset can be reached
 * with seek and copied line by line into the response.
 */
package beans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> for downloading the MarkServ log file
 *
 *
 *
 */

public final class DownloadLogAction extends SecureAction {

	// --------------------------------------------------------- Public Methods

	/**
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return ActionForward
	 */
	public ActionForward doPerform(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		LogForm logForm = (LogForm)form;
		// Elements are Long offsets, read with longValue in the loop below.
		LinkedList entryPoints = logForm.getEntryPoints();

		// the log file is always the one configured on the server
		HttpSession session = request.getSession();
		String filename;
		try {
			ParametersBean pb = new ParametersBean(getServerBean(session));
			filename = pb.getAbsolutePath(pb.getParameter("log.fileName"));
		}
		catch (ServerConnectionException sce) {
			return( mapping.findForward("noConnection"));
		}
		catch (ServerOperationException soe) {
			processServerOperationError("DownloadLogAction - pb.getAbsolutePath()/getParameter('log.fileName')", soe, request);
			return( mapping.findForward("operationError"));
		}

		try {
			BufferedRandomAccessFile leFile;
			leFile = new BufferedRandomAccessFile( new RandomAccessFile(filename,"r"));
			ServletOutputStream stream;

			String entrySeparator =
				"--------------------------------------------------------";

			String timeLabel = "Time:         ";
			String startedLabel = "Granite Logging Started: ";
			String continuedLabel = "Granite Logging Continued: ";

			// With nothing selected no headers or body are written, and null tells Struts not to
			// forward.
			if (entryPoints.size() == 0) {
				System.out.println("no entries to download");
				leFile.close();
				return(null);
			}

			response.setContentType("log");
			response.setHeader("Content-disposition", "attachment; filename=\"MarkServ.log\"");
			response.addHeader("Content-description", "my description");

			stream = response.getOutputStream();

			// moving to first line of entry
			ListIterator li = entryPoints.listIterator(0);
			while (li.hasNext())
			{
				long filePointer = ((Long)li.next()).longValue();
				// Each entry is located afresh by offset, so offsets may come in any order.
				leFile.seek(filePointer);

				String line = leFile.readLine();
				stream.println(line);
				// An offset that does not land on a separator stops the download; lines already
				// written stay in the response.
				if (!line.equals(entrySeparator)) {
					System.out.println("ERROR - NOT START OF ENTRY: " + line);
					return(null);
				}

				line = leFile.readLine();
				// A timed entry: the label line and the four lines after it, then body lines up to
				// and including the next separator, plus the single line following that separator.
				if (line.startsWith(timeLabel))
				{
					stream.println(line);
					stream.println(leFile.readLine());
					stream.println(leFile.readLine());
					stream.println(leFile.readLine());
					stream.println(leFile.readLine());

					do
					{
						line = leFile.readLine();
						if (line != null) {
							stream.println(line);
						}
					}while (line != null && !line.equals(entrySeparator));
					if (line != null) {
						// Copies the line after the closing separator; null at end of file is
						// printed rather than skipped here.
						stream.println(leFile.readLine());
					}
				}
				else if (line.startsWith(entrySeparator)) {
					stream.println(line);
					line = leFile.readLine();
					if (line.startsWith(startedLabel))
					{
						stream.println(line);
						stream.println(leFile.readLine());
					}
					else if (line.startsWith(continuedLabel)) {
						stream.println(line);
						stream.println(leFile.readLine());
						stream.println(leFile.readLine());
						stream.println(leFile.readLine());
					}
				}
			}

			stream.flush();
			stream.close();
			leFile.close();
		}
		catch (Exception e) {
			System.out.println("Exception in ShowLogAction "
							   + e.toString());
			e.printStackTrace();
			return (mapping.findForward("success"));
		}

		// Null because the body has already been written, so no forward can follow.
		return(null);
	}

} // end DownloadLogAction class
