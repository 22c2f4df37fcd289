/*
 * Renders an HTML wizard page on which the user picks a command type from a four-row list, inside
 * a form posted to the messenger servlet. _jspService does all the work in one pass. It takes a
 * localized string bean from the session, or builds one for the request locale. It writes the
 * shared script and header markup, then reads the session attributes CurAction.cmdtype,
 * CurAction.events.EventType, CurAction.desc.name and cmdtype.error to decide which options, title
 * and error line appear. Visible labels come from the bean by key, and the option values posted
 * back are those keys rather than display text.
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

/**
 * Each request runs _jspService on this one shared instance; the sb field and the static
 * dependency list are the only state kept at instance or class level.
 */
public final class wizCmdType_jsp extends HttpJspBase implements JspSourceDependent {


 /**
  * An instance field, so it is shared by every request this page instance serves. _jspService uses
  * a local variable of the same name, so each request keeps its own bean.
  */
 StringBean sb;

 /**
  * Lists the two included pages whose markup is written inline below; getDependants hands this
  * list to the JSP runtime so it can tell when those pages change.
  */
 private static List _jspx_dependants;

 static {
  // Capacity two matches the two add calls that follow, and the list is filled once, when the
  // class loads.
  _jspx_dependants = new ArrayList(2);
  _jspx_dependants.add("/commoncode.jsp");
  _jspx_dependants.add("/header.jsp");
 }

 public Object getDependants() {
  // Returns the shared static list itself, so every caller sees the same two paths.
  return _jspx_dependants;
 }

 /**
  * Replaces the five HTML-significant characters with entities and copies the rest unchanged, e.g.
  * "A&B <x>" becomes "A&amp;B &lt;x&gt;". The builder starts at the input length and grows as
  * entities lengthen the text. A null argument fails on s.length(), so the caller passes a
  * String.valueOf result.
  */
 private static String escapeHtml(String s) {
  StringBuilder b = new StringBuilder(s.length());
  for (int i = 0; i < s.length(); i++) {
   char c = s.charAt(i);
   switch (c) {
    case '&': b.append("&amp;"); break;
    case '<': b.append("&lt;"); break;
    case '>': b.append("&gt;"); break;
    case '"': b.append("&quot;"); break;
    case '\'': b.append("&#39;"); break;
    default: b.append(c);
   }
  }
  return b.toString();
 }

 /**
  * Writes the page top to bottom in a single pass; the order matters because the charset-bearing
  * content type must be set before the buffered output is first flushed.
  */
 public void _jspService(HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException {

  JspFactory _jspxFactory = null;
  wizCmdType_jsp _jspx_page = this;
  JspWriter out = null;
  PageContext pageContext = null;

  try {
   _jspxFactory = JspFactory.getDefaultFactory();
   // Plain text/html for now; the later setContentType call replaces it once the string bean can
   // supply the charset.
   response.setContentType("text/html");
   // Arguments: error page exception.jsp, a session is required, an 8192-character buffer, and
   // automatic flushing when it fills. The buffer lets the content type still change after the
   // header text has been written.
   pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
   pageContext.getServletContext();
   pageContext.getServletConfig();
   // Since a session was requested above, the page context gets or creates one, and every
   // attribute lookup below relies on it.
   HttpSession session = pageContext.getSession();
   out = pageContext.getOut();
      out.write("<!--\nFile: wizCmdType.jsp\n\nCopyright (c) 1999 Example Company\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

// Reuse the session's string bean, or fall back to one for the request locale
StringBean sb = (StringBean) session.getAttribute("StringBean");
// A bean built here is not stored in the session, so each request that lacks one builds its own
// for its locale.
if (sb == null)
{
   sb = new StringBean(request.getLocale());
}

      out.write("\r\n\r\n");
 
// Takes effect only while the response is uncommitted; the text written so far is still held in
// the page buffer, so the header can still change.
response.setContentType("text/html; charset=" + sb.getString("charset"));

      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      // Client helpers shared by wizard pages: doSetAll and anySelected treat a lone checkbox,
      // which has no length, apart from a group, and doSetAll alerts sMsg when the group is
      // missing.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      // checkNumeric and isNumeric accept only the ten ASCII digits, so an empty value passes
      // while a sign or decimal point fails.
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");

      out.write("\r\n\r\n");
      out.write('\n');
      // Header table: a logo cell, then a menu row whose middle cells depend on whether the
      // session names a current action.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Company\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
// With a name, the row splits into a 29% help link and a 69% centred title; without one, a single
// 98% help cell fills it, so both layouts add up to 100% with the two 1% end images.
if (session.getAttribute("CurAction.desc.name") != null)
{

      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // print writes the attribute's toString() into the HTML with markup characters escaped.
      out.print( escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))) );
      out.write("</B></FONT></TD>\r\n");
} else
{

      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
}

      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");

      out.write("\r\n\r\n");

      // The META tag repeats the charset just set on the response header.
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      // doSubmit writes the clicked button's name (Back, Next or Cancel) into CmdTypeHidden and
      // submits when doValidate allows, which it always does; clearHidden empties that field on
      // each load, and the form's onSubmit calls doValidate without using its result.
      out.write("\">\n\n<script language=\"JavaScript\">\n\nfunction clearHidden()\n{\n   document.CommandType.CmdTypeHidden.value = \"\";\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   return bReturn;\n}\n\nfunction doSubmit(button)\n{\n   document.CommandType.CmdTypeHidden.value = button;\n\n   if (doValidate())\n   {\n      document.CommandType.submit();\n   }\n}\n\n</script>\n\n<TITLE>");
      out.print( sb.getString("wizcmdtype.title") );
      out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=\"clearHidden()\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"CommandType\", METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"CmdTypeHidden\" VALUE=\"\">\n\n");

// The session holds a bean key rather than message text; the red line shows that key's localized
// string and is left out when the attribute is absent.
String cmdTypeError = (String) session.getAttribute("cmdtype.error");
if (cmdTypeError != null)
{

      out.write("\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
      out.print( sb.getString(cmdTypeError) );
      out.write("</FONT><P>\n");

}

      // Upper Back/Next/Cancel row; the images are named wizBack, wizNext and wizCancel so the
      // rollover handlers can swap them by name, while the lower row adds a 2 suffix to keep the
      // two sets apart.
      out.write("\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.CommandType.wizBack)' onMouseOut='backOut(document.CommandType.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.CommandType.wizNext)' onMouseOut='nextOut(document.CommandType.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.CommandType.wizCancel)' onMouseOut='cancelOut(document.CommandType.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizcmdtype.header") );
      // SIZE 4 shows four rows, the most options this list can hold.
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_command.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P>\n\n               <SELECT NAME=\"Command\" SIZE=\"4\">\n");

// The stored command type is compared against the same bean keys that serve as option values, so
// selection is decided by exact key match.
String curCmdType = (String) session.getAttribute("CurAction.cmdtype");
String eventType = (String) session.getAttribute("CurAction.events.EventType");

// SMTP e-mail is selected by default when no command type is set yet
if ((curCmdType == null) || (curCmdType.equals("wizcmdtype.command.smtpemail")))
{

      // Null and the SMTP key both mark this option selected, so a first visit shows SMTP chosen;
      // a value matching none of the four keys leaves no option selected.
      out.write("\n                  <OPTION SELECTED VALUE=\"wizcmdtype.command.smtpemail\">");
      out.print( sb.getString("wizcmdtype.command.smtpemail") );
      out.write('\n');

} else
{

      out.write("\n                  <OPTION VALUE=\"wizcmdtype.command.smtpemail\">");
      out.print( sb.getString("wizcmdtype.command.smtpemail") );
      out.write('\n');

}
// This and the following options are selected only on an exact, case-sensitive match, and null
// never matches.
if ((curCmdType != null) && (curCmdType.equals("wizcmdtype.command.rexec")))
{

      out.write("\n                  <OPTION SELECTED VALUE=\"wizcmdtype.command.rexec\">");
      out.print( sb.getString("wizcmdtype.command.rexec") );
      out.write('\n');

} else
{

      out.write("\n                  <OPTION VALUE=\"wizcmdtype.command.rexec\">");
      out.print( sb.getString("wizcmdtype.command.rexec") );
      out.write('\n');

}
if ((curCmdType != null) && (curCmdType.equals("wizcmdtype.command.execonserver")))
{

      out.write("\n                  <OPTION SELECTED VALUE=\"wizcmdtype.command.execonserver\">");
      out.print( sb.getString("wizcmdtype.command.execonserver") );
      out.write('\n');

} else
{

      out.write("\n                  <OPTION VALUE=\"wizcmdtype.command.execonserver\">");
      out.print( sb.getString("wizcmdtype.command.execonserver") );
      out.write('\n');

}
// The Tivoli option is only offered for printer DSA events
if ((curCmdType != null) && (curCmdType.equals("wizcmdtype.command.tivoli")) && (eventType.equals("PrinterDSA")))
{

      // Selected only when the key matches and eventType is PrinterDSA; otherwise the next branch
      // decides whether the option appears unselected.
      out.write("\n                  <OPTION SELECTED VALUE=\"wizcmdtype.command.tivoli\">");
      out.print( sb.getString("wizcmdtype.command.tivoli") );
      out.write('\n');

} else if (eventType.equals("PrinterDSA"))
{

      // Reached when the event type is PrinterDSA but another command is current; for any other
      // event type no such option is written and the list holds three entries.
      out.write("\n                  <OPTION VALUE=\"wizcmdtype.command.tivoli\">");
      out.print( sb.getString("wizcmdtype.command.tivoli") );
      out.write('\n');

}

      // Lower button row, submitting through the same doSubmit as the upper one.
      out.write("\n\n               </SELECT><P>\n\n            </TD>\n         </TR>\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.CommandType.wizBack2)' onMouseOut='backOut(document.CommandType.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.CommandType.wizNext2)' onMouseOut='nextOut(document.CommandType.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.CommandType.wizCancel2)' onMouseOut='cancelOut(document.CommandType.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
  } catch (Throwable t) {
   // SkipPageException marks a page that was ended on purpose, so it is swallowed without reaching
   // the error page.
   if (!(t instanceof SkipPageException)) {
    // Drops unflushed page text so the error page does not follow half a wizard page; text already
    // flushed cannot be recalled.
    if (out != null && out.getBufferSize() != 0)
     out.clearBuffer();
    // Forwards to exception.jsp, set as the error page above; if the failure came before the page
    // context existed, there is nothing to forward through and nothing further happens.
    if (pageContext != null) pageContext.handlePageException(t);
   }
  } finally {
   // Runs on success and failure alike, returning the page context to the factory; a null context
   // is passed when getPageContext itself failed.
   if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
 }
}
