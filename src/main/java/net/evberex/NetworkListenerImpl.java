/*
 * Wraps a reflectively constructed Listener and routes the events it fires to a list of handlers.
 * The constructor passes this object as the listener's callback, so each fireNotify ends in
 * callBack and then handlerList.notify. Start and stop callbacks that drive the wrapped listener
 * are passed to HandlerList.buildList as a chain-of-responsibility list.
 */
package net.evberex;

import java.lang.reflect.Constructor;

import logging.Severity;
import logging.log;

import util.CallBack;
import util.handler.Handler;
import util.handler.HandlerList;

final class NetworkListenerImpl implements NetworkListener,CallBack {

    private final HandlerList handlerList;
    private final Listener listener;

    public void addHandler(Handler handler) {
        handlerList.add(handler);
    }

    public void callBack(Object object) {
        handlerList.notify(object);
    }

    public void removeHandler(Handler handler) {
        handlerList.remove(handler);
    }

    private Listener instantiateListener(Class listenerClass,int port) {
        Listener toReturn = null;

        try{
            // The listener class must have a public constructor taking exactly (CallBack, int);
            // the Integer passed below is unwrapped to int by reflection.
            Constructor c = listenerClass .getConstructor(new Class[]{
                                                                callBackClass!=null?callBackClass:
                                                                (callBackClass = loadClass("util.CallBack")),
                                                                Integer.TYPE});
            toReturn = (Listener) c.newInstance(new Object[]{
                                            this,
                                            new Integer(port)});
            System.out.println("New Listener: "+toReturn);
        }catch(Exception ex) {
            log.write("networkListener", Severity.CRITICAL,"Unable to instantiate listener",ex);
            ex.printStackTrace();
        }

        return toReturn;
    }

    private static Class callBackClass = null;
    static Class loadClass(String className) {
        try{
            return Class.forName(className);
        }catch(java.lang.ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    public NetworkListenerImpl(Class listenerClass,int port) {
        // The listener is created before handlerList is assigned, so it must not fire events from
        // its own constructor.
        listener = instantiateListener(listenerClass,port);

        CallBack startCallBack = new CallBack() {
            { bindImpl(NetworkListenerImpl.this); }
            public void callBack(Object object) { listener.start(); }
            private final void bindImpl(NetworkListenerImpl impl) {}
        };

        CallBack stopCallBack = new CallBack() {
            { bindImpl(NetworkListenerImpl.this); }
            public void callBack(Object object) { listener.stop(); }
            private final void bindImpl(NetworkListenerImpl impl) {}
        };

        handlerList = HandlerList.buildList(HandlerList.ListTypes.CHAIN_OF_RESPONSIBILTY,startCallBack,stopCallBack);
    }
}
