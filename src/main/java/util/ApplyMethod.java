/*
 * Fans a task's targets out to a fixed thread pool, collects each target's result into one map
 * under a lock, and blocks the caller until every queued target has run or been skipped. A static
 * registry keyed by task id lets stopTask reach a running instance from another thread, and the
 * stop flag is checked before each target and before each retry. Set the limit before calling
 * startSynchronousExecution, because the pool size is read only there.
 */
package util;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;
import core.Task;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Severity;
import logging.log;

/**
 * Runs an ApplyMethodAdapter on each target of a list, at most setConcurrentTaskLimit targets at a
 * time (5 unless set), evaluating a failed target again while the adapter's retries last.
 * The result maps each target to its result. With an observed path, the object there gets a
 * "progress" event after each target: taskId, targetId, results, numberCompleted,
 * numberOfTargets and userData (the fourth argument). stopTask(taskId) starts no further targets.
 */
public class ApplyMethod
{
    /**
     * Shared by all tasks; an entry exists only while startSynchronousExecution runs, and a second
     * run under the same id replaces the first one's entry.
     */
    private static final Hashtable _running = new Hashtable();
    private static final String LOG_KEY = "util.applyMethod";

    private final Element _taskId;
    private final ApplyMethodAdapter _method;
    private final Element _targets;
    private final Element _userData;
    private final Element _observedPath;
    private int _concurrentTaskLimit = 5;
    /**
     * Volatile because stopTask writes it from another thread while pool threads read it.
     */
    private volatile boolean _stopped = false;
    /**
     * Changed only while the results lock is held, so the numberCompleted values in progress
     * events rise by one each time.
     */
    private int _completed = 0;

    public ApplyMethod(Element taskId, ApplyMethodAdapter method, Element targets, Element userData)
    {
        this(taskId, method, targets, userData, NullElem.getInstance());
    }

    public ApplyMethod(Element taskId, ApplyMethodAdapter method, Element targets, Element userData, Element observedPath)
    {
        _taskId = taskId;
        _method = method;
        _targets = targets;
        _userData = userData;
        _observedPath = observedPath;
    }

    public void setConcurrentTaskLimit(int limit)
    {
        // A limit of zero or less becomes 1, since a fixed pool needs at least one thread.
        _concurrentTaskLimit = Math.max(1, limit);
    }

    public static void stopTask(String taskId)
    {
        ApplyMethod running = (ApplyMethod) _running.get(taskId);
        if (running != null)
            running._stopped = true;
    }

    public Element startSynchronousExecution()
    {
        final MapElem results = new MapElem();
        final int numberOfTargets = _targets.getNumChildren();
        String taskId = _taskId.stringValue();
        // Registered before any target is queued, so stopTask can reach this run at once.
        _running.put(taskId, this);
        ExecutorService pool = Executors.newFixedThreadPool(_concurrentTaskLimit);
        try
        {
            for (int i = 0; i < numberOfTargets; i++)
            {
                final Element target = _targets.getChild(i);
                pool.execute(new Runnable() {
                    public void run() {
                        // A target skipped after stopTask adds no entry to the results.
                        if (_stopped)
                            return;
                        Element result = apply(target);
                        // One lock covers the map, the counter and the event, so events go out one
                        // at a time in completion order. Targets with the same text share one key:
                        // the later result replaces the earlier one, yet both count as completed.
                        synchronized (results) {
                            results.addChild(target.stringValue(), result);
                            _completed++;
                            progress(target, result, numberOfTargets);
                        }
                    }
                });
            }
            // Targets already queued still run; shutdown only refuses new work, which lets
            // awaitTermination finish.
            pool.shutdown();
            // Within a core task, other tasks run while this one waits: a target may need them.
            final ExecutorService targets = pool;
            Task current = Task.getCurrentTask();
            if (current == null)
                pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            else
                current.invokeBlocking(new Runnable() {
                    public void run() {
                        try {
                            targets.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            targets.shutdownNow();
                        }
                    }
                });
        }
        catch (InterruptedException e)
        {
            pool.shutdownNow();
        }
        finally
        {
            // Removed even after an interrupt, so a later stopTask finds nothing.
            _running.remove(taskId);
        }
        // After a stop or an interrupt, the map may lack some targets.
        return results;
    }

    private Element apply(Element target)
    {
        Element result = NullElem.getInstance();
        // A target gets up to retries plus one attempts: with 2 retries it is evaluated at most
        // three times, and fewer once the adapter's state for it is no longer FAILED or once the
        // task is stopped.
        for (int attempt = 0; attempt <= _method.getNumberOfRetries() && !_stopped; attempt++)
        {
            try
            {
                result = _method.evaluate(target);
            }
            catch (RuntimeException e)
            {
                log.write(LOG_KEY, Severity.ERROR, "Error applying a method to " + target.stringValue(), e);
                // The exception's text becomes the result unless a later attempt replaces it.
                result = new StringElem(e.toString());
                _method.setFailedNoRetries(target);
            }
            if (_method.takeState(target) != ApplyMethodAdapter.FAILED)
                break;
        }
        return result;
    }

    private void progress(Element target, Element result, int numberOfTargets)
    {
        // With no observed path, no events are sent.
        if (_observedPath instanceof NullElem)
            return;
        try
        {
            ObjectStore.callMethod(_observedPath.stringValue(), "notifyObservers", new ListElem().add("progress")
                    .add(new MapElem().add("taskId", _taskId).add("targetId", target).add("results", result)
                            .add("numberCompleted", new IntegerElem(_completed))
                            .add("numberOfTargets", new IntegerElem(numberOfTargets))
                            .add("userData", _userData)));
        }
        catch (RuntimeException e)
        {
            // A failed event is only logged; the target's result stays in the map.
            log.write(LOG_KEY, Severity.WARNING, "Unable to post progress to " + _observedPath.stringValue(), e);
        }
    }
}
