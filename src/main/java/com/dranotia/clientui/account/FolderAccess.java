package com.dranotia.clientui.account;

import com.dranotia.clientui.OutputConduit;

import java.util.Hashtable;

/**
 * AccessFolders asked for by the account alone ("Target"): "NewAccount" for an account not made
 * yet (its folders are added on synchronize, once refresh names it), else the account's object.
 */
public class FolderAccess extends AccessFolders
{
    /**
     * Example: "NewAccount" gives {type: "account", account: {operation: "Add"}}. Any other target
     * gives operation "Edit" with that target as accountElement.
     */
    static Hashtable arguments(String target)
    {
        Hashtable account = new Hashtable(2);
        boolean add = target.equals("NewAccount");
        account.put("operation", add ? "Add" : "Edit");
        if (!add)
            account.put("accountElement", target);
        Hashtable arguments = new Hashtable(2);
        arguments.put("type", "account");
        arguments.put("account", account);
        return arguments;
    }

    public FolderAccess(OutputConduit conduit, Hashtable params)
    {
        // A missing "Target" makes arguments throw before the superclass constructor runs.
        super(conduit, arguments((String)params.get("Target")));
    }
}
