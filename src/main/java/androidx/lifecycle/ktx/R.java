package androidx.lifecycle.ktx;

/**
 * Keeps the view tree lifecycle owner id available under the "androidx.lifecycle.ktx"
 * package name for backward compatibility.
 */
public final class R {
    private R() {
        // this class won't be instantiated
    }

    public static final class id {
        private id() {
            // this class won't be instantiated
        }

        public static final int view_tree_lifecycle_owner = 2131231789;
    }
}
