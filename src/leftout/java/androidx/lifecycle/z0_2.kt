/*
 * Turns the payload e into a value according to the tag d, and for tag 2 an unverified peer yields
 * an empty certificate list.
 */
package androidx.lifecycle

import i9.k_2
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

@Suppress("UNCHECKED_CAST")
class z0_2(
    val d: Int,
    val e: Any?
) : () -> Any? {

    override fun invoke() = when (d) {

        0 -> y0_2.d(e as k1_2)

        1 -> e as List<*>

        2 -> {
            val delegate = e as () -> List<*>
            try {
                delegate()
            } catch (ignored: SSLPeerUnverifiedException) {
                emptyList<X509Certificate>()
            }
        }

        else -> (e as k_2).e!!.a().map { it as X509Certificate }

    }

}
