/*
 * Each get() takes a Context from the wrapped provider and returns it inside a new ContextHolder.
 */
package app.compat;

import android.content.Context;

public final class ContextProviderFactory implements InstanceProvider {
  private final InstanceProvider provider;

  public ContextProviderFactory(InstanceProvider provider) {
    this.provider = provider;
  }

  @Override
  public final Object get() {
    // The wrapped provider must be a ContextProvider, or this cast throws.
    Context context = ((ContextProvider) provider).getContext();
    return new ContextHolder(context);
  }
}
