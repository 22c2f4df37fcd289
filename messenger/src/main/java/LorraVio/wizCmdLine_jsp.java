/*
 * Renders one step of a browser wizard in which the user picks keywords, enters a command path and
 * optional command-line parameters, then submits with Back, Next or Cancel. All visible text comes
 * from a StringBean looked up by key, taken from the session or built from the request locale. The
 * page reads its data from session attributes: the keyword list "Global.keywords", an action
 * description and any stored path and parameters. It writes the HTML head, shared JavaScript
 * helpers, a header table, page-specific scripts and the form, in that order, into one buffered
 * JspWriter. Any failure clears that buffer and goes to the error page.
 */
package LorraVio;

import FenmeDex.StringBean;

import core.ListElem;
import core.StringElem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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
 * HttpJspBase calls _jspService once per request; JspSourceDependent lets the container ask
 * getDependants which included pages this page was built from.
 */
public final class wizCmdLine_jsp extends HttpJspBase
implements JspSourceDependent
{
	
	StringBean sb;
	
	ListElem leKeywords ;
	
    /**
     * Static and shared by every instance; holds the two included pages whose markup and code are
     * written inline in _jspService.
     */
    private static List _jspx_dependants;
	
    static {
        // Capacity 2 matches the two paths added below.
        _jspx_dependants 	= new ArrayList(2);
        _jspx_dependants	.add("/commoncode.jsp");
        _jspx_dependants	.add("/header.jsp"	 );
    }
	
    /**
     * Returns the shared static list itself, so a caller that changes it changes it for every
     * instance.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

	/**
	 * Converts the five characters that carry meaning in HTML markup and in quoted attributes into
	 * entities, so that text from the session can go into element bodies and attribute values. For
	 * example, a"<b gives a&quot;&lt;b. A null input returns null, and out.print then writes the
	 * text "null".
	 */
	private static String escapeHtml(String s)
	{
		// Checked before s.length(), which would throw on null.
		if (s == null)
		{
			return null;
		}
		// Sized for the input with no entities; the buffer grows on its own when a five-character
		// or six-character entity replaces one character.
		StringBuffer buf = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
				case '<':  buf.append("&lt;");   break;
				case '>':  buf.append("&gt;");   break;
				case '&':  buf.append("&amp;");  break;
				case '"':  buf.append("&quot;"); break;
				case '\'': buf.append("&#39;");  break;
				// Any other character, including non-ASCII, is copied unchanged, so the page
				// charset must be able to encode it.
				default:   buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Writes the whole page in one pass; the order of writes is the order of the HTML, so a new
	 * block goes where its markup belongs.
	 */
	public void _jspService(HttpServletRequest  request, 
							HttpServletResponse response	)
						   	throws IOException
                               , ServletException 
	{  
	  	JspFactory		_jspxFactory 	= null;
		Object			page 			= null 	;
		HttpSession		session 		= null 	;
		ServletContext	application 	= null 	;
		ServletConfig	config 			= null 	;
		JspWriter		out 			= null 	;
		PageContext		pageContext 	= null 	;
		
		page = this;
		out  = null;
	  
		try 
		{	
			// The factory from the JSP runtime supplies the PageContext here and takes it back in
			// the finally block.
			_jspxFactory   	= JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// The arguments are the error page "exception.jsp", a session that is created if
			// needed (so session below is not null), an 8192-byte buffer and auto-flush on.
			pageContext 	= _jspxFactory.getPageContext( this,
														   request,
														   response, 
														   "exception.jsp",
														   true,
														   8192,
														   true		  );
														
			application = pageContext.getServletContext();
			config 		= pageContext.getServletConfig();
			session 	= pageContext.getSession();
			out 		= pageContext.getOut();
			
				out.write("<!--\nFile: wizCmdLine.jsp\n\nCopyright (c) 1999 Acme Imaging Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");

			// included commoncode.jsp
				out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
				out.write("\r\n\r\n");
				// commoncode.jsp is inlined at this point. The StringBean is taken from the
				// session when one is there; otherwise a new one is built for the request locale
				// and kept only in this request's variable, not stored in the session.
				StringBean sb = (StringBean) session.getAttribute("StringBean");
				if (sb == null)
				{
					sb = new StringBean(request.getLocale());
				}
				out.write("\r\n\r\n");
				// This only takes effect because less than 8192 bytes have been written so far, so
				// nothing has been flushed and the response is not yet committed.
				response.setContentType("text/html; charset=" + sb.getString("charset"));
				// Starts the shared script block: launchUG opens the help URL and showPopup opens
				// the popup base URL with a page name appended, both URLs read from the
				// StringBean.
				out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
				out.print(sb.getString("do_not_translate.url.help"));
				out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
				out.print(sb.getString("do_not_translate.url.popup.base"));
				// doSetAll and anySelected handle both a lone checkbox (no length) and a group;
				// checkLength returns false and alerts when a value is longer than the limit.
				out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
				// checkNumeric and isNumeric accept only the characters 0 to 9, so an empty value
				// passes; trim strips only space characters.
				out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
				// The rollover functions swap each wizard button between its normal and "Over"
				// image.
				out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
				out.write("\r\n\r\n");
				out.write('\n');

			// included header.jsp
				out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
				// With a description the menu row splits 1% + 29% help + 69% name + 1% = 100%;
				// without one the help cell takes 98%, so 1% + 98% + 1% = 100%.
				if (session.getAttribute("CurAction.desc.name") != null)
				{
					out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
					out.print(sb.getString("main.button.help"));
					out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
					// String.valueOf turns the stored object into text, which is escaped because
					// it lands in the page body.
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

				// The event type is looked up but not used further on this page
				String eventTypeStr = "";
				if (session.getAttribute("CurAction.events.EventType") != null)
				{
					eventTypeStr = (String)session.getAttribute("CurAction.events.EventType");
				}
				else
				{
					eventTypeStr = "PrinterDSA";
				}
				ListElem leKeywords = (ListElem)session.getAttribute("Global.keywords");
				
				out.write("\n\n<SCRIPT language=\"JavaScript\">\n\ndetails = new Array();\n");
				
				int i = 0;
				Enumeration enumKeywords = leKeywords.getChildren();
				while (enumKeywords.hasMoreElements())
				{
					StringElem se = (StringElem)enumKeywords.nextElement();
					String keyword = se.stringValue();
				out.write("    details[");
				out.print(i);
				out.write("] = \"");
				out.print(sb.getString("wizcmdshare.keyword." + keyword + ".detail"));
				out.write("\";\n");
				
					i++;
				}
				// insertSelected appends "${label} " for each selected option to the parameters
				// text. For example, "a" plus selected "Host" gives "a${Host} ". When more than
				// one option is selected, setDetail shows "Multiple Selected" instead of a detail.
				out.write("\n\nfunction doInit()\n{\n   // Set detail\n   setDetail();\n\n   // Clear hidden value\n   document.cmdLine.CmdLineHidden.value = \"\";\n}\n\nfunction setDetail()\n{\n   if (document.cmdLine.keywords.selectedIndex == -1)\n   {\n      document.cmdLine.keywords.selectedIndex = 0;\n   }\n\n   var numKeywords = document.cmdLine.keywords.length;\n   var numSelKeywords = 0;\n\n   for (i=0; i<numKeywords; i++)\n   {\n      if (document.cmdLine.keywords.options[i].selected == true)\n      {\n         numSelKeywords++;\n      }\n   }\n\n   if  (numSelKeywords > 1)\n   {\n       document.cmdLine.detail.value = \"Multiple Selected\";\n   }\n   else\n   {\n       document.cmdLine.detail.value = details[document.cmdLine.keywords.selectedIndex];\n   }\n\n   numSelKeywords = 0;\n\n}\n\nfunction insertSelected(selection, area)\n{\n\n   var numKeywords = selection.length;\n\n   var decorated = \"\";\n   var areaValue = area.value;\n\n   for (j=0; j<numKeywords; j++)\n   {\n      if (selection.options[j].selected == true)\n      {\n         decorated = areaValue + \"$\"+ \"{\" + selection.options[j].text + \"} \";\n");
				// The 255 limit is tested on the text after insertion; when it is over, the alert
				// shows and the text area keeps its old value.
				out.write("         areaValue = decorated;\n      }\n\n   }\n\n   if (decorated.length > 255)\n   {\n      alert(\"");
				out.print(sb.getString("wizcmdline.error.params.toolong"));
				// doSubmit stores the pressed button in CmdLineHidden before validating.
				// Validation runs only for "Next" or an empty value (a plain form submit): the
				// path must not be empty and the parameters must be at most 255 characters.
				out.write("\");\n   }\n   else\n   {\n      area.value = areaValue;\n      area.focus();\n   }\n\n   decorated = \"\";\n   areaValue = \"\";\n\n}\n\nfunction doSubmit(button)\n{\n   // Save the button that was pressed\n   document.cmdLine.CmdLineHidden.value = button;\n\n   if (doValidate())\n   {\n      document.cmdLine.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.cmdLine.CmdLineHidden.value == \"\") ||\n       (document.cmdLine.CmdLineHidden.value == \"Next\"))\n   {\n      var control = document.cmdLine.path;\n      var value = document.cmdLine.path.value;\n\n      if ((value == null) || (value == \"\"))\n      {\n         // The user MUST pick a path\n         alert('");
				out.print(sb.getString("wizcmdline.commandpath.error.empty"));
				out.write("');\n         control.focus();\n         bReturn = false;\n      }\n\n      else\n      {\n         control = document.cmdLine.parameters;\n         value = document.cmdLine.parameters.value;\n         bReturn = checkLength(value, 255, \"");
				out.print(sb.getString("wizcmdline.error.params.toolong"));
				out.write("\")\n         if (!bReturn)\n         {\n            control.focus();\n         }\n      }\n   }\n\n   return bReturn;\n}\n\nfunction arrowOver(image)\n{\n   image.src=\"../images/1Arrow_down.gif\";\n}\n\nfunction arrowOut(image)\n{\n   image.src=\"../images/1Arrow.gif\";\n}\n</SCRIPT>\n\n<TITLE>");
				out.print(sb.getString("wizcmdline.title"));
				// The form posts to the messenger servlet; CmdLineHidden tells it which button was
				// pressed, and doInit clears it on every page load.
				out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='doInit()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"cmdLine\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"CmdLineHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.cmdLine.wizBack)' onMouseOut='backOut(document.cmdLine.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.back"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<A HREF='javascript:doSubmit(\"Next\")'");
				out.write(" onMouseOver='nextOver(document.cmdLine.wizNext)' onMouseOut='nextOut(document.cmdLine.wizNext)'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.next"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<A HREF='javascript:doSubmit(\"Cancel\")'");
				out.write(" onMouseOver='cancelOver(document.cmdLine.wizCancel)' onMouseOut='cancelOut(document.cmdLine.wizCancel)'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.cancel"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
				out.print(sb.getString("wizcmdline.header"));
				out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command.html\")'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P>");
				out.write("\n\n                  <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n                     <TR>\n                        <TD WIDTH=\"50%\" ROWSPAN=\"2\">\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
				out.print(sb.getString("wizcmdline.label.keywords"));
				out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command_keywords.html\")'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>");
				// MULTIPLE with onChange keeps the detail box in step; a double click inserts the
				// selected keywords into the parameters text.
				out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<SELECT MULTIPLE NAME=\"keywords\" SIZE=\"15\" onChange=\"setDetail()\" onDblClick='insertSelected(document.cmdLine.keywords, document.cmdLine.parameters)'>\n");
				
				Enumeration enumOptions = leKeywords.getChildren();
				while (enumOptions.hasMoreElements())
				{
					StringElem se = (StringElem)enumOptions.nextElement();
					String keyword = se.stringValue();
				out.write("\n                              <OPTION VALUE=\"");
				// The raw keyword is the option value, while the label shown is its localized
				// string.
				out.print(keyword);
				out.write("\">");
				out.print(sb.getString("wizcmdshare.keyword." + keyword));
				out.write("\n");
				}
				out.write("\n                           </SELECT><P>\n                        </TD>\n\n                        <TD WIDTH=\"50%\">\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
				out.print(sb.getString("wizcmdline.label.commandpath"));
				out.write(" ");
				out.print(sb.getString("wizard.required"));
				out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command_path.html\")'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n");

				  // The stored path is not printed directly: it is used as a key for sb.getString,
				  // and that result, escaped for the attribute, becomes the field's value.
				  String commandlineStr = (String)session.getAttribute("CurAction.CmdLine.Path");
				  if (commandlineStr != null)
				  {
				out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"");
				// MAXLENGTH limits the path to 80 characters in the browser; doValidate checks
				// only that it is not empty.
				out.write("text\" NAME=\"path\" SIZE=\"40\" MAXLENGTH=\"80\" VALUE=\"");
				out.print(escapeHtml(sb.getString(commandlineStr)));
				out.write("\">\n");
				  }
				  else
				  {
				out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"");
				out.write("text\" NAME=\"path\" SIZE=\"40\" MAXLENGTH=\"80\">\n");
				}
				out.write("\n                        </TD>\n                     </TR>\n\n                     <TR>\n                        <TD WIDTH=\"50%\">\n                           <TABLE>\n                              <TR>\n                                 <TD COLSPAN=\"2\">\n                                    <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
				out.print(sb.getString("wizcmdline.label.commandlineparams"));
				out.write(" ");
				out.print(sb.getString("wizard.optional"));
				out.write("</FONT>\n                                 </TD>\n                              </TR>\n                              <TR>\n                                 <TD VALIGN=\"top\">\n                                    <A HREF='javascript:insertSelected(document.cmdLine.keywords, document.cmdLine.parameters)'");
				out.write(" onMouseOver='arrowOver(document.cmdLine.addSel)'");
				out.write(" onMouseOut='arrowOut(document.cmdLine.addSel)'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"addSel\" ALT=\"");
				out.print(sb.getString("wizcmdline.alt.addparams"));
				out.write("\"></A>\n                                 </TD>\n                                 <TD>\n");
				// Handled like the path: the stored parameters are used as a StringBean key, and
				// the escaped result fills the text area.
				String commandlineParameters = (String)session.getAttribute("CurAction.CmdLine.Parameters");
				if (commandlineParameters != null)
				{
				out.write("\n                                       <TEXTAREA NAME=\"parameters\"");
				// onKeyPress only alerts once the text is past 255 characters; the hard stop is
				// the doValidate check on Next.
				out.write(" ROWS=\"4\" COLS=\"40\" onKeyPress='checkLength(this.value, 255, \"");
				out.print(sb.getString("wizcmdline.error.params.toolong"));
				out.write("\")'>");
				out.print(escapeHtml(sb.getString(commandlineParameters)));
				out.write("</TEXTAREA>\n");
				}
				else
				{
				out.write("\n                                       <TEXTAREA NAME=\"parameters\"");
				out.write(" ROWS=\"4\" COLS=\"40\" onKeyPress='checkLength(this.value, 255, \"");
				out.print(sb.getString("wizcmdline.error.params.toolong"));
				out.write("\")'>");
				out.write("</TEXTAREA>\n");
				}
				out.write("\n                                 </TD>\n                              </TR>\n                           </TABLE>\n                        </TD>\n                     </TR>\n\n                     <TR>\n                        <TD WIDTH=\"50%\">\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
				out.print(sb.getString("wizcmdline.label.keyworddetail"));
				out.write("</FONT>");
				out.write("<br>");
				// onFocus blurs the box, so the user cannot type in it; only setDetail fills it.
				out.write("\n                           &nbsp;&nbsp;&nbsp;&nbsp;<TEXTAREA NAME=\"detail\" ROWS=\"5\" COLS=\"25\" WRAP=\"virtual\" onFocus='this.blur()'></TEXTAREA>");
				// The second button row needs its own image names (wizBack2, wizNext2, wizCancel2)
				// so each rollover swaps the image in its own row.
				out.write("\n                        </TD>\n\n                        <TD WIDTH=\"20%\">\n                           &nbsp;\n                        </TD>\n                     </TR>\n                  </TABLE>\n            </TD>\n         </TR>\n\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.cmdLine.wizBack2)' onMouseOut='backOut(document.cmdLine.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.back"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.cmdLine.wizNext2)'");
				out.write(" onMouseOut='nextOut(document.cmdLine.wizNext2)'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.next"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<IMG SRC=\"../images/WizSpacer1.gif\">");
				out.write("<A HREF='javascript:doSubmit(\"Cancel\")'");
				out.write(" onMouseOver='cancelOver(document.cmdLine.wizCancel2)' onMouseOut='cancelOut(document.cmdLine.wizCancel2)'>");
				out.write("<IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
				out.print(sb.getString("wizshare.buttons.cancel"));
				out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
			out.write('\n');
			out.write('\n');
		}
		catch (Throwable t) 
		{

		    // SkipPageException ends the page without error handling; every other Throwable goes
		    // on to the error page.
		    if (!(t instanceof SkipPageException)){
				// Discards buffered, unflushed output so the error page does not start after half
				// a page; with a zero-size buffer there is nothing to clear.
				if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			}
		}
		finally 
		{
			// Runs on success and on failure, returning the PageContext to the factory; the check
			// covers a failure before the factory was obtained.
			if (_jspxFactory != null) 
				_jspxFactory.releasePageContext(pageContext);
		}
	}
}
