import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Actor {

	public final void paint(final Graphics g) {
		// Every kind except 110 refreshes its offset first; kind 110 renders its sprites without
		// repositioning them here.
		if (this.kind != 110) {
			this.saveOffset();
		}
		// The exempt actor still gets its offset refreshed above, but draws nothing.
		if (Game.exemptActor == this) {
			return;
		}
		// The first paint after bufferLocked is raised empties the accumulated rectangle and lowers the
		// flag.
		if (Actor.bufferLocked) {
			Actor.tempRect[0] = 0;
			Actor.tempRect[1] = 0;
			Actor.tempRect[2] = 0;
			Actor.tempRect[3] = 0;
			Actor.bufferLocked = false;
		}
		switch (this.kind) {
		case 0: {
			if (Game.player.turning) {
				final PlayerSprite plr = Game.player;
				if (plr.shadowImage == null) {
					// The image is created once, at the size current at that moment; later changes
					// to scoreValue or coinCount do not resize it.
					plr.shadowImage = Image.createImage(plr.scoreValue, plr.coinCount);
				}
				if (PlayerSprite.effectPool == null) {
					PlayerSprite.effectPool = new Animator(Game.images[57], 0, 0);
					PlayerSprite.effectPool.setOffset(0, 0 + 1);
				}
				--PlayerSprite.tickCounter;
				final Graphics gShadow = plr.shadowImage.getGraphics();
				final Graphics gBak = Game.screenGraphics;
				// Helpers that draw through Game.screenGraphics now land in the off-screen image.
				// The original must be restored before the image is copied to the real screen.
				Game.screenGraphics = gShadow;
				// tile range covered by the off-screen image
				int srcX = plr.hitCount / 20;
				int srcY = plr.killCount / 20;
				// Tiles are 20 px and both ends are inclusive, so a partly covered last tile is
				// still drawn. With hitCount 45 and scoreValue 100: srcX 2, srcXend 7, six
				// columns.
				int srcXend = srcX + plr.scoreValue / 20;
				int srcYend = srcY + plr.coinCount / 20;
				int destX = 0;
				int destY = 0;
				for (int i = srcX; i <= srcXend; i++) {
					for (int j = srcY; j <= srcYend; j++) {
						Animator.drawTile(gShadow, 0, i, j, destX, destY);
						destY += 20;
					}
					destY = 0;
					destX += 20;
				}
				// These are coordinates relative to the off-screen image, not the screen. posX
				// keeps 8 fractional bits, so >> 8 gives whole pixels.
				this.screenX = (this.posX >> 8) - plr.hitCount;
				this.screenY = (this.posY >> 8) - plr.killCount;
				this.paint2(gShadow);
				Game.screenGraphics = gBak;
				// Once the slide ends, the image is pinned at deathCount and tickCounter is held
				// at -1, so the decrement above keeps landing on -2 and never runs on.
				if (PlayerSprite.tickCounter < 0) {
					PlayerSprite.effectPool.setPosition(plr.transitionX, plr.deathCount);
					Game.drawImage(plr.shadowImage, plr.transitionX, plr.deathCount, 0);
					PlayerSprite.tickCounter = -1;
				} else {
					// While tickCounter is 0 to 8 the image slides from y 320 up to deathCount
					// over eight steps. With deathCount 80 and tickCounter 4: deltaY 240, finalY =
					// 320 - 240*4/8 = 200; at tickCounter 0 it reaches 80.
					final int deltaY = 320 - plr.deathCount;
					final int finalY = 320 - deltaY * (8 - PlayerSprite.tickCounter) / 8;
					Game.drawImage(plr.shadowImage, plr.transitionX, finalY, 0);
					PlayerSprite.effectPool.setPosition(plr.transitionX, finalY);
				}
				PlayerSprite.effectPool.render();
				break;
			}
			if (this.state != 10 && this.state != 9 && this.canDraw() && Game.screenMode != 2) {
				Game.player.auxSpriteD.setPosition(Game.player.screenX, Game.player.screenY);
				Game.player.auxSpriteD.render();
			}
			this.paint2(g);
			if (this.canDraw() && (Game.player.isBlocking || Game.player.params[8] != Game.player.params[7])) {
				final int lifeLow = this.screenX - 17;
				// This is a 0..5 step rounded with (params[7] - 1) / 5; params[7] must be nonzero.
				// With params[7] 20 and params[8] 10: 5*(10+3)/20 = 3, so lifeCurrent 2 and lifeY
				// 20.
				final int lifeCurrent = 5 - 5 * (Game.player.params[8] + (Game.player.params[7] - 1) / 5) / Game.player.params[7];
				int lifeY = 30 - lifeCurrent * 5;
				// The full and empty ends snap to 0 and 31 instead of the formula's 5 and 30.
				if (lifeCurrent == 5) {
					lifeY = 0;
				}
				if (lifeCurrent == 0) {
					lifeY = 31;
				}
				final TextRenderer lifeBar = Game.images[27];
				lifeBar.drawElement(g, 64, 0, this.screenX, this.screenY, 0);
				// Only a band of the second element is drawn; the full 240x320 clip is restored
				// right after so later drawing is not cut.
				Game.applyClip(lifeLow, 0, lifeY, 320);
				lifeBar.drawElement(g, 64 + 1, 0, this.screenX, this.screenY, 0);
				Game.applyClip(0, 0, 240, 320);
			}
			break;
		}
		case 3:
		case 15:
		case 29:
		case 32: {
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		case 2: {
			if (this.params[0] == 19 || this.params[0] == 20) {
				return;
			}
			if (this.overlay != null && this.state == 1) {
				if (this.params[0] == 18 || this.params[0] == 8) {
					// Bit 0 of layer is set for angles strictly between 90 and 270 degrees and
					// cleared otherwise.
					if (this.params[14] > AngleConstants.angle90 && this.params[14] < AngleConstants.angle270) {
						this.overlay.layer |= 0x1;
					} else {
						this.overlay.layer &= 0xFFFFFFFE;
					}
					this.overlay.setPosition(this.screenX, this.screenY);
					this.overlay.render();
				} else {
					final int ac2 = this.params[0];
					final Graphics g2 = g;
					final Actor self2 = this;
					// The aim line is drawn only while in view and only after posX or posY differs
					// from params[5] / params[6].
					if (Game.inView(self2.posX, self2.posY, Game.activeArea) && (self2.params[5] != self2.posX || self2.params[6] != self2.posY)) {
						final int a = ac2;
						final Graphics g3 = g2;
						final Actor self3 = self2;
						if (self3.overlay != null) {
							if (a == 24) {
								self3.saveOffset();
								final int dstX0 = self3.screenX + Game.scaleValue(30 * 4 * Game.cosOf(self3.params[14]));
								final int dstY0 = self3.screenY + Game.scaleValue(30 * 4 * Game.sinOf(self3.params[14]));
								Game.drawEffect(g3, 4, self3.screenX, self3.screenY, dstX0, dstY0, 16711680, 255 - 64, 255 - 64);
							} else if (a != 4 && a != 9 && a != 14) {
								self3.saveOffset();
								final int dstX0 = self3.screenX + Game.scaleValue(10 * 4 * Game.cosOf(self3.params[14]));
								final int dstY0 = self3.screenY + Game.scaleValue(10 * 4 * Game.sinOf(self3.params[14]));
								Game.setColor(255, 204, 0);
								Game.drawLine(self3.screenX, self3.screenY, dstX0, dstY0);
							}
						}
						if (Game.showBounds) {
							final int x0 = Game.toScreenX(self2.params[8]);
							final int y0 = Game.toScreenY(self2.params[9]);
							final int x2 = Game.toScreenX(self2.params[10]);
							final int y2 = Game.toScreenY(self2.params[11]);
							Game.setPaintColor(16711680);
							Game.drawLine(x0, y0, x2, y2);
						}
					}
				}
			}
			if (this.sprite != null && (this.state == 3 || this.state == 4)) {
				this.sprite.setPosition(this.screenX, this.screenY);
				this.sprite.render();
			}
			break;
		}
		case 5: {
			this.applyLayer(this.overlay, this.sprite.layer);
			this.flushState();
			break;
		}
		case 4: {
			this.drawStatusIcon(g);
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.getFrameSet().setPose(this.params[2]);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		case 6: {
			if (this.state == 1) {
				this.applyLayer(this.overlay, 0);
				this.applyLayer(this.shadow, this.sprite.layer);
			}
			this.sprite.getFrameSet().setPose(-1);
			if (Game.isCutscene() && this.params[1] == 1) {
				this.sprite.getFrameSet().setPose(0);
			}
			this.applyLayer(this.sprite, this.sprite.layer);
			final Actor self4 = this;
			if (this.partner != null) {
				final int dispX = self4.screenX - 10;
				final int dispY = self4.screenY - 20;
				final int value = self4.partner.getOffset();
				// The bar is 20 px wide and partner.params[2] must be nonzero. With value 2 of 100
				// the width rounds to 0, so any positive value is widened to 2 px to stay visible.
				int length = value * 20 / self4.partner.params[2];
				if (length == 0 && value > 0) {
					length = 0 + 2;
				}
				Game.setPaintColor(16711680);
				Game.fillRect(dispX, dispY, length, 3);
				Game.setPaintColor(0);
				Game.drawRect(dispX, dispY, 20, 3);
			}
			if (this.state == 2) {
				if (Game.player.carried != null && Game.player.carried == this && this.overlay != null) {
					this.overlay.setPosition(Game.toScreenX(this.params[5]), Game.toScreenY(this.params[6]));
					this.overlay.render();
				}
				break;
			}
			if (this.state == 10 && this.overlay != null) {
				this.overlay.setPosition(Game.toScreenX(this.params[5]), Game.toScreenY(this.params[6]));
				this.overlay.render();
			}
			break;
		}
		case 8: {
			this.drawStatusIcon(g);
			if (this.params[1] > 0 && this.params[1] != 100) {
				this.sprite.setAnimFrame(this.params[1]);
			}
			if (this.params[2] == 0) {
				this.sprite.getFrameSet().setPose(0);
			}
			// While params[13] is 1, params[14] rises by 20 per paint up to 100; otherwise it
			// falls by 40 to 0. That is five paints to full and three to empty (100, 60, 20, 0).
			if (this.params[13] == 1) {
				final int[] params = this.params;
				final int n = 14;
				params[n] += 20;
				if (this.params[14] >= 100) {
					this.params[14] = 100;
				}
			} else if (this.params[14] > 0) {
				final int[] params2 = this.params;
				final int n2 = 14;
				params2[n2] -= 40;
				if (this.params[14] < 0) {
					this.params[14] = 0;
				}
			}
			// At 0 the bar is not drawn and flushState runs instead.
			if (this.params[14] > 0) {
				Game.drawBar(g, this, Game.barImage, 1711276032, Game.barX, Game.barY, Game.barHeight, this.params[14]);
			} else {
				this.flushState();
			}
			this.sprite.setAnimFrame(-1);
			this.sprite.subSprite.setPose(-1);
			if (this.params[0] == 0 && this.isPassable(this.getFrameIndex())) {
				if (this.overlay == null) {
					this.overlay = new Animator(Game.images[22], this.screenX, this.screenY);
				}
				this.overlay.setPosition(this.screenX, this.screenY);
				this.overlay.setOffset(119, -1);
				this.overlay.render();
				this.overlay.setOffset(120, -1);
				final int lifeBarW = this.overlay.getFrameSet().widthOf(this.overlay.getFrameSet().frameIndex(120, 0));
				// The clip width scales with params[8] / params[17], so params[17] must be
				// nonzero. With a 40 px frame and 30 of 60: 20 px.
				Game.applyClip(this.screenX - (lifeBarW >> 1), this.screenY - 100, lifeBarW * this.params[8] / this.params[17], 200);
				this.overlay.render();
				Game.applyClip(0, 0, 240, 320);
			}
			break;
		}
		case 7: {
			final Actor self = this;
			switch (this.params[0]) {
			case 2: {
				if ((this.params[1] >= 24 && this.params[1] <= 27) || this.params[1] == 0) {
					this.applyLayer(this.overlay, this.overlay.layer);
				}
				if (this.params[1] >= 31 && this.params[1] <= 38) {
					for (int _i = 0; _i < 5; ++_i) {
						final int _index = _i * 3;
						if (this.params[_index + 10] != 0) {
							this.sprite.getFrameSet().drawElement(g, this.params[_index + 10], 0, Game.toScreenX(this.params[_index + 10 + 1]), Game.toScreenY(this.params[_index + 10 + 2]), 0);
						}
					}
					break;
				}
				// Type 47 is removed once its bounds no longer overlap the active area.
				if (this.params[1] == 47) {
					self.integrate();
					if (Game.boundsOverlap(this.bounds, Game.activeArea)) {
						break;
					}
				} else {
					// Type 48 is removed when it has no partner or when the partner check below
					// does not hold.
					if (this.params[1] != 48) {
						break;
					}
					self.integrate();
					if (self.partner != null && ((self.partner.flags &= 32768) == 0 && (self.partner.kind != 2 || self.partner.state != 2))) {
						break;
					}
				}
				self.markRemoved();
				break;
			}
			default:
				break;
			}
			// For type 29, selectable is lowered while the frame and bar are set up, then raised
			// again below.
			if (this == Game.player.effectSprite) {
				if (this.params[0] == 29) {
					if (Game.player.isBlinking()) {
						self.setSelectable(false);
						self.frame = 4;
					} else {
						self.setSelectable(false);
						self.frame = 0;
					}
				}
				if (Game.player.fadeAmount > 0) {
					Game.drawBar(g, this, Game.barImage, 1711276032, Game.barX, Game.barY, Game.barHeight, Game.player.fadeAmount);
				} else if (!Game.player.isInPauseMode()) {
					this.flushState();
				}
				if (this == Game.player.effectSprite && this.params[0] == 29) {
					if (Game.player.isBlinking()) {
						this.setSelectable(true);
						break;
					}
					if (Game.player.isFlickering() && !Game.player.isInPauseMode()) {
						this.setSelectable(true);
					}
				}
				break;
			}
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			this.sprite.setAnimFrame(-1);
			break;
		}
		case 9: {
			if (this.params[7] == 2) {
				this.screenX = Game.toScreenX(Game.player.posX);
				this.screenY = Game.toScreenY(Game.player.posY);
			} else if (this.params[7] == 4) {
				this.screenX = Game.toScreenX(this.posX);
				// When off-screen, x is pulled back to 30 px inside the 240 px screen: 30 on the
				// left, 210 on the right.
				if (this.screenX < 0) {
					this.screenX = 30;
				} else if (this.screenX > 240) {
					this.screenX = 240 - 30;
				}
				this.screenY = Game.toScreenY(this.posY);
			} else {
				this.saveOffset();
			}
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			if (this.overlay != null) {
				this.overlay.render();
			}
			if (this.getFrameIndex() == 52) {
			}
			break;
		}
		case 112: {
			if (Game.inView(Game.player.posX, Game.player.posY, this.bounds) && this.state == 0 && Game.player.state == 12) {
				// params[5] and params[6] are whole units, shifted up by 8 bits to match the
				// fixed-point positions toScreenX and toScreenY take.
				final int dispX = Game.toScreenX(this.params[5] << 8);
				final int dispY = Game.toScreenY(this.params[6] << 8);
				this.overlay.setPosition(dispX, dispY);
				this.shadow.setPosition(dispX, dispY);
				this.auxSpriteD.setPosition(dispX, dispY);
				this.overlay.render();
				this.shadow.render();
				this.auxSpriteD.render();
			}
			break;
		}
		case 114: {
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		case 19: {
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		case 10: {
			// The sprite is pinned to a screen side, at x 220 or 20, and halfway down the 320 px
			// height.
			if (this.params[6] > 0 && this.params[5] == 1 && this.params[9] == 1) {
				if (this.params[7] == 0) {
					this.screenX = 220;
				} else if (this.params[7] == 1) {
					this.screenX = 20;
				}
				this.screenY = 160;
				this.sprite.getFrameSet().setFrame(this.frame);
				this.sprite.setPosition(this.screenX, this.screenY);
				this.sprite.render();
			}
			break;
		}
		case 11: {
			this.drawStatusIcon(g);
			this.applyLayer(this.sprite, this.sprite.layer);
			this.applyLayer(this.overlay, this.sprite.layer);
			break;
		}
		case 14: {
			this.drawStatusIcon(g);
			this.sprite.getFrameSet().setPose(this.params[3]);
			this.applyLayer(this.sprite, this.sprite.layer);
			break;
		}
		case 22: {
			this.drawStatusIcon(g);
			this.applyLayer(this.sprite, this.sprite.layer);
			if (this.overlay != null) {
				final int targX = Game.toScreenX(Game.player.lastTargetX);
				final int targY = Game.toScreenY(Game.player.lastTargetY);
				applyRegion(this.overlay, targX, targY, this.sprite.layer);
			}
			final Animator baseAnim;
			if ((baseAnim = this.shadow) != null) {
				int x0 = 0;
				int y0 = 0;
				// angleTable doubles as the output of computeBounds; its first two entries are
				// read only when that call returned non-null.
				if (this.computeBounds() != null) {
					x0 = Actor.angleTable[0];
					y0 = Actor.angleTable[1];
				}
				baseAnim.setPosition(this.screenX + x0, this.screenY + y0);
				baseAnim.render();
			}
			if (!this.isVisible()) {
				break;
			}
			if (Game.isPreparingAttack) {
				break;
			}
			int drainX = 0;
			int drainY = 0;
			if (this.computeBounds() != null) {
				drainX = Actor.angleTable[0];
				drainY = Actor.angleTable[1];
			}
			final int _ch = 23;
			// The gauge is 23 px tall and is clipped from clipY down; params[2] must be nonzero.
			// With params[1] 3 of 6: 3 <= 3, so clipY = base + (23 - 11) = base + 12. With 4 of 6:
			// clipY = base - 15.
			int clipY = this.screenY + drainY - this.params[1] * _ch / this.params[2];
			if (this.params[1] <= this.params[2] / 2) {
				clipY = this.screenY + drainY + (_ch - this.params[1] * _ch / this.params[2]);
			}
			Game.applyClip(0, clipY, 240, 320);
			Game.images[57].drawElement(g, 26, 0, this.screenX + drainX, this.screenY + drainY, 0);
			Game.applyClip(0, 0, 240, 320);
			break;
		}
		case 24: {
			if (!Game.player.isInPauseMode() && this.params[4] != 1) {
				break;
			}
			this.applyLayer(this.sprite, this.sprite.layer);
			break;
		}
		case 26: {
			final Graphics g4 = g;
			final Actor self5 = this;
			this.drawStatusIcon(g4);
			if (self5.params[0] > 0 && self5.params[0] != 100) {
				self5.sprite.setAnimFrame(self5.params[0]);
			} else {
				self5.applyLayer(self5.overlay, self5.sprite.layer);
			}
			if (self5.isHalted()) {
				self5.applyDrag();
			}
			this.flushState();
			final Actor self6 = this;
			if (self6.sprite != null) {
				self6.sprite.setAnimFrame(-1);
			}
			break;
		}
		case 27: {
			final Graphics g5 = g;
			final Actor _self = this;
			_self.drawStatusIcon(g5);
			_self.applyLayer(_self.overlay, _self.sprite.layer);
			_self.sprite.getFrameSet().setPose(_self.params[31]);
			if (_self.isSpecialPose()) {
				if (Game.paused) {
					_self.setSelectable(false);
				}
			} else {
				_self.setSelectable(true);
			}
			if (Game.player.isInPauseMode()) {
				_self.setSelectable(false);
			}
			if (_self.isHalted()) {
				_self.applyDrag();
			}
			final int animFrame = _self.params[5];
			final Actor self7 = this;
			if (self7.sprite != null && animFrame > 0 && animFrame != 100) {
				self7.sprite.setAnimFrame(animFrame);
			}
			_self.applyLayer(_self.sprite, _self.sprite.layer);
			if (Game.showPaths) {
				break;
			}
			break;
		}
		case 100: {
			this.setKind(100);
			if (this.isVisible()) {
				if (this.params[0] == 6) {
					final Graphics g6 = g;
					// countdown is shown as MM:SS:CC, with centiseconds from countdown / 10 % 100.
					// For example, 75230 shows as 01:15:23. Minutes of 100 or more print with
					// three digits.
					if (Actor.countdown <= 0) {
						Actor.countdown = 0;
						break;
					}
					Game.fonts[4].setFrame(0);
					final int second = Actor.countdown / 1000;
					String minString;
					final int minutes = second / 60;
					if (minutes <= 0) {
						minString = "00:";
					} else if (minutes < 10) {
						minString = "0" + Integer.toString(minutes) + ":";
					} else {
						minString = Integer.toString(minutes) + ":";
					}
					String secString;
					final int seconds = second % 60;
					if (seconds <= 0) {
						secString = minString + "00:";
					} else if (seconds < 10) {
						secString = minString + "0" + Integer.toString(seconds) + ":";
					} else {
						secString = minString + Integer.toString(seconds) + ":";
					}
					String mSecString;
					final int mSeconds = Actor.countdown / 10 % 100;
					if (mSeconds <= 0) {
						mSecString = secString + "00";
					} else if (mSeconds < 10) {
						mSecString = secString + "0" + Integer.toString(mSeconds);
					} else {
						mSecString = secString + Integer.toString(mSeconds);
					}
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g6, 86, 0, 90, 15);
					// While the player is held, the timer is drawn 5 px lower.
					if (Game.player != null && Game.player.isBeingHeld()) {
						Game.fonts[4].drawText(g6, mSecString, 90, 90 + 5, 20);
						break;
					}
					Game.fonts[4].drawText(g6, mSecString, 90, 0, 20);
					break;
				}
				if (this.params[0] == 22) {
					Game.resetGame();
				}
			}
			break;
		}
		case 202: {
			Animator.fillScreen(Game.screenGraphics, 1 * 2);
			break;
		}
		case 30: {
			this.sprite.setStartFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		case 12: {
			final Graphics g7 = g;
			final Actor _self2 = this;
			_self2.drawStatusIcon(g7);
			if (_self2.params[8] == 1) {
				_self2.setSelectable(false);
				_self2.frame = 2;
			}
			_self2.applyLayer(_self2.sprite, _self2.sprite.layer);
			if (_self2.params[8] == 1) {
				_self2.setSelectable(true);
				_self2.params[8] = 0;
				_self2.frame = 0;
			}
			_self2.applyLayer(_self2.overlay, _self2.sprite.layer);
			final Actor self8 = this;
			if (self8.state != 7 && self8.params[5] != 1) {
				final int percentDispX = self8.screenX - 10;
				final int percentDispY = self8.screenY;
				Game.setPaintColor(16711680);
				// The 20 px red bar scales with params[0] / params[1]; params[1] must be nonzero.
				Game.fillRect(percentDispX, percentDispY, 20 * self8.params[0] / self8.params[1], 3);
				Game.setPaintColor(0);
				Game.drawRect(percentDispX, percentDispY, 20, 3);
			}
			final Actor self9 = this;
			// The 30 px green bar is hidden both at 0 and at Capacity.maxValue.
			if (!self9.isBusy() && self9.params[4] != 0 && self9.params[4] != Capacity.maxValue) {
				final int percentDispX = self9.screenX - 15;
				final int percentDispY = self9.screenY;
				Game.setPaintColor(65280);
				Game.fillRect(percentDispX, percentDispY, 30 * self9.params[4] / Capacity.maxValue, 4);
				Game.setPaintColor(0);
				Game.drawRect(percentDispX, percentDispY, 30, 4);
			}
			if (this.state == 7) {
				final int px = this.screenX;
				final int py = this.screenY - 20;
				applyRegion(this.shadow, px, py, 0);
			}
			break;
		}
		case 104: {
			if (this.params[2] == 27) {
				if (this.isVisible()) {
					Actor.globalFlag = true;
				} else {
					Actor.globalFlag = false;
				}
			}
			break;
		}
		case 38: {
			this.drawStatusIcon(g);
			if (Game.paused) {
				this.setSelectable(false);
			}
			this.flushState();
			break;
		}
		case 33: {
			if (!Game.player.isInPauseMode()) {
				break;
			}
			if (this.params[0] != 0) {
				break;
			}
			Game.setAlphaColor(this.params[2]);
			Game.drawShadow(g, this.screenX, this.screenY, this.params[3], this.params[4]);
			break;
		}
		case 34: {
			final Graphics g2 = g;
			final Actor self2 = this;
			if (!Game.isCutscene()) {
				self2.flushState();
			}
			final TextRenderer fontText = Game.fonts[3];
			fontText.setFrame(0);
			if (!Game.isCutscene()) {
				fontText.setText(Game.getText(282) + "\n" + Game.getText(280) + "\n" + Game.getText(281));
			}
			final int h = fontText.getHeight();
			final int frame = self2.getFrameIndex();
			switch (frame) {
			case 59: {
				final Actor self = self2;
				if (Game.isCutscene()) {
					break;
				}
				Game.setAlphaColor(2130706432);
				Game.drawShadow(g2, self.screenX - (TextRenderer.getMaxWidth() >> 1) - 10, self.screenY - 48 - 10, TextRenderer.getMaxWidth() - -20, 44);
				// lastKey 16 swaps which of the two texts sits on the upper line.
				if (Game.lastKey == 16) {
					fontText.drawText(g2, Game.getText(281), self.screenX, self.screenY - 25 - h, 33);
					fontText.drawText(g2, Game.getText(280), self.screenX, self.screenY - 25, 33);
					break;
				}
				fontText.drawText(g2, Game.getText(280), self.screenX, self.screenY - 25 - h, 33);
				fontText.drawText(g2, Game.getText(281), self.screenX, self.screenY - 25, 33);
				break;
			}
			case 58: {
				final Actor self3 = self2;
				final int dstX = self3.screenX;
				final int dstY = self3.screenY - 25 - h;
				if (Game.isCutscene()) {
					final Graphics g3 = g2;
					final TextRenderer textTalk = Game.fonts[4];
					textTalk.setFrame(4);
					textTalk.setText(Game.getText(282));
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g3, 20, 0, TextRenderer.getMaxWidth() + 4, 20);
					// The text blinks: it is visible on two frames out of every four.
					if (Game.frameCounter % 4 >= 2) {
						textTalk.drawText(g3, Game.getText(282), 22, 2, 20);
					}
					break;
				}
				if (Game.frameCounter % 4 >= 2) {
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g2, self3.screenX - (TextRenderer.getMaxWidth() >> 1) - 10, self3.screenY - 48, TextRenderer.getMaxWidth() - -20, 24);
					fontText.drawText(g2, Game.getText(282), dstX, dstY + h / 2, 33);
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 35: {
			Game.applyClip(0, 0, 240, 320);
			final Actor self = this;
			switch (self.state) {
			case 2:
			case 3: {
				if (self.params[2] != 1 && self.params[2] != 100) {
					// blinking text box
					if (Game.frameCounter % 2 == 0) {
						final TextRenderer font = Game.fonts[self.params[7]];
						final int wrapWidth = self.params[0] - 17;
						final short[] lines = font.wrap(self.getLabel(), wrapWidth, 0);
						font.setFrame(0);
						final int boxHeight = computeSpacing(font, lines[0]);
						self.renderAt(self.screenX, self.screenY, self.params[0], boxHeight);
					}
					break;
				}
				self.getBounds(Game.scratch);
				int boxWidth = 184;
				if (self.params[2] == 100) {
					boxWidth = 220;
				}
				// The box is filled only on even frames, matching the blinking box above.
				if (Game.frameCounter % 2 == 0) {
					final TextRenderer font = Game.fonts[self.params[7]];
					final short lineCount = font.wrap(self.getLabel(), boxWidth, 0)[0];
					final int boxHeight = computeSpacing(font, lineCount);
					Game.setPaintColor(16777215);
					if (self.params[2] == 100) {
						// For style 100 the box is centred on scratch[0]; otherwise scratch[0] is
						// its left edge.
						Game.fillRect(Game.scratch[0] - boxWidth / 2, Game.scratch[1], boxWidth, boxHeight);
					} else {
						Game.fillRect(Game.scratch[0], Game.scratch[1], boxWidth, boxHeight);
					}
				}
				break;
			}
			case 4: {
				if (self.params[2] == 0) {
					final TextRenderer font = Game.fonts[self.params[7]];
					font.setFrame(0);
					final int wrapWidth = self.params[0] - 17;
					final short[] lines = font.wrap(self.getLabel(), wrapWidth, 0);
					final int boxHeight = computeSpacing(font, lines[0]);
					self.renderAt(self.screenX, self.screenY, self.params[0], boxHeight);
					font.drawLines(Game.screenGraphics, self.getLabel(), lines, self.screenX + 17, self.screenY + 2, 0, -1, 20);
					break;
				}
				if (self.params[2] == 2) {
					self.getBounds(Game.scratch);
					final TextRenderer font = Game.fonts[self.params[7]];
					final short[] lines = font.wrap(self.getLabel(), self.params[0], 0);
					font.setFrame(0);
					self.renderAt(Game.scratch[0], Game.scratch[1], self.params[0], -1);
					font.drawLines(Game.screenGraphics, self.getLabel(), lines, Game.scratch[2], Game.scratch[3], 0, -1, 20);
					break;
				}
				if (self.params[2] != 2 && self.params[2] != 100 && self.params[2] != 1) {
					break;
				}
				int boxWidth = 184;
				int anchor = 20;
				// Style 100 uses the wider 220 px box, a shaded background and anchor 17 instead
				// of 20.
				if (self.params[2] == 100) {
					boxWidth = 220;
					anchor = 17;
				}
				self.getBounds(Game.scratch);
				final TextRenderer font = Game.fonts[self.params[7]];
				font.setFrame(6);
				final short[] lines = font.wrap(self.getLabel(), boxWidth, 0);
				final int boxHeight = computeSpacing(font, lines[0]);
				if (self.params[2] == 2) {
					self.renderAt(Game.scratch[0], Game.scratch[1], boxWidth, boxHeight);
				}
				if (self.params[2] == 100) {
					Game.setAlphaColor(2130706432);
					Game.drawShadow(Game.screenGraphics, Game.scratch[0] - boxWidth / 2, Game.scratch[1], boxWidth, boxHeight);
				}
				font.drawLines(Game.screenGraphics, self.getLabel(), lines, Game.scratch[2], Game.scratch[3], 0, -1, anchor);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 36: {
			final Actor self = this;
			this.sprite.setPosition(self.screenX, self.screenY);
			self.sprite.render();
			break;
		}
		case 37: {
			this.drawSelection();
			break;
		}
		case 109: {
			this.sprite.getFrameSet().setFrame(this.frame);
			if (this.params[6] == 3) {
				this.sprite.setPosition(Game.toScreenX(Game.player.posX), Game.toScreenY(Game.player.posY));
			} else {
				this.sprite.setPosition(this.screenX, this.screenY);
			}
			this.sprite.render();
			break;
		}
		case 110: {
			if (Game.hudVisible && this.state != 2) {
				Actor linked;
				if (this.state == 1 && this.params[5] != -1 && (linked = Game.actorAt(this.params[5])) != null && linked.state == 1) {
					Game.drawLine2(Game.screenGraphics, this.screenX, this.screenY - 30, linked.screenX, linked.screenY - 30, -2130771968);
				}
				this.sprite.render();
				if (this.params[6] == 0 && this.state != 4 && this.state != 3) {
					if (this.overlay != null) {
						this.overlay.render();
					}
					if (this.shadow != null) {
						this.shadow.render();
					}
					if (this.auxSpriteD != null) {
						this.auxSpriteD.render();
					}
				}
			}
			break;
		}
		case 39: {
			final Actor self = this;
			self.sprite.setStartFrame(self.frame);
			self.sprite.setPosition(self.screenX + self.params[9], self.screenY + self.params[10]);
			self.sprite.render();
			break;
		}
		case 31: {
			this.sprite.getFrameSet().setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.render();
			break;
		}
		default:
			break;
		}
		final Actor self10 = this;
		// These kinds record a dirty rectangle and get the overlapping actors that belong in front
		// redrawn over them.
		if (self10.kind == 0 || self10.kind == 27 || self10.kind == 11 || self10.kind == 1 || self10.kind == 22 || self10.kind == 26 || self10.kind == 38
				|| self10.kind == 39 && self10.params[0] == 48 && (self10.getFrameIndex() == 5 || self10.getFrameIndex() == 6)
				|| self10.kind == 4 && (Game.actorTypes[self10.params[0]] == 9 || Game.actorTypes[self10.params[0]] == 16 || Game.actorTypes[self10.params[0]] == 32
						|| Game.actorTypes[self10.params[0]] == 55 && (self10.getFrameIndex() == 20 || self10.getFrameIndex() == 21 || self10.getFrameIndex() == 70))
				|| self10.kind == 7 && self10.params[0] == 32) {
			final Actor self11 = self10;
			self10.updateBounds(3);
			int[] bn = self11.bounds;
			if (Actor.bufferLocked) {
				// While bufferLocked, the union keeps growing in tempRect, and bn now refers to that union
				// rather than to this actor's own bounds.
				bn = Actor.tempRect = Game.unionBounds(Actor.tempRect, self11.bounds);
			}
			if (Actor.bufferLocked && self11.kind == 0) {
				if (Game.player.fadeAmount > 0 && Game.popup == null) {
					final Animator sub = Game.player.shadow;
					transformRect(sub.getFrameSet(), Game.scratch, sub.frameWidth(), sub.frameHeight(), self11.posX, self11.posY, 0);
					Actor.tempRect = Game.unionBounds(Actor.tempRect, Game.scratch);
				}
				if (self11.state != 10 && self11.state != 9) {
					final Animator sub = Game.player.auxSpriteD;
					transformRect(sub.getFrameSet(), Game.scratch, sub.frameWidth(), sub.frameHeight(), self11.posX, self11.posY, 0);
					Actor.tempRect = Game.unionBounds(Actor.tempRect, Game.scratch);
				}
				if (Game.player.isBlocking || Game.player.params[8] != Game.player.params[7]) {
					final TextRenderer bar = Game.images[27];
					transformRect(bar, Game.scratch, 64, 0, self11.posX, self11.posY, 0);
					Actor.tempRect = Game.unionBounds(Actor.tempRect, Game.scratch);
				}
			}
			final int[] b2 = bn;
			final Actor c = self11;
			// At most 20 rectangles are copied, and only for kinds -10..49. rectCount is not reset
			// in this method, so further entries are dropped once it reaches 20. Values are
			// copied, so later bounds changes leave the cache untouched.
			if (!Game.isLoading() && c.getKind() >= -10 && c.getKind() < 50 && Actor.rectCount < 20) {
				Actor.rectTable[Actor.rectCount][0] = b2[0];
				Actor.rectTable[Actor.rectCount][1] = b2[1];
				Actor.rectTable[Actor.rectCount][2] = b2[2];
				Actor.rectTable[Actor.rectCount][3] = b2[3];
				++Actor.rectCount;
			}

			// redraw overlapping actors that must appear in front of this one
			for (int i = 0; i < Actor.shortCount; ++i) {
				final Actor other;
				// Only the first shortCount entries of shortBuffer are indices into Game.actors; only
				// actors with flag 0x100 take part.
				if (((other = Game.actors[Actor.shortBuffer[i]]).flags & 0x100) == 0x0) {
					continue;
				}
				if (isBefore(self11, other)) {
					continue;
				}
				// Flag 1024 must match on both actors: a flagged actor is redrawn only over other
				// flagged actors, and an unflagged one only over unflagged ones.
				if ((!self11.hasFlag(1024) || !other.hasFlag(1024)) && (self11.hasFlag(1024) || other.hasFlag(1024))) {
					continue;
				}
				other.updateBounds(3);
				final Graphics g8 = Game.screenGraphics;
				final int[] bn2 = other.bounds;
				final int[] b3 = bn;
				final Graphics g9 = g8;
				// The clip is the union of both bounding boxes in screen space. An empty or
				// inverted union skips the redraw entirely.
				final int left = Game.toScreenX(Game.minOf(b3[0], bn2[0]));
				final int top = Game.toScreenY(Game.minOf(b3[1], bn2[1]));
				final int right = Game.toScreenX(Game.maxOf(b3[2], bn2[2]));
				final int bottom = Game.toScreenY(Game.maxOf(b3[3], bn2[3]));
				final int width = right - left;
				final int height = bottom - top;
				int clippingFlagTmp;
				if (width > 0 && height > 0) {
					g9.setClip(left, top, width, height);
					clippingFlagTmp = 1;
				} else {
					clippingFlagTmp = 0;
				}
				if (clippingFlagTmp == 0) {
					continue;
				}
				final Actor b4 = other;
				other.saveOffset();
				b4.sprite.getFrameSet().setFrame(b4.frame);
				b4.sprite.setPosition(b4.screenX, b4.screenY);
				b4.sprite.render();
				// The full-screen clip is reset after each redraw so the next actor, or later
				// drawing, is not confined to this union.
				Game.resetClip(Game.screenGraphics, 0, 0, 240, 320);
			}
		}
		// The motion overlay is drawn only in scene 17.
		if (this.motion != null && Game.sceneId == 17) {
			this.motion.draw();
		}
		if (Game.showPaths) {
			this.drawPath();
		}
	}
}
