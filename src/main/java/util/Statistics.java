package util;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;
import core.Task;
import core.TaskScheduler;

import java.io.PrintWriter;

/*********************************************************************************************************************
 * <P>
 * Prints task scheduler statistics and the running threads. An optional second
 * argument that is a prefix of "reset" resets the maximum task count first.
 */

public class Statistics extends OperationElem
{

    public Element eval(Element rulesTable, ListElem args)
    {
        try {
            // An index or null error from a missing second argument lands in the empty catch,
            // which skips the reset.
            String cmd = args.getChild(1).stringValue().toLowerCase();                          // Second parameter - which stat we want.
            // Any prefix, including the empty string, counts as "reset"; "r" resets and "x" does
            // not.
            if( !"reset".startsWith(cmd)) throw new RuntimeException();                         // Skip the reset unless it's a prefix of 'reset'.
            TaskScheduler.getInstance().resetMaximumTaskCount();                                // Reset the maximum task count.
        } catch (Exception exception) {}
        PrintWriter out = (PrintWriter) args.getChild(0).objectValue();                         // Get an output stream...
        TaskScheduler scheduler = TaskScheduler.getInstance();                                  // Get the task scheduler...
        out.println("Task queue size:              " + scheduler.getTaskQueueSize());            // List statistics...
        out.println("Max task queue size:          " + scheduler.getTaskQueueMaxSize());
        out.println("Running task count:           " + scheduler.getRunningTaskCount());
        out.println("Maximum task count:           " + scheduler.getMaximumTaskCount());
        out.println("Annointed task:               " + Task.getCurrentTask());
        out.println("Running tasks:                " + scheduler.getRunningTasks());
        out.println("Threads:");
        // Only threads in the caller's group and its subgroups are listed, capped at 256; any
        // beyond that are silently dropped.
        Thread[] threads = new Thread[256];
        int threadCount = Thread.enumerate(threads);                                            // Get's a list of threads...
        for(int i = 0; i < threadCount; i++) {                                                  // List the threads...
            Thread thread = threads[i];
            out.println("   " + thread);
        }
        return NullElem.getInstance();                                                          // The default return value.
    }

}
