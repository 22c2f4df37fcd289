/*
 * Converts in both directions between device management data and commands, the command direction
 * also taking device data.
 */
package com.dranotia.ctt.translator;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.transport.DeviceData;
import com.dranotia.ctt.transport.ManagementData;

public interface Translator {

    Command translateData(ManagementData managementData);

    ManagementData translateCommand(Command command, DeviceData deviceData);
    
}
