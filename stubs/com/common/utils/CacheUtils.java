// Stand-in for CacheUtils of the maker's utility library com.common.utils (no registry serves it):
// each object is kept serialized in a file of the app's own storage, so it survives a restart of the app.
package com.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheUtils {

    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
    }

    public static CacheUtils get(Context context) {
        File dir = new File(context.getFilesDir(), "CacheUtils");
        dir.mkdirs();
        return new CacheUtils(dir);
    }

    public Object getObject(String key) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, key)))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void putObject(String key, Serializable value) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        }
    }

    public boolean remove(String key) {
        return new File(dir, key).delete();
    }
}
