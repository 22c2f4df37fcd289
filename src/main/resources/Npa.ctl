// NPA command set: the requests the translator builds from a command name and the replies it
// turns back into commands. A request is "Npa.Request.<group>.<function>"; each statement writes
// its value, or the command's attribute of the same name. A reply is matched byte by byte against
// the unnamed BEGINs under Response (one block each) and named "Npa.Response.<group>.<function>".
//
// Packet: 0xA5, length (bytes after the length field), flags (0x10: a reply is expected,
// 0x20: more packets follow), command 0xE0 (extension), group, function, data.
{
BEGIN Npa
    BYTE packetType = 0xA5;
    WORD length = 0;
    {
    BEGIN Request
        BYTE flags = 0x50;
        {
        BEGIN
            BYTE DranotiaExtension = 0xE0;
            {
            BEGIN
                BYTE ExtendedAlerts = 0x73;
                {
                BEGIN
                    // the alerts the device sends now (bitfield byte 2: 1 intervention,
                    // 2 warning, 4 configuration change, 8 status)
                    BYTE CurrentStatus = 0x03;
                    BYTE bitfieldLength = 8;
                    BYTE[8] bitfield = {0x00,0x00,0x0F,0x00,0x00,0x00,0x00,0x00};
                END
                BEGIN
                    // selects the alerts the device sends; all zero deselects them
                    BYTE SelectAlerts = 0x07;
                    BYTE bitfieldLength = 8;
                    BYTE[8] bitfield = {0x00,0x00,0x0F,0x00,0x00,0x00,0x00,0x00};
                    WORD options = 0x0100;
                END
                BEGIN
                    // registers the sender for one kind of alert ("jobAccounting": a print job
                    // ended, "variableChange": a registered NVRAM variable changed); the device
                    // sends these alerts to the address and port the request came from
                    BYTE RegisterAlert = 0x08;
                    NPA_ASCII(alert);
                END
                }
            END
            BEGIN
                BYTE ReadWriteVariables = 0x61;
                {
                BEGIN
                    BYTE GetCurrentFont = 0x01;
                END
                BEGIN
                    BYTE SetCurrentFont = 0x02;
                    BYTE sourceId [Resident = 0, RemovableFontCard = 1, Disk = 2, Ram = 3, Flash = 4];
                    WORD position;
                    WORD ssid;
                    WORD point_pitch;
                END
                BEGIN
                    // a named variable of the device (e.g. "adapter.netwareLoginName")
                    BYTE GetVariable = 0x03;
                    NPA_ASCII(name);
                END
                BEGIN
                    // kind 0: the value is text, 1: bytes written as hexadecimal digits
                    BYTE SetVariable = 0x04;
                    NPA_ASCII(name);
                    BYTE kind;
                    NPA_ASCII_LONG(value);
                END
                BEGIN
                    // the NVRAM variables (by id: 0.id, 1.id, ...) whose changes the
                    // variableChange alert reports
                    BYTE RegisterForVariableChange = 0x05;
                    NPA_LOOP_1
                        WORD id;
                    NPA_LOOP_END
                END
                }
            END
            BEGIN
                BYTE MiscellaneousPrinterVariables = 0x62;
                {
                BEGIN
                    BYTE ModelType = 0x01;
                END
                }
            END
            BEGIN
                // presses an operator panel button (the device's id of it)
                BYTE FrontPanelPushButton = 0x65;
                BYTE button;
            END
            BEGIN
                // files on a storage device ("Disk", "Flash"): list, copy, move (rename), delete;
                // the device: format, optimize, write password, lock, unlock
                BYTE StorageManagement = 0x6A;
                {
                BEGIN
                    BYTE Listing = 0x01;
                    NPA_ASCII(device);
                END
                BEGIN
                    BYTE CopyFile = 0x02;
                    NPA_ASCII(device);
                    NPA_ASCII(fileName);
                    NPA_ASCII(toDevice);
                    NPA_ASCII(toFileName);
                END
                BEGIN
                    BYTE MoveFile = 0x03;
                    NPA_ASCII(device);
                    NPA_ASCII(fileName);
                    NPA_ASCII(toDevice);
                    NPA_ASCII(toFileName);
                END
                BEGIN
                    BYTE DeleteFile = 0x04;
                    NPA_ASCII(device);
                    NPA_ASCII(fileName);
                END
                BEGIN
                    BYTE Format = 0x05;
                    NPA_ASCII(device);
                END
                BEGIN
                    BYTE Optimize = 0x06;
                    NPA_ASCII(device);
                END
                BEGIN
                    BYTE PasswordStatus = 0x07;
                    NPA_ASCII(device);
                    NPA_ASCII(access);
                END
                BEGIN
                    BYTE SetPassword = 0x08;
                    NPA_ASCII(device);
                    NPA_ASCII(access);
                    NPA_ASCII(password);
                END
                BEGIN
                    BYTE Lock = 0x09;
                    NPA_ASCII(device);
                END
                BEGIN
                    BYTE Unlock = 0x0A;
                    NPA_ASCII(device);
                    NPA_ASCII(access);
                    NPA_ASCII(password);
                END
                BEGIN
                    // the job records the device keeps on the storage device, one per print job
                    BYTE JobAccounting = 0x0B;
                    NPA_ASCII(device);
                END
                }
            END
            }
        END
        BEGIN
            BYTE DeviceCharacteristics = 0x21;
            {
            BEGIN
                // the installed options (disk, flash, font cartridge, adapters), a text each
                BYTE Options = 0x05;
            END
            }
        END
        BEGIN
            BYTE PrinterConfigurationControl = 0x22;
            {
            BEGIN
                // resets the device (it restarts, as when switched off and on)
                BYTE Reset = 0x01;
            END
            }
        END
        }
    END
    }
    {
    BEGIN Response
        BYTE flags;
        {
        BEGIN
            BYTE DranotiaExtension = 0xE0;
            {
            BEGIN
                BYTE ExtendedAlerts = 0x73;
                { BEGIN
                    BYTE CurrentStatus = 0x03;
                    // bitfield length, bitfield, block count, then per block a bitfield and a
                    // container (read by ExtendedAlertHandler)
                    NPA_RAW(data);
                END }
                { BEGIN
                    BYTE SelectAlerts = 0x07;
                    BYTE bitfieldLength;
                    BYTE[8] bitfield;
                END }
                { BEGIN
                    BYTE RegisterAlert = 0x08;
                    BYTE result;
                END }
                { BEGIN
                    // alert "jobAccounting": a print job ended
                    BYTE JobEnd = 0x10;
                    WORD jobId;
                    NPA_ASCII(jobName);
                    NPA_ASCII(userName);
                    DWORD pages;
                END }
                { BEGIN
                    // alert "variableChange": a registered NVRAM variable has a new value
                    BYTE VariableChange = 0x11;
                    WORD id;
                    NPA_ASCII(value);
                END }
                { BEGIN
                    // alert "panelData": the operator panel's display changed
                    BYTE PanelChange = 0x12;
                END }
            END
            }
            {
            BEGIN
                BYTE ReadWriteVariables = 0x61;
                { BEGIN
                    BYTE GetCurrentFont = 0x01;
                    PROCEDURE(Font);
                END }
                { BEGIN
                    BYTE SetCurrentFont = 0x02;
                    PROCEDURE(Font);
                END }
                { BEGIN
                    // one entry per field of a map variable, one with no field name for a plain
                    // value, none for an unknown variable; kind as in the request
                    BYTE GetVariable = 0x03;
                    NPA_BLOCK(number)
                        NPA_ASCII(field);
                        BYTE kind;
                        NPA_DATA(value);
                    NPA_BLOCK_END
                END }
                { BEGIN
                    BYTE SetVariable = 0x04;
                    BYTE result;
                END }
                { BEGIN
                    BYTE RegisterForVariableChange = 0x05;
                    BYTE result;
                END }
            END
            }
            {
            BEGIN
                BYTE MiscellaneousPrinterVariables = 0x62;
                { BEGIN
                    BYTE ModelType = 0x01;
                    NPA_ASCII(model);
                END }
            END
            }
            {
            BEGIN
                BYTE FrontPanelPushButton = 0x65;
                BYTE button;
            END
            }
            {
            BEGIN
                // result 0: done; else refused (no such file or device, no room, locked, wrong
                // password)
                BYTE StorageManagement = 0x6A;
                { BEGIN
                    BYTE Listing = 0x01;
                    NPA_BLOCK(number)
                        NPA_ASCII(fileName);
                        DWORD size;
                        BYTE isSystemFile;
                    NPA_BLOCK_END
                END }
                { BEGIN
                    BYTE CopyFile = 0x02;
                    BYTE result;
                END }
                { BEGIN
                    BYTE MoveFile = 0x03;
                    BYTE result;
                END }
                { BEGIN
                    BYTE DeleteFile = 0x04;
                    BYTE result;
                END }
                { BEGIN
                    BYTE Format = 0x05;
                    BYTE result;
                END }
                { BEGIN
                    BYTE Optimize = 0x06;
                    BYTE result;
                END }
                { BEGIN
                    BYTE PasswordStatus = 0x07;
                    BYTE passwordSet;
                END }
                { BEGIN
                    BYTE SetPassword = 0x08;
                    BYTE result;
                END }
                { BEGIN
                    BYTE Lock = 0x09;
                    BYTE result;
                END }
                { BEGIN
                    BYTE Unlock = 0x0A;
                    BYTE result;
                END }
                { BEGIN
                    BYTE JobAccounting = 0x0B;
                    NPA_BLOCK(number)
                        WORD jobId;
                        NPA_ASCII(jobName);
                        NPA_ASCII(userName);
                        DWORD pages;
                    NPA_BLOCK_END
                END }
            END
            }
        END
        }
        {
        BEGIN
            BYTE DeviceCharacteristics = 0x21;
            { BEGIN
                BYTE Options = 0x05;
                NPA_BLOCK(number)
                    NPA_ASCII(optionName);
                NPA_BLOCK_END
            END }
        END
        }
        {
        BEGIN
            BYTE PrinterConfigurationControl = 0x22;
            { BEGIN
                BYTE Reset = 0x01;
            END }
        END
        }
    END
    }
END
}

// the current font, as a device reports it
PROCEDURE Font
{
    BYTE sourceId [Resident = 0, RemovableFontCard = 1, Disk = 2, Ram = 3, Flash = 4];
    WORD position;
    WORD ssid;
    WORD point_pitch;
}
