// Stand-in for the utility library's collection helpers, under the names the app calls.
package f.b.a.c;

import java.util.Collection;

public final class t_2 {

    /** Null or empty. */
    public static boolean r(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Neither null nor empty. */
    public static boolean t(Collection<?> collection) {
        return !r(collection);
    }
}
