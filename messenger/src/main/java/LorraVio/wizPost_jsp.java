/*
 * Renders the post step of a wizard as an HTML page. The page combines shared script helpers and a
 * header banner with a summary form, pulling every localized label and URL from a StringBean kept
 * in the session. Session attributes decide which content appears: the header caption, an error
 * block, the read-only summary text and which "enable now" radio button starts checked. The Back,
 * Next and Cancel links submit the form with the chosen button name in a hidden field. Any failure
 * clears the buffered output and hands the exception to the page's error page.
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
 * Handles one request per call to _jspService; its only shared state is the static dependants
 * list, while per-request objects such as the session, writer and string bean are locals.
 */
public final class wizPost_jsp extends HttpJspBase implements JspSourceDependent {

  /**
   * Instance field on a servlet, so one object is shared by all concurrent requests; each request
   * uses its own local variable instead.
   */
  StringBean        sb;

    /**
     * Lists the two included page sources this page is built from, so the container can compare
     * their timestamps with this page's when checking whether it is stale.
     */
    private static List _jspx_dependants = new ArrayList(2);
    static {
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

  /**
   * Escapes the five HTML-significant characters so session values can be placed inside element
   * text or quoted attributes. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value
   * is rendered as the text "null", since String.valueOf maps null to "null".
   */
  private static String htmlEncode(Object value) {
    String s = String.valueOf(value);
    // Sized to the input length because the output is never shorter; it grows when entities are
    // added.
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        // Uses a numeric reference because the named &apos; entity is not part of HTML 4.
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
        // Arguments: the error page to forward failures to, a session is required (so getSession
        // below is non-null), an 8192-byte output buffer, and auto-flush when that buffer fills.
        pageContext = _jspxFactory.getPageContext(this, request, response,
                    "exception.jsp", true, 8192, true);
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;


out.write("<!--\nFile: wizPost.jsp\n\nCopyright (c) 1999 Example Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
out.write("\r\n\r\n");
 // Get a pointer to the "public" Action object from the controller
    StringBean sb = (StringBean)session.getAttribute("StringBean");
    if (sb == null) // Controller should create this, but just in case something fails
    {
       // Falls back to a bean built from the request's locale, so the label lookups below still
       // have a source when the session lacks one.
       sb = new StringBean(request.getLocale());
    }
out.write("\r\n\r\n");
    // Resets the content type to include the charset named in the string bean. This only takes
    // effect because the response is not yet committed: the text written so far still sits in the
    // 8192-byte buffer.
    response.setContentType("text/html; charset=" + sb.getString("charset"));
out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
// The help URL is written into a single-quoted JavaScript string without escaping, so the bean
// value must not contain a quote.
out.print( sb.getString("do_not_translate.url.help") );
out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
out.print( sb.getString("do_not_translate.url.popup.base") );
// doSetAll and anySelected accept either one checkbox or a group: a lone element has no length, so
// it is handled through its checked flag directly. checkNumeric and isNumeric accept an empty
// value, because their loops never run. trim strips spaces only, not tabs or newlines.
out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
out.write("\r\n\r\n");
out.write('\n');
// The banner is three nested tables, and the widths of its menu cells always add up to 100%.
out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
// If session object has 'CurAction.desc.name' then place it centered; otherwise, continue to place it left justified
        if ((session.getAttribute("CurAction.desc.name")) != null) {
// With a caption the menu row is 1% + 29% (help link) + 69% (centered caption) + 1% = 100%.
out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
out.print( sb.getString("main.button.help") );
out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
// The caption comes from the session, so it is escaped before it is placed in the page.
out.print(htmlEncode(session.getAttribute("CurAction.desc.name")));
out.write("</B></FONT></TD>\r\n");
} else {
// Without a caption the help link takes the whole middle of the row: 1% + 98% + 1% = 100%.
out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
out.print( sb.getString("main.button.help") );
out.write("</B></NOBR></FONT></A></TD>\r\n");
}
out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
out.write("\r\n\r\n");
// Repeats the charset in a META tag so the browser sees it even when the HTTP header is missing,
// for example when the page is saved locally.
out.write("\n<META content=\"text/html; charset=");
out.print( sb.getString("charset") );
out.write("\">\n\n<TITLE>");
out.print( sb.getString("wizpost.title") );
// doSubmit stores the button name ("Back", "Next" or "Cancel") in the hidden SummaryHidden field,
// then posts the form to ../servlet/messenger. The receiving servlet can therefore tell which link
// was clicked.
out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.Summary.SummaryHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.Summary.SummaryHidden.value = button;\n   document.Summary.submit();\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"Summary\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n      <INPUT TYPE=\"hidden\" NAME=\"SummaryHidden\" VALUE=\"\">\n\n");
        // The error block appears only when the session holds error text; its footer label is
        // shown above the text.
        if (session.getAttribute("error.text") != null) {
out.write("\n         <FONT SIZE=\"3\" COLOR=\"red\" FACE=\"Helvetica,Verdana,Arial\"><B>");
out.print( sb.getString("wizpost.error.footer") );
out.write("</B></FONT><P>\n         <FONT SIZE=\"3\" COLOR=\"red\" FACE=\"Helvetica,Verdana,Arial\"><B><PRE>");
// PRE keeps the line breaks of the error text, and escaping keeps markup in it from being parsed.
out.print(htmlEncode(session.getAttribute("error.text")));
out.write("</PRE></B></FONT>\n");
}
// Each rollover handler swaps the image named in its call. The top row uses wizBack, wizNext and
// wizCancel; the bottom row uses names ending in 2, so the two rows never change each other's
// images.
out.write("\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.Summary.wizBack)' onMouseOut='backOut(document.Summary.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
out.print( sb.getString("wizshare.buttons.back") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.Summary.wizNext)' onMouseOut='nextOut(document.Summary.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
out.print( sb.getString("wizshare.buttons.next") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.Summary.wizCancel)' onMouseOut='cancelOut(document.Summary.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
out.print( sb.getString("wizshare.buttons.cancel") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.header") );
// onFocus blurs the textarea straight away, so the summary can be seen but not typed into. It is
// still a named field and is sent with the form.
out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_summary.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n\n               <TEXTAREA NAME=\"details\" ROWS=\"20\" COLS=\"80\" onFocus='this.blur()'>");
// The summary is escaped so that text inside it such as "</TEXTAREA>" cannot close the element
// early.
out.print(htmlEncode(session.getAttribute("Global.summary")));
out.write("</TEXTAREA>\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.radio.label") );
out.write("</FONT><P>\n");
// "yes" is checked unless a value other than "yes" was stored
if (session.getAttribute("CurAction.post.enablenow") != null &&
                            !session.getAttribute("CurAction.post.enablenow").equals("yes")) {
// Reached only when a value other than "yes" is stored. For example, "no" leaves yes unchecked,
// and the next block then checks no.
out.write("\n                  <DD><INPUT TYPE=\"radio\" NAME=\"enablenow\" VALUE=\"yes\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.radio.yes") );
out.write('\n');
} else {
out.write("\n                  <DD><INPUT TYPE=\"radio\" CHECKED NAME=\"enablenow\" VALUE=\"yes\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.radio.yes") );
out.write('\n');
}
// The two radio decisions are independent. A null attribute gives yes checked and no unchecked;
// "yes" gives the same; "no" checks only no. Any other value, such as "later", leaves both buttons
// unchecked.
if (session.getAttribute("CurAction.post.enablenow") != null &&
                            session.getAttribute("CurAction.post.enablenow").equals("no")) {
out.write("\n                  <DD><INPUT TYPE=\"radio\" CHECKED NAME=\"enablenow\" VALUE=\"no\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.radio.no") );
out.write('\n');
} else {
out.write("\n                  <DD><INPUT TYPE=\"radio\" NAME=\"enablenow\" VALUE=\"no\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
out.print( sb.getString("wizpost.radio.no") );
out.write('\n');
}
// Repeats the button row below the form, with its own image names.
out.write("\n               </DL>\n            </TD>\n         </TR>\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.Summary.wizBack2)' onMouseOut='backOut(document.Summary.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
out.print( sb.getString("wizshare.buttons.back") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.Summary.wizNext2)' onMouseOut='nextOut(document.Summary.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
out.print( sb.getString("wizshare.buttons.next") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.Summary.wizCancel2)' onMouseOut='cancelOut(document.Summary.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
out.print( sb.getString("wizshare.buttons.cancel") );
out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
out.write('\n');
out.write('\n');
        } catch (Throwable t) {
            // SkipPageException only stops page processing, so it is ignored and not reported as
            // an error.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                // Discards the partly written page so it does not appear ahead of the error page;
                // an unbuffered writer (size 0) has nothing to clear.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                // Forwards to the error page given in getPageContext. If the page context was
                // never created, the throwable is dropped here.
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Returns the page context to the factory on every path, whether the page succeeded or
            // failed.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
