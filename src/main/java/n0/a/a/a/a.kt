package n0.a.a.a

import androidx.core.os.bundleOf

/**
 * The Bundle helper the screens call by this name.
 */
object a {
    @JvmStatic
    fun g(vararg pairs: Pair<String, Any?>) = bundleOf(*pairs)
}
