package pa;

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
public final class p_2 extends ASN1Object {
  public final byte[] d;
  public final byte[] e;

  public p_2(ASN1Sequence sequence) {
    super();
    // A sequence whose leading element fails the hasValue(0) check is rejected before either array is
    // read.
    boolean first = ASN1Integer.getInstance(sequence.getObjectAt(0)).hasValue(0);
    if (!first) {
      throw new IllegalArgumentException("unknown version of sequence");
    }
    this.d = Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(1)).getOctets());
    this.e = Arrays.clone(ASN1OctetString.getInstance(sequence.getObjectAt(2)).getOctets());
  }

  public p_2(byte[] firstBytes, byte[] secondBytes) {
    super();
    this.d = Arrays.clone(firstBytes);
    this.e = Arrays.clone(secondBytes);
  }

  @Override
  public final ASN1Primitive toASN1Primitive() {
    ASN1EncodableVector vector = new ASN1EncodableVector();
    vector.add(new ASN1Integer(0L));
    vector.add(new DEROctetString(d));
    vector.add(new DEROctetString(e));
    return new DERSequence(vector);
  }
}
