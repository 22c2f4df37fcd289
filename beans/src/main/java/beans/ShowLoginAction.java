package beans;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Displays the Login form.
 */
public final class ShowLoginAction extends Action
{
   //--------------------------------------------------------------------------
   public ActionForward perform(ActionMapping mapping,
                                ActionForm actForm,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws IOException, ServletException
   {
      // Makes sure a session exists before the login form is shown.
      request.getSession();

      // The LoginForm gets bound to our properties
      LoginForm loginForm = (LoginForm)actForm;

      // See if we are being forwarded to log in 
      String ref = (String)request.getAttribute("Referrer");
      // Referrer is set only when SecureAction redirected here; on a direct visit it is null.
      loginForm.setReferrer(ref);

      // Forward control to the specified success URI
      return (mapping.findForward("success"));
   }
}
