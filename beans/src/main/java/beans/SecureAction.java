/*
 * Gates every action derived from it behind a login check, then hands the request to the
 * subclass's doPerform. On the first request the check asks the server whether any users are
 * defined. It does this through a per-session ServerBean and a LoginBean, and caches the answer as
 * the "requireLogin" servlet-context attribute shared by all sessions. Connection failures forward
 * to "noConnection". Server operation failures forward to "operationError", with the stack trace
 * saved as a message. Subclasses reuse getServerBean and processServerOperationError for the same
 * session bean and error reporting.
 */
package beans;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 *  If the server has users defined, users must login
 *  before doing any action.
 */
abstract class SecureAction extends Action {

    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException {
        
        System.out.println("in SecureAction peform()");
        HttpSession session = request.getSession();
        // Null until a check has succeeded; once set, the server is not asked again for the life
        // of the servlet context.
        Boolean requireLogin = (Boolean) servlet.getServletContext().getAttribute("requireLogin");
		if (requireLogin == null) {
			ServerBean sb = (ServerBean) session.getAttribute("ServerBean");
			if (null == sb) {
				try {
					sb = new ServerBean();
					session.setAttribute("ServerBean", sb);
				} catch (ServerConnectionException sce) {
				    return mapping.findForward("noConnection");
				}
			}
			LoginBean lb = new LoginBean(sb);
			try {
		            // If hasUsers throws, nothing is cached, so the next request repeats the
		            // check.
		            Boolean hasUsers = new Boolean(lb.hasUsers());  
		            if (null != hasUsers) {
		                requireLogin = hasUsers;
		                servlet.getServletContext().setAttribute("requireLogin", hasUsers);
		            }
			} catch (ServerConnectionException sce) {
			    return mapping.findForward("noConnection");
			} catch (ServerOperationException soe) {
				processServerOperationError("SecureAction lb.hasUsers()",soe, request);
				return mapping.findForward("operationError");
			}
		}			
		    
		    
        // With no users defined every request goes straight to doPerform; otherwise a session
        // without a "User" attribute is sent to the login form, and ShowLoginAction copies this
        // Referrer into its form.
        if (requireLogin) {
            if (session.getAttribute("User") == null) {
                request.setAttribute("Referrer", "/welcome.jsp");
                return mapping.findForward("login");
            }
        }
        return doPerform(mapping, form, request, response);
    }
    
    abstract ActionForward doPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
    
	/**
	 * Lazily creates one ServerBean per session under "ServerBean", the same key perform uses, so
	 * both paths share one server session.
	 */
	protected ServerBean getServerBean(HttpSession session) throws ServerConnectionException {
		ServerBean sb = (ServerBean) session.getAttribute("ServerBean");
		if (null == sb) {
			sb = new ServerBean();
			session.setAttribute("ServerBean", sb);
		}	
		return sb;
	}

	protected void processServerOperationError(String operation,ServerOperationException soe, HttpServletRequest request) {
		StringWriter s = new StringWriter();
		PrintWriter p = new PrintWriter(s);
		// The full stack trace becomes the second argument of the "operationError.operation"
		// message, so it can be shown beside the operation name.
		soe.printStackTrace(p);
		p.flush();
		// Save our error messages
		ActionMessages messages = new ActionMessages();
		messages.add("OperationError", new ActionMessage("operationError.operation", operation, s.toString()));
		saveMessages(request, messages);  
	}
	
	

}
