package ixraVik;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.OperationElem;

public
class
UpdateGFDStatus
    extends OperationElem
{
    /** The event and the child holding the status: DownloadStatus, or the one given (FlashStatus). */
    private final String _event;

    public UpdateGFDStatus( ListElem params )
    {
        _event = params.getNumChildren() > 0 ? params.getChild( 0 ).stringValue() : "DownloadStatus";
    }

    public
    Element
    eval(
        Element         rule,
        ListElem        params )
    {
        // The first parameter is the name of an object under "globals".
        Element         genericFile = ObjectStore.getElement( "globals." + params.getChild( 0 ).stringValue() );
        /*
            @todo The GFD is not checked before the status is updated.
        */
        MapElem         status = (MapElem)params.getChild( 1 );

        // Observers are notified before DownloadStatus is stored, so during notification the
        // element still holds the previous status.
        ObjectStore.callMethod( genericFile,
                                "notifyObservers",
                                new ListElem()
                                    .add( _event )
                                    .add( status) );
        genericFile.addChild( _event, status );

        return ( NullElem.getInstance() );
    }
}
