/*
 * Checks the filters built by the find panels. pattern sets a FindByName entry, reads back the
 * three-item filter and asserts its first and last items, so that each test can run the middle
 * item as a Java regular expression against sample names. The model name test overrides callRule
 * and callMethod in an OutputConduitAdapter to capture what is sent. The history test records what
 * FindByFilterAux saves on each synchronize.
 */
package com.dranotia.clientui.device.find;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.StringElem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/** Find by name: the entry becomes the filter "getName <pattern> EQUAL"; wildcards, else a prefix match. */
public class FindMatchingTest
{
  static String pattern(String entry)
  {
    FindByName find = new FindByName(new OutputConduitAdapter(null));
    find._name.setSelectedItem(entry);
    // The filter is read in order: method name, pattern, comparison.
    ElementIterator filter = find.getFilterParameters().iterator();
    assertEquals("getName", filter.next().stringValue());
    String pattern = filter.next().stringValue();
    assertEquals("EQUAL", filter.next().stringValue());
    return pattern;
  }

  @Test
  public void entryWithoutWildcardsMatchesNamesStartingWithIt()
  {
    // Parentheses match literally and the entry must begin the name. Pattern.matches needs the
    // whole name to match, so "Laser (1) room 2" matches through the added prefix match while
    // "Laser 1" does not.
    assertEquals(true, Pattern.matches(pattern("Laser (1)"), "Laser (1) room 2"));
    assertEquals(false, Pattern.matches(pattern("Laser (1)"), "Laser 1"));
  }

  @Test
  public void starAndQuestionMarkAreWildcards()
  {
    assertEquals(true, Pattern.matches(pattern("*Laser?100"), "Stand-in Laser 100"));
    assertEquals(false, Pattern.matches(pattern("*Laser?100"), "Stand-in Laser 1000"));
  }

  /** Find by model with typed text (no Enter) sends ".*text.*" for configuration.summary.modelName. */
  @Test
  public void typedModelNameIsSearchedWithoutEnter()
  {
    final ListElem[] sent = new ListElem[1];
    FindByModelName find = new FindByModelName(new OutputConduitAdapter(null) {
      // Runs the posted task at once on the calling thread, so onFind has finished before the
      // assertions.
      public void post(Runnable runnable) { runnable.run(); }
      // Records the rule's parameters and returns a fixed folder name.
      public Element callRule(String rule, ListElem params) { sent[0] = params; return new StringElem("rootFolder.temp"); }
      // Every synchronous method call answers 1.
      public Element callMethod(String object, String method) { return new IntegerElem(1); }
    });
    // Sets only the text in the combo box editor, with no selection and no Enter event.
    find._modelName.getEditor().setItem("Laser");
    find.onFind();
    // The filter is the "filter" entry of the first parameter of the rule call.
    ElementIterator filter = sent[0].getChild(0).getChild("filter").iterator();
    assertEquals("configuration.summary.modelName", filter.next().stringValue());
    assertEquals(true, Pattern.matches(filter.next().stringValue(), "Stand-in Laser 100"));
  }

  /** The pull-down history size saved, then set back to its old value and saved, is written both times. */
  @Test
  public void historySizeSetBackIsSavedAgain()
  {
    final List<Integer> saved = new ArrayList<Integer>();
    FindByFilterAux aux = new FindByFilterAux(new OutputConduitAdapter(null) {
      // Records the third argument of every asynchronous method call, which is the saved size; the
      // listener is never called back.
      public void callMethod(String object, String method, ListElem args, MethodListener listener) { saved.add(args.getChild(2).intValue()); }
    });
    SynchronizationListener done = new SynchronizationListener() {
      public void synchronizationSucceeded(VisualProxy p) {}
      public void synchronizationFailed(VisualProxy p) {}
    };
    // The expected list [6, 5] requires a save on each synchronize, including the second one.
    aux._pullDownHistorySize.setValue(6);
    aux.synchronize(done);
    aux._pullDownHistorySize.setValue(5);
    aux.synchronize(done);
    assertEquals(Arrays.asList(6, 5), saved);
  }
}
