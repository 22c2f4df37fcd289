/*
 * Renders the wizard step where the user enters or changes a name, writing a complete HTML page
 * with a help header, a form with Back, Next and Cancel buttons, and browser-side checks on the
 * typed name. _jspService takes a page context with a session, finds the StringBean for localized
 * text, and prints each label, message and URL between fixed blocks of markup. The same session
 * attribute, CurAction.desc.name, is read in two places: it changes the header layout, and it
 * fills the text box when present. Both reads go through escapeHtml. The form posts to the
 * messenger servlet with a hidden field naming the pressed button.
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

public final class wizChangeName_jsp
    extends HttpJspBase
	implements JspSourceDependent {

    /**
     * This is an instance field of a servlet that may serve several requests at once, so
     * _jspService keeps its bean in a local variable of the same name instead.
     */
    StringBean sb;
    /**
     * Paths of the two pages included into this one, built once per class and shared by every
     * instance.
     */
    private static List _jspx_dependants;

    static {
        // The capacity of 2 matches the two entries added below; the list grows anyway if more are
        // added.
        _jspx_dependants = new ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Hands the JSP runtime the same static list each time, so it can tell which included pages
     * this servlet depends on.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Escapes the five characters that can end HTML text or a quoted attribute. For example, a"b<c
     * becomes a&quot;b&lt;c. A null value prints as the text "null", since String.valueOf turns
     * null into that string.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder buf = new StringBuilder(s.length());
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

        // Every page object starts as null so the catch and finally blocks can test which ones
        // were obtained before a failure.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // Asks for a page context with exception.jsp as the error page, a session, an
            // 8192-character output buffer and auto-flush. Because a session is requested, the
            // session used below is not null.
            pageContext = _jspxFactory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            // Fixed page text up to the HEAD tag, then the opening text of the commoncode include.
            out.write("<!--\nFile: wizChangeName.jsp\n\nCopyright (c) 2000 Sample Devices Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
            out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
            out.write("\r\n\r\n");
            // Reuse the session's string bean, or create one for the request locale
            StringBean sb = (StringBean) session.getAttribute("StringBean");
            if (sb == null) {
                sb = new StringBean(request.getLocale());
            }
            out.write("\r\n\r\n");
            // Replaces the plain text/html type set earlier with one whose charset is read from
            // the bean's "charset" entry. The same entry is written again into the META tag
            // further down.
            response.setContentType("text/html; charset=" + sb.getString("charset"));
            // Shared browser helpers: the help link opens the URL taken from the bean, popups
            // append a name to a base URL from the bean, and the rest toggle checkboxes, test
            // lengths and digits, trim spaces and swap wizard button images on rollover.
            out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
            out.print(sb.getString("do_not_translate.url.help"));
            out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
            out.print(sb.getString("do_not_translate.url.popup.base"));
            out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
            out.write("\r\n\r\n");
out.write('\n');
// Start of the header include: a logo cell, then a menu bar whose middle cells depend on the
// session attribute checked next.
out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
// With a current name set, the menu row splits into 1% + 29% help link + 69% name + 1% = 100%.
// Without it, the row is 1% + 98% help link + 1%, so both layouts fill the full width.
if (session.getAttribute("CurAction.desc.name") != null) {
out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
out.print(sb.getString("main.button.help"));
out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
// The name is session data that can come from the user's own input, so it is escaped before it
// goes into the cell text.
out.print(escapeHtml(session.getAttribute("CurAction.desc.name")));
out.write("</B></FONT></TD>\r\n");
} else {
out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
out.print(sb.getString("main.button.help"));
out.write("</B></NOBR></FONT></A></TD>\r\n");
}
out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
            out.write("\r\n\r\n");
// The META charset and the title both come from the bean, so they follow the locale it was built
// for.
out.write("\n<META content=\"text/html; charset=");
out.print(sb.getString("charset"));
out.write("\">\n\n<TITLE>");
out.print(sb.getString("wizchangename.title"));
// doSubmit stores the button label in the hidden field and submits only if doValidate passes.
// doValidate checks only when that label is Next, rejecting an empty name, a name with a double
// quote or a backslash, and a name made only of spaces and tabs. Each alert text comes from the
// bean.
out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n   function clearHidden()\n   {\n      document.ChangeName.ChangeNameHidden.value = \"\";\n   }\n\n   function doSubmit(button)\n   {\n      document.ChangeName.ChangeNameHidden.value = button;\n\n      if (doValidate(document.ChangeName.name, document.ChangeName.name.value))\n      {\n         document.ChangeName.submit();\n      }\n   }\n\n   function doValidate(control, name)\n   {\n      var bReturn = true;\n\n      // Only validate on Next - Cancel and Back don't really matter.\n      if (document.ChangeName.ChangeNameHidden.value == \"Next\")\n      {\n         if ((name == null) || (name == \"\"))\n         {\n            // The user MUST pick a name\n            alert('");
out.print(sb.getString("wizdesc.name.error.empty"));
// The Java literal '\\\\' writes two backslash characters into the script, which the browser reads
// as a single backslash character to compare against.
out.write("');\n            control.focus();\n            bReturn = false;\n         }\n         else\n         {\n            // Don't allow any double-quotes or backslashes\n            var bHasBadChars = false;\n            var bHasNonSpace = false;\n            for (var i = 0; i < name.length; i++)\n            {\n               if ((name.charAt(i) == '\"') || (name.charAt(i) == '\\\\'))\n               {\n                  bHasBadChars = true;\n                  break;\n               }\n               if ((name.charAt(i) != ' ') && (name.charAt(i) != '\\t'))\n               {\n                  bHasNonSpace = true;\n               }\n            }\n\n            if (bHasBadChars)\n            {\n               alert('");
out.print(sb.getString("wizdesc.name.error.invalidchars"));
out.write("');\n               control.focus();\n               bReturn = false;\n            }\n            else if (!bHasNonSpace)\n            {\n               alert('");
out.print(sb.getString("wizdesc.name.error.allspaces"));
// clearHidden runs on load so a stale button label does not survive a reload or a return to this
// page. The posted ChangeNameHidden value (Back, Next or Cancel) tells the receiving servlet which
// button was used.
out.write("');\n               control.focus();\n               bReturn = false;\n            }\n         }\n      }\n\n      return bReturn;\n   }\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"ChangeName\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='doValidate(document.ChangeName.name, document.ChangeName.name.value)'>\n      <INPUT TYPE=\"hidden\" NAME=\"ChangeNameHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.ChangeName.wizBack)' onMouseOut='backOut(document.ChangeName.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
out.print(sb.getString("wizshare.buttons.back"));
// Each button image has its own NAME, so the rollover helpers swap only the image of the link
// under the pointer.
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.ChangeName.wizNext)' onMouseOut='nextOut(document.ChangeName.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
out.print(sb.getString("wizshare.buttons.next"));
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.ChangeName.wizCancel)' onMouseOut='cancelOut(document.ChangeName.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
out.print(sb.getString("wizshare.buttons.cancel"));
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print(sb.getString("wizchangename.header"));
out.write("</FONT>\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print(sb.getString("wizdesc.name"));
out.write("</FONT>\n                  <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print(sb.getString("wizdesc.namehelp"));
out.write("</FONT>\n");
// The text box is left empty when no name is stored. Otherwise the stored name is pre-filled.
// Either way MAXLENGTH caps input at 80 characters.
if (session.getAttribute("CurAction.desc.name") == null) {
out.write("\n                  <DD><INPUT TYPE=\"text\" NAME=\"name\" SIZE=\"80\" MAXLENGTH=\"80\"><P>\n");
} else {
out.write("\n                  <DD><INPUT TYPE=\"text\" NAME=\"name\" SIZE=\"80\" MAXLENGTH=\"80\" VALUE=\"");
// Escaping keeps the value inside its double-quoted attribute. For example, the name Say "hi" is
// written as VALUE="Say &quot;hi&quot;", so the quote cannot close the attribute early.
out.print(escapeHtml(session.getAttribute("CurAction.desc.name")));
out.write("\"><P>\n");
}
// The lower button row repeats the upper one but uses the names wizBack2, wizNext2 and wizCancel2,
// so its rollovers do not change the upper row's images.
out.write("\n               </DL>\n            </TD>\n         </TR>\n\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.ChangeName.wizBack2)' onMouseOut='backOut(document.ChangeName.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
out.print(sb.getString("wizshare.buttons.back"));
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.ChangeName.wizNext2)' onMouseOut='nextOut(document.ChangeName.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
out.print(sb.getString("wizshare.buttons.next"));
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.ChangeName.wizCancel2)' onMouseOut='cancelOut(document.ChangeName.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
out.print(sb.getString("wizshare.buttons.cancel"));
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
out.write('\n');
out.write('\n');
        } catch (Throwable t) {
            // SkipPageException only signals that the rest of the page should be skipped, so it is
            // not passed to the error page.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                // Clearing drops buffered page text so the error page output is not mixed into it.
                // Text already flushed by auto-flush has been sent and cannot be cleared, and a
                // zero-size buffer has nothing to clear.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                // With exception.jsp given as the error page, handlePageException sends the
                // failure there. The null check covers a failure before getPageContext returned.
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Releasing the page context returns it to the factory even when rendering failed. It
            // is skipped only when the factory itself was never obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
