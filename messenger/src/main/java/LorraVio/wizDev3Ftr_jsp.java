/*
 * Renders the footer frame of a device wizard: a page holding Back, Next and Cancel image links
 * whose script hands each click to the header frame of the same frameset. _jspService is the
 * single entry point. It obtains a page context, looks up a localized StringBean, sets the
 * response charset from it, then writes fixed markup with bundle strings spliced in. The script
 * block copied from commoncode.jsp supplies the rollover functions the buttons use. A failure
 * clears buffered output and is passed to the page context, which was created with exception.jsp
 * as its error page.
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

public final class wizDev3Ftr_jsp extends HttpJspBase
    implements JspSourceDependent {


     /**
      * Instance field shared by every request this servlet serves, so _jspService keeps its bean
      * in a per-request local instead.
      */
     StringBean sb;

    /**
     * Paths of files included at translation time. getDependants exposes them so the JSP container
     * can tell when this page must be regenerated because an include changed.
     */
    private static List _jspx_dependants;

    static {
        _jspx_dependants = new ArrayList(1);
        _jspx_dependants.add("/commoncode.jsp");
    }

    public Object getDependants() {
        return _jspx_dependants;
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
            // Requests a session, an 8192-byte output buffer with autoflush, and exception.jsp as
            // the error page. The buffer is what lets the content type be replaced further down
            // after markup has already been written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!--\nFile: wizDev3Ftr.jsp\n\nCopyright (c) 2001 Acme Imaging Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
            out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Imaging Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
            out.write("\r\n\r\n");

	// The bean is taken from the session when present. Otherwise one is built from the request's
	// preferred locale, but it is not stored back, so every later request without the attribute
	// repeats the construction.
	StringBean sb = (StringBean) session.getAttribute("StringBean");
	if (sb == null)
	{
		sb = new StringBean(request.getLocale());
	}

            out.write("\r\n\r\n");

	// Replaces the plain text/html type set earlier with one carrying the bundle's charset. This
	// takes effect only because everything written so far is still in the page buffer; once the
	// buffer flushes and the response writer exists, the encoding is fixed.
	response.setContentType("text/html; charset=" + sb.getString("charset"));

            out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
            out.print(sb.getString("do_not_translate.url.help"));
            out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
            out.print(sb.getString("do_not_translate.url.popup.base"));
            // In the copied script, checkNumeric and isNumeric return true for an empty value
            // because their loop never runs. anySelected handles a single checkbox, which has no
            // length, by reading its checked flag directly.
            out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
            out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
            out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
            out.write("\r\n\r\n");
            out.write("\n\n<META content=\"text/html; charset=");
            out.print(sb.getString("charset"));
            // doSubmit and doValidate only forward to functions of the sibling frame named header,
            // so this page works only inside a frameset that defines that frame. Each link's
            // rollover swaps the image whose NAME matches: wizBack2, wizNext2 or wizCancel2.
            out.write("\">\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\nfunction doSubmit(button)\n{\n   parent.frames['header'].doSubmit(button);\n}\n\nfunction doValidate()\n{\n   parent.frames['header'].doValidate();\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"DevFtr\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.DevFtr.wizBack2)' onMouseOut='backOut(document.DevFtr.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
            out.print(sb.getString("wizshare.buttons.back"));
            out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.DevFtr.wizNext2)' onMouseOut='nextOut(document.DevFtr.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
            out.print(sb.getString("wizshare.buttons.next"));
            out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.DevFtr.wizCancel2)' onMouseOut='cancelOut(document.DevFtr.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
            out.print(sb.getString("wizshare.buttons.cancel"));
            out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
            out.write('\n');
            out.write('\n');
        } catch (Throwable t) {
            // SkipPageException means rendering was deliberately stopped, so it is swallowed.
            // Anything else discards unflushed output so the error page starts from an empty
            // buffer, then handlePageException forwards to exception.jsp.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Runs on success and failure alike, so the page context is handed back to the factory
            // whenever the factory was obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
