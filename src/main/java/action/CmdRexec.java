/*
 * Runs an action's command line on another host over the rexec protocol of Apache Commons Net.
 * exec() runs once per event: it counts the run when the event is active, expands the keywords
 * into _expandedCommandLine, and queues a new CmdRexec built from externalize(). That copy reads
 * the expanded line back in its constructor, so execute() on the executor's thread connects, sends
 * that line and logs the output. makeMapElem() holds only the stored settings; externalize() adds
 * the action fields and the expanded line.
 */
package action;

import org.apache.commons.net.bsd.RExecClient;

import core.Element;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import eventManager.EventAdapterObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
 * "Send to a remote host": runs the action's command line on another host through its rexec
 * service (port action.rexec.port, 512), signed in as the user the action names.
 */
public class CmdRexec extends CmdBase
{
  private String _hostname;
  private String _username;
  private String _password;
  private String _path;
  private String _parameters;
  /**
   * Empty until exec() expands the line, or until the constructor reads it from an externalized
   * map.
   */
  String _expandedCommandLine = "";

  public MapElem makeMapElem()
  {
    MapElem m = new MapElem();
    m.addChild("type", new StringElem("CmdRexec"));
    m.addChild("hostname", new StringElem(_hostname));
    m.addChild("username", new StringElem(_username));
    m.addChild("password", new StringElem(_password));
    m.addChild("path", new StringElem(_path));
    m.addChild("parameters", new StringElem(_parameters));
    return m;
  }

  public boolean validate()
  {
    // Path and parameters joined with a blank, the same text exec() expands, so an unclosed or
    // dotless ${ in either part fails.
    return keywordValidate(_path + " " + _parameters);
  }

  public void exec(String eventName, EventAdapterObject eao)
  {
    // The run is counted only when the event's state value is ACTIVE; the command is queued for
    // any state.
    if ( eao.getEventSourceProxy().getEventData( eao.getEventType().getEventTypeName(), "state").equals("ACTIVE") )
      incrementActionCount(eventName, eao);
    // With quote and oneLine, a value such as Paper Jam becomes "Paper Jam", so it stays one
    // argument, and line breaks in values become blanks.
    _expandedCommandLine = keywordReplace(_path + " " + _parameters, eao, eventName, true, true);

    ActionService as = ActionService.getActionService();
    // The queued command is a separate copy carrying this event's expanded line, so a later exec()
    // on this instance cannot change it.
    MapElem me = (MapElem)externalize();
    as.addCommandToExecutor(new CmdRexec(me));
  }

  public void execute()
  {
    RExecClient client = new RExecClient();
    try
    {
      log.write("action.commandExecution", Severity.INFORMATION, "\nCmdRexec.execute(" + _hostname + ": " + _expandedCommandLine + ")");
      // Uses the action.rexec.port setting, with the library's default rexec port as the fallback.
      client.connect(_hostname, Parameter.get("action.rexec.port", RExecClient.DEFAULT_PORT));
      // false asks for no separate error stream, so the remote command's errors arrive on the same
      // input stream read below.
      client.rexec(_username, _password, _expandedCommandLine, false);

      // The command's output (and errors) until the remote host closes the connection.
      BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null)
        log.write("action.commandExecution", Severity.INFORMATION, line);
      client.disconnect();
    }
    catch (Exception e)
    {
      // Any failure, including connect and sign-in, is logged here and not rethrown.
      log.write("action", Severity.ERROR, "\nHost: " + _hostname + "\nCommand:\n" + _expandedCommandLine + "\nError:\n" , e);
    }
  }

  public Element externalize()
  {
    MapElem m = makeMapElem();
    m.addChild("actionName", new StringElem(_actionName));
    m.addChild("actionDescription", new StringElem(_actionDescription));
    m.addChild("actionNotes", new StringElem(_actionNotes));
    // Uses the same key the constructor checks for, so a copy made from this map keeps the
    // expanded line.
    m.addChild("_expandedCommandLine", new StringElem(_expandedCommandLine));
    return m;
  }

  /**
   * Fields are read in order, so a missing child stops reading there and leaves the later fields
   * unset; the failure is logged, not thrown. Stored maps lack _expandedCommandLine, so it is
   * optional.
   */
  public CmdRexec(MapElem m)
  {
    try
    {
      _actionName = ((StringElem)m.getChild("actionName")).stringValue();
      _actionDescription = ((StringElem)m.getChild("actionDescription")).stringValue();
      _actionNotes = ((StringElem)m.getChild("actionNotes")).stringValue();
      _hostname = ((StringElem)m.getChild("hostname")).stringValue();
      _username = ((StringElem)m.getChild("username")).stringValue();
      _password = ((StringElem)m.getChild("password")).stringValue();
      _path = ((StringElem)m.getChild("path")).stringValue();
      _parameters = ((StringElem)m.getChild("parameters")).stringValue();
      if (m.hasChild("_expandedCommandLine"))
        _expandedCommandLine = ((StringElem)m.getChild("_expandedCommandLine")).stringValue();
    }
    catch (NoSuchElementException x)
    {
      log.write("action", Severity.ERROR, "CmdRexec.CmdRexec(MapElem) - child missing from MapElem: ", x);
    }
  }
}
