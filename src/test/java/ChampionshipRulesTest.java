import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The championship's rules in GameConfig and GameFlow: points, phases, unlocking. */
public class ChampionshipRulesTest {

    @Before
    public void newChampionship() {
        GameConfig.mode = 1;
        GameConfig.setRunState(0);
        GameConfig.setNextScreen(1);
    }

    private static void race(int t0, int t1, int t2, int t3) {
        GameConfig.finishTimes = new int[] { t0, t1, t2, t3 };
        GameConfig.prepareNextRace();
        GameConfig.nextRace();
    }

    @Test
    public void pointsGoByEachRacesOrderAndRankTheSeason() {
        race(3000, 1000, 4000, 2000);
        int[] ids = new int[4];
        int[] points = new int[4];
        GameFlow.fillRanks(4, ids, points);
        assertArrayEquals(new int[] { 1, 3, 0, 2 }, ids);
        assertArrayEquals(new int[] { 10, 6, 3, 1 }, points);
        race(1000, 2000, 3000, 4000);
        assertEquals(13, GameConfig.getRunTimeAt(0));
        assertEquals(16, GameConfig.getRunTimeAt(1));
        GameConfig.setNextScreen(1);
        assertEquals("a season starts without points", 0, GameConfig.getRunTimeAt(1));
    }

    @Test
    public void aSeasonRunsTheFiveTracksAndOpensThemForSingleRaces() {
        for (int track = 0; track < 5; track++) {
            assertEquals(track + 1, GameConfig.getPhase());
            race(1000, 2000, 3000, 4000);
        }
        assertEquals("end of season", 6, GameConfig.getPhase());
        assertEquals(4, GameConfig.getBestLevel());
        race(1000, 2000, 3000, 4000);
        assertEquals(6, GameConfig.getPhase());
    }

    @Test
    public void winningASeasonUnlocksTheNextClassLosingRunsItAgainAndTheLastEndsTheRally() {
        GameConfig.setNextScreen(6);
        race(4000, 1000, 2000, 3000);
        assertEquals("lost", 21, GameFlow.finishRun());
        assertEquals(0, GameConfig.currentStage());
        assertEquals(0, GameConfig.getUnlockedCount());
        assertEquals(1, GameConfig.getPhase());

        GameConfig.setNextScreen(6);
        race(1000, 2000, 3000, 4000);
        assertEquals("won", 20, GameFlow.finishRun());
        assertEquals(1, GameConfig.currentStage());
        assertEquals(1, GameConfig.getUnlockedCount());
        assertEquals(1, GameConfig.getPhase());

        GameConfig.setRunState(2);
        GameConfig.setNextScreen(6);
        race(1000, 2000, 3000, 4000);
        assertEquals(20, GameFlow.finishRun());
        assertEquals("end of rally", 7, GameConfig.getPhase());
        assertEquals(-1, GameFlow.resetRun());
        assertEquals(0, GameConfig.getPhase());
        assertEquals(0, GameConfig.currentStage());
    }
}
