// RDC (device characteristics container) description read by RdcHandler. _containerParseRdc
// says where each node of the container goes in the RDC map (exact paths, or patterns where "*"
// stands for any id); the other tables give the names of fixed ids per RDC section.
LexNpaRdc
{
    _containerParseRdc = Map [
        exact = Map [
            ".1.1" = "modelName",
            ".1.2" = "serialNumber",
            ".1.3" = "familyId",
            ".1.4" = "productRevision"
        ],
        pattern = Map [
            "1" = Map [
                "5" = Map [
                    "*" = Map [
                        "1" = "supplies.%parentName(1).fixedId",
                        "2" = "supplies.%parentName(1).capacity",
                        "3" = "supplies.%parentName(1).serialNumber"
                    ]
                ]
            ]
        ]
    ];
    _ioOptionMap = Map [ 1 = "Tray", 2 = "Envelope Feeder", 3 = "Multipurpose Feeder" ];
    _rdcLocationIdMap = Map [ Port = 1, Cover = 2, Input = 3, Output = 4, Supplies = 5 ];
    _fixedIds = Map [
        "5" = Map [ 1 = "Black Toner", 2 = "Cyan Toner", 3 = "Magenta Toner", 4 = "Yellow Toner", 5 = "Fuser" ]
    ];
    _additionalSupplyInfoMap = Map [
        "1" = Map [ type = "Toner", color = "Black" ],
        "2" = Map [ type = "Toner", color = "Cyan" ],
        "3" = Map [ type = "Toner", color = "Magenta" ],
        "4" = Map [ type = "Toner", color = "Yellow" ],
        "5" = Map [ type = "Fuser", color = "None" ]
    ];
}
