/*
 * Renders one step of a wizard as an HTML page where the user picks a filter type: active,
 * active-or-clear, or custom. The page also has a numeric delay field with a units list, and
 * Back/Next/Cancel buttons that post to ../servlet/messenger. Every visible label and message
 * comes from a StringBean taken from the session, or built from the request locale when none is
 * stored. Earlier answers kept under the CurAction.filtertype.* session keys preselect the
 * matching controls. The header fragment and shared script functions are written before the page's
 * own script and body, because the body's event handlers call them.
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
 * The container calls _jspService once per request, possibly on several threads at once through
 * this single instance, so all per-request state is held in local variables.
 */
public final class wizFilterType_jsp extends HttpJspBase
    implements JspSourceDependent {

/**
 * This field is shared by every request served by this one servlet instance; each request keeps
 * its bundle in a local variable instead, so this field is not set.
 */
StringBean sb;

  /**
   * Lists the two fragments whose text is written inline by _jspService, so that a change to
   * either one can trigger regeneration of this page.
   */
  private static List _jspx_dependants;

  static {
    // The initial capacity matches the two entries added below.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Returns the shared static list itself, so callers see the same object each time.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five characters that can end an HTML attribute or start markup, so a session value
   * printed inside VALUE="..." or element text cannot break out of it. For example, a"<b> becomes
   * a&quot;&lt;b&gt;. Every other character, including non-ASCII, is copied unchanged. A null
   * argument throws NullPointerException, so callers pass only non-null strings.
   */
  private static String htmlEncode(String s) {
    // The initial capacity equals the input length, which is the minimum size of the result; each
    // escape grows the buffer beyond it.
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        // The single quote is escaped as well, so the result also fits inside single-quoted
        // attributes like the onKeyPress handlers on this page.
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Writes the whole page in one pass through an 8192-byte auto-flushing buffer. Any failure is
   * routed to the error page before the page context is released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These are declared before the try and start as null, so the catch and finally blocks can
    // test what was actually set up before a failure.
    JspFactory _jspxFactory = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext pageContext = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments name exception.jsp as the error page and request a session, an 8192-byte
      // buffer and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // Because the page context was requested with a session, this returns an existing or newly
      // created session, which the attribute lookups below rely on.
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the original writer so the catch block can clear its buffer even if out has been
      // reassigned.
      _jspx_out = out;


      out.write("<!--\nFile: wizFilterType.jsp\n\nCopyright (c) 1999 Acme Printing Co.\nAll Rights Reserved.\n-->\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Printing Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

// get the StringBean
StringBean sb = (StringBean) session.getAttribute("StringBean");
// A bundle built here is never stored back in the session, so each request rebuilds it from the
// locale until something else stores one under "StringBean".
if (sb == null) {
  sb = new StringBean(request.getLocale());
}

      out.write("\r\n\r\n");
      // The charset must be set before the first flush. The text written so far is far below 8192
      // bytes, so no flush has happened yet.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      // Bundle values are printed without escaping into a single-quoted JavaScript string, so any
      // value used here must not contain a single quote or line break.
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      // doSetAll and anySelected accept a group that is missing, a single control with no length,
      // or an array of controls, because a form with only one radio or checkbox exposes no length.
      // For example, anySelected on a single checked box takes the opt.length == null branch and
      // returns its checked state.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      // checkNumeric and isNumeric accept only the ASCII digits 0 to 9, and an empty value passes.
      // For "12a" the loop fails at index 2, alerts and refocuses the field. trim removes only
      // space characters, not tabs.
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      // These rollover helpers swap each wizard button image between its normal and highlighted
      // files. They are driven by the onMouseOver and onMouseOut handlers in the button rows.
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      // Begins the header fragment: a logo beside a nested menu bar whose middle cells depend on
      // whether a current action name is in the session.
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Printing Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

   // show the current action's name next to the help link when there is one
   if (session.getAttribute("CurAction.desc.name") != null)
   {

      // With an action name present, the row is 1% + 29% help link + 69% name + 1% fade, which
      // totals 100%.
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The attribute has already been checked as non-null. String.valueOf converts it with
      // toString, and the result is escaped because the session value may contain markup
      // characters.
      out.print( htmlEncode(String.valueOf(session.getAttribute("CurAction.desc.name"))) );
      out.write("</B></FONT></TD>\r\n");

   }
   else
   {

      // Without an action name, the help link takes the 98% left between the two 1% end images.
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");

   }

      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // Repeats the bundle's charset in a META tag so a page saved or viewed without the HTTP
      // header still declares its encoding.
      out.write("\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      out.write("\">\n\n<TITLE>");
      out.print( sb.getString("wizfiltertype.title") );
      // clearHidden runs on load, and doSubmit records which button was used before validating.
      // doValidate checks only when the hidden value is empty (an Enter-key submit) or "Next", and
      // only when the first radio (active) is checked. An empty delay is rewritten to "0", while a
      // delay like "5m" fails at index 1, alerts and blocks the submit.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.FilterType.FilterTypeHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.FilterType.FilterTypeHidden.value = button;\n\n   if (doValidate())\n   {\n      document.FilterType.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on Next - Cancel and Back don't really matter.\n   if ((document.FilterType.FilterTypeHidden.value == \"\") ||\n       (document.FilterType.FilterTypeHidden.value == \"Next\"))\n   {\n      if (document.FilterType.ftype[0].checked)\n      {\n         var control = document.FilterType.activedelayvalue;\n         var value = document.FilterType.activedelayvalue.value;\n\n         // Just assume no value is zero\n         if ((value == null) || (value == \"\"))\n         {\n            value = \"0\";\n            document.FilterType.activedelayvalue.value = \"0\";\n         }\n         else\n         {\n            // Make sure it's numeric\n            digits=\"0123456789\";\n            for (i=0; i<value.length; i++)\n");
      out.write("            {\n               if (digits.indexOf(value.charAt(i)) < 0)\n               {\n                  bReturn = false;\n                  alert('");
      // This message is placed inside a single-quoted alert call, so it must not contain a single
      // quote.
      out.print( sb.getString("wizfiltertype.error.nonnumeric.delay") );
      out.write("');\n                  control.focus()\n                  break;\n               }\n            }\n         }\n      }\n   }\n\n   return bReturn;\n}\n\n</SCRIPT>\n\n");
      // FilterTypeHidden carries the name of the button that submitted the form. onSubmit calls
      // doValidate directly, so an Enter-key submit, which leaves the field empty, is validated
      // like Next.
      out.write("</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"FilterType\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"FilterTypeHidden\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FilterType.wizBack)' onMouseOut='backOut(document.FilterType.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FilterType.wizNext)' onMouseOut='nextOut(document.FilterType.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FilterType.wizCancel)' onMouseOut='cancelOut(document.FilterType.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.header") );
      out.write("</FONT><P>\n\n");

// get which filter the user chose last time
String ftype = (String) session.getAttribute("CurAction.filtertype.ftype");

      // ftype is null on a first visit. In that case the active radio below becomes the default
      // choice.
      out.write("\n\n               <DL>\n                  <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.label") );
      out.write("</FONT><P>\n\n                  <DD><DL>\n");

   // The active radio is checked when ftype is null or one of the three values listed here. The
   // activeorclear and custom radios below check only their own exact keys, so an ftype matching
   // none of the five strings leaves all three radios unchecked.
   if ((ftype == null) || 
       ftype.equals("wizfiltertype.radio.active")      ||
       ftype.equals("wizfafiltertype.radio.simple")    ||
       ftype.equals("wizfafiltertype.radio.custom"))
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.active\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.active") );
      out.write("</FONT>\n");

   }
   else
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.active\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.active") );
      out.write("</FONT>\n");

   }

      out.write("\n                     <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.active.help") );
      out.write("</FONT><P>\n\n                     <DD><DL>\n                        <DT><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay") );
      out.write("</FONT>\n                           <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.help") );
      out.write("</FONT>\n");

   // This holds the delay the user entered earlier, if any. When it is null, the field starts at
   // "0", the same value doValidate substitutes for an empty entry.
   String activeDelayValue = (String) session.getAttribute("CurAction.filtertype.active.delayvalue");
   if (activeDelayValue == null)
   {

      // MAXLENGTH 10 limits the delay to at most ten digits once the numeric checks pass.
      out.write("\n                           <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><INPUT TYPE=\"text\" NAME=\"activedelayvalue\" SIZE=\"10\" MAXLENGTH=\"10\" ALIGN=\"right\" VALUE=\"0\" onKeyPress='checkNumeric(this, \"");
      out.print( sb.getString("wizfiltertype.error.nonnumeric.delay") );
      out.write("\")'></FONT>&nbsp;&nbsp;&nbsp;&nbsp;\n");

   }
   else
   {

      out.write("\n                           <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><INPUT TYPE=\"text\" NAME=\"activedelayvalue\" SIZE=\"10\" MAXLENGTH=\"10\" ALIGN=\"right\" VALUE=\"");
      // The stored value is escaped because it lands inside a double-quoted VALUE attribute. For
      // example, 5"x is written as 5&quot;x.
      out.print( htmlEncode(activeDelayValue) );
      out.write("\" onKeyPress='checkNumeric(this, \"");
      out.print( sb.getString("wizfiltertype.error.nonnumeric.delay") );
      out.write("\")'></FONT>&nbsp;&nbsp;&nbsp;&nbsp;\n");

   }

      out.write("\n                            <SELECT NAME=\"activedelayunits\" SIZE=\"1\">\n");

   // Seconds is marked SELECTED when no units are stored or seconds is stored. Each of the other
   // three options is marked only on an exact match, so an unknown value marks none, and the
   // browser then shows the first option, seconds.
   String activeDelayUnits = (String) session.getAttribute("CurAction.filtertype.active.delayunits");
   if ((activeDelayUnits == null) || 
       activeDelayUnits.equals("wizfiltertype.radio.active.delay.units.seconds"))
   {

      out.write("\n                                  <OPTION SELECTED VALUE=\"wizfiltertype.radio.active.delay.units.seconds\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.seconds") );
      out.write("\n");

   }
   else
   {

      out.write("\n                                  <OPTION VALUE=\"wizfiltertype.radio.active.delay.units.seconds\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.seconds") );
      out.write("\n");

   }

      out.write("\n\n\n");

   // The null check comes before equals, so a missing units value simply leaves minutes
   // unselected. The same pattern guards hours and days below.
   if ((activeDelayUnits != null) && 
       activeDelayUnits.equals("wizfiltertype.radio.active.delay.units.minutes"))
   {

      out.write("\n                                  <OPTION SELECTED VALUE=\"wizfiltertype.radio.active.delay.units.minutes\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.minutes") );
      out.write("\n");

   }
   else
   {

      out.write("\n                                  <OPTION VALUE=\"wizfiltertype.radio.active.delay.units.minutes\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.minutes") );
      out.write("\n");

   }

      out.write("\n\n\n");

   if ((activeDelayUnits != null) && 
       activeDelayUnits.equals("wizfiltertype.radio.active.delay.units.hours"))
   {

      out.write("\n                                  <OPTION SELECTED VALUE=\"wizfiltertype.radio.active.delay.units.hours\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.hours") );
      out.write("\n");

   }
   else
   {

      out.write("\n                                  <OPTION VALUE=\"wizfiltertype.radio.active.delay.units.hours\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.hours") );
      out.write("\n");

   }

      out.write("\n\n\n");

   if ((activeDelayUnits != null) && 
       activeDelayUnits.equals("wizfiltertype.radio.active.delay.units.days"))
   {

      out.write("\n                                  <OPTION SELECTED VALUE=\"wizfiltertype.radio.active.delay.units.days\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.days") );
      out.write("\n");

   }
   else
   {

      out.write("\n                                  <OPTION VALUE=\"wizfiltertype.radio.active.delay.units.days\">");
      out.print( sb.getString("wizfiltertype.radio.active.delay.units.days") );
      out.write("\n");

   }

      out.write("\n                            </SELECT>\n                     </DL>\n                  </DL><P>\n\n                  <DD><DL>\n");

   // Active-or-clear is preselected only when ftype equals its key exactly.
   if ((ftype != null) && ftype.equals("wizfiltertype.radio.activeorclear"))
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.activeorclear\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.activeorclear") );
      out.write("</FONT>\n");

   }
   else
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.activeorclear\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.activeorclear") );
      out.write("</FONT>\n");

   }

      out.write("\n                     <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.activeorclear.help") );
      out.write("</FONT>\n                  </DL><P>\n\n                  <DD><DL>\n");

   // Custom is preselected only when ftype equals "wizfiltertype.radio.custom" exactly. The popup
   // link next to the radio is written in both branches.
   if ((ftype != null) && ftype.equals("wizfiltertype.radio.custom"))
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.custom\" CHECKED><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.custom") );
      // showPopup appends this file name to the bundle's popup base URL and opens it in a 300 by
      // 300 window.
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_customfilter.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n");

   }
   else
   {

      out.write("\n                     <DT><INPUT TYPE=\"radio\" NAME=\"ftype\" VALUE=\"wizfiltertype.radio.custom\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.custom") );
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_customfilter.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n");

   }

      out.write("\n                     <DD><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizfiltertype.radio.custom.help") );
      // The bottom button row copies the top row, but its images are named with a 2 suffix, so
      // each rollover handler swaps its own image instead of the top row's.
      out.write("</FONT>\n                  </DL><P>\n               </DL>\n\n            </TD>\n         </TR>\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.FilterType.wizBack2)' onMouseOut='backOut(document.FilterType.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.back") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.FilterType.wizNext2)' onMouseOut='nextOut(document.FilterType.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.FilterType.wizCancel2)' onMouseOut='cancelOut(document.FilterType.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException only ends the page early, so it bypasses error handling and falls
      // through to release.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the buffer discards unflushed page output so the error page starts from empty
        // output. Output that has already been flushed cannot be withdrawn.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // This hands the throwable to the page context, which forwards to exception.jsp as
        // configured in getPageContext. The null check covers failures that happen before the
        // context exists.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Releasing the context in finally returns it to the factory on success, on a skipped page
      // and after an error alike.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
