package unnamed;

public final class MenuScreen extends GameBase {
    private boolean ready;
    public int transitionMode;
    private static int stageNumber = 1;
    public static byte[] loadedSaveData;
    private static int loadedSlot;
    private int stateBeforePause;
    private int musicTrack;
    public int currentSound;
    public boolean menuEnabled;
    public static int frameCount;
    private int menuPage;
    private int menuCursor;
    public static int[] savedValues;
    private int scrollOffset;
    private int cursorX;
    private int cursorY;
    private int cursorFrame;
    public int selectedIndex;
    private int blinkTimer;
    private boolean dirty;
    private int offsetX;
    private int offsetY;
    private int panelWidth;
    private int panelHeight;
    private boolean scrolling;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private int dialogTimer;
    public boolean is_dialog;
    public boolean hintVisible;
    public boolean soundEnabled;
    private int optionIndex;
    private int volume;
    private int savedVolume;
    private boolean volumeChanged;
    public static boolean introPending;
    private int restartMode;
    public static boolean vibrationEnabled;
    public static boolean fastMode;
    private int confirmStep;
    private String[] lines;
    private int menuAnimation;
    private static boolean firstRun;
    private static boolean newGameStarted;
    private int returnState;

    // Runs the action at once, or leaves it pending behind the transition state 29.
    private void requestAction(int action) {
        // pendingAction is stored before either branch because performAction is given
        // super.pendingAction, not the argument.
        super.pendingAction = action;
        transitionMode = 11;
        if (skipTransition) {
            performAction(super.pendingAction);
            return;
        }
        currentState = 29;
        // The timer restarts so the transition in state 29 begins from its first frame.
        stateTimer = 0;
    }

    // 2 and 26 start a new game, 25 continues from the selected slot, anything else restarts.
    private void performAction(int action) {
        if (action != 2 && action != 26) {
            if (action == 25) {
                loadedSlot = super.selectedSlot;
                // Record 1 is both kept in loadedSaveData and applied to the player. Record 2 is
                // applied after it, and that order is kept.
                GameData.player.loadState(loadedSaveData = saveSlots[super.selectedSlot].readRecord(1));
                GameData.player.loadProgress(saveSlots[super.selectedSlot].readRecord(2));
                startPlaying();
                Resources.startGame();
                return;
            }
            // restartMode 0 restarts the level, and any other value restarts from the checkpoint.
            if (restartMode == 0) {
                GameData.player.restartLevel();
            } else {
                GameData.player.restartFromCheckpoint();
            }
            Resources.cameraX = 0;
            Resources.cameraY = 0;
            startPlaying();
        } else {
            // With an intro pending, the player reset and profile load below are skipped entirely.
            if (introPending) {
                showIntro();
                return;
            }
            GameBase.elapsedTime = 0;
            GameData.player.reset(true);
            // hasRecord is checked first so a missing settings record is never read. Record 1
            // needs at least two bytes, and a value of 1 at index 1 loads the profile from record
            // 2.
            if (settingsStore.hasRecord(1) && settingsStore.readRecord(1)[1] == 1) {
                GameData.player.loadProfile(settingsStore.readRecord(2));
            }
            prepareGame();
            startPlaying();
            // The camera is zeroed after startPlaying, so any position it sets is overwritten with
            // 0,0. The restart path zeroes it before startPlaying instead.
            Resources.cameraX = 0;
            Resources.cameraY = 0;
            if (introSeen) {
                Resources.startGame();
                return;
            }
            Resources.startIntro();
        }
    }

    public final void pause() {
        // No pause in state 17 while a dialog of type 103 or 107 is shown.
        if (currentState != 17 || currentDialog.type != 107 && currentDialog.type != 103) {
            if (GameBase.resources != null) {
                GameBase.resources.stop();
            }
            // A second pause while already in state 23 must not overwrite stateBeforePause, or
            // resuming would return to the pause state itself.
            if (currentState != 23) {
                stateBeforePause = currentState;
            }
            currentState = 23;
            // Keys held when the pause begins are released so they do not stay down after
            // resuming.
            InputManager.getInstance().releaseAll();
        }
    }

    /**
     * Both pressed and released keys are dropped, so no edge from before a state change is handled
     * after it.
     */
    public static void clearKeys() {
        InputManager.getInstance().clearPressed();
        InputManager.getInstance().clearReleased();
    }

    public final void update() {
        switch (currentState) {
            case 2:
                updateMainMenu();
                return;
            case 5:
                // This is the same condition handleKeys tests in state 5. Both flags are set
                // together, so the dialog opens once and the next frame goes to updateDialog.
                if (!Resources.dialogOpen && !is_dialog && !popup.shouldPlaceFlag && GameData.player.hasPlayer && !Resources.inputLocked && menuEnabled) {
                    is_dialog = true;
                    Resources.dialogOpen = true;
                    dialogTimer = 0;
                    break;
                }
                if (is_dialog && !hintVisible) {
                    updateDialog();
                    break;
                }
                // Only a popup in mode 103 ticks here, while in handleKeys any key dismisses the
                // popup whatever its mode.
                if (popup.shouldPlaceFlag && popup.mode == 103) {
                    popup.tick();
                    break;
                }
                if (hintVisible) {
                    updateHint();
                }
                return;
            case 6:
                updateSplash();
                return;
            case 14:
                updateOptions();
                return;
            case 19:
                updateGameMenu();
                return;
            case 22:
                updateInfoPages();
                return;
            case 24:
                updateSaveMenu();
                return;
            case 25:
                updateGameOver();
                return;
            case 26:
                updateIntro();
                return;
            case 28:
                updateConfirmDialog();
                return;
            case 30:
                // Recording 30 here makes the later key press in state 28 go to the main menu and
                // clear returnState, instead of resuming play.
                returnState = 30;
                openConfirmation();
                return;
            case 31:
                updateCredits();
                return;
            case 32:
                updateAbout();
                break;
            default:
                break;
        }
    }

    public final void handleKeys() {
        keys: switch (currentState) {
            case 5:
                // While nothing else is showing, a key opens the game menu at page 0 and clears
                // keys so the same press does not act inside the menu.
                if (!Resources.dialogOpen && !is_dialog && !popup.shouldPlaceFlag && GameData.player.hasPlayer && !Resources.inputLocked && menuEnabled) {
                    menuPage = 0;
                    currentState = 19;
                    playSound(30);
                    menuAnimation = 0;
                    GameData.player.status.refresh();
                    clearKeys();
                    break;
                }
                if (is_dialog && !hintVisible) {
                    handleDialogKey();
                    clearKeys();
                    break;
                }
                if (popup.shouldPlaceFlag) {
                    popup.dismiss();
                    resumeGame();
                    break;
                }
                if (hintVisible) {
                    hintVisible = false;
                }
                return;
            case 6:
                goToMainMenu();
                return;
            case 10:
            case 11:
                returnToMainMenu(false);
                return;
            case 14:
                switch (optionIndex) {
                    case 0:
                        currentState = 32;
                        break keys;
                    case 1:
                        switch (confirmStep) {
                            case 0:
                                selectOption();
                                return;
                            case 1:
                                confirmStep = 0;
                                // Confirming commits the current volume as savedVolume before it
                                // is applied.
                                savedVolume = volume;
                                applyOption();
                                break;
                            default:
                                break;
                        }
                        break keys;
                    case 2:
                        switch (confirmStep) {
                            case 0:
                                selectOption();
                                break keys;
                            case 1:
                                confirmStep = 0;
                                savedVolume = volume;
                                applyOption();
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 18:
                resumeGame();
                return;
            case 19:
                // On each page a cursor value of 0 resumes play, and the other values step the
                // cursor back to a lower entry.
                page: switch (menuPage) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        switch (menuCursor) {
                            case 0:
                                menuAnimation = 0;
                                resumeGame();
                                break page;
                            case 1:
                                menuCursor = 0;
                                break;
                            case 2:
                                break;
                            default:
                                break page;
                        }
                        menuCursor = 0;
                        break;
                    case 2:
                        switch (menuCursor) {
                            case 0:
                                menuAnimation = 0;
                                resumeGame();
                                break page;
                            case 1:
                                menuCursor = 0;
                                break page;
                            case 2:
                                // Cursor 2 also resets the scroll position before falling through
                                // to cursor 1.
                                scrollOffset = 0;
                                break;
                            case 3:
                                menuCursor = 2;
                                break page;
                            case 4:
                                menuCursor = 1;
                                break page;
                            case 5:
                                menuCursor = 4;
                                break page;
                            case 6:
                                break;
                            default:
                                break page;
                        }
                        menuCursor = 1;
                        break;
                    case 3:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        resumeGame();
                        break;
                    default:
                        break;
                }
                // Keys are cleared after any page action so the press is not seen again next
                // frame.
                clearKeys();
                return;
            case 20:
                resumeGame();
                return;
            case 22:
                switch (menuPage) {
                    case 0:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 2;
                                break;
                            case 2:
                                menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 0;
                                break;
                            case 2:
                                menuCursor = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 0;
                                break;
                            case 2:
                                menuCursor = 0;
                                break;
                            case 3:
                                menuCursor = 2;
                                break;
                            case 4:
                                menuCursor = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (menuCursor) {
                            case 0:
                                resumeGame();
                                break;
                            case 1:
                                menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                clearKeys();
                return;
            case 23:
                // Leaving the pause: restart the music if nothing else is playing.
                if (GameBase.resources != null && soundEnabled && volume != 0 && currentSound == -1) {
                    GameBase.resources.stop();
                    GameBase.resources.play(getTrack(musicTrack), -1);
                }
                // This returns to the state saved by pause, which is never 23.
                currentState = stateBeforePause;
                clearKeys();
                return;
            case 24:
                switch (menuCursor) {
                    case 0:
                        resumeGame();
                        break;
                    case 1:
                        menuCursor = 0;
                        break;
                    default:
                        break;
                }
                // The menu animation restarts on every key in this state, whichever cursor branch
                // ran.
                menuAnimation = 0;
                return;
            case 25:
                switch (menuCursor) {
                    case 0:
                        // The exit flag is cleared only after goToMainMenu. In that path the save
                        // slots are rescanned and the main menu is shown, while the other path
                        // keeps the old saveExists.
                        if (GameData.player.exitRequested) {
                            goToMainMenu();
                            GameData.player.exitRequested = false;
                            break keys;
                        }
                        returnToMainMenu(false);
                        break keys;
                    case 1:
                        menuCursor = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 26:
                newGameStarted = true;
                // currentState is 26 here, which performAction handles as a new game.
                requestAction(currentState);
                return;
            case 28:
                // returnState is read once and reset to 0, so only the confirmation opened from
                // state 30 leads back to the main menu.
                if (returnState == 30) {
                    goToMainMenu();
                    returnState = 0;
                } else {
                    resumeGame();
                }
                clearKeys();
                return;
            case 30:
                goToMainMenu();
                clearKeys();
                break;
            case 31:
                if (menuCursor == 0) {
                    openConfirmation();
                    return;
                }
                menuCursor = 0;
                return;
            case 32:
                handleAboutKey();
                return;
            default:
                break;
        }
    }

    public final void onKey(int key) {
        // Keys reach the player only during play (state 5) and only once a player exists.
        if (GameData.player != null && currentState == 5) {
            GameData.player.onKey(key);
        }
    }

    private void showIntro() {
        // State 16 is set before the game is prepared and the intro started.
        currentState = 16;
        prepareGame();
        Resources.startIntro();
    }

    private void returnToMainMenu(boolean checkSaves) {
        currentState = 2;
        if (checkSaves) {
            int i;
            // saveExists becomes 1 if any slot has record 1 and 0 if the loop runs to the end,
            // including when there are no slots. With checkSaves false it keeps its previous
            // value.
            for (i = 0; i < saveSlots.length; i++) {
                if (saveSlots[i].hasRecord(1)) {
                    super.saveExists = 1;
                    break;
                }
            }
            if (i == saveSlots.length) {
                super.saveExists = 0;
            }
        }
        // Unlike pause, this path uses resources without a null check, so soundEnabled must imply
        // resources is set.
        if (soundEnabled) {
            GameBase.resources.stop();
            GameBase.resources.play(getTrack(0), -1);
        }
        clearKeys();
    }

    private void goToMainMenu() {
        returnToMainMenu(true);
        Resources.showMainMenu();
    }

    private void resumeGame() {
        // Keys are cleared so the press that closed a menu is not also handled as input in state
        // 5.
        currentState = 5;
        clearKeys();
    }
}
