/*
 * BlobBase subclass that passes its argument to super and carries a public byte array.
 */
package app.cipher;

import crypto.BlobBase;

public final class PrimaryBlob extends BlobBase{

    public byte[] bytes;

    public PrimaryBlob(Object top) {
        super(top);
    }
}
