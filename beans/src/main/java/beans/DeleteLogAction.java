package beans;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Delete the log file
 *
 */
public final class DeleteLogAction extends SecureAction {

	// --------------------------------------------------------- Public Methods

	/**
	 * @param mapping The ActionMapping used to select this instance
	 * @param actionForm The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return ActionForward
	 */
	public ActionForward doPerform(ActionMapping mapping,
							ActionForm actionForm,
							HttpServletRequest request,
							HttpServletResponse response) throws IOException, ServletException {

		HttpSession session = request.getSession();
		LogFilterForm filterForm = (LogFilterForm)actionForm;

		// Get name of log file
		String filename;
		try {
			ParametersBean pb = new ParametersBean(getServerBean(session));
			// The file name comes from the server's "log.fileName" parameter, made absolute, never
			// from the request.
			filename = pb.getAbsolutePath(pb.getParameter("log.fileName"));
			filterForm.setFilename(filename);
		}
		catch (ServerConnectionException sce) {
			return( mapping.findForward("noConnection"));
		}
		catch (ServerOperationException soe) {
			// The label names ShowLogFilterAction even though this is DeleteLogAction.
			processServerOperationError("ShowLogFilterAction - pb.getAbsolutePath()/getParameter('log.fileName')", soe, request);
			return( mapping.findForward("operationError"));
		}

		// Delete and recreate it
		try {
			// Delete then recreate leaves an empty file at the same path. The boolean results of
			// delete and createNewFile are ignored, so a file that cannot be deleted is left as it
			// is.
			File logFile = new File(filename);
			logFile.delete();
			System.out.println("deleted logfile");
			logFile.createNewFile();
			System.out.println("recreated logfile");
		}
		catch (NullPointerException npe) {
			ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE,
				new ActionMessage("messages.nullPointerException", filename));
			saveMessages(request, messages);
			return (mapping.findForward("messages"));
		}
		catch (IOException ioe) {
			ActionMessages messages = new ActionMessages();
			messages.add(ActionMessages.GLOBAL_MESSAGE,
				new ActionMessage("messages.IOException", filename));
			saveMessages(request, messages);
			return (mapping.findForward("messages"));
		}

		return (mapping.findForward("success"));
	}


} // end DeleteLogAction class
