/*
 * Renders the outer page of a device wizard: a frameset whose header, menu, selection and footer
 * frames load separate wizard pages, with a NOFRAMES fallback. _jspService obtains a page context,
 * looks up or builds a localized StringBean, sets the response charset from it, and writes markup
 * copied from commoncode.jsp and header.jsp with bundle strings spliced in. The only
 * request-dependent branch is in the header.jsp copy, which shows the session's current action
 * description when one is set. escapeHtml is applied only to that session value. Failures clear
 * buffered output and go to the exception.jsp error page.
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

public final class wizDevices_jsp extends HttpJspBase
    implements JspSourceDependent {


     /**
      * Not read by _jspService, which declares a local of the same name. One servlet instance
      * handles concurrent requests, so a per-request bean must not be kept here.
      */
     StringBean sb;

    /**
     * The two files copied in at translation time. getDependants hands the list to the JSP
     * container so a change to either include causes this page to be regenerated.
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
     * Escapes the five characters that can end HTML text or a quoted attribute. The ampersand is
     * replaced first so entities produced by later steps are not escaped again: 'a<b' becomes
     * 'a&lt;b', whereas replacing & last would give 'a&amp;lt;b'. A null argument throws
     * NullPointerException, which the caller avoids with String.valueOf.
     */
    private static String escapeHtml(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // Arguments request a session, an 8192-byte autoflushing buffer and exception.jsp as
            // the error page. Buffering is what allows the content type to be replaced after
            // markup has been written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!--\nFile: wizDevices.jsp\n\nCopyright (c) 2001 Acme Imaging Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
            out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
            out.write("\r\n\r\n");

	// A bean missing from the session is built from the request locale for this request only. It
	// is never stored back, so the lookup fails again on the next request.
	StringBean sb = (StringBean) session.getAttribute("StringBean");
	if (sb == null)
	{
		sb = new StringBean(request.getLocale());
	}

            out.write("\r\n\r\n");

	// Overrides the earlier plain text/html with the bundle's charset. This works only while all
	// output so far still sits in the page buffer, before the response writer and its encoding are
	// fixed.
	response.setContentType("text/html; charset=" + sb.getString("charset"));

            out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
            out.print(sb.getString("do_not_translate.url.help"));
            out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
            out.print(sb.getString("do_not_translate.url.popup.base"));
            out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
            out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
            out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
            out.write("\r\n\r\n");
            out.write("\n\n<META content=\"text/html; charset=");
            out.print(sb.getString("charset"));
            out.write("\">\n\n<TITLE>");
            out.print(sb.getString("wizdevices.title"));
            // Rows 225,*,50 give the header 225 pixels and the footer 50, with the middle row
            // taking the rest. That row is split into columns 100,*,250 for a blank spacer, the
            // menu and the selection frame. The frame names matter because the footer page's
            // script calls parent.frames['header'], so renaming that frame breaks its buttons.
            out.write("</TITLE>\n\n<FORM NAME=\"Devices\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n\n   <FRAMESET FRAMEBORDER=\"0\" FRAMESPACING=\"0\" BORDER=\"0\" COLS=\"*\" ROWS=\"225,*,50\">\n\n      <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" SRC=\"../jsp/wizDev1Hdr.jsp\" name=\"header\" NORESIZE SCROLLING=\"no\" frameborder=\"0\">\n      <FRAMESET FRAMEBORDER=\"0\" FRAMESPACING=\"0\" BORDER=\"0\" COLS=\"100,*,250\" ROWS=\"*\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../blank.html\" noresize scrolling=\"no\" frameborder=\"0\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../jsp/wizDev2aMenu.jsp\" name=\"menu\" noresize scrolling=\"auto\" frameborder=\"1\">\n         <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" src=\"../jsp/wizDev2bSel.jsp\" name=\"sel\" noresize scrolling=\"no\" frameborder=\"0\">\n      </FRAMESET>\n      <FRAME MARGINWIDTH=\"5\" MARGINHEIGHT=\"5\" SRC=\"../jsp/wizDev3Ftr.jsp\" name=\"footer\" NORESIZE SCROLLING=\"no\" frameborder=\"0\">\n      <NOFRAMES>\n         ");
            out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

	// Cell widths in both branches add to 100 percent together with the 1% MenuBegin and MenuFade
	// cells: 1+29+69+1 when a description is shown, and 1+98+1 when the help link fills the bar
	// alone.
	if (session.getAttribute("CurAction.desc.name") != null)
	{

            out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
            out.print(sb.getString("main.button.help"));
            out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
            // The session value is printed HTML-escaped, and String.valueOf shows a null as
            // the text "null". The surrounding check covers null, but the attribute is read twice,
            // so another request in the same session could clear it in between.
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
            out.write("\n\n         <P><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
            // Only browsers that ignore frames show this block: the header.jsp banner followed by
            // the localized no-frames message.
            out.print(sb.getString("wizdevices.noframes"));
            out.write("</FONT><P>\n      </NOFRAMES>\n\n   </FRAMESET>\n\n</FORM>\n\n</HEAD>\n\n</HTML>\n\n");
            out.write('\n');
            out.write('\n');
        } catch (Throwable t) {
            // SkipPageException signals a deliberate stop and is swallowed. Other throwables
            // discard any unflushed output first, so the error page reached through
            // handlePageException does not follow half a frameset.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Returns the page context to the factory on both the normal and the failure path,
            // provided getDefaultFactory succeeded.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
