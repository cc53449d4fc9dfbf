/**
 * Static helpers that move the game between menus and races and fill menu screens with localized
 * text. They act on one shared Gumball instance, so setGame must run before any method that
 * reaches game or its interface layer. Race flow runs from startRace through pause and results to
 * leaveResults or quitRace. Championship progress is read and written through GameConfig's phase,
 * season and points; endSeason and endRally return the next screen id, or -1 to keep the caller's
 * choice.
 */
public final class GameFlow {
    public static Gumball game;

    public static void setGame(Gumball game) {
        GameFlow.game = game;
    }

    public static void startRace() {
        // Set before the interface is torn down, so the loading view is already requested when the
        // race launches.
        CarViewScene.showLoading = true;
        
        game.terminateInterface();

        if (GameConfig.mode == 1) {
            // In championship mode the car class follows the season number, replacing whatever the
            // player picked.
            GameConfig.selectedCarClass = GameConfig.getSeason();
        }

        game.launchRace();
    }

    public static void quitRace() {
        // Clears the new-record flag so the next results screen does not report a stale record.
        GameConfig.clearNewRecord();
        game.unloadRaceAssets();
        game.launchInterface();
    }

    public static void showLevelInfo(int id) {
        // Fills items 5, 1, 3 and 6 of the current screen; the casts assume that screen's item
        // layout.
        MenuScreen screen = game.interfaceLayer.content;
        Selector spinner = (Selector) screen.itemAt(5);
        spinner.setSelected(id, true);

        Label title = (Label) screen.itemAt(1);
        int season = GameConfig.getSeason();
        // Season and track are shown 1-based; e.g. season 0 and id 2 show as season 1 and track 3.
        title.setText(new StringBuffer().append(Localizer.getString("M10S")).append(" ").append(season + 1).append(" - ").append(Localizer.getString("M10T")).append(" ").append(id + 1).toString());

        Label details = (Label) screen.itemAt(3);
        // Per-track keys append the track id, e.g. id 2 gives M11T2.
        String key = new StringBuffer().append("M11T").append(id).toString();
        details.setText(Localizer.getString(key));

        WrappedText description = (WrappedText) screen.itemAt(6);
        key = new StringBuffer().append("M12T").append(id).toString();
        description.setText(Localizer.getString(key));
    }

    public static void updateLevelEntry(int id, int action) {
        MenuScreen screen = game.interfaceLayer.content;
        // Action 3 steps the spinner forward and 2 steps it back; any other value, such as the -1
        // used on entering the screen, leaves it in place.
        Selector spinner = (Selector) screen.itemAt(5);

        if (action == 3) {
        	spinner.moveNext();
        } else if (action == 2) {
        	spinner.movePrevious();
        }

        Label details = (Label) screen.itemAt(3);
        String key = new StringBuffer().append("M11T").append(id).toString();
        details.setText(Localizer.getString(key));

        WrappedText description = (WrappedText) screen.itemAt(6);
        key = new StringBuffer().append("M12T").append(id).toString();
        description.setText(Localizer.getString(key));

        // Tracks beyond the best reached level are locked: the locked text appears, the softkey
        // offers help and the default action becomes 5 instead of 9.
        boolean locked = id > GameConfig.getBestLevel();
        TextLabel softkey = screen.owner.getSoftkey(-2);

        if (locked) {
            Label lockedText = (Label) screen.itemAt(8);
            lockedText.setText(Localizer.getString("M13"));
            softkey.setText(Localizer.getString("SKHelp"));
            screen.defaultAction = 5;
        } else {
            Label lockedText = (Label) screen.itemAt(8);
            lockedText.setText("");
            softkey.setText(Localizer.getString("SKSelect"));
            screen.defaultAction = 9;
        }
    }

    public static void showCarClass(int carClass) {
        MenuScreen screen = game.interfaceLayer.content;
        // A class above the unlocked one counts as locked; the text labels at items 2, 8, 10, 12
        // and 14 are filled for classes 0 to 2, and any other value still reaches the locked-state
        // block below.
        boolean locked = carClass > GameConfig.getUnlockedCarClass();

        switch (carClass) {
            case 0:
                Label option1 = (Label) screen.itemAt(2);
                // Class 0 always shows its own heading; classes 1 and 2 replace the heading with
                // M14 when locked.
                option1.setText(Localizer.getString("M91"));
        
                option1 = (Label) screen.itemAt(8);
                option1.setText(Localizer.getString("M91A"));
        
                option1 = (Label) screen.itemAt(10);
                option1.setText(Localizer.getString("M91B"));
        
                option1 = (Label) screen.itemAt(12);
                option1.setText(Localizer.getString("M91C"));
        
                option1 = (Label) screen.itemAt(14);
                option1.setText(Localizer.getString("M91D"));
                break;
            case 1:
                // Declared in case 1 but shared by the whole switch, so case 2 reuses it after
                // assigning it.
                Label option;
                if (locked) {
                    option = (Label) screen.itemAt(2);
                    option.setText(Localizer.getString("M14"));
                } else {
                    option = (Label) screen.itemAt(2);
                    option.setText(Localizer.getString("M92"));
                }
                
                option = (Label) screen.itemAt(8);
                option.setText(Localizer.getString("M92A"));
                
                option = (Label) screen.itemAt(10);
                option.setText(Localizer.getString("M92B"));
                
                option = (Label) screen.itemAt(12);
                option.setText(Localizer.getString("M92C"));
                
                option = (Label) screen.itemAt(14);
                option.setText(Localizer.getString("M92D"));
                break;
            case 2:
            	if (locked) {
            	    option = (Label) screen.itemAt(2);
            	    option.setText(Localizer.getString("M14"));
            	} else {
            	    option = (Label) screen.itemAt(2);
            	    option.setText(Localizer.getString("M93"));
            	}
            	
            	option = (Label) screen.itemAt(8);
            	option.setText(Localizer.getString("M93A"));
            	
            	option = (Label) screen.itemAt(10);
            	option.setText(Localizer.getString("M93B"));
            	
            	option = (Label) screen.itemAt(12);
            	option.setText(Localizer.getString("M93C"));
            	
            	option = (Label) screen.itemAt(14);
            	option.setText(Localizer.getString("M93D"));
                break;
        }

        TextLabel softkey = screen.owner.getSoftkey(-2);

        if (locked) {
            Selector optionSelection = (Selector) screen.itemAt(16);
            // A locked class moves the selector at item 16 back one place, and the default action
            // becomes 5 (help) instead of 7.
            optionSelection.setSelected(carClass - 1, true);

            Label lockedText = (Label) screen.itemAt(17);
            lockedText.setText(Localizer.getString("M13"));
            softkey.setText(Localizer.getString("SKHelp"));
            screen.defaultAction = 5;
        } else {
            Label lockedText = (Label) screen.itemAt(17);
            lockedText.setText("");
            softkey.setText(Localizer.getString("SKSelect"));
            screen.defaultAction = 7;
        }
    }

    public static void pauseGame() {
        game.launchPause(0, true);
    }

    public static void showResults() {
        game.launchPause(1, false);
    }

    public static void endPause() {
        game.terminatePause();
    }

    /**
     * Defaults to screen 18; time trial with a new record goes to screen 13 instead, and
     * championship mode first awards points and advances to the next race. Nothing but the default
     * applies while GameConfig.busy is set.
     */
    public static void leaveResults() {
        game.unloadRaceAssets();
        int next = 18;

        if (GameConfig.busy == false) {
            if (GameConfig.mode == 0) {
                if (GameConfig.newRecord) {
                    next = 13;
                }
            } else if (GameConfig.mode == 1) {
                GameConfig.awardPoints();
                GameConfig.nextRace();
            }
        }

        game.launchInterface(0, next);
    }

    public static int endSeason() {
    	boolean won;
        int next = -1;
        int n = Gumball.NUMCARS;

        // Outside the end-of-season phase nothing changes and -1 is returned, so nextScreen keeps
        // its own target.
        if (GameConfig.getPhase() == Gumball.GUMBALLRALLYSTATE_ENDOFSEASON) {
            int[] ts = new int[n];
            int[] ids = new int[n];
            GameFlow.rankByPoints(n, ids, ts);
            // After sorting by points, car 0 in front means the player won the season.
            won = ids[0] == 0;
        
            if (won) {
                next = 20;
                // A win advances the season; reaching MAX_NUMSEASONS ends the rally, otherwise the
                // new season's car class is unlocked and play restarts at the first track.
                GameConfig.nextSeason();
        
                if (GameConfig.getSeason() == Gumball.MAX_NUMSEASONS) {
                    GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_ENDOFRALLY);
                } else {
                    GameConfig.unlockCarClass(GameConfig.getSeason(), false);
                    GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_TRACK0);
                }
            } else {
                // A loss keeps the same season and restarts it from the first track, showing
                // screen 21.
                next = 21;
                GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_TRACK0);
            }
        
            // Progress is saved for both outcomes.
            GameConfig.saveProgress();
        }

        return next;
    }

    public static int endRally() {
        // Returns -1, so nextScreen keeps the requested target screen 0.
        GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_INIT);
        GameConfig.setSeason(Gumball.GUMBALLRALLYSTATE_SEASON0);
        return -1;
    }

    /**
     * Both arrays need at least count entries; each car's index is stored beside its points, and
     * the sort reorders points while carrying the car indexes along.
     */
    public static void rankByPoints(int count, int[] cars, int[] points) {
    	int i = 0;

        while (i < count) {
            cars[i] = i;
            points[i] = GameConfig.getPoints(i);
            ++i;
        }

        SceneUtil.bubbleSort(count, true, points, cars);
    }

    public static boolean checkNewRecord(boolean record) {
        // While GameConfig.busy is set, no record is checked or stored.
        if (GameConfig.busy == false) {
            int runTime = GameConfig.getRunTime();
            int bestTime = GameConfig.getBestTime(GameConfig.selectedLevel);

            // Only a strictly lower time counts, so tying the best time is not a record.
            if (runTime < bestTime) {
                GameConfig.newRecord = true;
                
                // The flag is always set for a record, but the time is stored only when asked;
                // time trial stores it later, when the name screen is left.
                if (record) {
                    GameConfig.recordTime(GameConfig.selectedLevel, runTime);
                }

                return true;
            }

            return false;
        }

        return false;
    }

    public static void playTheme() {
        game.loadThemeSound();
    }
}
