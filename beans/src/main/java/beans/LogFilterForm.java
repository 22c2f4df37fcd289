/*
 * Struts form bean for filtering log entries by date and time, severity, category (with a
 * sub-category flag) and filename. The constructor fills the option lists for the drop-downs:
 * month names mapped to numbers, zero-padded days, hours and minutes, and the three most recent
 * years. It also blanks every selection. validate first checks the chosen day against the month's
 * length, then parses the five selected fields into the date Calendar that getDate returns.
 * setDateCheckpoint takes a snapshot of the selection so that isDateChanged can report a later
 * edit, and reset clears only severity, category and the sub-category flag.
 */
package beans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class LogFilterForm extends ActionForm
{
    
    ///////////////////////////////////////////////////////////////////////////
    
    private boolean allDates = true;
    public boolean isAllDates() {return allDates;}
    public void setAllDates(boolean allDates) {this.allDates = allDates;}
    
    private ArrayList months = new ArrayList();
    public ArrayList getMonths() {return months;}
    private String month;
    public String getMonth() {return month;}
    public void setMonth(String month) {this.month = month;}

    private ArrayList days;
    public ArrayList getDays() {return days;}
    private String day;
    public String getDay() {return day;}
    public void setDay(String day) {this.day = day;}

    private ArrayList years;
    public ArrayList getYears() {return years;}
    private String year;
    public String getYear() {return year;}
    public void setYear(String year) {this.year = year;}

    private ArrayList hours;
    public ArrayList getHours() {return hours;}
    private String hour;
    public String getHour() {return hour;}
    public void setHour(String hour) {this.hour = hour;}

    private ArrayList minutes;
    public ArrayList getMinutes() {return minutes;}
    private String minute;
    public String getMinute() {return minute;}
    public void setMinute(String minute) {this.minute = minute;}

    /**
     * Holds the construction time at first. validate overwrites it only when the day check passes
     * and all five fields parse, so after a failed validate it keeps its earlier value; getDate
     * hands out this same instance.
     */
    private Calendar date;
    /**
     * Holds the month/day/year hour:minute text taken by setDateCheckpoint and starts empty. The
     * composed text always contains separators (at least "// :" with every field blank), so
     * isDateChanged reports true until the first snapshot is taken.
     */
    private String dateCheckPoint;
  
    ///////////////////////////////////////////////////////////////////////////

    private ArrayList severities;
    public ArrayList getSeverities() {return severities;} 
    public void setSeverities(ArrayList severities){this.severities = severities;}
    private String severity;
    public String getSeverity() {return severity;}
    public void setSeverity(String severity){this.severity = severity;}

    private ArrayList availableCategories;
    public ArrayList getAvailableCategories(){return availableCategories;}
    public void setAvailableCategories(ArrayList availableCategories){
        this.availableCategories = availableCategories;}
    private String category;
    public String getCategory() {return category;}
    public void setCategory(String category){this.category = category;}
    private boolean includeSubCats;
    public boolean isIncludeSubCats() {return includeSubCats;}
    public void setIncludeSubCats(boolean includeSubCats){
        this.includeSubCats = includeSubCats;}

    private String filename;
    public String getFilename() {return filename;}
    public void setFilename(String filename){this.filename = filename;}
    private String dummyFilename;
    public String getDummyFilename() {return dummyFilename;}
    public void setDummyFilename(String dummyFilename){
        this.dummyFilename = dummyFilename;}

    public java.util.Calendar getDate(){return this.date;}
    
    private ArrayList dateInfo;

    /**
     * Builds a fresh list on each call from the current selections, in the order day, month, year,
     * hour, minute; unchosen fields appear as empty strings.
     */
    public java.util.ArrayList getDateInfo()
    {
        ArrayList v = new ArrayList();
        v.add(this.day);
        v.add(this.month);
        v.add(this.year);
        v.add(this.hour);
        v.add(this.minute);
        return v;
    } 

    ///////////////////////////////////////////////////////////////////////////

    public LogFilterForm() 
    {
        // Labels are month names and values are unpadded numbers, so the submitted month is "1" to
        // "12". Both Integer.parseInt and the MM pattern in validate accept these values.
        months.add(new SelectOptionBean("January", "1"));
        months.add(new SelectOptionBean("February", "2"));
        months.add(new SelectOptionBean("March", "3"));
        months.add(new SelectOptionBean("April", "4"));
        months.add(new SelectOptionBean("May", "5"));
        months.add(new SelectOptionBean("June", "6"));
        months.add(new SelectOptionBean("July", "7"));
        months.add(new SelectOptionBean("August", "8"));
        months.add(new SelectOptionBean("September", "9"));
        months.add(new SelectOptionBean("October", "10"));
        months.add(new SelectOptionBean("November", "11"));
        months.add(new SelectOptionBean("December", "12"));
        // Every selection starts empty. If a form is submitted that way, parseInt fails in
        // validate and the date parse then reports error.date.
        month = "";
        
        days = new ArrayList();
        // Days 1 to 9 are zero-padded to "01".."09" so every value has two digits. All 31 days are
        // offered for every month, and validate rejects the impossible ones.
        for(int i=1; i<=9; i++) days.add(new SelectOptionBean("0" + i, "0" + i));
        for(int i=10; i<=31; i++) days.add(new SelectOptionBean(
            Integer.toString(i), Integer.toString(i)));
        day = "";
        
        years = new ArrayList();
        java.util.Calendar c = java.util.Calendar.getInstance(); 
        int year = c.get(Calendar.YEAR);
        // Offers only the current year Y and the two before it (Y-2, Y-1, Y), read from the clock
        // when the form is built.
        years.add(new SelectOptionBean("" + (year-2), ""+ (year-2)));
        years.add(new SelectOptionBean("" + (year-1), ""+ (year-1)));
        years.add(new SelectOptionBean("" + year, ""+ year));
        
        this.year = "";
        
        hours = new ArrayList();
        // Hours are "00".."23" and minutes below are "00".."59", always two digits, matching the
        // HH:mm part of the parse pattern.
        for(int i=0; i<=9; i++) hours.add(new SelectOptionBean("0" + i, "0" + i));
        for(int i=10; i<=23; i++) hours.add(new SelectOptionBean("" + i, "" + i));
        hour = "";
        
        minutes = new ArrayList();
        for(int i=0; i<=9; i++) minutes.add(new SelectOptionBean("0" + i, "0" + i));
        for(int i=10; i<=59; i++) minutes.add(new SelectOptionBean("" + i, "" + i));
        minute = "";
        
        date = Calendar.getInstance();
        dateCheckPoint = "";
        
        severities = new ArrayList();
        this.severity = null; 
        availableCategories = new ArrayList();
        this.category = null;
        this.includeSubCats = false;
        
        this.dateInfo = new ArrayList();
        
    }
   
    /**
     * Runs in two stages: a day-of-month check against the month's length, then, only if that
     * added no error, a parse of the five fields into date. Every error is keyed to the "day"
     * property. Example: month 4 with day 31 yields error.nonFeb30day, and date is left unchanged.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
    {
        ActionErrors errors = new ActionErrors();
        int intMonth = 0, intDay = 0, intYear = 0;
       
        try
        {
            // All three parses share one try, so a failure stops at the first bad field and leaves
            // it and the later ones at 0. Month 0 then falls to the default branch and skips the
            // length check.
            intMonth = Integer.parseInt(month);
            intDay = Integer.parseInt(day);
            intYear = Integer.parseInt(year);
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("error converting month & day to int");
        } 
        switch (intMonth)
        {
            case 2:
            {
                // Leap when divisible by 4 but not by 100, or when divisible by 400; a year
                // divisible by 100 but not 400 allows only 28 days.
                boolean isLeapYear = (intYear % 4 == 0 && intYear % 100 != 0) 
                    || (intYear % 400 == 0);
                if (isLeapYear)
                {
                    if (intDay > 29)
                        errors.add("day", new ActionError("error.febLeapDay"));
                }
                else
                {
                    if (intDay > 28)
                        errors.add("day", new ActionError("error.febDay"));
                }
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11:
            {
                if (intDay > 30)
                    errors.add("day", new ActionError("error.nonFeb30day"));
                break;
            }
            // Months 1, 3, 5, 7, 8, 10, 12 and any value outside 1 to 12 get no day check here.
            default:
                // do nothing
        }
        
        if (errors.size() == 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");            
            try
            {
                // Composes text such as "4/09/Y 08:30" from month 4, day 09, year Y, hour 08 and
                // minute 30. Any blank field makes the parse fail and adds error.date.
                date.setTime(sdf.parse(this.month + "/" + this.day + "/" + this.year 
                    + " " + this.hour + ":" + this.minute));
            }
            catch (java.text.ParseException pe)
            {
                errors.add("day", new ActionError("error.date"));                
            }
        }                
        return errors;
    }

    /**
     * Call this after a filter is applied, so that a later isDateChanged compares against these
     * values.
     */
    public void setDateCheckpoint()
    {
        this.dateCheckPoint = this.month + "/" + this.day + "/" + this.year 
            + " " + this.hour + ":" + this.minute;
    }
    
    public boolean isDateChanged()
    {
        // The comparison is by exact text, so a day of "05" and one of "5" count as a change.
        return !dateCheckPoint.equals(
            this.month + "/" + this.day + "/" + this.year 
            + " " + this.hour + ":" + this.minute);
    }
    
    /**
     * Struts calls reset before filling the form from a request. Clearing includeSubCats lets an
     * unchecked box, which browsers do not submit, read as false. The date fields, allDates and
     * filename keep their values.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        severity = "";
        category = "";
        includeSubCats = false;
    }
    
}
