package beans;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

/**
 * 
 * This class uses a Boolean from servlet context
 * to determine if logon should be required.
 * If requireLogon is false or user attribute exists && not null then 
 * the rest of the page is evaluated, otherwise the login page is forwarded to
 * and the rest of the page is skipped.
 *
 */
public final class CheckLogonTag extends TagSupport {

//	 --------------------------------------------------------- Instance Variables

	/** the name of the servlet context parameter for the Boolean for requireLogin **/
   private String _reqLoginName = "requireLogin";

   /** the name of the bean where user info is saved if logged in **/
   private String _beanName = "User";

   /** the web resource that collects the user's logon info **/
   private String _loginPage = "/ShowLogin.do";

	// --------------------------------------------------------- Public Methods

	/**
	 * Determine if session exists and, if so, if user attribute exists. 
	 * 
	 * If requireLogon is false or user attribute exists && not null then 
	 * the logic proceeds, otherwise ShowLogin.do is forwarded to.
	 * 
	 */
	public int doStartTag() throws JspException {
		// if requireLogin is false or user attribute exists && not null then return EVAL_PAGE,
		// otherwise forward to the login page and return SKIP_PAGE

		HttpSession session = pageContext.getSession();
		if (session == null) {
			System.out.println("error - null session in logon tag");
			throw new JspException("error getting session in logon tag");
		}

		// check for requireLogin flag
		Boolean requireLogin = (Boolean)pageContext.getServletContext().getAttribute(_reqLoginName);
		// The application-scope flag is missing when AppController could not reach the server at
		// startup, so it is worked out here and cached for later requests.
		ServerBean sb;
		if (requireLogin == null) {
         sb = (ServerBean)session.getAttribute("ServerBean");
         // Reuses the session's server connection and creates and stores one only if none exists
         // yet.
         if (sb == null) {
            try {
               sb = new ServerBean();
				   session.setAttribute("ServerBean", sb);
            }
            catch (ServerConnectionException sce) {
				   throw new JspException("ServerConnectionException: ServerBean constructor in CheckLogonTag");
            }
         }
         LoginBean lb = new LoginBean(sb);
         Boolean hasUsers = null;
         try {
            hasUsers = new Boolean(lb.hasUsers());
         }
         catch (ServerConnectionException sce) {
	         throw new JspException("ServerConnectionException: ServerBean.hasUsers() in CheckLogonTag");
         }
         catch (ServerOperationException soe) {
	         throw new JspException("ServerOperationException: ServerBean.hasUsers() in CheckLogonTag");
         }
         // Only a lookup that succeeded writes the flag, so the server is queried once per
         // application and not once per page.
         if (hasUsers != null) { 
				requireLogin = hasUsers;
				pageContext.getServletContext().setAttribute("requireLogin", hasUsers);
         }
		}

		// Unboxes requireLogin. It is never null here, because every path that leaves it null
		// throws first.
		if ((requireLogin == true) && (session.getAttribute(_beanName) == null)) {
			try {
				// forward to login page
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				// remember the requested page as referrer
				String ref = RequestUtils.requestURL(request).getFile();
				// Keeps only the last path segment, from the final '/' on, so the login page can
				// return to the page asked for. Example: "/app/Status.jsp" gives "/Status.jsp".
				request.setAttribute("Referrer", ref.substring(ref.lastIndexOf("/"), ref.length()));
				pageContext.forward(_loginPage);
				return (SKIP_PAGE);
			}
			catch( Exception e )  {
				throw new JspException(e.toString());
			}
		}

		// else, no user login required or already logged in
		return (EVAL_PAGE);
	}

	/**
	 * Continues evaluating the page.
	 * 
	 */
	public int doEndTag() {
		return( EVAL_PAGE );
	}

} // end CheckLogonTag Class
