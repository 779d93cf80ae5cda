package c.i

import android.content.Context
import com.scottyab.rootbeer.RootBeer

/**
 * The root check, handed on to RootBeer.
 */
class a(private val rootBeer: RootBeer) {
    /** True on a rooted device. */
    fun c(): Boolean = rootBeer.isRooted

    companion object {
        @JvmStatic
        fun b(context: Context) = a(RootBeer(context))
    }
}
