package app.compat

/** Receives RemoteFileSource events; the source declares no callbacks of its own. */
interface RemoteFileListener
