package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.util.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmap cache in one folder, one file per key (named by the key's MD5, since keys are URLs). The
 * files' modification times are the use order: get and put touch the file, and put trims the
 * least recently used files until the folder fits maxBytes. All state is on disk, so every
 * openCache of the same folder shares it.
 */
public class DiskLruCache
{
    private static final String TMP_SUFFIX = ".tmp";
    private static final Object LOCK = new Object();
    private static long sLastStamp = 0;

    private final File mDir;
    private final long mMaxBytes;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;
    private int mQuality = 70;

    private DiskLruCache(File dir, long maxBytes)
    {
        mDir = dir;
        mMaxBytes = maxBytes;
    }

    /** Null when the folder cannot be made or written. */
    public static DiskLruCache openCache(Context context, File dir, long maxBytes)
    {
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite())
        {
            return null;
        }
        return new DiskLruCache(dir, maxBytes);
    }

    public void setCompressParams(Bitmap.CompressFormat format, int quality)
    {
        mFormat = format;
        mQuality = quality;
    }

    public void put(String key, Bitmap bitmap)
    {
        if (key == null || bitmap == null)
        {
            return;
        }
        synchronized (LOCK)
        {
            File file = fileFor(key);
            File tmp = new File(mDir, file.getName() + TMP_SUFFIX);
            try (OutputStream out = new FileOutputStream(tmp))
            {
                if (!bitmap.compress(mFormat, mQuality, out))
                {
                    throw new IOException("compress failed");
                }
            } catch (IOException e)
            {
                DebugUtil.logE("DiskLruCache put " + key + ": " + e);
                tmp.delete();
                return;
            }
            if (!tmp.renameTo(file))
            {
                tmp.delete();
                return;
            }
            file.setLastModified(nextStamp());
            trim();
        }
    }

    public Bitmap get(String key)
    {
        if (key == null)
        {
            return null;
        }
        synchronized (LOCK)
        {
            File file = fileFor(key);
            if (!file.isFile())
            {
                return null;
            }
            file.setLastModified(nextStamp());
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    private void trim()
    {
        File[] files = mDir.listFiles();
        if (files == null)
        {
            return;
        }
        long total = 0;
        for (File f : files)
        {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > mMaxBytes; i++)
        {
            long size = files[i].length();
            if (files[i].delete())
            {
                total -= size;
            }
        }
    }

    private File fileFor(String key)
    {
        return new File(mDir, EncryptUtil.MD5(key));
    }

    /** Strictly increasing times, so two touches within one millisecond keep their order. */
    private static long nextStamp()
    {
        sLastStamp = Math.max(System.currentTimeMillis(), sLastStamp + 1);
        return sLastStamp;
    }
}
