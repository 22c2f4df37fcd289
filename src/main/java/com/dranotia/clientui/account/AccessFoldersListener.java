package com.dranotia.clientui.account;

/**
 * Listener registered on AccessFolders.
 */
public interface AccessFoldersListener
{
}
