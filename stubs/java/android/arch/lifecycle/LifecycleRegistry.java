package android.arch.lifecycle;

/**
 * Stand-in for the Android architecture library type of this name (not served here): the support
 * library's FragmentActivity names it, so loading that class (Glide does) needs it; nothing calls it.
 */
public class LifecycleRegistry extends Lifecycle {
}
