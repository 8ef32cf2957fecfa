// Stand-in for NeoForge 21.1 / FML (not served here): only what the mod and the stand-in host call.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

/** A mod's jar or classes folder. */
public interface IModFile {
    /** A path inside the mod file, which may not exist. */
    Path findResource(String... path);
}
