/*
 * Converts a public key made of two byte arrays to and from ASN.1 with Bouncy Castle. One
 * constructor parses a sequence, the other takes the arrays, and toASN1Primitive writes them back
 * as DER.
 */
package app.cipher;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Holds two byte arrays, written by toASN1Primitive() as a three-element sequence whose leading element is 0.
 */
public final class XmssPublicKey extends ASN1Object {
  public final byte[] publicSeed;
  public final byte[] root;

  public XmssPublicKey(ASN1Sequence sequence) {
    super();
    // A sequence whose leading element fails the hasValue(0) check is rejected before either array is
    // read.
    boolean first = ASN1Integer.getInstance(sequence.getObjectAt(0)).hasValue(0);
    if (!first) {
      throw new IllegalArgumentException("unknown version of sequence");
    }
    // A sequence with fewer than three elements, or with elements of other types, throws in
    // getObjectAt or getInstance; elements after the third are ignored.
    this.publicSeed = Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(1)).getOctets());
    this.root = Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(2)).getOctets());
  }

  public XmssPublicKey(byte[] publicSeed, byte[] root) {
    super();
    // The arrays are cloned, so later changes the caller makes to its arrays do not reach this
    // key; the parsing constructor clones the parsed octets the same way.
    this.publicSeed = Arrays.clone(publicSeed);
    this.root = Arrays.clone(root);
  }

  @Override
  public final ASN1Primitive toASN1Primitive() {
    ASN1EncodableVector vector = new ASN1EncodableVector();
    // Version 0 matches the check in the parsing constructor, so a written key reads back.
    vector.add(new ASN1Integer(0L));
    vector.add(new DEROctetString(publicSeed));
    vector.add(new DEROctetString(root));
    return new DERSequence(vector);
  }
}
