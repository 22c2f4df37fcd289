/*
 * Runs ApplyMethod synchronously over a list of targets, using an anonymous ApplyMethodAdapter
 * whose evaluate marks each key successful, failed, or failed without retries. One test counts
 * evaluations to show which keys are retried. The other tracks how many evaluations overlap under
 * a concurrent task limit.
 */
package util;

import static org.junit.Assert.*;

import core.Element;
import core.ListElem;
import core.StringElem;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** ApplyMethod's rules: a failed target is tried again while retries last; no more than the limit run at once. */
public class ApplyMethodTest {

    @Test
    public void retriesFailedTargetsOnly() {
        final AtomicInteger calls = new AtomicInteger();
        ApplyMethodAdapter method = new ApplyMethodAdapter() {
            public Element evaluate(Element key) {
                calls.incrementAndGet();
                if (key.stringValue().equals("bad")) setFailed(key);
                else if (key.stringValue().equals("gone")) setFailedNoRetries(key);
                else setSuccessful(key);
                return new StringElem("done " + key.stringValue());
            }
        };
        method.setNumberOfRetries(2);
        Element results = new ApplyMethod(new StringElem("t1"), method,
                new ListElem().add("ok").add("bad").add("gone"), new ListElem()).startSynchronousExecution();
        // ok runs once, bad runs once plus 2 retries, and gone runs once: 5 in all.
        assertEquals(1 + 3 + 1, calls.get());
        // A failed key still keeps its last return value.
        assertEquals("done bad", results.getChild("bad").stringValue());
        assertEquals(3, results.getNumChildren());
    }

    @Test
    public void keepsToTheConcurrencyLimit() {
        final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
        ApplyMethodAdapter method = new ApplyMethodAdapter() {
            public Element evaluate(Element key) {
                // most keeps the peak value of running.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                // The 50 ms sleep keeps evaluations overlapping; an interrupt only ends the sleep
                // early.
                try { Thread.sleep(50); } catch (InterruptedException e) { }
                running.decrementAndGet();
                setSuccessful(key);
                return key;
            }
        };
        ListElem targets = new ListElem();
        for (int i = 0; i < 8; i++) targets.add("d" + i);
        ApplyMethod apply = new ApplyMethod(new StringElem("t2"), method, targets, new ListElem());
        apply.setConcurrentTaskLimit(3);
        assertEquals(8, apply.startSynchronousExecution().getNumChildren());
        // A peak of exactly 3 shows both that the limit holds and that targets run in parallel.
        assertEquals(3, most.get());
    }
}
