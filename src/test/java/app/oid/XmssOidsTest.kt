/*
 * Checks that the encoded XmssOids identifiers parse back as ASN.1 object identifiers equal to
 * BouncyCastle's XMSS and XMSS^MT identifiers, each matched to its own counterpart.
 */
package app.oid

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.isara.IsaraObjectIdentifiers
import org.junit.Assert.assertEquals
import org.junit.Test

class XmssOidsTest {

    @Test
    fun identifiersParseAsTheLibrarysXmssPair() {
        val primary = ASN1ObjectIdentifier.getInstance(XmssOids.xmssOid.encoded)
        val secondary = ASN1ObjectIdentifier.getInstance(XmssOids.xmssMtOid.encoded)
        assertEquals(IsaraObjectIdentifiers.id_alg_xmss, primary)
        assertEquals(IsaraObjectIdentifiers.id_alg_xmssmt, secondary)
    }
}
