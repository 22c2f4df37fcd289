/*
 * Renders the footer frame of the folder wizard, an HTML page whose Back, Next and Cancel image
 * links pass the chosen button name to the sibling frame named header, which does the submitting
 * and validating. Each request first finds the user's StringBean in the session, or else builds
 * one from the request locale. Every visible label, the charset and two script URLs are then read
 * from that bean by key. Output goes in order through a buffered JspWriter; a failure other than
 * SkipPageException discards the buffer and goes to exception.jsp, and the finally block releases
 * the page context.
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

public final class wizFld4Ftr_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {

	/** This bean gets the action button strings. */
	StringBean sb;
    
  /**
   * Paths of pages whose content is included inline here, filled once in the static block and
   * handed out by getDependants so the container can track them.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/commoncode.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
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
      // Plain type set before the page context exists; it is replaced further down once the bean
      // can supply the charset.
      response.setContentType("text/html");
      // Names exception.jsp as the error page, joins the HTTP session, and gives an 8192-character
      // output buffer that flushes itself when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept aside so the catch block can still reach the page's writer.
      _jspx_out = out;

      out.write("<!--\nFile: wizFld4Ftr.jsp\n\nCopyright (c) 2000 Example Vendor Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
      // Starts the markup and scripts contributed by the commoncode.jsp include, written inline.
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Vendor Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

	// This bean gets the language strings for the current user.
	StringBean sb = (StringBean)session.getAttribute("StringBean");
	// A bean built here serves this request only; it is not stored back in the session, so a later
	// request without one builds another.
	if (sb == null)
	{
		// Not in the session, so create a StringBean from the user's locale.
		sb = new StringBean(request.getLocale());
	}

      out.write("\r\n\r\n");

	// Replaces the plain type with one naming the charset the bean gives for the user's language;
	// the META tag further down repeats the same value.
	response.setContentType("text/html; charset=" + sb.getString("charset"));

      // launchUG opens the help URL read from the bean, and showPopup appends a page name to the
      // popup base URL and opens it at 300 by 300.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      // doSetAll and anySelected treat a single checkbox, which has no length, apart from a group,
      // so one option and many both work; trim removes spaces only, not tabs.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      // The Over and Out pairs swap each wizard button image between its hover and normal picture.
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write("\n\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      // doSubmit and doValidate only forward to the header frame, and onLoad calls its
      // clearHidden, so this page works only inside a frameset holding a frame named header.
      out.write("\">\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\nfunction doSubmit(button)\n{\n   parent.frames['header'].doSubmit(button);\n}\n\nfunction doValidate()\n{\n   parent.frames['header'].doValidate();\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=\"parent.frames['header'].clearHidden()\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"FldHdr\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n\n      <P><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FldHdr.wizBack2)' onMouseOut='backOut(document.FldHdr.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      // Each button's ALT text comes from a wizshare.buttons key, so it follows the user's
      // language.
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FldHdr.wizNext2)' onMouseOut='nextOut(document.FldHdr.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FldHdr.wizCancel2)' onMouseOut='cancelOut(document.FldHdr.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; anything else clears the partly written buffer so
      // the error page starts from empty output.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // Hands the error to exception.jsp, the error page given when the page context was made.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory whether rendering finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
