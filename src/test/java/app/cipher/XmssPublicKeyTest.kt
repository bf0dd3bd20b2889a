/*
 * Checks that XmssPublicKey encodes as a three-element ASN.1 sequence of version 0, public seed
 * and root. It also checks that BouncyCastle's XMSSPublicKey reader accepts that encoding and that
 * the sequence constructor reads it back. Last, a non-zero version must be rejected with
 * IllegalArgumentException.
 */
package app.cipher

import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.pqc.asn1.XMSSPublicKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class XmssPublicKeyTest {

    @Test
    fun encodesToVersionedSequenceAndDecodesBack() {
        val seed = byteArrayOf(1, 2, 3)
        val key = XmssPublicKey(seed, byteArrayOf(9, 8))
        // The key keeps its own copies.
        seed[0] = 7

        // key.encoded is parsed back into a sequence, so the elements can be checked one by one.
        val sequence = ASN1Sequence.getInstance(key.encoded)
        assertEquals(3, sequence.size())
        // intValueExact throws if the version does not fit in an int, so this checks the value and
        // its range.
        assertEquals(0, ASN1Integer.getInstance(sequence.getObjectAt(0)).intValueExact())
        // The expected 1, 2, 3 rather than 7, 2, 3 shows that changing seed after construction did
        // not reach the key.
        assertArrayEquals(byteArrayOf(1, 2, 3), ASN1OctetString.getInstance(sequence.getObjectAt(1)).octets)

        // The library's own reader takes the same encoding.
        assertArrayEquals(byteArrayOf(9, 8), XMSSPublicKey.getInstance(key.encoded).root)

        val decoded = XmssPublicKey(sequence)
        assertArrayEquals(byteArrayOf(1, 2, 3), decoded.publicSeed)
        assertArrayEquals(byteArrayOf(9, 8), decoded.root)
    }

    @Test
    fun rejectsASequenceWhoseVersionIsNotZero() {
        val bytes = DEROctetString(byteArrayOf(1))
        try {
            // The same octet string serves as seed and root, so the version 1 is the only reason
            // the constructor can reject it.
            XmssPublicKey(DERSequence(arrayOf(ASN1Integer(1L), bytes, bytes)))
            // fail runs only if the constructor returns normally. The catch also checks the exact
            // message.
            fail("version 1 accepted")
        } catch (expected: IllegalArgumentException) {
            assertEquals("unknown version of sequence", expected.message)
        }
    }
}
