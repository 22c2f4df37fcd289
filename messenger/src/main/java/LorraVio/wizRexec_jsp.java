/*
 * Renders one step of a form that collects a remote command: host name, user name, password,
 * command path, optional parameters, and a list of keywords that can be inserted into the
 * parameters. _jspService writes the page top to bottom in one pass. It reads localized text from
 * a StringBean found in the session or built from the request locale, and reads prefilled values
 * and the keyword list from session attributes. The emitted client script links the parts: the
 * keyword select drives a detail box through a details array built in the same order as the
 * options, and each navigation link stores the pressed button in a hidden field before validating
 * and posting the form. A throwable other than SkipPageException clears the unflushed buffer and
 * goes to the error page, and the page context is released on every path.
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

public final class wizRexec_jsp extends HttpJspBase
		implements JspSourceDependent {

	
	/**
	 * Fields are on the servlet instance, which the container shares across concurrent requests,
	 * so _jspService keeps its own locals of the same names for each request.
	 */
	StringBean sb;
	ListElem leKeywords;
	/**
	 * Paths of the included pages whose content is compiled straight into _jspService;
	 * getDependants hands this list to the JSP container so it can check those pages and rebuild
	 * this class when one of them changes.
	 */
	private static List _jspx_dependants;

	static {
		_jspx_dependants = new ArrayList(2);
		_jspx_dependants.add("/commoncode.jsp");
		_jspx_dependants.add("/header.jsp");
	}

	public Object getDependants() {
		return _jspx_dependants;
	}

	/**
	 * Escapes the five characters that can end an HTML attribute or start markup, so the result
	 * can go inside double or single quoted attributes or element text. Null in gives null out,
	 * which JspWriter.print then renders as the text "null". For example, a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(s.length());
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Output goes through a buffered JspWriter and reaches the client only when the buffer fills
	 * or the page ends. That buffering is what lets the catch block below throw away partial HTML
	 * and lets the content type be changed after writing has begun.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;


		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			// Set before getPageContext so the writer it creates starts with a content type; once
			// the StringBean is known, a later call replaces this with a type that carries the
			// localized charset.
			response.setContentType("text/html");
			// Arguments are the error page exception.jsp, session required, an 8192-character
			// buffer and auto flush, so a full buffer is sent to the client instead of raising an
			// error, which commits the response.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("<!--\nFile: wizRexec.jsp\n\nCopyright (c) 1999 Example Imaging Co.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");
			// Content of the included commoncode.jsp, inlined here; it is one of the two paths
			// listed in _jspx_dependants.
			out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Imaging Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
			out.write("\r\n\r\n");

	// The session copy is used when present; otherwise a new StringBean is built from the request
	// locale for this request only and is not stored back, so each such request builds its own.
	// Every later sb.getString call depends on this being non-null.
	StringBean sb = (StringBean)session.getAttribute("StringBean");

	if (sb == null)
	{
		sb = new StringBean(request.getLocale());
	}


			out.write("\r\n\r\n");

	// Must run before the page buffer is first flushed, because the charset of a committed
	// response can no longer change. The same charset string is repeated later in a META tag
	// inside HEAD.
	response.setContentType("text/html; charset=" + sb.getString("charset"));

			// Shared client helpers used by the rest of the page. launchUG and showPopup open help
			// windows whose base URLs come from the StringBean. showPopup appends the page name to
			// the popup base, for example base plus "popup_command.html". checkLength, the trim
			// and numeric helpers, and the image swap functions for the Back, Next and Cancel
			// buttons are also defined here.
			out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
			out.print(sb.getString("do_not_translate.url.help"));
			out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
			out.print(sb.getString("do_not_translate.url.popup.base"));
			out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
			out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
			out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
			out.write("\r\n\r\n");
			out.write('\n');
			// Start of the inlined header.jsp, the second listed dependant: a logo and a menu bar
			// whose middle cells depend on whether a current action name is in the session.
			out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Imaging Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

	// With an action name, the bar has a 29% help cell and a 69% cell showing the name, so 1 + 29
	// + 69 + 1 = 100 with the begin and fade images. Without one, a single 98% help cell keeps the
	// total at 1 + 98 + 1 = 100.
	if (session.getAttribute("CurAction.desc.name") != null)
	{


			out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
			out.print(sb.getString("main.button.help"));
			out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
			// The attribute is known to be non-null here, so String.valueOf yields its text, which
			// is then escaped before it goes into element text.
			out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
			out.write("</B></FONT></TD>\r\n");

	}
	else
	{


			out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
			out.print(sb.getString("main.button.help"));
			out.write("</B></NOBR></FONT></A></TD>\r\n");

	}

			out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
			out.write("\r\n\r\n");
			out.write("\n<META content=\"text/html; charset=");
			out.print(sb.getString("charset"));
			out.write("\">\n\n");
			out.write('\n');
			out.write('\n');

	String sCurrentKeyword = "";

	if (session.getAttribute("CurAction.events.EventType") != null)
	{
		String sEventType = (String) session.getAttribute("CurAction.events.EventType");
	}
	else
	{
		String sEventType = "PrinterDSA";
	}
	// Local copy that hides the field of the same name. The session must hold "Global.keywords",
	// because it is read below without a null check. If it is absent, getChildren throws and the
	// catch block sends the request to the error page.
	ListElem leKeywords = (ListElem) session.getAttribute("Global.keywords");


			// Builds the client-side details array, one localized detail text per keyword. Entry i
			// must describe the i-th OPTION of the keywords select, because setDetail indexes
			// details by selectedIndex.
			out.write("\n\n<SCRIPT language=\"JavaScript\">\n\ndetails = new Array();\n");

	// Walks the same leKeywords children in the same order as the OPTION loop further down. With
	// keywords [A, B], details[0] holds A's detail and the first option is A.
	Enumeration eDetails = leKeywords.getChildren();
	int i = 0;
	while (eDetails.hasMoreElements())
	{
	    StringElem se = (StringElem)eDetails.nextElement();
	    String sKwd = se.stringValue();

			out.write("    details[");
			out.print(i);
			out.write("] = \"");
			// The detail key is built from the keyword, for example keyword A reads
			// "wizcmdshare.keyword.A.detail".
			out.print(sb.getString("wizcmdshare.keyword." + sKwd + ".detail"));
			out.write("\";\n");


	  // i advances once per keyword, so array indexes run 0..n-1 with no gaps.
	  i++;
	}


			// doInit runs on load: it shows a detail and clears RexecHidden so a fresh page counts
			// as no button pressed. setDetail selects the first option when none is selected and
			// shows "Multiple Selected" when more than one is. insertSelected appends "${text} "
			// for each selected option; for example, area "x" with option HOST selected becomes
			// "x${HOST} ".
			out.write("\n\nfunction doInit()\n{\n   // Set detail\n   setDetail();\n\n   // Clear hidden value\n   document.rexec.RexecHidden.value = \"\";\n}\n\nfunction setDetail()\n{\n   if (document.rexec.keywords.selectedIndex == -1)\n   {\n      document.rexec.keywords.selectedIndex = 0;\n   }\n\n   var numKeywords = document.rexec.keywords.length;\n   var numSelKeywords = 0;\n\n   for (i=0; i<numKeywords; i++)\n   {\n      if (document.rexec.keywords.options[i].selected == true)\n      {\n         numSelKeywords++;\n      }\n   }\n\n   if  (numSelKeywords > 1)\n   {\n       document.rexec.detail.value = \"Multiple Selected\";\n   }\n   else\n   {\n       document.rexec.detail.value = details[document.rexec.keywords.selectedIndex];\n   }\n\n   numSelKeywords = 0;\n\n}       \n\nfunction insertSelected(selection, area)\n{\n\n   var numKeywords = selection.length;\n\n   var decorated = \"\";\n   var areaValue = area.value;\n\n   for (j=0; j<numKeywords; j++)\n   {\n      if (selection.options[j].selected == true)\n      {\n         decorated = areaValue + \"$\"+ \"{\" + selection.options[j].text + \"} \";\n");
			// The 255 limit is checked on the built text only. If nothing is selected, decorated
			// stays empty, the check passes, and the area keeps its value and just gets focus.
			out.write("         areaValue = decorated;\n      }\n\n   }\n\n   if (decorated.length > 255)\n   {\n      alert(\"");
			out.print(sb.getString("wizrexec.error.params.toolong"));
			// doSubmit stores "Back", "Next" or "Cancel" in RexecHidden and then validates.
			// doValidate checks only when the value is empty or "Next", so Back and Cancel always
			// post, and a plain form submit with no button recorded is still validated. The
			// parameters length check runs first, and the required field checks run only if it
			// passes.
			out.write("\");\n   }\n   else\n   {\n      area.value = areaValue;\n      area.focus();\n   }\n\n   decorated = \"\";\n   areaValue = \"\";\n\n}\n\nfunction doSubmit(button)\n{\n   // Save the button that was pressed\n   document.rexec.RexecHidden.value = button;\n\n   if (doValidate())\n   {\n      document.rexec.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.rexec.RexecHidden.value == \"\") ||\n       (document.rexec.RexecHidden.value == \"Next\"))\n   {\n      var control = document.rexec.parameters;\n      var value = document.rexec.parameters.value;\n      bReturn = checkLength(value, 255, \"");
			out.print(sb.getString("wizrexec.error.params.toolong"));
			// Each empty field appends its localized name to a message list. Focus moves only when
			// the list is still empty, so it lands on the first missing field in host name, user
			// name, path order.
			out.write("\")\n      if (!bReturn)\n      {\n         control.focus();\n      }\n\n      if (bReturn)\n      {\n         var fields = \"\";\n\n         control = document.rexec.hostname;\n         value = document.rexec.hostname.value;\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
			out.print(sb.getString("wizrexec.label.hostname.errorname"));
			out.write("\\n\";\n            bReturn = false;\n         }\n\n         control = document.rexec.username;\n         value = document.rexec.username.value;\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
			out.print(sb.getString("wizrexec.label.username.errorname"));
			out.write("\\n\";\n            bReturn = false;\n         }\n\n         control = document.rexec.path;\n         value = document.rexec.path.value;\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
			out.print(sb.getString("wizrexec.label.path.errorname"));
			// A single alert shows the localized header, a blank line, then the indented names of
			// all missing fields.
			out.write("\\n\";\n            bReturn = false;\n         }\n\n         if (!bReturn)\n         {\n            var errors = \"");
			out.print(sb.getString("wizrexec.error.header"));
			out.write("\\n\\n\" + fields;\n            alert(errors);\n         }\n\n      }\n   }\n\n   return bReturn;\n}\n\nfunction arrowOver(image)\n{\n   image.src=\"../images/1Arrow_down.gif\";\n}\n\nfunction arrowOut(image)\n{\n   image.src=\"../images/1Arrow.gif\";\n}\n</SCRIPT>\n\n<TITLE>");
			out.print(sb.getString("wizrexec.title"));
			// The form posts to ../servlet/messenger, with RexecHidden telling the server which
			// button was pressed. The top bar uses the image names wizBack, wizNext and wizCancel;
			// the bottom bar uses names ending in 2, so each rollover swaps the image in its own
			// bar.
			out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='doInit()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"rexec\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"RexecHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.rexec.wizBack)' onMouseOut='backOut(document.rexec.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.back"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.rexec.wizNext)' onMouseOut='nextOut(document.rexec.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.next"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.rexec.wizCancel)' onMouseOut='cancelOut(document.rexec.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.cancel"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"70%\" BORDER=\"0\">\n         <TR WIDTH=\"100%\" BORDER=\"1\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.header"));
			out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P>\n\n                  <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n                     <TR>\n                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizcmdline.label.keywords"));
			// Multiple selection is allowed. A change refreshes the detail box, and a double click
			// runs the same insertSelected as the arrow link.
			out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command_keywords.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n                           &nbsp;&nbsp;&nbsp;&nbsp;<SELECT MULTIPLE NAME=\"keywords\" SIZE=\"15\" onChange=\"setDetail()\" onDblClick='insertSelected(document.rexec.keywords, document.rexec.parameters)'>\n");

    // Second pass over the keywords, emitting options in the order the details array was filled.
    // The option value is the keyword itself, and the visible text is its localized label.
    Enumeration e = leKeywords.getChildren();
    while (e.hasMoreElements())
    {
        StringElem se = (StringElem)e.nextElement();
        String sKwd = se.stringValue();

			out.write("\n                              <OPTION VALUE=\"");
			out.print(sKwd);
			out.write('"');
			out.write('>');
			out.print(sb.getString("wizcmdshare.keyword." + sKwd));
			out.write('\n');

    }


			out.write("\n                           </SELECT><P>\n                        </TD>\n\n                        <TD WIDTH=\"50%\" VALIGN=\"top\">\n\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.hostname"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT><br>\n                           <NOBR>\n");

	// Prefill rule shared by host name, user name, path and parameters: if the session holds a
	// value, it is passed to sb.getString and the result is escaped into the field. Otherwise the
	// field is written with no value.
	String sInput = (String) session.getAttribute("CurAction.Rexec.Hostname");
	if (sInput != null)
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"hostname\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
			out.print(escapeHtml(sb.getString(sInput)));
			out.write("\">\n");

	}
	else
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"hostname\" SIZE=\"30\" MAXLENGTH=\"80\">\n");

	}


			out.write("\n                           </NOBR>\n                           <BR>\n                           <NOBR>\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.hostname.help"));
			out.write("</FONT>\n                           </NOBR>\n                           <P>\n\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.username"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT><br>\n                           <NOBR>\n");

	// Same prefill rule as the host name, for the user name field.
	sInput = (String) session.getAttribute("CurAction.Rexec.Username");
	if (sInput != null)
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"username\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
			out.print(escapeHtml(sb.getString(sInput)));
			out.write("\">\n");

	}
	else
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"username\" SIZE=\"30\" MAXLENGTH=\"80\">\n");

	}


			out.write("\n                           </NOBR>\n                           <BR>\n                           <NOBR>\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.username.help"));
			out.write("</FONT>\n                           </NOBR>\n                           <P>\n\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.password"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT><br>\n                           <NOBR>\n");

	// A stored password is never written to the page. Its presence only decides whether the field
	// shows a fixed placeholder value or starts empty.
	sInput = (String) session.getAttribute("CurAction.Rexec.Password");
	if (sInput != null)
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"password\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"!@#$%\">\n");

	}
	else
	{


			out.write("\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"password\" SIZE=\"30\" MAXLENGTH=\"80\">\n");

	}


			out.write("\n                           </NOBR>\n                           <BR>\n                           <NOBR>\n                              &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizrexec.label.password.help"));
			out.write("</FONT>\n                           </NOBR>\n                           <P><P>\n\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizcmdline.label.commandpath"));
			out.write(' ');
			out.print(sb.getString("wizard.required"));
			out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command_path.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n");

	// Same prefill rule as the host name, for the command path field.
	sInput = (String) session.getAttribute("CurAction.Rexec.Path");
	if (sInput != null)
	{


			out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"40\" MAXLENGTH=\"80\" VALUE=\"");
			out.print(escapeHtml(sb.getString(sInput)));
			out.write("\">\n");

	}
	else
	{


			out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"40\" MAXLENGTH=\"80\">\n");

	}


			out.write("\n                           <P>\n\n                           <TABLE BORDER=\"0\">\n                              <TR>\n                                 <TD COLSPAN=\"2\">\n                                    <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizcmdline.label.commandlineparams"));
			out.write(' ');
			out.print(sb.getString("wizard.optional"));
			out.write("</FONT>\n                                 </TD>\n                              </TR>\n                              <TR>\n                                 <TD VALIGN=\"top\">\n                                    <A HREF='javascript:insertSelected(document.rexec.keywords, document.rexec.parameters)' onMouseOver='arrowOver(document.rexec.addSel)' onMouseOut='arrowOut(document.rexec.addSel)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addSel\" ALT=\"");
			out.print(sb.getString("wizcmdline.alt.addparams"));
			out.write("\"></A>\n                                 </TD>\n                                 <TD>\n");

	// Parameters go into the TEXTAREA body rather than a VALUE attribute. Each key press calls
	// checkLength against 255 and alerts when the text is over. Its result is not returned from
	// the handler, so typing is not blocked; the limit is enforced when doValidate runs on Next.
	sInput = (String) session.getAttribute("CurAction.Rexec.Parameters");
	if (sInput != null)
	{


			out.write("\n                                       <TEXTAREA NAME=\"parameters\" ROWS=\"4\" COLS=\"40\" onKeyPress='checkLength(this.value, 255, \"");
			out.print(sb.getString("wizcmdline.error.params.toolong"));
			out.write("\")'>");
			out.print(escapeHtml(sb.getString(sInput)));
			out.write("</TEXTAREA>\n");

	}
	else
	{


			out.write("\n                                       <TEXTAREA NAME=\"parameters\" ROWS=\"4\" COLS=\"40\" onKeyPress='checkLength(this.value, 255, \"");
			out.print(sb.getString("wizcmdline.error.params.toolong"));
			out.write("\")'></TEXTAREA>\n");

	}


			out.write("\n                                 </TD>\n                              </TR>\n                           </TABLE>\n                        </TD>\n                     </TR>\n\n                     <TR>\n                        <TD WIDTH=\"50%\">\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
			out.print(sb.getString("wizcmdline.label.keyworddetail"));
			// The detail box drops focus as soon as it gets it, so the user cannot type into it.
			// The second button bar after it repeats the top bar's three actions.
			out.write("</FONT><br>\n                           &nbsp;&nbsp;&nbsp;&nbsp;<TEXTAREA NAME=\"detail\" ROWS=\"5\" COLS=\"25\" WRAP=\"virtual\" onFocus='this.blur()'></TEXTAREA>\n                        </TD>\n\n                        <TD WIDTH=\"20%\">\n                           &nbsp;\n                        </TD>\n                     </TR>\n                  </TABLE>\n            </TD>\n         </TR>\n\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.rexec.wizBack2)' onMouseOut='backOut(document.rexec.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.back"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.rexec.wizNext2)' onMouseOut='nextOut(document.rexec.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.next"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.rexec.wizCancel2)' onMouseOut='cancelOut(document.rexec.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
			out.print(sb.getString("wizshare.buttons.cancel"));
			out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
			out.write('\n');
			out.write('\n');
		} catch (Throwable t) {
			// SkipPageException ends the page quietly. For any other throwable, output still in
			// the buffer is discarded so the partial page is not sent, then handlePageException
			// forwards to exception.jsp. If the buffer was already flushed, that earlier output
			// has reached the client.
			if (!(t instanceof SkipPageException)){
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			}
		} finally {
			// Runs on success and failure alike and returns the page context to the factory; the
			// null check covers a failure before the factory was obtained.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
