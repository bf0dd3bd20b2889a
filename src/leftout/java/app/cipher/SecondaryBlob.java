/*
 * Same shape as PrimaryBlob: a BlobBase subclass with a public byte array.
 */
package app.cipher;

import crypto.BlobBase;

public final class SecondaryBlob extends BlobBase{

    public byte[] bytes;

    public SecondaryBlob(Object top) {
        super(top);
    }
}
