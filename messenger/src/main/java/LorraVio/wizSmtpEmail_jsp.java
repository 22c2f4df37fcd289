/*
 * Renders the HTML wizard step where a user sets up an SMTP email action: To, Cc and Subject
 * fields, a required body, a multi-select keyword list whose entries can be inserted into those
 * fields as ${label} tokens, a translate checkbox, and Back/Next/Cancel controls that post the
 * form to ../servlet/messenger. _jspService writes the whole page in one pass, and every visible
 * text comes from a StringBean looked up by key. Session attributes under CurAction.* prefill the
 * fields, and the Global.keywords list is walked twice, once for a JavaScript details array and
 * once for the OPTION elements. Because both walks use the same order, details[n] describes option
 * n. The emitted script checks required fields and address syntax in the browser before the form
 * is submitted.
 */
package LorraVio;

import FenmeDex.StringBean;

import core.ListElem;
import core.StringElem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet class for the page; as a JspSourceDependent it reports the two included pages it depends
 * on through getDependants.
 */
public final class wizSmtpEmail_jsp extends HttpJspBase implements JspSourceDependent
{
	StringBean sb;
	ListElem leKeywords;

    /**
     * Static list of the included page paths, filled once when the class loads and shared by every
     * instance.
     */
    private static List _jspx_dependants;

    static
    {
		// The initial capacity of 2 matches the two paths added right after.
		_jspx_dependants = new ArrayList(2);
		_jspx_dependants.add("/commoncode.jsp");
		_jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the static list itself, so every caller receives the same instance.
     */
    public Object getDependants()
    {
		return _jspx_dependants;
    }

    /**
     * Replaces & first so that entities produced by the later replacements are not escaped again:
     * "a<b" becomes "a&lt;b", whereas escaping & last would turn it into "a&amp;lt;b". A null
     * argument throws NullPointerException, because replace is called on it directly.
     */
    private static String escapeHtml(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Builds the page in document order: page context, session and writer first, then the common
     * script block, the banner, the page script, and finally the form. Any Throwable raised on the
     * way is routed to the error handling in the catch block.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
    {

		// Declared outside the try so that the finally block can release the page context.
		JspFactory factory = null;

		Object page = this;
		JspWriter out = null;
		Object exception = null;
		PageContext pageContext = null;
		StringBean sb = null;
		ListElem leKeywords = null;

		try	{
			factory = JspFactory.getDefaultFactory();
			// A first content type without charset; it is set again further down once the charset
			// string is read from the bundle.
			response.setContentType("text/html");

			// The arguments name exception.jsp as the error page, ask for a session, and set a
			// buffer of 8192 bytes with autoflush. Because a session is requested, getSession
			// below returns one for use throughout the method.
			pageContext = factory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
			pageContext.getServletContext() ;
			pageContext.getServletConfig() ;
			HttpSession session = pageContext.getSession() ;
			out = pageContext.getOut() ;

	
			// These header lines are written into the response as an HTML comment, so they appear
			// in the page source and not on screen.
			out.write("<!--\n");
			out.write("File: wizSmtpEmail.jsp\n");
			out.write("\n");
			out.write("Copyright (c) 1999 Example Printing Corp.\n");
			out.write("All Rights Reserved.\n");
			out.write("-->\n\n\n\n\n\n");
			out.write("<HTML>\n<HEAD>\n");
			// The common block that follows uses CRLF line endings, whereas the page's own text
			// uses plain LF.
			out.write("<!--\r\n");
			out.write("File: commoncode.jsp\r\n");
			out.write("\r\n");
			out.write("Copyright (c) 2000 Example Printing Corp.\r\n");
			out.write("All Rights Reserved.\r\n");
			out.write("-->\r\n\r\n\r\n\r\n");
			out.write("\r\n");
			out.write("\r\n");
					// The StringBean is taken from the session under "StringBean". If it is
					// missing, a new one is built from the request locale; this code does not
					// store it back, so every request without the attribute builds its own.
					sb = (StringBean) session.getAttribute("StringBean");
					if (sb == null)
					{sb = new StringBean(request.getLocale());}
			out.write("\r\n");
			out.write("\r\n");
  // The charset comes from the bundle key "charset"; the same value is repeated in the META tag
  // written later.
  response.setContentType("text/html; charset=" + sb.getString("charset"));
			out.write("\r\n");
			out.write("\r\n");
			out.write("<SCRIPT LANGUAGE=\"JavaScript\">\r\n");
			out.write("function launchUG()\r\n");
			out.write("{\r\n");
			// Opens the help URL from the bundle in a window named UserGuide, so repeated clicks
			// reuse that window instead of opening new ones.
			out.write("   window.open('");
			out.print(sb.getString("do_not_translate.url.help"));
			out.write("', \"UserGuide\");\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function showPopup(name)\r\n");
			out.write("{\r\n");
			// Appends the page name to a base URL from the bundle; for example, the keyword help
			// icon passes "popup_email_keywords.html".
			out.write("   windowName = window.open('");
			out.print(sb.getString("do_not_translate.url.popup.base"));
			out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Does nothing in browsers that expose document.layers; everywhere else it sets the
			// element's text color.
			out.write("function changeColor(obj, color)\r\n");
			out.write("{\r\n");
			out.write("   var NS4 = document.layers;\r\n");
			out.write("   if (!NS4)\r\n");
			out.write("   {\r\n");
			out.write("      obj.style.color = color;\r\n");
			out.write("   }\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Handles three cases: a missing control shows sMsg, a single checkbox (which has no
			// length) is set directly, and a group has each member set to bSet.
			out.write("function doSetAll(opt, bSet, sMsg)\r\n");
			out.write("{\r\n");
			out.write("   if (opt == null)\r\n");
			out.write("   {\r\n");
			out.write("      alert(sMsg);\r\n");
			out.write("   }\r\n");
			out.write("   else if (opt.length == null)\r\n");
			out.write("   {\r\n");
			out.write("      opt.checked = bSet;\r\n");
			out.write("   }\r\n");
			out.write("   else\r\n");
			out.write("   {\r\n");
			out.write("      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n");
			out.write("      {\r\n");
			out.write("         opt[intLoop].checked = bSet;\r\n");
			out.write("      }\r\n");
			out.write("   }\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// For a single checkbox opt.length is undefined, so the loop does not run and the
			// fallback after it reads opt.checked; for a group the loop alone decides the result.
			out.write("function anySelected(opt)\r\n");
			out.write("{\r\n");
			out.write("   var selected = false;\r\n");
			out.write("   if (opt) // Make sure the selection exists (won't on empty list)\r\n");
			out.write("   {\r\n");
			out.write("      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n");
			out.write("      {\r\n");
			out.write("         if (opt[intLoop].checked)\r\n");
			out.write("         {\r\n");
			out.write("            selected = true;\r\n");
			out.write("         }\r\n");
			out.write("      }\r\n");
			out.write("      if ((!selected) && (opt.length == null))\r\n");
			out.write("      {\r\n");
			out.write("         selected = opt.checked;\r\n");
			out.write("      }\r\n");
			out.write("   }\r\n");
			out.write("   return selected;\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Returns true when what.length is at most the limit; otherwise it alerts sMsg and
			// returns false.
			out.write("function checkLength(what, length, sMsg)\r\n");
			out.write("{\r\n");
			out.write("   if (what.length > length)\r\n");
			out.write("   {\r\n");
			out.write("      alert(sMsg);\r\n");
			out.write("      return false;\r\n");
			out.write("   }\r\n");
			out.write("   return true;\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Rejects the field at the first character that is not one of 0–9, alerting and
			// focusing it: "12a" fails at its third character. An empty value passes because the
			// loop never runs.
			out.write("function checkNumeric(what, sMsg)\r\n");
			out.write("{\r\n");
			out.write("   value = what.value;\r\n");
			out.write("\r\n");
			out.write("   digits=\"0123456789\";\r\n");
			out.write("   for (i=0; i<value.length; i++)\r\n");
			out.write("   {\r\n");
			out.write("      if (digits.indexOf(value.charAt(i)) < 0)\r\n");
			out.write("      {\r\n");
			out.write("         bReturn = false;\r\n");
			out.write("         alert(sMsg);\r\n");
			out.write("         what.focus()\r\n");
			out.write("         return false;\r\n");
			out.write("      }\r\n");
			out.write("   }\r\n");
			out.write("   return true;\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Applies the same digit test as checkNumeric, but gives no alert and leaves focus
			// where it is.
			out.write("function isNumeric(what)\r\n");
			out.write("{\r\n");
			out.write("   value = what.value;\r\n");
			out.write("\r\n");
			out.write("   digits=\"0123456789\";\r\n");
			out.write("   for (i=0; i<value.length; i++)\r\n");
			out.write("   {\r\n");
			out.write("      if (digits.indexOf(value.charAt(i)) < 0)\r\n");
			out.write("      {\r\n");
			out.write("         return false;\r\n");
			out.write("      }\r\n");
			out.write("   }\r\n");
			out.write("   return true;\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			// Strips only space characters, not tabs: "  ab " becomes "ab". An all-space string
			// shrinks to "" in the first loop, and the second loop then stops because
			// substring(-1, 0) yields "".
			out.write("function trim(str) \r\n");
			out.write("{ \r\n");
			out.write("    // trim leading spaces \r\n");
			out.write("    while (str.substring(0,1) == ' ') \r\n");
			out.write("        str = str.substring(1, str.length);\r\n");
			out.write("\r\n");
			out.write("    // trim trailing spaces \r\n");
			out.write("    while (str.substring(str.length-1,str.length) == ' ')\r\n");
			out.write("        str = str.substring(0, str.length-1);\r\n");
			out.write("\r\n");
			out.write("   return str;\r\n");
			out.write("} \r\n");
			out.write("\r\n");
			// Each Over/Out pair swaps a navigation image to its highlighted version on hover and
			// back again when the mouse leaves.
			out.write("function backOver(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizBackOver.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function backOut(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizBack.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function nextOver(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizNextOver.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function nextOut(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizNext.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function cancelOver(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizCancelOver.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("function cancelOut(image)\r\n");
			out.write("{\r\n");
			out.write("   image.src=\"../images/WizCancel.gif\";\r\n");
			out.write("}\r\n");
			out.write("\r\n");
			out.write("</SCRIPT>\r\n");
			out.write("\r\n");
			out.write("\r\n");
			out.write("\r\n");
			out.write("\r\n");
			// Writer.write(int) emits the character with code 10, a newline.
			out.write(10);
			out.write("<!--\r\n");
			out.write("File: header.jsp\r\n");
			out.write("\r\n");
			out.write("BuildPath =\r\n");
			out.write("\r\n");
			out.write("Copyright (c) 1999 Example Printing Corp.\r\n");
			out.write("All Rights Reserved.\r\n");
			out.write("-->\r\n");
			out.write("\r\n");
			// Banner table: a logo on the left, and on the right a top image above a menu bar
			// built from a start cap, body cells and a fade cap.
			out.write("<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n");
			out.write("  <TR>\r\n");
			out.write("    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n");
			out.write("    <TD WIDTH=99%>\r\n");
			out.write("       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n");
			out.write("          <TR>\r\n");
			out.write("             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n");
			out.write("          </TR>\r\n");
			out.write("          <TR>\r\n");
			out.write("             <TD>\r\n");
			out.write("                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n");
			out.write("                   <TR>\r\n");
			out.write("                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
  // When the session names a current action, the menu bar splits into a 29% help link and a 69%
  // centered action name; otherwise the help link takes 98%. With the 1% start and 1% fade cells,
  // either layout adds up to 100%.
  if (session.getAttribute("CurAction.desc.name") != null) {
			out.write("\r\n");
			out.write("                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
			out.print(sb.getString("main.button.help"));
			out.write("</B></NOBR></FONT></A></TD>\r\n");
			out.write("                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
			// String.valueOf never returns null, so escapeHtml always gets a string; the
			// markup-significant characters in the action name are escaped before output.
			out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
			out.write("</B></FONT></TD>\r\n");
  } else { 
			out.write("\r\n");
			out.write("                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
			out.print(sb.getString("main.button.help"));
			out.write("</B></NOBR></FONT></A></TD>\r\n");
  } 
			out.write("\r\n");
			out.write("                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n");
			out.write("                   </TR>\r\n");
			out.write("                </TABLE>\r\n");
			out.write("             </TD>\r\n");
			out.write("          </TR>\r\n");
			out.write("       </TABLE>\r\n");
			out.write("    </TD>\r\n");
			out.write("  </TR>\r\n");
			out.write("</TABLE>\r\n");
			out.write("\r\n");
			out.write("<STYLE>\r\n");
			out.write("   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n");
			out.write("</STYLE>\r\n");
			out.write("\r\n");
			out.write("\r\n");
			out.write("\r\n");
			out.write(10);
			// Repeats in a META tag the charset already set on the response header.
			out.write("<META content=\"text/html; charset=");
			out.print(sb.getString("charset"));
			out.write("\">\n");
			out.write("\n");
			out.write('\n');
			out.write('\n');
  String sEventType = "";
  if (session.getAttribute("CurAction.events.EventType") != null) {
	sEventType = (String) session.getAttribute("CurAction.events.EventType");
  } else {
	sEventType = "PrinterDSA";
  }
  
  // The keyword list must be present in the session, because getChildren is called on it directly
  // below.
  leKeywords = (ListElem) session.getAttribute("Global.keywords");

			out.write('\n');
			out.write("\n");
			out.write("<SCRIPT language=\"JavaScript\">\n");
			out.write("\n");
			// Filled in the same order as the OPTION elements written later, so setDetail can
			// index this array with the select's selectedIndex.
			out.write("details = new Array();\n");
 // The counter i gives each keyword's array slot; for a keyword K the text comes from the bundle
 // key "wizcmdshare.keyword.K.detail".
 Enumeration keywords = leKeywords.getChildren();
  int i=0;
  while (keywords.hasMoreElements())
  { 
	  // Each child of the list is cast to StringElem, and its string value is the keyword used to
	  // build the bundle keys.
	  StringElem leKeyword = (StringElem) keywords.nextElement();
	  String sKeyword = leKeyword.stringValue();
			out.write("    details[");
			out.print(i);
			out.write("] = \"");
			out.print(sb.getString("wizcmdshare.keyword."+sKeyword+".detail"));
			out.write("\";\n");
  i=i+1;
  } 
			out.write("\n");
			out.write("\n");
			// Runs on page load: it shows the detail for the first keyword and empties the hidden
			// field, which the validators treat the same as Next.
			out.write("function doInit()\n");
			out.write("{\n");
			out.write("   // Set detail\n");
			out.write("   setDetail();\n");
			out.write("\n");
			out.write("   // Clear Hidden\n");
			out.write("   document.SmtpEmail.SmtpEmailHidden.value = \"\";\n");
			out.write("}\n");
			out.write("\n");
			// If nothing is selected, the first option is selected. More than one selection shows
			// the fixed text "Multiple Selected"; otherwise the detail comes from
			// details[selectedIndex].
			out.write("function setDetail()\n");
			out.write("{\n");
			out.write("   if (document.SmtpEmail.keywords.selectedIndex == -1)\n");
			out.write("   {\n");
			out.write("      document.SmtpEmail.keywords.selectedIndex = 0;\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   var numKeywords = document.SmtpEmail.keywords.length;\n");
			out.write("   var numSelKeywords = 0;\n");
			out.write("\n");
			out.write("   for (i=0; i<numKeywords; i++)\n");
			out.write("   {\n");
			out.write("      if (document.SmtpEmail.keywords.options[i].selected == true)\n");
			out.write("      {\n");
			out.write("         numSelKeywords++;\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   if  (numSelKeywords > 1)\n");
			out.write("   {\n");
			out.write("       document.SmtpEmail.detail.value = \"Multiple Selected\";\n");
			out.write("   }\n");
			out.write("   else\n");
			out.write("   {\n");
			out.write("       document.SmtpEmail.detail.value = details[document.SmtpEmail.keywords.selectedIndex];\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   numSelKeywords = 0;\n");
			out.write("\n");
			out.write("}\n");
			out.write("\n");
			// Appends a "${label} " token for each selected option, in list order, to the field's
			// current text, then focuses the field. It uses the option text, the bundle label, not
			// the option value: with "Hi" in the field and labels A and C selected, the result is
			// "Hi${A} ${C} ".
			out.write("function insertSelected(selection, area)\n");
			out.write("{\n");
			out.write("\n");
			out.write("   var numKeywords = selection.length;\n");
			out.write("\n");
			out.write("   var decorated = \"\";\n");
			out.write("   var areaValue = area.value;\n");
			out.write("\n");
			out.write("   for (j=0; j<numKeywords; j++)\n");
			out.write("   {\n");
			out.write("      if (selection.options[j].selected == true)\n");
			out.write("      {\n");
			out.write("         decorated = areaValue + \"$\"+ \"{\" + selection.options[j].text + \"} \";\n");
			out.write("         areaValue = decorated;\n");
			out.write("      }\n");
			out.write("\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   area.value = areaValue;\n");
			out.write("   area.focus();\n");
			out.write("\n");
			out.write("   decorated = \"\";\n");
			out.write("   areaValue = \"\";\n");
			out.write("\n");
			out.write("}\n");
			out.write("\n");
			// Records the pressed button in the hidden field before validating, so doValidate and
			// the branch below can read it. Next, or an empty value, must pass both doValidate and
			// checkMail; Back and Cancel pass doValidate unchecked and submit straight away.
			// Calling form.submit() does not fire the form's onSubmit handler, so all checks for
			// these buttons happen here.
			out.write("function doSubmit(button)\n");
			out.write("{\n");
			out.write("   document.SmtpEmail.SmtpEmailHidden.value = button;\n");
			out.write("\n");
			out.write("   if (doValidate())\n");
			out.write("   {\n");
			out.write("      // Only validate Email on Next - Cancel and Back don't really matter.\n");
			out.write("      if ((document.SmtpEmail.SmtpEmailHidden.value == \"\") ||\n");
			out.write("          (document.SmtpEmail.SmtpEmailHidden.value == \"Next\"))\n");
			out.write("      {\n");
			out.write("         if(checkMail())\n");
			out.write("         {\n");
			out.write("            document.SmtpEmail.submit();\n");
			out.write("         }\n");
			out.write("      }\n");
			out.write("      else\n");
			out.write("      {\n");
			out.write("         document.SmtpEmail.submit();\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("}\n");
			out.write("\n");
			// Splits To on commas and tests each part with email; Cc is tested only when it is not
			// empty. A field's label is assigned, not appended, so it appears once however many
			// parts fail: for "a@b,c" only "c" fails, and the To label is listed once.
			out.write("function checkMail()\n");
			out.write("{\n");
			out.write("   var mailReturn = true;\n");
			out.write("\n");
			out.write("   // Check for each required field, building a list of those having invalid EmailId\n");
			out.write("   var fieldTo = \"\";\n");
			out.write("   var fieldCc = \"\";\n");
			out.write("\n");
			out.write("   var control = document.SmtpEmail.to;\n");
			out.write("   var value = document.SmtpEmail.to.value;\n");
			out.write("\n");
			out.write("   var parts = value.split(\",\");\n");
			out.write("\n");
			out.write("   for(j=0; j < parts.length ; j++)\n");
			out.write("   {\n");
			out.write("      if(!email(parts[j]) )\n");
			out.write("      {\n");
			out.write("         mailReturn = false;\n");
			out.write("         fieldTo = \"    ");
			out.print(sb.getString("wizsmtpemail.label.to.errorname"));
			out.write("\\n\";\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   var control = document.SmtpEmail.cc;\n");
			out.write("   var value = document.SmtpEmail.cc.value;\n");
			out.write("\n");
			out.write("   if (!((value == null) || (value == \"\")))\n");
			out.write("   {\n");
			out.write("      var parts = value.split(\",\");\n");
			out.write("\n");
			out.write("\t  for(k=0; k < parts.length ; k++)\n");
			out.write("\t  {\n");
			out.write("\t     if(!email(parts[k]) )\n");
			out.write("\t     {\n");
			out.write("\t        mailReturn = false;\n");
			out.write("\t        fieldCc = \"    ");
			out.print(sb.getString("wizsmtpemail.label.cc.errorname"));
			out.write("\\n\";\n");
			out.write("\t     }\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("  \n");
			out.write("   if(!mailReturn)\n");
			out.write("   {\n");
			out.write("         var errors = \"");
			out.print(sb.getString("wizsmtpemail.error.email"));
			out.write("\\n\\n\" + fieldTo + fieldCc;\n");
			out.write("         alert(errors);\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   return mailReturn;\n");
			out.write("\n");
			out.write("}\n");
			out.write("\n");
			// Accepts any string that contains an '@' or a '$' anywhere, so "x@" passes, and so
			// does an inserted keyword token such as "${Name} ", through its '$'.
			out.write("function email(string)\n");
			out.write("{\n");
			out.write("   // Check for existence of '@' or whether it is a keyword( has '$')\n");
			out.write("   var atRateDollar = false;\n");
			out.write("   for(i=0; i < string.length ; i++)\n");
			out.write("   {\n");
			out.write("      if(string.charAt(i)==\"@\" || string.charAt(i)==\"$\" )\n");
			out.write("      {\n");
			out.write("         atRateDollar = true;\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   if(!atRateDollar)\n");
			out.write("   {\n");
			out.write("      return false;\n");
			out.write("   }\n");
			out.write("   else\n");
			out.write("   {\n");
			out.write("      return true;\n");
			out.write("   }\n");
			out.write("}\n");
			out.write("\n");
			// Checks only for Next or an empty hidden value. To and Body are required; the first
			// empty one gets focus, and one alert lists the labels of all empty fields under the
			// bundle header text.
			out.write("function doValidate()\n");
			out.write("{\n");
			out.write("   //alert('doValidate('+document.SmtpEmail.SmtpEmailHidden.value+')');\n");
			out.write("\n");
			out.write("   var bReturn = true;\n");
			out.write("\n");
			out.write("   // Only validate on Next - Cancel and Back don't really matter.\n");
			out.write("   if ((document.SmtpEmail.SmtpEmailHidden.value == \"\") ||\n");
			out.write("       (document.SmtpEmail.SmtpEmailHidden.value == \"Next\"))\n");
			out.write("   {\n");
			out.write("      var fields = \"\";\n");
			out.write("\n");
			out.write("      // Check for each required field, building a list of those that are empty.\n");
			out.write("\n");
			out.write("      var control = document.SmtpEmail.to;\n");
			out.write("      var value = document.SmtpEmail.to.value;\n");
			out.write("      if ((value == null) || (value == \"\"))\n");
			out.write("      {\n");
			out.write("         if (fields == \"\") control.focus();\n");
			out.write("         fields += \"    ");
			out.print(sb.getString("wizsmtpemail.label.to.errorname"));
			out.write("\\n\";\n");
			out.write("         bReturn = false;\n");
			out.write("      }\n");
			out.write("\n");
			out.write("      var control = document.SmtpEmail.body;\n");
			out.write("      var value = document.SmtpEmail.body.value;\n");
			out.write("      if ((value == null) || (value == \"\"))\n");
			out.write("      {\n");
			out.write("         if (fields == \"\") control.focus();\n");
			out.write("         fields += \"    ");
			out.print(sb.getString("wizsmtpemail.label.body.errorname"));
			out.write("\\n\";\n");
			out.write("         bReturn = false;\n");
			out.write("      }\n");
			out.write("\n");
			out.write("      if (!bReturn)\n");
			out.write("      {\n");
			out.write("         var errors = \"");
			out.print(sb.getString("wizsmtpemail.error.header"));
			out.write("\\n\\n\" + fields;\n");
			out.write("         alert(errors);\n");
			out.write("      }\n");
			out.write("   }\n");
			out.write("\n");
			out.write("   return bReturn;\n");
			out.write("}\n");
			out.write("\n");
			// Hover images for the arrow links that insert keywords into a field.
			out.write("function arrowOver(image)\n");
			out.write("{\n");
			out.write("   image.src=\"../images/1Arrow_down.gif\";\n");
			out.write("}\n");
			out.write("\n");
			out.write("function arrowOut(image)\n");
			out.write("{\n");
			out.write("   image.src=\"../images/1Arrow.gif\";\n");
			out.write("}\n");
			out.write("</SCRIPT>\n");
			out.write("\n");
			out.write("<TITLE>");
			out.print(sb.getString("wizsmtpemail.title"));
			out.write("</TITLE>\n");
			out.write("\n");
			out.write("</HEAD>\n");
			out.write("\n");
			// doInit runs once the page has loaded, so the form and keyword list already exist
			// when setDetail reads them.
			out.write("<BODY BGCOLOR=\"white\" onLoad='doInit()'>\n");
			out.write("<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n");
			out.write("\n");
			// Submitting the form directly, for example with the Enter key, leaves the hidden
			// field empty and runs only doValidate through onSubmit, not checkMail.
			out.write("   <FORM NAME=\"SmtpEmail\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n");
			out.write("      <INPUT TYPE=\"hidden\" NAME=\"SmtpEmailHidden\" VALUE=\"\">\n");
			out.write("      \n");
			out.write("      \n");
  // The error is a bundle key, shown once: it is removed from the session before its message is
  // printed, so a reload does not show it again.
  String sError = (String) session.getAttribute("wizSmtpEmail.mailValidation.error");
  if (sError != null)
  {
      session.removeAttribute("wizSmtpEmail.mailValidation.error");
			out.write("\n");
			out.write("      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
			out.print(sb.getString(sError));
			out.write("</FONT><P>\n");
  } 
			out.write("\n");
			out.write("\n");
			// Top button bar. The image names wizBack, wizNext and wizCancel differ from the
			// bottom bar's names ending in 2, so each rollover changes only its own image.
			out.write("      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.SmtpEmail.wizBack)' onMouseOut='backOut(document.SmtpEmail.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.back"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.SmtpEmail.wizNext)' onMouseOut='nextOut(document.SmtpEmail.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.next"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.SmtpEmail.wizCancel)' onMouseOut='cancelOut(document.SmtpEmail.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.cancel"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");
			out.write("\n");
			out.write("      <TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n");
			out.write("         <TR WIDTH=\"100%\" VALIGN=\"top\">\n");
			out.write("            <TD>\n");
			out.write("               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.header"));
			out.write("</FONT><P>\n");
			out.write("\n");
			out.write("                  <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n");
			out.write("                     <TR>\n");
			out.write("                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n");
			out.write("                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.keywords"));
			out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_email_keywords.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n");
			// A multi-select of 15 rows: changing the selection updates the detail box, and a
			// double-click inserts the selected tokens into the body.
			out.write("                           &nbsp;&nbsp;&nbsp;&nbsp;<SELECT MULTIPLE NAME=\"keywords\" SIZE=\"15\" onChange=\"setDetail()\" onDblClick='insertSelected(document.SmtpEmail.keywords, document.SmtpEmail.body)'>\n");
 // A second enumeration of the same list, whose order must match the first walk for details[n] to
 // describe option n.
 Enumeration keywords1 = leKeywords.getChildren();
  
  while (keywords1.hasMoreElements())
  { 
	  StringElem leKeyword = (StringElem) keywords1.nextElement();
	  String sKeyword = leKeyword.stringValue();
			out.write("\n");
			// The option value is the raw keyword, while its visible text is the bundle entry
			// "wizcmdshare.keyword." plus the keyword; insertSelected uses that visible text.
			out.write("                              <OPTION VALUE=\"");
			out.print(sKeyword);
			out.write('"');
			out.write('>');
			out.print(sb.getString("wizcmdshare.keyword."+sKeyword));
			out.write('\n');
  } 
			out.write("\n");
			out.write("                           </SELECT><P>\n");
			out.write("                        </TD>\n");
			out.write("\n");
			out.write("                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n");
			out.write("                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.to"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT><br>\n");
			out.write("                           <NOBR>\n");
			out.write("                              <A HREF='javascript:insertSelected(document.SmtpEmail.keywords, document.SmtpEmail.to)' onMouseOver='arrowOver(document.SmtpEmail.addTo)' onMouseOut='arrowOut(document.SmtpEmail.addTo)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addTo\" ALT=\"");
			out.print(sb.getString("wizsmtpemail.alt.addto"));
			out.write("\"></A>\n");
  // When To was stored on the action, the stored value is passed to sb.getString and the result
  // becomes the field's VALUE; otherwise the field starts empty.
  String sTo = (String) session.getAttribute("CurAction.smtpemail.to");
  if ( sTo != null)
  {
			out.write("\n");
			// To and Cc accept up to 255 characters, Subject up to 80.
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"to\" SIZE=\"30\" MAXLENGTH=\"255\" VALUE=\"");
			out.print(sb.getString(sTo));
			out.write("\">\n");
  } else { 
			out.write("\n");
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"to\" SIZE=\"30\" MAXLENGTH=\"255\">\n");
  } 
			out.write("\n");
			out.write("                           </NOBR>\n");
			out.write("                           <BR>\n");
			out.write("                           <NOBR>\n");
			out.write("                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.to.help"));
			out.write("</FONT>\n");
			out.write("                           </NOBR>\n");
			out.write("                           <P>\n");
			out.write("\n");
			out.write("                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.cc"));
			out.write(' ');
			out.print(sb.getString("wizard.optional"));
			out.write("</FONT><br>\n");
			out.write("                           <NOBR>\n");
			out.write("                              <A HREF='javascript:insertSelected(document.SmtpEmail.keywords, document.SmtpEmail.cc)' onMouseOver='arrowOver(document.SmtpEmail.addCc)' onMouseOut='arrowOut(document.SmtpEmail.addCc)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addCc\" ALT=\"");
			out.print(sb.getString("wizsmtpemail.alt.addcc"));
			out.write("\"></A>\n");
  // Cc is prefilled the same way as To, from "CurAction.smtpemail.cc".
  String sCc = (String) session.getAttribute("CurAction.smtpemail.cc");
  if ( sCc != null)
  {
			out.write("\n");
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"30\" MAXLENGTH=\"255\" VALUE=\"");
			out.print(sb.getString(sCc));
			out.write("\">\n");
  } else { 
			out.write("\n");
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"30\" MAXLENGTH=\"255\">\n");
  } 
			out.write("\n");
			out.write("                           </NOBR>\n");
			out.write("                           <BR>\n");
			out.write("                           <NOBR>\n");
			out.write("                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
			// The Cc help line uses the same bundle key as the To help line.
			out.print(sb.getString("wizsmtpemail.label.to.help"));
			out.write("</FONT>\n");
			out.write("                           </NOBR>\n");
			out.write("                           <P>\n");
			out.write("\n");
			out.write("                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.subject"));
			out.write(' ');
			out.print(sb.getString("wizard.optional"));
			out.write("</FONT><br>\n");
			out.write("                           <NOBR>\n");
			out.write("                              <A HREF='javascript:insertSelected(document.SmtpEmail.keywords, document.SmtpEmail.subject)' onMouseOver='arrowOver(document.SmtpEmail.addSubject)' onMouseOut='arrowOut(document.SmtpEmail.addSubject)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addSubject\" ALT=\"");
			out.print(sb.getString("wizsmtpemail.alt.addsubject"));
			out.write("\"></A>\n");
  // Subject is prefilled from "CurAction.smtpemail.subject" the same way.
  String sSubject = (String) session.getAttribute("CurAction.smtpemail.subject");
  if ( sSubject != null)
  {
			out.write("\n");
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
			out.print(sb.getString(sSubject));
			out.write("\">\n");
  } else { 
			out.write("\n");
			out.write("                                 <INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"30\" MAXLENGTH=\"80\">\n");
  } 
			out.write("\n");
			out.write("                           </NOBR>\n");
			out.write("                        </TD>\n");
			out.write("                     </TR>\n");
			out.write("\n");
			out.write("                     <TR>\n");
			out.write("                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n");
			out.write("                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.keyworddetail"));
			out.write("</FONT><br>\n");
			// Read-only box that only setDetail writes to.
			out.write("                           &nbsp;&nbsp;&nbsp;&nbsp;<TEXTAREA NAME=\"detail\" ROWS=\"5\" COLS=\"25\" WRAP=\"virtual\" readonly></TEXTAREA>\n");
			out.write("                        </TD>\n");
			out.write("\n");
			out.write("                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n");
			out.write("                           <TABLE WIDTH=\"100%\">\n");
			out.write("                              <TR>\n");
			out.write("                                 <TD COLSPAN=\"2\">\n");
			out.write("                                    <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.body"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT>\n");
			out.write("                                 </TD>\n");
			out.write("                              </TR>\n");
			out.write("\n");
			out.write("                              <TR>\n");
			out.write("                                 <TD VALIGN=\"top\">\n");
			out.write("                                    <A HREF='javascript:insertSelected(document.SmtpEmail.keywords, document.SmtpEmail.body)' onMouseOver='arrowOver(document.SmtpEmail.addBody)' onMouseOut='arrowOut(document.SmtpEmail.addBody)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addBody\" ALT=\"");
			out.print(sb.getString("wizsmtpemail.alt.addbody"));
			out.write("\"></A>\n");
			out.write("                                 </TD>\n");
			out.write("                                 <TD VALIGN=\"top\">\n");
			out.write("                                    <NOBR>\n");
  // The body textarea gets its content between the tags rather than in a VALUE attribute.
  String sBody = (String) session.getAttribute("CurAction.smtpemail.body");
  if ( sBody != null)
  {
			out.write("\n");
			out.write("                                          <TEXTAREA NAME=\"body\" ROWS=\"6\" COLS=\"30\">");
			out.print(sb.getString(sBody));
			out.write("</TEXTAREA>\n");
  } else { 
			out.write("\n");
			out.write("                                          <TEXTAREA NAME=\"body\" ROWS=\"6\" COLS=\"30\"></TEXTAREA>\n");
  } 
			out.write("\n");
			out.write("                                    </NOBR>\n");
			out.write("                                    \n");
			out.write("                                    <P>\n");
			out.write("                                    <NOBR>\n");
  // The box is unchecked only when the stored value, trimmed, is exactly "false": " false "
  // unchecks it, while null, "False" or any other value leaves it checked.
  String sChecked = (String) session.getAttribute("CurAction.smtpemail.translationCheck");
  System.out.println("sChecked : "+sChecked);
  if (sChecked != null && sChecked.trim().equals("false") )
  {
			out.write("\n");
			out.write("\t\t\t\t\t\t\t\t        <INPUT TYPE=\"checkbox\" NAME=\"translate\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.checkTranslate"));
			out.write("</FONT>\n");
  } else { 
			out.write("\n");
			out.write("\t\t\t\t\t\t\t\t        <INPUT TYPE=\"checkbox\" CHECKED NAME=\"translate\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizsmtpemail.label.checkTranslate"));
			out.write("</FONT>\n");
  } 
			out.write("\n");
			out.write("\n");
			out.write("                                    </NOBR>\n");
			out.write("                                    <BR>\n");
			out.write("\n");
			out.write("                                 </TD>\n");
			out.write("                              </TR>\n");
			out.write("                           </TABLE>\n");
			out.write("                        </TD>\n");
			out.write("                     </TR>\n");
			out.write("                  </TABLE>\n");
			out.write("            </TD>\n");
			out.write("         </TR>\n");
			out.write("      </TABLE>\n");
			out.write("\n");
			// Bottom button bar, calling doSubmit with the same three button names as the top bar.
			out.write("      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.SmtpEmail.wizBack2)' onMouseOut='backOut(document.SmtpEmail.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.back"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.SmtpEmail.wizNext2)' onMouseOut='nextOut(document.SmtpEmail.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.next"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.SmtpEmail.wizCancel2)' onMouseOut='cancelOut(document.SmtpEmail.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.cancel"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");
			out.write("\n");
			out.write("   </FORM>\n");
			out.write("\n");
			out.write("</BODY>\n");
			out.write("</HTML>\n");
			out.write("\n");
			out.write('\n');
			out.write('\n');

		}

		catch (Throwable t) 
		{
			// SkipPageException ends the page without error handling. Other throwables discard any
			// buffered output and are passed to handlePageException, which uses the error page
			// named when the context was created.
			if (!(t instanceof SkipPageException))
			{
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			}
		}
		finally 
		{
			// The page context is released whether the page finished or failed; factory is null
			// only if getDefaultFactory was never reached or failed.
			if (factory != null) factory.releasePageContext(pageContext);
		}
	}
}
