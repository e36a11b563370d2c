// Stand-in for the cn.yohoutils utility library (not served by any registry): Java serialization
// to files and int values in SharedPreferences.
package cn.yohoutils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtil {

    /**
     * Reads the object serialized at path; null when the file is missing, unreadable or corrupt.
     */
    public static Object FileToObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Writes obj over the whole file at path; false when it could not be written.
     */
    public static boolean SerializeToFile(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * The int stored under key in the preferences file fileName; 0 when there is none.
     */
    public static int getIntDataFromSharedPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntDataBySharedPreferences(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
