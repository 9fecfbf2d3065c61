// Stand-in for android.arch.paging (paging-runtime), which no registry serves. It holds only the
// members this app calls.
package android.arch.paging;

/**
 * Base of the app's data sources. Factory is an interface here, as the app implements it.
 */
public abstract class DataSource<Key, Value> {

    public interface Factory<Key, Value> {
        DataSource<Key, Value> create();
    }
}
