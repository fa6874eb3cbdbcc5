/*
 * Holds screen metrics in mutable static fields and derives form widths, hub widths and text sizes
 * from them. The metric fields start at zero and are not filled in here, so callers must assign
 * densityDpi, widthPixels, heightPixels, xdpi and screenWidthInch before asking for sizes.
 * Otherwise widths come out as zero and text falls into the lowest density bucket. Every text size
 * scales the one base size from getTextSize, and form width switches between two formulas at
 * screenBreakEven inches.
 */
package com.example.abubakar.diagniadisplay;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayConstants {
    public static int highDpTextSize = 16;
    public static final float TextSizeFactor = 0.045f;
    public static int densityDpi;
    public static int heightPixels;
    public static int widthPixels;
    public static float xdpi;
    public static float screenWidthInch;
    public static float DpToTextSize = 0.13f;

    public static float formCoverdWidthAreaSmallScreen = 0.9f;
    public static float formCoverdWidthAreaLargeScreen = 0.6f;
    public static float hubCoverdWidthArea = 1.0f;
    public static float screenBreakEven = 2.5f;

    /**
     * Takes 90% of the pixel width; for 1080 pixels that is 972.
     */
    public static int getFormWidthSmall() {
        return Math.round(widthPixels * formCoverdWidthAreaSmallScreen);
    }
    /**
     * Converts 60% of the physical width back to pixels through xdpi; a 10-inch width at 200 xdpi
     * gives 1200.
     */
    public static int getFormWidthLarge() {
        return Math.round(screenWidthInch * formCoverdWidthAreaLargeScreen * xdpi);
    }
    /**
     * Widths up to and including 2.5 inches use the pixel share, and wider ones use the inch-based
     * formula.
     */
    public static int getFormWidth() {
        if( screenWidthInch <= screenBreakEven) {
            return getFormWidthSmall();
        }
        else
            return getFormWidthLarge();
    }

    public static int getTextSizeXLarge(Context context) {
        return Math.round(getTextSize(context) * 1.5f);
    }
    /**
     * Picks a base size from the density bucket, then enlarges it for large or extra-large screen
     * layouts; 320 dpi gives 18, which becomes round(23.4) = 23 on a large layout and round(32.4)
     * = 32 on an extra-large one.
     */
    public static int getTextSize(Context context) {
        int px;

        if (densityDpi <= 120) {
            px = 12;
        } else if (densityDpi <= 160 && densityDpi > 120) {
            px = 14;
        } else if (densityDpi > 160 && densityDpi <= 240) {
            px = 16;
        } else if (densityDpi > 240 && densityDpi <= 320) {
            px = 18;
        } else if (densityDpi > 320 && densityDpi <= 480) {
            px = 20;
        } else if (densityDpi > 480 && densityDpi <= 640) {
            px = 22;
        } else {
            px = 24;
        }

        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            px = Math.round(px * 1.3f);
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            px = Math.round(px * 1.8f);
        }
        return px;
    }

    public static int getTextSizeLarge(Context context) {
        return Math.round(getTextSize(context) * 1.1f);
    }

    public static int getTextSizeSmall(Context context) {
        return Math.round(getTextSize(context) * 0.975f);
    }

    public static int getTextSizeXSmall(Context context) {
        return Math.round(getTextSize(context) * 0.9f);
    }

    public static int getTextSizeXXSmall(Context context) {
        return Math.round(getTextSize(context) * 0.85f);
    }

    public static int getTextSizeXXXSmall(Context context) {
        return Math.round(getTextSize(context) * 0.7f);
    }

    public static int getTextSizeXXXXSmall(Context context) {
        return Math.round(getTextSize(context) * 0.6f);
    }

    public static int getTextSizeXXXXXSmall(Context context) {
        return Math.round(getTextSize(context) * 0.5f);
    }

    public static int getHubScreenWidth() {
        return Math.round(widthPixels * hubCoverdWidthArea);
    }
    /**
     * Takes 80% of the width and halves it, so 40% overall; 1080 pixels gives 432.
     */
    public static int getHubScreenButtonWidth() {
            return Math.round((float)(widthPixels * 0.8 * 0.5));
    }

    private static boolean isLargeDisplay() {
        return (screenWidthInch > screenBreakEven);
    }

    public static int getScreenWidthPixel() {
        return widthPixels;
    }

    public static int getScreenHeightPixel() {
        return heightPixels;
    }
}
