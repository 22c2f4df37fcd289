/*
 * Renders one wizard page as HTML that asks for a server name, a port and a path, and posts them
 * with the pressed wizard button to ../servlet/messenger. _jspService writes the page top to
 * bottom in one pass. It takes the StringBean from the session, or makes one for the request
 * locale, and uses it for the charset and every visible label. Each of the three inputs is
 * prefilled from its session attribute through escapeHtml, and script written into the page checks
 * the fields before submit. Any exception other than SkipPageException discards buffered output
 * and goes to exception.jsp, and the page context is released in every case.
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
 * A JSP page class: the container calls _jspService once per request, and getDependants reports
 * the pages whose content is written inline here.
 */
public final class wizTivoliSetup_jsp extends HttpJspBase
    implements JspSourceDependent {

  StringBean sb;

  /**
   * Paths of the three pages whose markup and script this class writes inline, in the order they
   * appear in the output; shared by all instances and filled once in the static block below.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 3 matches the three paths added, so the list never has to grow.
    _jspx_dependants = new ArrayList(3);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
    _jspx_dependants.add("/tivoli.jsp");
  }

  /**
   * Through JspSourceDependent the container can compare these paths' timestamps with this class
   * and rebuild the page when one of them changes.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five characters that can end an HTML attribute or open a tag. Null comes back as
   * null, so out.print then writes the text "null". For example, a<"b" becomes a&lt;&quot;b&quot;.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Starts at the input length; each escaped character adds 4 to 5 extra characters, and the
    // builder grows past this as needed.
    StringBuilder buf = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        // Single quotes are escaped too, because this page also writes attributes in single
        // quotes, such as HREF='...'.
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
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
      // Arguments are error page exception.jsp, session required, an 8192-character buffer and
      // autoflush on. Because a session is required, the session variable below is set and
      // getAttribute calls on it do not start from null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: wizTivoliSetup.jsp\n\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
 // The bean is looked up under the session key StringBean. When it is missing, a new one is built
 // from the request locale and used only for this request, since it is not stored back into the
 // session.
 StringBean sb = (StringBean)session.getAttribute("StringBean"); if (sb == null) { sb = new StringBean(request.getLocale()); } 
      out.write("\r\n\r\n");
 // Replaces the plain text/html type set before the page context was created with one that names
 // the charset from the bean's string table.
 response.setContentType("text/html; charset=" + sb.getString("charset")); 
      // Shared client helpers. launchUG and showPopup open help windows whose URLs start with
      // values from the bean, and showPopup appends the given page name, such as
      // popup_serverloc.html.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      // doSetAll and anySelected handle both a single checkbox, which has no length, and a group,
      // which is indexed like an array. anySelected returns false when the control is absent, as
      // on an empty list.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Banner table; the menu row below changes layout depending on whether the session names a
      // current action.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // With an action name the row is 1% + 29% help link + 69% action name + 1% fade = 100%.
      // Without one the help link takes 98%, so the row still totals 100%.
      if (session.getAttribute("CurAction.desc.name") != null){
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed escaped, like the form field values further down.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
} else {
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n");
}
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META tag repeats the same charset string used in the response content type, so the
      // declared encoding and the HTTP header agree.
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      // doSubmit stores Back, Next or Cancel in the hidden field and submits only if doValidate
      // passes. doValidate checks only when the field is empty or Next. It lists every blank
      // required field, focuses the first, and shows them under one header. When none are blank,
      // the port must be all digits and between 0 and 65535: 8080 passes, 70000 has only digits
      // but exceeds 65535, and 80a fails isNumeric. In both failing cases the port is cleared and
      // focused.
      out.write("\">\n\n<script language=\"JavaScript\">\n\nfunction clearHidden()\n{\n   document.TivoliSetup.tivoliSetupHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.TivoliSetup.tivoliSetupHidden.value = button;\n\n   if (doValidate())\n   {\n      document.TivoliSetup.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.TivoliSetup.tivoliSetupHidden.value == \"\") ||\n       (document.TivoliSetup.tivoliSetupHidden.value == \"Next\"))\n   {\n      var fields = \"\";\n\n      // Check for each required field, building a list of those that are empty.\n\n      var control = document.TivoliSetup.tivoliserver;\n      var value = document.TivoliSetup.tivoliserver.value;\n\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.TivoliSetup.tivoliserver.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("tivoli.label.tivoliserver.errorname") );
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.TivoliSetup.port;\n      var value = document.TivoliSetup.port.value;\n\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.TivoliSetup.port.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("tivoli.label.port.errorname") );
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.TivoliSetup.path;\n      var value = document.TivoliSetup.path.value;\n      if ((value == null) || (trim(value) == \"\"))\n      {\n         document.TivoliSetup.path.value = \"\";\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("tivoli.label.path.errorname") );
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      if (!bReturn)  // one or more fields are blank\n      {\n         var errors = \"");
      out.print( sb.getString("tivoli.error.header") );
      out.write("\\n\\n\" + fields;\n         alert(errors);\n      }\n      else if ((!isNumeric(document.TivoliSetup.port)) ||     // all fields have values,\n               (document.TivoliSetup.port.value > 65535) ||   // check that port is a valid number\n               (document.TivoliSetup.port.value < 0))         // between 0 and 65535\n      {\n         document.TivoliSetup.port.value = \"\";\n         var control = document.TivoliSetup.port;\n         control.focus();\n\n         bReturn = false;\n         var errorString = \"");
      out.print( sb.getString("tivoli.label.port.error.maxsize") );
      out.write(" \\n\";\n         alert(errorString);\n      }\n   }\n   return bReturn;\n}\n</script>\n\n<TITLE>");
      out.print(sb.getString("wiztivolisetup.title"));
      // onLoad clears the hidden field on each load, so a plain submit with Enter is validated as
      // if Next had been pressed. The form's onSubmit runs the same doValidate as the buttons.
      out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=\"clearHidden()\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"TivoliSetup\", METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"tivoliSetupHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.TivoliSetup.wizBack)' onMouseOut='backOut(document.TivoliSetup.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.TivoliSetup.wizNext)' onMouseOut='nextOut(document.TivoliSetup.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.TivoliSetup.wizCancel)' onMouseOut='cancelOut(document.TivoliSetup.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.header.wizard"));
      out.write("</FONT><P>\n               ");
      // The server, port and path section starts here; it relies on sb already being set, which
      // the lookup above guarantees.
      out.write("<!--\r\nFile: tivoli.jsp\r\n\r\nThis file is intended to be included from other .JSP files only.  It depends\r\nupon the StringBean (sb) already being initialized.\r\n\r\n-->\r\n\r\n<TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\r\n   <TR>\r\n      <TD>\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.tivoliserver"));
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_serverloc.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
 // Each stored value is printed as entered, escaped so quotes or angle brackets cannot end the
 // VALUE attribute early.
 String str = (String) session.getAttribute("Global.tivoliServer");
                        // Each of the three inputs follows the same pattern. If its session
                        // attribute is non-null, the input is written with a VALUE; otherwise it
                        // is written empty. Here the key is Global.tivoliServer, and the field
                        // allows at most 80 characters.
                        if (str != null) {
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"tivoliserver\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print(escapeHtml(str));
      out.write("\">\r\n");
		}
			else {
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"tivoliserver\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");
 } 
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.tivoliserver.help"));
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.port"));
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_serverprt.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
 // The same str variable is reused for the port. MAXLENGTH 5 fits the largest accepted value,
 // 65535.
 str = (String) session.getAttribute("Global.tivoliPort");
                        if (str != null) {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"port\" SIZE=\"30\" MAXLENGTH=\"5\" VALUE=\"");
      out.print(escapeHtml(str));
      out.write("\">\r\n");
		}
			else {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"port\" SIZE=\"30\" MAXLENGTH=\"5\">\r\n");
 } 
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.port.help"));
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.path"));
      out.write("</FONT>&nbsp;\r\n         <A HREF='javascript:showPopup(\"popup_bufferfile.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><BR>\r\n         <NOBR>\r\n");
 // Path value, with the same 80-character limit as the server name.
 str = (String) session.getAttribute("Global.tivoliPath");
                        if (str != null) {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print(escapeHtml(str));
      out.write("\">\r\n");
		}
			else {
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"path\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");
 } 
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("tivoli.label.path.help"));
      out.write("</FONT>\r\n         </NOBR>\r\n         <br>\r\n      </TD>\r\n   </TR>\r\n</TABLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // A second button row repeats the top one. Its images are named wizBack2, wizNext2 and
      // wizCancel2, so each rollover handler swaps only the image it is attached to.
      out.write("\n            </TD>\n         </TR>\n      </TABLE>\n      <P>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.TivoliSetup.wizBack2)' onMouseOut='backOut(document.TivoliSetup.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.TivoliSetup.wizNext2)' onMouseOut='nextOut(document.TivoliSetup.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.TivoliSetup.wizCancel2)' onMouseOut='cancelOut(document.TivoliSetup.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException is passed over without output or forwarding. Any other Throwable,
      // including Errors, goes to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the buffer drops the partly written page so that only the error page's output
        // reaches the client. This works only for content not yet flushed, and only when a buffer
        // exists.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // Forwards to exception.jsp as configured when the page context was created. If creating
        // the context itself failed, there is nothing to hand the error to.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs after success and failure alike, returning the page context to the factory; the null
      // check covers a failure in getDefaultFactory itself.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
