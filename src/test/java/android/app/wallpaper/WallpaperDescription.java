package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's WallpaperManager shadow names this class of SDK 36, which
 * the SDK 35 runtime lacks; without it WallpaperManager cannot load under Robolectric.
 */
public final class WallpaperDescription {
}
