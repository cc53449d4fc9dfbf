/*
 * Tests the championship's scoring and phase rules by calling GameConfig and GameFlow directly,
 * without the phone or the game loop. Every test starts from a fresh championship in mode 1,
 * season 0 and phase 1. The race helper sets four finish times, awards points and moves on one
 * race. While the five tracks are raced, the phase is the track number plus one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The championship's rules in GameConfig and GameFlow: points, phases, unlocking. */
public class ChampionshipRulesTest {

    @Before
    public void newChampionship() {
        // Mode 1 is the championship; the main menu's second item sets the same value.
        GameConfig.mode = 1;
        GameConfig.setSeason(0);
        // Phase 1 also clears the season's points, which the first test checks at its end.
        GameConfig.setPhase(1);
    }

    /**
     * Times belong to cars 0 to 3, car 0 being the player, and the lowest time ranks first. Points
     * must be awarded before nextRace advances the phase.
     */
    private static void race(int t0, int t1, int t2, int t3) {
        GameConfig.finishTimes = new int[] { t0, t1, t2, t3 };
        GameConfig.awardPoints();
        GameConfig.nextRace();
    }

    @Test
    public void pointsGoByEachRacesOrderAndRankTheSeason() {
        // Car 1 is first, then car 3, car 0 and car 2, giving 10, 6, 3 and 1 points.
        race(3000, 1000, 4000, 2000);
        int[] ids = new int[4];
        int[] points = new int[4];
        GameFlow.rankByPoints(4, ids, points);
        assertArrayEquals(new int[] { 1, 3, 0, 2 }, ids);
        assertArrayEquals(new int[] { 10, 6, 3, 1 }, points);
        // Car 0 wins and reaches 3 + 10 = 13; car 1 is second and reaches 10 + 6 = 16.
        race(1000, 2000, 3000, 4000);
        assertEquals(13, GameConfig.getPoints(0));
        assertEquals(16, GameConfig.getPoints(1));
        GameConfig.setPhase(1);
        assertEquals("a season starts without points", 0, GameConfig.getPoints(1));
    }

    @Test
    public void aSeasonRunsTheFiveTracksAndOpensThemForSingleRaces() {
        for (int track = 0; track < 5; track++) {
            assertEquals(track + 1, GameConfig.getPhase());
            race(1000, 2000, 3000, 4000);
        }
        assertEquals("end of season", 6, GameConfig.getPhase());
        // A best level of 4, the last track's index, opens all five tracks for single races.
        assertEquals(4, GameConfig.getBestLevel());
        // At phase 6 a further race does not advance the phase.
        race(1000, 2000, 3000, 4000);
        assertEquals(6, GameConfig.getPhase());
    }

    @Test
    public void winningASeasonUnlocksTheNextClassLosingRunsItAgainAndTheLastEndsTheRally() {
        // Setting phase 6 makes the next race the one that decides the season.
        GameConfig.setPhase(6);
        race(4000, 1000, 2000, 3000);
        // endSeason returns the next screen: 21 when the player lost, 20 when they won.
        assertEquals("lost", 21, GameFlow.endSeason());
        assertEquals(0, GameConfig.getSeason());
        assertEquals(0, GameConfig.getUnlockedCarClass());
        assertEquals(1, GameConfig.getPhase());

        GameConfig.setPhase(6);
        race(1000, 2000, 3000, 4000);
        assertEquals("won", 20, GameFlow.endSeason());
        assertEquals(1, GameConfig.getSeason());
        assertEquals(1, GameConfig.getUnlockedCarClass());
        assertEquals(1, GameConfig.getPhase());

        // Season 2 is the last car class, so winning it ends the rally at phase 7 instead of
        // unlocking a class.
        GameConfig.setSeason(2);
        GameConfig.setPhase(6);
        race(1000, 2000, 3000, 4000);
        assertEquals(20, GameFlow.endSeason());
        assertEquals("end of rally", 7, GameConfig.getPhase());
        // endRally returns -1 and resets the phase and the season to 0.
        assertEquals(-1, GameFlow.endRally());
        assertEquals(0, GameConfig.getPhase());
        assertEquals(0, GameConfig.getSeason());
    }
}
