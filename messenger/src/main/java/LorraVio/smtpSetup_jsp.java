/*
 * Renders an HTML form for entering an SMTP server, a sender address and an optional server login
 * and password, as a servlet page that inlines three included fragments. _jspService writes static
 * markup in order and fills in text looked up through sb.getString. Prefill values come from the
 * session: the "Wizard.function" attribute picks per-action "CurAction.smtpemail.*" values when it
 * equals "modify", and global "Global.smtp*" values otherwise. The emitted browser script
 * validates the fields and posts the form to ../servlet/messenger, with the pressed button's name
 * in a hidden field. sb must be assigned before any fragment text that reads it, and a one-time
 * error message is removed from the session as it is shown.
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

public final class smtpSetup_jsp extends HttpJspBase
    implements JspSourceDependent {

  StringBean sb;
  private static List _jspx_dependants;

  static {
    // Lists the three included pages whose text is inlined below, sized exactly for them; the
    // container compares these against the compiled class to decide when to regenerate it.
    _jspx_dependants = new ArrayList(3);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
    _jspx_dependants.add("/smtp.jsp");
  }

  /**
   * Hands out the static list itself, so callers see the same three entries that the static block
   * added.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Makes a value safe to place in HTML text or in a quoted attribute. It replaces the five
   * characters & < > " and ' with entities and copies every other character unchanged. A null
   * value becomes the text "null" through String.valueOf. For example, a"b<c becomes
   * a&quot;b&lt;c.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    // The buffer starts at the input length and grows as entities are appended; a value with no
    // special characters fills it exactly.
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
      // Every step inside the try depends on this factory, and the finally block releases the page
      // context only when it is non-null.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments name exception.jsp as the error page, request a session, and use an
      // 8192-character output buffer with autoflush on. The session and writer taken from the
      // context below are the ones every later write and attribute read uses.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept apart from out so the catch block can restore the page's own writer before clearing
      // it, whatever out refers to by then.
      _jspx_out = out;

      // Text written here and in the next writes lands in HTML comments and whitespace, so it
      // changes nothing the browser displays.
      out.write("<!--\nFile: smtpSetup.jsp\n\n-->\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

  // A StringBean kept in the session is reused. Otherwise a new one is built from the request
  // locale for this request only, because nothing here stores it back into the session.
  StringBean sb = (StringBean)session.getAttribute("StringBean");
  if (sb == null)
  {
     sb = new StringBean(request.getLocale());
  }

      out.write("\r\n\r\n");

  // Runs only after sb exists, because the charset comes from its "charset" entry; the META tag
  // written later repeats the same value.
  response.setContentType("text/html; charset=" + sb.getString("charset"));

      // Shared script from the common fragment. launchUG opens the help URL, and showPopup appends
      // a page name to the popup base URL; both URLs are read from sb.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      // doSetAll and anySelected accept either a single control or a list of them, testing
      // opt.length == null to tell which one they were given.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Header fragment: a banner table whose menu row opens with a 1% begin image and closes with
      // a 1% fade image.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

// With a current action name in the session, the menu row splits into a 29% help cell and a 69%
// name cell, so 1+29+69+1 makes 100%. Without one, a single 98% help cell keeps the row at 100%.
if (session.getAttribute("CurAction.desc.name") != null)
{

      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed as HTML text, so it is escaped first; a null never reaches
      // here because of the branch test.
      out.print(escapeHtml(session.getAttribute("CurAction.desc.name")));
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
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n\n<TITLE>");
      out.print(sb.getString("smtpSetup.title"));
      // Page script. doSubmit stores the button name in smtpHidden, submits Cancel at once, and
      // submits Done only if doValidate and then checkMail both pass. checkLoginReqd enables the
      // login and password fields when the box is checked; when it is unchecked it empties and
      // disables them and grays their labels p1 and p2.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.smtpSetup.smtpHidden.value = \"\";\n}\n\nfunction checkLoginReqd()\n{\n   if (document.smtpSetup.loginReqd.checked)\n   {\n      document.smtpSetup.serverLogin.disabled = false;\n      document.smtpSetup.serverPwd.disabled = false;\n      document.smtpSetup.p1.style.color = \"black\";\n      document.smtpSetup.p2.style.color = \"black\";\n   }\n   else\n   {\n      document.smtpSetup.serverLogin.value = \"\";\n      document.smtpSetup.serverLogin.disabled = true;\n      document.smtpSetup.p1.style.color = \"gray\";\n\n      document.smtpSetup.serverPwd.disabled = true;\n      document.smtpSetup.serverPwd.value = \"\";\n      document.smtpSetup.p2.style.color = \"gray\";\n   }\n}\n\nfunction doSubmit(button)\n{\n   document.smtpSetup.smtpHidden.value = button;\n\n   if (button == \"Cancel\") \n   {\n      document.smtpSetup.submit();\n   }\n   else\n   {\n      if (doValidate())\n      {\n         if(checkMail())\n         {\n            document.smtpSetup.submit();\n         }\n      }\n   }\n");
      // checkMail accepts any from-address that contains at least one '@'. On failure it alerts
      // the email error text followed by the from-field label.
      out.write("\n}\n\nfunction checkMail()\n{\n   var mailReturn = true;\n\n   var control = document.smtpSetup.from;\n   var value = document.smtpSetup.from.value;\n\n   if(!email(value) )\n   {\n      mailReturn = false;\n   }\n\n   if(!mailReturn)\n   {\n      var errors = \"");
      out.print(sb.getString("smtp.error.email"));
      out.write("\\n\\n\" + \"    ");
      out.print(sb.getString("smtp.label.from.errorname"));
      // doValidate checks only when smtpHidden is empty or "Done". It collects the label of each
      // empty required field and focuses the first one found, while fields is still empty. Login
      // and password count as required only when loginReqd is checked.
      out.write("\\n\";;\n      alert(errors);\n   }\n\n   return mailReturn;\n\n}\n\nfunction email(string)\n{\n   var atRate = false;\n   for(i=0; i < string.length ; i++)\n   {\n      if(string.charAt(i)==\"@\" )\n      {\n         atRate = true;\n      }\n   }\n\n   if(!atRate)\n   {\n      return false;\n   }\n   else\n   {\n      return true;\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Done - Cancel doesn't really matter.\n   if ((document.smtpSetup.smtpHidden.value == \"\") ||\n       (document.smtpSetup.smtpHidden.value == \"Done\"))\n   {\n      var fields = \"\";\n\n      // Check for each required field, building a list of those that are empty.\n\n      var control = document.smtpSetup.smtpserver;\n      var value = document.smtpSetup.smtpserver.value;\n\n      if ((value == null) || (value == \"\"))\n      {\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print(sb.getString("smtp.label.smtpserver.errorname"));
      out.write("\\n\";\n         bReturn = false;\n      }\n\n      var control = document.smtpSetup.from;\n      var value = document.smtpSetup.from.value;\n      if ((value == null) || (value == \"\"))\n      {\n         if (fields == \"\") control.focus();\n         fields += \"    ");
      out.print(sb.getString("smtp.label.from.errorname"));
      out.write("\\n\";\n         bReturn = false;\n      }\n\n\n      if (document.smtpSetup.loginReqd.checked)\n      {\n         var control = document.smtpSetup.serverLogin;\n         var value = document.smtpSetup.serverLogin.value;\n\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
      out.print(sb.getString("smtp.label.login.errorname"));
      out.write("\\n\";\n            bReturn = false;\n         }\n\n         var control = document.smtpSetup.serverPwd;\n         var value = document.smtpSetup.serverPwd.value;\n\n         if ((value == null) || (value == \"\"))\n         {\n            if (fields == \"\") control.focus();\n            fields += \"    ");
      out.print(sb.getString("smtp.label.password.errorname"));
      out.write("\\n\";\n            bReturn = false;\n         }\n      }\n\n      if (!bReturn)\n      {\n         var errors = \"");
      out.print(sb.getString("smtp.error.header"));
      // The form's onSubmit covers submits that do not go through doSubmit, such as pressing
      // Enter; smtpHidden is then empty, so doValidate still checks. Calling form.submit() from
      // script does not fire onSubmit. clearHidden empties smtpHidden on load, so a value left
      // from earlier does not skip validation.
      out.write("\\n\\n\" + fields;\n         alert(errors);\n      }\n   }\n\n   return bReturn;\n}\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"smtpSetup\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"smtpHidden\" VALUE=\"\">\n      \n      \n");

         // The session attribute holds a key for sb. It is removed before printing, so the red
         // message shows on one rendering only.
         String popupError = (String)session.getAttribute("smtpSetup.mailValidation.error");
         if (popupError != null)
         {
            session.removeAttribute("smtpSetup.mailValidation.error");
         
      out.write("\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
      out.print(sb.getString(popupError));
      out.write("</FONT><P>\n");

         }
         
      // Left column of Done and Cancel buttons, each a link that calls doSubmit with its button
      // name; the right column holds the fields.
      out.write("\n\n      <TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n         <TR>\n            <TD WIDTH=\"15%\" VALIGN=\"top\">\n\n               <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\" WIDTH=\"70\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"Done\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("smtpSetup.done"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\" WIDTH=\"70\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("smtpSetup.cancel"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                   <TD BACKGROUND=\"../images/BlockBody.gif\">&nbsp;</TD>\n                   <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n                 </TR>\n               </TABLE>\n            </TD>\n\n            <TD WIDTH=\"85%\" VALIGN=\"top\">\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.header"));
      out.write("</FONT><P>\n               ");
      // Start of the inlined SMTP fragment, which relies on sb already being set at the top of the
      // method.
      out.write("<!--\r\nFile: smtp.jsp\r\n\r\nThis file is intended to be included from other .JSP files only.  It depends\r\nupon the StringBean (sb) already being initialized.\r\n\r\n-->\r\n\r\n<TABLE WIDTH=\"70%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\r\n   <TR>\r\n      <TD>\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.smtpserver"));
      out.write("</FONT><BR>\r\n         <NOBR>\r\n");

// A null or any other value than "modify" falls to the global attributes, since
// "modify".equals(null) is false. The same choice repeats for each of the four fields.
String wizardFunction = (String)session.getAttribute("Wizard.function");
String serverDefault = "";
String serverAttr;

if ("modify".equals(wizardFunction))
{
   serverAttr = (String)session.getAttribute("CurAction.smtpemail.smtpserver");
}
else
{
   serverAttr = (String)session.getAttribute("Global.smtpServer");
}

      // Only null counts as absent here, so an empty stored server still produces a VALUE
      // attribute, which is then empty.
      if ((serverAttr != null) )
      {
         
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"smtpserver\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // The stored value is passed through sb.getString. The result goes inside a double-quoted
      // attribute, so escapeHtml turns a quote into &quot; and the attribute is not cut short.
      out.print(escapeHtml(sb.getString(serverAttr)));
      out.write("\">\r\n");

      }
      else
      {

         
      out.write("\r\n               &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"smtpserver\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");

      }

      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.smtpserver.help"));
      out.write("</FONT>\r\n         </NOBR>\r\n         <P><P>\r\n\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.from"));
      out.write("</FONT><BR>\r\n         <NOBR>\r\n");

String fromDefault = "";
String fromAttr;

if ("modify".equals(wizardFunction))
{
   fromAttr = (String)session.getAttribute("CurAction.smtpemail.from");
}
else
{
   fromAttr = (String)session.getAttribute("Global.smtpFrom");
}

      // Same rule as the server field: a null attribute gives an input with no VALUE, and anything
      // else is looked up, escaped and prefilled.
      if ((fromAttr != null) )
      {
         
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"from\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      out.print(escapeHtml(sb.getString(fromAttr)));
      out.write("\">\r\n");

      }
      else
      {

         
      out.write("\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"from\" SIZE=\"30\" MAXLENGTH=\"80\">\r\n");

      }

      out.write("\r\n         </NOBR>\r\n         <BR>\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("smtp.label.from.help"));
      out.write("</FONT>\r\n         </NOBR>\r\n \r\n         <P><P>\r\n         <P><P>\r\n\r\n         <NOBR>\r\n");

String loginDefault = "";
String loginAttr;

if ("modify".equals(wizardFunction))
{
   loginAttr = (String)session.getAttribute("CurAction.smtpemail.serverLogin");
}
else
{
   loginAttr = (String)session.getAttribute("Global.smtpServerLogin");
}

      // Unlike server and from, an empty login also counts as absent here. The checkbox starts
      // checked only when a non-empty login is stored.
      if ((loginAttr != null) && !"".equals(loginAttr))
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

// Repeats the checkbox test, so at load the login label color and the field's enabled state match
// what checkLoginReqd would set for that checkbox state.
if ((loginAttr != null) && !"".equals(loginAttr))
{

      out.write("\r\n\r\n         <input id=p1 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: black; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.login"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"serverLogin\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // The login value goes through the same lookup and escaping as the other prefilled inputs.
      out.print(escapeHtml(sb.getString(loginAttr)));
      out.write("\">\r\n");

}
else
{

      out.write("\r\n         <input id=p1 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: gray;  font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.login"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"text\" NAME=\"serverLogin\" SIZE=\"30\" MAXLENGTH=\"80\" DISABLED>\r\n");

}

      out.write("\r\n         </NOBR>\r\n         </p>\r\n \r\n         <P><P>\r\n\r\n");

String passwordDefault = "";
String passwordAttr;

if ("modify".equals(wizardFunction))
{
   passwordAttr = (String)session.getAttribute("CurAction.smtpemail.serverPwd");
}
else
{
   passwordAttr = (String)session.getAttribute("Global.smtpServerPwd");
}

      // The password block tests only the stored password. A non-empty one gives a black label and
      // an enabled field; a missing or empty one renders the field DISABLED with a gray label.
      if ((passwordAttr != null) && !"".equals(passwordAttr))
      {
         
      out.write("\r\n         <input id=p2 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: black; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.password"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"serverPwd\" SIZE=\"30\" MAXLENGTH=\"80\" VALUE=\"");
      // A stored password stays out of the page: the mask stands for it in the password-type input.
      out.print(Servlet.Action.PASSWORD_MASK);
      out.write("\">\r\n");

      }
      else
      {
         
      out.write("\r\n         <input id=p2 size=100 style=\"BORDER-BOTTOM-STYLE: none; BORDER-LEFT-STYLE:\r\n         none; BORDER-RIGHT-STYLE:   none; BORDER-TOP-STYLE: none; COLOR: gray; font-size:13pt\" readonly\r\n         value=\"");
      out.print(sb.getString("smtp.label.password"));
      out.write("\">\r\n         <NOBR>\r\n            &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=\"password\" NAME=\"serverPwd\" SIZE=\"30\" MAXLENGTH=\"80\" DISABLED>\r\n");

      }

      // Closes the fragment's table, cell and row that were opened before the server field.
      out.write("\r\n         </NOBR>\r\n         </p>\r\n         \r\n         <br>\r\n      </TD>\r\n   </TR>\r\n</TABLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // Closes the outer right-hand cell, the layout table, the form, the body and the document
      // opened earlier.
      out.write("\n            </TD>\n         </TR>\n      </TABLE>\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException marks a page that stopped on purpose, so it bypasses error handling; any
      // other Throwable goes on to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Output still in the buffer is discarded, so that only error-page output follows what has
        // already been flushed. A zero-size buffer has nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // handlePageException dispatches to exception.jsp, named when the page context was
        // created; if the failure came before the context existed, nothing is reported here.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success, on error and on skip, handing the page context back to the factory. The
      // null check covers a failure before getDefaultFactory returned.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
