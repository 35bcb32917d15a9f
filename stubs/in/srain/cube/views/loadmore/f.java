// Stand-in: cube-sdk 1.0.44 loadmore.LoadMoreUIHandler under its shrunk name in.srain.cube.views.loadmore.f.
// a(a_2) onLoading, a(a_2,boolean,boolean) onLoadFinish, b(a_2) onWaitToLoadMore.
package in.srain.cube.views.loadmore;

/**
 * Handlers may get a fresh forwarding wrapper rather than the library's container.
 */
public interface f extends LoadMoreUIHandler {
    void a(a_2 container);

    void a(a_2 container, boolean empty, boolean hasMore);

    void b(a_2 container);

    @Override
    default void onLoading(LoadMoreContainer container) {
        a(a_2.of(container));
    }

    @Override
    default void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        a(a_2.of(container), empty, hasMore);
    }

    @Override
    default void onWaitToLoadMore(LoadMoreContainer container) {
        b(a_2.of(container));
    }
}
