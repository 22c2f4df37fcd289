package beans;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This action is used to find all log entry pointers that match the users filter
 * criteria and put them in a list, which is stored in a LogForm in the session.
 *
 */
public final class ProcessLogFilterAction extends SecureAction
{
	/**
	 * These labels must match the log text exactly, because the scan finds entries only by
	 * startsWith on them.
	 */
	private String entrySeparator = "--------------------------------------------------------";
	private String timeLabel = "Time:         ";
	/**
	 * Category and severity lines are also cut at this width, so their labels must be padded to
	 * the same length as the time label.
	 */
	private int labelLength = timeLabel.length();
	private String startedLabel = "Granite Logging Started: ";
	private String continuedLabel = "Granite Logging Continued: ";

	/**
	 * Go through the file eliminating log entries that don't match the filter settings.
	 * Places entry file pointers in a linked list and stores them
	 * in a LogForm in the session.
	 */
  @Override
  public ActionForward doPerform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
				 HttpServletResponse response)
    throws IOException, ServletException
  {
	HttpSession session = request.getSession();
	LogFilterForm filterForm = (LogFilterForm) form;

	// get filter settings
	Calendar dateFilter = filterForm.getDate();
	String severityFilter = filterForm.getSeverity();
	String categoryFilter = filterForm.getCategory();
	boolean byDate = !filterForm.isAllDates();
	// An empty severity or category means that filter is off.
	boolean bySeverity = !"".equals(severityFilter);
	boolean byCategory = !"".equals(categoryFilter);
	boolean includeSubCats = filterForm.isIncludeSubCats();
	boolean skip = false;

	String filename = filterForm.getFilename();
	if(filename == null) {
		ActionMessages messages = new ActionMessages();
		messages.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage("messages.logfilename.null"));
		saveMessages(request,messages);

		return mapping.findForward("messages");
	}
	BufferedRandomAccessFile leFile = new BufferedRandomAccessFile(new RandomAccessFile(filename, "r"));
	// This parses the text after the label, such as "Wed Mar 14 16:43:46 EST 2001".
	SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd hh:mm:ss zzz yyyy");

	// Holds the Long file offset of each kept entry's separator line, in file order.
	LinkedList entryPoints = new LinkedList();	// List of Long
	// Always the offset of the line read next, so a kept entry points at its opening separator.
	long thisEntryFilePointer = leFile.getFilePointer();
	// These hold the current entry's fields. Time, category and severity are only read when their
	// filter is on, so otherwise they keep old values that are never checked.
	Calendar thisEntryTime = Calendar.getInstance();
	String thisEntrySeverity = "";
	String thisEntryCategory = "";
	// A null line inside an entry, at end of file, raises NullPointerException in the nested
	// reads. The empty catch below ends the scan there and keeps the entries found so far.
	try
	  {
		String line = leFile.readLine();
		while (line != null)
	  	{
			if (line.startsWith(entrySeparator))
		  	{
				line = leFile.readLine();
				// Normal layout: separator, Time, Thread, Category, Severity, then message lines
				// up to the closing separator.
				if (line.startsWith(timeLabel))
				{
					if (byDate)
					{
						try
				  		{
							thisEntryTime.setTime(sdf.parse(line.substring(labelLength, line.length())));
				  		}
						catch (ParseException pe)
				  		{
							throw new ServletException("Invalid reg log entry time found in "+
											"ProcessLogFilterAction in line: "+line, pe);
				  		}
					}
					// Thread line, not used by any filter.
					leFile.readLine();
					// category
					line = leFile.readLine();
					if (byCategory)
					{
						thisEntryCategory = line.substring(labelLength, line.length());
					}
					// severity
					line = leFile.readLine();
					if (bySeverity)
					{
						thisEntrySeverity = line.substring(labelLength, line.length());
					}
					// Consumes the message until the closing separator or end of file.
					do
					{
						line = leFile.readLine();
					}
					while (line != null &&
				   		!line.startsWith(entrySeparator));

					// Also eats the line after the closing separator, the blank line between
					// entries, so the next read lands on the next entry's separator.
					if (line != null)
						leFile.readLine();
				}
				else if(line.startsWith(entrySeparator))
				{
					// A doubled separator introduces a "started" or "continued" marker block.
					line = leFile.readLine();
					if (line.startsWith(startedLabel))
					{
						if (byDate)
						{
							try
					  		{
								thisEntryTime.setTime(sdf.parse(line.substring(startedLabel.length(), line.length())));
					  		}
							catch (ParseException pe)
					  		{
								throw new ServletException("Invalid started log entry time found in "+
												"ProcessLogFilterAction in line: "+line, pe);
					  		}
						}
						// start.java entry
						leFile.readLine();
						thisEntryCategory = "Logging Started";
						thisEntrySeverity = "INFORMATION";
					}
					else if (line.startsWith(continuedLabel))
					{
						// Unlike the other branches, this time is parsed even with no date filter,
						// so a bad date here fails the request anyway.
						try
				  		{
							thisEntryTime.setTime(sdf.parse(line.substring(continuedLabel.length(), line.length())));
				  		}
						catch (ParseException pe)
				  		{
							throw new ServletException("Invalid continued log entry time found in "+
											"ProcessLogFilterAction in line: "+line, pe);
				  		}
						// version line
						leFile.readLine();
						// start of next section
						leFile.readLine();
						// start.java entry
						leFile.readLine();
						// Marker blocks get fixed category and severity values, so they pass those
						// filters only when the filters name these values.
						thisEntryCategory = "Logging Continued";
						thisEntrySeverity = "INFORMATION";
					}
					else
					{
				   		// Unknown line after two separators: rewind to the first separator and
				   		// consume it, so the next pass starts at the second separator.
				   		System.out.println("log line skipped: "+entrySeparator);
						// rewind
						leFile.seek(thisEntryFilePointer);
						// skip the weird line
						leFile.readLine();
						// Skipped entries bypass the filters, since their fields still hold the
						// previous entry's values.
						skip = true;
					}
				}
				else
				{
					System.out.println("log line skipped: "+entrySeparator);
					System.out.println("log line skipped: "+line);
					// Leaves the file pointer on the next recognisable entry start.
					skipRestOfEntry(leFile);
					skip = true;
				}

				if (!skip)
				{
					boolean keep = true;
					// check if category matches filter
					if (byCategory)
					{
						// With subcategories on, matching is by prefix, so filter "S:HTTP" keeps
						// "S:HTTP:REQ". Otherwise the match must be exact.
						if (includeSubCats && !thisEntryCategory.startsWith(categoryFilter))
							keep = false;
						else if (!includeSubCats && !thisEntryCategory.equals(categoryFilter))
							keep = false;
					}

					// check if severity matches filter
					if (bySeverity)
					{
						// Exact, case-sensitive match.
						if (!thisEntrySeverity.equals(severityFilter))
							keep = false;
					}

					// check if date matches filter
					if (byDate)
					{
						// Keeps entries at or after the filter time.
						if (thisEntryTime.getTime().compareTo(dateFilter.getTime()) < 0)
							keep = false;
					}

					// this entry matches the filter - add its pointer to the list
					if (keep)
						entryPoints.add(new Long(thisEntryFilePointer));
				}
			}
			else
		  	{
			 	// if line doesn't start with separator, ignore it
				System.out.println("log line skipped: "+line);
				skipRestOfEntry(leFile);
			}

			// Recorded before the read so that it marks where the next entry begins.
			thisEntryFilePointer = leFile.getFilePointer();
			line = leFile.readLine();
			skip = false;
		}
	}
	catch (NullPointerException npe) {}

	// create log form in session - populate with entryPoints list and set the
	// current page number to zero
	LogForm logForm = new LogForm();
	logForm.setFilename(filename);
	logForm.setEntryPoints(entryPoints);
	logForm.setCurrentPageNo(0);

	// Replaces any earlier LogForm in the session, so paging restarts at page 0 for the new list.
	session.setAttribute("LogForm", logForm);

	leFile.close();

	System.out.println("ProcessLogFilterAction done!");

	// Any value of "download", even an empty one, selects the download view.
	if (request.getParameter("download") == null)
		return mapping.findForward("showLog");
	else
		return mapping.findForward("downloadLog");
  }

	// There are some weird filters being logged, and the resulting log file
	// can be a wierd mess - in order to explain it I've put examples of what a
	// log file entry looks like.
	//
	// ********** Example 1 **********
	//
	// <normal entry - ObjectDirector logger>
	// --------------------------------------------------------	// start of entry
	// Time:         Wed Mar 14 16:43:46 EST 2001			// time entry logged
	// Thread:       org.apache.catalina.core.ContainerBase.[Catalina].[localhost].[/granite].[default] 468
	// Category:     COM.TASC.ONE.OBJECTDIRECTOR			// category of logger
	// Severity:     TRACE						// severity of information logged
	// Message:							// start of message
	// 	Enter Request.process					//	message is here
	// 			`-- Session user:  <user>, auth:  <auth>	//	`--	nesting levels and optional IDs here
	// 				`-- START Service.start stateUsciIdentifiesAThread      //	`-- more nesting stuff
	// --------------------------------------------------------        // end of entry
	//
	// ********** Example 2 **********
	//
	// <weird entry that can occur (note: 'Info' instead of normal 'Severity')>
	// --------------------------------------------------------
	// Time:         Fri Mar 16 15:06:33 EST 2001
	// Thread:       org.apache.catalina.connector.http.HttpProcessor[4] 813
	// Category:     S:HTTP:REQ
	// Info:         Saving request headers		start of a new line - this shouldn't happen
	// Severity:     INFORMATION
	//
	//
	// ********** Example 3 **********
	//
	// <weird entry that can occur (note: 'Info' instead of normal 'Severity')>
	// --------------------------------------------------------
	//                             			weird line that can occur (to ignore)
	// --------------------------------------------------------
	// Time:         Fri Mar 16 15:06:33 EST 2001
	// Thread:       org.apache.catalina.connector.http.HttpProcessor[4] 813
	// Category:     S:HTTP:REQ
	// Info:         Parsed Header Strings
	// Severity:     INFORMATION
	//
	//
	// ********** Example 4 **********
	// Time:         Tue Apr 03 12:19:57 EST 2001
	// 									what causes this?	-	weird line that can occur (to ignore)
	//
	// --------------------------------------------------------	normal start of entry line
	// Time:         Tue Apr 03 11:23:36 EST 2001
	// 									what causes this?	-	so this is skipped to the next occurrence
	// --------------------------------------------------------
	//
	//
	// ********** Example 5 **********
	// --------------------------------------------------------	normal start of entry line
	// Granite Logging Started: Tue Mar 27 11:23:23 EST 2001	what is causing this?	-	so this is skipped to the next occurrence
	// First Entry:                                                 what is causing this?   -   skipped also
	// start.java
	//
	// --------------------------------------------------------	normal start of entry line
	// Time:         Tue Apr 03 11:23:36 EST 2001
	// Thread:       org.apache.catalina.core.ContainerBase.[Catalina].[localhost] 269
	// Category:     S:ENG
	// Severity:     INFORMATION
	// Message:
	// 	
	// 	**Sent C35 following notify handler join to phone <extension>
	// --------------------------------------------------------
	//
	// ********** Example 6 **********
	// --------------------------------------------------------	normal start of entry line
	// Granite Logging Continued: Wed Mar 28 13:35:31 EST 2001	what is causing this?	-	so this is skipped to the next occurrence
	// First Entry (New):                                           what is causing this?   -   skipped also
	// Version: U, build "2-2001 (II-1) [BETA]"
	// --------------------------------------------------------	normal start of next section that is skipped
	// Time:         Fri Mar 23 10:01:08 EST 2001             ^
	// Thread:       Thread-4 165                             |
	// Category:     C:IP:SOCK                                |
	// Severity:     INFORMATION                              | section of skipped lines
	// Message:                                               |
	// 	readv_for_drain -- rc[0]				|
	//			v					v
	// --------------------------------------------------------	normal start of next section that is skipped
	// First Entry                                                  what is causing this?   -   skipped also
	// start.java                                                   what is causing this?   -   skipped also
	//
	// --------------------------------------------------------	normal start of entry line
	// Time:         Tue Apr 03 11:23:36 EST 2001
	// Thread:       org.apache.catalina.core.ContainerBase.[Catalina].[localhost] 269
	// Category:     S:ENG
	// Severity:     INFORMATION
	// Message:
	// 	
	// 	**Sent C35 following notify handler join to phone <extension>
	// --------------------------------------------------------
	//
	// My solution is for each weird entry to ignore all lines up to
	// the first line that matches one of the following criteria:
	// 	1. starts with 'Time:     '
	// 	2. starts with 'Granite Logging Started: '
	// 	3. starts with 'Granite Logging Continued: '
	// This seems to work well since all current lines in the logs from
	// the regular log file have a matching line starting in 'Time:     '
	// whose real purpose may just be to put something after a '-----'
	// row - the rest of the match lines are just introductions to important
	// lines that follow on the next line.  Unfortunately, this assumption
	// could easily be torn apart if the original log entry writer changes
	// order on introduction lines and confuses this scheme.  The advantage
	// of this is I'm assuming know entry format.  The disadvantage of this
	// is I can't parse completely weird lines.  At least it seems to work
	// for now
	private void skipRestOfEntry(BufferedRandomAccessFile leFile)
		throws ServletException
	{
		// Skips lines until a known entry start and leaves the pointer on it. Separator then Time
		// rewinds to the separator. Two separators then a started or continued line rewinds to the
		// first separator. Two separators then Time rewinds to the second separator. It recurses
		// once per skipped line. At end of file the NullPointerException is caught, and the method
		// returns with the pointer at the end.
		try
	  	{
			// save file pointer in case need to reset it
			long firstLinePtr = leFile.getFilePointer();
			// check first weird line
			String firstLine = leFile.readLine();
			if (firstLine.startsWith(entrySeparator))
			{
				// save file pointer in case need to reset it
				long secondLinePtr = leFile.getFilePointer();
				// check second weird line
				String secondLine = leFile.readLine();
				if (secondLine.startsWith(timeLabel))
				{
					leFile.seek(firstLinePtr);
					return;
				}
				else if (secondLine.startsWith(entrySeparator))
				{
					// save file pointer in case need to reset it
					long thirdLinePtr = leFile.getFilePointer();
					// check third weird line
					String thirdLine = leFile.readLine();
					// The doubled separator of a marker block is kept whole, so the main loop sees
					// it from its first line.
					if (thirdLine.startsWith(startedLabel) ||
						 thirdLine.startsWith(continuedLabel))
					{
						leFile.seek(firstLinePtr);
						return;
					}
					else if (thirdLine.startsWith(timeLabel))
					{
						System.out.println("log line skipped: "+firstLine);
						// The first separator is stray, so the scan resumes at the second one,
						// which opens a normal entry.
						leFile.seek(secondLinePtr);
						return;
					}
					else
					{
						System.out.println("log line skipped: "+firstLine);
						leFile.seek(secondLinePtr);
						skipRestOfEntry(leFile);
					}
				}
				else
				{
					System.out.println("log line skipped: "+firstLine);
					System.out.println("log line skipped: "+secondLine);
					skipRestOfEntry(leFile);
				}
			}
			else
			{
				System.out.println("log line skipped: "+firstLine);
				// recursively check for another weird line
				skipRestOfEntry(leFile);
			}
		}
		catch (NullPointerException npe) {}
		catch (IOException ioe) {
			throw new ServletException("ShowLogFilterAction: IOException finding next entry", ioe);
		}
	}
}
