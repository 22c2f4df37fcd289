package com.dranotia.ctt.mvp.command;

/**
 * Single shared factory; every request or response it makes is a CommandElem.
 */
public class CommandFactory
{
    private static CommandFactory   singleton = new CommandFactory();
    
    public static CommandFactory getInstance() {
        return singleton;
    }

    private CommandFactory() {
        // do nothing
    }
    
    /**
     * Create a new request command
     * @param command id for this command
     * @return the new request command
     */
    public Command newRequest(String command)
    {
        return new CommandElem(command);
    }
    
    /**
     * Create a new response command
     * @return the new response command
     */
    public Command newResponse() {
        // Responses start with no name; the reader is expected to fill it in.
        return new CommandElem();
    }
}
