/*
 * Both bodies are empty, so a subclass overrides only the outcome it needs to handle.
 */
package com.dranotia.clientui;

import core.Element;
import core.ListElem;

/**
 * RuleListener that ignores both outcomes.
 */
public class RuleAdapter implements RuleListener
{
  public void ruleSucceeded(String rule, ListElem params, Element result) {}
  public void ruleFailed(RuleException e) {}
}
