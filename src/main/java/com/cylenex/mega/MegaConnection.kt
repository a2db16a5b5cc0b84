/*
 * Implements a remote storage connection on top of a MegaApiJava SDK client, turning the SDK's
 * asynchronous request and transfer callbacks into blocking calls. Each operation gets the shared
 * client from getMegaApiClient, which creates it lazily. It then loads the node tree with
 * fetchNodes when the filesystem is not yet available and resolves slash-separated paths to
 * MegaNode objects with findNode. Finally it starts a request and blocks on a Waiter until a
 * listener signals, with results and errors passed back through atomic references. Login state
 * lives in the MegaAccount's session key: login and fastLogin write it, and deauthenticate logs
 * out, drops the client and clears it. Uploads and downloads report progress through
 * ProgressReporter and map SDK error codes to NonFatalRemoteException or RemoteException.
 */
package com.cylenex.mega

import android.content.Context
import android.text.TextUtils
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.util.Utils
import nz.pribenia.sdk.MegaAccountDetails
import nz.pribenia.sdk.MegaApiJava
import nz.pribenia.sdk.MegaCancelToken
import nz.pribenia.sdk.MegaError
import nz.pribenia.sdk.MegaGfxProcessor
import nz.pribenia.sdk.MegaLoggerInterface
import nz.pribenia.sdk.MegaNode
import nz.pribenia.sdk.MegaRequest
import nz.pribenia.sdk.MegaTransfer
import nz.pribenia.sdk.MegaTransferListenerInterface
import app.compat.AccountInfo
import app.compat.AppStartup
import app.compat.CloudPathHelper
import app.compat.InjectAnnotation
import app.compat.Logger2
import app.compat.ProgressReporter
import app.compat.RemoteConnection
import app.compat.RemoteEntry
import app.compat.RequestListener
import app.compat.StorageFile
import app.compat.StringTemplate
import app.compat.TransferListener
import app.compat.Waiter
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * One connection per MegaAccount; the account's session key is the login state that outlives this
 * object, read by isLoggedIn and fastLogin.
 */
class MegaConnection(override val remoteAccount: MegaAccount) : RemoteConnection() {
    /**
     * Set true by a successful login or fastLogin and reset to false whenever getMegaApiClient
     * builds a new client. isAvailable and getRawAccount use it only to decide whether to try
     * fastLogin.
     */
    private var loggedIn = false
    /**
     * Built lazily under the instance lock by getMegaApiClient and set back to null by
     * deauthenticate, so the next call after a logout builds a fresh client.
     */
    private var apiClient: MegaApiJava? = null

    /**
     * The init block calls getMegaApiClient right after AppStartup.register(this), and that method
     * reads context, so registration has to fill this field first or the lateinit access throws.
     */
    @InjectAnnotation
    lateinit var context: Context

    /**
     * Building the client here means every new connection creates its SDK client, and its cache
     * directory, at construction time.
     */
    init {
        AppStartup.register(this)
        getMegaApiClient().invalidateCache()
    }

    /**
     * fastLogin is attempted only while this instance has not logged in. The value returned is
     * isLoggedIn, which comes from the account's session key; fastLogin refreshes that key on
     * success and deauthenticate clears it on API_ESID.
     */
    override fun isAvailable(): Boolean {
        if (!loggedIn) {
            loggedIn = fastLogin()
        }
        return isLoggedIn // try fast login then we know if available or not
    }

    /**
     * No file gets a cache key from this connection.
     */
    override fun getCacheKey(localFile: StorageFile): String? {
        return null
    }

    /**
     * Blocks until the SDK login request finishes, with no timeout. A non-null mfaCode selects
     * multiFactorAuthLogin, otherwise a plain login is sent. On success the session string from
     * dumpSession becomes the account's sessionKey, which later lets fastLogin resume without the
     * password. API_EMFAREQUIRED is raised as MultiFactorAuthRequiredException so a caller can ask
     * for a code and call again; any other error is a RemoteException.
     */
    @Throws(RemoteException::class)
    fun login(email: String, password: String?, mfaCode: String?) {
        // The MFA code is logged only as "[redacted]" or null, so the log shows whether an MFA
        // attempt was made without revealing the code.
        Logger2.debug(
            "MegaConnection.login: email={}, password=[redacted], mfaCode={}",
            email,
            if (mfaCode != null) "[redacted]" else null
        )

        val megaApiClient = getMegaApiClient()

        val w = Waiter()
        val sessionRef = AtomicReference<String?>()
        val errorRef = AtomicReference<MegaError?>()

        // onRequestFinish writes exactly one of errorRef or sessionRef before signalling, so after
        // the wait a null error means the request succeeded.
        val listener: RequestListener = object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                } else {
                    val s = megaApiClient.dumpSession()

                    sessionRef.set(s)
                }
                w.signal()
            }

            // Temporary errors are only logged; the request carries on and the waiter is released
            // only by onRequestFinish.
            override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                Logger2.debug(
                    "MegaConnection.login: onRequestTemporaryError: {} ({})",
                    e.errorString,
                    e.errorCode
                )
            }
        }

        if (mfaCode != null) {
            megaApiClient.multiFactorAuthLogin(email, password, mfaCode, listener)
        } else {
            megaApiClient.login(email, password, listener)
        }

        w.await()

        val error = errorRef.get()
        if (error != null) {
            Logger2.error(
                "MegaConnection.login: can't login email={}, password=[redacted] {} ({})",
                email,
                error.errorString,
                error.errorCode
            )
            if (error.errorCode == MegaError.API_EMFAREQUIRED) {
                throw MultiFactorAuthRequiredException(error.errorString + "(" + error.errorCode + ")")
            } else {
                throw RemoteException(error.errorString + "(" + error.errorCode + ")")
            }
        }

        // A null here means the request reported API_OK but dumpSession gave no session, which is
        // still treated as a failed login.
        val session = sessionRef.get()
        if (session == null) {
            Logger2.error(
                "MegaConnection.login: can't login email={}, password=[redacted] => null session",
                email
            )
            throw RemoteException("Can't login $email, null session")
        } else {
            remoteAccount.sessionKey = session
            loggedIn = true
        }
    }

    /**
     * Resolves a path to a node, or null when any part is missing. Paths in the shared space start
     * at an incoming share, written "/<sharedKey>:<shareName>", and are walked one segment at a
     * time by recursion over getChildren. All other paths go straight to getNodeByPath.
     */
    private fun findNode(path: String): MegaNode? {
        val megaApiClient = getMegaApiClient()
        if (CloudPathHelper.isSharedPath(path)) {
            // A single slash, at index 0, means the path names an incoming share itself, for
            // example "/<sharedKey>:Photos".
            if (path.lastIndexOf("/") == 0) {
                // path points to Root
                for (n in megaApiClient.inShares) {
                    // The share root path is rebuilt from each incoming share's name and compared
                    // exactly, so the match is case-sensitive.
                    val rootPath = "/" + CloudPathHelper.getSharedSpace().key + ":" + n.name
                    if (rootPath == path) {
                        return n
                    }
                }
                return null
            } else {
                // find parent, then return child
                val file = File(path)
                // For "/<sharedKey>:Photos/2020/a.jpg" the parent is "/<sharedKey>:Photos/2020"
                // and the child name is "a.jpg". The recursion resolves the parent the same way
                // until it reaches the share root.
                val parentPath = file.parent
                val childName = file.name

                // This branch only runs when there is a slash after index 0, so the path has a
                // parent and the !! holds.
                val parent = findNode(parentPath!!) ?: return null

                for (child in megaApiClient.getChildren(parent)) {
                    // Child names are compared exactly, so "A.jpg" does not match "a.jpg".
                    if (childName == child.name) {
                        return child
                    }
                }
                return null
            }
        } else {
            return megaApiClient.getNodeByPath(path)
        }
    }

    /**
     * Synchronized, like deauthenticate's block on this, so every caller shares one client and
     * none sees it half-built. A new client gets the app key from resources and an SDK cache
     * directory under the app's data dir. Both transfer methods are set to the same value on every
     * client it creates.
     */
    @Synchronized
    private fun getMegaApiClient(): MegaApiJava {
        if (apiClient == null) {
            Logger2.debug("MegaConnection.getMegaApiClient: create a new MEGA API client")
            // For example, a data dir "/data/data/app" gives "/data/data/app/files/megasdk".
            val sdkCacheDir = this.context.applicationInfo.dataDir + "/files/megasdk"
            val cacheFile = File(sdkCacheDir)
            if (!cacheFile.exists()) {
                cacheFile.mkdirs()
            }

            // Pass no cache dir when it could not be created
            val cacheDir = if (cacheFile.exists()) sdkCacheDir else null
            // A freshly built client has no session yet, so the flag is cleared and the next
            // isAvailable or getRawAccount call runs fastLogin with the stored session key.
            loggedIn = false
            val megaApiClient = MegaApiJava(
                this.context.getString(R.string.mega_app_key),
                null,
                cacheDir,
                object : MegaGfxProcessor() {
                })
            megaApiClient.setDownloadMethod(4)
            megaApiClient.setUploadMethod(4)
            apiClient = megaApiClient
        }
        return apiClient!!
    }

    /**
     * Loads the node tree first when needed, so fetchNodes may throw here, and may deauthenticate.
     * It then returns the same two spaces every time, My files first and Shared second, whatever
     * the account holds.
     */
    @Throws(AuthRemoteException::class)
    override fun getRootEntries(): List<Any?> {
        if (!getMegaApiClient().isFilesystemAvailable) {
            fetchNodes()
        }
        val entries = ArrayList<Any?>(2)
        entries.add(CloudPathHelper.getMyFilesSpace())
        entries.add(CloudPathHelper.getSharedSpace())
        return entries
    }

    /**
     * The shared space's root path "/<sharedKey>:" lists the incoming shares. Any other path is
     * resolved to a node and its children are listed. The result is null when the path does not
     * resolve, and an empty list for an empty folder.
     */
    @Throws(AuthRemoteException::class)
    override fun listEntries(remotePath: String, foldersOnly: Boolean): List<MegaRemoteFile>? {
        Logger2.debug(
            "MegaConnection.listEntries: path: {}, foldersOnly: {}",
            remotePath,
            foldersOnly
        )
        if (!getMegaApiClient().isFilesystemAvailable) {
            fetchNodes()
        }

        val folderPath = "/${CloudPathHelper.getSharedSpace().key}:"
        if (remotePath == folderPath) {
            return fetchSharedWithMeEntries(foldersOnly)
        }

        val parent = findNode(remotePath) ?: return null
        val nodes = getMegaApiClient().getChildren(parent)
        return convertToRemoteFiles(remotePath, nodes, foldersOnly)
    }

    /**
     * Incoming shares are converted with "/" as their parent path, like top-level entries.
     */
    private fun fetchSharedWithMeEntries(foldersOnly: Boolean): List<MegaRemoteFile> {
        Logger2.debug(
            "MegaConnection.fetchSharedWithMeEntries: foldersOnly: {}",
            foldersOnly
        )
        val nodes = getMegaApiClient().inShares
        return convertToRemoteFiles("/", nodes, foldersOnly)
    }

    /**
     * Same load as the overload below, with no extra listener to forward callbacks to.
     */
    @Throws(AuthRemoteException::class)
    fun fetchNodes() {
        fetchNodes(null)
    }

    /**
     * Loads the account's node tree. It is synchronized so that only one load runs at a time on
     * this connection. Each callback is logged and then forwarded to requestListener when one is
     * given. After the retry loop, a null error means no reply and throws a timeout
     * RemoteException. API_ESID or code -1 deauthenticates and throws AuthRemoteException. Any
     * other non-OK code throws RemoteException.
     */
    @Synchronized
    @Throws(AuthRemoteException::class)
    fun fetchNodes(requestListener: RequestListener?) {
        Logger2.debug("MegaConnection.fetchNodes")

        // The pre-decrement gives three attempts in all: tries goes 3 to 2 and retries, 2 to 1 and
        // retries, and 1 to 0 stops with the third API_ESID still in errorRef.
        var tries = 3
        val errorRef = AtomicReference<MegaError?>()
        // Shared by every attempt: each callback sets it, and the wait loop below clears it with
        // compareAndSet to see whether anything happened during the last wait.
        val timeoutFlag = AtomicBoolean(false)
        while (true) {
            val start = System.currentTimeMillis()

            val w = Waiter()
            // Cleared on every attempt so that an API_ESID from the previous attempt is not read
            // as this attempt's reply.
            errorRef.set(null)

            getMegaApiClient().fetchNodes(object : RequestListener() {
                override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {
                    Logger2.debug("MegaConnection.fetchNodes: onRequestStart")
                    timeoutFlag.set(true)
                    requestListener?.onRequestStart(api, request)
                }

                override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {
                    timeoutFlag.set(true)
                    // The percentage only feeds the log. For example, 2500 of 10000 bytes gives
                    // 25, and 12000 of 10000 gives 120, which is shown as 100. A negative result
                    // is also shown as 100.
                    if (request.totalBytes > 0) {
                        val progress =
                            ((100 * request.transferredBytes) / request.totalBytes)
                        val percentage = if ((progress > 99) || (progress < 0)) 100L else progress
                        Logger2.debug(
                            "MegaConnection.fetchNodes: onRequestUpdate {}/{} bytes {}%",
                            request.transferredBytes,
                            request.totalBytes,
                            percentage
                        )
                    } else {
                        Logger2.debug(
                            "MegaConnection.fetchNodes: onRequestUpdate {} bytes so far",
                            request.transferredBytes
                        )
                    }
                    requestListener?.onRequestUpdate(api, request)
                }

                override fun onRequestFinish(
                    api: MegaApiJava,
                    request: MegaRequest,
                    e: MegaError
                ) {
                    timeoutFlag.set(true)
                    Logger2.debug(
                        "MegaConnection.fetchNodes: onRequestFinish {}/{} bytes, {} ({}), {} ms",
                        request.transferredBytes,
                        request.totalBytes,
                        e.errorString,
                        e.errorCode,
                        System.currentTimeMillis() - start
                    )
                    // The error is stored even when it is API_OK, so a non-null value after the
                    // wait means a finish callback arrived. The caller signals the waiter before
                    // forwarding the callback, so the forwarded call may still be running after
                    // fetchNodes has returned.
                    errorRef.set(e)
                    w.signal()

                    requestListener?.onRequestFinish(api, request, e)
                }

                override fun onRequestTemporaryError(
                    api: MegaApiJava,
                    request: MegaRequest,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.fetchNodes: onRequestTemporaryError {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                    timeoutFlag.set(true)
                    requestListener?.onRequestTemporaryError(api, request, e)
                }
            })

            // keep waiting as long as the request reports activity
            do {
                // Each wait lasts at most ten minutes. If any callback set the flag in the
                // meantime, compareAndSet clears it and the loop waits again, so a slow load that
                // keeps reporting is not cut off. Ten minutes with no callback ends the loop.
                w.await((10 * 60 * 1000).toLong())
            } while (timeoutFlag.compareAndSet(true, false))

            val error = errorRef.get()
            // Only API_ESID is retried; any other result, including a null error after a timeout,
            // ends the loop at once.
            if ((error != null) && (error.errorCode == MegaError.API_ESID)) {
                if (--tries > 0) {
                    Logger2.debug(
                        "MegaConnection.fetchNodes failed: {}, sleep then retry...",
                        error.errorString + " (" + error.errorCode + ")"
                    )
                    try {
                        // An interrupt during the five-second pause is swallowed and the retry
                        // still runs.
                        Thread.sleep(5000)
                    } catch (ignored: InterruptedException) {
                    }
                    continue
                }
            }
            break
        }

        val error = errorRef.get()
        // Null means no finish callback arrived within the wait windows of the last attempt.
        if (error == null) {
            throw RemoteException("Request timeout, no response from server")
        }

        if (error.errorCode != MegaError.API_OK) {
            val message = error.errorString + " (" + error.errorCode + ")"
            Logger2.error("MegaConnection.fetchNodes failed: {}", message)
            // Code -1 is handled the same way as API_ESID: the session is dropped and the caller
            // gets the authentication-specific exception.
            if ((error.errorCode == MegaError.API_ESID) || (error.errorCode == -1)) {
                Logger2.debug("MegaConnection.fetchNodes: deauthenticate")
                deauthenticate()
                throw AuthRemoteException(message)
            }
            throw RemoteException(message)
        }
    }

    /**
     * Loads the node tree when needed, then resolves the path. Any node found is logged at info
     * level along with its CRC. The entry's parent path comes from File and is "" for a path with
     * no parent. The root "/" gets a placeholder entry instead of a normal one.
     */
    @Throws(AuthRemoteException::class)
    override fun getEntryMetadata(remotePath: String): MegaRemoteFile? {
        Logger2.debug("MegaConnection.getEntryMetadata: path: {}", remotePath)
        if (!getMegaApiClient().isFilesystemAvailable) {
            fetchNodes()
        }
        val parentPath = File(remotePath).parent ?: ""
        val node: MegaNode? = findNode(remotePath)
        if (node == null) {
            return null
        }
        logNode(node)
        return if (remotePath == "/") MegaRemoteFile.createPlaceholder(node) else MegaRemoteFile.create(
            parentPath,
            node,
            getCrc(node)
        )
    }

    /**
     * Deleting means moving the node into the rubbish node, so the content is not removed
     * outright. A path that does not resolve is only logged as a warning and returns normally.
     * Both a permission refusal and a failed move are thrown as NonFatalRemoteException.
     */
    @Throws(NonFatalRemoteException::class)
    override fun deleteEntry(remotePath: String) {
        Logger2.debug("MegaConnection.deleteEntry: {}", remotePath)

        val megaApiClient = getMegaApiClient()

        // move file to Rubbish bin
        val rubbishNode = megaApiClient.rubbishNode
        val node = findNode(remotePath)
        if (node == null) {
            Logger2.warn("{} does not exist in MEGA, nothing to delete", remotePath)
            return
        }
        // getAccess returns a numeric access level for the node, and any level below 2 is refused
        // before a request is sent.
        val access = megaApiClient.getAccess(node)
        if (access < 2) {
            throw NonFatalRemoteException("User does not have permission to delete $remotePath")
        }

        val w = Waiter()
        val errorRef = AtomicReference<MegaError?>()

        megaApiClient.moveNode(node, rubbishNode, object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                }
                w.signal()
            }
        })

        // No timeout, so the call blocks until the move's finish callback signals.
        w.await()

        val error = errorRef.get()
        if (error != null) {
            Logger2.error(
                "Can't delete {}: {} ({})",
                remotePath,
                error.errorString,
                error.errorCode
            )
            throw NonFatalRemoteException("Can't delete " + remotePath + ": " + error.errorString + "(" + error.errorCode + ")")
        }
    }

    /**
     * This connection always reports that renaming is supported.
     */
    override fun supportsRename(): Boolean {
        return true
    }

    /** The root lists the My files and Shared spaces (getRootEntries). */
    override fun usesPrefixedPaths() = true

    /**
     * Authentication is read from the account's stored session key, not from the loggedIn flag.
     */
    override fun isAuthenticated(): Boolean {
        return isLoggedIn
    }

    /**
     * Posts a status message naming the cloud to SyncState and clears its remote path. It then
     * loads the node tree when needed. The status is posted before fetchNodes, which can block for
     * many minutes. The sync mode is not used.
     */
    @Throws(AuthRemoteException::class)
    override fun prepareSync(mode: SyncMode) {
        val state = SyncState.getInstance()
        state.localPath = StringTemplate.from(
            this.context,
            R.string.sync_status_message
        ).put("cloud_name", this.context.getString(R.string.mega_cloud_name)).build()
            .toString()
        state.remotePath = null
        state.postState()
        if (!getMegaApiClient().isFilesystemAvailable) {
            fetchNodes()
        }
    }

    /**
     * Mode changes need no work here.
     */
    override fun onSyncModeChanged(mode: SyncMode) {
    }

    /**
     * Checks the file name, then the access level of the target folder. Level 0 refuses the
     * upload. Levels of 2 or more allow overwriting, and anything else refuses only when a file of
     * the same name already exists. A local file that cannot be read directly is first copied to a
     * cache directory and the copy is uploaded. The entry returned is re-read from the remote
     * after the upload.
     */
    @Throws(RemoteException::class)
    override fun uploadFile(
        folderEntry: RemoteEntry,
        localFile: StorageFile,
        existingEntry: RemoteEntry?,
        listener: TransferListener
    ): RemoteEntry? {
        val folderPath = folderEntry.path
        Logger2.debug(
            "MegaConnection.uploadFile {} => {}",
            localFile.fullPath,
            folderPath
        )
        validateName(localFile.name)

        val folderNode = findNode(folderPath)

        val megaApiClient = getMegaApiClient()
        val folderAccess = megaApiClient.getAccess(folderNode)
        if (folderAccess == 0) {
            throw NonFatalRemoteException("User does not have permission to write to folder $folderPath")
        }

        // For example, access 1 gives overwrite = false, so an existing same-named file raises
        // NonFatalRemoteException, while access 2 skips the lookup entirely.
        val overwrite = (folderAccess >= 2)
        if (!overwrite) {
            val remotePath = File(folderPath, localFile.name).path
            val existing: MegaRemoteFile? = getEntryMetadata(remotePath)
            if (existing != null) {
                throw NonFatalRemoteException("User does not have permission to overwrite files in folder $folderPath")
            }
        }

        var remoteFile: RemoteEntry?

        val localPath = localFile.fullPath
        val f = File(localPath)
        if (f.canRead()) {
            remoteFile = uploadNode(folderPath, folderNode, localFile, localPath, listener)
        } else {
            // copy to a temp file and upload the temp file
            var cacheDir: File? = Utils.getSdCardCacheDir()
            if (cacheDir == null) {
                cacheDir = Utils.getTempDir()
            }

            // The temporary copy keeps the local file's name, so the uploaded node gets the same
            // name as an upload from the original path would.
            val tempFile = File(cacheDir, f.name)
            try {
                Utils.copyFile(localFile, tempFile)
                remoteFile = uploadNode(
                    folderPath,
                    folderNode,
                    localFile,
                    tempFile.path,
                    listener
                )
            } catch (e: IOException) {
                throw RemoteException("Can't make temp file for " + localFile.fullPath, e)
            } finally {
                // The temporary copy is deleted whether the upload succeeds, fails or throws.
                tempFile.delete()
            }
        }
        return remoteFile
    }

    /**
     * Downloads the node whose handle is stored on the entry into localFile, blocking with no
     * timeout until the transfer finishes. The entry must be a MegaRemoteFile, or the cast throws
     * ClassCastException. The name is checked before anything is transferred. A node that no
     * longer exists is a NonFatalRemoteException. On success the same localFile is returned.
     */
    @Throws(RemoteException::class)
    override fun downloadFile(
        remoteEntry: RemoteEntry,
        localFile: File,
        listener: TransferListener
    ): File? {
        val remoteFile = remoteEntry as MegaRemoteFile
        Logger2.debug(
            "MegaConnection.downloadFile {} (handle {}, hash {})",
            remoteEntry.path,
            remoteFile.nodeHandle,
            remoteFile.hash
        )

        validateName(remoteFile.name())

        val megaApiClient = getMegaApiClient()
        val node: MegaNode? = megaApiClient.getNodeByHandle(remoteFile.nodeHandle)
        if (node == null) {
            throw NonFatalRemoteException("Can't find node for " + remoteEntry.path)
        }

        val w = Waiter()
        val errorRef = AtomicReference<MegaError?>()
        val userCancelExceptionRef = AtomicReference<Throwable>()
        // Progress runs from 0 up to the node's size; report throws UserCancelException when the
        // listener side asks to stop.
        val reporter = ProgressReporter(true, 0, node.size, listener)
        // The token type is nullable; when no token is made, cancelling falls back to
        // cancelTransfer on the transfer itself.
        val cancelToken: MegaCancelToken? = MegaCancelToken.createInstance()

        megaApiClient.startDownload(
            node,
            localFile.path,
            null,
            null,
            true,
            cancelToken,
            5,
            1,
            object : MegaTransferListenerInterface {
                override fun onTransferStart(api: MegaApiJava, transfer: MegaTransfer) {
                    Logger2.debug("MegaConnection.downloadFile: onTransferStart")
                }

                override fun onTransferUpdate(api: MegaApiJava, transfer: MegaTransfer) {
                    val bytesTransferred = transfer.transferredBytes
                    Logger2.debug(
                        "MegaConnection.downloadFile: onTransferUpdate {} {} bytes",
                        transfer.fileName,
                        bytesTransferred
                    )
                    try {
                        reporter.report(bytesTransferred)
                    } catch (e: UserCancelException) {
                        if (cancelToken != null) {
                            cancelToken.cancel()
                        } else {
                            megaApiClient.cancelTransfer(transfer)
                        }
                        userCancelExceptionRef.set(e)
                    }
                }

                override fun onTransferFinish(
                    api: MegaApiJava,
                    transfer: MegaTransfer,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.downloadFile: onTransferFinish {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                    if (e.errorCode != MegaError.API_OK) {
                        // compareAndSet keeps the first error recorded, so a -17 or -5 stored
                        // earlier by onTransferTemporaryError is not replaced by the finish error.
                        errorRef.compareAndSet(null, e)
                    }

                    w.signal()
                }

                override fun onTransferTemporaryError(
                    api: MegaApiJava,
                    transfer: MegaTransfer,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.downloadFile: onTransferTemporaryError {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                    // Only temporary error codes -17 and -5 end the transfer early; any other
                    // temporary error is only logged and the SDK keeps going.
                    if ((-17 == e.errorCode) || (-5 == e.errorCode)) {
                        if (cancelToken != null) {
                            cancelToken.cancel()
                        } else {
                            megaApiClient.cancelTransfer(transfer)
                        }
                        errorRef.set(e)
                    }
                }

                override fun onTransferData(
                    api: MegaApiJava,
                    transfer: MegaTransfer,
                    buffer: ByteArray
                ): Boolean {
                    return false
                }
            })

        w.await()

        val error = errorRef.get()
        if (error != null) {
            val code = error.errorCode
            val message = error.errorString
            Logger2.error(
                "Download failed {}: {} ({})",
                remoteEntry.path,
                message,
                code
            )
            // A user cancel takes priority over the SDK error code, so it always arrives as a
            // RemoteException wrapping the UserCancelException.
            if (userCancelExceptionRef.get() != null) {
                throw RemoteException(userCancelExceptionRef.get())
            } else if ((-16 == code) || (-14 == code) || (-5 == code)) {
                throw NonFatalRemoteException("Download failed " + remoteEntry.path + ": " + message + " (" + code + ")")
            } else {
                throw RemoteException("Download failed " + remoteEntry.path + ": " + message + " (" + code + ")")
            }
        }

        return localFile
    }

    /**
     * Posts the same sync status as prepareSync and loads the node tree when needed. It returns -1
     * whatever the account's storage figures are.
     */
    @Throws(AuthRemoteException::class)
    override fun getAvailableSpace(): Long {
        val state = SyncState.getInstance()
        state.localPath = StringTemplate.from(
            this.context,
            R.string.sync_status_message
        ).put("cloud_name", this.context.getString(R.string.mega_cloud_name)).build()
            .toString()
        state.remotePath = null
        state.postState()

        if (!getMegaApiClient().isFilesystemAvailable) {
            fetchNodes()
        }
        return -1
    }

    /**
     * Runs in a fixed order: fastLogin if needed, the node tree, the own user, account details,
     * then first and last name. A missing user, empty email or failed details request throws.
     * Failed name requests are only logged and leave that name null. One errorRef serves all three
     * requests; each finish callback either sets or clears it, and it is read right after each
     * wait. The quota fields come from the account details.
     */
    @Throws(RemoteException::class)
    fun getRawAccount(): AccountInfo {
        Logger2.debug("MegaConnection.getRawAccount")

        if (!loggedIn) {
            this.loggedIn = fastLogin()
        }

        val megaApiClient = getMegaApiClient()
        if (!megaApiClient.isFilesystemAvailable) {
            fetchNodes()
        }

        val user = megaApiClient.getMyUser()
        if (user == null) {
            throw RemoteException("getMyUser() returns null")
        }
        val email = user.email
        // isEmpty treats both null and "" as missing, so either throws.
        if (TextUtils.isEmpty(email)) {
            throw RemoteException("getMyUser() returns empty email")
        }

        val errorRef: AtomicReference<MegaError?> = AtomicReference<MegaError?>()
        val w = Waiter()
        val accountDetailsRef = AtomicReference<MegaAccountDetails>()
        megaApiClient.getAccountDetails(object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                } else {
                    errorRef.set(null)
                    accountDetailsRef.set(request.megaAccountDetails)
                }
                w.signal()
            }
        })

        w.await()

        val accountDetailsError = errorRef.get()
        if (accountDetailsError != null) {
            Logger2.error(
                "getAccountDetails failed: {} ({})",
                accountDetailsError.errorString,
                accountDetailsError.errorCode
            )
            throw RemoteException(accountDetailsError.errorString + "(" + accountDetailsError.errorCode + ")")
        }

        val firstNameWaiter = Waiter()
        val firstNameRef = AtomicReference<String?>()
        megaApiClient.getUserAttribute(user, MegaApiJava.USER_ATTR_FIRSTNAME, object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                } else {
                    errorRef.set(null)
                    firstNameRef.set(request.text)
                }
                firstNameWaiter.signal()
            }
        })

        // Each attribute request waits on its own Waiter, so the first name is read before the
        // last-name request starts.
        firstNameWaiter.await()

        val firstNameError = errorRef.get()
        if (firstNameError != null) {
            Logger2.error(
                "getUserAttribute(USER_ATTR_FIRSTNAME) failed: {} ({})",
                firstNameError.errorString,
                firstNameError.errorCode
            )
        }

        val lastNameWaiter = Waiter()
        val lastNameRef = AtomicReference<String?>()
        megaApiClient.getUserAttribute(user, MegaApiJava.USER_ATTR_LASTNAME, object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                } else {
                    errorRef.set(null)
                    lastNameRef.set(request.text)
                }
                lastNameWaiter.signal()
            }
        })

        lastNameWaiter.await()

        val lastNameError = errorRef.get()
        if (lastNameError != null) {
            Logger2.error(
                "getUserAttribute(USER_ATTR_LASTNAME) failed: {} ({})",
                lastNameError.errorString,
                lastNameError.errorCode
            )
        }

        val accountInfo = AccountInfo()
        accountInfo.accountId = user.handle
        accountInfo.email = email
        accountInfo.firstName = firstNameRef.get()
        accountInfo.lastName = lastNameRef.get()
        accountInfo.totalQuota = accountDetailsRef.get().getStorageMax()
        accountInfo.usedQuota = accountDetailsRef.get().getStorageUsed()
        return accountInfo
    }

    /**
     * Creates the folder at remotePath, creating missing parents first by recursion. For "/a/b/c"
     * when only "/a" exists, the call for "/a/b/c" recurses into "/a/b", which finds "/a" and
     * creates "b", then creates "c". An existing node is returned as is, without a request. The
     * path must have a parent, or the !! throws. The result is re-read with getEntryMetadata.
     */
    @Throws(RemoteException::class)
    override fun createFolder(remotePath: String): MegaRemoteFile? {
        Logger2.debug("MegaConnection.createFolder {}", remotePath)

        val folder = File(remotePath)
        val parentPath: String = folder.parent!!
        val name = folder.name
        validateName(name)

        val existingNode = findNode(remotePath)
        if (existingNode != null) {
            val crc = getCrc(existingNode)
            return MegaRemoteFile.create(parentPath, existingNode, crc)
        }

        var parent: RemoteEntry? = getEntryMetadata(parentPath)
        if (parent == null) {
            parent = createFolder(parentPath)
            if (parent == null) {
                throw RemoteException("Can't create parent folder " + parentPath)
            }
        }

        // The parent is resolved again as a node, since getEntryMetadata and createFolder return
        // entries and createFolder needs a MegaNode.
        val node = findNode(parentPath)
        if (node == null) {
            throw RemoteException("Can't find parent node for " + parentPath)
        }
        val w = Waiter()
        val errorRef = AtomicReference<MegaError?>()

        getMegaApiClient().createFolder(folder.name, node, object : RequestListener() {
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode != MegaError.API_OK) {
                    errorRef.set(e)
                }
                w.signal()
            }
        })

        // Blocks with no timeout until the create request's finish callback signals.
        w.await()

        val error = errorRef.get()
        if (error != null) {
            Logger2.error(
                "Can't create folder {}: {} ({})",
                remotePath,
                error.errorString,
                error.errorCode
            )
            throw RemoteException("Can't create folder " + remotePath + ": " + error.errorString + "(" + error.errorCode + ")")
        }

        return getEntryMetadata(remotePath)
    }

    /**
     * Uploads sourcePath into parentNode, blocking with no timeout until the transfer finishes.
     * The modification time and the progress total come from localFile, even when sourcePath is a
     * temporary copy. Cancellation and temporary errors -17 and -5 are handled as in downloadFile.
     * Final codes -21, -5 and -2 become NonFatalRemoteException, other codes RemoteException. On
     * success the new entry is looked up by folder path plus the local file's name.
     */
    @Throws(RemoteException::class)
    private fun uploadNode(
        remoteFolder: String,
        parentNode: MegaNode?,
        localFile: StorageFile,
        sourcePath: String?,
        listener: TransferListener
    ): RemoteEntry? {
        val megaApiClient = getMegaApiClient()

        val w = Waiter()
        val errorRef = AtomicReference<MegaError?>()
        val userCancelExceptionRef = AtomicReference<Throwable>()
        val reporter: ProgressReporter = ProgressReporter(
            false,
            0,
            localFile.length(),
            listener
        )
        val cancelToken: MegaCancelToken? = MegaCancelToken.createInstance()

        megaApiClient.startUpload(
            sourcePath,
            parentNode,
            null,
            localFile.lastModified() / 1000L,
            null,
            false,
            true,
            cancelToken,
            object : MegaTransferListenerInterface {
                override fun onTransferStart(api: MegaApiJava, transfer: MegaTransfer) {
                }

                override fun onTransferUpdate(api: MegaApiJava, transfer: MegaTransfer) {
                    val bytesTransferred = transfer.transferredBytes
                    Logger2.debug(
                        "MegaConnection.uploadFile: onTransferUpdate {} {} bytes",
                        transfer.fileName,
                        bytesTransferred
                    )
                    try {
                        reporter.report(bytesTransferred)
                    } catch (e: UserCancelException) {
                        if (cancelToken != null) {
                            cancelToken.cancel()
                        } else {
                            megaApiClient.cancelTransfer(transfer)
                        }
                        userCancelExceptionRef.set(e)
                    }
                }

                override fun onTransferFinish(
                    api: MegaApiJava, transfer: MegaTransfer,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.uploadFile: onTransferFinish {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                    if (e.errorCode != MegaError.API_OK) {
                        errorRef.compareAndSet(null, e)
                    }
                    w.signal()
                }

                override fun onTransferTemporaryError(
                    api: MegaApiJava,
                    transfer: MegaTransfer,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.uploadFile: onTransferTemporaryError {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                    if ((-17 == e.errorCode) || (-5 == e.errorCode)) {
                        if (cancelToken != null) {
                            cancelToken.cancel()
                        } else {
                            megaApiClient.cancelTransfer(transfer)
                        }
                        errorRef.set(e)
                    }
                }

                override fun onTransferData(
                    api: MegaApiJava, transfer: MegaTransfer,
                    buffer: ByteArray
                ): Boolean {
                    return false
                }
            })

        w.await()

        val error = errorRef.get()
        if (error != null) {
            val code = error.errorCode
            val message = error.errorString
            Logger2.error(
                "Upload failed {}: {} ({})",
                localFile.fullPath,
                message,
                code
            )
            if (userCancelExceptionRef.get() != null) {
                throw RemoteException(userCancelExceptionRef.get())
            } else if ((-21 == code) || (-5 == code) || (-2 == code)) {
                throw NonFatalRemoteException("Upload failed " + localFile.fullPath + ": " + message + " (" + code + ")")
            } else {
                throw RemoteException("Upload failed " + localFile.fullPath + ": " + message + " (" + code + ")")
            }
        }

        // The lookup runs by path after the transfer, so the returned entry reflects the node as
        // the SDK now sees it, or null if the path does not resolve.
        val remoteFile: RemoteEntry? = getEntryMetadata(File(remoteFolder, localFile.name).path)
        return remoteFile
    }

    /**
     * Converts child nodes into entries, treating names that differ only in case as one name. Keys
     * are lower-cased with the default locale, so "Report.pdf" and "report.PDF" collide. Only the
     * entry with the latest lastModified is kept, and on a tie the first one seen stays.
     * Duplicates are grouped before the folders-only filter, so the warnings also list files. The
     * output follows HashMap order.
     */
    private fun convertToRemoteFiles(
        folderPath: String,
        nodes: ArrayList<MegaNode>,
        foldersOnly: Boolean
    ): List<MegaRemoteFile> {
        val entries = HashMap<String, MegaRemoteFile>(nodes.size)
        // lower-cased name -> the node, or a list of nodes when several share that name
        val nodesByName = HashMap<String, Any>(nodes.size)
        for (node in nodes) {
            logNode(node)
            val key = node.name.lowercase(Locale.getDefault())
            val existing = nodesByName[key]
            if (existing == null) {
                nodesByName[key] = node
            } else {
                val sameName: ArrayList<Any>
                if (existing is MegaNode) {
                    sameName = ArrayList()
                    sameName.add(existing)
                    nodesByName[key] = sameName
                } else {
                    sameName = existing as ArrayList<Any>
                }
                sameName.add(node)
            }
            if (foldersOnly && !node.isFolder) {
                continue
            }
            val remoteFile = MegaRemoteFile.create(folderPath, node, getCrc(node))
            val previous = entries[key]
            // The check is >=, so a later node replaces the kept entry only when it is strictly
            // newer.
            if (previous != null && previous.lastModified() >= remoteFile.lastModified()) {
                continue
            }
            entries[key] = remoteFile
        }
        // Any key whose value became a list had two or more nodes; each one is logged with its
        // handle, size, CRC and time to show what was dropped.
        for (key in nodesByName.keys) {
            val value = nodesByName[key]
            if (value != null && value !is MegaNode) {
                Logger2.warn("Duplicate name (lower-cased): {}", key)
                for (item in value as ArrayList<*>) {
                    val node = item as MegaNode
                    val handle = node.handle
                    val folder = node.isFolder
                    // Folders are logged with size 0 because only file sizes are read.
                    val size = (if (node.isFile) node.size else 0L)
                    val crc = getCrc(node)
                    Logger2.warn(
                        "    ==> {}, handle: {}, s: {}, crc: {}, mod: {}, folder: {}",
                        node.name, handle, size, crc, Date(node.modificationTime * 1000L), folder
                    )
                }
            }
        }
        return ArrayList(entries.values)
    }

    /**
     * The CRC is derived from the node's fingerprint by the client and is used both for entries
     * and for logging.
     */
    private fun getCrc(node: MegaNode): String {
        val fingerprint = node.fingerprint
        return getMegaApiClient().getCRCFromFingerprint(fingerprint)
    }

    /**
     * The node times are in seconds and are multiplied by 1000 for Date. Folders show size 0.
     * Every node listed or looked up goes through here at info level.
     */
    private fun logNode(node: MegaNode) {
        val handle = node.handle
        val name = node.name
        val size = (if (node.isFile) node.size else 0L)
        val crc = getCrc(node)
        val folder = node.isFolder
        val mod = Date(1000L * node.modificationTime)
        val created = Date(1000L * node.creationTime)
        Logger2.info(
            "==> {}, handle: {}, s: {}, crc: {}, created: {}, lastmod: {}, folder: {}",
            name, handle, size, crc, created, mod, folder
        )
    }

    /**
     * Throws NonFatalRemoteException for a name that fails the checks below. For example, "draft "
     * ends with a space, "notes." ends with a dot, and "a|b" contains a listed character, so all
     * three are refused before any request is sent.
     */
    @Throws(NonFatalRemoteException::class)
    private fun validateName(fileName: String) {
        // MEGA does not allow file and folder names start or end with a space character or a dot, and to contain any of the following: \ / : ? " < > | *
        val invalidChars = arrayOf("\\", "/", ":", "?", "\"", "<", ">", "|", "*")
        if (fileName.startsWith(" ") || fileName.endsWith(" ") || fileName.endsWith(".") || invalidChars.any {
                fileName.contains(
                    it
                )
            }) {
            throw NonFatalRemoteException("$fileName: file and folder names must not start or end with . or space, and must not contain any of the following characters: \\ / : ? \" < > | *")
        }
    }

    /**
     * True while the account holds a session key; login and fastLogin set it and deauthenticate
     * clears it.
     */
    val isLoggedIn: Boolean
        get() = remoteAccount.hasSession()

    /**
     * Resumes the stored session without the password. With no session key it returns false at
     * once, without a request. Each attempt waits at most ten seconds. A success stores the
     * refreshed session from dumpSession and returns true. A timeout, any other error, or a null
     * dump returns false. A final API_ESID also deauthenticates, which clears the stored key.
     */
    private fun fastLogin(): Boolean {
        Logger2.debug("MegaConnection.fastLogin")

        val session = remoteAccount.sessionKey
        if (session == null) {
            return false
        }

        val megaApiClient = getMegaApiClient()

        var tries = 3
        val errorRef: AtomicReference<MegaError?> = AtomicReference<MegaError?>()
        val sessionRef = AtomicReference<String?>()

        while (true) {
            val w = Waiter()
            errorRef.set(null)

            megaApiClient.fastLogin(session, object : RequestListener() {
                override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                    // As in fetchNodes, storing the error even on API_OK lets a null value mean
                    // that no reply came.
                    errorRef.set(e)
                    if (e.errorCode == MegaError.API_OK) {
                        val s = megaApiClient.dumpSession()
                        sessionRef.set(s)
                        // Every successful fast login cancels all downloads and uploads the client
                        // still holds, so only transfers started afterwards by downloadFile or
                        // uploadNode run.
                        megaApiClient.cancelTransfers(MegaTransfer.TYPE_DOWNLOAD)
                        megaApiClient.cancelTransfers(MegaTransfer.TYPE_UPLOAD)
                    }
                    w.signal()
                }

                override fun onRequestTemporaryError(
                    api: MegaApiJava,
                    request: MegaRequest,
                    e: MegaError
                ) {
                    Logger2.debug(
                        "MegaConnection.fastLogin: onRequestTemporaryError: {} ({})",
                        e.errorString,
                        e.errorCode
                    )
                }
            })

            // Unlike fetchNodes there is no extension for activity: a single ten-second wait per
            // attempt.
            w.await((10 * 1000).toLong())

            val error = errorRef.get()
            // As in fetchNodes, only API_ESID is retried, with three attempts and a five-second
            // pause between them.
            if (error != null && (error.errorCode == MegaError.API_ESID)) {
                if (--tries > 0) {
                    Logger2.debug(
                        "MegaConnection.fastLogin failed: {}, sleep then retry...",
                        error.errorString + " (" + error.errorCode + ")"
                    )
                    try {
                        Thread.sleep(5000)
                    } catch (ignored: InterruptedException) {
                    }
                    continue
                }
            }
            break
        }

        val error = errorRef.get()
        if (error == null) {
            Logger2.debug("MegaConnection.fastLogin: request timeout, no response from server")
            return false
        } else if (error.errorCode != MegaError.API_OK) {
            // Only the first six characters of the session key go to the log.
            val shortSession = session.substring(0, 6)
            Logger2.error(
                "MegaConnection.fastLogin: can't fastLogin sessionKey={}... {} ({})",
                shortSession,
                error.errorString,
                error.errorCode
            )
            if (error.errorCode == MegaError.API_ESID) {
                Logger2.debug("MegaConnection.fastLogin: deauthenticate")
                deauthenticate()
            }
            return false
        }

        val session2 = sessionRef.get()
        if (session2 != null) {
            remoteAccount.sessionKey = session2
            return true
        } else {
            val shortSession = session.substring(0, 6)
            Logger2.error("MegaConnection.fastLogin: can't fastLogin sessionKey={}...", shortSession)
            return false
        }
    }

    /**
     * The logout and the dropping of the client happen under the same lock that getMegaApiClient
     * uses, so no caller gets the old client while it is being replaced. Clearing the session key
     * afterwards makes isLoggedIn false, and the next getMegaApiClient call builds a new client.
     */
    override fun deauthenticate() {
        Logger2.debug("MegaConnection.deauthenticate")

        synchronized(this) {
            getMegaApiClient().logout()
            apiClient = null
        }


        remoteAccount.clearSessionKey()
        remoteAccount.clearAccountInfo()
    }

    /**
     * Runs once when the class is loaded. It sends every SDK log line to Logger2 at info level,
     * tagged "MEGA " plus the source after its first slash. A source of "a/b.cpp" is tagged "MEGA
     * b.cpp", while a source with no slash, or one starting with a slash, is used whole.
     */
    companion object {
        init {
            MegaApiJava.addLoggerObject(object : MegaLoggerInterface {
                override fun log(time: String, loglevel: Int, source: String, message: String) {
                    val index = source.indexOf("/")
                    Logger2.info("({}) {}", "MEGA " + (if (index > 0) source.substring(index + 1) else source), message)
                }
            })
            MegaApiJava.setLogLevel(3)
        }
    }
}
