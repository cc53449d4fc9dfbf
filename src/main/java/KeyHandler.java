public final class KeyHandler {
    /**
     * Remembers whether help (screen 5) was opened from the car-class screen 27; nextScreen reads
     * it when help is left.
     */
    private boolean helpFromCarClass = true;

    /**
     * The first argument selects the group: 0 for the front-end menus and 1 for in-race screens.
     * Any other group, and any unmatched screen, returns false as unhandled.
     */
    public final boolean dispatchAction(int group, int screen, int item, int action, Widget source) {
        switch (group) {
            case 0:
                return dispatchCommand(screen, item, action, source);
            case 1:
                return dispatchRaceAction(screen, item, action, source);
        }
        return false;
    }

    private static boolean dispatchCommand(int screen, int item, int action, Widget source) {
        switch (screen) {
            case 0:
                // Picks time trial (0) or championship (1) from the chosen item, yet reports the
                // action as unhandled.
                if (item == 0) {
                    GameConfig.mode = 0;
                } else if (item == 1) {
                    GameConfig.mode = 1;
                }
                return false;
            case 1:
                return cycleTrack(item, action);
            case 4:
                applyOption(item, source, false);
                return true;
            case 6:
                if (item == 7) {
                    // Action 2 scrolls the records forward and any other action scrolls back; the
                    // track index returned chooses the name key, e.g. 3 gives M11T3.
                    int delta = action == 2 ? 1 : -1;
                    MenuScreen panel = source.screen;
                    StandingsMenu records = (StandingsMenu) panel.itemAt(5);
                    int track = records.scroll(delta);
                    Label trackName = (Label) panel.itemAt(4);
                    trackName.setText(Localizer.getString(new StringBuffer().append("M11T").append(track).toString()));
                }
                return true;
            case 7:
                if (item == 4) {
                    GameConfig.automaticGearbox = true;
                } else if (item == 5) {
                    GameConfig.automaticGearbox = false;
                }
                return true;
            case 11:
            case 23:
                // Screens 11 and 23 restart the championship at season 0, first track.
                GameConfig.setSeason(Gumball.GUMBALLRALLYSTATE_SEASON0);
                GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_TRACK0);
                return true;
            case 27:
                return cycleCarClass(item, action);
        }
        return false;
    }

    /**
     * Item 6 applies the volume step and replays the theme only outside a race. Item 7 treats
     * CyclingText index 1 as vibration off and every other index as on, with a 200 pulse as
     * feedback.
     */
    private static void applyOption(int item, Widget source, boolean inRace) {
        if (item == 6) {
            GameConfig.setVolumeIndex(((CyclingText) source).index);
            SoundPlayer.setVolume(GameConfig.getVolume());
            if (SoundPlayer.hasVolume() && !inRace) {
                GameFlow.playTheme();
            }
        } else if (item == 7) {
            boolean vibrationOn = ((CyclingText) source).index != 1;
            GameConfig.setVibrationOn(vibrationOn);
            if (vibrationOn) {
                SoundPlayer.vibrate(200);
            }
        }
    }

    private static boolean cycleTrack(int item, int action) {
        if (item == 7) {
            int level;
            // Actions 1 and 2 step forward and 0 and 3 step back, wrapping at both ends; e.g. from
            // the last track forward gives 0. The screen is refreshed before selectedLevel is
            // stored, and other actions change nothing but still report handled.
            if (action == 1 || action == 2) {
                level = GameConfig.selectedLevel + 1;
                if (level >= Gumball.MAX_NUMTRACKS) {
                    level = 0;
                }
                GameFlow.updateLevelEntry(level, 3);
                GameConfig.selectedLevel = level;
            } else if (action == 0 || action == 3) {
                level = GameConfig.selectedLevel - 1;
                if (level < 0) {
                    level = Gumball.MAX_NUMTRACKS - 1;
                }
                GameFlow.updateLevelEntry(level, 2);
                GameConfig.selectedLevel = level;
            }
            return true;
        }
        return false;
    }

    private static boolean cycleCarClass(int item, int action) {
        if (item == 15) {
            int index;
            if (action == 1 || action == 2) {
                index = GameConfig.selectedCarClass + 1;
                // Three car classes are assumed, so forward from 2 gives 0 and back from 0 gives
                // 2.
                if (index >= 3) {
                    index = 0;
                }
                GameFlow.showCarClass(index);
                GameConfig.selectedCarClass = index;
            } else if (action == 0 || action == 3) {
                index = GameConfig.selectedCarClass - 1;
                if (index < 0) {
                    index = 2;
                }
                GameFlow.showCarClass(index);
                GameConfig.selectedCarClass = index;
            }
            return true;
        }
        return false;
    }

    private static boolean dispatchRaceAction(int screen, int item, int action, Widget source) {
        switch (screen) {
            case 1:
                // Item -1 is what activate sends when nothing on the results screen has focus.
                if (item == -1) {
                    GameFlow.leaveResults();
                    return true;
                }
                break;
            case 0:
                return handleNavigation(item);
            case 2:
                applyOption(item, source, true);
                return true;
        }
        return false;
    }

    private static boolean handleNavigation(int item) {
        // On the pause screen, item 4 resumes the race and item 6 quits it.
        if (item == 4) {
            GameFlow.endPause();
            return true;
        }
        if (item == 6) {
            GameFlow.quitRace();
            return true;
        }
        return false;
    }

    /**
     * Returns the screen to open when moving from current to target, rewriting the target for some
     * mode and phase cases. Screen 8 to 14 in championship becomes 23 in the initial phase or 25
     * on the first track. Screen 19 to 14 at season end takes endSeason's choice. Screen 20 to 0
     * returns to 25 until the rally is over.
     */
    public final int nextScreen(int group, int current, int target) {
        if (group == 0) {
            if (current == 13 && target == 15 && GameConfig.mode == 0) {
                return 18;
            }
            if (current == 8 && target == 14) {
                if (GameConfig.mode == 1) {
                    int phase = GameConfig.getPhase();
                    if (phase == Gumball.GUMBALLRALLYSTATE_INIT) {
                        return 23;
                    }
                    if (phase == Gumball.GUMBALLRALLYSTATE_TRACK0) {
                        return 25;
                    }
                }
            } else if (current == 19 && target == 14 && GameConfig.getPhase() == Gumball.GUMBALLRALLYSTATE_ENDOFSEASON) {
                int next = GameFlow.endSeason();
                if (next != -1) {
                    return next;
                }
            } else if (current == 7) {
                if (GameConfig.mode == 0) {
                    if (target == 26) {
                        return 27;
                    }
                    if (target == 14) {
                        return 1;
                    }
                }
            } else if (current == 20 && target == 0) {
                if (GameConfig.getPhase() != Gumball.GUMBALLRALLYSTATE_ENDOFRALLY) {
                    return 25;
                }
                int next = GameFlow.endRally();
                if (next != -1) {
                    return next;
                }
            } else if (target == 5) {
                if (current == 27) {
                    helpFromCarClass = true;
                } else {
                    helpFromCarClass = false;
                }
            } else if (current == 5 && !helpFromCarClass) {
                // Leaving help that was not opened from the car-class screen always goes to screen
                // 1, whatever the requested target.
                target = 1;
            }
        }
        return target;
    }

    /**
     * Group 0 screen 19 becomes screen 0 in time trial. Screen 11 in the initial phase sets up
     * season 0 on the first track and shows 13 instead. Screens 9 and 12 start the race and return
     * Integer.MIN_VALUE instead of a screen id.
     */
    public final int screenToShow(int group, int current) {
        if (group == 0) {
            switch (current) {
                case 19:
                    if (GameConfig.mode == 0) {
                        return 0;
                    }
                    break;
                case 11:
                    if (GameConfig.getPhase() == Gumball.GUMBALLRALLYSTATE_INIT) {
                        GameConfig.setPhase(Gumball.GUMBALLRALLYSTATE_TRACK0);
                        GameConfig.setSeason(Gumball.GUMBALLRALLYSTATE_SEASON0);
                        return 13;
                    }
                    break;
                case 9:
                case 12:
                    GameFlow.startRace();
                    return Integer.MIN_VALUE;
            }
        }
        return current;
    }

    public final boolean enterScreen(int group, int screen, MenuScreen panel) {
        if (group == 0) {
            switch (screen) {
                case 3:
                case 2:
                    ((ScrollingTextLayer) panel.itemAt(4)).setValueText(new StringBuffer().append("").append(GameMIDlet.APPLICATION_VERSION).toString());
                    return true;
                case 6:
                    ((Label) panel.itemAt(4)).setText(Localizer.getString("M11T0"));
                    return true;
                case 1:
                    // The track screen always opens on the first track; -1 leaves the spinner
                    // where it is.
                    GameConfig.selectedLevel = 0;
                    GameFlow.updateLevelEntry(GameConfig.selectedLevel, -1);
                    return true;
                case 14:
                    if (GameConfig.mode == 1) {
                        // Phases other than the five track phases keep the previous selectedLevel.
                        int level = GameConfig.getPhase();
                        if (level == Gumball.GUMBALLRALLYSTATE_TRACK0) {
                            GameConfig.selectedLevel = 0;
                        } else if (level == Gumball.GUMBALLRALLYSTATE_TRACK1) {
                            GameConfig.selectedLevel = 1;
                        } else if (level == Gumball.GUMBALLRALLYSTATE_TRACK2) {
                            GameConfig.selectedLevel = 2;
                        } else if (level == Gumball.GUMBALLRALLYSTATE_TRACK3) {
                            GameConfig.selectedLevel = 3;
                        } else if (level == Gumball.GUMBALLRALLYSTATE_TRACK4) {
                            GameConfig.selectedLevel = 4;
                        }
                        GameFlow.showLevelInfo(GameConfig.selectedLevel);
                    }
                    return true;
                case 20:
                    if (GameConfig.getPhase() == Gumball.GUMBALLRALLYSTATE_ENDOFRALLY) {
                        Label label = (Label) panel.itemAt(1);
                        label.setText(Localizer.getString("M160"));
                        ScrollingTextLayer center = (ScrollingTextLayer) panel.itemAt(4);
                        center.setText(Localizer.getString("M161"));
                    }
                    return true;
                case 25: {
                    int season = GameConfig.getSeason();
                    Label title = (Label) panel.itemAt(1);
                    // Season shown 1-based; the message key appends the 0-based season, e.g.
                    // season 1 gives M151S1.
                    title.setText(new StringBuffer().append(Localizer.getString("M10S")).append(" ").append(season + 1).toString());
                    ScrollingTextLayer message = (ScrollingTextLayer) panel.itemAt(4);
                    message.setText(Localizer.getString(new StringBuffer().append("M151S").append(season).toString()));
                    return true;
                }
                case 26:
                    if (GameConfig.mode == 1) {
                        int season = GameConfig.getSeason();
                        // Only seasons 1 and 2 replace the labels; season 0 keeps the text the
                        // screen already has.
                        if (season == 1) {
                            Label heading = (Label) panel.itemAt(2);
                            heading.setText(Localizer.getString("M92"));
                            Label lineA = (Label) panel.itemAt(8);
                            lineA.setText(Localizer.getString("M92A"));
                            Label lineB = (Label) panel.itemAt(10);
                            lineB.setText(Localizer.getString("M92B"));
                            Label lineC = (Label) panel.itemAt(12);
                            lineC.setText(Localizer.getString("M92C"));
                            Label lineD = (Label) panel.itemAt(14);
                            lineD.setText(Localizer.getString("M92D"));
                        } else if (season == 2) {
                            Label heading = (Label) panel.itemAt(2);
                            heading.setText(Localizer.getString("M93"));
                            Label lineA = (Label) panel.itemAt(8);
                            lineA.setText(Localizer.getString("M93A"));
                            Label lineB = (Label) panel.itemAt(10);
                            lineB.setText(Localizer.getString("M93B"));
                            Label lineC = (Label) panel.itemAt(12);
                            lineC.setText(Localizer.getString("M93C"));
                            Label lineD = (Label) panel.itemAt(14);
                            lineD.setText(Localizer.getString("M93D"));
                        }
                    }
                    return true;
                case 4:
                    refreshSettings(panel);
                    return true;
                case 27:
                    GameFlow.showCarClass(GameConfig.selectedCarClass);
                    return true;
                case 13:
                    CharPickerPanel input = (CharPickerPanel) panel.itemAt(4);
                    // Championship mode pre-fills the name entered earlier; time trial uses the
                    // default name.
                    if (GameConfig.mode == 1) {
                        input.appendText(GameConfig.getEnteredName());
                    } else {
                        input.appendText(GameConfig.getDefaultName());
                    }
                    return true;
                case 15:
                    GameConfig.saveProgress();
                    return true;
            }
        } else if (group == 1) {
            switch (screen) {
                case 1:
                    Label summary = (Label) panel.itemAt(7);
                    // The results screen shows the run time in item 7, and the best total in item
                    // 8 only when one exists.
                    summary.setValueText(SceneUtil.formatTime(GameConfig.getRunTime()));
                    if (GameConfig.hasBestTime) {
                        Label improved = (Label) panel.itemAt(5);
                        improved.setText(Localizer.getString("M911"));
                        Label improvedTime = (Label) panel.itemAt(8);
                        improvedTime.setValueText(SceneUtil.formatTime(GameConfig.getBestTotal()));
                    } else {
                        Label improved = (Label) panel.itemAt(5);
                        improved.setText("");
                        Label improvedTime = (Label) panel.itemAt(8);
                        improvedTime.setText("");
                    }
                    Label improved = (Label) panel.itemAt(6);
                    boolean championship = GameConfig.mode == 1;
                    // Championship results store a record at once; time trial waits for name entry
                    // on screen 13.
                    boolean newRecord = GameFlow.checkNewRecord(championship);
                    improved.setValueText(newRecord ? Localizer.getString("M913") : "");
                    return true;
                case 2:
                    refreshSettings(panel);
                    return true;
            }
        }
        return false;
    }

    private static void refreshSettings(MenuScreen panel) {
        CyclingText volume = (CyclingText) panel.itemAt(6);
        volume.setIndex(GameConfig.getVolumeIndex());
        CyclingText hints = (CyclingText) panel.itemAt(7);
        // Index 0 means vibration on and 1 means off, matching how applyOption reads the same
        // control.
        hints.setIndex(GameConfig.isVibrationOn() ? 0 : 1);
    }

    public final boolean leaveScreen(int group, int screen, MenuScreen panel) {
        // Only front-end screen 13, name entry, saves anything on exit; time trial also records
        // the run time for the selected track.
        if (group == 0 && screen == 13) {
            CharPickerPanel input = (CharPickerPanel) panel.itemAt(4);
            String text = input.getText();
            if (GameConfig.mode == 0) {
                GameConfig.setName(text);
                GameConfig.recordTime(GameConfig.selectedLevel, GameConfig.getRunTime());
            } else {
                GameConfig.setNameText(text);
            }
            return true;
        }
        return false;
    }
}
