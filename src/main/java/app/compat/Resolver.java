/*
 * Looks up a Material TabLayout tab from a string through its one abstract method.
 */
package app.compat;

import com.google.android.material.tabs.TabLayout.Tab;

public interface Resolver {
    Tab resolve(String str);
}
