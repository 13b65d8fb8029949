/**
 * Shows dialogue text in two modes chosen by setup: with an actor, a speech bubble beside it that
 * steps one line each time a tick delay runs out; without one, a screen panel at top or bottom
 * that slides in and out and steps two lines per timer expiry or fire press. Strings run from a
 * start to an end index of Game.getText or Game.textTable, and a "#xy" prefix on table strings
 * picks panel side and speaker animation. update changes state and draw renders it. Each does
 * nothing until setup and after reset, and each handles an optional child panel first. Panels pass
 * the turn through selected, setPending and Game.globalDialogue.
 */
final class Dialogue {
    /**
     * Vertical shift used for the panel and its items when a string's side character is anything
     * but '0'.
     */
    private static int   bottomOffsetY   = 246;
    /**
     * Bubble text shift applied only when the actor is at screen x 120 or more; labelOffsetY is
     * applied on both sides.
     */
    private static int   labelOffsetX    = -60;
    private static int   labelOffsetY    = -15;
    private              Actor      actor      = null;
    private              TextRenderer    renderer   = null;
    /**
     * Second panel, created by update for the other side when this panel is not the global
     * dialogue's child; update and draw process it before this one.
     */
    private              Dialogue          child      = null;
    /**
     * Ticks per step; zero means steps wait for the fire key in panel mode, while bubble mode
     * turns zero into 30.
     */
    private              int        delay      = 0;
    /**
     * Counts update calls and is clamped at delay, so a step fires when it equals delay and is
     * then reset to 0.
     */
    private              int        elapsed    = 0;
    /**
     * First visible line of the current string; bubbles move it by one, panels by two.
     */
    private              int        firstLine  = 0;
    /**
     * Cleared when the range ends or a hand-over is queued; an inactive panel slides out and an
     * inactive bubble is reset by draw.
     */
    private              boolean    active     = false;
    /**
     * Ranges from -50 (hidden) to 0 (in place), moving 8 per update; panel text is drawn only at 0
     * or above.
     */
    private              int        slideOffset     = 0;
    /**
     * maxIndex is the last string index shown, inclusive; startIndex is the furthest index handed
     * out between partnered panels; index is the string now shown.
     */
    private              int        maxIndex;
    private              int        startIndex;
    private              int        index;
    private              boolean    fromTable         = false;
    /**
     * Layout result from the renderer; lines[0] is compared with firstLine as the line count.
     */
    private              short[]    lines             = null;
    private              boolean    started    = false;
    private              int        sideOffsetY;
    /**
     * Whether this panel holds the turn; an unselected panel freezes its speaker frame at 0, shows
     * layout item 4 instead of the prompt, and while active does not advance.
     */
    private              boolean    selected      = true;
    /**
     * Set by setPending: once the slide-out ends, index becomes pendingIndex and the panel slides
     * back in.
     */
    private              boolean    pending     = false;
    private              int        pendingIndex;
    /**
     * Wrap width for panel text, taken from the layout in setup.
     */
    private              int        textWidth;
    /**
     * Bubble animator, created only in bubble mode.
     */
    private              Animator      view        = null;
    /**
     * Static, so every panel shares one opening sprite and one speaker animator; a panel-mode
     * setup replaces them for all instances.
     */
    private static       Animator      openingView  = null;
    private static       Animator      speakerView    = null;

    /**
     * Restarts this object for strings begin..end and drops any child; a null speaker selects
     * panel mode. started is set last, so draw and update stay idle until setup has finished.
     */
    final void setup(Actor speaker, TextRenderer font, boolean useTable, int begin, int end, int ticks) {
        reset();
        child = null;
        actor = speaker;
        renderer = font;
        fromTable = useTable;
        startIndex = begin;
        index = begin;
        maxIndex = end;
        // Negative tick counts are treated like zero, so isKeyDriven reports true for them.
        if (ticks <= 0) {
            delay = 0;
        } else {
            delay = ticks;
        }
        elapsed = 0;
        firstLine = 0;
        active = true;
        selected = true;
        if (actor != null) {
            // Bubble text is wrapped at width 88, the same width update uses.
            lines = renderer.layout(currentText(), 88, 0);
            // Bubbles are never key-driven: a zero delay becomes 30 ticks per line.
            if (delay == 0) {
                delay = 30;
            }
            slideOffset = 0;
            view = new Animator(Game.sheets[6],0,0);
            // Animation 13 plays once as the bubble opening; draw switches to 14 when it finishes
            // and only then shows text.
            view.setAnimation(13,1);
        } else {
            textWidth = Game.layoutValue(15,5,5);
            // The panel starts fully hidden and slides in during the following updates.
            slideOffset = -50;
            sideOffsetY = 0;
            pending = false;
            // speakerView must exist before currentText runs, because a "#xy" prefix sets its
            // animation.
            speakerView = null;
            speakerView = Game.createLayoutAnimator(15,3);
            lines = renderer.layout(currentText(), textWidth, 0);
            openingView = null;
            openingView = Game.createLayoutSprite(15, 0,false);
            openingView.setPosition(openingView.x, openingView.y + sideOffsetY);
            selected = true;
            // Key-driven panels notify the listener on open; update sends the close notice under
            // the same delay test.
            if (delay == 0 && Game.dialogueListener != null) {
                Game.dialogueListener.onDialogueOpen();
            }
            if (delay > 0) {
                // A timed delay is split across the two-line pages: lines[0] of 5 with 60 ticks
                // gives (5-1)/2+1 = 3 pages of 20 ticks; lines[0] of 0 counts as 1 line.
                short lineCount = lines[0] > 0 ? lines[0] : 1;
                delay /= (lineCount - 1) / 2 + 1;
            }
        }
        started = true;
    }

    /**
     * Makes draw and update no-ops until the next setup; index, child, delay and the animators are
     * left as they are.
     */
    final void reset() {
        actor = null;
        renderer = null;
        lines = null;
        started = false;
    }

    /**
     * Also clears the static animators for every panel; panel-mode draw and update use them
     * without a null check, so a panel needs a new setup before it runs again.
     */
    final void clearViews() {
        view = null;
        openingView = null;
        speakerView = null;
    }

    /**
     * Also sets sideOffsetY and the text view animation as a side effect, so calling it during draw
     * is not free of effects.
     */
    private String currentText() {
        if (fromTable) {
            return Game.getText(index);
        }
        String text = Game.textTable[index];
        // The first "###" is replaced with value/total: "Got ### coins" with counterValue 3 and
        // counterTotal 10 becomes "Got 3/10 coins"; nothing changes when either is 0.
        if (Game.counterTotal > 0 && Game.counterValue > 0 && text.indexOf("###") > 0) {
            int marker = text.indexOf("###");
            text = String.valueOf(new StringBuffer().append(text.substring(0, marker)).append(Game.counterValue).append("/").append(Game.counterTotal).append(text.substring(marker + "###".length(), text.length())));
        }
        // A "#xy" prefix: x chooses the box side, y the animation of the text view.
        if (text.startsWith("#")) {
            if (text.charAt(1) == '0') {
                sideOffsetY = 0;
            } else {
                sideOffsetY = bottomOffsetY;
            }
            // Characters other than '0' to '6' leave the animation as it was; '1' and '2' choose
            // the same one.
            switch (text.charAt(2)) {
                case '0':
                    speakerView.setAnimation(4,  -1);
                    break;
                case '1':
                    speakerView.setAnimation(2, -1);
                    break;
                case '2':
                    speakerView.setAnimation(2, -1);
                    break;
                case '3':
                    speakerView.setAnimation(5, -1);
                    break;
                case '4':
                    speakerView.setAnimation(0, -1);
                    break;
                case '5':
                    speakerView.setAnimation(15, -1);
                    break;
                case '6':
                    speakerView.setAnimation(16, -1);
                    break;
            }
            // Drops the three-character prefix so only the text is laid out and drawn.
            return text.substring(3);
        }
        return text;
    }

    final boolean isStarted() {
        return started;
    }

    final boolean isKeyDriven() {
        return delay <= 0;
    }

    /**
     * True for the panel held as Game.globalDialogue's child; that panel hands turns back to the
     * global dialogue instead of making its own child.
     */
    private boolean isMainChild() {
        return this == Game.globalDialogue.child;
    }

    /**
     * Deactivating makes update slide the panel out; when the slide ends, update reopens it at
     * next instead of closing it.
     */
    private void setPending(int next) {
        active = false;
        pending = true;
        pendingIndex = next;
    }

    /**
     * Deactivates with no queued index, so the slide-out ends in closing, except for the main
     * child, which stays inactive.
     */
    private void clearPending() {
        active = false;
        pending = false;
    }

    final void draw() {
        if (!started) {
        } else {
            // The child is drawn before this object, so this one ends up on top.
            if (child != null) {
                child.draw();
            }
            if (actor != null) {
                int anchorX = 0 + actor.screenX;
                // Actors left of x 120 set flag bit 0 on the bubble view and get text 10 pixels
                // right of the anchor; others clear it and get labelOffsetX.
                if (actor.screenX < 120) {
                    anchorX = 0 + actor.screenX;
                    view.flags |= 1;
                } else {
                    view.flags &= ~1;
                }
                // Anchor Y is actor.bounds[1] converted by Game.toScreenY, minus 7.
                int anchorY = Game.toScreenY(actor.bounds[1]) - 7;
                // While opening animation 13 is still set, only the bubble frame is drawn; text
                // starts on the frame after it switches to 14.
                if (active && view.getAnimation() == 13) {
                    view.update(Game.frameDelta);
                    if (view.isFinished()) {
                        view.setAnimation(14, -1);
                    }
                    view.setPosition(anchorX, anchorY);
                    view.draw();
                } else if (!active) {
                    // An inactive bubble is reset here, so it disappears on the first draw after
                    // update finishes its range.
                    reset();
                } else {
                    view.setPosition(anchorX, anchorY);
                    view.draw();
                    // Relaid every frame at width 100 with the "\\1" prefix, so currentText runs
                    // three times per drawn frame.
                    lines = renderer.layout(new StringBuffer().append("\\1").append(currentText()).toString(), 100, 0);
                    if (actor.screenX >= 120) {
                        anchorX += labelOffsetX;
                        anchorY += labelOffsetY;
                        renderer.drawText(Game.graphics, new StringBuffer().append("\\1").append(currentText()).toString(), lines, anchorX, anchorY, firstLine, 1, 36);
                    } else {
                        anchorX += 10;
                        anchorY += labelOffsetY;
                        renderer.drawText(Game.graphics, new StringBuffer().append("\\1").append(currentText()).toString(), lines, anchorX, anchorY, firstLine, 1, 36);
                    }
                }
            } else {
                // The panel slides down from the top side or up from the bottom side, so the
                // offset sign follows sideOffsetY.
                speakerView.setPosition(speakerView.x, (sideOffsetY == 0 ? slideOffset : -slideOffset) + sideOffsetY + Game.layoutValue(15, 3, 3));
                // The opening sprite plays until finished; afterwards layout item 1 is drawn in
                // its place, shifted by the panel side.
                if (!openingView.isFinished()) {
                    openingView.draw();
                } else {
                    Game.drawLayoutItem(15, 1, 0, sideOffsetY);
                }
                if (!selected) {
                    speakerView.setFrame(0);
                }
                speakerView.draw();
                // Text and markers are skipped while the panel is still sliding.
                if (slideOffset < 0) {
                } else {
                    Game.drawLayoutText(new StringBuffer().append("\\0").append(currentText()).toString(), 15, 5, 0, sideOffsetY, firstLine, 2);
                    // Layout item 2 appears only on key-driven panels that hold the turn; item 4
                    // marks a panel that does not.
                    if (delay <= 0 && selected) {
                        Game.drawLayoutItem(15, 2, 0, sideOffsetY);
                    }
                    if (!selected) {
                        Game.drawLayoutItem(15, 4, 0, sideOffsetY);
                    }
                }
            }
        }
    }

    final void update() {
        if (!started) {
        } else {
            // The child is updated first, so changes it makes to this panel's selected flag take
            // effect in the same call.
            if (child != null) {
                child.update();
            }
            // An unselected panel regains the turn when its child is also unselected; otherwise it
            // waits while active, but still runs when inactive so a slide-out can finish.
            if (!selected && !pending) {
                if (child != null) {
                    if (!child.selected) {
                        selected = true;
                    } else if (active) {
                        return;
                    }
                } else if (active) {
                    return;
                }
            }
            if (actor != null) {
                if (++elapsed > delay) {
                    elapsed = delay;
                }
                if (elapsed == delay) {
                    lines = renderer.layout(currentText(), 88, 0);
                    if (firstLine + 1 < lines[0]) {
                        ++firstLine;
                        elapsed = 0;
                    } else if (index < maxIndex) {
                        ++index;
                        firstLine = 0;
                        elapsed = 0;
                        lines = renderer.layout(currentText(), 88, 0);
                    } else {
                        active = false;
                    }
                }
            } else {
                // Panel mode: animations advance every call, even while sliding.
                Game.updateLayout(15);
                if (!openingView.isFinished()) {
                    openingView.update(Game.frameDelta);
                }
                speakerView.update(Game.frameDelta);
                // Slide-in from -50 takes seven calls (-42, -34, ... -2, then clamped to 0),
                // during which nothing else happens.
                if (active && slideOffset < 0) {
                    slideOffset += 8;
                    if (slideOffset >= 0) {
                        slideOffset = 0;
                    }
                    return;
                } else if (!active) {
                    // Slide-out takes seven calls from 0, down to -56. Then a pending panel
                    // reopens at pendingIndex from -50, and any other panel except the main child
                    // resets itself and its child.
                    if (slideOffset > -50) {
                        slideOffset -= 8;
                    } else if (pending) {
                        slideOffset = -50;
                        active = true;
                        index = pendingIndex;
                        firstLine = 0;
                        elapsed = 0;
                    } else {
                        if (!isMainChild()) {
                            reset();
                            if (child != null) {
                                child.reset();
                            }
                            child = null;
                            if (delay == 0 && Game.dialogueListener != null) {
                                Game.dialogueListener.onDialogueClose();
                            }
                        }
                    }
                    return;
                } else if (++elapsed > delay) {
                    elapsed = delay;
                }
                // Timed panels advance on their clock, key panels on KEY_FIRE; keys are then
                // cleared so one press steps once.
                if (delay > 0 && elapsed == delay || delay <= 0 && Game.isKeyPressed(PlayerSprite.KEY_FIRE)) {
                    lines = renderer.layout(currentText(), textWidth, 0);
                    Game.clearKeys(-1);
                    // Pages two lines at a time: lines[0] of 5 shows lines from 0, 2 and 4, then
                    // moves to the next string.
                    if (firstLine + 2 < lines[0]) {
                        firstLine += 2;
                        elapsed = 0;
                    } else if (index < maxIndex && startIndex < maxIndex) {
                        // startIndex is the furthest string reached by either partnered panel, so
                        // it is first raised to index and then moved to the next string.
                        if (startIndex < index) {
                            startIndex = index;
                        }
                        ++startIndex;
                        // The main child keeps strings whose side character is not '0'. Any other
                        // string goes back to the global dialogue, which jumps straight to it when
                        // the animation character matches its current string and otherwise slides
                        // out and back in.
                        if (isMainChild()) {
                            if (Game.textTable[startIndex].startsWith("#") && Game.textTable[startIndex].charAt(1) != '0') {
                                ++index;
                                firstLine = 0;
                                elapsed = 0;
                                lines = renderer.layout(currentText(), textWidth, 0);
                            } else {
                                selected = false;
                                Game.globalDialogue.selected = true;
                                if (Game.textTable[startIndex].charAt(2) == Game.textTable[Game.globalDialogue.index].charAt(2)) {
                                    Game.globalDialogue.index = startIndex;
                                } else {
                                    Game.globalDialogue.setPending(startIndex);
                                }
                            }
                        } else if (Game.textTable[startIndex].startsWith("#")) {
                            // On the global side, strings for the other side go to the child,
                            // created on first need with the same renderer, source, end and delay
                            // and starting at that string.
                            if (Game.textTable[startIndex].charAt(1) != '0') {
                                if (child == null) {
                                    child = new Dialogue();
                                    child.setup(null, renderer, fromTable, startIndex, maxIndex, delay);
                                } else {
                                    child.selected = true;
                                    // With the same animation character as the previous string the
                                    // child jumps straight there; otherwise it slides out and in,
                                    // and this panel returns before giving up the turn.
                                    if (Game.textTable[startIndex].charAt(2) == Game.textTable[startIndex - 1].charAt(2)) {
                                        child.index = startIndex;
                                    } else {
                                        child.setPending(startIndex);
                                        return;
                                    }
                                }
                                selected = false;
                            } else {
                                // Side '0' strings stay here and take the turn back from the
                                // child; a changed animation character makes this panel slide out
                                // and back in at that string.
                                if (child != null) {
                                    selected = true;
                                    child.selected = false;
                                }
                                if (Game.textTable[startIndex].charAt(2) == Game.textTable[startIndex - 1].charAt(2)) {
                                    ++index;
                                    firstLine = 0;
                                    elapsed = 0;
                                    lines = renderer.layout(currentText(), textWidth, 0);
                                } else {
                                    selected = true;
                                    setPending(startIndex);
                                }
                            }
                        } else {
                            // Strings without a prefix advance in place.
                            ++index;
                            firstLine = 0;
                            elapsed = 0;
                            lines = renderer.layout(currentText(), textWidth, 0);
                        }
                    } else if (isMainChild()) {
                        // End of range: the main child closes itself and the global dialogue; any
                        // other panel closes itself and its child, each by sliding out.
                        clearPending();
                        Game.globalDialogue.clearPending();
                    } else {
                        clearPending();
                        if (child != null) {
                            child.clearPending();
                        }
                    }
                }
            }
        }
    }
}
