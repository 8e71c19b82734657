/*
 * Holds shared static lists: font asset paths, sticker drawable ids and a share string. The tests
 * read stickerIds by index and by length, so changing its order or size changes what positions 0
 * and 1 give them.
 */
package com.mibelor.shivaphotoframesanddpmaker;

/**
 * Lists the editors share: the text fonts (asset paths), the stickers and the text sent with a
 * shared image.
 */
public class ResourceLists {
    /**
     * Each path is relative to the assets folder.
     */
    public static String[] fontPaths = {
            "fonts/DejaVuSans.ttf",
            "fonts/DejaVuSerif-Bold.ttf",
            "fonts/DejaVuSansMono.ttf",
            "fonts/DejaVuSansCondensed-Oblique.ttf"
    };

    public static int[] stickerIds = {
            R.drawable.str01, R.drawable.str02, R.drawable.str03, R.drawable.str04,
            R.drawable.str05, R.drawable.str06, R.drawable.str07, R.drawable.str08
    };

    public static String shareText = "Made with Shiva Photo Frames & DP Maker: "
            + "https://play.google.com/store/apps/details?id=com.mibelor.shivaphotoframesanddpmaker";
}
