/*
 * Contract for storing a key and looking up its cached File.
 */
package com.gj.file.load;

import java.io.File;

public interface FileCache {
    public void put(final String key);

    public File get(final String key);
}
