package com.gj.file.load;

import android.content.Context;

import com.gj.effect.util.FileUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One file per key (url) under the cache folder, named by the key's MD5.
 */
public class DiskCache implements FileCache {
    private File mDir;

    public DiskCache(Context context, String dirName) {
        mDir = new File(FileUtil.getDiskCachePath(context, dirName));
    }

    @Override
    public void put(String key) {
        // Files are written by the loader at get(key).
    }

    @Override
    public File get(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
            return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
