package pa;

import m7.c_2;

import s9.c1_2;
import s9.g_2;
import s9.m_2;
import s9.o_2;
import s9.s_2;
import s9.v_2;
import s9.y_2;
import s9.z0_2;

/**
 * Holds two byte arrays, written by g() as a three-element sequence whose leading element is 0.
 */
public final class p_2 extends o_2 {
  public final byte[] d;
  public final byte[] e;

  public p_2(y_2 sequence) {
    super();
    // A sequence whose leading element fails the u(0) check is rejected before either array is
    // read.
    boolean first = m_2.t(sequence.w(0)).u(0);
    if (!first) {
      throw new IllegalArgumentException("unknown version of sequence");
    }
    this.d = c_2.q(s_2.t(sequence.w(1)).d);
    this.e = c_2.q(s_2.t(sequence.w(2)).d);
  }

  public p_2(byte[] firstBytes, byte[] secondBytes) {
    super();
    this.d = c_2.q(firstBytes);
    this.e = c_2.q(secondBytes);
  }

  @Override
  public final v_2 g() {
    g_2 vector = new g_2();
    vector.a(new m_2(0L));
    vector.a(new z0_2(d));
    vector.a(new z0_2(e));
    return new c1_2(vector, 0);
  }
}
