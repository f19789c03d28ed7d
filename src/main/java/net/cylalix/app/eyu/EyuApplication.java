package net.cylalix.app.eyu;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.cylalix.app.eyu.db.DaoMaster;
import net.cylalix.app.eyu.db.DaoSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The school app's Application: the singleton I, objects kept in files (the signed-in user under "eyu.user"), and
 * the image loader's setup, the database session.
 */
public class EyuApplication extends Application {

    public static EyuApplication I;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        I = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions()).build());
    }

    /** The session of the app's database (greenDAO), opened on first use. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "eyu.db", null).getWritableDatabase())
                    .newSession();
        }
        return daoSession;
    }

    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    private File objectFile(String key) {
        return new File(getFilesDir(), "object_" + key);
    }

    /** Stores obj under key; false when it could not be written. */
    public boolean saveObject(Serializable obj, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(key)))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            net.cylalix.app.eyu.log.Log.e("saveObject " + key + ": " + e);
            return false;
        }
    }

    /** The object stored under key, or null when there is none. */
    public Object readObject(String key) {
        File file = objectFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            net.cylalix.app.eyu.log.Log.e("readObject " + key + ": " + e);
            return null;
        }
    }
}
