package com.dranotia.ctt.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** SendThrottle is used to maintain several variables unique to a device task.
 **/

public class SendThrottle
{
  private static final int REQUEST_WINDOW_SIZE_STARTING_VAL = 50;  // The number of outstanding requests the device can service.
  /**
   * The count is not bounded. Every increment should be matched by one decrement, or the window
   * check drifts.
   */
  AtomicLong requests = new AtomicLong(0);  // The current number of write requests sent to the device.
  AtomicInteger requestWindowSize = new AtomicInteger(REQUEST_WINDOW_SIZE_STARTING_VAL);
  private int sleepPeriod;  // The amount of time to wait before sending another message to the device.

  /** incrementRequests() increments the request count and returns the new value.
   **/
  public long incrementRequests()
  {
    return requests.incrementAndGet();
  }

  /** decrementRequests() decrements the request count and returns the new value.
   **/
  public long decrementRequests()
  {
    return requests.decrementAndGet();
  }

  /** isWindowExceeded() tells if the value of the windowSize has been exceeded.
   **/
  public boolean isWindowExceeded()
  {
    // The window is exceeded only when the count is strictly greater than the size. With the
    // starting size of 50, 50 outstanding requests pass and the 51st exceeds it. The two values
    // are read separately, so the check is not atomic with an increment.
    return (requests.get() > requestWindowSize.get());
  }

  /** setWindowSize() sets the windowSize to the provided value.
   **/
  public void setWindowSize(int val)
  {
    requestWindowSize.set(val);
  }

  /** getWindowSize() returns the windowSize variable.
   **/
  public int getWindowSize()
  {
    return requestWindowSize.get();
  }

  /** setSleepPeriod() sets the sleepPeriod to the provided value.
   **/
  public void setSleepPeriod(int val)
  {
    sleepPeriod = val;
  }

  /** getSleepPeriod() returns the sleepPeriod variable.
   **/
  public int getSleepPeriod()
  {
    return sleepPeriod;
  }
}
