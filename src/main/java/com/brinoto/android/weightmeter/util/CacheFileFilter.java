/*
 * Accepts only files whose names start with the cache_ prefix that DiskCache gives its files.
 */
package com.brinoto.android.weightmeter.util;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {
         return filename.startsWith("cache_");
    }

}
