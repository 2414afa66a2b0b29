package com.jalnoren.plugin.babybusad;

import com.jalnoren.stubserver.AdFileServer;
import com.jalnoren.stubserver.AdServer;
import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The own ad lists the server replacement serves (tests and the start): each position's zip with its JSON,
 * the ads' placeholder images, the icon library.
 */
public class AdFiles {

    /** An empty folder for the file server; the ad server lists nothing. */
    public static void reset(File folder) {
        // The folder is a static of the file server, so it is set again on every reset.
        delete(folder);
        folder.mkdirs();
        AdFileServer.folder = folder;
        // The same lock as in publish, around the shared list of published files.
        synchronized (AdServer.class) {
            AdServer.adList.clear();
        }
    }

    /**
     * listFiles gives null for a plain or missing file, treated as no children. A failed delete is
     * ignored.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (File child : files == null ? new File[0] : files) {
            delete(child);
        }
        file.delete();
    }

    /** An ad for this app, in time, its image downloadable on mobile data; key=value pairs change it. */
    public static Map<String, String> ad(String ident, String mediaType, String... changes) {
        // Keeps the keys in insertion order, so the JSON keeps a fixed field order.
        Map<String, String> ad = new LinkedHashMap<>();
        // Split on commas and the first "=", so no default value may contain a comma.
        for (String pair : ("id=" + ident + ",ident=" + ident + ",mediaType=" + mediaType + ",appKey=com.other." + ident
                + ",image=img/" + ident + ".png,updateTime=100,showNum=-1,startTime=0,endTime=4102444800,openType=2"
                + ",openUrl=https://example.com/" + ident + ",showApps=com.ralbetec.jalnoren,regionCountry=中国,dlNetType=2").split(",")) {
            // The -1 limit keeps an empty value. For "mediaType=" this gives ["mediaType", ""],
            // where the default split would drop the empty part and index 1 would throw.
            ad.put(pair.split("=", -1)[0], pair.split("=", -1)[1]);
        }
        // A change overrides a default in place; an unknown key is appended. Any text after a
        // second "=" is dropped.
        for (String change : changes) {
            ad.put(change.split("=", -1)[0], change.split("=", -1)[1]);
        }
        return ad;
    }

    /** Publishes a position's lists (ad, inde, common, specage): adlist_POSITION.zip with its JSON, the images, the list entry. */
    public static void publish(String position, Map<String, List<Map<String, String>>> lists) throws IOException {
        String name = "adlist_" + position;
        // The zip and the JSON entry inside it share the position's name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(AdFileServer.folder, name + ".zip")))) {
            zip.putNextEntry(new ZipEntry(name + ".json"));
            zip.write(new Gson().toJson(lists).getBytes(StandardCharsets.UTF_8));
        }
        for (List<Map<String, String>> list : lists.values()) {
            for (Map<String, String> ad : list) {
                // Every ad's image is generated, at 640×100, so each listed image can be
                // downloaded.
                image(ad.get("image"), 640, 100);
            }
        }
        synchronized (AdServer.class) {
            // The current time as update time makes each publish newer than the previous one.
            AdServer.adList.add(Map.of("file", name + ".zip", "updatetime", "" + System.currentTimeMillis()));
        }
    }

    /** A placeholder image in the folder: a solid colour of its name. */
    public static File image(String path, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so the same path always gets the
        // same colour.
        Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = new File(AdFileServer.folder, path);
        // Creates subfolders such as "img" or "icons" named in the path.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The icon library: icons/APPKEY.png for each app and icons.zip with all of them. */
    public static void icons(String... appKeys) throws IOException {
        // Each icon is written both as a loose file and as an entry at the root of icons.zip,
        // named APPKEY.png.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(AdFileServer.folder, "icons.zip")))) {
            for (String appKey : appKeys) {
                zip.putNextEntry(new ZipEntry(appKey + ".png"));
                zip.write(Files.readAllBytes(image("icons/" + appKey + ".png", 96, 96).toPath()));
            }
        }
    }
}
