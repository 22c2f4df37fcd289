/*
 * Queues potential devices reported by discoveries and starts a "NewDevice" Task for each one,
 * keeping the number running at once under a configured limit. reportPotentialDevice wraps the
 * attributes in a PendingRefinement, skips addresses already queued or in progress, and appends
 * the rest to a buffer. A single daemon reaper thread waits on that buffer, acquires a semaphore
 * permit, and calls refine. The callback given to each task releases the permit and removes the
 * address, so the same address can be reported again once its refinement finishes.
 */
package device.discovery;

import core.ListElem;
import core.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.CallBack;
import util.Parameter;
import util.Semaphore;

public final class DiscoveryThrottle {
  private static final String TRACE_KEY = "device.discovery.throttle";

  /**
   * Snapshot of one reported device; the attribute map is copied into a new HashMap, so later
   * changes by the reporter do not reach the task.
   */
  abstract class PendingRefinement {
    protected final Map discoveryParams;
    protected final long timestamp;
    protected final String address;

    /**
     * The task receives two list elements: the attribute map and this refinement's callback. That
     * callback is what eventually frees the throttle slot.
     */
    public void refine() {
      Task task = new Task(
              "NewDevice",
              new ListElem()
        .add(discoveryParams)
        .add(getCallBack()));
      task.start();
    }

    public final String getAddress() {
      return address;
    }
    
    protected abstract CallBack getCallBack();

    public String toString() {
      StringBuffer buff = new StringBuffer();
      buff
        .append("Created: ").append(timestamp).append("\n")
        .append("Discovery Data: ").append(discoveryParams).append("\n");
      return buff.toString();
    }

    public PendingRefinement(Map attributes) {
      discoveryParams = new HashMap(attributes);
      timestamp = System.currentTimeMillis();
      // The ipAddress key is used when present, otherwise ipxAddress. If neither key is present,
      // address is null, and null then serves as the de-duplication key.
      if(discoveryParams.containsKey("ipAddress")) {
        address = (String)discoveryParams.get("ipAddress");
      } else {
        address = (String)discoveryParams.get("ipxAddress");
      }
    }
  }

  final class SynchronousPendingRefinement extends PendingRefinement {
    private final String discoveryNumber;
    final CallBack cb;

    /**
     * Same as the base refine, but the task is also tagged with the discovery number before it
     * starts.
     */
    public void refine() {
      Task task = new Task(
              "NewDevice",
              new ListElem()
        .add(discoveryParams)
        .add(getCallBack()));
      task.addAttribute("discoveryNumber", discoveryNumber);
      task.start();
    }

    /**
     * The permit is released first, then the address, and the reporter's callback is told last.
     * For a Discovery, that callback decrements the counter its wait loop watches.
     */
    protected CallBack getCallBack() {
      return new CallBack() {
        public void callBack(Object ignore) {
          semaphore.release();
          addresses.remove(getAddress());
          cb.callBack(null);
        }
      };
    }

    public SynchronousPendingRefinement(Map attributes, String discoveryNumber, CallBack cb) {
      super(attributes);
      this.discoveryNumber = discoveryNumber;
      this.cb = cb;
    }
  }

  final class AnonymousPendingRefinement extends PendingRefinement {
    /**
     * Frees the permit and the address; there is no reporter to notify.
     */
    protected CallBack getCallBack() {
      return new CallBack() {
        public void callBack(Object ignore) {
          semaphore.release();
          addresses.remove(getAddress());
        }
      };
    }

    public AnonymousPendingRefinement(Map attributes) {
      super(attributes);
    }
  }

  public static DiscoveryThrottle getInstance() {
    return instance;
  }

  /**
   * Eager creation means the reaper thread starts as soon as the class is initialised.
   */
  private static DiscoveryThrottle instance = new DiscoveryThrottle();

  private final Thread reaper;

  // Takes pending refinements off the buffer and starts them, limited by the semaphore.
  private final static class PotentialRefinementReaper extends Thread {
    private final DiscoveryThrottle throttle;

    /**
     * Loops forever. An interrupt during acquire just restarts the loop, and because the reaper is
     * the only code that removes from the buffer, an entry is still there after blockOnBuffer
     * returns.
     */
    public void run() {
      while(true) {
        try {
          blockOnBuffer();
          // The permit is taken before the entry is removed, so while all permits are in use,
          // entries stay queued. With a limit of 10, the eleventh refinement waits here until some
          // task's callback releases a permit.
          throttle.semaphore.acquire();
          PendingRefinement pRefinement = (PendingRefinement) throttle.pendingRefinementsBuffer.remove(0);
          pRefinement.refine();
        } catch (InterruptedException ignored) {
        }
      }
    }

    private void blockOnBuffer() {
      synchronized(throttle.pendingRefinementsBuffer) {
        // Waits on the list's own monitor, the same lock addToBufferAndNotify takes to notify. The
        // while loop re-checks emptiness after every wakeup or interrupt.
        while(throttle.pendingRefinementsBuffer.isEmpty()) {
          try {
            throttle.pendingRefinementsBuffer.wait();
          } catch(InterruptedException ignore) {
          }
        }
      }
    }

    public PotentialRefinementReaper(DiscoveryThrottle throttle, String name) {
      super(name);
      this.throttle = throttle;
    }
  }

  /**
   * The permit count comes from the parameter device.discovery.throttle.maxConcurrentRefinements,
   * with 10 passed as the default.
   */
  final Semaphore semaphore = new Semaphore(Parameter.get(
      "device.discovery.throttle.maxConcurrentRefinements", 10
    ));
  private final List pendingRefinementsBuffer = Collections.synchronizedList(new LinkedList());
  /**
   * Holds addresses that are queued or being refined; each is added when buffered and removed by
   * its task's callback.
   */
  final Set addresses = Collections.synchronizedSet(new HashSet());

  /**
   * In this form a duplicate address is dropped silently, with no callback.
   */
  public synchronized void reportPotentialDevice(Map attributes) {
    PendingRefinement pendingRefinement = new AnonymousPendingRefinement(attributes);
    if(!addresses.contains(pendingRefinement.getAddress())) {
      addToBufferAndNotify(pendingRefinement);
    }
  }

  /**
   * For a duplicate, cb is called at once on the reporter's thread, so a discovery counting its
   * outstanding tasks still sees that count return to zero.
   */
  public synchronized void reportPotentialDevice(Map attributes, String discoveryTaskNumber, CallBack cb) {
    PendingRefinement pendingRefinement = new SynchronousPendingRefinement(attributes, discoveryTaskNumber, cb);
    if(addresses.contains(pendingRefinement.getAddress())) {
      cb.callBack(null);
    } else {
      addToBufferAndNotify(pendingRefinement);
    }
  }

  /**
   * Both callers are synchronized on the throttle, so the contains check and this add cannot
   * interleave between two reporters.
   */
  private void addToBufferAndNotify(PendingRefinement refinement) {
    pendingRefinementsBuffer.add(refinement);
    addresses.add(refinement.getAddress());
    synchronized(pendingRefinementsBuffer) {
      pendingRefinementsBuffer.notify();
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer
      .append("Pending Refinements: ").append(pendingRefinementsBuffer).append("\n")
      .append("Addresses set:       ").append(addresses).append("\n");
    return buffer.toString();
  }

  /**
   * The reaper is a daemon thread, so it does not keep the JVM alive.
   */
  private DiscoveryThrottle() {
    reaper = new PotentialRefinementReaper(this, "DiscoveryThrottleReaper");
    reaper.setDaemon(true);
    reaper.start();
  }
}
