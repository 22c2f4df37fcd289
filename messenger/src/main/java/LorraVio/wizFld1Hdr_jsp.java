/*
 * Serves one HTML page holding the top of a folder-selection wizard step: a logo and menu banner,
 * Back, Next and Cancel image buttons, and a heading. Each request takes a localized string bean
 * from the session, or builds one from the request locale, and looks up the charset, help URLs and
 * every visible label through it. Session attributes choose the banner layout and which heading
 * appears. The page's form posts the pressed button's name, plus the folder path and id read from
 * a sibling frame named code, to the messenger servlet. Errors other than a skip are handed to the
 * page context, which routes them to exception.jsp.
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
 * Single-method servlet whose only per-request work is _jspService; the static dependants list and
 * the escaping helper are the only other shared members.
 */
public final class wizFld1Hdr_jsp extends HttpJspBase implements JspSourceDependent {


 /**
  * Held in an instance field of the servlet, so concurrent requests would share it. Each request
  * reads its bean into a local variable of the same name, so this field is not used by the page.
  */
 StringBean sb;


    /**
     * Paths of the two pages whose content is written inline below, so the JSP runtime can tell
     * that this page depends on them.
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
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again; for example "<a&b>" becomes "&lt;a&amp;b&gt;", whereas escaping & last would
     * turn "&lt;" into "&amp;lt;". A null argument throws, so callers pass a String.
     */
    private static String escapeHtml(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // Asks for a session (true), an 8192-character buffer and auto-flush, and names
            // exception.jsp as the error page; because a session is requested, the session
            // variable used below is set before any attribute is read.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "exception.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;



    out.write("<!--\nFile: wizFld1Hdr.jsp\n\nCopyright (c) 2000 Sample Vendor Co.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
     out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Vendor Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
     out.write("\r\n\r\n");

 // The bean is only read from the session here; when it is absent, a new one built from the
 // request locale serves this request and is not stored back, so the next request without it
 // builds another.
 StringBean sb = (StringBean)session.getAttribute( "StringBean" );
 if( sb == null )
 {
    sb = new StringBean(request.getLocale());
 }


    out.write("\r\n\r\n");

 // Make sure the character set is set according to the user's locale
 response.setContentType("text/html; charset=" + sb.getString( "charset" ));


    // Shared client-side helpers: launchUG opens the help URL from the bean, and showPopup appends
    // its argument to the popup base URL. doSetAll and anySelected treat an option with no length
    // as a single checkbox and anything with a length as a group.
    out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
    out.print(sb.getString( "do_not_translate.url.help" ));
    out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
    out.print(sb.getString( "do_not_translate.url.popup.base" ));
    out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
    out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
    out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
     out.write("\r\n\r\n");
     // These single-character writes emit a newline and the opening of an HTML comment that the
     // next write continues.
     out.write('\n');
     out.write('<');
     out.write('!');
     out.write('-');
     out.write('-');
     out.write("\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Vendor Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

   // With a current action name in the session, the banner row is 1% + 29% help link + 69% action
   // name + 1% = 100%. Without one, the help link takes 98% so the row still totals 100%.
   if( session.getAttribute("CurAction.desc.name" ) != null )
   {

    out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
    out.print(sb.getString( "main.button.help" ));
    out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
    // The name is printed as stored, HTML-escaped.
    out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
    out.write("</B></FONT></TD>\r\n");

   }
   else
   {

    out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
    out.print(sb.getString( "main.button.help" ));
    out.write("</B></NOBR></FONT></A></TD>\r\n");

   }

    out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
     out.write("\r\n\r\n");
 // Declare the page's character set from the user's locale
 out.write("\n\n<META content=\"text/html; charset=");
 out.print(sb.getString( "charset" ));
 // In the browser, doSubmit puts the button name into FoldersHidden and submits only if doValidate
 // passes. Next is refused with an alert when the code frame has no tracked path; otherwise the
 // tracked path and id are copied into the hidden fields, so Back and Cancel always submit.
 // clearHidden runs on load so stale values are not resent.
 out.write("\">\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\nfunction clearHidden()\n{\n   document.FldHdr.FoldersHidden.value = \"\";\n   document.FldHdr.FoldersPath.value = \"\";\n   document.FldHdr.FoldersId.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.FldHdr.FoldersHidden.value= button;\n\n   if (doValidate())\n   {\n      document.FldHdr.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Make sure a folder is selected in the menu frame\n   var folderPath = parent.frames['code'].MTMTrackedPath;\n\n   if ((document.FldHdr.FoldersHidden.value == \"Next\") && (folderPath == null))\n   {\n      alert('");
 out.print(sb.getString( "wizfolders.error.noneselected" ));
 // The form posts to the top window, so the response to a button press replaces the whole frameset
 // rather than this header frame.
 out.write("');\n      bReturn = false;\n   }\n   else\n   {\n      var folderId = parent.frames['code'].MTMTrackedId\n\n      document.FldHdr.FoldersPath.value = folderPath;\n      document.FldHdr.FoldersId.value = folderId;\n   }\n\n   return bReturn;\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=\"clearHidden()\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"FldHdr\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()' target=\"_top\">\n\n      <INPUT TYPE=\"hidden\" NAME=\"FoldersHidden\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"FoldersPath\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"FoldersId\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FldHdr.wizBack)' onMouseOut='backOut(document.FldHdr.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
 out.print(sb.getString( "wizshare.buttons.back" ));
 out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FldHdr.wizNext)' onMouseOut='nextOut(document.FldHdr.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
 out.print(sb.getString( "wizshare.buttons.next" ));
 out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FldHdr.wizCancel)' onMouseOut='cancelOut(document.FldHdr.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
 out.print(sb.getString( "wizshare.buttons.cancel" ));
 out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\"><P>\n\n");
// Chooses one heading. Mode "source" with event type "PrinterDSA" shows the PrinterDSA source
// heading; mode "source" with any other event type shows the FolderAlerts heading; any other mode
// shows the event heading. Both attributes are cast to String and compared directly, so a missing
// mode, or a missing event type in source mode, throws and goes to the catch block.
if( ((String)session.getAttribute("folders.mode")).equals("source"))
 {
   if( ((String)session.getAttribute("CurAction.events.EventType")).equals("PrinterDSA"))
   {
    out.write("\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
    out.print(sb.getString( "wizfolders.source.PrinterDSA.header" ));
    out.write("</FONT><P>\n");
   }
   else
   {
    out.write("\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
    out.print(sb.getString( "wizfolders.source.FolderAlerts.header" ));
    out.write("</FONT><P>\n");
   }
 } else {
    out.write("\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
    out.print(sb.getString( "wizfolders.event.header" ));
    out.write("</FONT><P>\n");
 }
    // Printed after whichever heading was chosen, and it closes the form and the document.
    out.write("\n      <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
    out.print(sb.getString( "wizfolders.header2" ));
    out.write("</FONT>\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
    out.write('\n');
    out.write('\n');
        } catch( Throwable t ) {
            // A SkipPageException ends the page without error handling. For other throwables, any
            // unsent buffered output is discarded so the error page does not follow a partial
            // page, and the page context then handles the exception.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Runs on every path, including errors, so the page context taken from the factory is
            // always returned to it.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
