package androidx.savedstate.ktx;

/**
 * Keeps the view tree saved state registry owner id available under the
 * "androidx.savedstate.ktx" package name for backward compatibility.
 */

public final class R {
    private R() {
        // this class won't be instantiated
    }

    public static final class id {
        private id() {
            // this class won't be instantiated
        }

        public static final int view_tree_saved_state_registry_owner = 2131231791;
    }
}
