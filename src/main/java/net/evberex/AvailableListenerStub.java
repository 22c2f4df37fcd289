/*
 * Named placeholder listener type that keeps its owner and cannot build a listener.
 */
package net.evberex;

class AvailableListenerStub extends AvailableListeners {

    private final AvailableListeners owner;

    public AvailableListenerStub(AvailableListeners owner,String name) {
        super(name);
        this.owner = owner;
    }
    
    protected NetworkListener build() { throw new AbstractMethodError();}
    
}
