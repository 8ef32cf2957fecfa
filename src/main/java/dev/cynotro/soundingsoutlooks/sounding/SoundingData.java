/*
 * Holds one atmospheric sounding as deserialized by Gson: a metadata block, a set of integer
 * indices and a list of height levels. Two transient fields record which file and folder it came
 * from. Lookups by height go through a lazily built copy of the levels sorted by height, which
 * getLevelBelow and getLevelAbove scan to find the bracketing pair that SoundingInterpolator
 * blends between. Summary getters guard against missing metadata, indices or levels and fall back
 * to null, zero, false or an empty list.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Represents sounding data loaded from JSON.
 */
public class SoundingData {
    /**
     * Gson fills these three from the JSON keys metadata, indices and levels. Any key missing from
     * the file leaves its field as the constructor set it.
     */
    private Metadata metadata;
    private Indices indices;
    private List<SoundingLevel> levels;

    /** Cached sorted levels for interpolation */
    private transient List<SoundingLevel> sortedLevels;

    /** Source file name for debugging and server sounding tracking */
    private transient String sourceFileName;

    /** Source folder (risk category) for debugging and server sounding tracking */
    private transient String sourceFolder;

    /**
     * Mirrors the JSON metadata object. Its levels field is the count written in the file and is
     * independent of the list size that SoundingData.getLevelCount reports.
     */
    public static class Metadata {
        @SerializedName("station_id")
        private String stationId;

        @SerializedName("valid_time")
        private String validTime;

        private double latitude;
        private double longitude;
        private String source;
        private int levels;

        public String getStationId() {
            return stationId;
        }

        public String getValidTime() {
            return validTime;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getSource() {
            return source;
        }

        public int getLevelCount() {
            return levels;
        }
    }

    /**
     * Each field maps to the JSON key named in its annotation. A key absent from the file leaves
     * the int at 0, so a zero index looks the same as a missing one.
     */
    public static class Indices {
        @SerializedName("SBCAPE")
        private int sbcape;

        @SerializedName("SBCIN")
        private int sbcin;

        @SerializedName("MLCAPE")
        private int mlcape;

        @SerializedName("MLCIN")
        private int mlcin;

        @SerializedName("3CAPE")
        private int cape3km;

        @SerializedName("LCL_m_AGL")
        private int lclAgl;

        @SerializedName("LFC_m_AGL")
        private int lfcAgl;

        @SerializedName("EL_m_AGL")
        private int elAgl;

        @SerializedName("Shear_0_6km_kts")
        private int shear06;

        @SerializedName("RM_dir")
        private int rmDir;

        @SerializedName("RM_spd")
        private int rmSpd;

        @SerializedName("LM_dir")
        private int lmDir;

        @SerializedName("LM_spd")
        private int lmSpd;

        public int getSBCAPE() {
            return sbcape;
        }

        public int getSBCIN() {
            return sbcin;
        }

        public int getMLCAPE() {
            return mlcape;
        }

        public int getMLCIN() {
            return mlcin;
        }

        public int get3CAPE() {
            return cape3km;
        }

        public int getLCL() {
            return lclAgl;
        }

        public int getLFC() {
            return lfcAgl;
        }

        public int getEL() {
            return elAgl;
        }

        public int getShear06() {
            return shear06;
        }

        public int getRMDirection() {
            return rmDir;
        }

        public int getRMSpeed() {
            return rmSpd;
        }

        public int getLMDirection() {
            return lmDir;
        }

        public int getLMSpeed() {
            return lmSpd;
        }
    }

    /**
     * Gson uses this no-arg constructor, so levels starts as an empty list while metadata and
     * indices stay null until the JSON supplies them.
     */
    public SoundingData() {
        this.levels = new ArrayList<>();
    }

    /**
     * Stores stationName in the metadata's validTime slot and leaves latitude and longitude at 0,
     * so getStationName falls back to that name and getTimestamp returns the same string. A null
     * level list is replaced by an empty one.
     */
    public SoundingData(String stationId, String stationName, List<SoundingLevel> levels) {
        this.metadata = new Metadata();
        this.metadata.stationId = stationId;
        this.metadata.validTime = stationName;
        this.levels = levels != null ? levels : new ArrayList<>();
    }

    // === Getters ===

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Null when the JSON had no indices object; hasCape, getCape, hasCin and getCin all check for
     * that.
     */
    public Indices getIndices() {
        return indices;
    }

    /**
     * Sets the indices, as received with a synced sounding.
     */
    public void setIndices(Indices indices) {
        this.indices = indices;
    }

    public List<SoundingLevel> getLevels() {
        return levels;
    }

    public String getStationId() {
        return metadata != null ? metadata.getStationId() : null;
    }

    public String getStationName() {
        if (metadata == null)
            return null;
        // Coordinates are used only when both are nonzero: 35.18 and -97.44 yield "35.18, -97.44",
        // while a point with either coordinate exactly 0 falls back to validTime. The format uses
        // the default locale, so the decimal separator can vary.
        if (metadata.getLatitude() != 0 && metadata.getLongitude() != 0) {
            return String.format("%.2f, %.2f", metadata.getLatitude(), metadata.getLongitude());
        }
        return metadata.getValidTime();
    }

    public String getTimestamp() {
        return metadata != null ? metadata.getValidTime() : null;
    }

    public List<SoundingLevel> getSortedLevels() {
        // Returns null, not an empty list, when levels is null. Otherwise it sorts a copy
        // ascending by height and leaves the original order of levels untouched.
        if (sortedLevels == null && levels != null) {
            sortedLevels = new ArrayList<>(levels);
            sortedLevels.sort(Comparator.comparingDouble(SoundingLevel::getHeightM));
        }
        return sortedLevels;
    }

    public boolean isValid() {
        // A single level is enough here; with one level, getLevelBelow and getLevelAbove both
        // return it.
        return levels != null && levels.size() >= 1;
    }

    public float getMinHeight() {
        if (levels == null || levels.isEmpty())
            return 0;
        // Scans the unsorted list and narrows the double result to float. An empty or null list
        // gives 0, which looks the same as a real 0 m minimum.
        return (float) levels.stream().mapToDouble(SoundingLevel::getHeightM).min().orElse(0);
    }

    public float getMaxHeight() {
        if (levels == null || levels.isEmpty())
            return 0;
        return (float) levels.stream().mapToDouble(SoundingLevel::getHeightM).max().orElse(0);
    }

    public int getLevelCount() {
        return levels != null ? levels.size() : 0;
    }

    public boolean hasWindData() {
        if (levels == null || levels.isEmpty())
            return false;
        for (SoundingLevel level : levels) {
            if (level.hasWindData())
                return true;
        }
        return false;
    }

    public List<SoundingLevel> getWindLevels() {
        if (levels == null)
            return new ArrayList<>();
        // Stream.toList yields an unmodifiable list sorted ascending by height, while the null
        // case returns a new mutable ArrayList.
        return levels.stream()
                .filter(SoundingLevel::hasWindData)
                .sorted(Comparator.comparingDouble(SoundingLevel::getHeightM))
                .toList();
    }

    /**
     * Returns the highest level at or below the target, relying on the ascending sort to stop at
     * the first level above it. With heights 300, 1500 and 3000, a target of 2000 gives 1500, and
     * a target of 100 gives the lowest level, 300, clamping to the bottom.
     */
    public SoundingLevel getLevelBelow(float targetHeightM) {
        List<SoundingLevel> sorted = getSortedLevels();
        if (sorted == null || sorted.isEmpty())
            return null;

        SoundingLevel below = null;
        for (SoundingLevel level : sorted) {
            if (level.getHeightM() <= targetHeightM) {
                below = level;
            } else {
                break;
            }
        }
        return below != null ? below : sorted.get(0);
    }

    /**
     * Returns the first level at or above the target, so an exact height match makes this method
     * and getLevelBelow return the same object. With heights 300, 1500 and 3000, a target of 2000
     * gives 3000, and 5000 gives the top level, 3000.
     */
    public SoundingLevel getLevelAbove(float targetHeightM) {
        List<SoundingLevel> sorted = getSortedLevels();
        if (sorted == null || sorted.isEmpty())
            return null;

        for (SoundingLevel level : sorted) {
            if (level.getHeightM() >= targetHeightM) {
                return level;
            }
        }
        return sorted.get(sorted.size() - 1);
    }

    public String getName() {
        String stationId = getStationId();
        // An empty station id is skipped like a null one. The fallback removes every occurrence of
        // .json from the file name, so abc.json becomes abc.
        if (stationId != null && !stationId.isEmpty()) {
            return stationId;
        }
        if (sourceFileName != null) {
            return sourceFileName.replace(".json", "");
        }
        return "Unknown";
    }

    public boolean hasCape() {
        // CAPE counts as present only when positive, whereas CIN below counts as present when it
        // is nonzero of either sign; both read the surface-based indices.
        return indices != null && indices.getSBCAPE() > 0;
    }

    public float getCape() {
        return indices != null ? indices.getSBCAPE() : 0;
    }

    public boolean hasCin() {
        return indices != null && indices.getSBCIN() != 0;
    }

    public float getCin() {
        return indices != null ? indices.getSBCIN() : 0;
    }

    @Override
    public String toString() {
        // %.0f rounds the heights to whole metres, and a null station id prints as null.
        return String.format("SoundingData[station=%s, levels=%d, range=%.0f-%.0fm]",
            getStationId(), getLevelCount(), getMinHeight(), getMaxHeight());
    }

    // === Source tracking methods (for debugging and server sounding) ===

    /**
     * Sets the source file information for this sounding.
     * Used by server sounding system to track which file is currently active.
     *
     * @param fileName The filename (e.g., "KOUN_20181123_12Z.json")
     * @param folder   The folder/category (e.g., "HIGH", "MDT")
     */
    public void setSourceFile(String fileName, String folder) {
        // hasSourceInfo reports true only when both fields are set. They are transient, so each
        // freshly deserialized instance needs this call again.
        this.sourceFileName = fileName;
        this.sourceFolder = folder;
    }

    /**
     * Returns the source filename for debug display.
     */
    public String getSourceFileName() {
        return sourceFileName;
    }

    /**
     * Returns the source folder/category for debug display.
     */
    public String getSourceFolder() {
        return sourceFolder;
    }

    /**
     * Returns true if this sounding has source file information set.
     */
    public boolean hasSourceInfo() {
        return sourceFileName != null && sourceFolder != null;
    }
}
