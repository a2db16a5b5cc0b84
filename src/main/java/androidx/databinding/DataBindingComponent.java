// The app's data-binding component interface, which the data-binding compiler generates per app; the app has no binding adapters that need one.
package androidx.databinding;

/**
 * The bindings here take it as a nullable parameter and never use it.
 */
public interface DataBindingComponent {
}
