// Stand-in: cube-sdk 1.0.44 loadmore.LoadMoreHandler under its shrunk name in.srain.cube.views.loadmore.e.
// a(a_2) onLoadMore.
package in.srain.cube.views.loadmore;

public interface e extends LoadMoreHandler {
    void a(a_2 container);

    @Override
    default void onLoadMore(LoadMoreContainer container) {
        a(a_2.of(container));
    }
}
