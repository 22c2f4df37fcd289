package com.dranotia.clientui;

import core.ListElem;

/**
 * A rule call failed; the message is the cause's message.
 */
public class RuleException extends OutputConduitException
{
  String _rule;
  ListElem _params;

  public String getRule() { return _rule; }
  public ListElem getParams() { return _params; }

  public RuleException(String rule, ListElem params, Exception cause)
  {
    // With no cause the rule name becomes the message. A cause without a message gives null.
    super(cause == null ? rule : cause.getMessage(), cause);
    _rule = rule;
    _params = params;
  }
}
