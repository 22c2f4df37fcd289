package com.dranotia.ctt.command.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.command.CommandFactory;

/**
 * Creates a command by parsing a string.
 */
public final class CommandFactoryImpl implements CommandFactory
{
	/**
	 * Eagerly created singleton; this factory holds no state, so sharing one instance is enough.
	 */
	private static CommandFactory commandFactory = new CommandFactoryImpl();

    public static CommandFactory getInstance()
    {
        return commandFactory;
    }

    public Command getCommand()
    {        
        // CommandImpl() sets the command string to empty, so getCommand() on the result is never
        // null.
        return new CommandImpl();
    }
    /**
     * Creates a command from a string.
     * 
     * @param commandString The command string
     * @return              a command
     */
    public Command getCommand(String commandString)
    {
        Command command = null;
        // A null string yields null rather than an exception, unlike CommandImpl.setCommand, which
        // throws on null.
        if(commandString!=null)
        {
            command = new CommandImpl();
            command.setCommand(commandString);
        }
        return command;
    }
}
