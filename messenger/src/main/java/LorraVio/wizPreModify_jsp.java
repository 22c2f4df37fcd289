/*
 * Renders one wizard step as a servlet compiled from a JSP page: a table of six entries, each with
 * a Modify link, between two sets of Next and Cancel controls. _jspService gets a localized string
 * bean from the session, or builds one from the request locale, and takes from it the charset,
 * title, labels and button text. It first writes the inlined commoncode and header fragments, then
 * the page's own head script and form. Every choice goes back as one POST to ../servlet/messenger.
 * The hidden field PreModifyHidden holds ModifySelected, Next or Cancel, and SelectedModify holds
 * the chosen entry. Any Throwable except SkipPageException goes to the exception.jsp error page.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.io.IOException;
import java.util.ArrayList;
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
 * HttpJspBase's service method hands each request to _jspService. JspSourceDependent lets the
 * container ask getDependants which included pages this class was built from.
 */
public final class wizPreModify_jsp extends HttpJspBase implements JspSourceDependent {


  /**
   * This instance field is not written by _jspService, which keeps the bean in a local variable,
   * so concurrent requests each render with their own locale.
   */
  StringBean sb;

  // Included pages this page depends on
  private static List _jspx_dependants = new ArrayList<>(2);

  static {
    // The order of these two entries does not matter. They name the two fragments whose text is
    // written inline further down.
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * The container reads this list to learn which source files this class depends on. The same
   * static list is returned on every call.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }
    
  /**
   * The ampersand must be replaced first, or the ampersands added by the later replacements would
   * be escaped again. Example: "<a&b>" becomes "<a&amp;b>", then "&lt;a&amp;b>", then
   * "&lt;a&amp;b&gt;". A null argument throws NullPointerException, but the only caller passes
   * String.valueOf output, which is never null.
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Writes the whole page in one pass into the page context's buffered writer, so the output order
   * here is the order of the HTML sent.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

    // Each local starts as null so that the catch and finally blocks can tell how far setup got
    // before a failure.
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
      response.setContentType("text/html");
      // The arguments give exception.jsp as the error page, require a session, use an
      // 8192-character buffer and turn on autoflush. Because a session is required, session is not
      // null below.
      pageContext = _jspxFactory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Static text of this page's opening comment and HTML head, followed by the inlined text of
      // commoncode.jsp.
      out.write("<!--\nFile: wizPreModify.jsp\n\nCopyright (c) 1999 Sample Devices Ltd.\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Ltd.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

  // This local shadows the instance field of the same name. Each request reads the bean from its
  // own session.
  StringBean sb = (StringBean) session.getAttribute("StringBean");
  if (sb == null)
  {
    // With no bean in the session, one is built from the request's preferred locale. It is not put
    // into the session, so it serves this request only.
    sb = new StringBean(request.getLocale());
  }

      out.write("\r\n\r\n");

  response.setContentType("text/html; charset=" + sb.getString("charset"));

      // The shared JavaScript helpers start here. launchUG and showPopup open windows whose URLs
      // are built from bean entries, and the popup URL appends the given name to a base URL.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
        out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
        out.print(sb.getString("do_not_translate.url.popup.base"));
      // anySelected handles both a list of checkboxes and a single one, which has no length.
      // checkLength returns false and shows the message when the text is too long.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      // checkNumeric and isNumeric accept only the characters 0 to 9, so an empty value counts as
      // numeric. trim removes only spaces. The Over and Out functions swap wizard button images on
      // rollover.
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // write(int) outputs the character with code 10, a line feed.
      out.write(10);
      // Start of the inlined header.jsp text: a logo cell and a nested menu table whose row
      // continues in the branch below.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Devices Ltd.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

      // The header row's cell widths depend on whether this session attribute exists. With it, the
      // widths are 1 + 29 + 69 + 1; without it, 1 + 98 + 1. Both add up to 100 percent.
      if (session.getAttribute("CurAction.desc.name") != null)
      {

      // Help link cell for the case where a name is shown. It calls launchUG and changes colour on
      // rollover through changeColor.
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The name is printed as stored in the session, HTML-escaped.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
      } else {

      // Without a name, the help link takes the whole middle of the menu row.
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n");
      }

      // Closes the header tables. The TEXTAREA style applies to every textarea on the page.
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META tag and TITLE are written after the inlined header output, still inside HEAD.
      out.write("\n<META content=\"text/html; charset=");
        out.print(sb.getString("charset"));
      out.write("\">\n\n<TITLE>");
        out.print(sb.getString("wizPreModify.title"));
      // doModify records which entry was chosen and submits. doNext and doCancel set only
      // PreModifyHidden. On load, clearHidden empties both hidden fields before any button sets
      // them. The first Next and Cancel controls follow.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction doModify(selectedPart)\n{\n   document.previewModify.PreModifyHidden.value = \"ModifySelected\";\n   document.previewModify.SelectedModify.value  = selectedPart;\n   document.previewModify.submit();\n}\n\nfunction clearHidden()\n{\n   document.previewModify.PreModifyHidden.value = \"\";\n   document.previewModify.SelectedModify.value  = \"\";\n}\n\nfunction doNext()\n{\n   document.previewModify.PreModifyHidden.value = \"Next\";\n   document.previewModify.submit();\n}\n\nfunction doCancel()\n{\n   document.previewModify.PreModifyHidden.value = \"Cancel\";\n   document.previewModify.submit();\n}\n\n</SCRIPT>\n\n</HEAD>\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"previewModify\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n      <INPUT TYPE=\"hidden\" NAME=\"PreModifyHidden\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"SelectedModify\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doNext()\" onMouseOver='nextOver(document.previewModify.wizNext)' onMouseOut='nextOut(document.previewModify.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      // The Next and Cancel images in this top row are named wizNext and wizCancel, so their
      // rollover handlers change only these images and not the bottom pair.
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doCancel()\" onMouseOver='cancelOver(document.previewModify.wizCancel)' onMouseOut='cancelOut(document.previewModify.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      // Three bean strings form a bold heading above the table, separated by line breaks.
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n               \n               <P>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><b>");
      out.print(sb.getString("wizPreModify.header1"));
      out.write("<BR> ");
      out.print(sb.getString("wizPreModify.header2"));
      out.write("<BR> ");
      out.print(sb.getString("wizPreModify.header3"));
      // The first table row is a header. Its right cell holds only a non-breaking space, above the
      // column of Modify buttons.
      out.write("</b></FONT><br><BR>\n               <TABLE WIDTH=\"80%\" BORDER=\"1\" CELLSPACING=\"0\" CELLPADDING=\"3\">\n                  <TR BGCOLOR=\"336699\">\n                     <TD WIDTH=\"80%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"FFFFFF\">\n                        <b>");
      out.print(sb.getString("wizPreModify.tableHead"));
      // Each of the six rows that follow pairs a bean label with a Modify button. The button
      // passes a fixed key to doModify: desc, access, event, sources, cmdType or filter. These
      // keys reach the servlet in SelectedModify.
      out.write(" </b></FONT>\n                     </TD>\n                     <TD width=\"20%\">\n                        &nbsp;\n                     </TD>\n\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.name"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"desc\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.access"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"access\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.eventtype"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"event\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.sources"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"sources\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.command"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"cmdType\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n                  <TR>\n                     <TD WIDTH=\"80%\">\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(sb.getString("wizpre.list.filter"));
      out.write("</B></FONT>\n                     </TD>\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"filter\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("main.button.modify"));
      // The bottom Next and Cancel controls call the same doNext and doCancel functions. Their
      // images are named wizNext2 and wizCancel2 so that their rollovers are separate from the top
      // pair.
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                     </TD>\n                  </TR>\n               </TABLE><P>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doNext()\" onMouseOver='nextOver(document.previewModify.wizNext2)' onMouseOut='nextOut(document.previewModify.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF=\"javascript:doCancel()\" onMouseOver='cancelOver(document.previewModify.wizCancel2)' onMouseOut='cancelOut(document.previewModify.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      // Closes the form, body and document. Everything shown above must stay inside the FORM so
      // that the hidden fields are submitted.
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write(10);
      out.write(10);
    } catch (Throwable t) {
      // SkipPageException means the page asked to stop output on purpose, so it is not treated as
      // an error.
      if (!(t instanceof SkipPageException)) {
        // Clears whatever is still buffered so that the error page does not follow half of this
        // page's output. With no buffer, nothing can be cleared.
        if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
            _jspx_out.clearBuffer();
        // handlePageException passes the Throwable to the error page set in getPageContext.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
      return;
    } finally {
        // Always releases the page context, even after an error, so that the factory can reclaim
        // it. It is skipped only when the factory itself was never obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
