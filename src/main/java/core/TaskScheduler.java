/*
 * A singleton that keeps Tasks in a priority-sorted queue and runs them on daemon threads it
 * creates on demand. schedule() puts a task in _taskQueue and, when the task is resuming after a
 * block, also in _blockingTaskQueue. Task.invokeBlockingResult() calls requestThread() so a fresh
 * thread can keep serving the queue while the current one is tied up. A thread that later resumes
 * a blocked task gets true from Task.run(), leaves its loop and ends, and releaseThread() gives
 * back the count. Once the count reaches the limit, new threads serve only resuming tasks, so no
 * new first-run task starts on them.
 */
package core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
 * This class is a simple singleton that schedules Tasks and runs them on scheduler threads.
 *
 */
public class TaskScheduler
{
    /**
     * Created during class loading; the private constructor starts the first scheduler thread, so
     * scheduling works as soon as the class is used.
     */
    private final static TaskScheduler _instance = new TaskScheduler();
    /**
     * Ordered by Task.compareTo: higher priority first, then lower unique ID, so first() is the
     * next task to run.
     */
    private final SortedSet _taskQueue = new InstrumentedTreeSet();
    /**
     * Holds only resuming tasks; every entry is also in _taskQueue, and whoever takes a task
     * removes it from both.
     */
    private final SortedSet _blockingTaskQueue = new InstrumentedTreeSet();
    final Set _runningTasks = Collections.synchronizedSet(new HashSet());
    /**
     * Holds only the most recently created thread.
     */
    private Thread _schedulerThread = null;
    private final Object _sync = new Object();
    private final Object _blockingSync = new Object();
    /**
     * One field shared by all scheduler threads; Task sets it while a task runs and clears it
     * around blocking calls.
     */
    Task _currentTask;
    private int _threadCnt = 0;

    /**
     * Rises in requestThread() and falls in releaseThread(); compared against
     * _maxTaskThreadAllowed to choose the kind of thread to start.
     */
    private int _taskThreadCnt = 0;

    private int _maxTaskThreadAllowed;

    /**
     * Highest number of task threads in use at the same time.
     */
    private int _maxTaskThreadCnt = 0;

    /**
     * @return int - The current number of tasks in the core task queue
     */
    public int getTaskQueueSize()
    {
        synchronized (_sync)
        {
            return _taskQueue.size();
        }
    }

    /**
     * @return long - The maximum size of the core task queue
     */
    public long getTaskQueueMaxSize()
    {
        synchronized (_sync)
        {
            return ((InstrumentedTreeSet)_taskQueue).getMaximumSize();
        }
    }

    public int getRunningTaskCount()
    {
        return _runningTasks.size();
    }

    public int getMaximumTaskCount()
    {
        return _maxTaskThreadCnt;
    }

    public void resetMaximumTaskCount()
    {
        _maxTaskThreadCnt = 0;
    }

    public Set getRunningTasks()
    {
        return Collections.unmodifiableSet(_runningTasks);
    }

    /**
     * Locks _sync first and then _blockingSync, the same order unschedule() and SchedulerThread
     * use. Both monitors are notified so idle threads of either kind wake up.
     */
    public void schedule(Task task)
    {
        synchronized (_sync)
        {
            _taskQueue.add(task);
            if (!task.isFirstRun())
            {
                synchronized (_blockingSync)
                {
                    _blockingTaskQueue.add(task);
                    _blockingSync.notifyAll();
                }
            }
            _sync.notifyAll();
        }
    }

    /**
     * Returns whether the task was still in the main queue, that is, whether no thread had taken
     * it yet.
     */
    public boolean unschedule(Task task)
    {
        synchronized (_sync)
        {
            synchronized (_blockingSync)
            {
                _blockingTaskQueue.remove(task);
            }
            return _taskQueue.remove(task);
        }
    }

    public static TaskScheduler getInstance()
    {
        return _instance;
    }

    synchronized void requestThread()
    {
        _taskThreadCnt += 1;
        if (_taskThreadCnt > _maxTaskThreadCnt)
        {
            _maxTaskThreadCnt = _taskThreadCnt;
        }
        // With the default limit of 32, the 32nd outstanding request gets a MaxSchedulerThread.
        if (_taskThreadCnt >= _maxTaskThreadAllowed)
        {
            _schedulerThread = new MaxSchedulerThread(this);
            _schedulerThread.setName("MaxTaskThread" + (++_threadCnt));
        }
        else
        {
            _schedulerThread = new SchedulerThread(this);
            _schedulerThread.setName("TaskThread" + (++_threadCnt));
        }
        try
        {
            // Thread.setPriority throws IllegalArgumentException for a value outside the range
            // Thread allows. The warning is logged and the thread keeps the priority it started
            // with.
            _schedulerThread.setPriority(Parameter.get("core.taskThreadPriority", Thread.NORM_PRIORITY));
        }
        catch (IllegalArgumentException iax)
        {
            log.write("core.task", Severity.WARNING,
                      "Bad priority in Parameters for core.taskThreadPriority");
        }
        // Daemon threads do not keep the JVM alive once other threads end.
        _schedulerThread.setDaemon(true);
        _schedulerThread.start();
    }

    synchronized void releaseThread()
    {
        _taskThreadCnt -= 1;
    }

    Task getCurrentTask()
    {
        return _currentTask;
    }

    /**
     * This is for the default SchedulerThread.
     */
    private static class SchedulerThread extends Thread
    {
        private final TaskScheduler scheduler;

        public void run()
        {
            boolean boredRetVal = false;
            Task task = null;

            // The loop ends only when task.run() returns true, which happens when this thread
            // hands itself over to a resuming task.
            while (boredRetVal == false)
            {
                task = null;
                synchronized (scheduler._sync)
                {
                    while (scheduler._taskQueue.isEmpty())
                    {
                        try
                        {
                            scheduler._sync.wait();
                        }
                        catch (InterruptedException x)
                        {
                            System.out.println(x);
                        }
                    }

                    // The task also leaves the blocking queue, so a MaxSchedulerThread cannot pick
                    // it up a second time.
                    task = (Task) scheduler._taskQueue.first();
                    scheduler._taskQueue.remove(task);
                    synchronized (scheduler._blockingSync)
                    {
                        scheduler._blockingTaskQueue.remove(task);
                    }
                }

                boredRetVal = task.run();

                task = null;

                Thread.currentThread().yield();
            }
        }

        SchedulerThread(TaskScheduler s)
        {
            scheduler = s;
        }
    } // SchedulerThread

    /**
     * This is used once the thread limit is reached. It only runs blocked tasks and takes
     * the last one of the sorted blocking queue instead of the first.
     */
    private static class MaxSchedulerThread extends Thread
    {
        private final TaskScheduler scheduler;

        public void run()
        {
            boolean boredRetVal = false;
            Task task = null;

            while (boredRetVal == false)
            {
                task = null;
                synchronized (scheduler._blockingSync)
                {
                    while (scheduler._blockingTaskQueue.isEmpty())
                    {
                        try
                        {
                            scheduler._blockingSync.wait();
                        }
                        catch (InterruptedException x)
                        {
                            System.out.println(x);
                        }
                    }

                    // last() is the lowest-priority, newest resuming task. The task is removed
                    // here before _sync is taken, so this thread never holds both locks at once.
                    task = (Task) scheduler._blockingTaskQueue.last();
                    scheduler._blockingTaskQueue.remove(task);
                }
                synchronized (scheduler._sync)
                {
                    // A false result means another thread already took the task from the main
                    // queue, so it is skipped.
                    if (!scheduler._taskQueue.remove(task))
                    {
                        continue;
                    }
                }

                boredRetVal = task.run();

                task = null;

                Thread.currentThread().yield();
            }
        }

        MaxSchedulerThread(TaskScheduler s)
        {
            scheduler = s;
        }
    } // MaxSchedulerThread

    private TaskScheduler()
    {
        // Values below 5 are raised to 5, so a setting of 2 still allows 5 threads before the
        // limit applies.
        _maxTaskThreadAllowed = Parameter.get("core.maxTasksAllowed", 32);
        if (_maxTaskThreadAllowed < 5)
        {
            _maxTaskThreadAllowed = 5;
        }
        requestThread();
    }

    /**
     * This class is used to track the maximum size of the core task queue.
     */
    private final static class InstrumentedTreeSet extends TreeSet
    {
        private long maximumSize = 0;

        /**
         * The peak goes up by one only when a successful add pushes the size past it. Sizes 1, 2,
         * 1, 2, 3 leave a peak of 3.
         */
        public boolean add(Object o)
        {
            boolean added = super.add(o);
            if (added && shouldIncrement())
            {
                maximumSize++;
            }
            return added;
        }

        public long getMaximumSize()
        {
            return maximumSize;
        }

        private boolean shouldIncrement()
        {
            return this.size() > maximumSize;
        }
    }
}
