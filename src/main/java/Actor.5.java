import javax.microedition.lcdui.Graphics;

/**
 * In-game entity with position, animation, and behavior.
 */
class Actor {

    /**
     * Draws the speech bubble above the actor and counts its life down by one per call. A life of
     * N therefore shows the bubble for N-1 calls. The text is cleared when the life reaches 0.
     */
    public final void drawOverlay(Graphics g) {
        if (this.label == null) return;
        // The life is decremented before the check, so a life of 1 or less clears the text without
        // drawing anything.
        this.extraBox[3]--;
        if (this.extraBox[3] <= 0) {
            this.label = null;
            return;
        }
        int direction = 1;
        // Past screen x 120 the bubble is drawn to the left, so it grows away from the right edge.
        if (this.screenX > 120) direction = -1;
        // Leader line geometry for screenX 100 and a 10-character text: x0 120, x1 140, x2 140 +
        // 10*5 = 190. y1 and y2 sit 80 above screenY.
        int x0 = this.screenX + direction * 20;
        int y0 = this.screenY - 60;
        int x1 = x0 + direction * 20;
        int y1 = y0 - 20;
        // The bubble allows 5 pixels of width per character of the stored text length in
        // extraBox[1].
        int x2 = x1 + this.extraBox[1] * 5 * direction;
        int y2 = y1;
        Game.setColor(2469786);
        Game.drawLine(x0, y0, x1, y1);
        Game.drawLine(x1, y1, x2, y2);
        int textLeft = x1;
        int textTop = y1 - 5;
        // When the bubble grows leftwards, x2 is the leftmost end, so the text starts there
        // instead of at x1.
        if (direction == -1) textLeft = x2;
        // One more character is revealed each time the tick exceeds extraBox[5], which is once
        // every extraBox[5]+1 calls. For example, a value of 2 reveals one character every 3
        // draws.
        ++this.extraBox[4];
        // extraBox[1] must not exceed label.length(), or the substring below throws before
        // the reveal completes.
        if (this.extraBox[4] > this.extraBox[5]) {
            ++this.extraBox[2];
            this.extraBox[4] = 0;
        }
        // Text still being revealed ends with a random capital letter
        String displayText = (this.extraBox[2] < this.extraBox[1])
                ? this.label.substring(0, this.extraBox[2])
                  + (char)(65 + Game.random(0, 25))
                : this.label;
        Game.fonts[3].setPalette(0);
        Game.fonts[3].drawString(g, displayText, textLeft, textTop, 36);
    }

    /**
     * Fills this actor from one level record: data[1] is the subtype, and data[2] and data[3] are
     * the position in whole units. The meaning of data[4] onward depends on the kind. Kinds 100
     * and above, negative kinds and flying types build their own Animators here, because the
     * shared sprite setup at the end returns early for them.
     */
    private void load(int newKind, short[] data) {
        this.kind = newKind;

        this.ownerId = data[1];
        // Shifting by 8 converts whole units to fixed point; data[2] of 100 becomes 25600.
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;

        saveOffset();
        // These defaults feed the shared sprite setup. A sheet of -1 means the sheet is taken from
        // Game.defaultSheets by kind, and a loop of -1 is passed to setAnimation unchanged.
        int anim = 0;
        int loop = -1;
        int sheet = -1;
        switch (this.kind) {
            default: {
                // Unknown kinds become -1, which makes the shared sprite setup return early.
                this.kind = -1;
            } break;
            case 0: {
                this.params = new int[31];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];

                scaleAttribute(2, data[7]);

                // This runs after scaleAttribute, so it copies whatever that call left in
                // params[2].
                this.params[1] = this.params[2];

                this.params[7] = 17000;
                this.params[8] = this.params[7];
                this.params[19] = data[8];

                // 12800 is 50 << 8 in the fixed-point scale.
                this.timer = 12800;
                this.state = 0;

                this.auxSpriteD = new Animator(Game.resources[57], 0, 0);
                this.auxSpriteD.setAnimation(25, -1);
            } break;
            case 101: {
                this.params = new int[2];

                this.params[0] = data[4];
                this.params[1] = data[6];

                this.flags = data[5];
            } break;
            case 103: {
                this.params = new int[4];

                this.params[0] = data[5];
                this.params[1] = data[6];

                this.params[3] = data[8];
                this.params[2] = data[7];

                this.flags = data[4];
            } break;
            case 104: {
                this.params = new int[17];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[7];

                this.params[3] = data[8];
                this.params[4] = data[8];
                this.params[6] = data[9];
                this.params[7] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[11];
                this.params[10] = data[12];
                this.params[11] = data[13];
                this.params[14] = data[14];
                this.params[15] = data[15];
                this.params[16] = data[16];

                this.flags = data[6];

                // The depth is overridden from params[14] only when params[2] is 27.
                if (this.params[2] == 27) {
                    this.depth = this.params[14];
                }
            } break;
            case 107: {
                this.params = new int[6];

                this.params[0] = data[4];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                // Only this field is shifted to fixed point; the others stay as stored.
                this.params[4] = data[9] << 8;

                this.flags = data[5];
            } break;
            case 108: {
                this.params = new int[6];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];

                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];

                this.flags = data[4];

            } break;
            case 112: {
                this.state = 0;

                this.flags = data[7];
                this.depth = data[8];

                this.params = new int[7];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];

                // Kind 112 is at or above 100, so its four Animators are built here; the shared
                // sprite setup skips it.
                this.sprite = new Animator(Game.resources[22], 0, 0);
                this.sprite.setAnimation(data[4], -1);

                this.overlay = new Animator(Game.resources[22], 0, 0);
                this.shadow = new Animator(Game.resources[22], 0, 0);
                this.auxSpriteD = new Animator(Game.resources[22], 0, 0);
                this.overlay.setAnimation(124, -1);
                this.shadow.setAnimation(125, -1);
                this.auxSpriteD.setAnimation(126, -1);
            } break;
            case 114: {
                this.params = new int[10];

                this.flags = data[7];
                this.depth = data[6];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];

                // screenX and screenY are not assigned anywhere in load, so this uses whatever
                // values they already hold.
                this.sprite = new Animator(Game.resources[22], this.screenX, this.screenY);
                this.sprite.setAnimation(99, -1);
            } break;
            case 113: {
                this.params = new int[4];

                this.flags = data[7];
                this.depth = data[6];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
            } break;
            case 9: {
                this.params = new int[10];

                anim = this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = 0;
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];

                this.flags = data[5];
                this.depth = data[6];

                // Flag 16 is added unless params[7] is 1 or 5. It is ORed in, so the flags from
                // data[5] are kept.
                if ((this.params[7] != 1) && (this.params[7] != 5)) {
                    this.flags |= 16;
                }
            } break;
            case 27: {
                this.params = new int[37];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                // The spawn position is kept in params[3] and params[4], already in fixed point.
                this.params[3] = this.posX;
                this.params[4] = this.posY;

                scaleAttribute(1, data[7]);

                // This copies the value after scaleAttribute(1, ...) has run, so the order of
                // these two lines matters.
                this.params[2] = this.params[1];

                // Each chained assignment seeds a pair of slots with the same record value.
                this.params[9 ] = this.params[10] = data[8];
                this.params[12] = this.params[11] = data[9];
                this.params[13] = this.params[14] = data[10];

                this.params[5] = data[11];
                this.frame = data[12];

                this.params[6] = data[17];
                this.params[7] = data[18];
                this.params[8] = data[19];

                this.params[15] = data[20];
                this.params[16] = data[21];

                this.params[25] = data[22];
                this.params[28] = data[23];

                this.params[17] = data[24];
                this.params[18] = data[25];
                this.params[20] = data[26];

                this.params[29] = data[27];

                // The effect sheet is both kept in params[30] and used for the shared sprite.
                sheet = this.params[30] = Game.effectSheets[data[28]];

                this.params[31] = data[29];

                // params[32] keeps the starting frame from data[12].
                this.params[32] = this.frame;

                this.params[21] = data[30];

                // setState3 runs last so it sees the params that were just filled.
                this.setState3(0);
            } break;
            case 11: {
                this.params = new int[5];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                scaleAttribute(0, data[7]);

                this.params[1] = data[8];
                this.params[3] = data[9];

                setAnimMode(0);
            } break;
            case 12: {
                this.params = new int[9];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                scaleAttribute(0, data[7]);

                // params[0] is not assigned from data in this case, so this copies whatever
                // scaleAttribute(0, ...) left there.
                this.params[1] = this.params[0];
                this.params[2] = data[8];

                setState4(0);
            } break;
            case 2: {
                this.params = new int[21];

                this.params[0] = data[0];
                // params[1] and params[2] keep the position in whole units, while params[3] and
                // params[4] are shifted to fixed point.
                this.params[1] = data[2];
                this.params[2] = data[3];

                this.params[3] = data[4] << 8;
                this.params[4] = data[5] << 8;

                this.params[7] = 178;
                this.params[14] = data[8];
                this.params[20] = data[9];
                this.params[19] = -1;

                // The altitude is taken as stored, without the 8-bit shift used for the position.
                this.timer = data[6];
                this.depth = data[7];

                this.flags |= 2048;
                this.flags |= 8;
                this.state = 0;
            } break;
            case 22: {
                this.params = new int[12];

                this.flags = data[5];
                this.depth = data[6];
                anim = this.params[0] = data[4];

                this.params[1] = data[7];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[5] = data[9];

                this.params[11] = data[10];

                this.state = 0;
            } break;
            case 3: {
                this.params = new int[8];

                this.flags = data[6];
                anim = data[5];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];

                this.depth = data[7];
                // params[0] selects the object sheet, and data[5] is both the animation and
                // params[1].
                sheet = Game.objectSheets[this.params[0]];
            } break;
            // These kinds get no params of their own. They still receive a sprite from
            // Game.defaultSheets, with animation 0, unless they are flying types.
            case 28:
            case 18:
            case 21:
            case 1:
            case 20:
            case 17:
            case 23:
            case 25: {
            } break;
            case 24: {
                this.params = new int[5];

                this.flags = data[5];
                this.depth = data[6];

                anim = this.params[0] = data[4];
                this.params[4] = data[9];
                this.params[1] = Game.lookupSheet(data[7]);
                this.params[2] = data[8];

                this.setState2(0);
            } break;
            case 29: {
                this.params = new int[6];

                this.flags = data[5];
                this.depth = data[6];

                anim = this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[4] = 0;
                this.params[5] = 0;

                // An anim of 0 starts in state 0; any other value starts in state 3.
                if (anim == 0) {
                    this.state = 0;
                } else {
                    this.state = 3;
                }
            } break;
            case 30: {
                anim = data[4];

                this.flags = data[5];
                this.depth = data[6];

                this.params = new int[7];
                this.params[0] = -1;
                this.params[1] = data[7];
                this.params[2] = 0;

                this.state = 0;
            } break;
            case 31: {
                this.params = new int[2];

                this.flags = data[6];
                anim = data[5];

                this.params[0] = data[4];
                this.params[1] = data[5];

                this.depth = data[7];
                sheet = Game.npcSheets[this.params[0]];
            } break;
            case 4: {
                this.params = new int[4];

                this.params[0] = data[4];
                anim = this.params[1] = data[5];
                this.flags = data[6];
                this.depth = data[7];

                this.params[3] = data[10];
                this.frame = data[11];
                this.params[2] = data[12];
                sheet = Game.npcSheets[this.params[0]];

                // On npc sheet 2, animations 5, 6, 7, 9 and 62 play with loop 1. Every other
                // combination keeps the default of -1.
                switch (sheet) {
                    case 2: {
                        switch (anim) {
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 62:
                                loop = 1;
                                break;
                            default: break;
                        }
                    } break;
                    default: break;
                }
            } break;
            case 37: {
                this.params = new int[4];
                anim = data[4];
                this.flags = data[5];
                // setFlags comes after the assignment from data[5], so the record value does not
                // overwrite it.
                this.setFlags(2048 | 4);
                this.depth = data[6];
                // area is not assigned in load, so this passes whatever the field already
                // holds.
                Game.register(this.area);
            } break;
            case 5: {
                this.params = new int[4];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[0] = data[7];
                this.params[1] = data[8];

                // setStompPhase runs after params[0] and params[1] are set.
                setStompPhase(0);
            } break;
            case 26: {
                this.params = new int[1];

                this.params[0] = 100;
            } break;
            case 34: {
                this.params = new int[6];

                anim = this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.flags = data[9];
                this.params[5] = data[10];

                this.depth = data[11];
            } break;
            case 38: {
                this.params = new int[3];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[1] = data[7];
                this.params[2] = data[9];
                sheet = this.params[0] = Game.itemSheets[data[8]];

                this.frame = data[10];
            } break;
            case 36: {
                this.params = new int[11];

                sheet = this.params[0] = Game.npcSheets[data[4]];
                anim = this.params[1] = data[5];
                this.params[2] = data[6];
                this.flags = data[7];
                this.depth = data[8];

                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];

                // Every actor loaded with params[9] equal to 1 adds to the shared targetCount, so
                // loading the same record twice counts it twice.
                if (this.params[9] == 1) {
                    Game.targetCount++;
                }
            } break;
            case 6: {
                this.params = new int[12];

                this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[2] = data[8];

                // params[3] is 0 in alternate mode and 1 otherwise.
                if (Game.isAlternate()) {
                    this.params[3] = 0;
                } else {
                    this.params[3] = 1;
                }

                this.params[8] = 0;
                this.params[11] = 0;
                this.params[7] = 85;

                this.state = 0;

                anim = this.params[0];
                this.depth = data[6];
                this.flags = data[5];
            } break;
            case 33: {
                this.params = new int[5];
                this.flags = data[4];
                this.depth = data[5];
                // These bits are ORed in after data[4] is assigned, so the record's own bits are
                // kept.
                this.flags |= 2048;
                this.flags |= 4;
                this.flags |= 8;
            } break;
            case 102: {
                Location location;
                (location = new Location(this.posX, this.posY)).type = this.ownerId;
                location.count = data[4];
                location.spread = data[5];
                location.offsetX = data[6];
                location.offsetY = data[7];
                location.life = data[8];
                // * and / bind tighter than <<, so this equals data[9] << 8; a data[9] of 3 gives
                // 768.
                location.speed = data[9] * 20 / 20 << 8;

                // pool2 holds 300 entries, so effectCount must be below 300 before each append.
                Actor.pool2[Actor.effectCount++] = location;
            } break;
            case 19: {
                this.params = new int[12];

                anim = this.params[1] = data[5];
                this.params[4] = data[8];
                // An in-range data[4] is mapped through Game.spriteMap; a larger value is used
                // directly as the sheet.
                if (data[4] < Game.spriteMap.length) {
                    sheet = this.params[0] = Game.spriteMap[data[4]];
                } else {
                    sheet = this.params[0] = data[4];
                }

                this.params[6] = this.posX;
                this.params[7] = this.posY;

                this.flags = data[6];
                this.depth = data[7];
            } break;
            case 35: {
                this.flags = data[7];
                this.depth = data[8];

                this.params = new int[9];
                anim = data[4];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[14];
                this.params[8] = 500;
            } break;
            case 10: {
                this.params = new int[14];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[7] = data[10];
                this.params[10] = data[11];
                // A data[12] of 5 gives 5000.
                this.params[11] = data[12] * 1000;
                this.params[12] = 0;
                this.params[13] = data[13];

                this.flags = data[4];

                // Only values 0 and 1 set the state; any other value leaves state as it was.
                if (this.params[5] == 0) {
                    this.state = 0;
                } else if (this.params[5] == 1) {
                    this.state = 3;
                }

                // The sheet and depth are fixed for this kind and do not come from the record.
                sheet = 22;
                this.depth = 100;
            } break;
            case 200: {
                this.depth = data[4];

                // 0x28 is bits 8 and 32, and 0x600 is bits 512 and 1024. Kinds 200 and 202 are at
                // or above 100, so they get no sprite here.
                this.flags |= 0x28;
                this.flags |= 0x600;
            } break;
            case 202: {
                this.depth = data[4];
                this.flags |= 0x28;
            } break;
            case 13: {
                this.params = new int[13];

                this.flags = data[4];
                this.depth = data[5];

                this.params[1] = data[6];
                this.params[2] = data[7];

                this.params[0] = data[8];

                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                this.params[11] = data[14];
                this.params[12] = data[15];

                this.setSpawnerState(0);
            } break;
            case 14: {
                this.params = new int[6];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[0] = data[7];
                this.params[3] = data[8];

                enterPhase(0);
            } break;
            case 32: {
                this.params = new int[4];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[1] = data[7];
                this.params[2] = data[8];
            } break;
            case 39: {
                this.params = new int[12];

                sheet = this.params[0] = Game.npcSheets[data[4]];
                this.flags = data[8];
                this.depth = data[9];
                anim = this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[5] = data[10];
                this.params[6] = data[10];
                this.params[4] = data[11];
                // The frame and params[7] both start at data[12].
                this.frame = this.params[7] = data[12];
                this.params[8] = data[13];
            } break;
            case 111: {
                this.params = new int[8];

                // The flags and params[0] both come from data[4].
                this.flags = this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[7] = data[11];
            } break;
            case 15: {
                this.params = new int[1];

                anim = data[4];
                this.params[0] = anim;
                this.flags = data[5];
                this.depth = data[6];

                this.state = 0;

                // Only actors loaded with anim 0 add to Game.spawnCount.
                if (anim == 0) {
                    ++Game.spawnCount;
                }
            } break;
            case 106: {
                this.params = new int[1];

                this.flags = data[5];
                this.params[0] = data[4];
            } break;
            case 7: {
                this.params = new int[26];

                anim = this.params[1] = data[5];
                sheet = this.params[0] = data[4];
                this.params[3] = -1;
                for (int i = 0; i < 15; i++) {
                    this.params[i + 10] = 0;
                }

                this.depth = 100;
                this.flags = 12;

                // Animation 65 keeps the default loop of -1; every other animation plays with loop
                // 1.
                if (anim == 65) {
                    loop = -1;
                } else {
                    loop = 1;
                }
            } break;
            case 8: {
                this.params = new int[22];

                anim = data[14];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[9] = data[13];
                this.params[10] = 24;
                this.params[11] = 32;
                this.params[12] = 0;
                this.params[13] = 0;
                this.params[14] = 0;
                this.params[16] = 1;
                this.params[7] = 0;
                // params[8] and params[17] both start at data[15].
                this.params[8] = this.params[17] = data[15];

                // This kind starts in state 6, with prevState and offsetX set to -1.
                this.state = 6;
                this.prevState = -1;
                this.offsetX = -1;
                this.flags = data[12];
                this.depth = 20;
                sheet = 29;
            } break;
            case 100: {
                this.flags = data[6];

                this.params = new int[9];
                this.params[0] = data[7];
                this.params[1] = data[4];
                this.params[2] = data[5];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];

                // nextId is static, so every kind-100 actor that loads resets it to 2000 for
                // all actors.
                Actor.nextId = 2000;
            } break;
            case 109: {
                this.params = new int[9];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[8] = data[14];

                this.sprite = new Animator(Game.resources[22], this.screenX, this.screenY);
                this.sprite.setAnimation(anim, -1);
            } break;
            case 110: {
                this.params = new int[12];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[15];
                this.params[10] = data[16];
                this.params[11] = data[17];

                this.flags = data[7];
                // params[9] keeps data[14] while depth is one lower; a data[14] of 10 gives depth
                // 9.
                this.params[9] = this.depth = data[14];
                this.depth--;

                // params[6] selects the setup: 1 uses sheet 22 and starts in state 2, and 0 uses
                // sheet 57. Any other value creates no sprite.
                if (this.params[6] == 1) {
                    this.sprite = new Animator(Game.resources[22], 0, 0);
                    this.sprite.setAnimation(15, -1);
                    this.state = 2;
                }
                if (this.params[6] == 0) {
                    if (this.params[7] == 1) {
                        this.state = 0;
                    } else {
                        this.state = 2;
                    }
                    this.sprite = new Animator(Game.resources[57], 0, 0);
                    this.sprite.setAnimation(0, 1);
                    // An extra Animator is created only when its params slot is not -1.
                    if (this.params[2] != -1) {
                        this.overlay = new Animator(Game.resources[57], 0, 0);
                        this.overlay.setAnimation(0, 1);
                    }
                    if (this.params[3] != -1) {
                        this.shadow = new Animator(Game.resources[57], 0, 0);
                        this.shadow.setAnimation(0, 1);
                    }
                    if (this.params[4] != -1) {
                        this.auxSpriteD = new Animator(Game.resources[57], 0, 0);
                        this.auxSpriteD.setAnimation(0, 1);
                    }
                }
            } break;
        }

        // Any exception in this block is swallowed, so the actor is left without a fully set-up
        // sprite from here.
        try {
            // This skips negative and unknown kinds, kinds of 100 and above, and flying types,
            // which have no shared sprite.
            if ((this.kind < 0) || (this.kind >= 100) || isFlyingType(this.kind)) return;
            if (sheet < 0) {
                // Game.defaultSheets is indexed by kind, so this is reached only for kinds 0 to
                // 99.
                sheet = Game.defaultSheets[this.kind];
            }
            this.sprite = new Animator(Game.resources[sheet], this.screenX, this.screenY);
            this.sprite.setAnimation(anim, loop);

            // The sprite is mirrored exactly when hasLowFlag returns true.
            if (!hasLowFlag()) setFlipped(false);
            else setFlipped(true);
        } catch (Exception exception) {}
    }

}
