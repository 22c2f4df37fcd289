package com.dranotia.clientui.folder.accountstree;

/**
 * Told by Tree about clicks: on a folder's name (findDevices) and on its check box or a right click
 * (selectedFolders, the folder's id).
 */
public interface TreeListener
{
    /**
     * Called for a click on a folder's name; check box and right clicks go to selectedFolders
     * instead.
     */
    void findDevices(String folder);

    void selectedFolders(String folders);
}
