/*
 * Wires a chain of value providers from a SourceModule and hands out its final value as an
 * UpdateClient through get(). The constructor builds each provider from those created before it,
 * ending with presenterProvider.
 */
package app.compat;

final class DaggerComponent implements UpdateComponent {
    private final ValueProvider cacheProvider;
    private final ValueProvider clientProvider;
    private final ValueProvider presenterProvider;
    private final ValueProvider repoProvider;
    private final DaggerComponent self = this;
    private final ValueProvider serviceProvider;
    private final ValueProvider sourceProvider;

    /**
     * Order matters here: each factory takes providers assigned on earlier lines. For example,
     * serviceProvider needs cacheProvider, clientProvider and sourceProvider to be set first.
     */
    DaggerComponent(SourceModule sourceModule, RepoModule repoModule) {
        this.sourceProvider = new SourceModuleProvider(sourceModule);
        this.repoProvider = CachedProvider.of(new RepoFactory(this.sourceProvider));
        this.cacheProvider = CachedProvider.of(new AppUpdateManagerFactory(this.sourceProvider, this.repoProvider));
        this.clientProvider = CachedProvider.of(new ContextProviderFactory(this.sourceProvider));
        this.serviceProvider = CachedProvider.of(new ServiceFactory(this.cacheProvider, this.clientProvider, this.sourceProvider));
        this.presenterProvider = CachedProvider.of(new ValidatedSupplier(this.serviceProvider));
    }

    @Override
    public final UpdateClient get() {
        // The cast assumes presenterProvider yields an UpdateClient.
        return (UpdateClient) this.presenterProvider.get();
    }
}
