/*
 * Builds the messenger main page as HTML for one request. A StringBean, taken from the session or
 * built from the request locale, supplies the charset and every visible label. Session attributes
 * decide what is shown: the current action name in the header, a password-expiry warning, the list
 * of actions with their status and access, and which rows start checked. The embedded scripts and
 * hidden fields post the chosen operation or action name to ../servlet/messenger. htmlEncode and
 * jsEncode escape action names before they enter markup or script, and any failure is passed to
 * the page context's error handling.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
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
 * Page servlet whose whole output comes from _jspService; the static dependant list at the end
 * names the two included pages whose markup is written inline.
 */
public final class main_jsp extends HttpJspBase
    implements JspSourceDependent {


    StringBean stringBean;

  public main_jsp( ) {
  }

  /**
   * Replaces the five characters with special meaning in HTML text and attribute values by
   * entities and copies every other character unchanged, so an action name can sit inside a
   * VALUE="..." or between tags. Null in gives null out. Example: a<b&"c" becomes
   * a&lt;b&amp;&quot;c&quot;.
   */
  private static String htmlEncode(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsEncode(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '_' || c == '-') {
        sb.append(c);
      } else {
        // A char is at most 0xffff, so the hex string has one to four digits and the padding
        // substring below never gets a negative start.
        String hex = Integer.toHexString(c);
        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page in one pass: page context setup, shared scripts and header, localized
   * head and scripts, the button column, the action table, and the footer. Errors are routed
   * through the page context and the context is always released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse 			    response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The page context is created with "exception.jsp" as error page, a session, an 8192-byte
      // buffer and autoflush; session, out and the other locals all come from it.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // _jspx_out keeps the writer for the catch block so the buffer can be cleared before the
      // error page runs.
      _jspx_out = out;

      out.write("<!--\nFile: main.jsp\n\nCopyright (c) 1999 Acme Printing Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n");
      out.write("<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Printing Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

      // The local bean is used for all text below. When the session has no "StringBean" attribute,
      // a new bean is built from the request locale, and it is not stored back, so the next such
      // request builds another.
      StringBean stringBean =
        (StringBean) session.getAttribute("StringBean");

      if (stringBean == null)
      {
         stringBean = new StringBean(request.getLocale());
      }

      out.write("\r\n\r\n");
      // The content type is set again once the bean's charset is known. The earlier writes are
      // only comments and blank lines that fit in the 8192-byte buffer, so nothing has been sent
      // yet and this value replaces the plain "text/html".
      response.setContentType("text/html; charset=" +  stringBean.getString("charset"));
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      // The help and popup base URLs are printed into the script from bean keys; showPopup appends
      // the page name it is given to the popup base.
      out.print(  stringBean.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( stringBean.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Printing Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // With a current-action name in the session, the menu bar splits into a 29% help cell and a
      // 69% cell showing that name. Otherwise the help link takes a single 98% cell, so the row
      // widths still add up the same way.
      if ( session.getAttribute("CurAction.desc.name") != null ) {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(  stringBean.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // String.valueOf turns the attribute into text before escaping; the null check above means
      // it never prints "null".
      out.print( htmlEncode(String.valueOf(session.getAttribute("CurAction.desc.name"))) );
      out.write("</B></FONT></TD>\r\n");
      } else {
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(  stringBean.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
      }
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<META content=\"text/html; charset=");
      // The same charset key used for the response header is written into the META tag so the two
      // agree.
      out.print(  stringBean.getString("charset") );
      out.write("\">\n\n\n<TITLE>");
      out.print(  stringBean.getString("main.title") );
      // The script keeps an actions array filled per row below. clearHidden empties the three
      // hidden fields on load. showDetails and doModify copy actions[i] into a hidden field and
      // submit. doSubmit refuses delete, enable and disable unless at least one "actions" checkbox
      // exists and is checked, reading .checked directly when there is a single box and looping
      // when there are several.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nactions = new Array();\n\nfunction clearHidden()\n{\n   document.actionList.MainDetails.value = \"\";\n   document.actionList.MainModify.value = \"\";\n   document.actionList.MainOperation.value = \"\";\n}\n\nfunction showDetails(iAction)\n{\n   document.actionList.MainDetails.value = actions[iAction];\n   document.actionList.submit();\n}\n\nfunction doModify(iAction)\n{\n   document.actionList.MainModify.value = actions[iAction];\n   document.actionList.submit();\n}\n\nfunction doSubmit(operation)\n{\n   var bSubmit = true;\n\n   // Don't submit these unless something is selected\n   if ((operation == \"delete\") ||\n       (operation == \"enable\") ||\n       (operation == \"disable\"))\n   {\n      if (document.actionList.actions == null)\n      {\n         alert('");
      out.print(  stringBean.getString("main.error.noactions") );
      out.write("');\n         bSubmit = false;\n      }\n      else\n      {\n         var bChecked = false;\n\n         if (document.actionList.actions.length == null)\n         {\n            bChecked = document.actionList.actions.checked;\n         }\n         else\n         {\n            var numChecks = document.actionList.actions.length;\n\n            for (i=0; i<numChecks; i++)\n            {\n               if (document.actionList.actions[i].checked)\n               {\n                  bChecked = true;\n               }\n            }\n         }\n\n         if (!bChecked)\n         {\n            alert('");
      out.print(  stringBean.getString("main.error.noneselected") );
      out.write("');\n            bSubmit = false;\n         }\n      }\n   }\n\n   if (bSubmit)\n   {\n      document.actionList.MainOperation.value = operation;\n      document.actionList.submit();\n   }\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n\n<FORM NAME=\"actionList\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n   <INPUT TYPE=\"hidden\" NAME=\"MainDetails\" VALUE=\"\">\n   <INPUT TYPE=\"hidden\" NAME=\"MainModify\" VALUE=\"\">\n   <INPUT TYPE=\"hidden\" NAME=\"MainOperation\" VALUE=\"\">\n   \n   \n\n   <TABLE WIDTH=\"90%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n      <TR>\n");
       
            // A warning is shown only when the login stored "login.pwdExpiryWarning" in the
            // session; without it nothing is printed in this row.
            String pwdExpiryWarning = 
               (String) session.getAttribute("login.pwdExpiryWarning");
            if (pwdExpiryWarning != null)
            { 
               // cut the day count out of the stored warning text
               String days = pwdExpiryWarning.substring(41, pwdExpiryWarning.length()-6).trim();
      out.write("\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
      // MessageFormat fills the first placeholder of the localized message with the day count as a
      // string.
      out.print( MessageFormat.format(stringBean.getString("ChangePasswordCurrentPasswordWillExpireInXDay(s)"),days) );
      out.write("</FONT><P>\n");
       
            }
        
      // Each button in the left column calls doSubmit with its operation name. Only delete, enable
      // and disable need a selection; create, setUserData and the two setup operations submit
      // straight away.
      out.write("\n      </TR>\n      <TR>\n         <TD WIDTH=\"15%\" VALIGN=\"top\">\n            <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"create\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.createNew") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"delete\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.deleteSelected") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"enable\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.enableSelected") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"disable\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.disableSelected") );
      // Select All and Deselect All call doSetAll with true or false. The no-actions message is
      // passed as the alert text for the case where the form has no checkboxes.
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(document.actionList.actions, true, \"");
      out.print( stringBean.getString("main.error.noactions"));
      out.write("\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.selectAll") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(document.actionList.actions, false, \"");
      out.print( stringBean.getString("main.error.noactions"));
      out.write("\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.deselectAll") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"setUserData\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.setUserData") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"smtpSetup\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.smtpSetup") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>\n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>              \n              <TR>\n                 <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSubmit(\"tivoliSetup\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.tivoliSetup") );
      out.write("</B></NOBR></FONT></A></TD>\n                 <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n              </TR>              \n              <TR>\n                 <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n              </TR>\n              <TR>\n                <TD BACKGROUND=\"../images/BlockBody.gif\">&nbsp;</TD>\n                <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n              </TR>\n            </TABLE>\n         </TD>\n\n         <TD WIDTH=\"85%\" VALIGN=\"top\">\n");
       
            // "Main.actions" must be a List of Hashtables in the session; if it is missing, the
            // cast and iterator call throw and the catch block hands the error to the page
            // context.
            Iterator itActions = ((List)session.getAttribute("Main.actions")).iterator();

            // An empty list skips the table and prints the empty-list message with its help icon.
            if (itActions.hasNext())
            {
               // The selected names may be absent; null means no row starts checked.
               String[] saSelectedActions = (String[])session.getAttribute("Main.actions.selected");

      out.write("             <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\"><b>");
      out.print(  stringBean.getString("main.actionlist.label") );
      out.write("</b></FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_home.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n               <TABLE WIDTH=\"100%\" BORDER=\"1\" CELLSPACING=\"0\" CELLPADDING=\"3\">\n                  <TR BGCOLOR=\"336699\">\n                     <TD WIDTH=\"50%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"FFFFFF\">\n                        <b>");
      out.print(  stringBean.getString("main.actionlist.header.name") );
      out.write(" </b></FONT>\n                     </TD>\n\n                     <TD width=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"FFFFFF\">\n                        <b>");
      out.print(  stringBean.getString("main.actionlist.header.status") );
      out.write(" </b></FONT>\n                     </TD>\n\n                     <TD width=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"FFFFFF\">\n                        <b>");
      out.print(  stringBean.getString("main.actionlist.header.access") );
      out.write(" </b></FONT>\n                     </TD>\n\n                     <TD WIDTH=\"10%\">\n                        &nbsp;\n                     </TD>\n                  </TR>\n");
       
               // index is the row position shared by the script array entry, showDetails(index)
               // and doModify(index), so the name sent back is the one in that row.
               int index = 0;

               while(itActions.hasNext())
               {
                  // Each row needs the keys "name", "status" and "access". Status and access hold
                  // bean keys, and their localized text is looked up here.
                  Hashtable hashtable = (Hashtable)itActions.next();
                  String name = (String)hashtable.get("name");
                  String status = (String)hashtable.get("status");
                  String statusTxt = stringBean.getString(status);
                  String access = stringBean.getString((String)hashtable.get("access"));
      out.write("\n                     <SCRIPT language=\"JavaScript\">\n                        actions[");
      out.print( index );
      out.write("] = \"");
      // The name goes into a double-quoted script string, so it is JavaScript-escaped rather than
      // HTML-escaped.
      out.print( jsEncode(name) );
      out.write("\";\n                     </SCRIPT>\n                  <TR>\n                     <TD WIDTH=\"50%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n");
       
                     // A row is checked when any entry in the selected array equals its name. The
                     // loop does not stop at the first match, and equal names in several rows are
                     // all checked.
                     boolean bChecked = false;

                     if (saSelectedActions != null)
                     {
                        for (int i=0;i<saSelectedActions.length;i++)
                        {
                           if (saSelectedActions[i].equals(name))
                           {
                              bChecked = true;
                           }
                        }
                     }

                     // The two branches differ only in the CHECKED attribute and in the quote
                     // around the HREF value. The box value and link text are HTML-escaped names.
                     if (bChecked)
                     {
      out.write("\n                        <INPUT TYPE=\"checkbox\" CHECKED NAME=\"actions\" VALUE=\"");
      out.print(htmlEncode(name));
      out.write("\"><A HREF='javascript:showDetails(");
      out.print(index);
      out.write(41);
      out.write(39);
      out.write('>');
      out.print(htmlEncode(name));
      out.write("</FONT>\n");
       
                     }
                     else
                     {
      out.write("\n                        <INPUT TYPE=\"checkbox\" NAME=\"actions\" VALUE=\"");
      out.print(htmlEncode(name));
      out.write("\"><A HREF=\"javascript:showDetails(");
      out.print(index);
      out.write(41);
      out.write(34);
      out.write('>');
      out.print(htmlEncode(name));
      out.write("</FONT>\n");
       
                     }
      out.write("\n                     </TD>\n\n                     <TD WIDTH=\"20%\">\n");
       // Only the exact "main.actionlist.status.enabled" key is shown in bold; any other status is
       // plain text. The raw key, not the translated text, is compared.
       if (status.equals("main.actionlist.status.enabled")) { 
      out.write("\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      out.print(statusTxt);
      out.write("</B></FONT>\n");
       } else { 
      out.write("\n                        <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(statusTxt);
      out.write("</FONT>\n");
       } 
      out.write("\n                     </TD>\n\n                     <TD WIDTH=\"20%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        ");
      out.print(access);
      out.write("</FONT>\n                     </TD>\n\n                     <TD WIDTH=\"10%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                        <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                           <TR>\n                              <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doModify(\"");
      // The index is written inside quotes, so doModify receives a string; actions["0"] and
      // actions[0] reach the same element in JavaScript.
      out.print(index);
      out.write("\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(  stringBean.getString("main.button.modify") );
      out.write("</B></NOBR></FONT></A></TD>\n                              <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                           </TR>\n                        </TABLE>\n                    </TD>\n                  </TR>\n");
      // The index must advance once per row, after all its uses, to stay in step with the script
      // array.
      index++;
                  }
      out.write("\n            </TABLE><P>\n\n");
       
            } else {
      out.write("\n                  <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(  stringBean.getString("main.actionlist.empty") );
      out.write("</FONT>\n                  &nbsp;<A HREF='javascript:showPopup(\"popup_home.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n");
      }
      // The row closes with two empty cells, and the localized footer is written below the table
      // inside the form.
      out.write("\n\n         </TD>\n\n         <TD WIDTH=\"10%\">\n            &nbsp;\n         </TD>\n\n         <TD WIDTH=\"30%\" VALIGN=\"top\">\n            &nbsp;\n         </TD>\n      </TR>\n   </TABLE>\n\n   <CENTER><FONT SIZE=\"2\" COLOR=\"336699\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(  stringBean.getString("main.footer") );
      out.write("</FONT></CENTER>\n</FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other error first discards buffered output,
      // if any, so the error page starts clean, then goes to handlePageException, which uses the
      // "exception.jsp" page set above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context obtained from the factory is always
      // given back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Paths of the two pages whose markup is written inline above.
   */
  private static List _jspx_dependants;

  static {
    // Filled once when the class loads; the initial capacity matches its two entries.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Hands the dependant list to the runtime through JspSourceDependent so changes to those pages
   * can be tracked.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }
}
