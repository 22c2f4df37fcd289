/*
 * Tests the service manager's scheduling. Direct calls check ServiceSchedule.nextRun for each
 * frequency form. Through serviceManager, the tests check that ScheduleService fills nextRun and
 * status into the schedule map it is given, that a Once entry calls its service with its run data
 * and keeps and persists the lastRun, and that one entry's long run does not delay another. The
 * services are maps set in the object store whose Control operation records or signals each call.
 * Runs happen on the scheduler's threads, so the tests poll or wait on latches, and each test
 * unschedules its entries at the end.
 */
package services;

import static org.junit.Assert.*;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The serviceManager's schedule: next runs of the client's frequencies, and a Once entry that runs
 * its service with its run data and is then listed with its lastRun.
 */
public class ScheduleTest {

    static String next(String frequency, ListElem days, String from) throws Exception {
        // Every schedule here starts Tuesday 12/1/26 at 3:05 PM. The from time is parsed in M/d/yy
        // h:mm a, and null means no further run.
        Element schedule = new MapElem().add("frequency", frequency).add("date", "12/1/26").add("time", "3:05 PM").add("days", days);
        Date at = ServiceSchedule.nextRun(schedule, new java.text.SimpleDateFormat("M/d/yy h:mm a").parse(from));
        return at == null ? null : ServiceSchedule.format(at);
    }

    @Test
    public void nextRunFollowsTheFrequency() throws Exception {
        assertEquals("12/1/26 3:05 PM", next("Once", new ListElem(), "11/20/26 9:00 AM"));
        // A Once entry a minute past its time has no next run.
        assertNull(next("Once", new ListElem(), "12/1/26 3:06 PM"));
        // Daily.3 runs 12/1, then 12/4, so from 12/2 the next run is 12/4.
        assertEquals("12/4/26 3:05 PM", next("Daily.3", new ListElem(), "12/2/26 9:00 AM"));
        // 12/1/26 is a Tuesday: every second week from its week, on Monday (2) and Friday (6)
        assertEquals("12/4/26 3:05 PM", next("Weekly.2", new ListElem().add(2).add(6), "12/1/26 9:00 AM"));
        // From Friday 12/4 just after the run, the next week is skipped, so Monday of the
        // following week, 12/14, comes next.
        assertEquals("12/14/26 3:05 PM", next("Weekly.2", new ListElem().add(2).add(6), "12/4/26 3:06 PM"));
        // the second Wednesday (4), every month; the last (5) Thursday (5), every second month
        assertEquals("12/9/26 3:05 PM", next("Monthly.2.1", new ListElem().add(4), "12/1/26 9:00 AM"));
        // After the 12/9 run, the next second Wednesday is 1/13/27, since 1/1/27 is a Friday.
        assertEquals("1/13/27 3:05 PM", next("Monthly.2.1", new ListElem().add(4), "12/9/26 3:06 PM"));
        // The 12/31 run has passed, and every second month leads to February, whose last Thursday
        // is 2/25/27.
        assertEquals("2/25/27 3:05 PM", next("Monthly.5.2", new ListElem().add(5), "12/31/26 3:06 PM"));
    }

    @Test
    public void anUnreadableFrequencyIsNeverRun() throws Exception {
        Element schedule = new MapElem().add("frequency", "Hourly").add("date", "12/12/26").add("time", "2:44 PM").add("days", new ListElem());
        // ScheduleService writes nextRun and status into the schedule map passed to it, which is
        // why the same map is read below.
        int id = ObjectStore.callMethod("serviceManager", "ScheduleService", new ListElem().add("StatusPing")
                .add(schedule).add(new MapElem().add("firstParam", "StatusPing"))).intValue();
        assertEquals("Never", schedule.getChild("nextRun").stringValue());
        assertEquals("done", schedule.getChild("status").stringValue());
        ObjectStore.callMethod("serviceManager", "UnscheduleService", new ListElem().add("StatusPing").add(id));
    }

    @Test
    public void onceEntryRunsAndIsListedWithItsLastRun() throws Exception {
        final Vector<Element> runs = new Vector<Element>();
        // Control records its arguments and returns a WARNING state, which should come back as the
        // entry's lastRun.
        ObjectStore.setAttribute("scheduleTestService", new MapElem().add("Control", new OperationElem() {
            public Element eval(Element service, ListElem args) {
                runs.add(args);
                return new MapElem().add("state", "WARNING");
            }
        }));
        Date now = new Date();
        // US short date and time of the current minute, so the Once entry is due at once.
        Element schedule = new MapElem().add("frequency", "Once").add("description", "test")
                .add("date", java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.US).format(now))
                .add("time", java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, java.util.Locale.US).format(now))
                .add("days", new ListElem());
        int id = ObjectStore.callMethod("serviceManager", "ScheduleService", new ListElem().add("scheduleTestService")
                .add(schedule).add(new MapElem().add("firstParam", "all"))).intValue();
        // Polls for up to 100 × 50 ms = 5 s for the first run, then allows 200 ms more for lastRun
        // and the saved file to be written after Control returns.
        for (int i = 0; i < 100 && runs.isEmpty(); i++)
            Thread.sleep(50);
        Thread.sleep(200);

        // Control must be called with "Run" followed by the run data given at scheduling time.
        assertEquals("Run all", runs.get(0).getChild(0).stringValue() + " " + runs.get(0).getChild(1).getChild("firstParam").stringValue());
        Element entry = null;
        for (ElementIterator i = ObjectStore.callMethod("serviceManager", "ListSchedule", new ListElem()).iterator(); i.hasNext();) {
            Element e = i.next();
            if (e.getChild("scheduleId").intValue() == id)
                entry = e;
        }
        assertEquals("WARNING", entry.getChild("lastRun").getChild("state").stringValue());
        assertEquals("Never", entry.getChild("schedule").getChild("nextRun").stringValue());
        assertEquals("done", entry.getChild("schedule").getChild("status").stringValue());
        // The schedule is saved under the data directory's persistent folder, keyed by the
        // schedule id as a string.
        Element saved = util.Persist.readElement(util.Parameter.get("directories.dataDir", ".") + "/persistent/root.globals.serviceManager._schedule.elm");
        assertEquals("WARNING", saved.getChild(String.valueOf(id)).getChild("lastRun").getChild("state").stringValue());
        ObjectStore.callMethod("serviceManager", "UnscheduleService", new ListElem().add("scheduleTestService").add(id));
    }

    static int scheduleNow(String service, final CountDownLatch ran, final long millis) {
        ObjectStore.setAttribute(service, new MapElem().add("Control", new OperationElem() {
            public Element eval(Element s, ListElem args) {
                // The latch counts down before the sleep, so it signals that the run started, not
                // that it ended.
                ran.countDown();
                core.Task.getCurrentTask().sleep(millis);
                return new MapElem();
            }
        }));
        Date now = new Date();
        Element schedule = new MapElem().add("frequency", "Once").add("days", new ListElem())
                .add("date", java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.US).format(now))
                .add("time", java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, java.util.Locale.US).format(now));
        return ObjectStore.callMethod("serviceManager", "ScheduleService", new ListElem().add(service).add(schedule).add(new MapElem())).intValue();
    }

    @Test
    public void aLongRunDoesNotHoldBackAnEntryDueMeanwhile() throws Exception {
        // Lets the scheduling below start at least 5 s before the minute changes.
        while (new Date().getTime() % 60000 > 55000)
            Thread.sleep(1000);
        CountDownLatch slowRan = new CountDownLatch(1), quickRan = new CountDownLatch(1);
        int slow = scheduleNow("slowScheduleTestService", slowRan, 4000);
        assertTrue(slowRan.await(5, TimeUnit.SECONDS));
        int quick = scheduleNow("quickScheduleTestService", quickRan, 0);
        // The slow run sleeps 4 s. The quick entry, scheduled while it runs, must start within 2
        // s, before the slow run can end.
        boolean quickOnTime = quickRan.await(2, TimeUnit.SECONDS);
        // Both entries are unscheduled before the final assertion, so a failure leaves no entries
        // behind.
        ObjectStore.callMethod("serviceManager", "UnscheduleService", new ListElem().add("slowScheduleTestService").add(slow));
        ObjectStore.callMethod("serviceManager", "UnscheduleService", new ListElem().add("quickScheduleTestService").add(quick));
        assertTrue("the second entry waited for the first one's run", quickOnTime);
    }
}
