/*
 * Renders the HTML preview page of a wizard: a head with shared client-side JavaScript helpers, a
 * banner table, and then a form whose Next and Cancel links set the hidden PreHidden field and
 * post it to ../servlet/messenger. The charset, the help URLs and every visible label come from
 * one FenmeDex.StringBean, which is taken from the session attribute StringBean or built from the
 * request locale. The banner shows an action-name cell only when the session holds
 * CurAction.desc.name. Any failure other than SkipPageException discards the buffered output and
 * is handed to the page context's error handling, and a page context that was obtained is released
 * in the finally block.
 */
package LorraVio;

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
 * Servlet whose _jspService writes the whole page in a fixed order; getDependants reports the two
 * included page paths the output is built from.
 */
public final class wizPre_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * Holds the two included page paths, added once by the static initializer; the initial
     * capacity of 2 matches the two entries.
     */
    private static java.util.List _jspx_dependants;
    static {
        _jspx_dependants = new java.util.ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the shared list itself rather than a copy, so any caller sees the same object on
     * every call.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

  /**
   * Instance field shared by every request this servlet handles; _jspService keeps its bean in a
   * local variable of the same name, so requests do not use this field.
   */
  FenmeDex.StringBean sb;

  /**
   * Replaces & first so the ampersands added by the later replacements are not escaped a second
   * time; for example, "<a&b>" becomes "<a&amp;b>", then "&lt;a&amp;b>", then "&lt;a&amp;b&gt;".
   * Both quote kinds are replaced, so the result can sit as text inside a single- or double-quoted
   * attribute. A null argument throws NullPointerException.
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Handles one request by obtaining a page context, writing the page top to bottom into its
   * buffered writer, and finally giving the page context back.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These are declared before the try and start as null so that the catch and finally blocks can
    // tell how far setup got before a failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Sets a plain default type; it is replaced further down once the bean supplies the charset.
      response.setContentType("text/html");
      // The arguments name exception.jsp as the error page, ask for a session, and request a
      // buffer of 8192 with autoflush on. The buffer is what lets the catch block clear partial
      // output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // Because the page context was requested with session use on, a session is available here,
      // so the later getAttribute calls have one to read.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Writes the static leading markup: the page's comment and the opening HTML and HEAD tags,
      // followed by the comment block of the shared commoncode part.
      out.write("<!--\nFile: wizPre.jsp\n\nCopyright (c) 1999 Example Company\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
   
   // Reuses the bean that the session holds under StringBean. When it is absent, a bean is built
   // from the request locale for this request only and is not stored back in the session.
   FenmeDex.StringBean sb = (FenmeDex.StringBean) session.getAttribute("StringBean");
   if (sb == null)
      sb = new FenmeDex.StringBean(request.getLocale());

      out.write("\r\n\r\n");

      // Adds the bean's charset to the response type; for example, a charset string UTF-8 gives
      // text/html; charset=UTF-8.
      response.setContentType("text/html; charset=" + sb.getString("charset"));

      // launchUG opens the help URL in a window named UserGuide, and showPopup appends its name
      // argument to the popup base URL in a 300 by 300 window. The rest are client helpers:
      // select-all and any-checked tests for checkboxes, length and digits-only checks, trimming
      // of spaces, and image swaps for the Back, Next and Cancel buttons.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Starts the banner: a logo cell beside nested tables whose menu row is completed by the
      // branch below.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

   // When an action name is present, the row gets a 29% help cell and a 69% centred name cell;
   // otherwise the help cell alone takes 98%. Either way, together with the two 1% image cells,
   // the widths add up to 100.
   if (session.getAttribute("CurAction.desc.name") != null)
   {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // Prints whatever object the session holds under this key, via its toString, HTML-escaped.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");

   }
   else
   {
      // This is the same help link as in the other branch, widened to fill the space the action
      // name would otherwise use.
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");

   }

      // Closes the banner tables and sets the textarea font for the page.
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META tag repeats the bean's charset inside the page head, next to the localized title.
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("wizpre.title") );
      // clearHidden empties PreHidden on each page load, and doNext and doCancel set it to Next or
      // Cancel before submitting. The posted PreHidden value is therefore the only thing in the
      // request that separates the two buttons. The hover handlers find the images by their NAME,
      // wizNext and wizCancel.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.preview.PreHidden.value = \"\";\n}\n\nfunction doNext()\n{\n   document.preview.PreHidden.value = \"Next\";\n   document.preview.submit();\n}\n\nfunction doCancel()\n{\n   document.preview.PreHidden.value = \"Cancel\";\n   document.preview.submit();\n}\n\n</SCRIPT>\n\n</HEAD>\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"preview\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n      <INPUT TYPE=\"hidden\" NAME=\"PreHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doNext()\" onMouseOver='nextOver(document.preview.wizNext)' onMouseOut='nextOut(document.preview.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doCancel()\" onMouseOver='cancelOver(document.preview.wizCancel)' onMouseOut='cancelOut(document.preview.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      // These are two header paragraphs from the bean, followed by an eight-item list of localized
      // strings; the li tags are left unclosed, which HTML allows.
      out.print( sb.getString("wizpre.header1") );
      out.write("</FONT><P>\n\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizpre.header2") );
      out.write("</FONT>\n\n               <ul><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n                  <li>");
      out.print( sb.getString("wizpre.list.name") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.access") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.eventtype") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.events") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.sources") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.command") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.compose") );
      out.write("\n                  <li>");
      out.print( sb.getString("wizpre.list.filter") );
      // An unchecked noshow box sends no parameter at all, while a checked one sends noshow=on
      // because the input has no VALUE.
      out.write("</FONT>\n               </ul>\n            </TD>\n         </TR>\n\n         <TR WIDTH=\"100%\">\n            <TD>\n               <INPUT TYPE=\"checkbox\" NAME=\"noshow\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizpre.nodisplay") );
      // The second button bar repeats the first but names its images wizNext2 and wizCancel2, so
      // each hover swaps only the image under the pointer.
      out.write("</FONT><P>\n            </TD>\n         </TR>\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doNext()\" onMouseOver='nextOver(document.preview.wizNext2)' onMouseOut='nextOut(document.preview.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doCancel()\" onMouseOver='cancelOver(document.preview.wizCancel2)' onMouseOut='cancelOut(document.preview.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means the page chose to stop, so it bypasses the error handling.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        // Discards output that is still buffered so the error page does not follow part of this
        // page. With autoflush on, anything already flushed past the 8192 buffer has reached the
        // client and is not cleared.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // Passes the failure to the page context's handling, which was set up with exception.jsp;
        // this step is skipped when getPageContext itself failed.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs after both success and failure, so each page context obtained from the factory is
      // given back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
