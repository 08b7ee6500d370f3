/*
 * Holds the single ImageCacheHolder, which is created when this class is first initialized.
 */
package com.brinoto.android.weightmeter.util;

class InstanceHolder {
    public static final ImageCacheHolder INSTANCE = new ImageCacheHolder();   
}
