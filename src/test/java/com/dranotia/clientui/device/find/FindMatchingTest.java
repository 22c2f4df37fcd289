package com.dranotia.clientui.device.find;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.StringElem;

import java.util.regex.Pattern;

import org.junit.Test;

/** Find by name: the entry becomes the filter "getName <pattern> EQUAL"; wildcards, else a prefix match. */
public class FindMatchingTest
{
  static String pattern(String entry)
  {
    FindByName find = new FindByName(new OutputConduitAdapter(null));
    find._name.setSelectedItem(entry);
    ElementIterator filter = find.getFilterParameters().iterator();
    assertEquals("getName", filter.next().stringValue());
    String pattern = filter.next().stringValue();
    assertEquals("EQUAL", filter.next().stringValue());
    return pattern;
  }

  @Test
  public void entryWithoutWildcardsMatchesNamesStartingWithIt()
  {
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
      public void post(Runnable runnable) { runnable.run(); }
      public Element callRule(String rule, ListElem params) { sent[0] = params; return new StringElem("rootFolder.temp"); }
      public Element callMethod(String object, String method) { return new IntegerElem(1); }
    });
    find._modelName.getEditor().setItem("Laser");
    find.onFind();
    ElementIterator filter = sent[0].getChild(0).getChild("filter").iterator();
    assertEquals("configuration.summary.modelName", filter.next().stringValue());
    assertEquals(true, Pattern.matches(filter.next().stringValue(), "Stand-in Laser 100"));
  }
}
