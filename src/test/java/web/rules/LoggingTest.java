package web.rules;

import static org.junit.Assert.assertTrue;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;

import logging.Severity;
import logging.log;

import org.junit.Test;

import purple.Main;

/** The web console's logging page: the categories the server logs to are listed by rule Logging. */
public class LoggingTest
{
  @Test
  public void loggedCategoryIsListed() throws Exception
  {
    Main.verifyDataDirectory();   // the log file's folder
    assertTrue(log.enable());
    try {
      log.write("device.ping", Severity.INFORMATION, "ping");
      Element categories = ObjectStore.callRule("Logging", new ListElem().add("getCategories"));
      boolean listed = false;
      for (ElementIterator i = categories.iterator(); i.hasNext(); ) {
        Element category = i.next();   // name, state, description
        listed |= category.getChild(0).stringValue().equals("device.ping")
          && category.getChild(1).stringValue().equals("deferred");
      }
      assertTrue(listed);
    } finally {
      log.disable();
    }
  }
}
