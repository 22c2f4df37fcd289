/*
 * Renders the SMTP step of a setup wizard as an HTML form, including a shared script block, a page
 * header and an SMTP field section. A session-held StringBean supplies every visible label, help
 * URL and error message, and a fresh one is built from the request locale when the session has
 * none. Session attributes choose the starting values: the "Wizard.function" attribute picks
 * between the CurAction.smtpemail.* keys and the Global.smtp* keys. Client-side script checks the
 * fields before the form posts to ../servlet/messenger. Any error other than SkipPageException is
 * passed to the page context, which uses "exception.jsp" as the error page.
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
 * Title: JSP generated servlet subclass
 * Description: JSP generated servlet subclass
 */

public final class wizSmtpSetup_jsp extends HttpJspBase implements JspSourceDependent {

  StringBean sb;
  /**
   * Holds the context paths of the three included pages, so the container can tell when this page
   * must be rebuilt because one of them changed.
   */
  private static List _jspx_dependants;

  static {
    // The initial capacity of 3 matches the three paths added below.
    _jspx_dependants = new ArrayList(3);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
    _jspx_dependants.add("/smtp.jsp");
  }

  public wizSmtpSetup_jsp() {
  }

  /**
   * Returns the shared static list rather than a copy, so callers see the same three entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-special characters with entities so a session value cannot end a quoted
   * attribute or open a tag. For example, a"b<c becomes a&quot;b&lt;c, and a null input returns
   * null.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    // The buffer starts at the input length because the output is at least that long, and each
    // escaped character only adds to it.
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes the whole page in document order: script, header, form, the SMTP section, then the
   * lower button bar. Session values decide which variant of each field is printed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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
      // Passes "exception.jsp" as the error page, asks for a session, uses an 8192-character
      // output buffer and turns on auto-flush. Because the output is buffered, the catch block
      // below can still discard partial output before the error page is shown.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: wizSmtpSetup.jsp\n\nCopyright (c) 2000 Example Company\nAll Rights Reserved.\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

   // This local shadows the field of the same name, so only the session copy or the new
   // locale-based bean is used below. A bean created here is not stored back into the session by
   // this page.
   StringBean sb = (StringBean) session.getAttribute("StringBean");
   if (sb == null)
   {
      sb = new StringBean(request.getLocale());
   }

      out.write("\r\n\r\n");

   // Resets the content type with the charset taken from the bundle, replacing the plain
   // "text/html" set earlier, so the response charset follows the user's locale.
   response.setContentType("text/html; charset=" + sb.getString("charset"));

      // Starts the shared script block. The help and popup URLs come from the bundle so that
      // launchUG and showPopup open locale-specific pages.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      // The browser-side helpers accept either one form element or a group of them. A group has a
      // length and is looped over, while a single checkbox has a null length and is read or set
      // directly.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Starts the header table. The middle cell's layout depends on whether an action name is
      // present in the session.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

      // With a current action name, the help link takes 29% of the menu row and the name takes
      // 69%. Without one, the help link takes 98% by itself. In both cases the row adds up to 100%
      // with the two 1% image cells.
      if (session.getAttribute("CurAction.desc.name") != null)
      {
      
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The action name is an arbitrary session object, so it is turned into text with
      // String.valueOf and then HTML-escaped before being printed.
      out.print( escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))) );
      out.write("</B></FONT></TD>\r\n");
      
      }
      else
      {
      
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
      
      }
      
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The meta tag repeats the same bundle charset that was set on the response header above.
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset") );
      // doSubmit first puts the button name into the hidden field, which tells the server which
      // button was pressed. Back and Cancel post at once without checks. Next posts only when
      // doValidate and then checkMail both pass. checkLoginReqd enables or clears the login and
      // password inputs and recolours their p1 and p2 labels.
      out.write("\">\n\n<script language=\"JavaScript\">\n\nfunction clearHidden()\n{\n   document.SmtpSetup.smtpSetupHidden.value = \"\";\n}\n\nfunction checkLoginReqd()\n{\n   if (document.SmtpSetup.loginReqd.checked)\n   {\n      document.SmtpSetup.serverLogin.disabled = false;\n      document.SmtpSetup.serverPwd.disabled = false;\n      document.SmtpSetup.p1.style.color = \"black\";\n      document.SmtpSetup.p2.style.color = \"black\";\n   }\n   else\n   {\n      document.SmtpSetup.serverLogin.value = \"\";\n      document.SmtpSetup.serverLogin.disabled = true;\n      document.SmtpSetup.p1.style.color = \"gray\";\n\n      document.SmtpSetup.serverPwd.disabled = true;\n      document.SmtpSetup.serverPwd.value = \"\";\n      document.SmtpSetup.p2.style.color = \"gray\";\n   }\n}\n\nfunction doSubmit(button)\n{\n   document.SmtpSetup.smtpSetupHidden.value = button;\n\n   if ((button == \"Cancel\") || (button == \"Back\"))\n   {\n      document.SmtpSetup.submit();\n   }\n   else\n   {\n   \t  if (doValidate())\n      {\n         if(checkMail())\n      \t {\n         \tdocument.SmtpSetup.submit();\n");
      // checkMail accepts the sender address when it contains at least one '@' anywhere. When it
      // does not, an alert shows the localized error text and the sender field's error name.
      out.write("      \t }\n   \t  }\n   }\n}\n\nfunction checkMail()\n{\n   var mailReturn = true;\n\n   var control = document.SmtpSetup.from;\n   var value = document.SmtpSetup.from.value;\n\n   if(!email(value) )\n   {\n      mailReturn = false;\n   }\n\n   if(!mailReturn)\n   {\n      var errors = \"");
      out.print( sb.getString("smtp.error.email") );
      out.write("\\n\\n\" + \"    ");
      out.print( sb.getString("smtp.label.from.errorname") );
      // doValidate checks only when the hidden field is empty or says "Next". It collects the
      // error name of every empty required field into one alert and moves focus to the first empty
      // one. Login and password are required only while the loginReqd checkbox is ticked.
      out.write("\\n\";;\n      alert(errors);\n   }\n\n   return mailReturn;\n\n}\n\nfunction email(string)\n{\n   var atRate = false;\n   for(i=0; i < string.length ; i++)\n   {\n      if(string.charAt(i)==\"@\" )\n      {\n         atRate = true;\n      }\n   }\n\n   if(!atRate)\n   {\n      return false;\n   }\n   else\n   {\n      return true;\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.SmtpSetup.smtpSetupHidden.value == \"\") ||\n       (document.SmtpSetup.smtpSetupHidden.value == \"Next\"))\n   {\n      var fields = \"\";\n\n      // Check for each required field, building a list of those that are empty.\n\n      var control = document.SmtpSetup.smtpserver;\n      var value = document.SmtpSetup.smtpserver.value;\n\n      if ((value == null) || (value == \"\"))\n      {\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("smtp.label.smtpserver.errorname") );
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.SmtpSetup.from;\n      var value = document.SmtpSetup.from.value;\n      if ((value == null) || (value == \"\"))\n      {\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print( sb.getString("smtp.label.from.errorname") );
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      if (document.SmtpSetup.loginReqd.checked)\n      {\n         var control = document.SmtpSetup.serverLogin;\n         var value = document.SmtpSetup.serverLogin.value;\n\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
      out.print( sb.getString("smtp.label.login.errorname") );
      out.write("\\n\";\n            bReturn = false;\n         }\n\n         var control = document.SmtpSetup.serverPwd;\n         var value = document.SmtpSetup.serverPwd.value;\n\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
      out.print( sb.getString("smtp.label.password.errorname") );
      out.write("\\n\";\n            bReturn = false;\n         }\n      }\n\n\n      if (!bReturn)\n      {\n         var errors = \"");
      out.print( sb.getString("smtp.error.header") );
      out.write("\\n\\n\" + fields;\n         alert(errors);\n      }\n   }\n\n   return bReturn;\n}\n</script>\n\n<TITLE>");
      out.print( sb.getString("wizsmtpsetup.title") );
      // The onLoad handler empties the hidden field, so a value left over from an earlier visit
      // cannot skip validation. The form's onSubmit runs doValidate again for submits that do not
      // go through doSubmit.
      out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=\"clearHidden()\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"SmtpSetup\", METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"smtpSetupHidden\" VALUE=\"\">\n      \n      \n");


      // Reads an error key that the server leaves in the session after a failed mail check.
      String mailError = (String) session.getAttribute("wizSmtpSetup.mailValidation.error");
      if (mailError != null)
      {
         // Removing the attribute before printing it means the message is shown on only one
         // rendering of the page.
         session.removeAttribute("wizSmtpSetup.mailValidation.error");

      
      out.write("\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
      // The stored value is a bundle key, so the text shown is the localized message and not the
      // raw key.
      out.print( sb.getString(mailError) );
      out.write("</FONT><P>\n");

      }
      
      // Top button bar. Each link calls doSubmit with the button's name, and the hover handlers
      // swap the images named wizBack, wizNext and wizCancel.
      out.write("\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.SmtpSetup.wizBack)' onMouseOut='backOut(document.SmtpSetup.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.SmtpSetup.wizNext)' onMouseOut='nextOut(document.SmtpSetup.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.SmtpSetup.wizCancel)' onMouseOut='cancelOut(document.SmtpSetup.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("smtp.header.wizard") );
      out.write("</FONT><P>\n               ");
      // Inline SMTP section. It relies on sb having been set up above.
      out.write("<!--\r\nFile: smtp.jsp\r\n\r\nThis file is intended to be included from other .JSP files only.  It depends\r\nupon the StringBean (sb) already being initialized.\r\n\r\nCopyright (c) 2000 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\r\n   <TR>\r\n      <TD>\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("smtp.label.smtpserver") );
      out.write("</FONT><BR>\r\n         <NOBR>\r\n");

   String smtpServer;

   // A wizardFunction of exactly "modify" makes all four fields read the CurAction.smtpemail.*
   // attributes. Any other value, including null, makes them read the Global.* attributes instead.
   String wizardFunction = (String) session.getAttribute("Wizard.function");
   String smtpServerDefault = "";
   if ("modify".equals(wizardFunction))
   {
      smtpServer = (String) session.getAttribute("CurAction.smtpemail.smtpserver");
   }
   else
   {
      smtpServer = (String) session.getAttribute("Global.smtpServer");
   }

   // Only null leaves the server box without a VALUE attribute. An empty string still prints
   // VALUE="".
   if (smtpServer != null)
   {
      
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"smtpserver\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // The stored server value goes through sb.getString and is then HTML-escaped before being
      // placed inside the quoted attribute.
      out.print(escapeHtml(sb.getString( smtpServer )));
      out.write("\">\r\n");

   }
   else
   {
      
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"smtpserver\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");

   }
   
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("smtp.label.smtpserver.help") );
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("smtp.label.from") );
      out.write("</FONT><BR>\r\n         <NOBR>\r\n");

   String from;
   String fromDefault = "";
   // The sender address uses the same source choice as the server field, keyed on "modify".
   if ("modify".equals(wizardFunction))
   {
      from = (String) session.getAttribute("CurAction.smtpemail.from");
   }
   else
   {
      from = (String) session.getAttribute("Global.smtpFrom");
   }

   // As with the server field, only null omits the VALUE attribute. The value is looked up through
   // sb and escaped.
   if (from != null)
   {
      
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"from\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print(escapeHtml(sb.getString(from)));
      out.write("\">\r\n");

   }
   else
   {
      
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"from\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");

   }
   
      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("smtp.label.from.help") );
      out.write("</FONT>\r\n         </NOBR>\r\n \r\n         <P><P>\r\n         <P><P>\r\n\r\n         <NOBR>\r\n");

   String serverLogin;
   String loginDefault = "";
   // The login name uses the same source choice, keyed on "modify".
   if ("modify".equals(wizardFunction))
   {
      serverLogin = (String) session.getAttribute("CurAction.smtpemail.serverLogin");
   }
   else
   {
      serverLogin = (String) session.getAttribute("Global.smtpServerLogin");
   }

   // The checkbox starts ticked only when a non-empty login is stored. Null and "" both leave it
   // unticked.
   if ((serverLogin != null) && !("".equals(serverLogin)))
   {

      
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"checkbox\" NAME=\"loginReqd\" CHECKED onClick=\"checkLoginReqd()\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.loginCheck"));
      out.write("</FONT>\r\n");

   }
   else
   {

      
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"checkbox\" NAME=\"loginReqd\" onClick=\"checkLoginReqd()\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.loginCheck"));
      out.write("</FONT>\r\n");

   }
   
      out.write("\r\n         </NOBR>\r\n \r\n         <P><P>\r\n\r\n");

   // Repeats the same non-empty test to choose a black label with an enabled, filled login box, or
   // a gray label with a disabled, empty box.
   if ((serverLogin != null) && !("".equals(serverLogin)) )
   {
   
      out.write("\r\n\r\n         <input id=p1 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: black; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.login"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"serverLogin\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print(escapeHtml(sb.getString(serverLogin)));
      out.write("\">\r\n");

   }
   else
   {
   
      out.write("\r\n         <input id=p1 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: gray;  font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.login"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"serverLogin\" SIZE=\"30\" MAXLENGTH=\"80\" DISABLED>\r\n");

   }
   
      out.write("\r\n         </NOBR>\r\n         </p>\r\n \r\n         <P><P>\r\n\r\n");

   // The password uses the same source choice, keyed on "modify".
   String serverPwd;
   String pwdDefault = "";
   if ("modify".equals(wizardFunction))
   {
      serverPwd = (String) session.getAttribute("CurAction.smtpemail.serverPwd");
   }
   else
   {
      serverPwd = (String) session.getAttribute("Global.smtpServerPwd");
   }

   // The password input is enabled based only on its own stored value, not on the login. For
   // example, login "admin" with a null password gives a ticked checkbox and an enabled login box,
   // but a gray, disabled password box until the checkbox is clicked again.
   if ((serverPwd != null) && !("".equals(serverPwd)) )
   {
   
      out.write("\r\n         <input id=p2 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: black; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.password"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"serverPwd\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // The stored password is never written into the page. The mask constant is printed as the
      // field value instead.
      out.print(Servlet.Action.PASSWORD_MASK);
      out.write("\">\r\n");

   }
   else
   {
   
      out.write("\r\n         <input id=p2 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: gray; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.password"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"serverPwd\" SIZE=\"30\" MAXLENGTH=\"80\" DISABLED>\r\n");

   }
   
      out.write("\r\n         </NOBR>\r\n         </p>\r\n         \r\n         <br>\r\n      </TD>\r\n   </TR>\r\n</TABLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // Lower button bar. It works like the top bar but uses images named wizBack2, wizNext2 and
      // wizCancel2, so each bar's hover effect changes only its own images.
      out.write("\n            </TD>\n         </TR>\n      </TABLE>\n      <P>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.SmtpSetup.wizBack2)' onMouseOut='backOut(document.SmtpSetup.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.SmtpSetup.wizNext2)' onMouseOut='nextOut(document.SmtpSetup.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.SmtpSetup.wizCancel2)' onMouseOut='cancelOut(document.SmtpSetup.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException signals that the page stopped on purpose, so it is neither reported nor
      // sent to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards output that is buffered but not yet sent, so a half-written page does not
        // appear ahead of the error page.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // The page context forwards the throwable to the "exception.jsp" error page given when the
        // context was created.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure alike, returning the page context to the factory. The check
      // skips this step when getting the factory was the thing that failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
