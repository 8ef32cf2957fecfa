// Stand-in for NeoForge 21.1 / FML (not served here): only what the mod and the stand-in host call.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModFileInfo;

import java.util.Map;

/** The mods present, by id, with their files. */
public class ModList {
    private static ModList instance;
    private final Map<String, IModFileInfo> mods;

    private ModList(Map<String, IModFileInfo> mods) {
        this.mods = mods;
    }

    public static ModList of(Map<String, IModFileInfo> mods) {
        instance = new ModList(mods);
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }
}
