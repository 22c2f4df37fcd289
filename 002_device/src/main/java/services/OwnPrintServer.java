package services;

import core.Element;
import core.ListElem;
import core.OperationElem;

import util.ObjectModel;

/**
 * _printServerWeAreTalkingThrough of a printer with a network adapter of its own (one found by
 * SNMP): the printer itself, so that services that also read the print server of a printer
 * (statistics, status ping, file download) read the printer.
 */
public class OwnPrintServer extends OperationElem
{
    public Element eval(Element element, ListElem args)
    {
        return ObjectModel.getDevice(element);
    }
}
