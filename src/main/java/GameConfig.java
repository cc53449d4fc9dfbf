import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's state: the choices made in the menus, the race results, the
 * championship progress, the records and the settings. Settings, records
 * and progress are kept in the record store.
 */
public final class GameConfig {
    /** Name of the record store. */
    private static final String STORE_NAME = "Gumball";
    /** Volume levels of the volume option, loudest first. */
    private static final int[] VOLUMES = { 100, 66, 33, 0 };
    /** Championship points for the positions of a race. */
    private static final int[] POINTS = { 10, 6, 3, 1 };

    /** Play mode: 0 single race, 1 championship. */
    public static int mode;
    /** The selected track. */
    public static int selectedLevel;
    /** The selected car class. */
    public static int selectedCarClass;
    /** Number of cars in the race. */
    public static int carCount = Gumball.NUMCARS;
    /** Assisted driving (automatic acceleration), chosen on the gearbox screen. */
    public static boolean automaticGearbox;
    /** Race time of each car, by car. */
    public static int[] finishTimes = new int[Gumball.NUMCARS];
    /** Cars by position in the race. */
    public static int[] rankOrder = new int[Gumball.NUMCARS];

    public static boolean bonusMode;
    public static boolean classicMode;
    public static boolean busy;
    public static boolean showIntro = true;
    public static boolean trackLoaded;
    public static int soundChannels;
    /** Set when the run time beats the track's best time. */
    public static boolean newRecord;
    /** Set when the track of the finished race has a best time. */
    public static boolean hasBestTime;

    /** Races are run over laps. */
    public static final boolean lapRace = true;
    public static final boolean startCollided = false;
    public static final boolean floatScale = true;
    public static final boolean noLapNodes = false;
    public static final boolean smoothEdges = false;
    public static final boolean assistSteer = false;
    public static final int narrowLanes = 0;

    /**
     * Index into VOLUMES; 0 is the loudest.
     */
    private static int volumeIndex;
    private static boolean vibrationOn = true;
    private static String playerName = "Max";
    private static String enteredName = "Max";
    private static int runTime;

    /** Championship: season (car class) and phase (0 none, 1-5 next track, 6 end of season, 7 end of rally). */
    private static int season;
    private static int phase;
    /**
     * Championship points, by car.
     */
    private static int[] points = new int[Gumball.NUMCARS];
    private static int unlockedCarClass;
    private static int bestLevel;

    /**
     * Parallel tables by track and row, with row 0 the best. A time of 0 marks an empty row.
     */
    private static String[][] recordNames = new String[Gumball.MAX_NUMTRACKS][Gumball.MAX_NUMRECORDSPERTRACK];
    private static int[][] recordTimes = new int[Gumball.MAX_NUMTRACKS][Gumball.MAX_NUMRECORDSPERTRACK];
    private static boolean[][] recordAssisted = new boolean[Gumball.MAX_NUMTRACKS][Gumball.MAX_NUMRECORDSPERTRACK];

    /**
     * Reads record 1 in the order save() writes it. With an empty store every field keeps its
     * initial value. Any error ends reading silently, so the fields already read keep their new
     * values.
     */
    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                volumeIndex = in.readInt();
                vibrationOn = in.readBoolean();
                playerName = in.readUTF();
                enteredName = in.readUTF();
                season = in.readInt();
                phase = in.readInt();
                unlockedCarClass = in.readInt();
                bestLevel = in.readInt();
                for (int i = 0; i < points.length; i++) {
                    points[i] = in.readInt();
                }
                for (int track = 0; track < Gumball.MAX_NUMTRACKS; track++) {
                    for (int row = 0; row < Gumball.MAX_NUMRECORDSPERTRACK; row++) {
                        recordNames[track][row] = in.readUTF();
                        recordTimes[track][row] = in.readInt();
                        recordAssisted[track][row] = in.readBoolean();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * The write order must match load() field for field, since the record holds no names or
     * lengths. Null names are written as "" because writeUTF rejects null.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(volumeIndex);
            out.writeBoolean(vibrationOn);
            out.writeUTF(playerName);
            out.writeUTF(enteredName);
            out.writeInt(season);
            out.writeInt(phase);
            out.writeInt(unlockedCarClass);
            out.writeInt(bestLevel);
            for (int i = 0; i < points.length; i++) {
                out.writeInt(points[i]);
            }
            for (int track = 0; track < Gumball.MAX_NUMTRACKS; track++) {
                for (int row = 0; row < Gumball.MAX_NUMRECORDSPERTRACK; row++) {
                    out.writeUTF(recordNames[track][row] == null ? "" : recordNames[track][row]);
                    out.writeInt(recordTimes[track][row]);
                    out.writeBoolean(recordAssisted[track][row]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Settings live in record 1 only. A new store gets it through its first addRecord;
            // later saves overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void saveProgress() {
        save();
    }

    /* ---------------------------------------- settings ---------------------------------------- */

    public static int getVolume() {
        // volumeIndex must stay within 0-3; setVolumeIndex does not check it.
        return VOLUMES[volumeIndex];
    }

    public static int getVolumeIndex() {
        return volumeIndex;
    }

    public static void setVolumeIndex(int index) {
        volumeIndex = index;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void setVibrationOn(boolean on) {
        vibrationOn = on;
        SoundPlayer.setVibrateEnabled(on);
    }

    /* ---------------------------------------- championship ---------------------------------------- */

    public static int getSeason() {
        return season;
    }

    public static int getPhase() {
        return phase;
    }

    /** Sets the phase; a season starts again from its first track without points. */
    public static void setPhase(int nextPhase) {
        phase = nextPhase;
        // Entering the first track starts the season without points.
        if (phase == Gumball.GUMBALLRALLYSTATE_TRACK0) {
            for (int i = 0; i < points.length; i++) {
                points[i] = 0;
            }
        }
    }

    /** Sets the season. */
    public static void setSeason(int nextSeason) {
        season = nextSeason;
    }

    /** Moves on to the next season. */
    public static void nextSeason() {
        season++;
    }

    /** Gives the points of the race just run, by position. */
    public static void awardPoints() {
        // Ranks first, so the points follow this race's times and not an older order.
        prepareStandings();
        for (int i = 0; i < rankOrder.length; i++) {
            // POINTS covers four positions, so rankOrder must not be longer than POINTS. Example:
            // the car in position 0 gains 10.
            points[rankOrder[i]] += POINTS[i];
        }
    }

    /** Moves on to the next track of the season, or to its end; the track reached opens for single races. */
    public static void nextRace() {
        // Only phases from the first to the last track advance. Past the last track the phase
        // moves on to the end of the season and bestLevel is left alone.
        if (phase >= Gumball.GUMBALLRALLYSTATE_TRACK0 && phase <= Gumball.GUMBALLRALLYSTATE_TRACK4) {
            phase++;
            // bestLevel only grows. With the phase going from 1 to 2, track 1 opens.
            if (phase <= Gumball.GUMBALLRALLYSTATE_TRACK4 && phase - 1 > bestLevel) {
                bestLevel = phase - 1;
            }
        }
    }

    public static void unlockCarClass(int carClass, boolean save) {
        // The unlocked class only grows; a lower class leaves it as it is.
        if (carClass > unlockedCarClass) {
            unlockedCarClass = carClass;
        }
        if (save) {
            saveProgress();
        }
    }

    /** Highest car class that can be chosen. */
    public static int getUnlockedCarClass() {
        return unlockedCarClass;
    }

    /** Highest track that can be chosen. */
    public static int getBestLevel() {
        return bestLevel;
    }

    /* ---------------------------------------- race results ---------------------------------------- */

    /** Keeps the player's lap times of the race just finished. */
    public static void recordLapTimes(int[] lapTimes) {
        runTime = 0;
        // An empty array gives a run time of 0.
        for (int i = 0; i < lapTimes.length; i++) {
            runTime += lapTimes[i];
        }
        // True only when row 0 of the selected track holds a time.
        hasBestTime = getBestTime(selectedLevel) != Integer.MAX_VALUE;
    }

    public static int getRunTime() {
        return runTime;
    }

    /** Championship points of a car. */
    public static int getPoints(int car) {
        return points[car];
    }

    public static void resetRanks() {
        for (int i = 0; i < rankOrder.length; i++) {
            rankOrder[i] = i;
            finishTimes[i] = 0;
        }
    }

    /** Orders the cars by their race time. */
    public static void prepareStandings() {
        // Sorts a copy together with a fresh 0..n-1 order, so finishTimes stays indexed by car.
        int[] times = new int[finishTimes.length];
        for (int i = 0; i < times.length; i++) {
            times[i] = finishTimes[i];
            rankOrder[i] = i;
        }
        SceneUtil.bubbleSort(times.length, false, times, rankOrder);
    }

    public static int rankedCar(int position) {
        return rankOrder[position];
    }

    public static int finishTime(int car) {
        return finishTimes[car];
    }

    public static String driverName(int car) {
        if (car == 0) {
            // Car 0 is the player. The championship uses the entered name, a single race uses the
            // default name.
            return mode == 1 ? enteredName : playerName;
        }
        // The other cars take their names from the localized strings "D1", "D2", and so on.
        return Localizer.getString("D" + car);
    }

    /** Leaves a race that was quit. */
    public static void clearNewRecord() {
        newRecord = false;
    }

    /* ---------------------------------------- records ---------------------------------------- */

    public static int getBestTime(int track) {
        // A stored time of 0 marks an empty row. Integer.MAX_VALUE is returned then, so any real
        // time compares as faster.
        int best = recordTimes[track][0];
        return best == 0 ? Integer.MAX_VALUE : best;
    }

    public static int getBestTotal() {
        return getBestTime(selectedLevel);
    }

    /** Enters a time in the track's records, under the player's name. */
    public static void recordTime(int track, int time) {
        int row = 0;
        // Finds the first row that is empty or slower. An equal time goes below the existing
        // entry. Example: times {50, 60, 0} and time 55 give row 1 and {50, 55, 60}.
        while (row < Gumball.MAX_NUMRECORDSPERTRACK && recordTimes[track][row] != 0 && recordTimes[track][row] <= time) {
            row++;
        }
        if (row < Gumball.MAX_NUMRECORDSPERTRACK) {
            // Shifts the slower rows down one place; the last row's entry is dropped. When every
            // row is as fast or faster, nothing is entered.
            for (int i = Gumball.MAX_NUMRECORDSPERTRACK - 1; i > row; i--) {
                recordNames[track][i] = recordNames[track][i - 1];
                recordTimes[track][i] = recordTimes[track][i - 1];
                recordAssisted[track][i] = recordAssisted[track][i - 1];
            }
            // The name stored follows the same rule as driverName.
            recordNames[track][row] = mode == 1 ? enteredName : playerName;
            recordTimes[track][row] = time;
            recordAssisted[track][row] = automaticGearbox;
        }
        newRecord = false;
    }

    /** Time of a record; 0 where there is none. */
    public static int getRecordTime(int track, int row) {
        return recordTimes[track][row];
    }

    public static String recordName(int track, int row) {
        return recordNames[track][row];
    }

    public static boolean isAssisted(int track, int row) {
        return recordAssisted[track][row];
    }

    public static int playerCarIndex() {
        // Matches driverName, where car 0 is the player.
        return 0;
    }

    /* ---------------------------------------- names ---------------------------------------- */

    public static void setName(String name) {
        playerName = name;
    }

    public static void setNameText(String name) {
        enteredName = name;
    }

    public static String getDefaultName() {
        return playerName;
    }

    public static String getEnteredName() {
        return enteredName;
    }
}
