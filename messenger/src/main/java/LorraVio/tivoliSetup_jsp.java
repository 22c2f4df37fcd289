/*
 * Renders an HTML setup form that collects a server name, a port and a path, and posts them with
 * the name of the pressed button to ../servlet/messenger. All labels, messages and URLs come from
 * a StringBean, taken from the session or built for the request locale. The three inputs are
 * pre-filled from session attributes, which are escaped first. Script emitted into the page checks
 * the fields and the port range in the browser before submitting. Any exception thrown while
 * rendering goes to exception.jsp through the page context, and the context is released on every
 * path.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.io.IOException;
import java.util.ArrayList;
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
 * One instance of this servlet serves every request, so all per-request state (writer, session,
 * bean, field values) lives in locals of _jspService.
 */
public final class tivoliSetup_jsp extends HttpJspBase implements JspSourceDependent {


    /**
     * Not used by _jspService, which keeps its StringBean in a local variable, so requests served
     * by this one servlet instance each read and write their own reference.
     */
    StringBean sb;

  /**
   * Paths of the three included pages whose markup is written inline below; getDependants hands
   * this list to the container so it knows which sources this page rests on.
   */
  private static List _jspx_dependants;

  static {
    // The capacity of 3 matches the three paths added next.
    _jspx_dependants = new ArrayList(3);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
    _jspx_dependants.add("/tivoli.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so every caller sees the same three
   * entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five characters that can break out of an HTML attribute or text node, so a value
   * printed inside VALUE="..." stays one attribute. Null passes through as null, which out.print
   * then writes as the text "null". Example: a"b<c becomes a&quot;b&lt;c. The ampersand case must
   * stay, or an existing entity in the input would be decoded by the browser instead of shown.
   */
  private static String escapeAttr(String value) {
    if (value == null) return null;
    // Sizing the buffer to the input length fits the common case with no entities; each
    // replacement grows it, e.g. a&b (3 chars) becomes a&amp;b (7 chars).
    StringBuffer buf = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        // Every other character, including non-ASCII text, is copied unchanged.
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes the whole page in one pass. The head and script must come before the form because the
   * form's links and handlers call those script functions by name.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      // The arguments that follow name exception.jsp as the error page, ask for a session (so
      // session below is not null), and give an 8192 buffer with autoflush on.
      _jspxFactory = JspFactory.getDefaultFactory();
      // This is only a first content type; it is replaced further down once the bean can supply
      // the charset.
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // The writer is kept in a second variable so the catch block can still clear its buffer even
      // if out has been reassigned.
      _jspx_out = out;

      out.write("<!--\nFile: tivoliSetup.jsp\n\nCopyright (c) 2002 Example Printing Company\nAll Rights Reserved.\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Printing Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // A bean built here is not put back into the session, so a session without one gets a fresh
      // bean on each request, built from that request's locale.
      StringBean sb = (StringBean) session.getAttribute("StringBean");
            if (sb == null)
            {
               sb = new StringBean(request.getLocale());
            }
            
      out.write("\r\n\r\n");
      // Appends the bean's "charset" string to the type. For example, a value of UTF-8 gives
      // "text/html; charset=UTF-8", and the same value is repeated in the META tag further down.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      // This script block defines helpers used later in the page: launchUG opens the help URL from
      // the bean, showPopup opens a popup page under a base URL from the bean, and trim and
      // isNumeric support the form check.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Printing Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // With a description attribute, the menu row holds a 29% help cell and a 69% description
      // cell; without one, a single 98% help cell. Both layouts add the 1% begin and 1% fade
      // images to total 100%.
      if (session.getAttribute("CurAction.desc.name") != null)
		   {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // Printed escaped, from the session attribute.
      out.print(escapeAttr(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
		   }
		   else
		   {
      // Same help link as above, widened to take the space the description would use.
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
		   }
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The charset here repeats the one set on the response header.
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("tivoliSetup.title") );
      // doValidate runs only when the hidden field is empty (a plain submit) or "Done", so Cancel
      // posts without checks. Each blank field is cleared, the first one gets focus, and its
      // localized name is added to a list shown in one alert. Only when no field is blank is the
      // port checked: "8o80" fails isNumeric, "70000" is numeric but over 65535, and either one
      // clears the port and alerts.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.tivoliSetup.tivoliHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.tivoliSetup.tivoliHidden.value = button;\n\n   if (doValidate())\n   {\n      document.tivoliSetup.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Done - Cancel doesn't really matter.\n   if ((document.tivoliSetup.tivoliHidden.value == \"\") ||\n       (document.tivoliSetup.tivoliHidden.value == \"Done\"))\n   {\n      var fields = \"\";\n\n      // Check for each required field, building a list of those that are empty.\n\n      var control = document.tivoliSetup.tivoliserver;\n      var value = document.tivoliSetup.tivoliserver.value;\n\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.tivoliSetup.tivoliserver.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      // The localized names are printed inside a double-quoted script string; the written \n ends
      // each entry's line in the alert.
      out.print( sb.getString("tivoli.label.tivoliserver.errorname"));
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.tivoliSetup.port;\n      var value = document.tivoliSetup.port.value;\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.tivoliSetup.port.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("tivoli.label.port.errorname"));
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.tivoliSetup.path;\n      var value = document.tivoliSetup.path.value;\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.tivoliSetup.path.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("tivoli.label.path.errorname"));
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      if (!bReturn)  // one or more fields are blank\n      {\n         var errors = \"");
      // The header string is followed by two newlines and then the list of blank fields, making
      // one alert message.
      out.print( sb.getString("tivoli.error.header"));
      out.write("\\n\\n\" + fields;\n         alert(errors);\n      }\n      else if ((!isNumeric(document.tivoliSetup.port)) ||     // all fields have values,\n               (document.tivoliSetup.port.value > 65535) ||   // check that port is a valid number\n               (document.tivoliSetup.port.value < 0))         // between 0 and 65535\n      {\n         document.tivoliSetup.port.value = \"\";\n         var control = document.tivoliSetup.port;\n         control.focus();\n\n         bReturn = false;\n         var errorString = \"");
      out.print( sb.getString("tivoli.label.port.error.maxsize"));
      // The body's onLoad clears the hidden field, so a value the browser restores does not carry
      // over and skip or change validation. Button links call doSubmit, which stores the button
      // name there, then validates and submits.
      out.write(" \\n\";\n         alert(errorString);\n      }\n   }\n   return bReturn;\n}\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"tivoliSetup\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"tivoliHidden\" VALUE=\"\">\n\n      <TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n         <TR>\n            <TD WIDTH=\"15%\" VALIGN=\"top\">\n\n               <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\" WIDTH=\"70\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"Done\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      // Done is the only button whose press triggers the field checks.
      out.print( sb.getString("tivoliSetup.done") );
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\" WIDTH=\"70\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      // The hidden value "Cancel" skips validation, so the form posts even with blank fields.
      out.print( sb.getString("tivoliSetup.cancel") );
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                   <TD BACKGROUND=\"../images/BlockBody.gif\">&nbsp;</TD>\n                   <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n                 </TR>\n               </TABLE>\n            </TD>\n            \n            <TD WIDTH=\"85%\" VALIGN=\"top\">\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.header") );
      out.write("</FONT><P>\n               ");
      // From here the markup of the included field section is written; it relies on sb having been
      // set above.
      out.write("<!--\r\nFile: tivoli.jsp\r\n\r\nThis file is intended to be included from other .JSP files only.  It depends\r\nupon the StringBean (sb) already being initialized.\r\n\r\nCopyright (c) 2002 Example Printing Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\r\n   <TR>\r\n      <TD>\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.tivoliserver") );
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_serverloc.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
      // The cast throws if the attribute holds a non-String value; the catch block then sends that
      // error to the error page.
      String
                tivoliServer = (String) session.getAttribute("Global.tivoliServer");
            if (tivoliServer != null)
            {
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"tivoliserver\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // The session holds the value as entered, not a key; it is escaped, so a quote or angle
      // bracket in it cannot end the VALUE attribute early.
      out.print( escapeAttr(tivoliServer) );
      out.write("\">\r\n");
            }
            else
            {
      // With no session value, the input has no VALUE attribute and shows empty.
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"tivoliserver\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");
            }
            
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.tivoliserver.help") );
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.port") );
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_serverprt.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
      // The port is read the same way as the server name, from its own session attribute.
      String
                tivoliPort = (String) session.getAttribute("Global.tivoliPort");
            if (tivoliPort != null)
            {
      // MAXLENGTH 5 allows every port up to 65535 but also 99999, so the range check in doValidate
      // is still needed.
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"port\" SIZE=\"30\" MAXLENGTH=\"5\" VALUE=\"");
      out.print( escapeAttr(tivoliPort) );
      out.write("\">\r\n");
            }
            else
            {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"port\" SIZE=\"30\" MAXLENGTH=\"5\">\r\n");
            }
            
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.port.help") );
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.path") );
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_bufferfile.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
      // The path field follows the same pattern, with an 80-character limit like the server name.
      String
                tivoliPath = (String) session.getAttribute("Global.tivoliPath");
            if (tivoliPath != null)
            {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print( escapeAttr(tivoliPath) );
      out.write("\">\r\n");
            }
            else
            {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");
            }
            
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("tivoli.label.path.help") );
      out.write("</FONT>\r\n         </NOBR>\r\n         <br>\r\n      </TD>\r\n   </TR>\r\n</TABLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // Closes the table, form, body and document opened above.
      out.write("\n            </TD>\n         </TR>\n      </TABLE>\n\n   </FORM>\n   \n</BODY>\n</HTML>\n\n \n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException means the page stopped on purpose, so it is neither cleared nor sent
      // to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards markup still in the buffer so the error page is not written after half a form;
        // output already flushed (autoflush runs each time 8192 fills) cannot be taken back.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // Forwards the throwable to the error page named in getPageContext.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs after success and after failure alike, so the page context is released once per
      // request.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
