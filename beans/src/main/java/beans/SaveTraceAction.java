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
 * This bean is set with the user selected values of toggle settings of each category.
 * Once set, the TraceBean is removed from the users session state.
 */
public final class SaveTraceAction extends SecureAction
{

	/**
	 * Save the trace settings to the TraceBean and then set them on the ServerBean.
	 */
  @Override
  public ActionForward doPerform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws IOException, ServletException
  {

		HttpSession session = request.getSession();
	  	TraceForm traceForm = (TraceForm) form;            // The Session Bean

		ActionMessages messages = new ActionMessages();

	  	try
	  	{
			// The bean is reused from the session or created. It is removed only after a run with
			// no server exception.
			TraceBean tb = (TraceBean) session.getAttribute("TraceBean");

			// create the TraceBean if it is not in the session yet
			if (tb == null)
			{
				tb = new TraceBean(getServerBean(session));
				session.setAttribute("TraceBean", tb);
			}

			// Host and port are sent on every save, even if unchanged, and before any category.
			tb.setTraceHost(traceForm.getHost());
			tb.setTracePort(traceForm.getPort());

			// Both lists must have the same length and order. A shorter original list makes next()
			// throw NoSuchElementException, and a key mismatch throws ServletException.
			Iterator cli = traceForm.getCategoryList().iterator();
			Iterator ocli = traceForm.getOrigCategoryList().iterator();
			while (cli.hasNext())
			{
				Parameter category = (Parameter) cli.next();
				Parameter origCategory = (Parameter) ocli.next();
				String key = category.getKey();
				if (!key.equals(origCategory.getKey()))
				{
					throw new ServletException("Error in SaveTraceAction - "+
					"orig and current categories not matched!");
				}
				String newValue = category.getValue();
				// Only changed categories are sent, with one message per change.
				if (!newValue.equals(origCategory.getValue()))
				{
					// only call bean to set  value if the value actually changed
					tb.setTraceCategory(category);
					messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("trace.message.changed", key, newValue));
				}
			}
	  	} // Intercept ServerConnectionException and return "noConnection" if thrown
	  	catch (ServerConnectionException sce) {
			return mapping.findForward("noConnection");
	  	} // Intercept ServerOperationException and return "operationError" if thrown
	  	catch (ServerOperationException soe) {
			processServerOperationError("SaveTraceAction - tb.setTraceHost/Port/Category()", soe, request);
			return mapping.findForward("operationError");
	  	}

	  // Now that we are done with the bean clean up!
	  if (mapping.getAttribute() != null)
	  	session.removeAttribute(mapping.getAttribute());
	  session.removeAttribute("TraceBean");

	  if( !messages.empty()) {
		  saveMessages( request, messages );
	  }

	  return mapping.findForward("success");
  }
}
