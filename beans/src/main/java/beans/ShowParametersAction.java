package beans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Called to get parameters from the server and display them.
 */
public final class ShowParametersAction extends SecureAction
{
   //--------------------------------------------------------------------------
   public ActionForward doPerform(ActionMapping mapping,
                                ActionForm actForm,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws IOException, ServletException
   {
      // request some session level scope attributes
      HttpSession session = request.getSession();

      // The ParametersForm gets bound to our properties
      ParametersForm paramForm = (ParametersForm)actForm;

      try
      {
         // Get the parameters from the server
         ParametersBean pb = new ParametersBean(getServerBean(session));
         // Stored in the session so later actions can use the same bean.
         session.setAttribute("ParametersBean", pb);
         ArrayList parameters = pb.getParameters();
     // Keep a copy of the original values
     ArrayList origValues = new ArrayList();
         // The copies are taken before the list is handed to the form, so they hold the server's
         // values.
         for(Iterator i = parameters.iterator(); i.hasNext(); )
        origValues.add(((Parameter)i.next()).clone());
         paramForm.setParameterList(parameters);
     paramForm.setOrigParameterList(origValues);
      }
	  catch (ServerConnectionException sce) {
	    return mapping.findForward("noConnection"); }
	  catch (ServerOperationException soe) {
		 processServerOperationError("ShowParametersAction - pb.getParameters()", soe, request);
		 return mapping.findForward("operationError");
      }

	  // Forward control to the specified success URI
      return (mapping.findForward("success"));
   }
}
