package com.dranotia.ctt.command;

/**
 * Creates a command by parsing a string.
 * @see com.dranotia.ctt.transport.Transport
 */
public interface CommandFactory
{

    /**
     * Creates an empty command.
     * @return a command
     */
    public Command getCommand();
    
    /**
     * Creates a command from a string.
     * 
     * @param commandString The command string
     * @return              a command
     */
    public Command getCommand(String commandString);
}
