/*
 * Java serialization helpers for one object per stream. Each wraps the given stream in an object
 * stream, turns any exception into a printed stack trace plus null or false, and closes the
 * wrapper in finally, which also closes the given stream.
 */
package com.jalnelix.android.lib.vdynamic.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class StreamUtil {


    public static <D> D readStream(InputStream is, Class<D> className) {
        ObjectInputStream ois = null;
        // className is only printed to standard output; it plays no part in reading.
        System.out.println("...... className : " + className.getSimpleName() + " ......");
        try {
            ois = new ObjectInputStream(is);
            Object o = ois.readObject();
            // The cast is unchecked, so a wrong type is not caught here; it fails later where the
            // caller uses the value.
            return (D) o;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // ois stays null when the constructor failed, for example on an unreadable header.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean writeToStream(OutputStream os, Object o) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(os);
            // Throws NotSerializableException for a non-serializable object, which gives false.
            oos.writeObject(o);
            // Flush before reporting success so the buffered bytes reach os.
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
