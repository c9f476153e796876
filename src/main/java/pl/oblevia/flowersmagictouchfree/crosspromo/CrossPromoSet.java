/*
 * Holds one promotion set: its app id, the time it was received, and three lists of entries for
 * different places, of which the activity shows only the wall list. The whole object is written
 * with Java serialization to the private file and read back by CrossPromoLogic. initial builds the
 * built-in fallback used when no stored set exists, with every entry pointing to a bundled
 * drawable.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.oblevia.flowersmagictouchfree.R;

/**
 * No serialVersionUID is declared, so changing the fields of this class or of CrossPromoItem can
 * make an older stored file unreadable; refreshSet then returns false, and the activity writes
 * fresh defaults.
 */
public class CrossPromoSet implements Serializable {
    public String appId;
    /**
     * Null means never downloaded, which ifDownloadNewData treats as due for a download.
     */
    public Date downloadDate;

    public List<CrossPromoItem> launcher;
    public List<CrossPromoItem> settings;
    public List<CrossPromoItem> wall;

    /**
     * Lists start empty instead of null, so the adapter and toString can iterate them without null
     * checks.
     */
    public CrossPromoSet() {
        downloadDate = new Date();
        launcher = new ArrayList<CrossPromoItem>();
        settings = new ArrayList<CrossPromoItem>();
        wall = new ArrayList<CrossPromoItem>();
    }

    public static CrossPromoSet initial(String appId) {
        CrossPromoSet set = new CrossPromoSet();

        set.appId = appId;
        // Clearing the date makes the first age check request a download right after seeding.
        set.downloadDate = null;

        // Every seeded entry has a null ico_url and a positive drawable id, so the adapter shows
        // the bundled image and no network image is loaded.
        set.settings.add(new CrossPromoItem(null, R.drawable.rose, "Rose Magic Touch!", "https://play.google.com/store/apps/details?id=com.example.rosefree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.birds, "Birds Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.birdsfree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.raindrop, "Raindrop Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.raindropfree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.forest, "Forest Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.forestfree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.mountains, "Mountains Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.mountainsfree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.electric2, "Electric Screen Touch", "https://play.google.com/store/apps/details?id=com.example.electricscreen"));
        set.settings.add(new CrossPromoItem(null, R.drawable.space, "Galaxy and Space", "https://play.google.com/store/apps/details?id=com.example.galaxyandspacefree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.fire, "Fire Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.firefree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.lightning, "Thunderstorm", "https://play.google.com/store/apps/details?id=com.example.lightningfree"));
        set.settings.add(new CrossPromoItem(null, R.drawable.fire_clock, "Fire Clock", "https://play.google.com/store/apps/details?id=com.example.fireclock"));

        // The wall list repeats the same ten entries in the same order; it is the list the
        // activity displays.
        set.wall.add(new CrossPromoItem(null, R.drawable.rose, "Rose Magic Touch!", "https://play.google.com/store/apps/details?id=com.example.rosefree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.birds, "Birds Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.birdsfree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.raindrop, "Raindrop Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.raindropfree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.forest, "Forest Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.forestfree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.mountains, "Mountains Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.mountainsfree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.electric2, "Electric Screen Touch", "https://play.google.com/store/apps/details?id=com.example.electricscreen"));
        set.wall.add(new CrossPromoItem(null, R.drawable.space, "Galaxy and Space", "https://play.google.com/store/apps/details?id=com.example.galaxyandspacefree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.fire, "Fire Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.firefree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.lightning, "Thunderstorm", "https://play.google.com/store/apps/details?id=com.example.lightningfree"));
        set.wall.add(new CrossPromoItem(null, R.drawable.fire_clock, "Fire Clock", "https://play.google.com/store/apps/details?id=com.example.fireclock"));

        // The launcher list holds the same ten entries again.
        set.launcher.add(new CrossPromoItem(null, R.drawable.rose, "Rose Magic Touch!", "https://play.google.com/store/apps/details?id=com.example.rosefree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.birds, "Birds Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.birdsfree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.raindrop, "Raindrop Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.raindropfree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.forest, "Forest Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.forestfree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.mountains, "Mountains Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.mountainsfree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.electric2, "Electric Screen Touch", "https://play.google.com/store/apps/details?id=com.example.electricscreen"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.space, "Galaxy and Space", "https://play.google.com/store/apps/details?id=com.example.galaxyandspacefree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.fire, "Fire Live Wallpaper", "https://play.google.com/store/apps/details?id=com.example.firefree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.lightning, "Thunderstorm", "https://play.google.com/store/apps/details?id=com.example.lightningfree"));
        set.launcher.add(new CrossPromoItem(null, R.drawable.fire_clock, "Fire Clock", "https://play.google.com/store/apps/details?id=com.example.fireclock"));


        return set;

    }

    @Override
    public String toString() {
        // The output starts with the app id and date, then gives each list under its own label,
        // one entry per line with ";" appended, and ends with " >". Empty lists print only their
        // label line.
        String s = "< " +
                "appId=" + appId +
                "; date=" + downloadDate + "\n";
        s += "launcher=" + "\n";
        for (CrossPromoItem item : launcher) {
            s += item.toString() + ";" + "\n";
        }
        s += "settings=" + "\n";
        for (CrossPromoItem item : settings) {
            s += item.toString() + ";" + "\n";
        }
        s += "wall=" + "\n";
        for (CrossPromoItem item : wall) {
            s += item.toString() + ";" + "\n";
        }
        s += "\n >";
        return s;
    }
}
