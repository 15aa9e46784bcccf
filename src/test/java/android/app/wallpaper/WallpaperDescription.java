/*
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * fields and methods, which SDK 35's android-all lacks, so WallpaperManager can't load without it.
 * Nothing calls it: the methods that take it are for SDK 36 on.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
