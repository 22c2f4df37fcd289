/*
 * Renders the outer page of the folder wizard: a frameset holding the header, a zero-height code
 * frame, a middle row of blank, menu and selection frames, and the footer frame. Each request
 * finds the StringBean in the session or builds one from the request locale, then reads the
 * charset, the title and all text from it by key. The session attribute folders.mode picks one of
 * two titles. For browsers without frames, a fallback shows the header markup, with the
 * CurAction.desc.name attribute HTML-escaped beside the help link when it is set. Errors other
 * than SkipPageException clear the buffer and go to exception.jsp.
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

public final class wizFolders_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {

	/** This bean gets the language strings for the page. */
	StringBean sb;
    
  /**
   * The two included pages whose content is written inline, filled in the static block and
   * returned by getDependants.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Turns the five HTML-special characters into entities; ampersand goes first so the entities
   * made later are not escaped again. For "a<b", "&" finds nothing, then "<" yields "a&lt;b"; with
   * "&" last it would become "a&amp;lt;b".
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Names exception.jsp as the error page, joins the session, and buffers 8192 characters with
      // auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: wizFolders.jsp\n\nCopyright (c) 1999 Example Vendor Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Vendor Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

	// This bean gets the language strings for the current user.
	StringBean sb = (StringBean)session.getAttribute("StringBean");
	// A bean built here is used for this request only and is not put into the session.
	if (sb == null)
	{
		// Not in the session, so create a StringBean from the user's locale.
		sb = new StringBean(request.getLocale());
	}

      out.write("\r\n\r\n");

	// Replaces the plain text/html type with one carrying the bean's charset, which the META tag
	// below repeats.
	response.setContentType("text/html; charset=" + sb.getString("charset"));

      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      // doSetAll and anySelected handle a lone checkbox, which has no length, apart from a group;
      // the Over and Out pairs swap button images on hover.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\n\n<META content=\"text/html; charset=");
      // Same charset value as the response header, so the browser gets it from both places.
      out.print(sb.getString("charset"));
      out.write("\">\n\n");


      // Only the exact value source selects wizfolders.title; any other folders.mode value selects
      // wizfolders.title2. The attribute is cast to String, so it must be stored as one.
      if (((String)session.getAttribute("folders.mode")).equals("source"))
      {

      out.write("\n      <TITLE>");
      out.print(sb.getString("wizfolders.title"));
      out.write("</TITLE>\n");

      }
      else
      {

      out.write("\n      <TITLE>");
      out.print(sb.getString("wizfolders.title2"));
      out.write("</TITLE>\n");

      }
      // ROWS gives the header 255 pixels, the code frame 0 so it stays hidden, and the footer 50;
      // the inner COLS gives 100 pixels to a blank frame, 250 to the sel frame, and the rest to
      // the menu.
      out.write("\n\n<!-- This page is composed of multiple frames.  The \"code\" frame is invisible\n     and uses the code in src\\html\\mtmcode.js to draw the \"menu\" frame -->\n\n<FORM NAME=\"Folders\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n\n   <FRAMESET FRAMEBORDER=\"0\" FRAMESPACING=\"0\" BORDER=\"0\" COLS=\"*\" ROWS=\"255,0,*,50,*\">\n\n      <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" SRC=\"../jsp/wizFld1Hdr.jsp\" name=\"header\" NORESIZE SCROLLING=\"no\" frameborder=\"0\">\n      <FRAME MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" src=\"../jsp/wizFld2Code.jsp\" name=\"code\" noresize scrolling=\"no\" frameborder=\"0\">\n      <FRAMESET FRAMEBORDER=\"0\" FRAMESPACING=\"0\" BORDER=\"0\" COLS=\"100,*,250\" ROWS=\"*\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../blank.html\" noresize scrolling=\"no\" frameborder=\"0\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../jsp/wizFld3bMenu.jsp\" name=\"menu\" noresize scrolling=\"auto\" frameborder=\"1\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../jsp/wizFld3aSel.jsp\" name=\"sel\" noresize scrolling=\"no\" frameborder=\"0\">\n");
      // The footer loads wizFld4Ftr.jsp, whose buttons call into the frame named header here,
      // wizFld1Hdr.jsp, so the frame names must stay in step with those calls.
      out.write("      </FRAMESET>\n      <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" SRC=\"../jsp/wizFld4Ftr.jsp\" name=\"footer\" NORESIZE SCROLLING=\"no\" frameborder=\"0\">\n      <NOFRAMES>\n         ");
      // The no-frames fallback opens with the header.jsp markup inline: logo, top image and a menu
      // bar table.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Vendor Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

          // With a current action name the bar's cells are 1, 29, 69 and 1 percent, the help link
          // plus the name; without one they are 1, 98 and 1, the help link alone, so both add up
          // to 100.
          if (session.getAttribute("CurAction.desc.name") != null)
          {

      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // Prints the attribute's string form, HTML-escaped.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");

          }
          else
          {

      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n");

          }
      // Closes the menu bar and sets a 10pt Helvetica style for any TEXTAREA on the page.
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\n\n         <P><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      // Message shown only by browsers that cannot display frames.
      out.print(sb.getString("wizfolders.noframes"));
      out.write("</FONT><P>\n      </NOFRAMES>\n\n   </FRAMESET>\n\n</FORM>\n\n</HEAD>\n\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other error clears the buffered output before
      // the error page runs.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Releases the page context whether rendering finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
