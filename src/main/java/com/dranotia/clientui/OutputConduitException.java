package com.dranotia.clientui;

/**
 * A conduit call failed; the cause is the server's or the transport's exception.
 */
public class OutputConduitException extends Exception
{
  public OutputConduitException(String message, Throwable cause)
  {
    // Message and cause pass straight to Exception. Subclasses may pass a null cause.
    super(message, cause);
  }
}
