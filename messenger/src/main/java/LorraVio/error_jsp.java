/*
 * Renders an HTML error page that offers abort and retry actions and shows an error message kept
 * in the HTTP session. Each request runs through _jspService, which sets up a page context,
 * resolves a localized StringBean (session copy or a fresh one for the request locale), then
 * writes fixed markup mixed with bean strings and session values. The shared header chooses
 * between two menu layouts depending on whether the session holds a current-action name. The
 * page's form posts a hidden ErrorOperation field set to abort or retry by client-side script, and
 * the page context is released on every exit path.
 */
package LorraVio;

import FenmeDex.StringBean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

public final class error_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * This instance field is not used for rendering; each request looks up its bean into a local
   * variable in _jspService, since this servlet object serves concurrent requests.
   */
  StringBean sb;


  /**
   * Paths of the two included pages this servlet's output depends on; getDependants hands back
   * this same list object each call, so callers see the one static list.
   */
  private static java.util.List _jspx_dependants;

  static {
    // Capacity 2 matches the two paths added just below.
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Ampersand is replaced first so the entities produced by the later replacements are not escaped
   * again; for example "<a&b>" becomes "<a&amp;b>", then "&lt;a&amp;b>", then "&lt;a&amp;b&gt;". A
   * null argument throws, so callers pass a String built with String.valueOf.
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Writes the whole page in one pass: static text through out.write, bean or session values
   * through out.print, with the try block covering all output so a failure can still clear the
   * buffer and reach the page exception handler.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    // Unused here; kept alongside the other page-scope variables the runtime's page model defines.
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments are: no error-page URL, a session is required, an 8192-character buffer, and
      // auto-flush on. Because the session is required, getSession below returns a session rather
      // than null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Saved so the catch block can recover the writer for clearing even if out was reassigned.
      _jspx_out = out;

      out.write("<!--\nFile: error.jsp\n\nCopyright (c) 2000 Example Imaging Corp.\nAll Rights Reserved.\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");


    // Get the string bean
    StringBean sb = (StringBean)session.getAttribute("StringBean");
    // A missing session bean is replaced by one built from the request locale; it is used for this
    // request only and is not put back into the session.
    if (sb == null) {
      sb = new StringBean(request.getLocale());
    }


      out.write("\r\n\r\n");
 // Replaces the charset-less content type set earlier with one naming the bean's charset; the
 // little output written so far still sits in the 8192-character buffer, so the response header
 // can still be changed.
 response.setContentType("text/html; charset=" + sb.getString("charset")); 
      // The help and popup URLs are taken from bean keys and placed inside JavaScript string
      // literals, so the help link and field popups open whatever those keys hold.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\n");
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // Two header layouts: with a current-action name in the session, the help link takes 29% and
      // the name is centred in a 69% cell; without it, the help link spans 98%. Both add up to
      // 100% with the 1% begin and fade images.
      if (session.getAttribute("CurAction.desc.name") != null) {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed HTML-escaped; a missing attribute prints as the
      // text "null", but this branch is only reached when it is present.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
 } else { 
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
 }
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META charset repeats the value used for the Content-Type header, so both declare the
      // same encoding.
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("error.title") );
      // clearHidden runs on load and blanks ErrorOperation, so a reloaded or back-navigated page
      // does not resubmit a stale choice; doSubmit fills in "abort" or "retry" and then posts the
      // form to the messenger servlet.
      out.write("</TITLE>\n\n   <SCRIPT LANGUAGE=\"JavaScript\">\n      function clearHidden()\n      {\n         document.errorPage.ErrorOperation.value = \"\";\n      }\n\n      function doSubmit(operation)\n      {\n         document.errorPage.ErrorOperation.value = operation;\n         document.errorPage.submit();\n      }\n   </SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n\n<FORM NAME=\"errorPage\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n   <INPUT TYPE=\"hidden\" NAME=\"ErrorOperation\" VALUE=\"\">\n\n   <TABLE WIDTH=\"90%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n      <TR>\n         <TD WIDTH=\"15%\" VALIGN=\"top\">\n            <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"abort\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print( sb.getString("error.button.abort") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"retry\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print( sb.getString("error.button.retry") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                <TD BACKGROUND=\"../images/BlockBody.gif\" WIDTH=\"70\">&nbsp;</TD>\n                <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n              </TR>\n            </TABLE>\n         </TD>\n         <TD VALIGN=\"TOP\">\n            <P>\n            <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print( sb.getString("error.header") );
      out.write("</B></FONT><P>\n\n            <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B><PRE>");
      // Printed with print(Object), so a missing error.text attribute shows as the text "null"
      // inside the PRE block.
      out.print( session.getAttribute("error.text") );
      out.write("</PRE></B></FONT><P>\n         </TD>\n      </TR>\n   </TABLE>\n\n</FORM>\n\n</BODY>\n\n</HTML>\n\n");
      out.write("\n");
    } catch (Throwable t) {
      // SkipPageException means the page chose to stop output, so it is swallowed without error
      // handling; any other Throwable discards the buffered, partly written page before the
      // handler runs.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A zero buffer size means output is unbuffered and nothing can be cleared.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // If the page context was never created, the throwable is dropped here and the method
        // returns normally.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success, skip and failure alike, so the page context obtained from the factory is
      // always returned to it.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
