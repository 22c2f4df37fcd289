/*
 * Handles a login form submission. It reuses or creates the session's ServerBean, asks LoginBean
 * to authenticate, and routes the result. Success stores a User in the session and returns to the
 * form's referrer, or first shows a password-expiry message. A refusal returns to the input page
 * with an error, and server faults go to the operationError or noConnection forwards.
 */
package beans;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class LoginAction extends Action
{
	public ActionForward perform(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		getLocale(request);
		HttpSession session = request.getSession();
		ActionMessages messages = new ActionMessages();
		// Cleared first so that a failed attempt leaves no earlier user logged in.
		session.removeAttribute("User");
		
		ActionErrors errors = new ActionErrors();
		LoginForm loginForm = (LoginForm)form;
		String username = loginForm.getUsername();
		String password = loginForm.getPassword();
		String referrer = loginForm.getReferrer();
		ServerBean sb = (ServerBean)session.getAttribute("ServerBean");
		// The server connection lives in the session and is built once. If building it fails,
		// nothing is stored and the next request tries again.
		if(sb == null)
		{
			try
			{
				sb = new ServerBean();
				session.setAttribute("ServerBean", sb);
			}
			catch (ServerConnectionException sce)
			{
				return mapping.findForward("noConnection");
			}
		}
		LoginBean lb = new LoginBean(sb);		
		try
		{
			String loginRes = lb.login(username, password);
			if(loginRes.startsWith(lb.LOGIN_OK))
			{
				User user = new User(username, password);
				session.setAttribute("User", user);
				// A result longer than "OK" carries a warning after its first two characters, so
				// "OKtext" shows "text".
				if(!loginRes.equals(lb.LOGIN_OK))
				{							
					messages.add("pwdExpiryWarning", new ActionMessage("parameters.message.pwdExpiryWarning", loginRes.substring(2)));
                    saveMessages(request, messages);
					return mapping.findForward("messages");
				}
			}
			else
			{
				// Failure codes become message keys: a bare code such as badUsername becomes
				// login.error.badUsername, and a code that already has the prefix is used as it
				// is.
				if(!loginRes.startsWith("login.error."))
				{
					loginRes = "login.error."+loginRes;
				}
				errors.add("username", new ActionError(loginRes));
        		saveErrors(request, errors);
				return new ActionForward(mapping.getInput());
		
			}
		}
		catch(ServerOperationException soe)
		{
			java.io.StringWriter s = new java.io.StringWriter();
			java.io.PrintWriter p = new java.io.PrintWriter(s);
			soe.printStackTrace(p);
			p.flush();
			System.out.println("stackTrace: "+s.toString());
			// The stack trace text is passed as a message argument so that the error page can
			// display it.
			messages.add("OperationError", new ActionMessage("operationError.operation", "LoginAction lb.loging(username, password)", s.toString()));
            saveMessages(request, messages);
			return mapping.findForward("operationError");		
		}
		catch (ServerConnectionException sce)
		{
			return mapping.findForward("noConnection");
		}
		return new ActionForward(referrer);
		}
}
