/*
 * Renders one step of a wizard as an HTML page, in which the user picks private or public access
 * and the choice is posted to ../servlet/messenger. _jspService builds the whole page in one pass.
 * It gets the page context, session and writer, then takes a StringBean from the session, or makes
 * one for the request locale, and uses it for the charset and every visible label. It writes the
 * shared script helpers and the header table, then the form, and marks one radio button CHECKED
 * according to the session attribute CurAction.access. Any throwable other than SkipPageException
 * discards the buffered output and goes to the page context's error handling, and the page context
 * is released on every path.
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

/**
 * HttpJspBase hands each request to _jspService; JspSourceDependent lets the container ask
 * getDependants which included pages this class depends on.
 */
public final class wizAccess_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

/**
 * The local variable of the same name inside _jspService shadows this field, so all rendering
 * below reads the local one.
 */
StringBean stringBean;

  /**
   * Holds the paths of the two included pages whose markup is written inline below; it is filled
   * once in the static block.
   */
  static private java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Returns the shared static list itself, so callers see the same two entries on every call.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces & first, so the ampersands of the entities added by the later replacements are not
   * escaped again; for example "<a&b>" becomes "&lt;a&amp;b&gt;". A null argument would throw, so
   * the one caller passes the value through String.valueOf, which turns null into the text "null".
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Writes the complete page for one request; everything it needs comes from the request, the
   * session and the StringBean.
   */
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
    StringBean stringBean = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments name exception.jsp as the error page, require a session, and give an
      // 8192-byte buffer with autoflush, so the early output stays unsent while later steps still
      // change the response.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // These first writes are the HTML comment blocks of this page and of the included common
      // code, emitted before any localized text.
      out.write("<!--\nFile: wizAccess.jsp\n\nCopyright (c) 1999 Sample Devices Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // The bean created here is not stored back in the session, so every request that finds no
      // "StringBean" attribute builds a fresh one from its own locale.
      stringBean = (StringBean) session.getAttribute("StringBean");
      if ( stringBean == null )
      {
         stringBean = new StringBean(request.getLocale());
      }
      out.write("\r\n\r\n");
      // Resets the content type with the bean's charset. This works only while the response is
      // uncommitted, which the buffer keeps true because little has been written so far.
      response.setContentType("text/html; charset=" + stringBean.getString("charset"));
      // The help URL is placed inside the single quotes of window.open, so launchUG opens it in a
      // window named UserGuide; showPopup appends a name to the popup base URL the same way.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(stringBean.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(stringBean.getString("do_not_translate.url.popup.base"));
      // These helpers are shared by the wizard pages; the Over and Out functions swap the back,
      // next and cancel images on mouse-over.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // The header table starts here; the menu bar row that follows depends on whether an action
      // name is in the session.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // With an action name, the help cell takes 29% and the title cell 69%; without one, the help
      // cell takes 98%. With the 1% begin and 1% fade cells, each row adds up to 100%: 1+29+69+1
      // or 1+98+1.
      if ( session.getAttribute("CurAction.desc.name") != null )
         {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(stringBean.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed HTML-escaped.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
      } else {
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(stringBean.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n");
      }
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META tag repeats the bean's charset, so the page declares the same encoding as the
      // response header.
      out.write("\n<META content=\"text/html; charset=");
      out.print(stringBean.getString("charset"));
      out.write("\">\n\n<TITLE>");
      out.print(stringBean.getString("wizaccess.title"));
      // clearHidden empties AccessHidden on load; doSubmit writes "Back", "Next" or "Cancel" into
      // it before submitting, so the server learns which button was pressed along with the
      // selected access radio value.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.AccessType.AccessHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.AccessType.AccessHidden.value = button;\n   document.AccessType.submit();\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"AccessType\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n      <INPUT TYPE=\"hidden\" NAME=\"AccessHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.AccessType.wizBack)' onMouseOut='backOut(document.AccessType.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.AccessType.wizNext)' onMouseOut='nextOut(document.AccessType.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.AccessType.wizCancel)' onMouseOut='cancelOut(document.AccessType.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"70%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.header1"));
      out.write("</FONT><P>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.header2"));
      out.write("</FONT><P>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.header3"));
      out.write("</FONT>\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.radio.label"));
      out.write("</FONT><P>\n");
 // Private is checked unless the attribute is present and differs from "private". Traced cases:
 // null gives private; "private" gives private; "public" gives public; any other string, such as
 // "shared", leaves both buttons unchecked.
 if (( session.getAttribute("CurAction.access") != null ) && (! (session.getAttribute("CurAction.access").equals("private")) )) { 
      out.write("\n                     <DD><INPUT TYPE=\"radio\" NAME=\"access\" VALUE=\"private\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.radio.private"));
      out.write("<br>\n");
 } else { 
      out.write("\n                     <DD><INPUT TYPE=\"radio\" NAME=\"access\" VALUE=\"private\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.radio.private"));
      out.write("<br>\n");
 }
 // Public is checked only when the attribute equals "public", which mirrors the private test above
 // so that the two never both carry CHECKED.
 if (( session.getAttribute("CurAction.access") != null ) && ( session.getAttribute("CurAction.access").equals("public")) ) { 
      out.write("\n                     <DD><INPUT TYPE=\"radio\" NAME=\"access\" VALUE=\"public\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.radio.public"));
      out.write("<P>\n");
 } else { 
      out.write("\n                     <DD><INPUT TYPE=\"radio\" NAME=\"access\" VALUE=\"public\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(stringBean.getString("wizaccess.radio.public"));
      out.write("<P>\n");
 }
      // The second row of buttons uses the names wizBack2, wizNext2 and wizCancel2, so each
      // mouse-over swaps the image in its own row and not the top one.
      out.write("\n               </DL>\n            </TD>\n         </TR>\n\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.AccessType.wizBack2)' onMouseOut='backOut(document.AccessType.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.AccessType.wizNext2)' onMouseOut='nextOut(document.AccessType.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.AccessType.wizCancel2)' onMouseOut='cancelOut(document.AccessType.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(stringBean.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException only ends the page, so it gets no error handling; any other throwable is
      // routed to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the buffer first keeps the partly written page from reaching the client ahead
        // of the error output; the check skips this when the writer is missing or unbuffered.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Running in finally returns the page context to the factory after success, after a skip and
      // after an error alike.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
