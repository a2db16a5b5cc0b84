package app.compat

/** The app's event bus names for the greenrobot EventBus default instance and its subscriber annotation. */
typealias AppEventBus = org.greenrobot.eventbus.EventBus
/**
 * Both names are the same EventBus type, interchangeable everywhere.
 */
typealias EventDispatcher = org.greenrobot.eventbus.EventBus
typealias EventSubscriber = org.greenrobot.eventbus.Subscribe
