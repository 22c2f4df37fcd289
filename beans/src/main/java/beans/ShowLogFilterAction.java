/*
 * Scans the whole log file once to build the filter choices for the log view. It counts how often
 * each severity and category appears and turns the counts into "name  (count)" options headed by
 * an "ALL" option. It also presets the date fields to the current time. The resolved log path is
 * stored in the LogFilterForm for later use. Logging-started and logging-continued lines count as
 * INFORMATION, under categories "Logging Started" and "Logging Continued", matching the values
 * ShowLogAction gives those entries.
 */
package beans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**  Prepares the log filter (i.e. date, category, severity) for the log file.
 */
public final class ShowLogFilterAction extends SecureAction
{
   //--------------------------------------------------------------------------
   public ActionForward doPerform(ActionMapping mapping,
                                ActionForm actForm,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws IOException, ServletException
   {
      // request some session level scope attributes
      HttpSession session = request.getSession();

      // Extract attributes we will need
      LogFilterForm filterForm = (LogFilterForm)actForm;
      String filename;
      try
      {
         // Get the log file full path from the server configuration
         ParametersBean pb = new ParametersBean(getServerBean(session));
         filename = pb.getAbsolutePath(pb.getParameter("log.fileName"));
         filterForm.setFilename(filename);  // Remember the file for later
      }
      catch (ServerConnectionException sce) {
         return mapping.findForward("noConnection"); }
      catch (ServerOperationException soe) {
         processServerOperationError("ShowLogFilterAction - pb.getAbsolutePath()/getParameter('log.fileName')",soe, request);
         return mapping.findForward("operationError");
      }

      // Read the Log to find out what's available
      BufferedRandomAccessFile leFile =
         new BufferedRandomAccessFile(new RandomAccessFile(filename, "r"));
      // labelLength is the column where values start on "Category:" and "Severity:" lines, the
      // same offset ShowLogAction uses.
      String timeLabel = "Time:         ";
      int labelLength = timeLabel.length();
      String startedLabel = "Granite Logging Started: ";
      String continuedLabel = "Granite Logging Continued: ";
      // Both tables map a name to an Integer count; each increment replaces the stored value with
      // a new Integer.
      Hashtable sevTab = new Hashtable();
      Hashtable availCatsTab = new Hashtable();
      String cat = "", severity = "";

      // Get each line in the log, collecting severities and categories for the pulldowns
      String line = leFile.readLine();
      // Lines are matched by prefix alone, not by entry structure, so any line starting with
      // "Category:" or "Severity:", body text included, is counted.
      while (line != null)
      {
         if (line.startsWith(startedLabel) || line.startsWith(continuedLabel))
         {
            if (sevTab.containsKey("INFORMATION"))
               sevTab.put("INFORMATION", new Integer(((Integer)sevTab.get("INFORMATION")).intValue() + 1));
            else
               sevTab.put("INFORMATION", new Integer(1));
            if (line.startsWith(startedLabel))
            {
               if (availCatsTab.containsKey("Logging Started"))
               {
                  availCatsTab.put("Logging Started", new Integer(((Integer)availCatsTab.get("Logging Started")).intValue() + 1));
               }
               else
               {
                  availCatsTab.put("Logging Started", new Integer(1));
               }
            }
            else
            {
               if (availCatsTab.containsKey("Logging Continued"))
               {
                  availCatsTab.put("Logging Continued", new Integer(((Integer)availCatsTab.get("Logging Continued")).intValue() + 1));
               }
               else
               {
                  availCatsTab.put("Logging Continued", new Integer(1));
               }
            }
         }

         if (line.startsWith("Category:"))
         {
            // The category is whatever follows labelLength, e.g. two lines with value "Network"
            // leave "Network" -> 2 and later give the option "Network  (2)" with value "Network".
            cat = line.substring(labelLength, line.length());
            if (availCatsTab.containsKey(cat))
            {
               availCatsTab.put(cat, new Integer(((Integer)availCatsTab.get(cat)).intValue() + 1));
            }
            else
            {
               availCatsTab.put(cat, new Integer(1));
            }
         }
         if (line.startsWith("Severity:"))
         {
            severity = line.substring(labelLength, line.length());
            if (sevTab.containsKey(severity))
               sevTab.put(severity, new Integer(((Integer)sevTab.get(severity)).intValue() + 1));
            else
               sevTab.put(severity, new Integer(1));
         }
         // Next line, please
         line = leFile.readLine();
      }

      // month day and year are the pulldowns for the rightmost date checkpoint
      Calendar cal = Calendar.getInstance();
      // Calendar.MONTH is zero-based, hence the +1.
      filterForm.setMonth("" + (cal.get(Calendar.MONTH) + 1));
      filterForm.setDay("" + cal.get(Calendar.DATE));
      filterForm.setYear("" + cal.get(Calendar.YEAR));
      filterForm.setHour("" + cal.get(Calendar.HOUR_OF_DAY));
      filterForm.setMinute("" + cal.get(Calendar.MINUTE));
      // Called only after all five date fields hold the current time.
      filterForm.setDateCheckpoint();

      // Find which severities were actually found
      ArrayList sev = new ArrayList();
      // With nothing counted, a single placeholder with an empty value takes the place of the
      // "ALL" option.
      if (sevTab.size() == 0)
      {
         sev.add(new SelectOptionBean("No log entries found", ""));
      }
      else
      {
         sev.add(new SelectOptionBean("ALL    ", ""));
         // Only these four severities are offered, in this fixed order; any other severity value
         // is counted but gets no option.
         if (sevTab.containsKey("INFORMATION"))
         {
            sev.add(new SelectOptionBean("INFORMATION  (" + ((Integer)sevTab.get("INFORMATION")).intValue() + ")", "INFORMATION"));
         }
         if (sevTab.containsKey("WARNING"))
            sev.add(new SelectOptionBean("WARNING  (" + ((Integer)sevTab.get("WARNING")).intValue() + ")", "WARNING"));
         if (sevTab.containsKey("ERROR"))
            sev.add(new SelectOptionBean("ERROR  (" + ((Integer)sevTab.get("ERROR")).intValue() + ")", "ERROR"));
         if (sevTab.containsKey("CRITICAL"))
            sev.add(new SelectOptionBean("CRITICAL  (" + ((Integer)sevTab.get("CRITICAL")).intValue() + ")", "CRITICAL"));
      }
      filterForm.setSeverities(sev);

      // Find which categories were actually found
      ArrayList availCats = new ArrayList();
      if (availCatsTab.size() == 0)
      {
         availCats.add(new SelectOptionBean("No log entries found", ""));
      }
      else
      {
         availCats.add(new SelectOptionBean("ALL    ", ""));
         // Hashtable key order is unspecified, so the list is sorted afterwards by
         // SelectOptionBean's natural ordering; the sort includes the "ALL" option, so its
         // position depends on that ordering.
         Enumeration e = availCatsTab.keys();
         while (e.hasMoreElements())
         {
            cat = (String)e.nextElement();
            int num = ((Integer)availCatsTab.get(cat)).intValue();
            availCats.add(new SelectOptionBean(cat + "  (" + num + ")", cat));
         }
         Collections.sort(availCats);
      }
      filterForm.setAvailableCategories(availCats);

      leFile.close();
      // Forward control to the specified success URI
      return (mapping.findForward("success"));
   }
}
