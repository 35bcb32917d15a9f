// Stand-in: cube-sdk 1.0.44 loadmore.LoadMoreContainer under its shrunk name in.srain.cube.views.loadmore.a_2.
// a(emptyResult, hasMore) loadMoreFinish. The library hands its real containers to the handlers;
// of() gives them to the code as a_2 (a view that forwards every call to the real container).
package in.srain.cube.views.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface a_2 extends LoadMoreContainer {
    /** loadMoreFinish(emptyResult, hasMore) */
    default void a(boolean emptyResult, boolean hasMore) {
        loadMoreFinish(emptyResult, hasMore);
    }

    static a_2 of(final LoadMoreContainer container) {
        if (container == null || container instanceof a_2) {
            return (a_2) container;
        }
        return new a_2() {
            @Override
            public void setShowLoadingForFirstPage(boolean showLoading) {
                container.setShowLoadingForFirstPage(showLoading);
            }

            @Override
            public void setAutoLoadMore(boolean autoLoadMore) {
                container.setAutoLoadMore(autoLoadMore);
            }

            @Override
            public void setOnScrollListener(AbsListView.OnScrollListener listener) {
                container.setOnScrollListener(listener);
            }

            @Override
            public void setLoadMoreView(View view) {
                container.setLoadMoreView(view);
            }

            @Override
            public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
                container.setLoadMoreUIHandler(handler);
            }

            @Override
            public void setLoadMoreHandler(LoadMoreHandler handler) {
                container.setLoadMoreHandler(handler);
            }

            @Override
            public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
                container.loadMoreFinish(emptyResult, hasMore);
            }
        };
    }
}
