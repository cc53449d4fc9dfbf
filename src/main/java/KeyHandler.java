public final class KeyHandler {
    private boolean enabled = true;

    public final boolean dispatchAction(int group, int command, int event, int value, Widget source) {
        switch (group) {
            case 0:
                return dispatchCommand(command, event, value, source);
            case 1:
                return dispatchRaceAction(command, event, value, source);
        }
        return false;
    }

    private static boolean dispatchCommand(int command, int event, int value, Widget source) {
        switch (command) {
            case 0:
                if (event == 0) {
                    GameConfig.mode = 0;
                } else if (event == 1) {
                    GameConfig.mode = 1;
                }
                return false;
            case 1:
                return cycleIndex(event, value);
            case 4:
                applyOption(event, source, false);
                return true;
            case 6:
                if (event == 7) {
                    int delta = value == 2 ? 1 : -1;
                    MenuScreen panel = source.data;
                    StandingsMenu control = (StandingsMenu) panel.itemAt(5);
                    int shown = control.scroll(delta);
                    Label item = (Label) panel.itemAt(4);
                    item.setText(Localizer.getString(new StringBuffer().append("M11T").append(shown).toString()));
                }
                return true;
            case 7:
                if (event == 4) {
                    GameConfig.hintsOn = true;
                } else if (event == 5) {
                    GameConfig.hintsOn = false;
                }
                return true;
            case 11:
            case 23:
                GameConfig.setRunState(0);
                GameConfig.setNextScreen(1);
                return true;
            case 27:
                return cycleSlot(event, value);
        }
        return false;
    }

    private static void applyOption(int category, Widget source, boolean liveUpdate) {
        if (category == 6) {
            GameConfig.setVolumeIndex(((CyclingText) source).index);
            SoundPlayer.setVolume(GameConfig.getVolume());
            if (SoundPlayer.hasVolume() && !liveUpdate) {
                GameFlow.playTheme();
            }
        } else if (category == 7) {
            boolean vibrationOn = ((CyclingText) source).index != 1;
            GameConfig.setVibrationOn(vibrationOn);
            if (vibrationOn) {
                SoundPlayer.vibrate(200);
            }
        }
    }

    private static boolean cycleIndex(int variant, int event) {
        if (variant == 7) {
            int level;
            if (event == 1 || event == 2) {
                level = GameConfig.selectedLevel + 1;
                if (level >= 5) {
                    level = 0;
                }
                GameFlow.updateLevelEntry(level, 3);
                GameConfig.selectedLevel = level;
            } else if (event == 0 || event == 3) {
                level = GameConfig.selectedLevel - 1;
                if (level < 0) {
                    level = 4;
                }
                GameFlow.updateLevelEntry(level, 2);
                GameConfig.selectedLevel = level;
            }
            return true;
        }
        return false;
    }

    private static boolean cycleSlot(int variant, int event) {
        if (variant == 15) {
            int index;
            if (event == 1 || event == 2) {
                index = GameConfig.selectedOption + 1;
                if (index >= 3) {
                    index = 0;
                }
                GameFlow.showSpeedOptions(index);
                GameConfig.selectedOption = index;
            } else if (event == 0 || event == 3) {
                index = GameConfig.selectedOption - 1;
                if (index < 0) {
                    index = 2;
                }
                GameFlow.showSpeedOptions(index);
                GameConfig.selectedOption = index;
            }
            return true;
        }
        return false;
    }

    private static boolean dispatchRaceAction(int command, int variant, int direction, Widget source) {
        switch (command) {
            case 1:
                if (variant == -1) {
                    GameFlow.closeGame();
                    return true;
                }
                break;
            case 0:
                return handleNavigation(variant);
            case 2:
                applyOption(variant, source, true);
                return true;
        }
        return false;
    }

    private static boolean handleNavigation(int event) {
        if (event == 4) {
            GameFlow.endPause();
            return true;
        }
        if (event == 6) {
            GameFlow.openMenu();
            return true;
        }
        return false;
    }

    public final int resolveState(int group, int current, int keyCode) {
        if (group == 0) {
            if (current == 13 && keyCode == 15 && GameConfig.mode == 0) {
                return 18;
            }
            if (current == 8 && keyCode == 14) {
                if (GameConfig.mode == 1) {
                    int phase = GameConfig.getPhase();
                    if (phase == 0) {
                        return 23;
                    }
                    if (phase == 1) {
                        return 25;
                    }
                }
            } else if (current == 19 && keyCode == 14 && GameConfig.getPhase() == 6) {
                int next = GameFlow.finishRun();
                if (next != -1) {
                    return next;
                }
            } else if (current == 7) {
                if (GameConfig.mode == 0) {
                    if (keyCode == 26) {
                        return 27;
                    }
                    if (keyCode == 14) {
                        return 1;
                    }
                }
            } else if (current == 20 && keyCode == 0) {
                if (GameConfig.getPhase() != 7) {
                    return 25;
                }
                int next = GameFlow.resetRun();
                if (next != -1) {
                    return next;
                }
            } else if (keyCode == 5) {
                if (current == 27) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else if (current == 5 && !enabled) {
                keyCode = 1;
            }
        }
        return keyCode;
    }

    public final int resolveKey(int group, int current) {
        if (group == 0) {
            switch (current) {
                case 19:
                    if (GameConfig.mode == 0) {
                        return 0;
                    }
                    break;
                case 11:
                    if (GameConfig.getPhase() == 0) {
                        GameConfig.setNextScreen(1);
                        GameConfig.setRunState(0);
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

    public final boolean handleMenuCommand(int group, int screen, MenuScreen panel) {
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
                    GameConfig.selectedLevel = 0;
                    GameFlow.updateLevelEntry(GameConfig.selectedLevel, -1);
                    return true;
                case 14:
                    if (GameConfig.mode == 1) {
                        int level = GameConfig.getPhase();
                        if (level == 1) {
                            GameConfig.selectedLevel = 0;
                        } else if (level == 2) {
                            GameConfig.selectedLevel = 1;
                        } else if (level == 3) {
                            GameConfig.selectedLevel = 2;
                        } else if (level == 4) {
                            GameConfig.selectedLevel = 3;
                        } else if (level == 5) {
                            GameConfig.selectedLevel = 4;
                        }
                        GameFlow.showLevelInfo(GameConfig.selectedLevel);
                    }
                    return true;
                case 20:
                    if (GameConfig.getPhase() == 7) {
                        Label label = (Label) panel.itemAt(1);
                        label.setText(Localizer.getString("M160"));
                        ScrollingTextLayer center = (ScrollingTextLayer) panel.itemAt(4);
                        center.setText(Localizer.getString("M161"));
                    }
                    return true;
                case 25: {
                    int stage = GameConfig.currentStage();
                    Label title = (Label) panel.itemAt(1);
                    title.setText(new StringBuffer().append(Localizer.getString("M10S")).append(" ").append(stage + 1).toString());
                    ScrollingTextLayer message = (ScrollingTextLayer) panel.itemAt(4);
                    message.setText(Localizer.getString(new StringBuffer().append("M151S").append(stage).toString()));
                    return true;
                }
                case 26:
                    if (GameConfig.mode == 1) {
                        int stage = GameConfig.currentStage();
                        if (stage == 1) {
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
                        } else if (stage == 2) {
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
                    refreshStatus(panel);
                    return true;
                case 27:
                    GameFlow.showSpeedOptions(GameConfig.selectedOption);
                    return true;
                case 13:
                    CharPickerPanel input = (CharPickerPanel) panel.itemAt(4);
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
                    boolean simulate = GameConfig.mode == 1;
                    boolean upgraded = GameFlow.tryUpgrade(simulate);
                    improved.setValueText(upgraded ? Localizer.getString("M913") : "");
                    return true;
                case 2:
                    refreshStatus(panel);
                    return true;
            }
        }
        return false;
    }

    private static void refreshStatus(MenuScreen panel) {
        CyclingText volume = (CyclingText) panel.itemAt(6);
        volume.setIndex(GameConfig.getVolumeIndex());
        CyclingText hints = (CyclingText) panel.itemAt(7);
        hints.setIndex(GameConfig.isVibrateEnabled() ? 0 : 1);
    }

    public final boolean handleTextCommand(int group, int command, MenuScreen panel) {
        if (group == 0 && command == 13) {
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
