package services;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import logging.Severity;
import logging.log;

/**
 * The serviceManager's schedule (verb = first constructor parameter): ListSchedule,
 * ScheduleService (service, schedule, runData), RescheduleService (service, id, schedule, runData),
 * UnscheduleService (service, id). The entries {scheduleId, service, parameters (the run data),
 * schedule, lastRun {state, startTime}} are kept in serviceManager._schedule (on disk) by id. The
 * schedule is the client's {frequency, date, time, days, description}: frequency "Once",
 * "Daily.N", "Weekly.N" or "Monthly.K.N" as com.dranotia.clientui.schedule.TimeSelectionPanel
 * writes it, dates and times in US short form; to it are added nextRun (date and time, or "Never")
 * and status ("running" while the service runs, else "scheduled", or "done" when it has no next
 * run). At its time an entry runs its service as the console does (Control Run runData, on a
 * core.Task), then takes its next time. A service is named as in serviceManager._services or by
 * its object's path.
 */
public class ServiceSchedule extends OperationElem
{
    private static final Timer _timer = new Timer("ServiceSchedule", true);
    private static final Hashtable _armed = new Hashtable();

    private final String _verb;

    public Element eval(Element context, ListElem args) throws ObjectStoreException
    {
        Element schedules = schedules();
        synchronized (_armed) {
            if (_verb.equals("ListSchedule")) {
                ListElem list = new ListElem();
                for (ElementIterator i = schedules.iterator(); i.hasNext();)
                    list.add((Element) i.next().clone());
                return list;
            }
            if (_verb.equals("UnscheduleService")) {
                String id = args.getChild(1).stringValue();
                disarm(id);
                schedules.removeChild(id);
                return BooleanElem.TRUE;
            }
            int id = 0;
            int at = 2;
            if (_verb.equals("ScheduleService")) {
                for (Enumeration e = schedules.getChildNames(); e.hasMoreElements();)
                    id = Math.max(id, Integer.parseInt((String) e.nextElement()));
                id++;
                at = 1;
            }
            else
                id = args.getChild(1).intValue();
            Element entry = new MapElem().add("scheduleId", new IntegerElem(id))
                    .add("service", args.getChild(0).stringValue())
                    .add("schedule", args.getChild(at)).add("parameters", args.getChild(at + 1));
            if (schedules.hasChild(String.valueOf(id)) && schedules.getChild(String.valueOf(id)).hasChild("lastRun"))
                entry.addChild("lastRun", schedules.getChild(String.valueOf(id)).getChild("lastRun"));
            arm(entry, minute(new Date(), 0));
            return new IntegerElem(id);
        }
    }

    /** Arms every saved entry (at server start, from serviceManager StartServices). */
    public static void start()
    {
        synchronized (_armed) {
            for (ElementIterator i = schedules().iterator(); i.hasNext();) {
                Element entry = i.next();
                boolean done = entry.getChild("schedule").getChild("frequency").stringValue().equals("Once") && entry.hasChild("lastRun");
                arm(entry, done ? null : minute(new Date(), 0));
            }
        }
    }

    /** Sets the entry's next run (the first from "from" on; none when from is null), saves it and sets its timer. */
    private static void arm(final Element entry, Date from)
    {
        final String id = entry.getChild("scheduleId").stringValue();
        disarm(id);
        Element schedule = entry.getChild("schedule");
        Date next = null;
        try {
            next = from == null ? null : nextRun(schedule, from);
        } catch (ParseException | NumberFormatException e) {
            log.write("services", Severity.WARNING, "Schedule " + id + " has no readable date, time or frequency", e);
        }
        set(schedule, "nextRun", new StringElem(next == null ? "Never" : format(next)));
        set(schedule, "status", new StringElem(next == null ? "done" : "scheduled"));
        set(schedules(), id, entry);
        if (next == null)
            return;
        final Date at = next;
        TimerTask task = new TimerTask() {
            public void run() {
                // The run waits for its service, so it has a thread of its own: the one timer
                // thread stays free for the other entries' times.
                final TimerTask timer = this;
                Thread t = new Thread("ServiceSchedule " + id) {
                    public void run() {
                        runEntry(entry, at, timer);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        };
        _armed.put(id, task);
        _timer.schedule(task, at);
    }

    private static void disarm(String id)
    {
        TimerTask task = (TimerTask) _armed.remove(id);
        if (task != null)
            task.cancel();
    }

    /** Runs the entry's service with its run data, notes the run in lastRun and arms the next one. */
    private static void runEntry(Element entry, Date at, TimerTask timer)
    {
        synchronized (_armed) {
            set(entry.getChild("schedule"), "status", new StringElem("running"));
        }
        String service = entry.getChild("service").stringValue();
        Element services = ObjectStore.getObject("serviceManager._services");
        if (services.hasChild(service))
            service = services.getChild(service).stringValue();
        Date started = new Date();
        String state;
        try {
            Task task = new Task(service + ".Control", new ListElem().add("Run").add((Element) entry.getChild("parameters").clone()));
            task.start();
            Element result = task.getResult();
            state = result.hasChild("state") ? result.getChild("state").stringValue() : Service.RC_SUCCESS_ELEM.stringValue();
        } catch (RuntimeException e) {
            log.write("services", Severity.ERROR, "Scheduled run of " + service + " failed", e);
            state = Service.RC_ERROR_ELEM.stringValue();
        }
        synchronized (_armed) {
            if (_armed.get(entry.getChild("scheduleId").stringValue()) != timer)
                return; // unscheduled or rescheduled while it ran
            set(entry, "lastRun", new MapElem().add("state", state).add("startTime", format(started)));
            arm(entry, minute(at, 1));
        }
    }

    /**
     * The first time from "from" on at which the schedule runs: its time of day on a day it runs on
     * (see runsOn); null when there is none in the next ten years.
     */
    static Date nextRun(Element schedule, Date from) throws ParseException
    {
        Calendar start = Calendar.getInstance();
        start.setTime(DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).parse(schedule.getChild("date").stringValue()));
        Calendar time = Calendar.getInstance();
        time.setTime(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).parse(schedule.getChild("time").stringValue()));
        Calendar day = Calendar.getInstance();
        day.setTime(from.after(start.getTime()) ? from : start.getTime());
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 3660; i++, day.add(Calendar.DATE, 1)) {
            Calendar run = (Calendar) day.clone();
            run.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            run.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            if (!run.getTime().before(from) && runsOn(schedule, start, day))
                return run.getTime();
        }
        return null;
    }

    /**
     * Whether the schedule runs on day (as the client's SingleDaySchedulePanel shows it): never
     * before its date; "Once" on its date; "Daily.N" every N days; "Weekly.N" on its days
     * (1 = Sunday) every N weeks; "Monthly.K.N" on the K-th (5 = last) of its days of the month,
     * every N months.
     */
    private static boolean runsOn(Element schedule, Calendar start, Calendar date)
    {
        if (date.before(start))
            return false;
        String[] frequency = schedule.getChild("frequency").stringValue().split("\\.");
        if (frequency[0].equals("Once"))
            return date.equals(start);
        long days = Math.round((date.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        int every = Integer.parseInt(frequency[frequency.length - 1]);
        if (frequency[0].equals("Daily"))
            return days % every == 0;
        boolean onDay = false;
        for (ElementIterator i = schedule.getChild("days").iterator(); i.hasNext();)
            onDay |= i.next().intValue() == date.get(Calendar.DAY_OF_WEEK);
        if (!onDay)
            return false;
        if (frequency[0].equals("Weekly"))
            return ((days + start.get(Calendar.DAY_OF_WEEK) - 1) / 7) % every == 0;
        int months = (date.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int week = Integer.parseInt(frequency[1]);
        boolean inWeek = week == 5 ? date.get(Calendar.DATE) + 7 > date.getActualMaximum(Calendar.DATE)
                                   : (date.get(Calendar.DATE) - 1) / 7 + 1 == week;
        return months % every == 0 && inWeek;
    }

    /** The date and time in US short form, e.g. "12/24/26 3:05 PM". */
    static String format(Date date)
    {
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(date) + " "
                + DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(date);
    }

    /** The start of the minute of date, plus minutes. */
    private static Date minute(Date date, int minutes)
    {
        return new Date((date.getTime() / 60000 + minutes) * 60000);
    }

    /** serviceManager._schedule itself, not the map it wraps, so that a change through it is saved. */
    private static Element schedules()
    {
        return ObjectStore.getObject("serviceManager").getChildForGUI("_schedule");
    }

    private static void set(Element map, String name, Element value)
    {
        if (map.hasChild(name))
            map.setChild(name, value);
        else
            map.addChild(name, value);
    }

    public ServiceSchedule(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
    }
}
