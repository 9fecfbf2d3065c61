// Stand-in for android.arch.paging (paging-runtime), which no registry serves. It holds only the
// members this app calls.
package android.arch.paging;

import android.support.annotation.NonNull;

/**
 * A data source whose pages are looked up by a key. The params and callbacks are plain holders:
 * the app reads none of their members.
 */
public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public abstract void loadInitial(@NonNull LoadInitialParams<Key> params,
                                     @NonNull LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(@NonNull LoadParams<Key> params,
                                    @NonNull LoadCallback<Key, Value> callback);

    public abstract void loadAfter(@NonNull LoadParams<Key> params,
                                   @NonNull LoadCallback<Key, Value> callback);

    public static class LoadInitialParams<Key> {
    }

    public static class LoadParams<Key> {
    }

    public abstract static class LoadInitialCallback<Key, Value> {
    }

    public abstract static class LoadCallback<Key, Value> {
    }
}
