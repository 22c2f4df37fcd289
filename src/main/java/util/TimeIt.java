package util;

import java.text.MessageFormat;

/**
 * TimeIt
 *
 * Performs a dog - house brand time test.
 */

public final class TimeIt {
   /**
    * Hours are not wrapped at 24. Example: 3723004 ms prints as "Elapsed time: 01:02:03.004".
    */
   static final MessageFormat _format = new MessageFormat("Elapsed time: {0,number,00}:{1,number,00}:{2,number,00}.{3,number,000}");    // Format for displaying time.
   private long _startTime;                                                                 // The time we started the timer...
   private long _stopTime;                                                                  // The Time we stopped the timer...

   public final void start() {
      // -1 marks the timer as still running, so getElapsedTime measures up to now.
      _stopTime = -1;                                                                       // Don't use a stop time yet...
      _startTime = System.currentTimeMillis();                                              // Go for it!
   }

   public final void stop() {
      _stopTime = System.currentTimeMillis();                                               // Stop for it!
   }

   public final String toString() {
      long elapsedTime = getElapsedTime();                                                  // The elapsed time.
      Long[] objects = new Long[] {                                                         // The individual time components...
         new Long(elapsedTime / (60 * 60 * 1000)),                                          // Get the hours (can be more than 24).
         new Long((elapsedTime / (1000 * 60)) % 60),                                        // Get the minutes.
         new Long((elapsedTime / 1000) % 60),                                               // Get the seconds.
         new Long(elapsedTime % 1000)};                                                     // Get the milliseconds.
      return _format.format(objects);                                                       // Format the result...
   }

   public final long getStartTime() {
      return _startTime;
   }

   public final long getStopTime() {
      return _stopTime;
   }

   public final long getElapsedTime() {
      long result;
      // A stopped timer returns a fixed span, while a running one grows on each call.
      if(_stopTime == -1) result = System.currentTimeMillis() - _startTime;                 // Stop not set: calculate elapsed time.
      else result = _stopTime - _startTime;                                                 // Return the elapsed time.
      return result;
   }

   /**
    * The timer starts as soon as it is built; call start() again to restart it.
    */
   public TimeIt() {
      start();
   }
}
