package com.dranotia.ctt.transport;

/**
 * Constants used by the TransportFactory classes, which are used to determine
 * which comm protocol to use.
 */
public interface TransportConsts {
    final static String LPA = "LPA";

    final static String NPA = "NPA";

    final static String SNMP = "SNMP";

    final static String XML = "XML";
    
    final static String LPAV0 = "LPAV0";
    
    final static String NPANT = "NPANT";
    
    final static String XMLNT = "XMLNT";

    final static String IP9300V2 = "9300V2";
    
    final static String IP9300V1 = "9300V1";
    
    final static String NPAV0 = "NPAV0";

    final static String LST = "LST";
    
    final static String IP = "IP";
    
    final static String TCP = "TCP";
    
    final static String IPX = "IPX";
}
