package nz.pribenia.sdk;

import androidx.annotation.Keep;

/**
 * Combined listener for requests, global events, transfers and syncs.
 */
@Keep
public interface MegaListenerInterface extends MegaRequestListenerInterface, MegaGlobalListenerInterface, MegaTransferListenerInterface, MegaSyncListenerInterface
{

}
