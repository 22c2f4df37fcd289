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

/** Called to get logging information from the server and display it.
 *
 */
public final class ShowLoggingAction extends SecureAction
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

      // The LoggingForm gets bound to our properties
      LoggingForm loggingForm = (LoggingForm)actForm;

      try
      {
         // Get the logging settings from the server
         LoggingBean lb = new LoggingBean(getServerBean(session));
         // The bean is kept in the session for later actions that work with the same logging
         // settings.
         session.setAttribute("LoggingBean", lb);
         boolean enabled = lb.isLoggingEnabled();
         loggingForm.setEnabled(enabled);
         if(enabled)
         {
            // Get logging information
            loggingForm.setCurrentSeverity(lb.getLoggingSeverityLevel());
            // These settings are read only while logging is enabled; when it is disabled the form
            // keeps only the flag.
            loggingForm.setPossibleSeverities(lb.getLoggingPossibleSeverityLevels());
            java.util.ArrayList categoryList = lb.getLoggingCategories();
            // Create a clone of the original list
            java.util.ArrayList origCategoryList = new java.util.ArrayList();
            for (Iterator i = categoryList.iterator(); i.hasNext(); )
            {
               // Deep copies the parameters so later edits to the list can be compared with the
               // values the server returned.
               origCategoryList.add(((Parameter)i.next()).clone());
            }
            loggingForm.setCategoryList(categoryList);
            loggingForm.setOrigCategoryList(origCategoryList);
         }
      }
      catch (ServerOperationException soe) {
         processServerOperationError("ShowLoggingAction - get logging info from lb", soe, request);
         return mapping.findForward("operationError");
      }
	  catch (ServerConnectionException sce) {
		 return mapping.findForward("noConnection"); }
      
      // Forward control to the specified success URI
      return (mapping.findForward("success"));
   }
}
