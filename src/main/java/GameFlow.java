public final class GameFlow {
    public static Gumball game;

    public static void setGame(Gumball game) {
        GameFlow.game = game;
    }

    public static void startRace() {
        CarViewScene.showLoading = true;
        
        game.terminateInterface();

        if (GameConfig.mode == 1) {
            GameConfig.selectedOption = GameConfig.currentStage();
        }

        game.launchRace();
    }

    public static void openMenu() {
        GameConfig.resetGame();
        game.unloadRaceAssets();
        game.launchInterface();
    }

    public static void showLevelInfo(int id) {
        MenuScreen screen = game.interfaceLayer.content;
        Selector spinner = (Selector) screen.itemAt(5);
        spinner.setSelected(id, true);

        Label title = (Label) screen.itemAt(1);
        int stage = GameConfig.currentStage();
        title.setText(new StringBuffer().append(Localizer.getString("M10S")).append(" ").append(stage + 1).append(" - ").append(Localizer.getString("M10T")).append(" ").append(id + 1).toString());

        Label details = (Label) screen.itemAt(3);
        String key = new StringBuffer().append("M11T").append(id).toString();
        details.setText(Localizer.getString(key));

        WrappedText description = (WrappedText) screen.itemAt(6);
        key = new StringBuffer().append("M12T").append(id).toString();
        description.setText(Localizer.getString(key));
    }

    public static void updateLevelEntry(int id, int action) {
        MenuScreen screen = game.interfaceLayer.content;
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

    public static void showSpeedOptions(int id) {
        MenuScreen screen = game.interfaceLayer.content;
        boolean locked = id > GameConfig.getUnlockedCount();

        switch (id) {
            case 0:
                Label option1 = (Label) screen.itemAt(2);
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
            optionSelection.setSelected(id - 1, true);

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

    public static void resumeGame() {
        game.launchPause(1, false);
    }

    public static void endPause() {
        game.terminatePause();
    }

    public static void closeGame() {
        game.unloadRaceAssets();
        int next = 18;

        if (GameConfig.busy == false) {
            if (GameConfig.mode == 0) {
                if (GameConfig.upgradeReady) {
                    next = 13;
                }
            } else if (GameConfig.mode == 1) {
                GameConfig.prepareNextRace();
                GameConfig.nextRace();
            }
        }

        game.launchInterface(0, next);
    }

    public static int finishRun() {
    	boolean first;
        int next = -1;
        int n = 4;

        if (GameConfig.getPhase() == 6) {
            int[] ts = new int[n];
            int[] ids = new int[n];
            GameFlow.fillRanks(n, ids, ts);
            // After sorting by time, id 0 in front means first place.
            first = ids[0] == 0;
        
            if (first) {
                next = 20;
                GameConfig.resetSelection();
        
                if (GameConfig.currentStage() == 3) {
                    GameConfig.setNextScreen(7);
                } else {
                    GameConfig.setLevelUnlocked(GameConfig.currentStage(), false);
                    GameConfig.setNextScreen(1);
                }
            } else {
                next = 21;
                GameConfig.setNextScreen(1);
            }
        
            GameConfig.saveProgress();
        }

        return next;
    }

    public static int resetRun() {
        GameConfig.setNextScreen(0);
        GameConfig.setRunState(0);
        return -1;
    }

    public static void fillRanks(int n, int[] ids, int[] ts) {
    	int i = 0;

        while (i < n) {
            ids[i] = i;
            ts[i] = GameConfig.getRunTimeAt(i);
            ++i;
        }

        SceneUtil.bubbleSort(n, true, ts, ids);
    }

    public static boolean tryUpgrade(boolean apply) {
        if (GameConfig.busy == false) {
            int runTime = GameConfig.getRunTime();
            int bestTime = GameConfig.getBestTime(GameConfig.selectedLevel);

            if (runTime < bestTime) {
                GameConfig.upgradeReady = true;
                
                if (apply) {
                    int selectedLevel = GameConfig.selectedLevel;
                    GameConfig.getEnteredName();
                    GameConfig.recordTime(selectedLevel, runTime);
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
