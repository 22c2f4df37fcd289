package com.dranotia.clientui;

import core.ListElem;

/**
 * A method call on a server object failed; the message is the cause's message.
 */
public class MethodException extends OutputConduitException
{
  String _objName;
  String _method;
  ListElem _params;

  public String getObjName() { return _objName; }
  public String getMethod() { return _method; }
  public ListElem getParams() { return _params; }

  public MethodException(String objName, String method, ListElem params, Exception cause)
  {
    // With no cause the message becomes objName.method, so a failure still names the call. A cause
    // without a message gives null.
    super(cause == null ? objName + "." + method : cause.getMessage(), cause);
    _objName = objName;
    _method = method;
    _params = params;
  }
}
