/*
 * Pairs a bucket name with an object key. The constructor does not set channel, so it starts at 0.
 */
package com.belsato.own.md.mate;

public final class Ts {
    public int channel;
    public String bucketName;
    public String objectKey;

    public Ts(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }
}
