/*
 * Renders one step of a wizard as an HTML form that collects a required name plus an optional
 * description and notes, and posts them to ../servlet/messenger. Each request reads a StringBean
 * from the session, or builds one from the request locale, and takes all visible text and the page
 * charset from it. Previously entered values come back from the session attributes
 * CurAction.desc.name, CurAction.desc.desc and CurAction.desc.notes and are HTML-escaped before
 * being written. Emitted browser scripts record which button was pressed in the hidden DescrHidden
 * field and validate the fields before submitting. The session value cookie.skipWizPre decides
 * whether the button bars at the top and bottom include Back.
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

public final class wizDesc_jsp extends HttpJspBase
    implements JspSourceDependent {

  StringBean sb;


  /**
   * Includes Dependencies
   **/

    private static List _jspx_dependants;
    static {
        // Capacity 2 matches the two included pages added below, commoncode.jsp and header.jsp.
        _jspx_dependants = new ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }
    /**
     * Returns the shared static list itself, so the Jasper runtime can tell when either included
     * page changes.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

  /**
   * Escapes the five HTML-special characters so session values can go inside a double-quoted
   * attribute or a TEXTAREA body without ending it early. For example, a<"b" becomes
   * a&lt;&quot;b&quot;. A null argument becomes the text "null" through String.valueOf, so every
   * caller checks the attribute for null first and writes an empty field instead.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    // The input length is only the starting capacity; the buffer grows when entities lengthen the
    // text.
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Each special character expands to its entity, so "Tom & 'Jo'" becomes "Tom &amp;
      // &#39;Jo&#39;".
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        // Every other character, including non-ASCII text, is copied unchanged.
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes the whole page for one request in a fixed order: page context and session, StringBean,
   * final content type, the help scripts and header, then the form. Any error goes to the catch
   * block below.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory factory = null;
    JspWriter out = null;
    PageContext pageContext = null;
    HttpSession session;
    try {
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments: error page exception.jsp, session required, an 8192-byte output buffer, and
      // auto-flush. Because of the buffer, the content type can still be changed at the later
      // setContentType call, since far less than 8192 bytes have been written by then.
      pageContext = factory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // A session was requested from the page context, so a session is present here, and the
      // attribute reads below rely on that.
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\nFile: wizDesc.jsp\n\nCopyright (c) 1999 Example Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n");
      out.write("<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

  // create the StringBean for static text
  StringBean sb = (StringBean) session.getAttribute("StringBean");
  if (sb == null)
  {
     // its not been set up, do so here
     sb = new StringBean(request.getLocale());
  }


      out.write("\r\n\r\n");

   // Set content type (charset) after StringBean has been instantiated
   response.setContentType("text/html; charset=" + sb.getString("charset"));


      out.write("\r\n\r\n");
      out.write("<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      // The help URL is printed inside single quotes in the script, so launchUG opens it in a
      // window named UserGuide.
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      // anySelected also handles a single checkbox: its length is null, so the loop does nothing
      // and its checked flag is used instead. An absent option list yields false.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      // checkNumeric and isNumeric accept an empty value, because the digit loop never runs. trim
      // removes only the space character, not tabs.
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Header table. The help link and the current item name follow in the cells written below.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
  // The widths always sum to 100%: with a stored name the cells are 1 + 29 (help) + 69 (name) + 1;
  // without one they are 1 + 98 (help) + 1.
  if (session.getAttribute("CurAction.desc.name") != null)
  {

      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The name is user-entered text from the session, so it is escaped before it becomes cell
      // content.
      out.print( escapeHtml(session.getAttribute("CurAction.desc.name")) );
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
      // The META charset repeats the charset put into the response header, so both agree.
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("wizdesc.title"));
      // doSubmit stores the button label, then submits only if doValidate passes. clearHidden
      // empties the field on load, so a submit by the Enter key reaches onSubmit with "" and is
      // validated like Next. Back and Cancel skip every check.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.descriptive.DescrHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.descriptive.DescrHidden.value = button;\n\n   if (doValidate())\n   {\n      document.descriptive.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.descriptive.DescrHidden.value == \"\") ||\n       (document.descriptive.DescrHidden.value == \"Next\"))\n   {\n      var control = document.descriptive.name;\n      var name = document.descriptive.name.value;\n\n      if ((name == null) || (name == \"\"))\n      {\n         // The user MUST pick a name\n         alert('");
      out.print( sb.getString("wizdesc.name.error.empty"));
      // Checks stop at the first failure, in this order: empty name, then a double quote or
      // backslash, then a name of only spaces and tabs, then description length, then notes
      // length. For example, a"b gets the invalid-characters message and "  \t" gets the
      // all-spaces message.
      out.write("');\n         bReturn = false;\n      }\n      else\n      {\n         // Don't allow any double-quotes or backslashes\n         var bHasBadChars = false;\n         var bHasNonSpace = false;\n         for (var i = 0; i < name.length; i++)\n         {\n            if ((name.charAt(i) == '\"') || (name.charAt(i) == '\\\\'))\n            {\n               bHasBadChars = true;\n               break;\n            }\n            if ((name.charAt(i) != ' ') && (name.charAt(i) != '\\t'))\n            {\n               bHasNonSpace = true;\n            }\n         }\n\n         if (bHasBadChars)\n         {\n            alert('");
      out.print( sb.getString("wizdesc.name.error.invalidchars"));
      out.write("');\n            control.focus();\n            bReturn = false;\n         }\n         else if (!bHasNonSpace)\n         {\n            alert('");
      out.print( sb.getString("wizdesc.name.error.allspaces"));
      // checkLength fails only when the length is greater than 255, so 255 characters pass and 256
      // fail. Focus moves to the field that failed.
      out.write("');\n            control.focus();\n            bReturn = false;\n         }\n         else\n         {\n            // Check lengths\n            control = document.descriptive.description;\n            value = document.descriptive.description.value;\n            bReturn = checkLength(value, 255, \"");
      out.print( sb.getString("wizcmdline.error.params.toolong"));
      out.write("\")\n            if (!bReturn)\n            {\n               control.focus();\n            }\n            else\n            {\n               control = document.descriptive.notes;\n               value = document.descriptive.notes.value;\n               bReturn = checkLength(value, 255, \"");
      out.print( sb.getString("wizcmdline.error.params.toolong"));
      out.write("\")\n               if (!bReturn)\n               {\n                  control.focus();\n               }\n            }\n         }\n      }\n   }\n\n   return bReturn;\n}\n\n</SCRIPT>\n\n</HEAD>\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"descriptive\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"DescrHidden\" VALUE=\"\">\n\n");

         // when the intro page is skipped there is no page to go back to
         String skip = (String)session.getAttribute("cookie.skipWizPre");
         // Back is hidden for any non-null value except exactly "false", which is case-sensitive.
         // So "true" or "FALSE" hides Back, while null or "false" shows it.
         if ((skip != null) && (!skip.equals("false")) )
   {

      // WizSpacer2 stands where the Back button sits in the other branch. The mouse-over handlers
      // swap the images named wizNext and wizCancel.
      out.write("\n         <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\" ><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.descriptive.wizNext)' onMouseOut='nextOut(document.descriptive.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.descriptive.wizCancel)' onMouseOut='cancelOut(document.descriptive.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");

   }
   else
   {

      // Back submits with DescrHidden set to "Back", which doValidate lets through without
      // checking fields.
      out.write("\n         <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.descriptive.wizBack)' onMouseOut='backOut(document.descriptive.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.descriptive.wizNext)' onMouseOut='nextOut(document.descriptive.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.descriptive.wizCancel)' onMouseOut='cancelOut(document.descriptive.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");

   }

      out.write("\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.header"));
      out.write("</FONT>\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.name"));
      out.write(' ');
      out.print( sb.getString("wizard.required"));
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_name.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n                  <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.namehelp"));
      out.write("</FONT>\n");

      // With no stored name the field starts empty. MAXLENGTH 80 caps what the browser lets the
      // user type.
      if (session.getAttribute("CurAction.desc.name") == null)
      {

      out.write("\n                  <DD><INPUT TYPE=\"text\" NAME=\"name\" SIZE=\"80\" MAXLENGTH=\"80\"><P>\n");

      }
      else
      {

      out.write("\n                  <DD><INPUT TYPE=\"text\" NAME=\"name\" SIZE=\"80\" MAXLENGTH=\"80\" VALUE=\"");
      // Escaping keeps a stored double quote from ending the VALUE attribute early.
      out.print( escapeHtml(session.getAttribute("CurAction.desc.name")) );
      out.write("\"><P>\n");

      }

      out.write("\n\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.description"));
      out.write(' ');
      out.print( sb.getString("wizard.optional"));
      out.write("</FONT>\n                  <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.descriptionhelp"));
      out.write("</FONT>\n");

      // The key handler does not return checkLength's result, so an over-long text only raises an
      // alert and the key still goes in. The hard limit is applied at submit.
      if (session.getAttribute("CurAction.desc.desc") == null)
      {

      out.write("\n                  <DD><TEXTAREA NAME=\"description\" ROWS=\"2\" COLS=\"80\" onKeyPress='checkLength(this.value, 255, \"");
      out.print(sb.getString("wizdesc.error.text.toolong"));
      out.write("\")'></textarea><P>\n");

      }
      else
      {

      out.write("\n                  <DD><TEXTAREA NAME=\"description\" ROWS=\"2\" COLS=\"80\" onKeyPress='checkLength(this.value, 255, \"");
      out.print(sb.getString("wizdesc.error.text.toolong"));
      out.write("\")'>");
      // Escaping keeps stored text such as </textarea> from closing the element early.
      out.print(escapeHtml(session.getAttribute("CurAction.desc.desc")));
      out.write("</textarea><P>\n");

      }

      out.write("\n\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.notes"));
      out.write(' ');
      out.print( sb.getString("wizard.optional"));
      out.write("</FONT>\n                  <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdesc.noteshelp"));
      out.write("</FONT>\n");

      // The notes field follows the same empty-or-prefilled rule and the same 255-character check
      // as the description.
      if (session.getAttribute("CurAction.desc.notes") == null)
      {

      out.write("\n                  <DD><TEXTAREA NAME=\"notes\" ROWS=\"2\" COLS=\"80\" onKeyPress='checkLength(this.value, 255, \"");
      out.print(sb.getString("wizdesc.error.text.toolong"));
      out.write("\")'></textarea><P>\n");

      }
      else
      {

      out.write("\n                  <DD><TEXTAREA NAME=\"notes\" ROWS=\"2\" COLS=\"80\" onKeyPress='checkLength(this.value, 255, \"");
      out.print(sb.getString("wizdesc.error.text.toolong"));
      out.write("\")'>");
      out.print(escapeHtml(session.getAttribute("CurAction.desc.notes")) );
      out.write("</textarea><P>\n");

      }

      out.write("\n               </DL>\n            </TD>\n         </TR>\n      </TABLE>\n\n");

         // Same condition as the top bar, so both bars show the same buttons.
         if ((skip != null) && (!skip.equals("false")) )
   {

      // The images here carry a 2 suffix, so the mouse-over handlers swap this bar's images rather
      // than those in the top bar.
      out.write("\n         <IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer2.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.descriptive.wizNext2)' onMouseOut='nextOut(document.descriptive.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.descriptive.wizCancel2)' onMouseOut='cancelOut(document.descriptive.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");

   }
   else
   {

      out.write("\n         <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.descriptive.wizBack2)' onMouseOut='backOut(document.descriptive.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.descriptive.wizNext2)' onMouseOut='nextOut(document.descriptive.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.descriptive.wizCancel2)' onMouseOut='cancelOut(document.descriptive.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");

   }

      // Ends the form and the document. Nothing is flushed explicitly here.
      out.write("\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');

    }
    catch (Throwable e) {
      // SkipPageException ends the page without handling. Any other error discards the unflushed
      // buffer, when one exists, so partial page output is not mixed with the error page.
      // handlePageException then forwards to exception.jsp.
      if (!(e instanceof SkipPageException)) {
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
      }
    }
    finally {
      // Runs after success and after failure alike, returning the page context to the factory that
      // issued it.
      if (factory != null) factory.releasePageContext(pageContext);
    }
  }
}
