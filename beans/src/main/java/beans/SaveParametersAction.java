/*
 * Handles a submitted parameter edit form, forwarding to "cancel" when the form was cancelled.
 * Otherwise it walks the edited and original parameter lists side by side and validates each
 * changed value. Valid values go to the server one at a time through a ParametersBean cached in
 * the session. Invalid values add "errorMsg" messages and applied ones add "opResult" messages.
 * When an applied parameter needs a restart, instructions are chosen from the User-Agent. Server
 * failures end at "noConnection" or "operationError"; otherwise the form attribute is removed and
 * the action forwards to "success".
 */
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
 * This bean is set with the user selected values of a parameter.
 *
 */
public final class SaveParametersAction extends SecureAction
{

	/**
	 * Save the parameter settings to the ParametersBean.
	 */
	@Override
	public ActionForward doPerform(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
		throws IOException, ServletException
		{

			HttpSession session = request.getSession();
			ParametersForm paramForm = (ParametersForm) form;            // The Session Bean

			ActionMessages messages = new ActionMessages();

			// Did we cancel?

			if (isCancelled(request))
			{
				if( servlet.getDebug() >= 1 ) 
					servlet.log("SaveParametersAction:  Transaction was cancelled");
				if (mapping.getAttribute() != null)
					session.removeAttribute(mapping.getAttribute());

				return mapping.findForward("cancel");
			}

			try
			{
				// The bean is kept under "ParametersBean" and is not removed at the end, so later
				// requests in the same session reuse it.
				ParametersBean pb = (ParametersBean) session.getAttribute("ParametersBean");

				// create the ParametersBean if it is not in the session yet
				if (pb == null)
				{
				pb = new ParametersBean(getServerBean(session));
								session.setAttribute("ParametersBean", pb);
				}

				paramForm.getParameterList();

				// loop through parameter form values and compare to original values
				Iterator pli = paramForm.getParameterList().iterator();
				// Both iterators advance together and the lists must hold the same keys in the
				// same order. A key mismatch aborts with a ServletException, and the original list
				// needs at least as many entries as the edited one.
				Iterator opli = paramForm.getOrigParameterList().iterator();
				boolean needsRestart = false;
				while (pli.hasNext())
				{
					Parameter param = (Parameter) pli.next();
					Parameter origParam = (Parameter) opli.next();
					String key = param.getKey();
					if (!key.equals(origParam.getKey()))
					{
						throw new ServletException("Error in SaveParametersAction - "+
								"orig and current parameters not matched!");
					}
					String newValue = param.getValue();
					if (!newValue.equals(origParam.getValue()))
					{
						// only call bean to set  value if the value actually changed
						String errorMsg = validate(param);
						// A rejected value is only reported, and the loop goes on, so other valid
						// changes are still sent in the same request.
						if (errorMsg != null) 
						{
							messages.add("errorMsg", new ActionMessage("parameters.message.error.invalid", errorMsg));
						}
						else
						{
							pb.setParameter(param);
							// The flag is compared exactly with "true", and getParameters sets
							// "true" when the server gives none.
							if (param.getNeedsRestart().equals("true"))
							{
								messages.add("opResult", new ActionMessage("parameters.message.changed.restartNeeded", key, newValue));
								needsRestart = true;
							}
							else
								messages.add("opResult", new ActionMessage("parameters.message.changed.noRestartNeeded", key, newValue));
						}
					}
				}

				if (!messages.empty())
				{
					if (needsRestart)
					{
						// Instructions depend on a lower-cased substring search, checked in order:
						// "win", then "mac", else Unix. A missing header becomes empty and so
						// falls through to Unix.
						String userAgent = request.getHeader("User-Agent");
						if (userAgent == null)
							userAgent = "";
						messages.add("restartNeeded", new ActionMessage("parameters.message.needsRestart"));
						if (userAgent.toLowerCase().indexOf("win") >= 0)
							messages.add("restartInstr", new ActionMessage("parameters.message.windows.restart"));
						else if (userAgent.toLowerCase().indexOf("mac") >= 0)
							messages.add("restartInstr", new ActionMessage("parameters.message.mac.restart"));
						else
							messages.add("restartInstr", new ActionMessage("parameters.message.unix.restart"));
					}

					// Messages are saved only when something changed or failed validation. The
					// action still forwards to "success" when only errors were recorded.
					saveMessages(request, messages);
				}
			} // Intercept ServerConnectionException and return "noConnection" if thrown
				catch (ServerConnectionException sce) {
					// Parameters sent before the failure stay applied, since each one is set with
					// its own server call.
					return mapping.findForward("noConnection");
				} // Intercept ServerOperationException and return "operationError" if thrown
				catch (ServerOperationException soe) {
					processServerOperationError("SaveParametersAction - pb.setParameter(param)", soe, request);
					return mapping.findForward("operationError");
				}

			// Now that we are done with the bean clean up!
			if (mapping.getAttribute() != null)
				session.removeAttribute(mapping.getAttribute());

			return mapping.findForward("success");
		}

	
	/**
	 * Returns null when the value is acceptable and an error text otherwise. Only "boolean" and
	 * "int" types are checked, so any other type passes, and booleans accept "true" or "false" in
	 * any letter case.
	 */
	private String validate(Parameter p)
	{
		String key = p.getKey();
		String value = p.getValue();
		String type = p.getType();
		String min = p.getMin();
		String max = p.getMax();
		
		if ("boolean".equals(type))
		{
			if (!"true".equals(value.toLowerCase()) && !"false".equals(value.toLowerCase()))
				return "Parameter "+key+" is a boolean parameter.  Please enter either \"true\" or \"false\".";
		}
		else if ("int".equals(type))
		{
			if (!isInteger(value))
				return "Parameter "+key+" is an integer parameter.  Please enter an integer value.";
			else
			{
				int intValue = Integer.parseInt(value);
				// An empty min or max means no bound. For example, with min "1", max "10" and
				// value "0", the value is below min and max is set, so the message asks for a
				// value between 1 and 10.
				if (!"".equals(min))
				{
					if (!isInteger(min))
						return "Sorry, validation failed - the min value specified for parameter "+key+" is not an integer.  Please check your properties file!";
					else if (intValue < Integer.parseInt(min))
					{
						if (!"".equals(max))
							return "You entered an invalid "+"value for parameter "+key+" ("+value+").  Please enter a value between "+min+" and "+max;
						else
							return "You entered an invalid "+"value for parameter "+key+" ("+value+").  Please enter a value greater than or equal to "+min;
					}
				}
				if (!"".equals(max))
				{
					if (!isInteger(max))
						return "Sorry, validation failed - the max value specified parameter "+key+" is not an integer.  Please check your properties file!";
					else if (intValue > Integer.parseInt(max))
					{
						if (!"".equals(min))
							return "You entered an invalid "+"value for parameter "+key+" ("+value+").  Please enter a value between "+min+" and "+max;
						else
							return "You entered an invalid "+"value for parameter "+key+" ("+value+").  Please enter a value less than or equal to "+max;
					}
				}
			}
		}

		return null;
	}
	private boolean isInteger(String s)
	{
		// Needs at least one character, all ASCII digits: "42" passes, while "-3", " 7" and "4a"
		// fail.
		if (s == null || s.length() == 0)
			return false;

		for (int i = 0; i < s.length(); i++) 
		{
			char c = s.charAt(i);
			// only plain digits are accepted - no signs or exponents
			if (c < '0' || c > '9') return false;
		}
		return true;
	}
}
