/*
 * Receives each rule call's outcome: its result element, or a RuleException.
 */
package com.dranotia.clientui;

import core.Element;
import core.ListElem;

public interface RuleListener
{
  public void ruleSucceeded(String rule, ListElem params, Element result);
  public void ruleFailed(RuleException e);
}
