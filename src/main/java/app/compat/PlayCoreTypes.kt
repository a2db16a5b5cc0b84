/*
 * Provides the plumbing for in-app update and review. Lazily cached providers build a
 * SessionService around the Play Core AppUpdateManager and, from it, a PlayAppUpdateManager;
 * UpdateInfo maps each update type to its flow's PendingIntent. For review, PackStateOps binds a
 * service and queues ActionBase tasks on its own handler thread until the binder arrives. Requests
 * go out as one-way Parcel transactions, and answers come back as transactions on ServiceCallback
 * or ResultReceiverBinder.Stub, told apart by code. ParcelableIntent carries the review flow's
 * launch intent.
 */
package app.compat

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.common.IntentSenderForResultStarter
import com.google.android.play.core.install.InstallStateUpdatedListener

// The types of the in-app update / review copies (AppUpdateManagerFactory, DaggerComponent,
// PlayAppUpdateManager, BoundServiceConnection, ReviewRequestTask, ...), on the public Play Core API.

// ---- providers of the update component
interface InstanceProvider {
    fun get(): Any?
}

interface ValueProvider : InstanceProvider

interface ContextProvider {
    fun getContext(): Context
}

/** Creates its value once, on first use. */
class CachedProvider private constructor(private val factory: InstanceProvider) : ValueProvider {
    /**
     * created is written after value inside the lock, and both are volatile, so a thread that
     * reads created as true also sees the stored value.
     */
    @Volatile private var value: Any? = null
    @Volatile private var created = false

    override fun get(): Any? {
        // The unlocked check skips locking once created; the locked recheck stops two threads that
        // both saw false from calling the factory twice. A null result is cached too, because
        // created, not value, marks completion.
        if (!created) synchronized(this) {
            if (!created) { value = factory.get(); created = true }
        }
        return value
    }

    companion object {
        /**
         * An existing CachedProvider is returned as is, so of(of(f)) still wraps f only once.
         */
        @JvmStatic
        fun of(factory: InstanceProvider): ValueProvider = factory as? CachedProvider ?: CachedProvider(factory)
    }
}

object ProviderChecks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("provider gave null")
}

class SourceModule(@JvmField val context: Context)

class RepoModule

/**
 * Both methods hand out the module's Context, so this one object serves as a ValueProvider and as
 * the ContextProvider that RepoFactory and ServiceFactory cast their source to.
 */
class SourceModuleProvider(private val module: SourceModule) : ValueProvider, ContextProvider {
    override fun getContext(): Context = module.context
    override fun get(): Any = module.context
}

/** The Play update session of the app: the library's public update manager. */
class SessionService(context: Context) {
    val manager: AppUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(context)
}

class RepoFactory(private val source: ValueProvider) : InstanceProvider {
    /**
     * Each call builds a new SessionService; the cast needs source to implement ContextProvider as
     * well, otherwise it throws ClassCastException.
     */
    override fun get(): Any = SessionService((source as ContextProvider).getContext())
}

class UpdateService(context: Context, private val session: SessionService) {
    fun requestAppUpdateInfo(packageName: String): Task<*> = session.manager.appUpdateInfo
    fun requestAppUpdateInfoForSession(packageName: String): Task<*> = session.manager.appUpdateInfo
}

class ServiceFactory(private val service: ValueProvider, private val registry: ValueProvider, private val source: ValueProvider) : InstanceProvider {
    /**
     * Each call builds a new PlayAppUpdateManager; the casts need service to yield an
     * UpdateService and registry a ListenerRegistry, or ClassCastException is thrown.
     */
    override fun get(): Any =
        PlayAppUpdateManager(service.get() as UpdateService, registry.get() as ListenerRegistry, (source as ContextProvider).getContext())
}

interface UpdateClient

interface UpdateComponent {
    fun get(): UpdateClient
}

// ---- the update manager
interface UpdateListener : InstallStateUpdatedListener

interface UpdateManager : UpdateClient {
    fun registerListener(listener: UpdateListener)
    fun unregisterListener(listener: UpdateListener)
    @Throws(IntentSender.SendIntentException::class)
    fun startUpdateFlow(appUpdateInfo: UpdateInfo, updateType: Int, activity: Activity?, requestCode: Int): Boolean
    fun requestAppUpdateInfo(): Task<*>
    fun requestAppUpdateInfoForSession(): Task<*>
}

open class ListenerRegistry {
    /**
     * LinkedHashSet keeps registration order and ignores a repeated registration of the same
     * listener; both methods synchronize on the registry object.
     */
    private val listeners = LinkedHashSet<UpdateListener>()

    @Synchronized fun register(listener: UpdateListener) { listeners.add(listener) }
    @Synchronized fun unregister(listener: UpdateListener) { listeners.remove(listener) }
}

class ContextHolder(@JvmField val context: Context) : ListenerRegistry()

class UpdateOptions private constructor(@JvmField val updateType: Int) {
    companion object {
        @JvmStatic
        fun of(updateType: Int) = UpdateOptions(updateType)
    }
}

/** An offered update: the flow of each allowed update type; it launches at most once. */
class UpdateInfo(private val flows: Map<Int, PendingIntent>) {
    /**
     * consumed starts false and only setConsumed changes it; the other methods here do not consult
     * it.
     */
    private var consumed = false
    /**
     * A type is allowed exactly when flows holds an intent for it: with flows {1 → p}, type 1 is
     * allowed and yields p, while type 0 is not and getPendingIntent returns null.
     */
    fun isUpdateTypeAllowed(options: UpdateOptions) = flows.containsKey(options.updateType)
    fun getPendingIntent(options: UpdateOptions): PendingIntent? = flows[options.updateType]
    fun isConsumed() = consumed
    fun setConsumed() { consumed = true }
}

interface IntentSenderLauncher : IntentSenderForResultStarter

class ActivityIntentLauncher(private val manager: UpdateManager, private val activity: Activity) : IntentSenderLauncher {
    override fun startIntentSenderForResult(intent: IntentSender, requestCode: Int, fillInIntent: Intent?, flagsMask: Int, flagsValues: Int, extraFlags: Int, options: Bundle?) =
        activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options)
}

// ---- binder plumbing
private const val CALL = IBinder.FIRST_CALL_TRANSACTION

/**
 * write fills a pooled Parcel, and FLAG_ONEWAY makes transact return without waiting for the
 * remote side, so no reply parcel is passed. finally recycles the Parcel even when write or
 * transact throws.
 */
private fun IBinder.sendOneWay(code: Int, write: Parcel.() -> Unit) {
    val data = Parcel.obtain()
    try {
        data.write()
        transact(code, data, null, IBinder.FLAG_ONEWAY)
    } finally {
        data.recycle()
    }
}

interface MessageChannel

interface RemoteService {
    @Throws(RemoteException::class)
    fun postBundle(callback: ServiceCallback?, bundle: Bundle?)

    object Stub {
        // queryLocalInterface returns the binder's own RemoteService when one is attached in this
        // process under this descriptor. For any other binder a proxy is built, and a null binder
        // gives null.
        @JvmStatic
        fun asInterface(binder: IBinder?): RemoteService? = if (binder == null) null else
            binder.queryLocalInterface(RemoteService::class.java.name) as? RemoteService ?: object : RemoteService {
                // The proxy writes the callback binder first and then the bundle; the receiving
                // side has to read them in that order.
                override fun postBundle(callback: ServiceCallback?, bundle: Bundle?) =
                    binder.sendOneWay(CALL) { writeStrongBinder(callback); writeBundle(bundle) }
            }
    }
}

interface ResultCallback2 {
    fun onSuccess(resultCode: Boolean, data: Bundle?)
    fun onFailure(resultCode: Boolean, data: Bundle?)
    fun onEvent(eventCode: Int, eventData: Bundle?)
}

interface ResultReceiverBinder : ResultCallback2 {
    /** Receives the calls as one-way transactions: 1 success, 2 failure, 3 event. */
    abstract class Stub : Binder(), ResultReceiverBinder {
        /**
         * Each branch reads an int and then a Bundle, in the order the sender wrote them; for
         * success and failure a nonzero int becomes true. Unknown codes fall through to Binder's
         * default handling.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                CALL -> onSuccess(data.readInt() != 0, data.readBundle(javaClass.classLoader))
                CALL + 1 -> onFailure(data.readInt() != 0, data.readBundle(javaClass.classLoader))
                CALL + 2 -> onEvent(data.readInt(), data.readBundle(javaClass.classLoader))
                else -> return super.onTransact(code, data, reply, flags)
            }
            return true
        }
    }
}

open class BinderStub(descriptor: String?) : Binder(), IInterface {
    init {
        // attachInterface makes queryLocalInterface with this descriptor return this very object
        // in-process; a null descriptor attaches nothing.
        if (descriptor != null) attachInterface(this, descriptor)
    }

    override fun asBinder(): IBinder = this
}

interface ReviewService : IInterface {
    @Throws(RemoteException::class)
    fun requestInAppReview(packageName: String, extras: Bundle, callback: ServiceCallback)
}

class ReviewServiceProxy(private val remote: IBinder) : ReviewService {
    override fun asBinder() = remote
    /**
     * The call is one-way, so it returns at once and the answer arrives later as a transaction on
     * callback. The package name, extras and callback binder are written in that order.
     */
    override fun requestInAppReview(packageName: String, extras: Bundle, callback: ServiceCallback) =
        remote.sendOneWay(CALL) { writeString(packageName); writeBundle(extras); writeStrongBinder(callback) }
}

class CallbackLogger(private val tag: String) {
    fun info(format: String, vararg args: Any?) = Log.i(tag, String.format(format, *args))
    fun error(e: Throwable, format: String, vararg args: Any?) = Log.e(tag, String.format(format, *args), e)
}

object PackageNameProvider {
    /** The extras sent with a review request. */
    @JvmStatic
    fun get() = Bundle()
}

/** Binds the review service on first use and runs the review tasks in order on its own thread. */
class PackStateOps(private val context: Context, private val intent: Intent) : ServiceConnection {
    /**
     * The thread is started here, and every change to service, waiting and bound is posted to it,
     * so these changes happen one at a time in posting order.
     */
    private val handler = Handler(HandlerThread("review-service").apply { start() }.looper)
    private val waiting = ArrayList<ActionBase>()
    /**
     * Set once bindService has returned true, which keeps tasks queued later from binding again.
     */
    private var bound = false

    @Volatile var service: IInterface? = null
        private set

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The assignment and the draining both run on the handler thread, after any execute posts
        // already queued; waiting tasks run in insertion order, then the list is cleared.
        handler.post {
            service = InAppReviewServiceStub.asInterface(binder)
            waiting.forEach { it.run() }
            waiting.clear()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // bound stays true; with BIND_AUTO_CREATE the system keeps the binding and calls
        // onServiceConnected again when the service returns, which runs any tasks queued in the
        // meantime.
        handler.post { service = null }
    }

    companion object {
        /**
         * Example: on a fresh ops, the first task is queued and bindService is called, and a
         * second task arriving before the connection is only queued. Once onServiceConnected runs,
         * both run in order, and later tasks run at once. If bindService returns false, bound
         * stays false and the next execute tries again.
         */
        @JvmStatic
        fun execute(ops: PackStateOps, task: ActionBase) {
            ops.handler.post {
                when {
                    ops.service != null -> task.run()
                    else -> {
                        ops.waiting.add(task)
                        if (!ops.bound) ops.bound = ops.context.bindService(ops.intent, ops, Context.BIND_AUTO_CREATE)
                    }
                }
            }
        }
    }
}

class ReviewManager(context: Context, serviceIntent: Intent) {
    private val packageName: String = context.packageName
    /**
     * Each ReviewManager owns its own connection, and with it its own handler thread.
     */
    @JvmField val serviceConnection = PackStateOps(context, serviceIntent)

    companion object {
        private val LOGGER = CallbackLogger("ReviewService")

        @JvmStatic
        fun getPackageName(manager: ReviewManager) = manager.packageName

        @JvmStatic
        fun getLogger() = LOGGER
    }
}

/** A task of the review service: a failure completes its task source with the exception. */
abstract class ActionBase(private val completion: TaskCompletionSource<*>?) : Runnable {
    protected open fun execute() {}

    open fun runTask() = execute()

    /**
     * runTask defaults to execute, which does nothing here; subclasses override either one. An
     * Exception from them is handed to trySetException, which ignores it if the task has already
     * completed, and it is dropped when there is no source. Errors are not caught.
     */
    override fun run() {
        try {
            runTask()
        } catch (e: Exception) {
            completion?.trySetException(e)
        }
    }
}

/** Receives the review service's answer (a one-way call with a bundle). */
open class ServiceCallback(
    @JvmField protected val manager: ReviewManager,
    @JvmField protected val logger: CallbackLogger,
    @JvmField protected val completionSource: TaskCompletionSource<Any?>,
) : Binder() {
    /**
     * The base version only logs the package name and leaves completionSource incomplete.
     */
    open fun handleResult(bundle: Bundle) {
        logger.info("result for %s", ReviewManager.getPackageName(manager))
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Only transaction CALL is handled; a missing bundle is replaced by an empty one, so
        // handleResult never receives null.
        if (code != CALL) return super.onTransact(code, data, reply, flags)
        handleResult(data.readBundle(javaClass.classLoader) ?: Bundle())
        return true
    }
}

abstract class ParcelableRequest : Parcelable {
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = ParcelableIntentCreator()
    }
}

/** The review flow's launch intent, and whether showing it does nothing. */
class ParcelableIntent(@JvmField val intent: PendingIntent?, @JvmField val isNoOp: Boolean) : ParcelableRequest() {
    /**
     * The PendingIntent, possibly null, is written first, then isNoOp as 1 or 0; a reader has to
     * take them in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intent, flags)
        dest.writeInt(if (isNoOp) 1 else 0)
    }
}
