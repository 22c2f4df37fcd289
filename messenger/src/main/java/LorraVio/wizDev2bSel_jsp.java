/*
 * Renders the HTML for a small frame holding two buttons that check or uncheck every device
 * checkbox in the form shown in the sibling "menu" frame, each paired with an icon that opens a
 * help popup. It writes the same banner, shared script block and StringBean setup as the menu
 * page, then a META tag with the localized charset, then the button table with localized labels.
 * Errors during rendering go to the page context, which is given exception.jsp as its error page.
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

public final class wizDev2bSel_jsp extends HttpJspBase
	implements JspSourceDependent {

  /**
   * The service method declares a local sb of the same name, so requests never read this field.
   */
  StringBean sb;

    /**
     * Holds only the common page included below, reported to the container through getDependants.
     */
    static private List _jspx_dependants;

    static {
	_jspx_dependants = new ArrayList(1);
	_jspx_dependants.add("/commoncode.jsp");
    }

    /**
     * Returns the shared static list itself rather than a copy.
     */
    public Object getDependants() {
	return _jspx_dependants;
    }

  /**
   * Writes the page in one pass; unlike the menu page, failures are routed to exception.jsp
   * through the page context.
   */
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
      // Passing exception.jsp makes it the error page for handlePageException; a session is
      // required and output is buffered in 8192 characters with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: wizDev2aSel.jsp\n\nCopyright (c) 2001 Example Vendor Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Vendor Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
 // Same lookup as the menu page: the session bean if present, else a new one for the request
 // locale that is not saved in the session.
 StringBean sb = (StringBean)session.getAttribute("StringBean");
   if (sb == null) {
      sb = new StringBean(request.getLocale());
   }

      out.write("\r\n\r\n");
 // Sets the charset header from the bean; the META tag written later repeats the same charset
 // string.
 response.setContentType("text/html; charset=" + sb.getString("charset"));

      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      // doSetAll alerts with its message when the group is missing, sets checked on a lone
      // checkbox, and loops over an array otherwise.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // The META tag is written with only a content attribute, carrying the bean's charset text.
      out.write("\n\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      // The link targets the checkbox group named Devices in the form named Devices inside the
      // "menu" frame; true checks every box, and the empty message means a missing group raises an
      // empty alert.
      out.write("\">\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n     <TR>\n        <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(parent.frames[\"menu\"].document.Devices.Devices, true, \"\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print( sb.getString("setuserdata.selectall") );
      // The icon next to each button passes a page name to showPopup, which appends it to the
      // popup base URL from the bean.
      out.write("</B></NOBR></FONT></A></TD>\n        <TD VALIGN=\"MIDDLE\"><IMG SRC=\"../images/EndCap.gif\"><A HREF='javascript:showPopup(\"popup_device_selectall.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A></TD>\n     </TR>\n     <TR>\n        <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n     </TR>\n     <TR>\n        <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(parent.frames[\"menu\"].document.Devices.Devices, false, \"\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print( sb.getString("setuserdata.deselectall") );
      // Same call as select all but with false, so every box in the menu frame is cleared.
      out.write("</B></NOBR></FONT></A></TD>\n        <TD VALIGN=\"MIDDLE\"><IMG SRC=\"../images/EndCap.gif\"><A HREF='javascript:showPopup(\"popup_device_deselect.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A></TD>\n     </TR>\n   </TABLE>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Any throwable but a skip signal discards buffered output first so the error page does not
      // follow a partial page.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
