package web.rules;

import static org.junit.Assert.assertEquals;

import core.ListElem;
import core.ObjectStore;

import org.junit.Test;

import util.Parameter;

/** The client settings page's server connection values: the saved value is answered, a change is kept. */
public class ConnectionSettingsTest
{
  @Test
  public void changedPollingRateIsReadBack() throws Exception
  {
    assertEquals(24, ObjectStore.callRule("AlertReregistrationInterval", new ListElem()).intValue());
    ObjectStore.callRule("ChangePollingRate", new ListElem().add(180));
    assertEquals(180, ObjectStore.callRule("PollingRate", new ListElem()).intValue());
    Parameter.remove();
  }
}
