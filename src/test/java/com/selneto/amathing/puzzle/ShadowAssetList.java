package com.selneto.amathing.puzzle;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists every file below an asset folder ("pack/puzzle-01.plist"); Android lists only
 * the folder's own entries, which is what PuzzleCollection walks. robolectric.properties installs it
 * for every run in this host.
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (String entry : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Keeps only the first path segment. "pack/puzzle-01.plist" and "pack/puzzle-02.plist"
            // both give "pack", which the set keeps once, in the order first seen.
            names.add(entry.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
