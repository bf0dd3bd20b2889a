/*
 * Shared ASN.1 object identifiers, held as interface constants, which are implicitly public,
 * static and final.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The two identifiers differ only in the second-to-last arc, 13 versus 14.
 */
public interface XmssOids {
    ASN1ObjectIdentifier xmssOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    ASN1ObjectIdentifier xmssMtOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
