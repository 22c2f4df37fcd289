package com.dranotia.clientui.folder.accountstree;

/**
 * Told by Tree about clicks: on a folder's check box (findDevices) and a right click on a folder
 * (selectedFolders, the folder's id).
 */
public interface TreeListener
{
    void findDevices(String folder);

    void selectedFolders(String folders);
}
