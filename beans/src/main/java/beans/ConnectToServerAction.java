/*
 * Handles a reconnect request by building a new ServerBean and storing it in the session as
 * "ServerBean", forwarding to "success" or to "noConnection".
 */
package beans;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *   	  small action - connects to the server again and stores a new ServerBean in the session.
 *
 */
public final class ConnectToServerAction extends SecureAction {

	public ActionForward doPerform(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

		HttpSession session = request.getSession();
		try {
			ServerBean sb = new ServerBean();
			// Reached only if the constructor succeeds, so on failure the session keeps whatever
			// ServerBean it held before.
			session.setAttribute("ServerBean", sb);
		}
		catch (ServerConnectionException sce) {
			return (mapping.findForward("noConnection"));
		}


		return (mapping.findForward("success"));

	}
}
