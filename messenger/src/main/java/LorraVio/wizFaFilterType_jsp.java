/*
 * Renders one step of a wizard as an HTML form for choosing a filter type, pre-selecting each
 * control from values saved in the HTTP session and taking the visible text from a localized
 * string bean. All the work happens in _jspService, in one pass. It sets up the page context, then
 * loads or creates the bean. Next it writes the shared script and header markup, then the form,
 * whose radio buttons, checkboxes, delay field and unit list follow session attributes named
 * "CurAction.filtertype...". The form posts to the messenger servlet with a hidden field naming
 * the button pressed, while getDependants reports the two included page paths.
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
 * The container calls _jspService for every request, and JspSourceDependent lets it ask
 * getDependants for the pages whose text is written into this one.
 */
public final class wizFaFilterType_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * This field is shared by all requests served by the same instance, so each request keeps
     * its own bean in a local variable instead.
     */
    StringBean sb;
    /**
     * Holds the paths of the two included pages whose markup is written inline below; it is filled
     * once when the class loads.
     */
    private static List _jspx_dependants;

    static {
        // The initial capacity of 2 matches the exact number of paths added next.
        _jspx_dependants = new ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the static list itself rather than a copy, so every instance reports the same two
     * paths.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Escapes the five characters that can end an HTML text run or a quoted attribute; for example
     * "5\"x" becomes "5&quot;x". The argument must not be null, because its length is read first.
     */
    private static String htmlEscape(String s) {
        // The buffer starts at the input length and grows as needed, since each escaped character
        // takes four to six characters in the output.
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                // Escaping the apostrophe as well means the result cannot end a single-quoted
                // attribute either, not only a double-quoted one.
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        // Everything starts as null so the catch and finally blocks can tell which objects were
        // set up before a failure.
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
            // This plain type is replaced further down once the bean has supplied the charset.
            response.setContentType("text/html");
            // The arguments name "exception.jsp" as the error page, ask for a session, and set an
            // 8192-byte buffer with autoflush on. The buffer is what lets the catch block discard
            // partial output before the error page is shown.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"exception.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            // Because a session was requested above, the getAttribute calls below treat the
            // session as always present.
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the original writer so the catch block can clear exactly this buffer.
            _jspx_out = out;

                out.write("<!--\nFile: wizFaFilterType.jsp\n\nCopyright (c) 1999 Sample Devices Ltd.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");
                out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Ltd.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
                out.write("\r\n\r\n");
                // The bean is looked up under "StringBean". When it is missing, a new one is built
                // from the request locale and used only for this request, because it is never
                // stored back in the session.
                StringBean sb = (StringBean)session.getAttribute("StringBean");
                if (sb == null) sb = new StringBean(request.getLocale());
                out.write("\r\n\r\n");
                // The earlier writes are still small enough to sit in the page buffer when the
                // content type is changed here to carry the bean's charset.
                response.setContentType("text/html; charset=" + sb.getString("charset"));
                // launchUG opens the help URL from the bean in a window named "UserGuide".
                // showPopup appends a page name to the popup base URL and opens it in a 300 by 300
                // window.
                out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
                out.print( sb.getString("do_not_translate.url.help") );
                out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
                out.print( sb.getString("do_not_translate.url.popup.base") );
                // doSetAll and anySelected handle both a single checkbox, whose length is null,
                // and a group indexed like an array. Both also treat a missing group as empty.
                out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
                // checkNumeric and isNumeric accept only the digits 0 to 9, so an empty value
                // passes and "12a" fails at its third character.
                out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
                out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
                out.write("\r\n\r\n");
                out.write("\n");
                out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Devices Ltd.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
                // With a current action description in the session, the help link takes 29% of the
                // menu bar and the description 69%. Without one, the help link takes 98%. In both
                // cases the two 1% end cells bring the total to 100%.
                if (session.getAttribute("CurAction.desc.name") != null)
                {
                out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
                out.print(sb.getString("main.button.help"));
                out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
                // The attribute was just checked for null, so String.valueOf yields its own text,
                // which is escaped before it is written into the cell.
                out.print(htmlEscape(String.valueOf(session.getAttribute("CurAction.desc.name"))));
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
                out.print( sb.getString("charset") );
                out.write("\">\n\n<TITLE>");
                out.print( sb.getString("wizfafiltertype.title") );
                // doSubmit records the button name in the hidden field before validating.
                // doValidate checks input only when that field is "" or "Next", and only when
                // ftype[0] is checked, which is the simple radio because it is the first ftype
                // input written below.
                out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.FaFilterType.FaFilterTypeHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.FaFilterType.FaFilterTypeHidden.value = button;\n\n   if (doValidate())\n   {\n      document.FaFilterType.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.FaFilterType.FaFilterTypeHidden.value == \"\") ||\n       (document.FaFilterType.FaFilterTypeHidden.value == \"Next\"))\n   {\n      if (document.FaFilterType.ftype[0].checked)\n      {\n         // Make sure at least one trigger is checked\n         if (! (document.FaFilterType.added.checked || document.FaFilterType.removed.checked))\n         {\n            bReturn = false;\n            alert('");
                out.print( sb.getString("wizfafiltertype.error.no.trigger") );
                // An empty delay is rewritten to "0" in the field itself. Otherwise the first
                // character that is not a digit shows the message, moves focus to the field and
                // ends the scan.
                out.write("');\n            //control.focus()\n         }\n\n         var control = document.FaFilterType.delayvalue;\n         var value = document.FaFilterType.delayvalue.value;\n\n         // Just assume no value is zero\n         if ((value == null) || (value == \"\"))\n         {\n            value = \"0\";\n            document.FaFilterType.delayvalue.value = \"0\";\n         }\n         else\n         {\n            // Make sure it's numeric\n            digits=\"0123456789\";\n            for (i=0; i<value.length; i++)\n            {\n               if (digits.indexOf(value.charAt(i)) < 0)\n               {\n                  bReturn = false;\n                  alert('");
                out.print( sb.getString("wizfafiltertype.error.nonnumeric.delay") );
                // clearHidden empties the hidden field on load. A submit that does not go through
                // doSubmit therefore arrives with an empty value, which doValidate checks just as
                // it checks Next.
                out.write("');\n                  control.focus()\n                  break;\n               }\n            }\n         }\n      }\n   }\n\n   return bReturn;\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"FaFilterType\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"FaFilterTypeHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FaFilterType.wizBack)' onMouseOut='backOut(document.FaFilterType.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.back") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FaFilterType.wizNext)' onMouseOut='nextOut(document.FaFilterType.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.next") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FaFilterType.wizCancel)' onMouseOut='cancelOut(document.FaFilterType.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.cancel") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print( sb.getString("wizfafiltertype.header") );
                out.write("</FONT><P>\n\n");
                // The cast throws ClassCastException if the attribute holds a non-String value,
                // and the catch block then sends the request to the error page.
                String ftype = (String)session.getAttribute("CurAction.filtertype.ftype");
                out.write("\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print( sb.getString("wizfafiltertype.radio.label") );
                out.write("</FONT><P>\n\n                  <DD><DL>\n");
                // The simple radio is unchecked only when ftype is non-null and matches none of
                // these four strings. For example, null checks it, while
                // "wizfafiltertype.radio.custom" leaves it unchecked.
                if ((ftype != null) && (!ftype.equals("wizfafiltertype.radio.simple")) && (!ftype.equals("wizfiltertype.radio.active")) && (!ftype.equals("wizfiltertype.radio.activeorclear")) && (!ftype.equals("wizfiltertype.radio.custom"))) {
                out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfafiltertype.radio.simple\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print(sb.getString("wizfafiltertype.radio.simple"));
                out.write("</FONT>\n");
                } else {
                out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfafiltertype.radio.simple\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print(sb.getString("wizfafiltertype.radio.simple"));
                out.write("</FONT>\n");
                }
                out.write("\n                     <DD><DL>\n                        <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print( sb.getString("wizfafiltertype.radio.simple.trigger") );
                out.write("</FONT>\n");
                // A null or "false" value writes an unchecked "added" checkbox and "true" writes a
                // checked one. Any other value, such as "yes", matches neither test, so no "added"
                // checkbox is written.
                String simpleAdded = (String)session.getAttribute("CurAction.filtertype.simple.added");
                if ((simpleAdded == null) || (simpleAdded.equals("false"))) {
                out.write("\n                           <DD><INPUT TYPE=\"checkbox\" NAME=\"added\">");
                out.print(sb.getString("wizfafiltertype.radio.simple.added"));
                out.write("</FONT>\n");
                }
                if (simpleAdded != null && simpleAdded.equals("true")) {
                out.write("\n                           <DD><INPUT TYPE=\"checkbox\" CHECKED NAME=\"added\">");
                out.print(sb.getString("wizfafiltertype.radio.simple.added"));
                out.write("</FONT>\n");
                }
                // This follows the same three-way rule as "added": "true" is checked, null or
                // "false" is unchecked, and any other value writes no "removed" box.
                String simpleRemoved = (String)session.getAttribute("CurAction.filtertype.simple.removed");
                if ((simpleRemoved != null) && (simpleRemoved.equals("true"))) {
                out.write("\n                           <DD><INPUT TYPE=\"checkbox\" CHECKED NAME=\"removed\">");
                out.print(sb.getString("wizfafiltertype.radio.simple.removed"));
                out.write("</FONT>\n");
                } else if ((simpleRemoved == null) || (simpleRemoved.equals("false"))) {
                out.write("\n                           <DD><INPUT TYPE=\"checkbox\" NAME=\"removed\">");
                out.print(sb.getString("wizfafiltertype.radio.simple.removed"));
                out.write("</FONT>\n");
                }
                out.write("\n                     </DL>\n\n                     <DD><DL>\n                        <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print( sb.getString("wizfafiltertype.delay") );
                out.write("</FONT>\n");
                // A missing delay shows "0". A saved value is escaped because it sits inside a
                // double-quoted VALUE attribute, and the field accepts at most 10 characters.
                String delayValue = (String)session.getAttribute("CurAction.filtertype.simple.delayvalue");
                if (delayValue == null) {
                out.write("\n                           <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><INPUT TYPE=\"text\" NAME=\"delayvalue\" SIZE=\"10\" MAXLENGTH=\"10\" ALIGN=\"right\" VALUE=\"0\" onKeyPress='checkNumeric(this, \"");
                out.print( sb.getString("wizfafiltertype.error.nonnumeric.delay") );
                out.write("\")'></FONT>&nbsp;&nbsp;&nbsp;&nbsp;\n");
                } else {
                out.write("\n                           <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><INPUT TYPE=\"text\" NAME=\"delayvalue\" SIZE=\"10\" MAXLENGTH=\"10\" ALIGN=\"right\" VALUE=\"");
                out.print(htmlEscape(delayValue));
                out.write("\" onKeyPress='checkNumeric(this, \"");
                out.print( sb.getString("wizfafiltertype.error.nonnumeric.delay") );
                out.write("\")'></FONT>&nbsp;&nbsp;&nbsp;&nbsp;\n");
                }
                out.write("\n                            <SELECT NAME=\"delayunits\" SIZE=\"1\">\n");
                String delayUnits = (String)session.getAttribute("CurAction.filtertype.simple.delayunits");
                // Seconds is the selected unit when delayUnits is null or equals the seconds key.
                // Each other unit is selected only on an exact match. An unknown value selects
                // nothing, so the browser shows the first option, seconds.
                if ((delayUnits != null) && (!delayUnits.equals("wizfafiltertype.delay.units.seconds"))) {
                out.write("\n                                  <OPTION VALUE=\"wizfafiltertype.delay.units.seconds\">");
                out.print(sb.getString("wizfafiltertype.delay.units.seconds"));
                out.write("\n");
                } else {
                out.write("\n                                  <OPTION SELECTED VALUE=\"wizfafiltertype.delay.units.seconds\">");
                out.print(sb.getString("wizfafiltertype.delay.units.seconds"));
                out.write("\n");
                }
                out.write("\n\n\n");
                // The minutes option is marked selected only when the saved unit is exactly the
                // minutes key; null or any other value writes it unselected.
                if ((delayUnits != null) && (delayUnits.equals("wizfafiltertype.delay.units.minutes"))) {
                out.write("\n                                  <OPTION SELECTED VALUE=\"wizfafiltertype.delay.units.minutes\">");
                out.print(sb.getString("wizfafiltertype.delay.units.minutes"));
                out.write("\n");
                } else {
                out.write("\n                                  <OPTION VALUE=\"wizfafiltertype.delay.units.minutes\">");
                out.print(sb.getString("wizfafiltertype.delay.units.minutes"));
                out.write("\n");
                }
                out.write("\n\n\n");
                // The hours option follows the same exact-match rule as minutes.
                if ((delayUnits != null) && (delayUnits.equals("wizfafiltertype.delay.units.hours"))) {
                out.write("\n                                  <OPTION SELECTED VALUE=\"wizfafiltertype.delay.units.hours\">");
                out.print(sb.getString("wizfafiltertype.delay.units.hours"));
                out.write("\n");
                } else {
                out.write("\n                                  <OPTION VALUE=\"wizfafiltertype.delay.units.hours\">");
                out.print(sb.getString("wizfafiltertype.delay.units.hours"));
                out.write("\n");
                }
                out.write("\n\n\n");
                // The days option follows the same exact-match rule; it is the last option, and
                // the list closes after it.
                if ((delayUnits != null) && (delayUnits.equals("wizfafiltertype.delay.units.days"))) {
                out.write("\n                                  <OPTION SELECTED VALUE=\"wizfafiltertype.delay.units.days\">");
                out.print(sb.getString("wizfafiltertype.delay.units.days"));
                out.write("\n");
                } else {
                out.write("\n                                  <OPTION VALUE=\"wizfafiltertype.delay.units.days\">");
                out.print(sb.getString("wizfafiltertype.delay.units.days"));
                out.write("\n");
                }
                out.write("\n                            </SELECT>\n                     </DL>\n                  </DL><P>\n\n                  <DD><DL>\n");
                // The custom radio is checked only for the exact custom key. That same key leaves
                // the simple radio unchecked above, so only one of the two radios starts checked.
                if ((ftype != null) && (ftype.equals("wizfafiltertype.radio.custom"))) {
                out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfafiltertype.radio.custom\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print(sb.getString("wizfafiltertype.radio.custom"));
                out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_customfilter.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n");
                } else {
                out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfafiltertype.radio.custom\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print(sb.getString("wizfafiltertype.radio.custom"));
                out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_customfilter.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n");
                }
                out.write("\n                     <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                out.print( sb.getString("wizfafiltertype.radio.custom.help") );
                // The second row of buttons uses the names wizBack2, wizNext2 and wizCancel2. Each
                // rollover handler therefore swaps the image in its own row rather than the one in
                // the top row.
                out.write("</FONT>\n                  </DL><P>\n               </DL>\n\n            </TD>\n         </TR>\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FaFilterType.wizBack2)' onMouseOut='backOut(document.FaFilterType.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.back") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FaFilterType.wizNext2)' onMouseOut='nextOut(document.FaFilterType.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.next") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FaFilterType.wizCancel2)' onMouseOut='cancelOut(document.FaFilterType.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
                out.print( sb.getString("wizshare.buttons.cancel") );
                out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
                out.write("\n\n");
        } catch (Throwable t) {
            // SkipPageException marks a page that stopped on purpose, so it skips the error
            // handling below.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                // The buffer is cleared only when there is one, which drops the partial HTML so
                // the error page is not appended to it.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                // The exception is handed to the page context, which uses the "exception.jsp"
                // error page named when the context was created.
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Runs on success and on failure alike. The null check covers a failure before the
            // factory was obtained, and the page context is released so it is not held past this
            // request.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
