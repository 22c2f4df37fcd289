/*
 * Renders a wizard page whose body is a client-side folder tree menu. The page writes a fixed HTML
 * head, shared helper script and tree-menu settings, then turns session data into JavaScript
 * statements: a status message, a root title, and one menu item plus submenu per folder. Text from
 * the session goes through jsString before it is placed inside JavaScript string literals. The
 * folder mode in the session picks which saved folder path is preselected; the folder with that
 * exact path becomes the tracked item, and folders whose path is a prefix of it are expanded. With
 * no folder list in the session, a localized no-folders title is shown and the body does not start
 * the menu.
 */
package LorraVio;

import FenmeDex.StringBean;

import core.BooleanElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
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

public final class wizFld2Code_jsp extends HttpJspBase implements JspSourceDependent {
  /**
   * Files this page includes statically, handed to the container through getDependants so a change
   * to the included common code can be detected.
   */
  private static List dependants;
  StringBean sb = null;

  static {
    dependants = new ArrayList(1);
    dependants.add("/commoncode.jsp");
  }

  public Object getDependants() {
    return dependants;
  }

  private static String jsString(String value) {
    if (value == null) {
      return null;
    }
    // Sixteen extra slots leave room for a few six-character escapes before the buffer has to
    // grow.
    StringBuffer buf = new StringBuffer(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
        String hex = Integer.toHexString(ch);
        buf.append("\\u");
        for (int p = hex.length(); p < 4; p++) {
          buf.append('0');
        }
        buf.append(hex);
      } else {
        buf.append(ch);
      }
    }
    return buf.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // No error page URL, a session is required, an 8192-character buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);

      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Static header for this page and the included common code; nothing dynamic is written
      // before the StringBean is resolved.
      out.write("<!--\r\nFile: wizFld2Code.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n\r\n<HEAD>\r\n\r\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Devices Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // The StringBean from the session is reused when present. Otherwise one is built for the
      // request locale and kept only in a local variable for this request, not in the session.
      StringBean sb = (StringBean)session.getAttribute("StringBean");
      if (sb == null) {
        sb = new StringBean(request.getLocale());
      }
      out.write("\r\n\r\n");
      // The content type is set again with the charset from the StringBean; the text written so
      // far is still held in the page buffer.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      // Shared helper script: the help and popup URLs come from the StringBean and are placed
      // inside single-quoted script strings, and the remaining functions handle checkbox
      // selection, length and digit checks, trimming and button image rollovers.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // Loads the external tree-menu script and sets its options before any menu items are
      // created, because the items below rely on the MTMenu, MTMenuItem and IconList types it
      // defines.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"../mtmcode.js\">\r\n</script>\r\n\r\n<script type=\"text/javascript\">\r\n\r\n// Morten's JavaScript Tree Menu\r\n// written by Jan Sample <jan@author.example> (c) 1998-2000\r\n// This is version 2.2.5, dated 2000-03-05\r\n\r\n// The script is freely distributable\r\n// It may be used (and modified) as you wish, but retain this message\r\n// For more information about the menu visit its home page\r\n// http://www.treemenu.com/\r\n\r\n/******************************************************************************\r\n* User-configurable options.                                                  *\r\n******************************************************************************/\r\n\r\n// Menu table width, either a pixel-value (number) or a percentage value.\r\nvar MTMTableWidth = \"100%\";\r\n\r\n\r\n// Name of the frame where the menu is to appear.\r\nvar MTMenuFrame = \"menu\";\r\n\r\n\r\n// variable for determining whether a sub-menu always gets a plus-sign\r\n// regardless of whether it holds another sub-menu or not\r\n// (Set to false when emulating MVP)\r\n");
      out.write("var MTMSubsGetPlus = false;\r\n\r\n\r\n// variable that defines whether the menu emulates the behaviour of\r\n// Windows Explorer\r\nvar MTMEmulateWE = false;\r\n\r\n\r\n// variable that defines whether the menu emulates the behavior of\r\n// MVP (only folders with subfolders get a plus/minus sign and only\r\n// the plus/minus sign will open/close a folder.  The tree is assumed\r\n// to contain ONLY folders.\r\nvar MTMEmulateMVP = true;\r\n\r\n\r\n// Directory of menu images/icons\r\nvar MTMenuImageDirectory = \"../images/\";\r\n\r\n\r\n// Variables for controlling colors in the menu document.\r\n// Regular BODY atttributes as in HTML documents.\r\nvar MTMBGColor = \"#FFFFFF\";       // white background for MVP emulation\r\nvar MTMBackground = \"\";           // no background image for MVP emulation\r\nvar MTMTextColor = \"#000000\";     // black text for MVP emulation\r\n\r\n\r\n// color for all menu items\r\nvar MTMLinkColor = \"#000000\";     // black links for MVP emulation\r\n\r\n\r\n// Hover color, when the mouse is over a menu link\r\nvar MTMAhoverColor = \"#0000FF\";   // not used in MVP emulation\r\n");
      out.write("\r\n\r\n// Foreground color for the tracking & clicked submenu item\r\nvar MTMTrackColor =\"#FFFFFF\";    // white text for MVP emulation\r\n\r\n// Background color for the tracking & clicked submenu item\r\n// (only used in MTMEmulateMVP mode)\r\nvar MTMTrackBackgroundColor =\"#000080\";\r\n                                 // blue background for selected item in MVP emulation\r\n\r\nvar MTMSubExpandColor = \"#0000CC\";\r\nvar MTMSubClosedColor = \"#0000CC\";\r\n                                 // not used in MVP emulation\r\n\r\n// All options regarding the root text and its icon\r\nvar MTMRootIcon = \"menu_folder_open.gif\";\r\n                                 // The root folder is \"dead\" in MVP emulation.\r\n                                 // You can't close it and it just displays the\r\n                                 // total number of devices\r\n\r\n// Font for root folder (black text size 4 H/V/A for MVP emulation)\r\nvar MTMRootColor = \"#666666\";\r\nvar MTMRootFont = \"Helvetica,Verdana,Arial\";\r\nvar MTMRootCSSize = \"84%\";       // not used in MVP emulation\r\n");
      out.write("var MTMRootFontSize = \"4\";\r\n\r\n\r\n// Font for menu items (black text size 4 H/V/A for MVP emulation)\r\nvar MTMenuFont = \"Helvetica,Verdana,Arial\";\r\nvar MTMenuCSSize = \"84%\";\r\nvar MTMenuFontSize = \"4\";\r\n\r\n\r\n// Variables for style sheet usage\r\n// 'true' means use a linked style sheet.\r\n// Not used in MVP emulation\r\nvar MTMLinkedSS = false;\r\nvar MTMSSHREF = \"style/menu.css\";\r\n\r\n\r\n// Whether you want an open sub-menu to close automagically\r\n// when another sub-menu is opened.  'true' means auto-close\r\nvar MTMSubsAutoClose = false;\r\n\r\n\r\n// This variable controls how long it will take for the menu\r\n// to appear if the tracking code in the content frame has\r\n// failed to display the menu. Number if in tenths of a second\r\n// (1/10) so 10 means \"wait 1 second\".\r\n\r\nvar MTMTimeOut = 10;\r\n\r\n\r\n/******************************************************************************\r\n* User-configurable list of icons.                                            *\r\n******************************************************************************/\r\n");
      out.write("\r\nvar MTMIconList = null;\r\n\r\nMTMIconList = new IconList();\r\n\r\n// (There are no non-folder items in MVP emulation but this array needs to exist)\r\nMTMIconList.addIcon(new MTMIcon(\"menu_link_external.gif\", \"http://\", \"pre\"));\r\n\r\n/******************************************************************************\r\n* User-configurable menu.                                                     *\r\n******************************************************************************/\r\n\r\nvar menu = null;\r\nmenu = new MTMenu();\r\n\r\n");
      // The status message is always defined in the script: the escaped session value when
      // present, an empty string otherwise.
      String folderMessage = (String)session.getAttribute("CurAction.sources.FolderMessage");
      if (folderMessage != null) {
        out.write("\r\n      MTMessage = \"");
        out.print(jsString(folderMessage));
        out.write("\";\r\n");
      } else {
        out.write("\r\n      MTMessage = \"\";\r\n");
      }

      String folderPath = null;

      // The "source" mode reads the sources folder path; every other mode value falls back to the
      // events folder path.
      if (((String)session.getAttribute("folders.mode")).equals("source")) {
        folderPath = (String)session.getAttribute("CurAction.sources.FolderPath");
      } else {
        folderPath = (String)session.getAttribute("CurAction.events.FolderPath");
      }

      // Double every backslash so the path can be matched against the escaped folder paths
      String folderPreselect;
      if (folderPath != null) {
        int len = folderPath.length();
        StringBuffer folderPathNew = new StringBuffer(len);
        folderPathNew.setLength(0);
        // Worked example: a path a\b gives a\\b, so a path of length 3 turns into a string of
        // length 4.
        for (int i = 0; i < len; i++) {
          char ch = folderPath.charAt(i);
          if (ch == '\\') {
            folderPathNew.append('\\');
            folderPathNew.append(ch);
          } else {
            folderPathNew.append(ch);
          }
        }
        folderPreselect = folderPathNew.toString();
      } else {
        folderPreselect = folderPath;
      }

      // A list of folder maps whose first entry is treated as the root and whose later entries
      // each become one menu item.
      ListElem folders = (ListElem)session.getAttribute("CurAction.sources.folders");

      if (folders != null) {
        Enumeration e = folders.getChildren();
        // The first folder is the root; its path and device count become the menu title
        if (e.hasMoreElements()) {
          MapElem folder = (MapElem)e.nextElement();
          String folderPathname = ((StringElem)folder.getChild("path")).stringValue();
          String folderDevicecount = ((StringElem)folder.getChild("deviceCount")).stringValue();
          // Produces MTMenuText = "path (count)"; with path Root and count 5 the script line reads
          // MTMenuText = "Root (5)". The codes 32 and 40 are the space and the opening
          // parenthesis.
          out.write("\r\n         var MTMenuText = \"");
          out.print(jsString(folderPathname));
          out.write(32);
          out.write(40);
          out.print(jsString(folderDevicecount));
          out.write(")\";\r\n");
        }
        // Continues on the same enumeration, so the root entry consumed above never becomes a menu
        // item.
        while (e.hasMoreElements()) {
          MapElem folder = (MapElem)e.nextElement();
          String folderId = ((StringElem)folder.getChild("id")).stringValue();
          String folderName = ((StringElem)folder.getChild("name")).stringValue();
          ((StringElem)folder.getChild("parent")).stringValue();
          String folderDevicecount = ((StringElem)folder.getChild("deviceCount")).stringValue();
          String folderPathname = ((StringElem)folder.getChild("path")).stringValue();
          String folderVarname = ((StringElem)folder.getChild("varname")).stringValue();
          String folderRefname = ((StringElem)folder.getChild("refname")).stringValue();
          // The accessible child is read as a BooleanElem while all other children are read as
          // StringElem values.
          boolean folderAccessible = ((BooleanElem)folder.getChild("accessible")).booleanValue();

          // The variable name from the folder map is written unquoted, since it becomes a
          // JavaScript identifier, while the display name, id and path are escaped as string
          // literals.
          out.write("\r\n         // Create an MTMenuItem for the folder\r\n         var ");
          out.print(folderVarname);
          out.write(" = null;\r\n         var ");
          out.print(folderVarname);
          out.write(" = new MTMenuItem(\"");
          out.print(jsString(folderName));
          out.write(32);
          out.write(40);
          out.print(jsString(folderDevicecount));
          out.write(")\");\r\n         ");
          out.print(folderVarname);
          out.write(".MTMSetId(\"");
          out.print(jsString(folderId));
          out.write("\");\r\n         ");
          out.print(folderVarname);
          out.write(".MTMSetPath(\"");
          out.print(jsString(folderPathname));
          out.write("\");\r\n");

          // Items are accessible unless stated otherwise, so only inaccessible folders get an
          // extra call.
          if (!folderAccessible) {
            out.write("\r\n            ");
            out.print(folderVarname);
            out.write(".MTMSetAccessible(false);\r\n");
          }

          // Without a saved path no folder is tracked or expanded. Worked example: with preselect
          // Root/A/B, the folder Root/A/B is tracked and Root/A is expanded by the plain string
          // prefix test.
          if (folderPreselect != null) {
            if (folderPreselect.equals(folderPathname)) {
              // The tracked number, id and path are read from the menu item object after it is
              // created, so this block must follow the MTMenuItem creation above.
              out.write("\r\n               // This is the selected folder - select it\r\n               MTMTrackedItem = ");
              out.print(folderVarname);
              out.write(".number;\r\n               MTMTrackedId   = ");
              out.print(folderVarname);
              out.write(".id;\r\n               MTMTrackedPath = ");
              out.print(folderVarname);
              out.write(".pathname;\r\n");
            } else if (folderPreselect.startsWith(folderPathname)) {
              out.write("\r\n               // Expand this one - it is a parent of the selected folder\r\n               ");
              out.print(folderVarname);
              out.write(".expanded = true;\r\n");
            }
          }

          // Each folder gets its own empty submenu, so later folders can be attached to it through
          // their refname.
          out.write("\r\n         // Create an MTMenu for the folder\r\n         var ");
          out.print(folderVarname);
          out.write("_menu = null;\r\n         var ");
          out.print(folderVarname);
          out.write("_menu = new MTMenu();\r\n         ");
          out.print(folderVarname);
          out.write(".MTMakeSubmenu(");
          out.print(folderVarname);
          out.write("_menu);\r\n\r\n         // Add it to the items of its parent\r\n         ");
          // The refname is written as-is as the left side of an assignment that places this item
          // among its parent's items. The codes 32, 61, 32 and 59, followed by 13 and 10, give " =
          // ", the semicolon and a CRLF line ending.
          out.print(folderRefname);
          out.write(32);
          out.write(61);
          out.write(32);
          out.print(folderVarname);
          out.write(59);
          out.write(13);
          out.write(10);
        }

        // The body calls MTMStartMenu on load only in this branch, where a folder list exists.
        out.write("\r\n      </script>\r\n      </head>\r\n\r\n      <body onLoad=\"MTMStartMenu()\">\r\n");
      } else {
        out.write("\r\n      var MTMenuText = \"");
        // With no folder list, the title comes from the StringBean and no menu item code is
        // written.
        out.print(sb.getString("wizfolders.nofolders"));
        out.write("\";\r\n\r\n      </script>\r\n      </head>\r\n\r\n      <body>\r\n");
      }

      out.write("\r\n\r\n</body>\r\n\r\n</html>\r\n\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page with nothing else done; any other error throws away
      // buffered output, if there is a buffer, and is passed to the page context's exception
      // handling.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs whether or not rendering failed, so the page context is released after each request
      // that got a factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
