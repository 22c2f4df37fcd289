/*
 * Renders one page of the log file as HTML. The LogForm holds the file offsets where entries
 * start; the page number selects a window of those offsets counted back from the end. Each offset
 * is seeked to, and the entry there is parsed into a LogEntry whose data holds the entry's escaped
 * HTML text. Regular entries are recognised by a time label after the separator; logging-started
 * and logging-continued markers are recognised by a second separator. Entries are parsed in file
 * order and then reversed, so each page lists the last entry in the file first.
 */
package beans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**  Shows one page of the log file contents.
 *
 */
public final class ShowLogAction extends SecureAction
{
   /** Number of log entries to display per page.
    */
   private final int entriesPerPage = 30;

   //--------------------------------------------------------------------------
   public ActionForward doPerform(ActionMapping mapping,
                                ActionForm actForm,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws IOException, ServletException
   {
      // Extract attributes we will need
      LogForm logForm = (LogForm)actForm;
      LinkedList entryPoints = logForm.getEntryPoints();
      int entryPointsSize = entryPoints.size();
      int entriesThisPage = entriesPerPage;

      // totalPages is -1 until first computed, then kept in the form; it is a ceiling division,
      // e.g. 70 entry points at 30 per page give 70/30 + 1 = 3 pages, while 60 give exactly 2.
      if (logForm.getTotalPages() == -1)
      {
         // Initialize logForm: total pages in log file
         logForm.setTotalPages(
            (entryPointsSize % entriesPerPage == 0) ?
            entryPointsSize / entriesPerPage :
            entryPointsSize / entriesPerPage + 1);
      }

      // Determine which page to show, based on parameters from link incl. prevLink and nextLink
      int pageNo = 0;
      // An explicit pageNo wins; without one the request takes the page after the one stored in
      // the form, so repeated requests move further back through the log.
      if (request.getParameter("pageNo") != null)
      {
         // A non-numeric pageNo throws NumberFormatException out of this method, since it is
         // parsed before any try block.
         pageNo = (Integer.parseInt(request.getParameter("pageNo")));
      }
      else
      {
         pageNo = logForm.getCurrentPageNo() + 1;
      }
      logForm.setCurrentPageNo(pageNo);

      // Get the log file full path from the server configuration
      String filename;
      try
      {
         ParametersBean pb = new ParametersBean(getServerBean(request.getSession()));
         filename = pb.getAbsolutePath(pb.getParameter("log.fileName"));
      }
      catch (ServerConnectionException sce) {
         return mapping.findForward("noConnection"); }
      catch (ServerOperationException soe) {
         processServerOperationError("ShowLogAction - pb.getAbsolutePath()/getParameter('log.fileName')", soe, request);
         return mapping.findForward("operationError");
      }

      try
      {
     // Log entries for the current page
     ArrayList logEntries = new java.util.ArrayList();

     BufferedRandomAccessFile leFile =
           new BufferedRandomAccessFile(
          new RandomAccessFile(filename, "r"));
     String entrySeparator = "--------------------------------------------------------";
     String timeLabel = "Time:         ";
     int labelLength = timeLabel.length();
     String startedLabel = "Granite Logging Started: ";
     String continuedLabel = "Granite Logging Continued: ";
     SimpleDateFormat sdf =
        new SimpleDateFormat("EEE MMM dd hh:mm:ss zzz yyyy");
     Calendar cal = Calendar.getInstance();

     // Pages are counted back from the end of the file
     int firstEntryNo = entryPointsSize - (pageNo * entriesPerPage);
     // With 70 entry points, page 1 covers indexes 40..69 and page 2 covers 10..39; page 3 gives
     // -20, so it starts at 0 and shrinks to 30 - 20 = 10 entries, 0..9. Page 0 starts at the end
     // and page 4 gives a negative count, so both yield no entries.
     if (firstEntryNo < 0)
     {
        entriesThisPage = entriesPerPage + firstEntryNo;
        firstEntryNo = 0;
     }

     // hasNext also ends the loop early when fewer offsets remain than the page size.
     ListIterator li = entryPoints.listIterator(firstEntryNo);
     String line;
     for (int i = 0; i < entriesThisPage && li.hasNext(); i++)
     {
        // New instance of a Log Entry
        long filePointer = ((Long)li.next()).longValue();
        // Each entry is read on its own by seeking to its offset, so entries outside the page are
        // never read.
        leFile.seek(filePointer);
        LogEntry logEntry = new LogEntry();
        StringBuffer entryText = new StringBuffer(1000);
        try {
           line = leFile.readLine();
           entryText.append(formatForHTML(line));
           // Each offset must land on a separator line; anything else fails the whole page.
           if (! line.equals(entrySeparator) )
           {
               throw new ServletException(
               "Error in LogFile - start of entry not found where expected.",
               new LogFileFormatException(
               "ShowLogFilterAction: Expected start of entry not found - line found: " + line));
           }

           line = leFile.readLine();
           // A time label marks a regular entry, and a second separator marks a started or
           // continued marker; if the line matches neither, the entry is still added but with no
           // fields set.
           if (line.startsWith(timeLabel))
           {
              entryText.append("<B>").append(formatForHTML(line));

              try
              {
                 // The text after the time label must match the sdf pattern, or the page fails;
                 // labelLength assumes category, severity and message lines use the same label
                 // width as the time line.
                 cal.setTime(sdf.parse(line.substring(labelLength, line.length())));
                 logEntry.setDate(cal);
              }
              catch (ParseException pe) {
                 throw new ServletException("ParseException parsing reg log entry time",pe); }
              // The line between time and category is kept in the HTML only, not parsed into a
              // field.
              entryText.append(formatForHTML(leFile.readLine()));
              line = leFile.readLine();
              entryText.append(formatForHTML(line));
              logEntry.setCategory(line.substring(labelLength, line.length()));
              line = leFile.readLine();
              String severity = line.substring(labelLength, line.length());
              logEntry.setSeverity(severity);
              // The severity line goes through formatSeverityForHTML so it can be coloured; the
              // bold tag opened on the time line closes after the message line.
              entryText.append(formatSeverityForHTML(line, severity, labelLength));
              line = leFile.readLine();
              entryText.append(formatForHTML(line)).append("</B>");
              logEntry.setMessage(line.substring(labelLength, line.length()));
              // Lines up to and including the next separator, or to end of file, are appended as
              // body text; when a separator ends it, the line after that separator is appended
              // too.
              do
              {       line = leFile.readLine();
                      if (line != null)
                      {
                         entryText.append(formatForHTML(line));
                      }
              }
              while ((line != null) && ! line.equals(entrySeparator));
              if (line != null)
              {
                 entryText.append(formatForHTML(leFile.readLine()));
              }
              logEntry.setData(entryText.toString());
           }

           else if (line.startsWith(entrySeparator))
           {
              entryText.append(formatForHTML(line));
              line = leFile.readLine();
              // Marker entries get a fixed category, severity INFORMATION and message, the same
              // names ShowLogFilterAction counts for these lines.
              if (line.startsWith(startedLabel))
              {
                 entryText.append(formatForHTML(line));
                 try
                 {
                    cal.setTime(sdf.parse(line.substring(startedLabel.length(), line.length())));
                    logEntry.setDate(cal);
                 }
                 catch (ParseException pe){
                     throw new ServletException("ParseException parsing started log entry time",pe); }
                 entryText.append(formatForHTML(leFile.readLine()));
                 // formatForHTML of an empty string yields only "<BR>", adding a blank line.
                 entryText.append(formatForHTML(""));
                 logEntry.setCategory("Logging Started");
                 logEntry.setSeverity("INFORMATION");
                 logEntry.setMessage("Granite Logging Started");
                 logEntry.setData(entryText.toString());
              }

              else if (line.startsWith(continuedLabel))
              {
                 entryText.append(formatForHTML(line));
                 try
                 {
                    cal.setTime(sdf.parse(line.substring(continuedLabel.length(), line.length())));
                    logEntry.setDate(cal);
                 }
                 catch (ParseException pe){
                     throw new ServletException("ParseException parsing continued log entry time",pe); }
                 // A continued marker contributes three more lines to its HTML, a started marker
                 // only one.
                 entryText.append(formatForHTML(leFile.readLine()));
                 entryText.append(formatForHTML(leFile.readLine()));
                 entryText.append(formatForHTML(leFile.readLine()));
                 logEntry.setCategory("Logging Continued");
                 logEntry.setSeverity("INFORMATION");
                 logEntry.setMessage("Granite Logging Continued");
                 logEntry.setData(entryText.toString());
              }
           }

           // Finished reading a Log Entry
           logEntries.add(logEntry);
        }
        catch (NullPointerException npe)
        {
           // readLine returns null at end of file, and the next use of that null line throws
           // NullPointerException; that entry is dropped and reading continues with the next
           // offset.
           System.out.println("Null pointer encountered.  This usually means the eof found unexpectedly.  Ignoring this entry - file pointer: " + filePointer);
           System.out.println("beginning of entry (in HTML) was:\n" + entryText);
        }
    } // loop

     // Return the log entries
     if (logEntries.size() > 0)
     {
        // Offsets are read in list order, so reversing puts the page's last entry in file order at
        // the top.
        java.util.Collections.reverse(logEntries);
        logForm.setLogEntries(logEntries);
     }
     else
        logForm.setLogEntries(null);

     leFile.close();
      }
      catch (Exception e)
      {
         // Any exception while reading, including the ServletExceptions thrown above, is wrapped
         // again in a new ServletException here.
         throw new ServletException("ShowLogFilterAction: Exception processing Log Filter.", e);
      }

      // Forward control to the specified success URI
      return (mapping.findForward("success"));
   }

   //--------------------------------------------------------------------------
   private String formatForHTML(String line)
   {
      StringBuffer lineBuff = new StringBuffer();
      // Angle brackets become numeric character references, and spaces and tabs become
      // non-breaking spaces (three per tab), so the log's column alignment survives in HTML. Every
      // returned line ends with "<BR>", and a null line throws NullPointerException, which the
      // entry loop catches.
      for (int i = 0; i < line.length(); i++)
      {
         char c = line.charAt(i);
         if (c == '<')
         {
            lineBuff.append("&#60;");
         }
         else if (c == '>')
         {
            lineBuff.append("&#62;");
         }
         else if (c == ' ')
         {
            lineBuff.append("&nbsp;");
         }
         else if (c == '\t')
         {
            lineBuff.append("&nbsp;&nbsp;&nbsp;");
         }
         else
         {
            lineBuff.append(c);
         }
      }
      lineBuff.append("<BR>");
      return lineBuff.toString();
   } // formatForHTML

   //--------------------------------------------------------------------------
   private String formatSeverityForHTML(String line, String severity, int labelLength)
   {
      StringBuffer lineBuff = new StringBuffer(line);
      // Keeps the first 9 characters, the length of both "Category:" and "Severity:", and replaces
      // the padding up to labelLength with five non-breaking spaces, so "Severity:" plus padding
      // plus "ERROR" becomes "Severity:" followed by five &nbsp; and "ERROR".
      lineBuff.replace("Category:".length(), labelLength, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      lineBuff.insert(0, "<I>");
      lineBuff.append("</I>");
      // Colour wrappers go outside the italic tags; any other severity, INFORMATION included, is
      // only italic.
      if ("WARNING".equals(severity))
      {
         lineBuff.insert(0, "<FONT color=#daa520>");
         lineBuff.append("</FONT>");
      }
      if ("ERROR".equals(severity))
      {
         lineBuff.insert(0, "<FONT color=#f08080>");
         lineBuff.append("</FONT>");
      }
      if ("CRITICAL".equals(severity))
      {
         lineBuff.insert(0, "<FONT color=#dc143c>");
         lineBuff.append("</FONT>");
      }

      lineBuff.append("<BR>");
      return lineBuff.toString();
   } // formatSeverityForHTML
} // ShowLogAction
