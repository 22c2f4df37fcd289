/*
 * Renders the error page shown when the browser does not return cookies, using the servlet/JSP
 * page API. A single request pass writes the whole HTML in order: shared client-side script, a
 * header banner and a form with a retry link. Every localized text, the charset and the help URLs
 * come from a StringBean. The page takes that bean from the session or, when there is none, builds
 * one from the request locale. The banner's middle cell appears only when the session holds a
 * current-action name.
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

public final class nocookies_jsp extends HttpJspBase implements JspSourceDependent {

   /**
    * Not read by _jspService, which keeps its bean in a local variable per request.
    */
   StringBean sb;

  /**
   * Lists the two pages whose markup is written inline below.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Returns the shared static list itself, not a copy, so any caller changing it changes it for
   * every instance.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Ampersand is replaced first so the entities added by later replacements are not escaped again;
   * for example "<a&b>" becomes "<a&amp;b>", then "&lt;a&amp;b>", then "&lt;a&amp;b&gt;".
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Every write goes through the page context's buffered writer; the catch block discards unsent
   * output on failure, and the finally block hands the context back to the factory.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // A plain type is set first; once the bean is loaded, a charset-qualified type replaces it.
      response.setContentType("text/html");
      // Arguments ask for no error page URL, a session (so session is available below), an
      // 8192-character buffer and autoflush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept apart from out so the catch block can reach the page's own writer even if out has
      // been reassigned.
      _jspx_out = out;

      out.write("<!--\nFile: nocookies.jsp\n\nCopyright (c) 2000 Acme Devices Co.\nAll Rights Reserved.\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Devices Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
 	// A bean made here serves only this request, since the code does not store it back into the
 	// session.
 	StringBean sb = (StringBean)session.getAttribute("StringBean");
	if (sb == null)
	{
		sb = new StringBean(request.getLocale());
	}
	// End of loading StringBean

      out.write("\r\n\r\n");
      // Must run before the buffer is flushed and the response committed, or the charset would not
      // reach the headers; it reuses the bean's charset string, which is also written into the
      // META tag further down.
      response.setContentType( "text/html; charset=" + sb.getString("charset") );
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      // Help and popup URLs are printed unescaped inside single-quoted script strings, so their
      // bean values must not contain a single quote.
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Devices Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
 // Choosing a branch keeps the menu row at full width: 1% start cap plus 29% help plus 69% action
 // name plus 1% fade is 100, and without a name 1% plus 98% plus 1% is also 100.
 if (session.getAttribute("CurAction.desc.name") != null) {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed HTML-escaped.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
} else {
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      // Same help link as in the branch above, but in one wide cell because there is no action
      // name beside it.
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
}
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("error.title") );
      // The form posts to the messenger servlet with a hidden NoCookiesOperation field; onLoad
      // empties it, so it carries a value only when the retry link's doSubmit("retry") sets it
      // just before submitting.
      out.write("</TITLE>\n\n   <SCRIPT LANGUAGE=\"JavaScript\">\n      function clearHidden()\n      {\n         document.noCookiePage.NoCookiesOperation.value = \"\";\n      }\n\n      function doSubmit(operation)\n      {\n         document.noCookiePage.NoCookiesOperation.value = operation;\n         document.noCookiePage.submit();\n      }\n   </SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n\n<FORM NAME=\"noCookiePage\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n   <INPUT TYPE=\"hidden\" NAME=\"NoCookiesOperation\" VALUE=\"\">\n\n   <TABLE WIDTH=\"90%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n      <TR>\n         <TD WIDTH=\"15%\" VALIGN=\"top\">\n            <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"retry\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print( sb.getString("error.button.retry") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                <TD BACKGROUND=\"../images/BlockBody.gif\" WIDTH=\"70\">&nbsp;</TD>\n                <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n              </TR>\n            </TABLE>\n         </TD>\n         <TD VALIGN=\"TOP\">\n            <P>\n            <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print( sb.getString("error.header") );
      out.write("</B></FONT><P>\n\n            <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B><PRE>");
      // The PRE wrapper keeps the message's own line breaks and spacing.
      out.print( sb.getString("error.nocookies") );
      out.write("</PRE></B></FONT><P>\n         </TD>\n      </TR>\n   </TABLE>\n\n</FORM>\n\n</BODY>\n\n</HTML>\n\n");
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException only ends the page early, so it gets no error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing only a buffered writer drops the partial page, so the error handling does not
        // follow half-written HTML.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, so the page context is always handed back once the
      // factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
