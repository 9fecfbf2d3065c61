// Stand-in for android.arch.paging (paging-runtime), which no registry serves. It holds only the
// members this app calls.
package android.arch.paging;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A data source whose pages are looked up by a key. The params and callbacks hold only the members
 * ContactCardDataSource uses.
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
        public final Key key;

        public LoadParams(@NonNull Key key) {
            this.key = key;
        }
    }

    public abstract static class LoadInitialCallback<Key, Value> {
        /** A null page key means there is no page on that side. */
        public abstract void onResult(@NonNull List<Value> data, Key previousPageKey, Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        public abstract void onResult(@NonNull List<Value> data, Key adjacentPageKey);
    }
}
