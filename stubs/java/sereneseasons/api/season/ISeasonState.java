// Stand-in for Serene Seasons' API (not served here): what SereneSeasonsCompat reaches by reflection.
package sereneseasons.api.season;

public interface ISeasonState {
    Season getSeason();
}
