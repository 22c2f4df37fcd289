package beans;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> for Granite
 *
 *
 *
 */

public final class ChangeLogFileNameAction extends SecureAction {

	// --------------------------------------------------------- Public Methods

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 */

	public ActionForward doPerform(ActionMapping mapping, ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response)
	throws IOException, ServletException {

		// Creates the session if none exists yet; the result itself is not used.
		request.getSession();
		LogFilterForm logfilterform = (LogFilterForm)form;

		// choose an ActionForward based on whether the request is the initial click on the "Change Log File Name"
		// selection or user pressed 'OK' button

		String mode = request.getParameter("mode");
		// With no mode parameter this is the first click on the menu item, so the form is shown;
		// any mode value means OK was pressed and goes to "done".
		if (mode == null)
			return (mapping.findForward("display"));

		return (mapping.findForward("done"));
	}


} // end ChangeLogFileNameAction class
