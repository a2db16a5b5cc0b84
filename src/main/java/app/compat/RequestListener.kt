/*
 * Gives SDK request listeners a base whose four callbacks do nothing, so a subclass overrides only
 * those it needs. MegaRequestAdapter is the same base under a second name.
 */
package app.compat

import nz.pribenia.sdk.MegaApiJava
import nz.pribenia.sdk.MegaError
import nz.pribenia.sdk.MegaRequest
import nz.pribenia.sdk.MegaRequestListenerInterface

/** Request listener whose callbacks do nothing unless overridden. */
open class RequestListener : MegaRequestListenerInterface {
    override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {}
    override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {}
    /**
     * Without an override, a finished request's result and its MegaError are ignored.
     */
    override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {}
    override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {}
}

open class MegaRequestAdapter : RequestListener()
