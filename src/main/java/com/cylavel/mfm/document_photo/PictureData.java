/*
 * Mutable holder for captured JPEG bytes; after clear, getData returns null.
 */
package com.cylavel.mfm.document_photo;

public class PictureData {

    private byte[] data;

    PictureData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void clear() {
        data = null;
    }
}
