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
                                    .add( "DownloadStatus" )
                                    .add( status) );
        genericFile.addChild( "DownloadStatus", status );

        return ( NullElem.getInstance() );
    }
}
