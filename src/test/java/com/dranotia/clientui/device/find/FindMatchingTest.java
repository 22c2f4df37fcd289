package com.dranotia.clientui.device.find;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.OutputConduitAdapter;

import core.ElementIterator;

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
}
