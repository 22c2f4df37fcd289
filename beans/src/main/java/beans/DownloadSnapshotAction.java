package beans;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 *
 *  Implementation of <strong>Action</strong> that creates a snapshot of the Granite server
 *  and then streams it to the user
 *
 */

public final class DownloadSnapshotAction extends SecureAction {

	// --------------------------------------------------------- Public Methods

	/**
	 * Gets a snapshot from the server by calling SnapshotBean's getSnapshot() method.
	 * Formats the output into HTML and streams it to the user.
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

		HttpSession session = request.getSession();
		SnapshotForm snapshotForm = (SnapshotForm)form;

		// get the bean from the session, creating it if needed
		SnapshotBean ssb = (SnapshotBean)session.getAttribute("SnapshotBean");
		if (ssb == null) {
			ssb = new SnapshotBean();
			session.setAttribute("SnapshotBean", ssb);
		}

		// ask the bean for the snapshot lines
		LinkedList allLines;
		try {
			// The port comes from the form, and the lines come back in the order the server
			// produces them.
			allLines = ssb.getSnapshot(snapshotForm.getPort());
		}
		catch (ServerConnectionException sce) {
			return (mapping.findForward("noConnection"));
		}

		// Format for the filename and header
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH-mm-ss");
		// The hyphens in the time format keep colons out of the download file name.
		String timeStamp = sdf.format(Calendar.getInstance().getTime());

		// set content type, header and header contents
		response.setContentType("TXT");
		response.setHeader("Content-disposition", "attachment; filename=\"serverSnapshot " + timeStamp + ".htm\"");
		response.addHeader("Content-description", "Granite server snapshot");

		// set up stream
		ServletOutputStream stream;
		stream = response.getOutputStream();

		stream.println("===================================================<BR>");
		stream.println("Snapshot of Granite Server, taken at " + timeStamp + "<BR>");
		stream.println("===================================================<BR><BR>");

		// extract the information - if the checkbox was checked we send all the data, otherwise
		// only send the selected portions.  Convert to HTML as appropriate.
		if (allLines.size() > 0) {
			ListIterator i = allLines.listIterator();
			String line;
			// Each selected section is found by scanning forward for its title; a title that no
			// longer follows is skipped and scanning resumes where it started.
			if (!snapshotForm.isShowAll()) {
				String[] filterPropertiesSet = snapshotForm.getFilterPropertiesSet();
				for (int j = 0; j < filterPropertiesSet.length; j++) {
					String filterProperty = filterPropertiesSet[j];
					// get the filter title
					int start = i.nextIndex();
					boolean found = false;
					while (i.hasNext() && !(found = filterProperty.equals((String)i.next()))) {
					}
					if (!found) {
						i = allLines.listIterator(start);
						continue;
					}

					// we want preceeding title line and blank line
					i.previous();
					i.previous();
					do {
						line = (String)i.next();
						stream.println(formatForHTML(line));
					}while (!" ".equals(line));
				}
			}
			else {
				// no filtering, print all
				while (i.hasNext()) {
					stream.println(formatForHTML((String)i.next()));
				}
			}
		}

		stream.flush();
		stream.close();

		// can't forward as we already sent top of file
		return (null);

	}

/**
 * Converts the plain text representation of the server snapshot to HTML format
 *
 * @param line
 * @return HTML formatted string
 */
private String formatForHTML(String line) {
	StringBuffer lineBuff = new StringBuffer();
	char c;
	for (int i = 0; i < line.length(); i++) {
		c = line.charAt(i);
		// Angle brackets become numeric entities so snapshot text cannot form tags.
		if (c == '<') {
			lineBuff.append("&#60;");
		}
		else if (c == '>') {
			lineBuff.append("&#62;");
		}
		else {
			lineBuff.append(c);
		}
		// Each space is kept and followed by &nbsp;, so runs of spaces survive in HTML. Example:
		// "a  b" gives "a &nbsp; &nbsp;b".
		if (c == ' ') {
			lineBuff.append("&nbsp;");
		}
	}
	lineBuff.append("<BR>");
	return lineBuff.toString();
}


} // end DownloadSnapshotAction class
