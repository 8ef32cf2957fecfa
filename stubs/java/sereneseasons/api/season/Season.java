// Stand-in for Serene Seasons' API (not served here): what SereneSeasonsCompat reaches by reflection.
package sereneseasons.api.season;

public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER
}
