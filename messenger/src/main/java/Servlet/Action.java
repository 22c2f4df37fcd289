/*
 * Serves a browser front end for managing actions by turning each GET or POST into a JSP path and
 * forwarding the request there. doPost finds which hidden form field was posted and copies the
 * form values into session attributes under the CurAction., Global., Wizard. and Main. prefixes.
 * It then either picks the next wizard page or calls a do* method that works through the session's
 * ActionBean. On failure a do* method stores error.text, error.method and any arguments needed to
 * repeat it, then returns the error page, so a later ErrorOperation post can retry or abort that
 * step. Before forwarding, doPost loads the data some pages need, and the parse* methods turn the
 * bean's result lists into localized text through the session's StringBean.
 */
package Servlet;

import FenmeDex.ActionBean;
import FenmeDex.SourceListComparator;
import FenmeDex.StringBean;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.StringElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Each instance serves one request at a time, with that request's session's beans; the two flags are the app's. */
public class Action extends HttpServlet implements SingleThreadModel {
	/**
	 * Set for each request: doPost reads it from the session's ActionBean attribute, and doConnect
	 * creates a new one and stores it. Every call to the back end goes through it, so it is null
	 * in a session that has not connected yet.
	 */
	private ActionBean _actionBean = null;
	/**
	 * Localized text source. doGet always replaces it with one for the request locale, and doPost
	 * replaces it only when the request locale differs from the one recorded in the session.
	 */
	private StringBean _stringBean = null;
	/**
	 * Starts empty and is set to a session id by doGet or by the first post while it is empty.
	 * Because the field is static, once any request sets it the first-visit branches in doPost
	 * stop running for every session.
	 */
	private static String _sSessionId = "";
	/**
	 * Holds the areThereUsers result from the latest doConnect. When true, the wizard shows the
	 * access page after the description page and the description page's Back steps return to it.
	 */
	private static boolean _bUsers = false;
	/** Stands in the SMTP pages for a stored password; posted back unchanged, it keeps that password. */
	public static final String PASSWORD_MASK = "********";
	
	/**
	 * Treats every GET as a fresh entry. It builds a StringBean for the request locale, records
	 * the bean and the locale in the session, and connects. When the connection lands on the main
	 * page it loads the action list before forwarding.
	 */
	public void doGet(HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException {
		HttpSession session = request.getSession();
		String retval = null;
		_sSessionId = session.getId();
		// Under the servlet specification a negative interval means the container never
		// invalidates this session for inactivity.
		session.setMaxInactiveInterval(-1);
		_stringBean = new StringBean(request.getLocale());
		session.setAttribute("locale", request.getLocale().toString());
		session.setAttribute("StringBean", _stringBean);
		retval = doConnect(request,session);
		try {
			// Only the main page needs data loaded here. The login and error pages are forwarded
			// exactly as doConnect returned them.
			if (retval.equals("/jsp/main.jsp"))
			{
				retval = doGetActions(session);
			}
			// With no dispatcher for the path nothing is written to the response. Any exception
			// from the forward is logged and not rethrown.
			if (getServletConfig().getServletContext().getRequestDispatcher(retval) != null)
			{
				getServletConfig().getServletContext().getRequestDispatcher(retval).forward(request,response);
			}
		}
		catch (Exception e) {
			getServletConfig().getServletContext().log("doGet():\n" + e);
		}
	}
	/**
	 * Handles every form post in four stages. First it syncs the locale and beans, then it handles
	 * first-visit, missing-cookie and error-page posts. Next it dispatches on whichever hidden
	 * field the form carried. Last it loads data for the chosen page and forwards. If retval is
	 * still null after dispatch, nothing is forwarded; the echo of unknown submissions uses this
	 * to write its own output.
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException {
		
		HttpSession session = request.getSession();	
		
		String retval = null;
		String enc = null;
		// The session's recorded locale is compared with the request's, so a change of browser
		// language swaps in a new StringBean. Otherwise the bean already in the session is kept.
		String oldLocale=(String)session.getAttribute("locale");
		String newLocale=request.getLocale().toString();
		PrintWriter output = null;
		if((oldLocale==null)||(!oldLocale.equals(newLocale))){
			_stringBean = new StringBean(request.getLocale());
			session.setAttribute("locale",newLocale);
			session.setAttribute("StringBean", _stringBean);
		}
		// Read back after the locale check, so both paths end with the session's bean in the
		// field.
		_stringBean = (StringBean)session.getAttribute("StringBean");
		_actionBean = (ActionBean)session.getAttribute("ActionBean");
		// Under the servlet API a session is new until the client joins it, so a new session on a
		// post shows the no-cookies page unless an earlier branch applies.
		boolean cookiesOk = true;
		if (session.isNew())
			cookiesOk = false;

		Enumeration enumeration = null;
		String contentType = request.getContentType();
		enc = request.getCharacterEncoding();
		// Plain form posts go through the long dispatch below. Any other content type, such as the
		// multipart upload from the custom filter page, goes to the else branch at the end.
		if ((contentType != null) && (contentType.equals("application/x-www-form-urlencoded")))
		{
			// The first request seen by the class, while the static id is still empty, sets up the
			// session the way doGet does and connects, ignoring the form's fields.
			if (_sSessionId.equals(""))
			{
				_sSessionId = session.getId();
				session.setMaxInactiveInterval(-1);
				_stringBean = new StringBean(request.getLocale());
				session.setAttribute("StringBean", _stringBean);
				retval = doConnect(request,session);
			}
			else if (request.getParameter("NoCookiesOperation") != null &&
							 !request.getParameter("NoCookiesOperation").equals(""))
				retval = doConnect(request,session);
			else if (cookiesOk == false)
				retval = "/jsp/nocookies.jsp";
			//handle error processing
			else if(request.getParameter("ErrorOperation")!=null&&
					!request.getParameter("ErrorOperation").equals(""))
			{
				// Abort drops the failed step. The session's error and wizard keys are cleared,
				// and the user goes back to the login page if login itself failed, otherwise to
				// the main page.
				if(request.getParameter("ErrorOperation").equals("abort"))
				{
					// Holds the name written by whichever do* method failed. error.method.phase is
					// set only by the phased steps in doCreateAction and by a failed re-enable in
					// doCancelWizard.
					String method=(String)session.getAttribute("error.method");
					String phase=(String)session.getAttribute("error.method.phase");
					// A failed start of a modify can leave the action named in Modify.action
					// selected, so it is released before the wizard state is dropped.
					if(method.equals("doStartModify"))
					{//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						//--release and remove old action before starting modify
						doReleaseAction((String)session.getAttribute("Modify.action"));
					}
					else if((method.equals("doStartModify"))&&(!phase.equals("createNew")))
					{//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						//--delete newly created action
						doDeleteAction((String)session.getAttribute("CurAction.desc.name"));
					}
					// These removals, together with doCleanSession (which drops every CurAction.*
					// key and the mail-validation errors), return the session to its pre-wizard
					// state. error.method itself is left in place.
					session.removeAttribute("error.text");
					session.removeAttribute("Wizard.function");
					session.removeAttribute("Wizard.OrigAction.name");
					session.removeAttribute("error.method.phase");
					removeShortModify(session);
					doCleanSession(session);
					if (method.equals("doLogin"))
						retval = "/jsp/login.jsp";
					else
						retval = "/jsp/main.jsp";
				}
				else
				{
					// Any other ErrorOperation value is a retry. The recorded method name is
					// mapped back to its method, which is called again with the arguments the
					// failed call left in error.method.* attributes. A name not listed here leaves
					// retval null, so the dispatch below runs on this post's fields.
					String method=(String)session.getAttribute("error.method");
					//--try again
					if (method.equals("doConnect"))
						retval = doConnect(request,session);
					else if (method.equals("doLogin"))
						retval = doLogin(session);
					else if (method.equals("doGetActions"))
						retval = doGetActions(session);
					else if (method.equals("doGetEventInfo"))
						retval = doGetEventInfo(session);
					else if (method.equals("doAddEvents"))
						retval = doAddEvents(session);
					else if (method.equals("doGetSourceInfo"))
					{
						// doGetSourceInfo saved the page it was loading for and whether user data
						// was requested, so the retry repeats the same call.
						String sTemp = (String)session.getAttribute("error.method.redirect");
						Boolean bTemp = (Boolean)session.getAttribute("error.method.userdata");
						retval = doGetSourceInfo(session,sTemp,bTemp.booleanValue());
					}
					else if (method.equals("doGetKeywords"))
					{
						String sTemp = (String)session.getAttribute("error.method.redirect");
						retval = doGetKeywords(session,sTemp);
					}
					else if (method.equals("doEnableActions"))
						retval = doEnableActions(session);
					else if (method.equals("doDisableActions"))
						retval = doDisableActions(session);
					else if (method.equals("doDeleteActions"))
						retval = doDeleteActions(session);
					else if (method.equals("doStartModify"))
						retval = doStartModify(session);
					else if (method.equals("doSetUserData"))
						retval = doSetUserData(session);
					else if (method.equals("doCreateAction"))
						retval = doCreateAction(session);
					else if (method.equals("doCancelWizard"))
						retval = doCancelWizard(session);
					else if (method.equals("doDetails"))
						retval = doDetails(session);
					else if (method.equals("doGetSmtpInfo"))
					{
						String sTemp = (String)session.getAttribute("error.method.redirect");
						retval = doGetSmtpInfo(session,sTemp);
					}
					else if (method.equals("doSetSmtpInfo"))
					{
						// The pairs that failed to save are retried unchanged, together with the
						// page that was to follow. The Tivoli retry below works the same way.
						String sTemp = (String)session.getAttribute("error.method.redirect");
						ListElem le = (ListElem)session.getAttribute("error.method.leInfo");
						retval = doSetSmtpInfo(session,le,sTemp);
					}
					else if (method.equals("doGetTivoliInfo"))
					{
						String sTemp = (String)session.getAttribute("error.method.redirect");
						retval = doGetTivoliInfo(session,sTemp);
					}
					else if (method.equals("doSetTivoliInfo"))
					{
						String sTemp = (String)session.getAttribute("error.method.redirect");
						ListElem le = (ListElem)session.getAttribute("error.method.leInfo");
						retval = doSetTivoliInfo(session,le,sTemp);
					}
				}
			}
			//continue input procession
			if(retval==null)
			{
				// Did we get Login Submit?
				if (request.getParameter("LoginSubmit") != null)
				{
					//--clean up session
					enumeration = session.getAttributeNames();
					// LoginSubmit starts from an empty session. Every attribute is removed before
					// connecting, so no wizard, error or earlier login state carries over.
					while (enumeration.hasMoreElements())
					{
						session.removeAttribute((String)enumeration.nextElement());
					}
					retval = doConnect(request,session);
					// The posted credentials are stored and checked only when doConnect asks for a
					// login. With no users configured it returns the main page and the credentials
					// are not used.
					if (retval.equals("/jsp/login.jsp"))
					{
						String tmp;
						// convertToUTF8 returns null only for a null parameter, so a missing field
						// leaves its attribute unset.
						if ((tmp=convertToUTF8(request.getParameter("username"),enc)) != null)
							session.setAttribute("login.username",tmp);
						if ((tmp=convertToUTF8(request.getParameter("password"),enc)) != null)
							session.setAttribute("login.password",tmp);

						retval = doLogin(session);
					}
				}
				else if (request.getParameter("MainOperation") != null &&
								!request.getParameter("MainOperation").equals(""))
				{
					// The main page posts its ticked actions with every operation. They are stored
					// before the operation runs, so the session holds this post's selection when
					// enable, disable or delete receives the session. With nothing ticked the key
					// is removed, so an earlier post's selection does not remain.
					String MainOp = request.getParameter("MainOperation");
					String [] selectedActionNames = request.getParameterValues("actions");
					if (selectedActionNames != null)
						session.setAttribute("Main.actions.selected", selectedActionNames);
					else
						session.removeAttribute("Main.actions.selected");
					// Create starts the wizard in create mode. The skipWizPre cookie value, copied
					// into the session by checkCookie, decides whether the introduction page comes
					// first.
					if (MainOp.equals("create"))
					{
						session.setAttribute("Wizard.function", "create");
						checkCookie(request,session);
						String cookie;
						if ((cookie=(String)session.getAttribute("cookie.skipWizPre")) != null &&
								cookie.equals("true"))
							retval = "/jsp/wizDesc.jsp";
						else
							retval = "/jsp/wizPre.jsp";
					}
					else if (MainOp.equals("delete"))
						retval = doDeleteActions(session);
					else if (MainOp.equals("enable"))
						retval = doEnableActions(session);
					else if (MainOp.equals("disable"))
						retval = doDisableActions(session);
					else if (MainOp.equals("setUserData"))
						retval = "/jsp/setUserData.jsp";
					else if (MainOp.equals("smtpSetup"))
						retval = "/jsp/smtpSetup.jsp";
					else if (MainOp.equals("tivoliSetup"))
						retval = "/jsp/tivoliSetup.jsp";
				}
				else if (request.getParameter("MainDetails") != null &&
						!request.getParameter("MainDetails").equals(""))
				{
					String [] selectedActionNames = request.getParameterValues("actions");
					if (selectedActionNames != null)
						session.setAttribute("Main.actions.selected", selectedActionNames);
					else
						session.removeAttribute("Main.actions.selected");
					// MainDetails carries the name of the action whose details were requested;
					// doDetails reads it back from Details.action.
					session.setAttribute("Details.action", request.getParameter("MainDetails"));
					retval = doDetails(session);
				}
				else if (request.getParameter("MainModify") != null &&
						!request.getParameter("MainModify").equals(""))
				{
					String [] selectedActionNames = request.getParameterValues("actions");
					if (selectedActionNames != null)
						session.setAttribute("Main.actions.selected", selectedActionNames);
					else
						session.removeAttribute("Main.actions.selected");
					// MainModify carries the action name; doStartModify reads it from
					// Modify.action, and the abort path releases that same name.
					String modifyActionName=request.getParameter("MainModify");
					checkCookie(request,session);
					session.setAttribute("Modify.action",modifyActionName);
					retval = doStartModify(session);
				}
				else if (request.getParameter("detailsHidden") != null &&
						!request.getParameter("detailsHidden").equals(""))
				{
					//----when done displaying details, clean up session and return to main page
					doCleanSession(session);
					retval="/jsp/main.jsp";
				}
				else if (request.getParameter("UserDataHidden") != null &&
						!request.getParameter("UserDataHidden").equals(""))
				{
					//----apply the UserData, or return to main page when done
					String sButton = request.getParameter("UserDataHidden");
					// Defaults to the main page. Only a button other than Done, with at least one
					// source ticked, stores the data and calls doSetUserData. Done, or an empty
					// source list, just returns to the main page.
					retval="/jsp/main.jsp";
					String sValue = "";

					if(!sButton.equals("Done"))
					{
						String [] sources = request.getParameterValues("sources");
						if(sources != null)
						{
							session.setAttribute("setuserdata.sources", sources);
							if((sValue = convertToUTF8(request.getParameter("data"),enc)) == null)
								sValue = "";
							session.setAttribute("setuserdata.data",sValue);
							session.setAttribute("setuserdata.button",sButton);
							retval = doSetUserData(session);
						}
					}
				}
				else if (request.getParameter("smtpHidden") != null &&
						 !request.getParameter("smtpHidden").equals(""))
				{
					//----when done with the SMTP setup, store it and return to main page
					String sButton = request.getParameter("smtpHidden");
					// Only Done saves the settings; any other button value returns to the main
					// page without storing anything.
					retval="/jsp/main.jsp";

					if (sButton.equals("Done"))
					{
						// leInfo is a flat list of key, value pairs, for example [smtpServer, h,
						// smtpFrom, f, ...]. doGetSmtpInfo reads the same layout back two children
						// at a time.
						ListElem leInfo = new ListElem();
						String tmp, sValue;

						if ((tmp = request.getParameter("smtpserver")) != null)
						{
							sValue = tmp;
							session.setAttribute("Global.smtpServer", sValue);
							leInfo.add(new StringElem("smtpServer"));
							leInfo.add(new StringElem(sValue));
						}
						if ((tmp = request.getParameter("from")) != null)
						{
							sValue = tmp;
							session.setAttribute("Global.smtpFrom", sValue);
							leInfo.add(new StringElem("smtpFrom"));
							leInfo.add(new StringElem(sValue));
						}
						// Login and password pairs are always appended, as empty strings when the
						// field is absent, so a cleared field replaces the stored value instead of
						// leaving it.
						if ((tmp = convertToUTF8(request.getParameter("serverLogin"),enc)) != null)
						{
							sValue = tmp;
							session.setAttribute("Global.smtpServerLogin", sValue);
							leInfo.add(new StringElem("smtpServerLogin"));
							leInfo.add(new StringElem(sValue));
						}
						else
						{
							session.setAttribute("Global.smtpServerLogin", "");
							leInfo.add(new StringElem("smtpServerLogin"));
							leInfo.add(new StringElem(""));
						}
						if ((tmp = convertToUTF8(request.getParameter("serverPwd"),enc)) != null)
						{
							// A posted mask means the field was left as shown. The real password
							// is taken from the current action's settings while Wizard.function is
							// modify, otherwise from the stored global one.
							if (PASSWORD_MASK.equals(tmp)) tmp = (String)session.getAttribute("modify".equals(session.getAttribute("Wizard.function")) ? "CurAction.smtpemail.serverPwd" : "Global.smtpServerPwd");
							sValue = tmp;
							session.setAttribute("Global.smtpServerPwd", sValue);
							leInfo.add(new StringElem("smtpServerPwd"));
							leInfo.add(new StringElem(sValue));
						}
						else
						{
							session.setAttribute("Global.smtpServerPwd", "");
							leInfo.add(new StringElem("smtpServerPwd"));
							leInfo.add(new StringElem(""));
						}

						//----store to persistent state
						if (leInfo.getNumChildren() != 0)
						{
							// The login and password pairs are appended on every path, so the
							// count tested above is at least four whenever this branch runs. The
							// session is updated before the validity check is called.
							boolean processFurther = false;
							// A result other than "valid" is used as a suffix for the
							// error.mailInvalid.* message keys.
							String mailval = _actionBean.checkMailValidity(session,"serverCheck");
							if ("valid".equals(mailval))
							{
								processFurther = true;
								session.removeAttribute("smtpSetup.mailValidation.error");
							}
							else
							{
								// For example, a check result of X selects the key
								// error.mailInvalid.X. Its text is appended to the general
								// error.mailInvalid text, and the setup page is shown again
								// without saving.
								String errString="error.mailInvalid."+mailval;
								session.setAttribute("smtpSetup.mailValidation.error",_stringBean.getString("error.mailInvalid")+
										_stringBean.getString(errString));
								retval = "/jsp/smtpSetup.jsp";
							}
							if(processFurther)
								retval = doSetSmtpInfo(session,leInfo,retval);
						}
					}
				}
				else if (request.getParameter("tivoliHidden") != null &&
						 !request.getParameter("tivoliHidden").equals(""))
				{
					//----when done with the Tivoli setup, store it and return to main page
					String sButton = request.getParameter("tivoliHidden");
					retval="/jsp/main.jsp";

					if (sButton.equals("Done"))
					{
						// Uses the same flat key, value layout as the SMTP branch, but the values
						// are trimmed and there is no validation or masking. A field missing from
						// the post is not saved, and if all three are missing nothing is stored.
						ListElem leInfo = new ListElem();
						String tmp, sValue;

						if ((tmp = request.getParameter("tivoliserver")) != null)
						{
							sValue = tmp.trim();
							session.setAttribute("Global.tivoliServer", sValue);
							leInfo.add(new StringElem("tivoliServer"));
							leInfo.add(new StringElem(sValue));
						}
						if ((tmp = request.getParameter("port")) != null)
						{
							sValue = tmp.trim();
							session.setAttribute("Global.tivoliPort", sValue);
							leInfo.add(new StringElem("tivoliPort"));
							leInfo.add(new StringElem(sValue));
						}
						if ((tmp = convertToUTF8(request.getParameter("path"),enc)) != null)
						{
							sValue = tmp.trim();
							session.setAttribute("Global.tivoliPath", sValue);
							leInfo.add(new StringElem("tivoliPath"));
							leInfo.add(new StringElem(sValue));
						}

						//----store to persistent state
						if (leInfo.getNumChildren() != 0)
							retval = doSetTivoliInfo(session,leInfo,retval);
					}
				}
				else if (request.getParameter("PreHidden") != null)
				{
					// This is the Pre-wizard screen.
					// We want to set the "noShow" cookie, and check the Cancel flag.
					String noshow;
					Cookie cookie;
					// An unticked checkbox is not posted at all, so the mere presence of noshow
					// means the user asked to skip the introduction page.
					if ((noshow = request.getParameter("noshow")) != null)
					{
						cookie = new Cookie("skipWizPre", "true");
						session.setAttribute("cookie.skipWizPre","true");
					}
					else
					{
						cookie = new Cookie("skipWizPre", "false");
						session.setAttribute("cookie.skipWizPre","false");
					}
					// The cookie is sent again on every pass through this page with the fixed max
					// age below, in seconds. The session copy lets later checks in this session
					// see the choice without the cookie.
					cookie.setMaxAge(268435456);
					response.addCookie(cookie);

					// Cancel Operation?
					if (request.getParameter("PreHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					// else Are we continuing from here?
					else if (request.getParameter("PreHidden").equals("Next"))
						retval = "/jsp/wizDesc.jsp";
				}
				else if (request.getParameter("PreModifyHidden") != null)
				{
					// Shown after doStartModify. Next walks the whole wizard with the loaded
					// values. ModifySelected jumps to one page and sets the shortcut flag, so that
					// page's Next goes straight to the summary, or to the page that page requires.
					if (request.getParameter("PreModifyHidden").equals("Cancel"))
					{
						retval = doCancelWizard(session);
					}
					else if (request.getParameter("PreModifyHidden").equals("Next"))
					{
						String cookie;
						if ((cookie=(String)session.getAttribute("cookie.skipWizPre")) != null &&
								cookie.equals("true"))
							retval = "/jsp/wizDesc.jsp";
						else
							retval = "/jsp/wizPre.jsp";
					}
					// else modifying just one page?

					else if (request.getParameter("PreModifyHidden").equals("ModifySelected"))
					{
						// Take them to the page they requested.
						session.setAttribute("CurAction.shortCutModify", "true");
						if (request.getParameter("SelectedModify").equals("access"))
						{
							retval = "/jsp/wizAccess.jsp";
						}
						else if (request.getParameter("SelectedModify").equals("desc"))
						{
							retval = "/jsp/wizDesc.jsp";
						}
						else if (request.getParameter("SelectedModify").equals("event"))
						{
							retval = "/jsp/wizEventType.jsp";
						}
						else if (request.getParameter("SelectedModify").equals("sources"))
						{
							retval = "/jsp/wizSources.jsp";
						}
						else if (request.getParameter("SelectedModify").equals("cmdType"))
						{
							retval = "/jsp/wizCmdType.jsp";
						}
						else if (request.getParameter("SelectedModify").equals("filter"))
						{
							// The filter page depends on the event type. With no event type
							// recorded, retval stays null and nothing is forwarded.
							String temp = (String)session.getAttribute("CurAction.events.EventType");

							if (temp != null)
							{
								if (temp.equals("PrinterDSA"))
									retval = "/jsp/wizFilterType.jsp";
								else
									retval = "/jsp/wizFaFilterType.jsp";
							}
						}
					}
				}
				// Do we get Desc info?
				else if (request.getParameter("DescrHidden") != null)
				{
					getServletConfig().getServletContext().log("locale :" + (String)session.getAttribute("locale"));
					String tmp;
					// Only the name is trimmed; the description and notes are kept exactly as
					// typed.
					if ((tmp = convertToUTF8(request.getParameter("name"),enc)) != null)
						session.setAttribute("CurAction.desc.name", tmp.trim());
					if ((tmp = convertToUTF8(request.getParameter("description"),enc)) != null)
						session.setAttribute("CurAction.desc.desc", tmp);
					if ((tmp = convertToUTF8(request.getParameter("notes"),enc)) != null)
						session.setAttribute("CurAction.desc.notes", tmp);

					// Wizard interruption?
					if (request.getParameter("DescrHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("DescrHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizPre.jsp";
					}
					else
					{
						// With the shortcut set, the summary is rebuilt and shown instead of
						// continuing. Without it, the access page follows only when user accounts
						// exist; otherwise access defaults to public and the event type page
						// follows.
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
						{
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						}
						else
						{
							// User moved on to the next page
							if (_bUsers)
								retval = "/jsp/wizAccess.jsp";
							else
							{
							// set access to public as default
								session.setAttribute("CurAction.access", "public");
								retval = "/jsp/wizEventType.jsp";
							}
						}
					}
				}
				// Do we get Access info?
				else if (request.getParameter("AccessHidden") != null)
				{
					// Set Access
					String tmp;
					// A missing access field is stored as private. Every button other than Next,
					// including Cancel, goes back to the description page.
					if ((tmp = request.getParameter("access")) != null)
						session.setAttribute("CurAction.access", tmp);
					else
						session.setAttribute("CurAction.access", "private");

					// Wizard interruption?
					if (request.getParameter("AccessHidden").equals("Next"))
					{
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
						{
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						}
						else
						{
							retval = "/jsp/wizEventType.jsp";
						}
					}
					else
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizDesc.jsp";
					}
				}
				// Do we get EventType?
				else if (request.getParameter("EventTypeHidden") != null)
				{
					String etype;

					// The previous error is cleared, so it shows only if this post sets it again.
					session.removeAttribute("eventtype.error");
					// A missing etype or PrinterDSA goes to the event list. FolderAlerts opens the
					// folder picker in event mode, so the pick becomes the selected events. Any
					// other value leaves retval null.
					if ((etype = request.getParameter("etype")) != null)
						session.setAttribute("CurAction.events.EventType", etype);

					// Wizard interruption?
					if (request.getParameter("EventTypeHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("EventTypeHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						if (_bUsers)
							retval = "/jsp/wizAccess.jsp";
						else
							retval = "/jsp/wizDesc.jsp";
					}
					else if (etype == null || etype.equals("PrinterDSA"))  // "Next"
					{
						// Load the selected events page
						retval = "/jsp/wizEvents.jsp";
					}
					else if (etype.equals("FolderAlerts"))
					{
						// When checkFolders fails, the user stays on the event type page with the
						// no-folders message.
						if (_actionBean.checkFolders())
						{
							session.setAttribute("folders.mode", "event");
							retval = "/jsp/wizFolders.jsp";
						}
						else  // no folders
						{
							// remain on the page and set error
							session.setAttribute("eventtype.error", _stringBean.getString("wizsources.error.nofolders"));
							retval = "/jsp/wizEventType.jsp";
						}
					}
				}
				// Do we get Events info?
				else if ((request.getParameter("EventsAdded") != null &&
						 !request.getParameter("EventsAdded").equals(""))
						|| (request.getParameter("EventsChanged") != null &&
						 !request.getParameter("EventsChanged").equals(""))
						|| (request.getParameter("EventsDeleted") != null &&
						 !request.getParameter("EventsDeleted").equals(""))
						|| (request.getParameter("EventsBack") != null &&
						 !request.getParameter("EventsBack").equals(""))
						|| (request.getParameter("EventsNext") != null &&
						 !request.getParameter("EventsNext").equals(""))
						|| (request.getParameter("EventsCancel") != null &&
						 !request.getParameter("EventsCancel").equals("")))
				{
					// The event list page posts its current sort, category and ticked events with
					// every button, so these are saved before the pressed button is worked out.
					String sb;
					String cat;
					String [] events;
					String [] selectedEvents;

					// Load what they had on the screen
					if ((sb = request.getParameter("SortedBy")) != null)
						session.setAttribute("CurAction.events.SortedBy", sb);
					if ((cat = request.getParameter("Categories")) != null)
						session.setAttribute("CurAction.events.Category", cat);
					if ((selectedEvents = request.getParameterValues("SelectedEvents")) != null)
						session.setAttribute("CurAction.events.SelectedEvents", selectedEvents);
					session.setAttribute("CurAction.events.EventsDeleted", cat);

					// Do we need to add these events?
					if (request.getParameter("EventsAdded") != null &&
							!request.getParameter("EventsAdded").equals(""))
					{
						// Add with no events ticked just shows the list again. Otherwise the
						// chosen events are put in CurAction.events.Events for doAddEvents.
						if ((events = request.getParameterValues("Events")) != null)
						{
							session.setAttribute("CurAction.events.Events", events);
							retval = doAddEvents(session);
						}
						else
						{
							retval = "/jsp/wizEvents.jsp";
						}
					}
					// Did they click cancel?
					else if (request.getParameter("EventsCancel") != null &&
							 !request.getParameter("EventsCancel").equals(""))
						retval = doCancelWizard(session);
					else if (request.getParameter("EventsBack") != null &&
							 !request.getParameter("EventsBack").equals(""))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval="/jsp/wizEventType.jsp";
					}
					// Did they click Next?
					else if (request.getParameter("EventsNext") != null &&
							 !request.getParameter("EventsNext").equals(""))
					{
						// Got to next page
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
							retval = "/jsp/wizFilterType.jsp";
						else
							retval = "/jsp/wizSources.jsp";
					}
					// Else remove deleted events and refresh
					else
					{
						// Reached for EventsChanged or EventsDeleted. A non-empty deletions string
						// goes to removeEvents before the list is reloaded through the
						// wizEvents.jsp loader at the end of doPost.
						String deletions = request.getParameter("EventsDeleted");

						if (!deletions.equals(""))
							_actionBean.removeEvents(session, deletions);

						retval = "/jsp/wizEvents.jsp";
					}
				}
				else if (request.getParameter("SourcesHidden") != null)
				{
					String sTemp;
					session.removeAttribute("sources.error");
					// The radio choice is stored before the buttons are handled, because the
					// command page's Back button uses it to return to the matching sources page.
					sTemp = request.getParameter("SourceRadio");
					session.setAttribute("CurAction.sources.radio", sTemp);
					if (request.getParameter("SourcesHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("SourcesHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						// Back depends on the event type: the event list for PrinterDSA, the
						// folder picker in event mode for FolderAlerts.
						sTemp = (String)session.getAttribute("CurAction.events.EventType");
						if (sTemp.equals("PrinterDSA"))
							retval = "/jsp/wizEvents.jsp";
						else if (sTemp.equals("FolderAlerts"))
						{
							session.setAttribute("folders.mode", "event");
							retval = "/jsp/wizFolders.jsp";
						}
					}
					else if (sTemp.equals("all"))
					{
						// "All" is stored as one entry <EventType>.ALL, for example
						// PrinterDSA.ALL, which doGetActionSummary recognizes. It is accepted only
						// when checkDevices succeeds; otherwise the sources page shows the
						// no-devices message.
						if (_actionBean.checkDevices())
						{
							String [] temp = new String[1];

							sTemp = (String)session.getAttribute("CurAction.events.EventType");
							temp[0] = sTemp + ".ALL";
							session.setAttribute("CurAction.sources.SelectedSources", temp);
							String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

							if (shortCut != null && "true".equals(shortCut))
								retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
							else
								retval = "/jsp/wizCmdType.jsp";
						}
						else
						{
							session.setAttribute("sources.error", _stringBean.getString("wizsources.error.nodevices"));
							retval = "/jsp/wizSources.jsp";
						}
					}
					else if (sTemp.equals("folder"))
					{
						// Source mode makes the folder handler store the pick as the selected
						// sources rather than the selected events.
						if (_actionBean.checkFolders())
						{
							session.setAttribute("folders.mode", "source");
							retval = "/jsp/wizFolders.jsp";
						}
						else
						{
							session.setAttribute("sources.error", _stringBean.getString("wizsources.error.nofolders"));
							retval = "/jsp/wizSources.jsp";
						}
					}
					else
					{
						// Any other radio value means devices picked one by one on the devices
						// page, again only when checkDevices succeeds.
						if (_actionBean.checkDevices())
							retval = "/jsp/wizDevices.jsp";
						else
						{
							session.setAttribute("sources.error", _stringBean.getString("wizsources.error.nodevices"));
							retval = "/jsp/wizSources.jsp";
						}
					}
				}
				else if (request.getParameter("FoldersHidden") != null)
				{
					String sPath = request.getParameter("FoldersPath");
					String sId = request.getParameter("FoldersId");
					String mode = (String)session.getAttribute("folders.mode");

					// Do we have a path and name? If so get it. (user need not select a subdir)
					if (sPath != null && !"".equals(sPath) && !"null".equals(sPath))
					{
						// The pick is encoded as one string <prefix>.Folder.<path>, the \021
						// character, then <id>. For example, source mode with event type
						// PrinterDSA, path P and id 7 gives PrinterDSA.Folder.P, \021, 7, which
						// the summary matches by its prefix. A path that is missing, empty or the
						// text "null" leaves the earlier selection in place.
						String [] temp= new String[1];

						if (mode.equals("source"))
						{
							sPath = (String)session.getAttribute("CurAction.events.EventType");
							temp[0] = sPath + ".Folder." + request.getParameter("FoldersPath") + "\021" + request.getParameter("FoldersId");
							session.setAttribute("CurAction.sources.SelectedSources", temp);
							session.setAttribute("CurAction.sources.FolderPath", request.getParameter("FoldersPath"));
							session.setAttribute("CurAction.sources.FolderId", request.getParameter("FoldersId"));
						}
						else if (mode.equals("event"))
						{
							temp[0] = "FolderAlerts.Folder." + request.getParameter("FoldersPath") + "\021" + request.getParameter("FoldersId");
							session.setAttribute("CurAction.events.SelectedEvents", temp);
							session.setAttribute("CurAction.events.FolderPath", request.getParameter("FoldersPath"));
							session.setAttribute("CurAction.events.FolderId", request.getParameter("FoldersId"));
						}
					}

					// Wizard interuption?
					if (request.getParameter("FoldersHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("FoldersHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						// Both Back and Next depend on folders.mode, which was set by whichever
						// page opened the picker.
						if (mode.equals("source"))
							retval = "/jsp/wizSources.jsp";
						else
							retval = "/jsp/wizEventType.jsp";
					}
					else // Continue to next page
					{
						if (mode.equals("source"))
						{
							String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

							if (shortCut != null && "true".equals(shortCut))
								retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
							else
								retval = "/jsp/wizCmdType.jsp";
						}
						else
						{
							// In event mode with the shortcut, a Tivoli command goes back to the
							// command type page and any other command goes to the folder-alert
							// filter page. Without the shortcut, the sources page follows.
							String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

							if (shortCut != null && "true".equals(shortCut))
							{
								sPath = (String)session.getAttribute("CurAction.cmdtype");
								if(sPath.equals("wizcmdtype.command.tivoli"))
									retval = "/jsp/wizCmdType.jsp";
								else
									retval = "/jsp/wizFaFilterType.jsp";
							}
							else
								retval = "/jsp/wizSources.jsp";
						}
					}
				}
				else if (request.getParameter("DevicesHidden") != null)
				{
					// DevicesList holds the chosen device keys separated by ';', and DevicesNum
					// gives their count. The count sets the array size, so it must be at least the
					// number of tokens; slots beyond the token count stay null. For example, "a;b"
					// with count 2 gives [a, b].
					StringTokenizer st = new StringTokenizer(request.getParameter("DevicesList"), ";");
					String sNum = request.getParameter("DevicesNum");
					int iNum = (new Integer(sNum)).intValue();
					String[] arr = new String[iNum];
					int i = 0;

					while (st.hasMoreTokens())
						arr[i++] = st.nextToken();

					if(arr != null)
						session.setAttribute("CurAction.sources.SelectedSources", arr);

					if (request.getParameter("DevicesHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("DevicesHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizSources.jsp";
					}
					else // Continue to next page
					{
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						else
							retval = "/jsp/wizCmdType.jsp";
					}
				}
				else if (request.getParameter("CmdTypeHidden") != null)
				{
					String comtype;
					// The admin-only error from an earlier post is cleared first.
					session.removeAttribute("cmdtype.error");
					if ((comtype = request.getParameter("Command")) != null)
						session.setAttribute("CurAction.cmdtype", comtype);

					// Wizard interruption?
					if (request.getParameter("CmdTypeHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("CmdTypeHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						// Back returns to the page that chose the sources, using the radio value
						// the sources handler saved.
						String radio= (String)session.getAttribute("CurAction.sources.radio");
						if(radio.equals("all"))
							retval = "/jsp/wizSources.jsp";
						else if(radio.equals("folder"))
							retval = "/jsp/wizFolders.jsp";
						else
							retval = "/jsp/wizDevices.jsp";

					}
					else if (comtype == null || comtype.equals("wizcmdtype.command.execonserver"))  // "Next"
					{
						// Only an admin may configure "Execute Command on Server".
						if (!_actionBean.amAdmin())
						{
							// A non-admin who picks execute-on-server, or submits no choice, stays
							// on this page with the admin-only message, and the stored command
							// type is removed.
							session.setAttribute("cmdtype.error", _stringBean.getString("wizcmdtype.error.adminonly"));
							session.removeAttribute("CurAction.cmdtype");
							retval = "/jsp/wizCmdType.jsp";
						}
						else
						{
							retval = "/jsp/wizCmdLine.jsp";
						}
					}
					else if (comtype.equals("wizcmdtype.command.smtpemail"))
					{
						// Load the email page, check if the user has set up the Global settings
						retval = doGetSmtpInfo(session,"/jsp/wizSmtpEmail.jsp");
						// The stored SMTP globals are loaded first. While modifying, the setup
						// page is always shown. Otherwise doCheckSmtp skips setup when both the
						// server and the sender are already known.
						String function = (String)session.getAttribute("Wizard.function");
						if((function != null)&&(function.equals("modify")))
							retval = "/jsp/wizSmtpSetup.jsp";
						else
							retval = doCheckSmtp(session,retval);
					}
					else if (comtype.equals("wizcmdtype.command.rexec"))
					{
						retval = "/jsp/wizRexec.jsp";
					}
					else if (comtype.equals("wizcmdtype.command.tivoli"))
					{
						retval = doGetTivoliInfo(session,"/jsp/wizFilterType.jsp");
						// Same pattern for Tivoli: doCheckTivoli skips setup only when server,
						// port and path are all stored.
						String function = (String)session.getAttribute("Wizard.function");
						if((function != null)&&(function.equals("modify")))
							retval = "/jsp/wizTivoliSetup.jsp";
						else
							retval = doCheckTivoli(session,retval);
					}
				}
				else if (request.getParameter("smtpSetupHidden") != null &&
						 !request.getParameter("smtpSetupHidden").equals(""))
				{
					//----take over the SMTP settings, storing missing global ones
					ListElem leInfo = new ListElem();
					// Every posted value goes into the action's CurAction.smtpemail.* keys. A
					// Global.* value is written, and queued in leInfo for saving, only when none
					// is stored yet, so this page never overwrites an existing global.
					String tmp;

					if ((tmp = request.getParameter("smtpserver")) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.smtpServer"));
						if (sTmp == null || sTmp.equals(""))
						{
							session.setAttribute("Global.smtpServer", tmp);
							leInfo.add(new StringElem("smtpServer"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.smtpemail.smtpserver", tmp);
					}
					if ((tmp = request.getParameter("from")) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.smtpFrom"));

						if (sTmp == null || sTmp.equals(""))
						{
							session.setAttribute("Global.smtpFrom", tmp);
							leInfo.add(new StringElem("smtpFrom"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.smtpemail.from", tmp);
					}
					if ((tmp = convertToUTF8(request.getParameter("serverLogin"),enc)) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.smtpServerLogin"));

						if (sTmp == null || "".equals(sTmp))
						{
							session.setAttribute("Global.smtpServerLogin", tmp);
							leInfo.add(new StringElem("smtpServerLogin"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.smtpemail.serverLogin", tmp);
					}
					else
					{
						session.setAttribute("CurAction.smtpemail.serverLogin", "");
					}
					if ((tmp = convertToUTF8(request.getParameter("serverPwd"),enc)) != null)
					{
						// The masked password is resolved the same way as in the global SMTP form,
						// before it is compared with the stored global.
						if (PASSWORD_MASK.equals(tmp)) tmp = (String)session.getAttribute("modify".equals(session.getAttribute("Wizard.function")) ? "CurAction.smtpemail.serverPwd" : "Global.smtpServerPwd");
						String sTmp = (String)(session.getAttribute("Global.smtpServerPwd"));

						if (sTmp == null || "".equals(sTmp))
						{
							session.setAttribute("Global.smtpServerPwd", tmp);
							leInfo.add(new StringElem("smtpServerPwd"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.smtpemail.serverPwd", tmp);
					}
					else
					{
						session.setAttribute("CurAction.smtpemail.serverPwd", "");
					}

					// Wizard interuption?
					if (request.getParameter("smtpSetupHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("smtpSetupHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizCmdType.jsp";
					}
					else // Continue to next page
					{
						// Validation runs on the session values set above. Only when it passes are
						// the newly filled globals saved.
						String mailval = _actionBean.checkMailValidity(session,"serverCheck");
						if ("valid".equals(mailval))
						{
							//----store to persistent state
							if (leInfo.getNumChildren() != 0)
								retval = doSetSmtpInfo(session,leInfo,retval);

							session.removeAttribute("wizSmtpSetup.mailValidation.error");
						}
						else
						{
							// settings that failed are not kept, so the next try is checked with its own values
							for (int i = 0; i < leInfo.getNumChildren(); i += 2)
								session.removeAttribute("Global." + leInfo.getChild(i).stringValue());
							// For example, if leInfo held [smtpServer, h, smtpFrom, f], the loop
							// above removed Global.smtpServer and Global.smtpFrom. A check result
							// of X then selects the error.mailInvalid.X text.
							String errString="error.mailInvalid."+mailval;
							session.setAttribute("wizSmtpSetup.mailValidation.error",_stringBean.getString("error.mailInvalid")+
									_stringBean.getString(errString));
							retval = "/jsp/wizSmtpSetup.jsp";
						}

						// Continue to next page
						if(!"/jsp/wizSmtpSetup.jsp".equals(retval))
							retval = "/jsp/wizSmtpEmail.jsp";
					}
				}
				else if (request.getParameter("tivoliSetupHidden") != null &&
						 !request.getParameter("tivoliSetupHidden").equals(""))
				{
					//----take over the Tivoli settings, storing missing global ones
					ListElem leInfo = new ListElem();
					// Newly filled globals are saved before the button is examined, so they are
					// kept even when the user cancels or goes back.
					String tmp;

					if ((tmp = request.getParameter("tivoliserver")) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.tivoliServer"));
						if (sTmp == null || sTmp.equals(""))
						{
							session.setAttribute("Global.tivoliServer", tmp);
							leInfo.add(new StringElem("tivoliServer"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.tivoli.tivoliserver", tmp);
					}
					if ((tmp = request.getParameter("port")) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.tivoliPort"));

						if (sTmp == null || sTmp.equals(""))
						{
							session.setAttribute("Global.tivoliPort", tmp);
							leInfo.add(new StringElem("tivoliPort"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.tivoli.port", tmp);
					}
					if ((tmp = convertToUTF8(request.getParameter("path"),enc)) != null)
					{
						String sTmp = (String)(session.getAttribute("Global.tivoliPath"));

						if (sTmp == null || sTmp.equals(""))
						{
							session.setAttribute("Global.tivoliPath", tmp);
							leInfo.add(new StringElem("tivoliPath"));
							leInfo.add(new StringElem(tmp));
						}
						session.setAttribute("CurAction.tivoli.path", tmp);
					}

					//----store to persistent state
					if (leInfo.getNumChildren() != 0)
						retval = doSetTivoliInfo(session,leInfo,retval);

					// Wizard interuption?
					if (request.getParameter("tivoliSetupHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("tivoliSetupHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizCmdType.jsp";
					}
					else // Continue to next page
					{
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						else
							retval = "/jsp/wizFilterType.jsp";
					}
				}
				// Do we get command line info?
				else if (request.getParameter("CmdLineHidden") != null)
				{
					String temp;

					// The path and parameters pass through convertToUTF8. Next depends on the
					// shortcut and then on the event type; with no event type recorded, retval
					// stays null.
					if ((temp = convertToUTF8(request.getParameter("path"),enc)) != null)
						session.setAttribute("CurAction.CmdLine.Path", temp);
					if ((temp = convertToUTF8(request.getParameter("parameters"),enc)) != null)
						session.setAttribute("CurAction.CmdLine.Parameters", temp);

					// Wizard interuption?
					if (request.getParameter("CmdLineHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("CmdLineHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizCmdType.jsp";
					}
					else if ((temp = (String)session.getAttribute("CurAction.events.EventType")) != null)
					{
						// Continue to next page
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						else if (temp.equals("PrinterDSA"))
							retval = "/jsp/wizFilterType.jsp";
						else
							retval = "/jsp/wizFaFilterType.jsp";
					}
				}
				// Do we get Email info?
				else if (request.getParameter("SmtpEmailHidden") != null)
				{
					String temp;

					// To and cc are stored without conversion, while subject and body go through
					// convertToUTF8. The translate checkbox is stored as "true" or "false", and
					// the request's Locale object is kept with it.
					if ((temp = request.getParameter("to")) != null)
						session.setAttribute("CurAction.smtpemail.to", temp);
					if ((temp = request.getParameter("cc")) != null)
						session.setAttribute("CurAction.smtpemail.cc", temp);
					if ((temp = convertToUTF8(request.getParameter("subject"),enc)) != null)
						session.setAttribute("CurAction.smtpemail.subject", temp);
					if ((temp = convertToUTF8(request.getParameter("body"),enc)) != null)
						session.setAttribute("CurAction.smtpemail.body", temp);
					if ((temp = request.getParameter("translate")) != null)
						session.setAttribute("CurAction.smtpemail.translationCheck", "true");
					else
						session.setAttribute("CurAction.smtpemail.translationCheck", "false");
					session.setAttribute("localeAsObject", request.getLocale());

					// Wizard interuption?
					if (request.getParameter("SmtpEmailHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("SmtpEmailHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						// Back mirrors where the command page sent the user: the setup page while
						// modifying, otherwise the command type page.
						temp = (String)session.getAttribute("Wizard.function");
						if((temp != null)&&(temp.equals("modify")))
							retval = "/jsp/wizSmtpSetup.jsp";
						else
							retval = "/jsp/wizCmdType.jsp";
					}
					else
					{
						// The emailCheck validation keeps the user on the email page with the
						// reason text on failure. On success the next page follows the shortcut or
						// the event type.
						String mailval = _actionBean.checkMailValidity(session,"emailCheck");
						if ("valid".equals(mailval))
						{
							session.removeAttribute("wizSmtpEmail.mailValidation.error");

							if ((temp = (String)session.getAttribute("CurAction.events.EventType")) != null)
							{
								// Continue to next page
								String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

								if (shortCut != null && "true".equals(shortCut))
									retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
								else if (temp.equals("PrinterDSA"))
									retval = "/jsp/wizFilterType.jsp";
								else
									retval = "/jsp/wizFaFilterType.jsp";
							}
						}
						else
						{
							String errString="error.mailInvalid."+mailval;
							session.setAttribute("wizSmtpEmail.mailValidation.error",_stringBean.getString("error.mailInvalid")+
									_stringBean.getString(errString));
							retval = "/jsp/wizSmtpEmail.jsp";
						}
					}
				}
				// Do we get Rexec info?
				else if (request.getParameter("RexecHidden") != null)
				{
					String temp;

					// Host, user, path and parameters all pass through convertToUTF8. The next
					// page is chosen exactly as for the command-line page.
					if ((temp = convertToUTF8(request.getParameter("hostname"),enc)) != null)
						session.setAttribute("CurAction.Rexec.Hostname", temp);
					if ((temp = convertToUTF8(request.getParameter("username"),enc)) != null)
						session.setAttribute("CurAction.Rexec.Username", temp);
					if ((temp = convertToUTF8(request.getParameter("password"),enc)) != null &&
							 !temp.equals("!@#$%")) // skip the placeholder value
						session.setAttribute("CurAction.Rexec.Password", temp);
					if ((temp = convertToUTF8(request.getParameter("path"),enc)) != null)
						session.setAttribute("CurAction.Rexec.Path", temp);
					if ((temp = convertToUTF8(request.getParameter("parameters"),enc)) != null)
						session.setAttribute("CurAction.Rexec.Parameters", temp);

					// Wizard interuption?
					if (request.getParameter("RexecHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("RexecHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						retval = "/jsp/wizCmdType.jsp";
					}
					else if ((temp = (String)session.getAttribute("CurAction.events.EventType")) != null)
					{
						// Continue to next page
						String shortCut = (String)session.getAttribute("CurAction.shortCutModify");

						if (shortCut != null && "true".equals(shortCut))
							retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
						else if (temp.equals("PrinterDSA"))
							retval = "/jsp/wizFilterType.jsp";
						else
							retval = "/jsp/wizFaFilterType.jsp";
					}
				}
				// Do we get Filter Type info?
				else if (request.getParameter("FilterTypeHidden") != null)
				{
					String temp;
					// ftype must be present. Delay settings are stored only for the active filter,
					// and other types keep whatever delay was stored earlier.
					temp = request.getParameter("ftype");
					session.setAttribute("CurAction.filtertype.ftype", temp);
					if (temp.equals("wizfiltertype.radio.active"))
					{
						String value;
						if ((value = request.getParameter("activedelayvalue")) != null)
							session.setAttribute("CurAction.filtertype.active.delayvalue", value);
						if ((value = request.getParameter("activedelayunits")) != null)
							session.setAttribute("CurAction.filtertype.active.delayunits", value);
					}

					// Wizard interuption?
					if (request.getParameter("FilterTypeHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("FilterTypeHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						// Back returns to the page of the chosen command type; for Tivoli that is
						// the command type page.
						temp = (String)session.getAttribute("CurAction.cmdtype");
						if (temp.equals("wizcmdtype.command.execonserver"))
							retval = "/jsp/wizCmdLine.jsp";
						else if (temp.equals("wizcmdtype.command.smtpemail"))
							retval = "/jsp/wizSmtpEmail.jsp";
						else if (temp.equals("wizcmdtype.command.rexec"))
							retval = "/jsp/wizRexec.jsp";
						else if (temp.equals("wizcmdtype.command.tivoli"))
							retval = "/jsp/wizCmdType.jsp";
					}
					else if (temp.equals("wizfiltertype.radio.custom"))
					{
						// for custom, we have to wait for a submit hit to continue
						retval = "/jsp/wizCustFilt.jsp";
					}
					else
					{
						session.removeAttribute("error.text"); // filter may have error
						retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
					}
				}
				// Do we get Fa Filter Type info?
				else if (request.getParameter("FaFilterTypeHidden") != null)
				{
					String temp;
					temp = request.getParameter("ftype");
					session.setAttribute("CurAction.filtertype.ftype", temp);
					// For the simple filter, the added and removed checkboxes are stored as "true"
					// when ticked and removed when not, so unticking clears an earlier choice.
					if (temp.equals("wizfafiltertype.radio.simple"))
					{
						String value;
						if ((value = request.getParameter("delayvalue")) != null)
							session.setAttribute("CurAction.filtertype.simple.delayvalue", value);
						if ((value = request.getParameter("delayunits")) != null)
							session.setAttribute("CurAction.filtertype.simple.delayunits", value);
						if ((value = request.getParameter("added")) != null)
							session.setAttribute("CurAction.filtertype.simple.added", "true");
						else
							session.removeAttribute("CurAction.filtertype.simple.added");
						if ((value = request.getParameter("removed")) != null)
							session.setAttribute("CurAction.filtertype.simple.removed", "true");
						else
							session.removeAttribute("CurAction.filtertype.simple.removed");
					}

					// Wizard interuption?
					if (request.getParameter("FaFilterTypeHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("FaFilterTypeHidden").equals("Back"))
					{
						//--remove modifyShort hidden parameter from session
						removeShortModify(session);
						temp = (String)session.getAttribute("CurAction.cmdtype");
						if (temp.equals("wizcmdtype.command.execonserver"))
							retval = "/jsp/wizCmdLine.jsp";
						else if (temp.equals("wizcmdtype.command.smtpemail"))
							retval = "/jsp/wizSmtpEmail.jsp";
						else if (temp.equals("wizcmdtype.command.rexec"))
							retval = "/jsp/wizRexec.jsp";
					}
					else if (temp.equals("wizfafiltertype.radio.custom"))
					{
						// for custom, we have to wait for a submit hit to continue
						retval = "/jsp/wizCustFilt.jsp";
					}
					else
					{
						session.removeAttribute("error.text"); // filter may have error
						retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
					}
				}
				// Do we get to the summary page?
				else if (request.getParameter("SummaryHidden") != null)
				{
					String temp;
					//--remove modifyShort hidden parameter from session
					removeShortModify(session);
					// enablenow is read by the last step of doCreateAction: "yes" enables the
					// finished action, and any other value releases it. Any other button than
					// Cancel or Back hands the wizard to doCreateAction.
					if ((temp = request.getParameter("enablenow")) != null)
						session.setAttribute("CurAction.post.enablenow", temp);

					// Wizard interuption?
					if (request.getParameter("SummaryHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else if (request.getParameter("SummaryHidden").equals("Back"))
					{
						session.removeAttribute("error.text"); // filter may have error
						temp = (String)session.getAttribute("CurAction.filtertype.ftype");
						// Back returns to the custom script page for either kind of custom filter,
						// otherwise to the filter page that matches the event type.
						if (temp.equals("wizfiltertype.radio.custom") || temp.equals("wizfafiltertype.radio.custom"))
							retval = "/jsp/wizCustFilt.jsp";
						else if ((temp = (String)session.getAttribute("CurAction.events.EventType")) != null)
						{
							if (temp.equals("PrinterDSA"))
								retval = "/jsp/wizFilterType.jsp";
							else
								retval = "/jsp/wizFaFilterType.jsp";
						}
					}
					else
					{
						// it is finally OK to get real
						retval = doCreateAction(session);
					}
				}
				// Do we get the change name page?
				else if (request.getParameter("ChangeNameHidden") != null)
				{
					String name;
					// An empty or missing new name keeps the current one. The summary is rebuilt,
					// and its submit calls doCreateAction again with the new name.
					if ((name = convertToUTF8(request.getParameter("name"),enc)) != null &&
							!"".equals(name))
						session.setAttribute("CurAction.desc.name", name.trim());

					// Wizard interuption?
					if (request.getParameter("ChangeNameHidden").equals("Cancel"))
						retval = doCancelWizard(session);
					else
						retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
				}
				// Are we globally cancelling?
				else if (request.getParameter("wizCancel") != null)
					retval = doCancelWizard(session);
				else
				{
					// Writes every parameter as name = value, HTML-escaped. retval stays null, so
					// no page is forwarded after this text.
					enumeration = request.getParameterNames();
	
					// Unknown submission: echo the parameters.
					output = response.getWriter();
					while (enumeration.hasMoreElements())
					{
						String tmp = (String)enumeration.nextElement();
						String value = request.getParameter(tmp);
						output.println(escapeHtml(tmp) + " = " + escapeHtml(value));
					}
				}
			}
		}
		else
		{
			// For posts that are not plain forms, the first request seen sets up like doGet.
			// Otherwise the body is read as a multipart upload.
			if(_sSessionId.equals(""))
			{
				_sSessionId = session.getId();
				session.setMaxInactiveInterval(-1);
				_stringBean = new StringBean(request.getLocale());
				session.setAttribute("StringBean", _stringBean);
				retval = doConnect(request,session);
			}
			// Else we have been POSTed as a form with files.
			else
			{
				MultipartRequest multi = new MultipartRequest(request, ".");

				// Cancel is tested against the constant first, so a missing field cannot throw
				// here.
				if ("Cancel".equals(multi.getParameter("CustFiltHidden")))
				{
					retval = doCancelWizard(session);
				}
				else if (multi.getParameter("CustFiltHidden") != null)
				{
					String temp;

					// The typed script is saved before any button is handled, so Back and Next
					// keep what was typed.
					if ((temp = multi.getParameter("script")) != null)
						session.setAttribute("CurAction.filter.script", temp);

					// Load the script from an uploaded file?
					if (multi.getParameter("CustFiltHidden").equals("Load"))
					{
						// Load replaces the typed script with an uploaded file. Only the first
						// file field is read, and it must be text/plain and non-empty; otherwise
						// CurAction.filter.error holds a message key and the page is shown again.
						// With no file fields, retval stays null.
						session.removeAttribute("CurAction.filter.script");
						enumeration = multi.getFileNames();
						if (enumeration.hasMoreElements())
						{
							String name = (String)enumeration.nextElement();
							String fileType = multi.getContentType(name);
							File f;

							if (fileType.equals("text/plain"))
							{
								f = multi.getFile(name);
								if ((f != null) && (f.length() != 0))
								{
									// The file is read in 4096-byte chunks, each decoded with the
									// platform default charset and appended. The file is then
									// deleted, and an empty result leaves the script unset.
									byte[] buf = new byte[4096];
									InputStream is = new FileInputStream(f);
									int dummy;
									String sScript = "";
									for(;(dummy=is.read(buf,0,buf.length)) != -1;)
										sScript +=  new String(buf,0,dummy);
									is.close();
									f.delete();
									if(!sScript.equals(""))
										session.setAttribute("CurAction.filter.script", sScript);
								}
								else
								{
									session.setAttribute("CurAction.filter.error", "error.upload.empty.or.invalid");
								}
							}
							else
							{
								session.setAttribute("CurAction.filter.error", "error.upload.not.plaintext");
							}
							retval = "/jsp/wizCustFilt.jsp";
						}
					}
					else if (multi.getParameter("CustFiltHidden").equals("Back"))
					{
						// Take us back to the appropriate page
						if ((temp = (String)session.getAttribute("CurAction.events.EventType")) != null)
						{
							if (temp.equals("PrinterDSA"))
								retval = "/jsp/wizFilterType.jsp";
							else
								retval = "/jsp/wizFaFilterType.jsp";
						}
					}
					else
					{
						retval = doGetActionSummary(session,"/jsp/wizPost.jsp");
					}
				}
				// Are we globally cancelling?
				else if (multi.getParameter("wizCancel") != null)
					retval = doCancelWizard(session);
				else
				{
					// For an unknown multipart post, every parameter and every file's name,
					// filename, type and length are written out escaped. No page is forwarded.
					output = response.getWriter();
					enumeration = multi.getParameterNames();
					while (enumeration.hasMoreElements())
					{
						String tmp = (String)enumeration.nextElement();
						String s = multi.getParameter(tmp);
		
						output.println(escapeHtml(tmp) + " = " + escapeHtml(s));
					}
					enumeration = multi.getFileNames();
					while (enumeration.hasMoreElements())
					{
						String name = (String)enumeration.nextElement();
						String s = multi.getFilesystemName(name);
						String fileType = multi.getContentType(name);
						File f = multi.getFile(name);
		
						output.println("name: " + escapeHtml(name));
						output.println("filename: " + escapeHtml(s));
						output.println("type: " + escapeHtml(fileType));
						if (f != null)
							output.println("length: " + f.length());
					}
				}
			}
		}
		// Pages that show server data are loaded here, after dispatch chose them, so every route
		// to such a page, retries included, fills the session the same way. Each loader returns
		// the error page instead when it fails.
		if(retval != null)
		{
			try
			{
				if(retval.equals("/jsp/main.jsp"))
					retval = doGetActions(session);
				else if (retval.equals("/jsp/wizEvents.jsp"))
				{
					// The selection saved by the event list's own form goes through
					// convertSelectedEvents before the lists are reloaded.
					_actionBean.convertSelectedEvents(session);
					retval = doGetEventInfo(session);
				}
				else if (retval.equals("/jsp/wizFolders.jsp"))
					retval = doGetFolderInfo(session,retval);
				else if (retval.equals("/jsp/wizDevices.jsp"))
					retval = doGetSourceInfo(session,retval,false);
				else if (retval.equals("/jsp/setUserData.jsp"))
					retval = doGetSourceInfo(session,retval,true);
				else if (retval.equals("/jsp/smtpSetup.jsp"))
					retval = doGetSmtpInfo(session,retval);
				else if (retval.equals("/jsp/tivoliSetup.jsp"))
					retval = doGetTivoliInfo(session,retval);
				else if (retval.equals("/jsp/wizCmdLine.jsp") ||
						 retval.equals("/jsp/wizSmtpEmail.jsp") ||
						 retval.equals("/jsp/wizRexec.jsp"))
					retval = doGetKeywords(session,retval);
				// A missing dispatcher leaves the response as it is, and forward exceptions are
				// only logged.
				if (getServletConfig().getServletContext().getRequestDispatcher(retval) != null)
				{
					getServletConfig().getServletContext().getRequestDispatcher(retval).forward(request,response);
				}
			} 
			catch (Exception e) 
			{
			   getServletConfig().getServletContext().log("doPost() - Exception on .forward():\n" + e);
			} 
		}
	}
	
	/**
	 * Copies the skipWizPre cookie, when the browser sent one, into cookie.skipWizPre. With no
	 * cookies, the value an earlier post stored in the session stays. If the name appears more
	 * than once, the last value wins.
	 */
	public void checkCookie ( HttpServletRequest request, HttpSession session )
	{
		Cookie[] cookies = request.getCookies();

		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				if (cookies[i].getName().equals("skipWizPre"))
					session.setAttribute("cookie.skipWizPre", cookies[i].getValue());
			}
		}
	}
	
	/**
	 * Creates a new ActionBean for this session and picks the entry page. With no users it returns
	 * the main page; otherwise it returns the login page, unless the query string carries user
	 * info that getUserInfo accepts, in which case doLogin runs at once. Any exception gives the
	 * error page with retry method doConnect.
	 */
	public String doConnect ( HttpServletRequest request, HttpSession session )
	{
		String retval = "";

		try
		{
			_actionBean = new ActionBean(_stringBean);
			session.setAttribute("ActionBean", _actionBean);
			checkCookie(request,session);
			// _bUsers is static, so this result also decides the access page for every session
			// until the next connect.
			_bUsers = _actionBean.areThereUsers();
			if (_bUsers)
			{
				String s;
		
				if ((s = request.getQueryString()) != null)
				{
					if (_actionBean.getUserInfo(s, session))
						retval = doLogin(session);
					else
						retval = "/jsp/login.jsp";
				}
				else
					retval = "/jsp/login.jsp";
			}
			else
				retval = "/jsp/main.jsp";
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doConnect():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.connect.server"));
			session.setAttribute("error.method", "doConnect");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Checks login.username and login.password from the session with the bean. The reply has a
	 * boolean state child and an optional message. On success, login.error is cleared and the
	 * message is kept as a password-expiry warning. On failure, the message becomes login.error
	 * and the login page is returned. An exception gives the error page with retry method doLogin.
	 */
	public String doLogin ( HttpSession session )
	{
		String retval = "";
		String msg = "";

		try
		{
			String username = (String)session.getAttribute("login.username");
			String password = (String)session.getAttribute("login.password");
			Element elem;

			if ((elem = _actionBean.login(username,password)).getChild("state").booleanValue() == true)
			{
				session.removeAttribute("login.pwdExpiryWarning");
				if (elem.hasChild("message"))
					session.setAttribute("login.pwdExpiryWarning", elem.getChild("message").stringValue());
				session.removeAttribute("login.error");
				retval = "/jsp/main.jsp";
			}
			else
			{
				msg = elem.getChild("message").stringValue();
				getServletConfig().getServletContext().log("doLogin() error message:\n" + msg);
				session.setAttribute("login.error", elem.getChild("message").stringValue());
				session.removeAttribute("login.pwdExpiryWarning");
				// The password is removed only after a rejected login. After an exception it
				// stays, so an error-page retry can call doLogin again.
				session.removeAttribute("login.password");
				retval = "/jsp/login.jsp";
			}
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doLogin():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.login.server"));
			session.setAttribute("error.method", "doLogin");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Refreshes Main.actions from the bean. Both doGet and the doPost loader call it before any
	 * forward to the main page, so the list shown is current.
	 */
	public String doGetActions ( HttpSession session )
	{
		String retval = "/jsp/main.jsp";
		
		try
		{
			session.setAttribute("Main.actions", _actionBean.getActions());
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doGetActions():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.get.actions"));
			session.setAttribute("error.method", "doGetActions");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Fills the event page's lists as a chain: source types, then criteria for the event type,
	 * then categories for the sort criterion, then events for the category. Each missing choice
	 * defaults to the first entry of its list, except that PrinterDSA sorts by PrinterDSA.Type.
	 * Each level has its own catch, so the error text names the call that failed, and all levels
	 * retry as doGetEventInfo.
	 */
	public String doGetEventInfo ( HttpSession session )
	{
		String retval = "/jsp/wizEvents.jsp";
		
		try
		{
			List sourceTypes = _actionBean.getSourceTypes();
			session.setAttribute("CurAction.events.SourceTypes", sourceTypes);
			
			String type = (String)session.getAttribute("CurAction.events.EventType");
			if (type == null)
			{
				// An empty list makes next() throw, and the enclosing catch turns that into the
				// error page.
				Hashtable elem = (Hashtable)sourceTypes.iterator().next();
				type = (String)elem.get("value");
				session.setAttribute("CurAction.events.EventType", type);
			}
	
			try
			{
				List eventCriteria = _actionBean.getEventCriteria(type);
				session.setAttribute("CurAction.events.EventCriteria", eventCriteria);
				
				String sortedBy = (String)session.getAttribute("CurAction.events.SortedBy");
				if (sortedBy == null)
				{
					if (type.equals("PrinterDSA"))
					{
						// default set to Type for printer events
						sortedBy = "PrinterDSA.Type";
						session.setAttribute("CurAction.events.SortedBy", sortedBy);
					}
					else
					{
						Hashtable elem = (Hashtable)eventCriteria.iterator().next();
						sortedBy = (String)elem.get("value");
						session.setAttribute("CurAction.events.SortedBy", sortedBy);
					}
				}
	
				try
				{
					List eventCategories = _actionBean.getEventCategories(sortedBy);
					session.setAttribute("CurAction.events.Categories", eventCategories);
		
					String category = (String)session.getAttribute("CurAction.events.Category");
					if (category == null)
					{
						Hashtable elem = (Hashtable)eventCategories.iterator().next();
						category = (String)elem.get("value");
						session.setAttribute("CurAction.events.Category", category);
					}
					else
					{
						// A stored category is kept only when the text before its last '.' equals
						// sortedBy. For example, sorting by A.B keeps category A.B.C; after
						// re-sorting by A.X it is replaced by the first category of the new list.
						// A category with no '.' is kept.
						int iTemp = category.lastIndexOf(".");

						if(iTemp != -1)
						{
							if(!(category.substring(0,iTemp).equals(sortedBy)))
							{
								Hashtable elem = (Hashtable)eventCategories.iterator().next();

								category = (String)elem.get("value");
								session.setAttribute("CurAction.events.Category", category);
							}
						}
						else
						{
							session.setAttribute("CurAction.events.Category", category);
						}
					}
			
					try
					{
						session.setAttribute("CurAction.events.Events", _actionBean.getEvents(category));
					}
					catch (Exception e)
					{
						getServletConfig().getServletContext().log("doGetEventInfo() - getEvents():\n" + e);
						session.setAttribute("error.text", _stringBean.getString("error.get.event.events"));
						session.setAttribute("error.method", "doGetEventInfo");
						retval = "/jsp/error.jsp";
					}
				}
				catch (Exception e)
				{
					getServletConfig().getServletContext().log("doGetEventInfo() - getEventCategories():\n" + e);
					session.setAttribute("error.text", _stringBean.getString("error.get.event.categories"));
					session.setAttribute("error.method", "doGetEventInfo");
					retval = "/jsp/error.jsp";
				}
		
			}
			catch (Exception e)
			{
				getServletConfig().getServletContext().log("doGetEventInfo() - getEventCriteria():\n" + e);
				session.setAttribute("error.text", _stringBean.getString("error.get.event.criteria"));
				session.setAttribute("error.method", "doGetEventInfo");
				retval = "/jsp/error.jsp";
			}
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doGetEventInfo() - getSourceTypes():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.get.source.types"));
			session.setAttribute("error.method", "doGetEventInfo");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Passes the session, with CurAction.events.Events set by the caller, to the bean and returns
	 * to the event list, or the error page with retry doAddEvents.
	 */
	public String doAddEvents ( HttpSession session )
	{
		String retval = "/jsp/wizEvents.jsp";
		try
		{
			_actionBean.addEvents(session);
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doAddEvents():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.add.events"));
			session.setAttribute("error.method", "doAddEvents");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Reads the path and id left by the folder picker (both null on a first visit) and clears them
	 * and the previous listing. It then asks the bean for that level. The folders child is always
	 * stored; path, id and message are each optional, and any whose lookup throws is skipped,
	 * leaving its key removed.
	 */
	public String doGetFolderInfo ( HttpSession session, String retval )
	{
		String sPath = (String)session.getAttribute("CurAction.sources.FolderPath");
		String sId = (String)session.getAttribute("CurAction.sources.FolderId");
		MapElem folders;

		session.removeAttribute("CurAction.sources.folders");
		session.removeAttribute("CurAction.sources.FolderPath");
		session.removeAttribute("CurAction.sources.FolderId");
		session.removeAttribute("CurAction.sources.FolderMessage");
		folders = _actionBean.getFolders(sPath, sId);
		session.setAttribute("CurAction.sources.folders", (ListElem)folders.getChild("folders"));
		try
		{
			session.setAttribute("CurAction.sources.FolderPath", folders.getChild("path").stringValue());
		}
		catch (Exception e) { ; }
		try
		{
			session.setAttribute("CurAction.sources.FolderId", folders.getChild("id").stringValue());
		}
		catch (Exception e) { ; }
		try
		{
			session.setAttribute("CurAction.sources.FolderMessage", folders.getChild("message").stringValue());
		}
		catch (Exception e) { ; }
		
		return retval;
	}
	
	/**
	 * Loads the sources for the event type, PrinterDSA when none is set. On success the bean
	 * answers [results, object wrapping the List, list of exceptions]; on failure, [tag, message].
	 * Exceptions are stored only when there are any. On failure the page and the flag are saved so
	 * an ErrorOperation retry can repeat the call.
	 */
	public String doGetSourceInfo ( HttpSession session, String retval, boolean bUserData )
	{
		String sResults = null;
		String type = (String)session.getAttribute("CurAction.events.EventType");
		ListElem leResults;
		
		if (type == null) type = "PrinterDSA";
		leResults = _actionBean.getSources(type, bUserData);
		if((sResults = ((StringElem)leResults.getChild(0)).stringValue()).equals("results"))
		{
			session.setAttribute("Global.source.list", (List)((ObjectElem)leResults.getChild(1)).objectValue());
			session.removeAttribute("Global.source.exceptions");
			ListElem leException = (ListElem)leResults.getChild(2);
			if(leException.getNumChildren()!=0)
				session.setAttribute("Global.source.exceptions", leException);
		}
		else
		{ 
			String sResults2 = ((StringElem)leResults.getChild(1)).stringValue(); 
			String sError = _stringBean.getString("error.get.sources") + "\n"; 
			session.setAttribute("error.text", sError + sResults2); 
			session.setAttribute("error.method", "doGetSourceInfo"); 
			session.setAttribute("error.method.redirect",retval);
			session.setAttribute("error.method.userdata", new Boolean(bUserData));
			retval = "/jsp/error.jsp"; 
		} 
				
		return retval;
	}
	
	/**
	 * Loads the keywords for the current event type into Global.keywords for the command-line,
	 * email and rexec pages. On failure the target page is saved for a retry.
	 */
	public String doGetKeywords ( HttpSession session, String retval )
	{
		String type = (String)session.getAttribute("CurAction.events.EventType");
		
		try
		{
			session.setAttribute("Global.keywords", _actionBean.getKeywords(type));
		}
		catch (Exception e)
		{
			getServletConfig().getServletContext().log("doGetKeywords():\n" + e);
			session.setAttribute("error.text", _stringBean.getString("error.get.keywords"));
			session.setAttribute("error.method", "doGetKeywords");
			session.setAttribute("error.method.redirect",retval);
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Finishes the wizard in four phases. createNew creates the action, for a create or a renamed
	 * modify. setActionFromSession writes the settings into it. deleteOld removes the original
	 * after a rename. enableOrRelease enables or releases the action. With no phase stored all
	 * four run; after a failure error.method.phase names the failed phase, and a retry runs only
	 * that phase. Without Wizard.function nothing runs and the main page is returned.
	 */
	public String doCreateAction ( HttpSession session )
	{
		String retval = "/jsp/main.jsp";
		String function = (String)session.getAttribute("Wizard.function");

		if (function != null)
		{
			// Finally ready to create the action
			String name = (String)session.getAttribute("CurAction.desc.name");
			String phase = (String)session.getAttribute("error.method.phase");

			// Creation is skipped for a modify that keeps its name; the settings are then written
			// into the existing action.
			if(phase==null || phase.equals("createNew"))
			{
				boolean doIt = false;

				// If it is "create," then do it.
				if (function.equals("create"))
					doIt = true;
				// If it is "modify" and the names differ, then also do it
				else if (function.equals("modify"))
					if (!((String)session.getAttribute("Wizard.OrigAction.name")).equals(name))
						doIt = true;

				if (doIt)
				{
					ListElem createResults = _actionBean.createAction(session);
					String sTemp;

					// An empty result means the action was created. alreadyExists sends the user
					// to pick another name, and any other tag is an error retried from this phase.
					if (createResults.getNumChildren() != 0)
					{
						if ((sTemp = ((StringElem)createResults.getChild(0)).stringValue()).equals("alreadyExists"))
							retval = "/jsp/wizChangeName.jsp";
						else
						{
							// Couldn't create the action: Error
							session.setAttribute("error.text", parseCreateError(createResults));
							session.setAttribute("error.method", "doCreateAction");
							session.setAttribute("error.method.phase", "createNew");
							retval = "/jsp/error.jsp";
						}
					}
				}
			}
			// A failure here does not go to the error page. Unless modifying, the named action is
			// deleted, the phase is cleared, and the summary page is shown again with error.text
			// set.
			if(retval.equals("/jsp/main.jsp")&&
			   (phase==null || phase.equals("setActionFromSession")))
			{
				ListElem createResults = setActionFromSession(name,session);
				if (createResults.getNumChildren() != 0)
				{
					session.setAttribute("error.text", parseSetActionFromSessionError(createResults));
					if(!function.equals("modify"))
						doDeleteAction(name);
					session.removeAttribute("error.method.phase");
					retval = "/jsp/wizPost.jsp";
				}
			}
			if(retval.equals("/jsp/main.jsp")&&
			   (phase==null || phase.equals("deleteOld")))
			{
				// After a rename the original action is removed only now, once the new one holds
				// the settings. A failed delete is retried from deleteOld.
				if (function.equals("modify"))
				{// If it is "modify," then we must now delete the old action if the names don't match.
					String removeName = (String)session.getAttribute("Wizard.OrigAction.name");

					if (!removeName.equals(name))
					{
						String errorMsg = parseDeleteError(doDeleteAction(removeName),0);
						if(!errorMsg.equals(""))
						{
							session.setAttribute("error.text", errorMsg);
							session.setAttribute("error.method", "doCreateAction");
							session.setAttribute("error.method.phase", "deleteOld");
							retval = "/jsp/error.jsp";
						}
					}
				}
			}
			if (retval.equals("/jsp/main.jsp")&&
				(phase==null || phase.equals("enableOrRelease")))
			{
				String enableit;
				if (retval.equals("/jsp/main.jsp"))
				{
					// With enablenow equal to yes the action is enabled, otherwise it is released.
					// A release counts as an error only when its result is tagged releaseException
					// and the parsed text is non-empty.
					if ((enableit = (String)session.getAttribute("CurAction.post.enablenow")) != null &&
							enableit.equals("yes"))// enable here if enablit else just release
					{
						String errorMsg = parseEnableErrors(doEnableAction(name));
						if(!errorMsg.equals(""))
						{
							session.setAttribute("error.text", errorMsg);
							session.setAttribute("error.method", "doCreateAction");
							session.setAttribute("error.method.phase", "enableOrRelease");
							retval = "/jsp/error.jsp";
						}
					}
					else
					{
						ListElem results = doReleaseAction(name);
						if (results.getNumChildren() != 0 && ((StringElem)results.getChild(0)).stringValue().equals("releaseException"))
						{
							String errorMsg = parseReleaseErrors(results);
							if(!errorMsg.equals(""))
							{
								session.setAttribute("error.text", errorMsg);
								session.setAttribute("error.method", "doCreateAction");
								session.setAttribute("error.method.phase", "enableOrRelease");
								retval = "/jsp/error.jsp";
							}
						}
					}
				}
				//--remove all added/edited attributes from the session state to prevent summary showing up
				//--in subsequent wizards
				if(retval.equals("/jsp/main.jsp"))
				{
					session.removeAttribute("Wizard.function");
					session.removeAttribute("Wizard.OrigAction.name");
					session.removeAttribute("error.method.phase");
					doCleanSession(session);
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Starts a modify. It records the function, the action's current status (which cancel uses to
	 * re-enable it) and the original name. It then selects the action and copies its settings into
	 * CurAction.* keys. An empty result from each bean call means success; otherwise the matching
	 * parse* text becomes error.text with retry doStartModify.
	 */
	public String doStartModify ( HttpSession session )
	{
		String retval = "";
		String action = (String)session.getAttribute("Modify.action");
		ListElem modifyResults;

		// Record information necessary for a modify
		session.setAttribute("Wizard.function", "modify");
		session.setAttribute("Wizard.OrigAction.status", _actionBean.getActionStatus(action));
		session.setAttribute("Wizard.OrigAction.name", action);

		// Select the action
		modifyResults = doSelectAction(action);
		if (modifyResults.getNumChildren() == 0)
		{
			// Convert action to vars in the session object
			modifyResults = setSessionFromAction(session,action);
			if (modifyResults.getNumChildren() == 0)
				retval = "/jsp/wizPreModify.jsp";
			else
			{
				session.setAttribute("error.text", parseSetSessionFromActionError(modifyResults));
				session.setAttribute("error.method", "doStartModify");
				retval = "/jsp/error.jsp";
			}
		}
		else
		{
			session.setAttribute("error.text", parseSelectError(modifyResults,0));
			session.setAttribute("error.method", "doStartModify");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Passes straight through to the bean. As with the select, release and delete wrappers below,
	 * callers treat an empty returned list as success.
	 */
	public ListElem setActionFromSession ( String action, HttpSession session )
	{
		return _actionBean.setActionFromSession(action, session);
	}
	
	/**
	 * Passes straight through to the bean; doStartModify calls it and treats an empty list as
	 * success.
	 */
	public ListElem doSelectAction ( String action )
	{
		return _actionBean.selectAction(action);
	}
	
	/**
	 * Passes straight through to the bean; the callers inspect the first child for a
	 * releaseException tag.
	 */
	public ListElem doReleaseAction ( String action )
	{
		return _actionBean.releaseAction(action);
	}

	/**
	 * Enables the actions selected in the session. parseEnableErrors returns empty text when no
	 * action reported a failure, and only then is the main page shown.
	 */
	public String doEnableActions ( HttpSession session )
	{
		String retval = "";
		ListElem results = _actionBean.enableActions(session);

		String parsedResults = parseEnableErrors(results);
		if (parsedResults.equals(""))
			retval = "/jsp/main.jsp";
		else
		{
			session.setAttribute("error.text", parsedResults);
			session.setAttribute("error.method", "doEnableActions");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Wraps one action name in a list for the list form of enableActions. The result has the
	 * tagged layout parseEnableErrors reads, so for a single action it is either empty text or the
	 * none header.
	 */
	public ListElem doEnableAction ( String action )
	{
		return _actionBean.enableActions(new ListElem().add(action));
	}
	
	/**
	 * Unlike enable, success here is an empty result list, and any content is turned into text by
	 * parseDisableError.
	 */
	public String doDisableActions ( HttpSession session )
	{
		String retval = "";
		ListElem results = _actionBean.disableActions(session);
		if (results.getNumChildren() == 0)
			retval = "/jsp/main.jsp";
		else
		{
			session.setAttribute("error.text", parseDisableError(results));
			session.setAttribute("error.method", "doDisableActions");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Deletes the selected actions. An empty text from parseMultipleDeleteErrors, meaning no
	 * failures, returns the main page.
	 */
	public String doDeleteActions ( HttpSession session )
	{
		String retval = "";
		ListElem results = _actionBean.deleteActions(session);

		String parsedResults = parseMultipleDeleteErrors(results);
		if (parsedResults.equals(""))
			retval = "/jsp/main.jsp";
		else
		{
			session.setAttribute("error.text", parsedResults);
			session.setAttribute("error.method", "doDeleteActions");
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Deletes one action by name. The result has the layout parseDeleteError reads, and an empty
	 * list means it was deleted.
	 */
	public ListElem doDeleteAction ( String action )
	{
		return _actionBean.deleteAction(action);
	}
	
	/**
	 * Copies a stored action into the session's CurAction.* keys. An empty result means success,
	 * which doStartModify and doDetails both test.
	 */
	public ListElem setSessionFromAction ( HttpSession session, String action )
	{
		return _actionBean.setSessionFromAction(session, action);
	}
	
	/**
	 * Only Apply calls the bean, with the stored sources and value. When no error is reported,
	 * Apply stays on the user data page, Done returns to the main page, and any other button
	 * returns an empty string.
	 */
	public String doSetUserData ( HttpSession session )
	{
		String retval = "";
		String button = (String)session.getAttribute("setuserdata.button");
		ListElem results = new ListElem();

		if(button.equals("Apply"))
		{
			String [] sources = (String [])session.getAttribute("setuserdata.sources");
	
			String sValue = (String)session.getAttribute("setuserdata.data");
			results = _actionBean.setUserData(sources, sValue);
		}

		if (!(results.getNumChildren() == 0))
		{
			session.setAttribute("error.text", parseSetUserDataError(results));
			session.setAttribute("error.method", "doSetUserData");
			retval = "/jsp/error.jsp";
		}
		else if(button.equals("Apply"))
			retval = "/jsp/setUserData.jsp";
		else if(button.equals("Done"))
			retval = "/jsp/main.jsp";
			
		return retval;
	}
	
	/**
	 * Abandons the wizard. It releases the action being worked on (the original name when
	 * modifying, the typed name when creating), re-enables a modified action that was enabled
	 * before, and clears the wizard state. With no name, nothing is released. A releaseException
	 * with text gives the error page, and any other non-empty release result is treated as done. A
	 * re-enable failure is routed to retry as the enableOrRelease phase of doCreateAction.
	 */
	public String doCancelWizard ( HttpSession session )
	{
		String retval = "/jsp/main.jsp";
		String action = (String)session.getAttribute("CurAction.desc.name");
		String function = (String)session.getAttribute("Wizard.function");
		ListElem results;

		// Use the original name of an action being modified
		if (function != null && function.equals("modify"))
			action = (String)session.getAttribute("Wizard.OrigAction.name");
		
		if (action != null)
		{
			results = doReleaseAction(action);
			if (results.getNumChildren() == 0)
			{
				// If it was enabled before, re-enable it
				String status = (String)session.getAttribute("Wizard.OrigAction.status");
				if (function != null && function.equals("modify") &&
						(status != null) && status.equals("enabled"))
				{
					String parsedResults = parseEnableErrors(doEnableAction(action));
					if (!parsedResults.equals(""))
					{
						session.setAttribute("error.text", parsedResults);
						session.setAttribute("error.method", "doCreateAction");
						session.setAttribute("error.method.phase", "enableOrRelease");
						retval = "/jsp/error.jsp";
					}
				}
			}
			else if (((StringElem)results.getChild(0)).stringValue().equals("releaseException"))
			{
				String temp = parseReleaseErrors(results);

				if(temp.equals(""))
					retval = "/jsp/main.jsp";
				else
				{
					session.setAttribute("error.text", temp);
					session.setAttribute("error.method", "doCancelWizard");
					retval = "/jsp/error.jsp";
				}
			}
		}
		session.removeAttribute("Wizard.function");
		session.removeAttribute("Wizard.OrigAction.name");
		session.removeAttribute("Wizard.OrigAction.status");
		removeShortModify(session);
		// error.text and the CurAction.* keys are cleared only when the main page follows; they
		// stay when the error page is returned.
		if(retval.equals("/jsp/main.jsp"))
		{
			session.removeAttribute("error.text");
			doCleanSession(session);
		}
		return retval;
	}
	
	/**
	 * Copies the named action into CurAction.* keys and builds the summary for the details page.
	 * The keys are cleared when the details form posts back.
	 */
	public String doDetails ( HttpSession session )
	{
		String retval = "";

		ListElem result = setSessionFromAction(session,(String)session.getAttribute("Details.action"));

		if(result.getNumChildren() == 0)
			retval = doGetActionSummary(session,"/jsp/details.jsp");
		else
		{
			session.setAttribute("error.text", parseSetSessionFromActionError(result));
			session.setAttribute("error.method", "doDetails");
			retval = "/jsp/error.jsp";
		}

		return retval;
	}
	
	/**
	 * Builds the text summary stored in Global.summary from the CurAction.* keys. It has one
	 * section each for description, access, events, sources, command and filter, with labels from
	 * the StringBean and indents of two or four spaces. Events and source names are sorted for
	 * display. retval is returned unchanged, so callers pass the page to show.
	 */
	public String doGetActionSummary ( HttpSession session, String retval )
	{
		String summary = "";
		String temp;
		
		ListElem names = new ListElem();
		
		// Get the descriptive info
		summary += _stringBean.getString("wizpost.descriptive") + "\n";
		summary += "  " + _stringBean.getString("wizdesc.name") + " " + (String)session.getAttribute("CurAction.desc.name") + "\n";
		summary += "  " + _stringBean.getString("wizdesc.description") + " " + (String)session.getAttribute("CurAction.desc.desc") + "\n";
		summary += "  " + _stringBean.getString("wizdesc.notes") + " " + (String)session.getAttribute("CurAction.desc.notes") + "\n";

		// Get the access info
		summary += _stringBean.getString("wizpost.access") + "\n";
		summary += "  " + _stringBean.getString("wizpost.access.type") + " " + _stringBean.getString("wizaccess.radio." + (String)session.getAttribute("CurAction.access")) + "\n";
	
		// Get the event info
		summary += _stringBean.getString("wizpost.events") + "\n";
		// For FolderAlerts the chosen folder path is shown instead of an event list.
		String eventType = (String)session.getAttribute("CurAction.events.EventType");
		summary += "  " + _stringBean.getString("wizevents.eventtype") + " " + _stringBean.getString("wizevents.eventtypes." + eventType) + "\n";
		if (eventType.equals("FolderAlerts"))
		{
			String path = (String)session.getAttribute("CurAction.events.FolderPath");

			summary += "  " + _stringBean.getString("wizsources.source.PrinterDSA.Folder") + " " + path + "\n";
		}
		else
		{
			summary += "  " + _stringBean.getString("wizevents.events") + "\n";
			List events = new LinkedList();
			String [] selectedEvents = (String [])session.getAttribute("CurAction.events.SelectedEvents");
			if (selectedEvents != null)
				for (int i = 0; i < selectedEvents.length; i++)
					events.add(_actionBean.mapEventValueToText(selectedEvents[i]));
			// Events are listed by their display text, sorted without regard to case.
			Collections.sort(events,String.CASE_INSENSITIVE_ORDER);
			Iterator iEvents = events.iterator();
			while (iEvents.hasNext())
			{
				summary += "    " + (String)iEvents.next() + "\n";
			}
		}

		// Get the source info
		summary += _stringBean.getString("wizpost.devices") + "\n";
		String [] selectedSources = (String [])session.getAttribute("CurAction.sources.SelectedSources");
		if (selectedSources != null)
		{
			// Single-entry selections from the sources and folder handlers print as one line.
			// Either .ALL entry uses the PrinterDSA.ALL label, and a folder entry shows the stored
			// folder path rather than its encoded string.
			if (selectedSources.length == 1 && selectedSources[0].equals("PrinterDSA.ALL"))
			{
				temp = _stringBean.getString("wizsources.source.PrinterDSA.ALL");
				summary += "  " + temp + "\n";
			}
			else if (selectedSources.length == 1 && selectedSources[0].equals("FolderAlerts.ALL"))
			{
				temp = _stringBean.getString("wizsources.source.PrinterDSA.ALL");
				summary += "  " + temp + "\n";
			}
			else if (selectedSources.length == 1 && selectedSources[0].startsWith("PrinterDSA.Folder"))
			{
				String path = (String)session.getAttribute("CurAction.sources.FolderPath");

				summary += "  " + _stringBean.getString("wizsources.source.PrinterDSA.Folder") + " " + path + "\n";
			}
			else if (selectedSources.length == 1 && selectedSources[0].startsWith("FolderAlerts.Folder"))
			{
				String path = (String)session.getAttribute("CurAction.sources.FolderPath");

				summary += "  " + _stringBean.getString("wizsources.source.PrinterDSA.Folder") + " " + path + "\n";
			}
			else
			{
				// For devices chosen one by one, each key is turned into a display name. When the
				// lookup throws, the unavailable-field text is shown and the key is collected in
				// names. The name and value maps are sorted with SourceListComparator before
				// printing.
				List selSources = new LinkedList();
				for(int i = 0; i < selectedSources.length; i++)
				{
					boolean bFailed = false;
					String name,sKey;
					name = sKey = _stringBean.getString("error.field.unavailable");
					try
					{
						name = _actionBean.tweakName(_actionBean.getSourceKey(selectedSources[i], "name"));
					}
					catch(Exception e)
					{
						getServletConfig().getServletContext().log("doGetActionSummary() - name:\n" + e);
						bFailed = true;
					}
					MapElem map = new MapElem();
					map.addChild("value",new StringElem(selectedSources[i]));
					map.addChild("name",new StringElem(name));
					selSources.add(map);
					if(bFailed)
						names.add(new StringElem(selectedSources[i]));
				}
				Collections.sort(selSources, new SourceListComparator());
				Iterator iNames = selSources.iterator();
				while (iNames.hasNext())
				{
					temp = ((StringElem)(((MapElem)iNames.next()).getChild("name"))).stringValue();
					summary += "  " + temp + "\n";
				}
			}
		}

		// Get the command type info
		String commandType = (String)session.getAttribute("CurAction.cmdtype");
		summary += _stringBean.getString("wizpost.commandtype") + "\n";
		summary += "  " + _stringBean.getString(commandType) + "\n";
		if (commandType.equals("wizcmdtype.command.execonserver"))
		{
			summary += "    " + _stringBean.getString("wizcmdline.label.commandpath") + " " + _stringBean.getString((String)session.getAttribute("CurAction.CmdLine.Path")) + "\n";
			summary += "    " + _stringBean.getString("wizcmdline.label.commandlineparams") + " " + _stringBean.getString((String)session.getAttribute("CurAction.CmdLine.Parameters")) + "\n";
		}
		else if (commandType.equals("wizcmdtype.command.smtpemail"))
		{
			summary += "    " + _stringBean.getString("smtp.label.smtpserver") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.smtpserver")) + "\n";
			summary += "    " + _stringBean.getString("smtp.label.from") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.from")) + "\n";
			temp = (String)session.getAttribute("CurAction.smtpemail.serverLogin");
			if(temp != null && !"".equals(temp))
			{
				summary += "    " + _stringBean.getString("smtp.label.login") + " " + _stringBean.getString(temp) + "\n";
			}
			summary += "    " + _stringBean.getString("wizsmtpemail.label.to") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.to")) + "\n";
			summary += "    " + _stringBean.getString("wizsmtpemail.label.cc") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.cc")) + "\n";
			summary += "    " + _stringBean.getString("wizsmtpemail.label.subject") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.subject")) + "\n";
			summary += "    " + _stringBean.getString("wizsmtpemail.label.body") + " " + _stringBean.getString((String)session.getAttribute("CurAction.smtpemail.body")) + "\n";
			temp = (String)session.getAttribute("CurAction.smtpemail.translationCheck");
			if (temp != null && !"".equals(temp) && "true".equals(temp))
			{
				summary += "    " + _stringBean.getString("wizsmtpemail.label.checkTranslate") + "\n";
			} 
		}
		else if (commandType.equals("wizcmdtype.command.rexec"))
		{
			summary += "    " + _stringBean.getString("wizrexec.label.hostname") + " " + _stringBean.getString((String)session.getAttribute("CurAction.Rexec.Hostname")) + "\n";
			summary += "    " + _stringBean.getString("wizrexec.label.username") + " " + _stringBean.getString((String)session.getAttribute("CurAction.Rexec.Username")) + "\n";
			summary += "    " + _stringBean.getString("wizcmdline.label.commandpath") + " " + _stringBean.getString((String)session.getAttribute("CurAction.Rexec.Path")) + "\n";
			summary += "    " + _stringBean.getString("wizcmdline.label.commandlineparams") + " " + _stringBean.getString((String)session.getAttribute("CurAction.Rexec.Parameters")) + "\n";
		}
		else if (commandType.equals("wizcmdtype.command.tivoli"))
		{
			summary += "    " + _stringBean.getString("tivoli.label.tivoliserver") + " " + _stringBean.getString((String)session.getAttribute("CurAction.tivoli.tivoliserver")) + "\n";
			summary += "    " + _stringBean.getString("tivoli.label.port") + " " + _stringBean.getString((String)session.getAttribute("CurAction.tivoli.port")) + "\n";
			summary += "    " + _stringBean.getString("tivoli.label.path") + " " + _stringBean.getString((String)session.getAttribute("CurAction.tivoli.path")) + "\n";
		}

		// Get the filter type info
		String filterType = (String)session.getAttribute("CurAction.filtertype.ftype");
		summary += _stringBean.getString("wizpost.filtertype") + "\n";
		summary += "  " + _stringBean.getString(filterType) + "\n";
		if (filterType.equals("wizfiltertype.radio.active"))
		{
			temp = (String)session.getAttribute("CurAction.filtertype.active.delayvalue");
			// A delay of "0" is left out; any other value is printed with its unit label.
			if(!temp.equals("0"))
			{
				summary += "  " + _stringBean.getString("wizpost.filtertype.delay") + " " + temp + " " + _stringBean.getString((String)session.getAttribute("CurAction.filtertype.active.delayunits")) + "\n";
			}
		}
		else if (filterType.equals("wizfafiltertype.radio.simple"))
		{
			if (session.getAttribute("CurAction.filtertype.simple.added") != null)
				summary += "    " + _stringBean.getString("wizpost.filtertype.simple.added") + "\n";
			if (session.getAttribute("CurAction.filtertype.simple.removed") != null)
				summary += "    " + _stringBean.getString("wizpost.filtertype.simple.removed") + "\n";
			temp = (String)session.getAttribute("CurAction.filtertype.simple.delayvalue");
			if(!temp.equals("0"))
			{
				summary += "  " + _stringBean.getString("wizpost.filtertype.delay") + " " + temp + " " + _stringBean.getString((String)session.getAttribute("CurAction.filtertype.simple.delayunits")) + "\n";
			}
		}
		else if (filterType.equals("wizfiltertype.radio.custom") || filterType.equals("wizfafiltertype.radio.custom"))
		{
			summary += (String)session.getAttribute("CurAction.filter.script") + "\n";
		}
		// Global.summary.exceptions is removed first, so it is present only when some source name
		// lookup failed.
		session.setAttribute("Global.summary", summary);
		session.removeAttribute("Global.summary.exceptions");
		if(names.getNumChildren()!=0)
			session.setAttribute("Global.summary.exceptions", summary);

		return retval;
	}
	
	/**
	 * Returns the SMTP setup page when the global server or sender is missing or empty. Otherwise
	 * it copies the globals into the action, with login and password defaulting to empty strings,
	 * and returns retval unchanged.
	 */
	public String doCheckSmtp ( HttpSession session, String retval )
	{
		String sServer = (String)session.getAttribute("Global.smtpServer");
		String sFrom = (String)session.getAttribute("Global.smtpFrom");
		String sServerLogin = (String)session.getAttribute("Global.smtpServerLogin");
		String sServerPwd = (String)session.getAttribute("Global.smtpServerPwd");

		if (sServer == null || sServer.equals("") ||
			sFrom == null || sFrom.equals(""))
		{
			retval = "/jsp/wizSmtpSetup.jsp";
		}
		else
		{
			session.setAttribute("CurAction.smtpemail.smtpserver", sServer);
			session.setAttribute("CurAction.smtpemail.from", sFrom);
			if (sServerLogin != null)
				session.setAttribute("CurAction.smtpemail.serverLogin", sServerLogin);
			else
				session.setAttribute("CurAction.smtpemail.serverLogin", "");
			if (sServerPwd != null)
				session.setAttribute("CurAction.smtpemail.serverPwd", sServerPwd);
			else
				session.setAttribute("CurAction.smtpemail.serverPwd", "");
		}
		return retval;
	}
	
	/**
	 * Reloads the four SMTP globals from stored user data, clearing them first so keys the store
	 * lacks stay unset. The reply's children are read as key, value pairs: [smtpServer, h,
	 * smtpFrom, f] sets Global.smtpServer to h and Global.smtpFrom to f, and unknown keys are
	 * skipped. Any exception, including an odd child count, gives the error page with the target
	 * saved for a retry.
	 */
	public String doGetSmtpInfo ( HttpSession session, String retval )
	{
		ListElem keys;
		
		keys=new ListElem();
		keys.add("smtpServer");
		keys.add("smtpFrom");
		keys.add("smtpServerLogin");
		keys.add("smtpServerPwd");
		
		session.removeAttribute("Global.smtpServer");
		session.removeAttribute("Global.smtpFrom");
		session.removeAttribute("Global.smtpServerLogin");
		session.removeAttribute("Global.smtpServerPwd");

		try
		{
			Enumeration eInfo;
			StringElem key,value;

			eInfo=_actionBean.getUserData(keys).getChildren();

			while(eInfo.hasMoreElements())
			{
				key = (StringElem)eInfo.nextElement();
				value = (StringElem)eInfo.nextElement();
				if(key.stringValue().equals("smtpServer"))
					session.setAttribute("Global.smtpServer",value.stringValue());
				else if(key.stringValue().equals("smtpFrom"))
					session.setAttribute("Global.smtpFrom",value.stringValue());
				else if(key.stringValue().equals("smtpServerLogin"))
					session.setAttribute("Global.smtpServerLogin",value.stringValue());
				else if(key.stringValue().equals("smtpServerPwd"))
					session.setAttribute("Global.smtpServerPwd",value.stringValue());
			}
		}
		catch (Exception e)
		{
			session.setAttribute("error.text", _stringBean.getString("error.smtp.getinfo"));
			session.setAttribute("error.method", "doGetSmtpInfo");
			session.setAttribute("error.method.redirect",retval);
			retval = "/jsp/error.jsp";
		}

		return retval;
	}

	/**
	 * Saves the flat key, value list. On failure both the list and the next page are saved so
	 * ErrorOperation can repeat the same save.
	 */
	public String doSetSmtpInfo ( HttpSession session, ListElem saveInfo, String retval )
	{
		try
		{
			_actionBean.setUserData(saveInfo);
		}
		catch(Exception e)
		{
			session.setAttribute("error.text", _stringBean.getString("error.smtp.setinfo"));
			session.setAttribute("error.method", "doSetSmtpInfo");
			session.setAttribute("error.method.leInfo",saveInfo);
			session.setAttribute("error.method.redirect",retval);
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * Returns the Tivoli setup page unless server, port and path are all stored and non-empty. In
	 * that case it copies them into the action and returns retval unchanged.
	 */
	public String doCheckTivoli ( HttpSession session, String retval )
	{
		String sServer = (String)session.getAttribute("Global.tivoliServer");
		String sPort = (String)session.getAttribute("Global.tivoliPort");
		String sPath = (String)session.getAttribute("Global.tivoliPath");

		if (sServer == null || sServer.equals("") ||
			sPort == null || sPort.equals("") ||
			sPath == null || sPath.equals(""))
		{
			retval = "/jsp/wizTivoliSetup.jsp";
		}
		else
		{
			session.setAttribute("CurAction.tivoli.tivoliserver", sServer);
			session.setAttribute("CurAction.tivoli.port", sPort);
			session.setAttribute("CurAction.tivoli.path", sPath);
		}
		return retval;
	}
	
	/**
	 * Works like doGetSmtpInfo for the three Tivoli globals: they are cleared, reloaded from key,
	 * value pairs, and a failure saves the target for a retry.
	 */
	public String doGetTivoliInfo ( HttpSession session, String retval )
	{
		ListElem keys;
		
		keys=new ListElem();
		keys.add("tivoliServer");
		keys.add("tivoliPort");
		keys.add("tivoliPath");
		
		session.removeAttribute("Global.tivoliServer");
		session.removeAttribute("Global.tivoliPort");
		session.removeAttribute("Global.tivoliPath");

		try
		{
			Enumeration eInfo;
			StringElem key,value;

			eInfo=_actionBean.getUserData(keys).getChildren();

			while(eInfo.hasMoreElements())
			{
				key = (StringElem)eInfo.nextElement();
				value = (StringElem)eInfo.nextElement();
				if(key.stringValue().equals("tivoliServer"))
					session.setAttribute("Global.tivoliServer",value.stringValue());
				else if(key.stringValue().equals("tivoliPort"))
					session.setAttribute("Global.tivoliPort",value.stringValue());
				else if(key.stringValue().equals("tivoliPath"))
					session.setAttribute("Global.tivoliPath",value.stringValue());
			}
		}
		catch (Exception e)
		{
			session.setAttribute("error.text", _stringBean.getString("error.tivoli.getinfo"));
			session.setAttribute("error.method", "doGetTivoliInfo");
			session.setAttribute("error.method.redirect",retval);
			retval = "/jsp/error.jsp";
		}

		return retval;
	}

	/**
	 * Works like doSetSmtpInfo, with the Tivoli error text and retry name.
	 */
	public String doSetTivoliInfo ( HttpSession session, ListElem saveInfo, String retval )
	{
		try
		{
			_actionBean.setUserData(saveInfo);
		}
		catch(Exception e)
		{
			session.setAttribute("error.text", _stringBean.getString("error.tivoli.setinfo"));
			session.setAttribute("error.method", "doSetTivoliInfo");
			session.setAttribute("error.method.leInfo",saveInfo);
			session.setAttribute("error.method.redirect",retval);
			retval = "/jsp/error.jsp";
		}
		return retval;
	}
	
	/**
	 * alreadyExists maps to the change-name header text. createException maps to a header plus the
	 * exception on an indented line. Any other tag, or an empty list, gives empty text.
	 */
	public String parseCreateError ( ListElem error )
	{
		String errorMsg = "";
		
		if(error.getNumChildren() != 0)
		{
			String type = ((StringElem)error.getChild(0)).stringValue();
			if(type.equals("alreadyExists"))
			{
				errorMsg = _stringBean.getString("wizchangename.header");
			}
			else if (type.equals("createException"))
			{
				String exception = ((StringElem)error.getChild(1)).stringValue();
				
				errorMsg = _stringBean.getString("error.create.exception") + "\n";
				errorMsg += "  " + exception;
			}
		}
		return errorMsg;
	}
	
	/**
	 * Each child is a [name, errors] pair, and a pair with no errors counts as a success. When all
	 * pairs failed the none header is used, and when only some failed the some header is used.
	 * When none failed, or there are no children, the text is empty, which the caller treats as
	 * success. Each failure adds a line with the name followed by its errors at indent level 1.
	 */
	public String parseMultipleDeleteErrors ( ListElem results )
	{
		String errorMsg = "";
		String parsedError = "";
		boolean bSuccess = false;
		boolean bFailure = false;
		Enumeration eResults = results.getChildren();
		
		while(eResults.hasMoreElements())
		{
			ListElem result = (ListElem)eResults.nextElement();
			String name = ((StringElem)result.getChild(0)).stringValue();
			ListElem errors = (ListElem)result.getChild(1);
			if(errors.getNumChildren() == 0)
				bSuccess = true;
			else
			{
				bFailure = true;
				parsedError += "  " + name + ":\n";
				parsedError += parseDeleteError(errors,1);
			}
		}
		
		if(bSuccess)
		{
			if(bFailure)
			{
				errorMsg = _stringBean.getString("error.delete.header.some") + "\n\n";
				errorMsg += parsedError;
			}
		}
		else if(bFailure)
		{
			errorMsg = _stringBean.getString("error.delete.header.none") + "\n\n";
			errorMsg += parsedError;
		}
		
		return errorMsg;
	}
	
	/**
	 * Each indent level adds two spaces, so level 1 gives two. deleteException prints a header and
	 * the reason; any other tag is a selection failure and goes to parseSelectError at the same
	 * level.
	 */
	public String parseDeleteError ( ListElem errors, int indentLevel )
	{
		String errorMsg = "";
		
		if(errors.getNumChildren() != 0)
		{
			String indentSpaces = "";
			for(int i = 0; i < indentLevel; i++)
			{
				indentSpaces = indentSpaces + "  ";
			}
			if(((StringElem)errors.getChild(0)).stringValue().equals("deleteException"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				errorMsg += indentSpaces + _stringBean.getString("error.delete.exception") + "\n";
				errorMsg += indentSpaces + "  " + reason + "\n";
			}
			else
			{
				errorMsg += parseSelectError(errors,indentLevel);
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Formats why an action could not be selected. Message lines sit one step (two spaces) deeper
	 * than the indent, and detail lines two steps deeper. A user name equal to action_user
	 * followed by a newline is shown as the bean's admin name. monitoredBy lists every remaining
	 * child, one per line, and unknown tags give empty text.
	 */
	public String parseSelectError ( ListElem errors, int indentLevel )
	{
		String errorMsg = "";
		
		if(errors.getNumChildren() != 0)
		{
			String indentSpaces = "";
			int i = 0;
			for(i = 0; i < indentLevel; i++)
			{
				indentSpaces = indentSpaces + "  ";
			}
			String adminName=_actionBean.getAdminName();
			String errorType = ((StringElem)errors.getChild(0)).stringValue();
			if(errorType.equals("selectException"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.exception") + "\n";
				errorMsg += indentSpaces + "    " + reason + "\n";
			}
			else if(errorType.equals("selectedBy"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				if (reason.equals("action_user\n"))
					reason=adminName;
				errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.selectedBy") + "\n";
				errorMsg += indentSpaces + "    " + reason + "\n";
			}
			else if(errorType.equals("monitoredBy"))
			{
				errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.monitoredBy") + "\n";
				for(i = 1; i < errors.getNumChildren(); i++)
				{
					String monitor = ((StringElem)errors.getChild(i)).stringValue();
					if (monitor.equals("action_user\n"))
						monitor=adminName;
					errorMsg += indentSpaces + "    " + monitor + "\n";
				}
			}
			else if(errorType.equals("noSuchAction"))
			{
				errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.noSuchAction") + "\n";
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * releaseException prints a header and its reason; any other non-empty result is a selection
	 * failure formatted at level 0. An empty list gives empty text.
	 */
	public String parseReleaseErrors ( ListElem errors )
	{
		String errorMsg = "";
		
		if(errors.getNumChildren() != 0)
		{
			String type = ((StringElem)errors.getChild(0)).stringValue();
			if(type.equals("releaseException"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				errorMsg += _stringBean.getString("error.release.exception") + "\n";
				errorMsg += "  " + reason + "\n";
			}
			else
			{
				errorMsg += parseSelectError(errors,0);
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Expects a non-empty tagged list, either [results, list of per-action pairs] or
	 * [enableException, message]. Each pair is formatted by parseEnableError at level 1, and empty
	 * text counts as that action succeeding. Nothing failed gives empty text, a mix gives the some
	 * header, and all failed gives the none header; an enableException always counts as failed.
	 */
	public String parseEnableErrors ( ListElem results )
	{
		String errorMsg = "";
		String parsedError = "";
		boolean bSuccess = false;
		boolean bFailure = false;

		String type = ((StringElem)results.getChild(0)).stringValue();
		if(type.equals("results"))
		{
			Enumeration eResults = ((ListElem)results.getChild(1)).getChildren();
			while(eResults.hasMoreElements())
			{
				ListElem result = (ListElem)eResults.nextElement();
				String temp = parseEnableError(result,1);
				parsedError += temp;
				if(temp.equals(""))
					bSuccess = true;
				else
					bFailure = true;
			}
		}
		else if(type.equals("enableException"))
		{
			String exception = ((StringElem)results.getChild(1)).stringValue();
			
			parsedError += "  " + _stringBean.getString("error.enable.exception") + "\n";
			parsedError += "    " + exception + "\n";
			bFailure = true;
		}
		
		if(bSuccess)
		{
			if(bFailure)
			{
				errorMsg = _stringBean.getString("error.enable.header.some") + "\n\n";
				errorMsg += parsedError;
			}
		}
		else if(bFailure)
		{
			errorMsg = _stringBean.getString("error.enable.header.none") + "\n\n";
			errorMsg += parsedError;
		}
		
		return errorMsg;
	}
	
	/**
	 * errors is [action name, reason list]. The reason list is a flat stream in which some reasons
	 * are followed by one or two arguments, read with extra nextElement calls. For example,
	 * [selectedBy, u, noSources] gives a selectedBy block naming u and then a noSources block.
	 * Each block ends with a blank line, and reasons not listed are passed over without reading
	 * any arguments.
	 */
	public String parseEnableError ( ListElem errors, int indentLevel )
	{
		String errorMsg = "";
		int i;
		String indentSpaces = "";
		
		for(i = 0; i < indentLevel; i++)
		{
			indentSpaces = indentSpaces + "  ";
		}
		
		if(errors.getNumChildren() != 0)
		{
			String action = ((StringElem)errors.getChild(0)).stringValue();
			ListElem error = (ListElem)errors.getChild(1);
			
			if(error.getNumChildren() != 0)
			{
				errorMsg += indentSpaces + action + ":\n";
				Enumeration eErrors = error.getChildren();
				while(eErrors.hasMoreElements())
				{
					String reason = ((StringElem)eErrors.nextElement()).stringValue();
					if(reason.equals("noSuchAction"))
					{
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.noSuchAction") + "\n";
						errorMsg += "\n";
					}
					else if(reason.equals("selectedBy"))
					{
						String userName = ((StringElem)eErrors.nextElement()).stringValue();
						if (userName.equals("action_user\n"))
							userName=_actionBean.getAdminName();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.select.selectedBy") + "\n";
						errorMsg += indentSpaces + "    " + userName + "\n";
						errorMsg += "\n";
					}
					else if(reason.equals("invalidSourceType"))
					{
						String sourceType = ((StringElem)eErrors.nextElement()).stringValue();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.invalidSourceType") + "\n";
						errorMsg += indentSpaces + "    " + sourceType + "\n";
						errorMsg += "\n";
					}
					else if(reason.equals("noSources"))
					{
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.noSources") + "\n";
						errorMsg += "\n";
					}
					else if(reason.equals("invalidSource"))
					{
						String source = ((StringElem)eErrors.nextElement()).stringValue();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.invalidSource") + "\n";
						errorMsg += indentSpaces + "    " + source + "\n";
						errorMsg += "\n";
					}
					else if(reason.equals("noCoreSession"))
					{
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.noCoreSession") + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("addObserver"))
					{
						String exception = ((StringElem)eErrors.nextElement()).stringValue();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.addObserver") + "\n";
						errorMsg += indentSpaces + "    " + exception + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("pathIdConflict"))
					{
						// pathIdConflict carries two paths. The message pattern receives them as
						// {0} for the first, {1} for the second and {2} for the first again.
						String path1 = ((StringElem)eErrors.nextElement()).stringValue();
						String path2 = ((StringElem)eErrors.nextElement()).stringValue();
						String text = _stringBean.getString("wizfolders.pathidconflict");
						Object [] obj = new Object[3];
						obj[0] = path1;
						obj[1] = path2;
						obj[2] = path1;
						errorMsg += indentSpaces + MessageFormat.format(text,obj) + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("folderDeleted"))
					{
						String path = ((StringElem)eErrors.nextElement()).stringValue();
						String text = _stringBean.getString("wizfolders.deleted");
						Object [] obj = new Object[1];
						obj[0] = path;
						errorMsg += indentSpaces + MessageFormat.format(text,obj) + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("addFolderObserver"))
					{
						String exception = ((StringElem)eErrors.nextElement()).stringValue();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.addFolderObserver") + "\n";
						errorMsg += indentSpaces + "    " + exception + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("invalidFolder"))
					{
						String path = ((StringElem)eErrors.nextElement()).stringValue();
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.invalidFolder") + "\n";
						errorMsg += indentSpaces + "    " + path + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("invalidFilter"))
					{
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.invalidFilter") + "\n";
						errorMsg += "\n";						
					}
					else if(reason.equals("noAccess"))
					{
						errorMsg += indentSpaces + "  " + _stringBean.getString("error.enable.noAccess") + "\n";
						errorMsg += "\n";
					}
				}
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Handles two shapes. A list of per-action pairs is formatted by parseEnableError at level 0;
	 * a tagged [disableException, reason] gets a header and the reason. Any other tag gives empty
	 * text.
	 */
	public String parseDisableError ( ListElem errors )
	{
		String errorMsg = "";
		
		if(errors.getNumChildren() != 0)
		{
			if(errors.getChild(0) instanceof ListElem)
			{
				// (name, errors) pairs of the actions the core could not disable
				Enumeration eErrors = errors.getChildren();
				while(eErrors.hasMoreElements())
					errorMsg += parseEnableError((ListElem)eErrors.nextElement(), 0);
				return errorMsg;
			}
			String type = ((StringElem)errors.getChild(0)).stringValue();
			if(type.equals("disableException"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				errorMsg += _stringBean.getString("error.disable.exception") + "\n";
				errorMsg += "  " + reason;
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Only setUserDataException is formatted, as a header and its reason; any other tag gives
	 * empty text, which doSetUserData still shows on its error page.
	 */
	public String parseSetUserDataError ( ListElem errors )
	{
		String errorMsg = "";
		
		if(errors.getNumChildren() != 0)
		{
			String type = ((StringElem)errors.getChild(0)).stringValue();
			if(type.equals("setUserDataException"))
			{
				String reason = ((StringElem)errors.getChild(1)).stringValue();
				errorMsg += _stringBean.getString("error.setuserdata.exception") + "\n";
				errorMsg += "  " + reason;
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * setActionFromSessionException carries a reason and an exception, and the reason picks the
	 * key error.setActionFromSession.<reason> for the last line. Tags not listed are treated as
	 * selection failures.
	 */
	public String parseSetActionFromSessionError ( ListElem error )
	{
		String errorMsg = "";
		String type;
		if(error.getNumChildren() != 0)
		{
			type = ((StringElem)error.getChild(0)).stringValue();
			
			if(type.equals("setActionFromSessionException"))
			{
				String reason = ((StringElem)error.getChild(1)).stringValue();
				String exception = ((StringElem)error.getChild(2)).stringValue();
				errorMsg += _stringBean.getString("error.setActionFromSession.exception") + "\n";
				errorMsg += "  " + exception + "\n";
				errorMsg += "    " + _stringBean.getString("error.setActionFromSession." + reason);
			}
			else if(type.equals("noSuchAction"))
			{
				errorMsg += _stringBean.getString("error.create.noSuchAction") + "\n";
			}
			else if(type.equals("invalidCommand"))
			{
				errorMsg += _stringBean.getString("error.create.invalidCommand") + "\n";
			}
			else if(type.equals("invalidScript"))
			{
				errorMsg += _stringBean.getString("error.create.invalidScript") + "\n";
			}
			else
				errorMsg += parseSelectError(error,0);
		}
		
		return errorMsg;
	}
	
	/**
	 * setSessionFromActionException is formatted like the matching case in
	 * parseSetActionFromSessionError. noSuchAction uses its own key, and any other tag gives empty
	 * text.
	 */
	public String parseSetSessionFromActionError ( ListElem error )
	{
		String errorMsg = "";
		String type;
		if(error.getNumChildren() != 0)
		{
			type = ((StringElem)error.getChild(0)).stringValue();
			
			if(type.equals("setSessionFromActionException"))
			{
				String reason = ((StringElem)error.getChild(1)).stringValue();
				String exception = ((StringElem)error.getChild(2)).stringValue();
				errorMsg += _stringBean.getString("error.setSessionFromAction.exception") + "\n";
				errorMsg += "  " + exception + "\n";
				errorMsg += "    " + _stringBean.getString("error.setSessionFromAction." + reason);
			}
			else if(type.equals("noSuchAction"))
			{
				errorMsg += _stringBean.getString("error.getInfo.noSuchAction") + "\n";
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Removes every attribute whose name starts with CurAction. plus the three mail-validation
	 * error keys. The prefix is ten characters, so shorter names are skipped before the test.
	 * Wizard.*, Global.*, Main.* and login keys stay.
	 */
	public void doCleanSession ( HttpSession session )
	{
		Enumeration enumeration = session.getAttributeNames();
		while_block:
		while(enumeration.hasMoreElements())
		{
			String sTmp = (String)enumeration.nextElement();
			if(sTmp.length() < 10)
				continue while_block;
			else if(sTmp.substring(0,10).equals("CurAction."))
				session.removeAttribute(sTmp);
		}
		session.removeAttribute("smtpSetup.mailValidation.error");
		session.removeAttribute("wizSmtpSetup.mailValidation.error");
		session.removeAttribute("wizSmtpEmail.mailValidation.error");
	}
	
	public void doDumpSession ( HttpSession session )
	{
		Enumeration enumeration = session.getAttributeNames();
		while(enumeration.hasMoreElements())
		{
			String sTmp = (String)enumeration.nextElement();
			try
			{
				String sTemp = (String)session.getAttribute(sTmp);
			}
			catch(Exception e)
			{
				;
			}
		}
	}
	
	/**
	 * Clears the shortcut flag. Back buttons, abort and cancel call it, so the next Next follows
	 * the full wizard order again.
	 */
	public void removeShortModify ( HttpSession session )
	{
		//--remove modifyShort hidden parameter from session
		session.removeAttribute("CurAction.shortCutModify");
	}
	
	/**
	 * Turns the string's characters back into their ISO-8859-1 bytes and decodes those bytes as
	 * UTF-8; for example, "&Ã©" becomes "&é", while "Ã©" without the leading '&' comes back
	 * unchanged. With a UTF-8 request encoding the value is returned as it is, and null or empty
	 * input is returned unchanged. Every call logs the encoding.
	 */
	public String convertToUTF8 (String data,String enc)
	{
		getServletConfig().getServletContext().log("enc:\n"+enc);
		if (("UTF-8").equals(enc))
			return data;
		byte perchar[] = null;
		String utf8Output = null;
		if (null != data && !data.equals(""))
		{
			try
			{
				perchar = data.getBytes("ISO-8859-1");
				utf8Output = new String(perchar, "UTF-8");		
			}
			catch (UnsupportedEncodingException inexception) 
			{
				getServletConfig().getServletContext().log("inexception:\n"+inexception.getMessage());
				System.out.println("UnsupportedEncodingException is: " 
						+ inexception.getMessage());
				utf8Output = data;
			}
		}
		else
		{
			utf8Output = data;
		}
		// keep the converted value only when it starts with '&'
		if ((null != utf8Output) && (!utf8Output.startsWith("&")))
			utf8Output = data;
		return utf8Output;
	}

	/**
	 * Replaces the five characters that are special in HTML with entities for the echo output. For
	 * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null input returns null, which the
	 * string concatenation then prints as the text null.
	 */
	private static String escapeHtml (String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
