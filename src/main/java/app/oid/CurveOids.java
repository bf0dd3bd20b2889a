package app.oid;

import asn1.ObjectIdentifier;

/**
 * The two identifiers differ only in the second-to-last arc, 13 versus 14.
 */
public interface CurveOids {
    ObjectIdentifier primaryOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    ObjectIdentifier secondaryOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
