package beans;

import java.io.IOException;
import java.util.Iterator;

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
 * This bean is set with the user selected values of severity, set on/off,
 * and the toggle settings of each category.  Once set, the LoggingBean is removed
 * from the users session state.
 *
 */
public final class SaveLoggingAction extends SecureAction
{

	/**
	 * Save the logging settings to the LoggingBean and then set them on the ServerBean.
	 */
  @Override
  public ActionForward doPerform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws IOException, ServletException
  {

		HttpSession session = request.getSession();
	  	LoggingForm loggingForm = (LoggingForm) form;            // The Session Bean

		ActionMessages messages = new ActionMessages();

	  	try
	  	{
			// The bean is reused from the session or created here. It is removed only on the
			// success path, so the early returns below leave it in the session.
			LoggingBean lb = (LoggingBean) session.getAttribute("LoggingBean");

			// create the LoggingBean if it is not in the session yet
			if (lb == null)
			{
				lb = new LoggingBean(getServerBean(session));
				session.setAttribute("LoggingBean", lb);
			}

			boolean enabled = loggingForm.getEnabled();
			lb.setLoggingEnabled(enabled);

			// When logging is disabled, neither severity nor categories are sent.
			if (enabled)
			{
				// severity is stored without its prefix up to the first '.'
				String severity = loggingForm.getCurrentSeverity();
				// Drops everything up to the first '.', so "a.b.WARNING" becomes "b.WARNING". A
				// value without '.' is kept whole, because indexOf returns -1.
				severity = severity.substring(severity.indexOf(".") + 1);
				lb.setLoggingSeverityLevel(severity);

				Iterator cli = loggingForm.getCategoryList().iterator();
				// Both lists must have the same length and order. A shorter original list makes
				// next() throw NoSuchElementException, and a key mismatch throws ServletException.
				Iterator ocli = loggingForm.getOrigCategoryList().iterator();
				while (cli.hasNext())
				{
					Parameter category = (Parameter) cli.next();
					Parameter origCategory = (Parameter) ocli.next();
					String key = category.getKey();
					if (!key.equals(origCategory.getKey()))
					{
						throw new ServletException("Error in SaveLoggingAction - "+
									"orig and current categories not matched!");
					}
					String newValue = category.getValue();
					// Only changed categories are sent, with one message per change.
					if (!newValue.equals(origCategory.getValue()))
					{
						// only call bean to set  value if the value actually changed
						lb.setLoggingCategory(category);
						messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("logging.message.changed", key, newValue));
					}
				}
			}
	  	} // Intercept ServerConnectionException and return "noConnection" if thrown
	  	catch (ServerConnectionException sce) {
			return mapping.findForward("noConnection");
	  	} // Intercept ServerOperationException and return "operationError" if thrown
	  	catch (ServerOperationException soe) {
			processServerOperationError("SaveLoggingAction - set logging info using lb", soe, request);
			return mapping.findForward("operationError");
	  	}

	  // Now that we are done with the bean clean up!
	  if (mapping.getAttribute() != null)
		session.removeAttribute(mapping.getAttribute());
	  // Runs only when no server exception occurred.
	  session.removeAttribute("LoggingBean");

	  if( !messages.empty()) {
		  saveMessages( request, messages );
	  }

	  return mapping.findForward("success");
  }
}
