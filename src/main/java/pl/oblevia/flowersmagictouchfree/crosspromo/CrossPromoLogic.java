/*
 * Shares one promotion set across the app: it loads it from a private file, saves new sets,
 * decides when a download is due and starts it. initialize must be called first, since it supplies
 * the context used for file access and builds the REST service used for downloads. After every
 * successful file load, the context is told to redraw if it implements CrossPromoRefreshable.
 * Saving always writes the file first and then reloads it, so the held set is the copy read back
 * from disk.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import pl.oblevia.flowersmagictouchfree.R;

import retrofit.RestAdapter;

public class CrossPromoLogic {


    private String appId;

    private Context context;

    private CrossPromoSet set;

    private CrossPromoService service;

    /**
     * Each call replaces the stored context and service and reconfigures the image loader, so the
     * most recent caller receives the refresh callbacks.
     */
    public void initialize(String appId, Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(CrossPromoConsts.endpointUrl).build();
        service = restAdapter.create(CrossPromoService.class);
        this.appId = appId;
        this.context = context;
        ImageLoader.getInstance().init(getImageLoaderConfiguration());
        refreshSet();
    }

    /**
     * volatile makes the double-checked locking below publish a fully built instance; the lock is
     * taken only while the instance is still null.
     */
    private static volatile CrossPromoLogic instance = null;

    public static CrossPromoLogic getInstance() {
        if (instance == null) {
            synchronized (CrossPromoLogic.class) {
                if (instance == null) {
                    instance = new CrossPromoLogic();
                }
            }
        }

        return instance;
    }

    private CrossPromoLogic() {
    }

    /**
     * Deserializes the file into the held set. On IOException or ClassNotFoundException it returns
     * false, and the held set and the display stay as they were. A missing file or a class whose
     * serialized shape has changed ends up on this path.
     */
    public boolean refreshSet() {
        CrossPromoSet set = null;
        try {
            FileInputStream fis = context.openFileInput(CrossPromoConsts.dataFilename);
            ObjectInputStream is = new ObjectInputStream(fis);
            set = (CrossPromoSet) is.readObject();
            is.close();
            this.set = set;

            if (this.context instanceof CrossPromoRefreshable) {
                CrossPromoRefreshable activity = (CrossPromoRefreshable) context;
                activity.refreshData();
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file. On IOException it returns false without reloading,
     * so the held set is not changed.
     */
    public boolean saveCrossPromoSet(CrossPromoSet set) {
        try {
            FileOutputStream fos = context.openFileOutput(CrossPromoConsts.dataFilename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(set);
            os.close();
            refreshSet();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public CrossPromoSet getCrossPromoSet() {
        return set;
    }

    public void downloadData() {
        service.crossPromoAsync(appId, new CrossPromoCallback(this));
    }

    public Date lastDownloadDataTime() {
        return set.downloadDate;
    }

    /**
     * A day is 24 * 60 * 60 = 86400 seconds; a set received 25 hours ago gives 90000, so a
     * download is due, while exactly 24 hours does not exceed the limit and gives false. A null
     * set or a null date, as in the seeded defaults, always asks for a download.
     */
    public boolean ifDownloadNewData() {
        if (set == null || set.downloadDate == null) {
            return true;
        } else {
            long diff = (new Date().getTime() - set.downloadDate.getTime()) / 1000;
            if (diff > 24 * 60 * 60) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Limits the memory cache to 2 MiB, which is 2097152 bytes, and the disk cache to 50 MiB
     * across at most 100 files. Each image is kept at one size in memory, and the display options
     * below are the default for every request.
     */
    private ImageLoaderConfiguration getImageLoaderConfiguration() {
        ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(getDisplayImageOptions())
                .writeDebugLogs()
                .build();
        return conf;
    }

    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ico_hourglass)
                .showImageForEmptyUri(R.drawable.ico_hourglass)
                .showImageOnFail(R.drawable.ico_hourglass)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .build();
        return options;
    }
}
