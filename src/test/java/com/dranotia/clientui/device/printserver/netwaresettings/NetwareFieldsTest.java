/*
 * Tests the NetWare settings fields: which characters and lengths each text document refuses, and
 * how the assigned file servers list is sent. type inserts each string at the end of a document,
 * so a refused insert leaves the text unchanged, and then returns the whole text. field builds a
 * DocumentField on ps1 with a limit of 8 characters. Captured setData tables show what synchronize
 * sends under the key made of the target, a dot and the parameter path.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.SetDataListener;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * The NetWare settings fields keep out the characters and lengths a print server refuses, and the
 * assigned file servers are sent to the device as a list.
 */
public class NetwareFieldsTest
{
  static String type(Document doc, String... inserts) throws Exception
  {
    for (String s : inserts)
      doc.insertString(doc.getLength(), s, null);
    return doc.getText(0, doc.getLength());
  }

  static Document field(String parameter) throws Exception
  {
    Hashtable init = new Hashtable();
    init.put("Target", "ps1");
    init.put("Parameter", parameter);
    init.put("ReadOnly", Boolean.FALSE);
    init.put("MaxLength", "8");
    return new DocumentField(new OutputConduitAdapter(null), init)._textField.getDocument();
  }

  @Test
  public void fieldsRefuseSeparatorsEqualSignsAndOverlongText() throws Exception
  {
    // Trace: "ab" is kept; "c/d", "x y" and "a=b" each contain a refused character and are dropped
    // whole, not filtered; "cdefgh" fills the text to 8; "i" would make it 9 and is refused.
    assertEquals("abcdefgh", type(field("configuration.netwareSettings.loginName"), "ab", "c/d", "x y", "a=b", "cdefgh", "i"));
    // The NDS context accepts an equals sign, as in "o=a", but refuses a semicolon, so "b;c" adds
    // nothing.
    assertEquals("o=a", type(field("configuration.netwareSettings.pserverMode.ndsContext"), "o=a", "b;c"));
  }

  @Test
  public void fileServersRefuseEmptyEntriesAndAreSentAsAList() throws Exception
  {
    final Hashtable[] sent = new Hashtable[1];
    Hashtable init = new Hashtable();
    init.put("Target", "ps1");
    AssignedFileServersPanel panel = new AssignedFileServersPanel(new OutputConduitAdapter(null)
    {
      public void getData(java.util.Vector paths, com.dranotia.clientui.DataListener listener) {}
      public void setData(Hashtable values, SetDataListener listener) { sent[0] = values; }
    }, init);
    Document doc = panel._assignedFS.getDocument();
    // a leading comma, an empty entry and a space inside a name are refused
    assertEquals("fs1, fs2", type(doc, ",", "fs1", ",", ",", " ", "f", "s", "2", " "));
    char[] name = new char[48];
    java.util.Arrays.fill(name, 'n');
    // The comma is kept, but a name 48 characters long is refused as a whole.
    assertEquals("fs1, fs2,", type(doc, ",", new String(name)));
    panel.synchronize(new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy p) {}
      public void synchronizationFailed(VisualProxy p) {}
    });
    // The trailing comma adds no entry: exactly the two names are sent as a list element.
    core.Element list = (core.Element)sent[0].get("ps1.configuration.netwareSettings.pserverMode.assignedFileServers");
    assertEquals(2, list.getNumChildren());
    assertEquals("fs2", list.getChild(1).stringValue());
  }

  @Test
  public void typingGoesWhereTheCaretIsPut() throws Exception
  {
    final String[] text = new String[1];
    // Caret moves and replaceSelection act on the Swing component, so they run on the event
    // dispatch thread.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        Hashtable init = new Hashtable();
        init.put("Target", "ps1");
        AssignedFileServersPanel panel = new AssignedFileServersPanel(new OutputConduitAdapter(null)
        {
          public void getData(java.util.Vector paths, com.dranotia.clientui.DataListener listener) {}
        }, init);
        panel._assignedFS.setText("fs1, fs2");
        // The caret sits right after "fs1", so "a" goes there and not at the end of the text.
        panel._assignedFS.setCaretPosition(3);
        panel._assignedFS.replaceSelection("a");
        text[0] = panel._assignedFS.getText();
      }
    });
    assertEquals("fs1a, fs2", text[0]);
  }

  @Test
  public void loadedFileServersAreSentWithoutABlankEntry() throws Exception
  {
    final Hashtable[] sent = new Hashtable[1];
    Hashtable init = new Hashtable();
    init.put("Target", "ps1");
    AssignedFileServersPanel panel = new AssignedFileServersPanel(new OutputConduitAdapter(null)
    {
      public void getData(java.util.Vector paths, com.dranotia.clientui.DataListener listener) {}
      public void setData(Hashtable values, SetDataListener listener) { sent[0] = values; }
    }, init);
    Hashtable data = new Hashtable();
    data.put("ps1.configuration.netwareSettings.pserverMode.assignedFileServers", new core.ListElem().add("fs1").add("fs2"));
    panel.dataUpdate(data);
    // Running an empty task through invokeAndWait waits until tasks queued earlier have run, so
    // the text loaded by dataUpdate is in place before it is edited.
    javax.swing.SwingUtilities.invokeAndWait(() -> {});
    // the loaded list reads "fs1, fs2, "; fs1 is taken out
    panel._assignedFS.getDocument().remove(0, 5);
    panel.synchronize(new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy p) {}
      public void synchronizationFailed(VisualProxy p) {}
    });
    core.Element list = (core.Element)sent[0].get("ps1.configuration.netwareSettings.pserverMode.assignedFileServers");
    assertEquals(1, list.getNumChildren());
    assertEquals("fs2", list.getChild(0).stringValue());
  }

  @Test
  public void severalPrintServersGetTheTypedTextWithinTheFieldsLimitsOnEachApply() throws Exception
  {
    final String[] sent = new String[2];
    Hashtable init = new Hashtable();
    // Two print servers separated by ";"; the captured value is the one for ps2.
    init.put("Target", "ps1;ps2");
    init.put("Parameter", "configuration.netwareSettings.loginName");
    init.put("ReadOnly", Boolean.FALSE);
    init.put("MaxLength", "8");
    SynchronizationListener done = new SynchronizationListener()
    {
      public void synchronizationSucceeded(VisualProxy p) {}
      public void synchronizationFailed(VisualProxy p) {}
    };
    SwingUtilities.invokeAndWait(() -> {
      DocumentField field = new DocumentField(new OutputConduitAdapter(null)
      {
        public void setData(Hashtable values, SetDataListener listener)
        {
          // The first apply writes into sent[0] and every later one into sent[1].
          sent[sent[0] == null ? 0 : 1] = ((core.Element)values.get("ps2.configuration.netwareSettings.loginName")).stringValue();
        }
      }, init);
      // " " and "/" are refused, so the text becomes "abc"; after the first apply, "d" makes it
      // "abcd", and the second apply must send the whole new text again.
      for (String s : new String[] { "a", " ", "b", "/", "c" })
        field._textField.replaceSelection(s);
      field.synchronize(done);
      field._textField.replaceSelection("d");
      field.synchronize(done);
    });
    assertEquals("abc", sent[0]);
    assertEquals("abcd", sent[1]);
  }
}
