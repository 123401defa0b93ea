/*
 * Runs a scrollable grid of map icons from which the player picks a map, either from the boss maps
 * or from the regular ones. Touch input in keyAction moves a target offset (scrollY) and a drawn
 * offset (pageAddY). update applies fling velocity and eases pageAddY toward scrollY, and paint
 * draws the grid shifted by pageAddY. A tap or long press stores the chosen index in the static
 * select, and after a short frame delay selectAction sends message 75 with the map byte. show must
 * run first, since it sets the map count, scroll limit and buttons.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.io.IOException;

import network.Message;

public final class SelectMapDisplay extends CustomMapDisplay {

	/**
	 * Index of the chosen cell in the shown list, or -1 for none; it is static, so every instance
	 * shares it.
	 */
	private static int select = 0;

	private static int itemW = FightWaitDisplay.khungMapIcon.getWidth() + 10;
	private static int itemH = FightWaitDisplay.khungMapIcon.getHeight() + 10;

	/**
	 * Columns per row, fixed when the class loads; for example a width of 480 and itemW of 90 give
	 * 460 / 90 = 5 columns.
	 */
	private static int nRow = (CCanvas.width - 20) / itemW;
	private static int itemAddX = 10;
	private static int itemAddY = 10;

	/**
	 * Left margin that centres the columns; with the numbers above it is (460 - 450) / 2 = 5.
	 */
	private static int khungX = (CCanvas.width - 20 - (nRow * itemW)) / 2;
	private static int khungH = CCanvas.height - getHeight(task1Image) * 2 - getHeight(CustomDisplay.xuImage)
			- 20;
	private int scrollY;
	private boolean dragging;
	private boolean wasMoving;
	private int actionDelay;
	private int scrollVelocity;
	private GameButton chonButton;
	private int holdFrames;
	/**
	 * Set to -1000 once a cell is picked, so a long press that keeps holding cannot select again.
	 */
	private int pressStartY;

	private int springVelocity, springForce;
	private int maxScroll;
	private int lentMap;
	public boolean mapBoss;
	private int nPage;
	private int pageAddY;

	// last pointer Y positions, newest first
	private int[] pointHistory = new int[3];

	@Override
	public final void keyAction() {
		super.keyAction();

		if (CCanvas.isPointPress) {
			if (!dragging && CCanvas.pointY < CCanvas.height - bottomBarHeight) {
				this.pointHistory[0] = CCanvas.pointY;
				pressStartY = CCanvas.pointY;
				this.dragging = true;
				// A touch that stops a running fling is not later treated as a tap.
				wasMoving = scrollVelocity != 0;
			} else {
				if (dragging) {
					holdFrames++;
					if (holdFrames > 5) {
						if (pressStartY == CCanvas.pointY) {
							if (!wasMoving) {
								pressStartY = -1000;
								// beside the last column is no map
								if (CCanvas.pointY > getHeight(task1Image) + 10
										&& CCanvas.pointY < khungH && CCanvas.pointX < khungX + nRow * itemW) {
									// Maps the point to a row-major cell; for example scrollY 0, a
									// point 100 px below the title bar, itemH 90 and pointX -
									// khungX = 200 give row 1 and column 2, so select = 5 * 1 + 2
									// = 7.
									select = nRow * ((scrollY + CCanvas.pointY  - getHeight(task1Image)) / itemH) + (CCanvas.pointX - khungX)
											/ itemW;
								}
							}
						}
					}

					// Movement since the previous frame, not since the press.
					int diffPoint = CCanvas.pointY - this.pointHistory[0];
					if (diffPoint != 0) {
						// dragging clears the selection
						if (select != -1) {
							select = -1;
						}
					}
					for (int k = this.pointHistory.length - 1; k > 0; k--)
						this.pointHistory[k] = this.pointHistory[k - 1];

					this.pointHistory[0] = CCanvas.pointY;
					// scrollY stays clamped while pageAddY may overshoot, which gives the
					// rubber-band look that update then springs back.
					scrollY -= diffPoint;
					if (scrollY < 0)
						scrollY = 0;
					if (scrollY > maxScroll)
						scrollY = maxScroll;
					// half speed when dragged past the edges
					pageAddY -= (pageAddY < 0 || pageAddY > maxScroll) ? diffPoint / 2 : diffPoint;

				}
			}
		}

		if (CCanvas.isPointRelease && dragging) {
			CCanvas.isPointRelease = false;

			// check click
			if (Until.abs(CCanvas.pointY - this.pointHistory[0]) < 20 && Until.abs(CCanvas.pointY - pressStartY) < 20 && !wasMoving) {

				scrollVelocity = 0;
				// Matching the target to the drawn offset keeps the spring from moving the grid
				// under the tap.
				scrollY = pageAddY;
				pressStartY = -1000;
				if (CCanvas.pointY > getHeight(task1Image) + 10
						&& CCanvas.pointY < khungH && CCanvas.pointX < khungX + nRow * itemW) {
					select = nRow * ((scrollY + CCanvas.pointY  - getHeight(task1Image)) / itemH) + (CCanvas.pointX - khungX) / itemW;
				}
				holdFrames = 0;
				// update counts this down and then runs the choose button's action, so the
				// highlight is seen before the map is sent.
				actionDelay = 10;
			} else {
				if (select != -1) {
					if (holdFrames > 5) {
						holdFrames = 0;
						actionDelay = 1;
					}
				} else {
					if (select == -1) {
						// Released while overscrolled: target the nearest edge and let the spring
						// pull back.
						if (pageAddY < 0)
							scrollY = 0;
						else {

							if (pageAddY > maxScroll)
								scrollY = maxScroll;
							else {
								// fling speed from the recent pointer movement
								int v = (CCanvas.pointY - this.pointHistory[0]) + (this.pointHistory[0] - this.pointHistory[1])
										+ (this.pointHistory[1] - this.pointHistory[2]);
								// v equals pointY - pointHistory[2]; a finger moving down 15 px
								// gives thang 20 and velocity -2000, so the list scrolls toward
								// the top.
								int thang = v > 10 ? 20 : v < -10 ? -20 : 0;
								scrollVelocity = -thang * 100;
							}
						}
					}
				}
			}
			dragging = false;
			holdFrames = 0;
			CCanvas.isPointRelease = false;
		}
	}

	@Override
	public final void paint(Graphics g) {

		clearScreen(g);

		drawTitLeBar2(g);

		int mapOffset = 0;
		if (mapBoss) {
			// Boss maps are the last mapBoss.length entries of the MapManage list, so boss indices
			// start at this offset.
			mapOffset = MapManage.numMap - FightWaitDisplay.mapBoss.length;
		}
		if (select != -1 && select < lentMap) {
			CustomFont.font14.drawString(g, (select + 1)+". "+MapManage.nameMap[select + mapOffset], CCanvas.width >> 1, (getHeight(CustomDisplay.task1Image) / 2
					- CustomFont.font14.getHeight() / 2 - CustomFont.font14.getHeight()/4),2);
		} else {
			CustomFont.font14.drawString(g,"CHỌN MAP", CCanvas.width >> 1, (getHeight(CustomDisplay.task1Image) / 2
					- CustomFont.font14.getHeight() / 2 - CustomFont.font14.getHeight()/4),2);
		}

		int ofX = 0;
		int ofY = 0;
		int sy = getHeight(task1Image) + itemAddY;
		g.setClip(0, sy, CCanvas.width, khungH);
		// Shifting by the drawn offset rather than scrollY makes the overshoot and the easing
		// visible.
		g.translate(0, -pageAddY);
		int sx;

		for (int i = 0; i < lentMap; i++) {
			sx = khungX + itemAddX + ofX * itemW;
			sy = getHeight(task1Image) + itemAddY + ofY * itemH;
			if (i == select) {
				g.setColor(0xFF003D66);
				g.fillRect(sx - 5, sy - 5, getWidth(FightWaitDisplay.khungMapIcon) + 10, getHeight(FightWaitDisplay.khungMapIcon) + 10);

			}
			g.setColor(0xFFFFFFFF);
			g.fillRect(sx, sy, getWidth(FightWaitDisplay.khungMapIcon), getHeight(FightWaitDisplay.khungMapIcon));

			if (FightWaitDisplay.mapIcon[i + mapOffset] != null) {
				int xIcon = sx + FightWaitDisplay.khungMapIcon.getWidth() / 2;
				int yIcon = sy + FightWaitDisplay.khungMapIcon.getHeight() / 2;
				g.drawBitmap(FightWaitDisplay.mapIcon[i + mapOffset], xIcon, yIcon, Graphics.VCENTER | Graphics.HCENTER);

				g.drawBitmap(FightWaitDisplay.khungMapIcon, xIcon, yIcon, Graphics.VCENTER | Graphics.HCENTER);
			}
			ofX++;
			if (ofX == nRow) {
				ofY++;
				ofX = 0;
			}
		}

		g.setClip(0, 0, 2000,2000);
		// Resets the clip and the translation so that the bottom bar and the buttons draw in
		// screen coordinates.
		g.translate(-g.getTranslateX(),-g.getTranslateY());

		drawXuLuongX(g, khungInfoX, CCanvas.height - getHeight(transtabImage) - getHeight(xuImage));
		super.paint(g);
	}

	protected final void selectAction() {
		CCanvas.alertCancel(GameString.choosingMap());
		int mapOffset = mapBoss ? MapManage.numMap - FightWaitDisplay.mapBoss.length : 0;
		if (select < lentMap && select >= 0) {

			// The map id is sent as a single byte taken from the full MapManage index.
			byte mapSelect = (byte) (mapOffset + select);
			if (mapSelect!=-1){
				Message msg = new Message((byte) 75);
				try {
					msg.writer().writeByte(mapSelect);
				} catch (IOException e) {
					e.printStackTrace();
				}
				MessageSender.gI().session.sendMessage(msg);
				msg.cleanup();
				CCanvas.alertNoButton(GameString.xincho());
			}
		}
	}

	@Override
	public final void show(CustomDisplay preDisplay) {
		SelectMapDisplay.preDisplay = preDisplay;
		lentMap = mapBoss ? FightWaitDisplay.mapBoss.length : MapManage.numMap
				- FightWaitDisplay.mapBoss.length;
		FightDisplay.camRecMNG = new CamRec();
		select = -1;
		// Rows are lentMap / nRow rounded up; 23 maps in 5 columns give 5 rows.
		nPage = lentMap / nRow;
		if (lentMap % nRow != 0)
			nPage++;
		// With 5 rows, itemH 90, a height of 320 and a scale of 1, this gives 6 * 90 - 320 + 45 =
		// 265.
		maxScroll = (nPage + 1) * itemH - CCanvas.height + (int) (45.0F * CCanvas.screenScale);
		if (maxScroll < 0)
			maxScroll = 0;

		// select is -1 here, so with more than one column select / nRow truncates to 0.
		scrollY = select / nRow * itemH + itemH - CCanvas.height / 2 + navButtonSize;

		if (scrollY > maxScroll)
			scrollY = maxScroll;
		if (scrollY < 0)
			scrollY = 0;

		// select was just cleared: the list is drawn from the new offset at once
		if (select == -1 || select == lentMap - 1 || select == 0) {
			pageAddY = scrollY;
		}

		chonButton = new GameButton(GameString.chon(), new ICommand() {

			@Override
			public void action() {
				CCanvas.selectMapDisplay.selectAction();
			}
		});

		buttons2[0] = new GameButton(backImage, new ICommand() {

			@Override
			public void action() {
				CCanvas.fightWaitDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;

		right = buttons2[0];
		super.show();
	}

	@Override
	public final void update() {
		if (scrollVelocity != 0 && !dragging) {
			// Velocity is kept in hundredths of a pixel per frame; it decays 2000, 1800, 1620 and
			// so on, and stops once below 100.
			scrollY += (scrollVelocity / 100);
			if (scrollY < 0)
				scrollY = 0;
			else if (scrollY > maxScroll)
				scrollY = maxScroll;
			else
				pageAddY = scrollY;

			scrollVelocity = scrollVelocity * 9 / 10;
			if (scrollVelocity < 100 && scrollVelocity > -100) scrollVelocity = 0;
		}

		// ease the displayed offset toward the target scroll position
		if (pageAddY != scrollY && !dragging) {
			// Moves a quarter of the remaining gap per frame: a gap of 40 gives 160, shifting
			// pageAddY by 10.
			springForce = ((scrollY - pageAddY)) << 2;
			springVelocity += springForce;
			pageAddY += springVelocity >> 4;
			// Keeps only the low four bits as a fractional carry for the next frame.
			springVelocity &= 0xf;
		}
		
		if (actionDelay > 0) {
			actionDelay--;
			if (actionDelay == 0) {
				chonButton.command.action();
			}
		}
	}

}
