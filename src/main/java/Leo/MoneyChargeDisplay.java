/*
 * Shows a scrollable list of top-up offers and runs the one the user picks. The static block sets
 * the list frame's geometry once, at class load, from the screen size and font, so both must be
 * ready before the class is first used. setEntrys must run before show, paint or any touch
 * handling, because they all read the list it stores. keyAction turns touches into drags, flings
 * or a picked row. update counts down the pick's delay and then calls selectAction, and update2
 * eases the drawn scroll position toward its target every frame. selectAction opens a web page,
 * collects a card serial and code to send, or sends a charge request, depending on the row's
 * action string.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import network.Message;

public final class MoneyChargeDisplay extends CustomMapDisplay {
	/**
	 * Vertical pitch between rows, used both to lay rows out in paint and to map a touch Y back to
	 * a row index.
	 */
	private static int itemH;
	
	/**
	 * Height of the highlight bar behind the selected row.
	 */
	private static int itemH2;
	
	private static int khungX, khungY, khungW, khungH;
	
	/**
	 * Index of the highlighted row, or -1 when none is picked.
	 */
	public int select;
	
	private ArrayList<MoneyChargeEntry> entrys;
	
	private GameButton selectBtn;
	
	/**
	 * Row 0 holds each built-in row's code and row 1 its display text, paired by index.
	 */
	private static String[][] txtNap;
	
	// cac bien xu ly scroll
	private int scrollOffset, scrollSpeed, scrollForce;
	
	/**
	 * scrollTarget is where the spring in update2 pulls scrollOffset; scrollVelocity is a fling
	 * speed in hundredths of a pixel per frame.
	 */
	private int scrollTarget, scrollVelocity;
	
	private boolean dragging;
	
	/**
	 * Set to -1000 once a touch is handled as a pick, so later still-finger and tap checks against
	 * it fail.
	 */
	private int dragStartY;
	
	private int dragFrames;
	
	private int pointerHistory[] = new int[3]; // lưu lịch sử vị trí contro

	/**
	 * True when the touch began during a fling; that touch only stops the fling and never picks a
	 * row.
	 */
	private boolean wasMoving;
	
	private int maxScroll;
	
	/**
	 * Frames left before the picked row's action runs; 0 means nothing is pending.
	 */
	private int actionDelay;
	
	private int offsetDecay;
	
	static {
	txtNap = new String[][] { new String[] {
			"099X", "299X", "499X", "099L", "299L", "499L"
	},
	new String[] {
			"Nạp 24000 Xu ($0.99)", "Nạp 84000 Xu ($2.99)", "Nạp 150000 Xu ($4.99)", "Nạp 24 lượng ($0.99)", "Nạp 84 lượng ($2.99)", "Nạp 150 lượng ($4.99)", 
	},
	};
	itemH = CustomFont.font2.getHeight() + 10;
	itemH2 = CustomFont.font2.getHeight() + 5;
	khungX = 5;
	khungY = getHeight(task1Image) + 25;
	khungW = CCanvas.width - 10;
	khungH = CCanvas.height - 65 - getHeight(task1Image);
	}
	
	
	@Override
	public final void update2() {
		if (this.scrollVelocity!=0 && !this.dragging)
		{
			this.scrollTarget += (this.scrollVelocity/100);
			if (this.scrollTarget < 0)
			{
				this.scrollTarget = 0;
			}
			else if (this.scrollTarget > this.maxScroll)
			{
					this.scrollTarget = this.maxScroll;
			}
			else
			{
					this.scrollOffset = this.scrollTarget;
			}
			this.scrollVelocity = this.scrollVelocity * 9/10;
			if(this.scrollVelocity<100 && this.scrollVelocity>-100) 
			{
				this.scrollVelocity = 0;
			}
		}
		if (this.scrollOffset != this.scrollTarget && !this.dragging)
		{
			this.scrollForce = (this.scrollTarget - this.scrollOffset)<<2;
			this.scrollSpeed += this.scrollForce;
			this.scrollOffset += (this.scrollSpeed>>4);
			this.scrollSpeed &=0x0f;
		}
	}
	
	@Override
	public final void update() {
		if (this.offsetDecay!=0)
		{
			// Halves the value toward zero each frame: 10 goes 5, 2, 1, 0, but -10 goes -5, -3,
			// -2, -1 and then stays at -1 because -(-1)>>1 is 0, so the check below snaps -1 to
			// zero.
			this.offsetDecay += (-this.offsetDecay>>1);
		}
		if (this.offsetDecay==-1)
		{
			this.offsetDecay = 0;
		}
		if (actionDelay > 0) {
			actionDelay--;
			// The action fires only on the frame the countdown reaches zero, and only if the row
			// is still valid, since a drag may have set select to -1 meanwhile.
			if (actionDelay == 0) {
				if (this.select != -1 && this.select >= 0 && this.select <= this.entrys.size() - 1) {
					this.selectBtn.command.action();
				}
			}
			
		}
		update2();
	}

	public final void setEntrys(ArrayList<MoneyChargeEntry> entrys) {
		if (entrys.size() == 0) {
			// An empty list is filled in place with the six built-in rows, so the caller's own
			// list grows as well.
			for (int i = 0; i < txtNap[0].length; i++) {
				MoneyChargeEntry moneyChargeEntry = new MoneyChargeEntry();
				moneyChargeEntry.content = txtNap[1][i];
				moneyChargeEntry.url = txtNap[0][i];
				// the code is also what a charge request for the row sends
				moneyChargeEntry.id = txtNap[0][i];
				entrys.add(moneyChargeEntry);
			}
		}
		this.entrys = entrys;
		this.select = 0;
		this.scrollTarget = this.scrollOffset = 0;
		int itemNap = entrys.size();
		// Each row is treated as 40 pixels here; show later recomputes this bound from itemH.
		this.maxScroll = itemNap * 40 - (CCanvas.height - menuAddH - 45 - navButtonSize);
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}

	public MoneyChargeDisplay() {
		ownCaption = true;
		GameResource.getBitmap("coin");
		// The hidden button's command is what the delayed pick in update calls.
		this.selectBtn = new GameButton("", new ICommand() {
			@Override
			public final void action() {
				selectAction();
			}
		});
		mid = null;
		buttons2[0] = new GameButton(backImage, new ICommand() {
			@Override
			public final void action() {
				CCanvas.gameMenuDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;
		right = buttons2[0];
	}
	
	public final MoneyChargeEntry getSelectedEntry() {
		// select must be a valid index; with -1, ArrayList.get throws.
		return this.entrys.get(this.select);
	}

	@Override
	public final void keyAction() {
		super.keyAction();
		if (CCanvas.isPointPress) {
			// A press starts a drag only above the bottom bar and only once a list is set.
			if (!dragging && CCanvas.pointY < CCanvas.height - bottomBarHeight && entrys != null) {
				// TH chưa được bấm vào
				this.pointerHistory[0] = CCanvas.pointY;
				dragStartY = CCanvas.pointY;
				dragging = true;
				wasMoving = (this.scrollVelocity != 0);
			// nếu đang kéo tiếp
	
			} else if (dragging) {
				dragFrames++;
				// Holding still at the start point for more than three frames picks the row under
				// the finger.
				if (dragFrames > 3 && dragStartY == CCanvas.pointY && !wasMoving) {
                	dragStartY = -1000;
                	
                	// Example: scrollOffset 45, pointY 120, khungY 60, itemH 30 gives (45 + 120 -
                	// 60) / 30 = 3, so row 3.
                	select = (scrollOffset + CCanvas.pointY - khungY) / itemH;
                	// above the first row is no row, though the division rounds it to 0
                	if (scrollOffset + CCanvas.pointY < khungY) {select = -1;}
					
                    
				}
				int diff = CCanvas.pointY - this.pointerHistory[0];
				// Any finger movement cancels a pick made while holding.
				if (diff != 0 && select != -1) {select = -1;}
				for (int i = pointerHistory.length - 1; i > 0; i--) {
					this.pointerHistory[i] = this.pointerHistory[i - 1];
				}
				this.pointerHistory[0] = CCanvas.pointY;
				// Content moves opposite to the finger; the target is clamped to 0..maxScroll, but
				// the drawn offset is not.
				this.scrollTarget = this.scrollTarget - (diff);
				if (scrollTarget < 0) {
					scrollTarget = 0;
				}
				if (scrollTarget > maxScroll) {
					scrollTarget = maxScroll;
				}
				// Past either end the drawn offset follows the finger at half speed, which gives a
				// stretchy overscroll that update2 later springs back.
				if (scrollOffset < 0 || scrollOffset > maxScroll) {
					scrollOffset = scrollOffset - (diff/2);
				} else {
					scrollOffset = scrollOffset - (diff);
				}
				
			}
		}
		if (CCanvas.isPointRelease && dragging) {
			CCanvas.isPointRelease = false;
			// A release within 20 pixels of both the start and the last sample is a tap: the list
			// stops where it is and the row under the finger is picked.
			if (
					Until.abs(CCanvas.pointY - this.pointerHistory[0]) < 20 && Until.abs(CCanvas.pointY - dragStartY) < 20 && !wasMoving)
					{
				this.scrollVelocity = 0;
				this.scrollTarget = this.scrollOffset;
				this.dragStartY = -1000;

                select = (scrollOffset + CCanvas.pointY - khungY) / itemH;
                if (scrollOffset + CCanvas.pointY < khungY) {select = -1;}
                
                dragFrames = 0;
                // Ten frames pass before the action runs, so the highlight shows first.
                this.actionDelay = 10;

			} else if (select != -1 && dragFrames > 5) {
				dragFrames = 0;
				actionDelay = 1;
			} else if (select == -1) {
				if (scrollOffset < 0) {
					this.scrollTarget = 0;
				}
				else if (scrollOffset > maxScroll) {
					this.scrollTarget = maxScroll;
				}
				else
				{
					
				// The three differences add up to the finger's travel over the last few samples:
				// beyond 10 pixels either way gives a fixed fling of ∓2000, which update2 turns
				// into a first step of 20 pixels and then decays by a tenth each frame.
				int d = CCanvas.pointY - this.pointerHistory[0] + (this.pointerHistory[0] - this.pointerHistory[1]) + (this.pointerHistory[1] - this.pointerHistory[2]);
				if (d > 10) {
					d = 20;
				} else if (d < -10) {
					d =- 20;
				} else {
					d = 0;
				}
				d *= -100;
				this.scrollVelocity = d;
				
				}
				
			}
			dragging = false;
			dragFrames = 0;
			
			// The release is consumed here so it is not handled again.
			CCanvas.isPointRelease = false;
		}
	}

	protected final void selectAction() {
		final MoneyChargeEntry luaChonHienTai = this.getSelectedEntry();
		// Web rows get "@username" replaced by the player's name and open in the browser after a
		// confirm alert; music stops first.
		if (luaChonHienTai.url.indexOf("http://") != -1) {
			final String url = CustomFont.replace(luaChonHienTai.url, "@username", TerrainMidlet.myUser.name);
			CCanvas.alert(GameString.thoatRa(), new ICommand() {
				@Override
				public void action() {
					Intent openi = new Intent(android.content.Intent.ACTION_VIEW);
					openi.setData(Uri.parse(url));
					SoundPlayer.stop();
					CCanvas.destroyAlert();
					CCanvas.activity.startActivity(openi);
					}
			});
		} else if (luaChonHienTai.url.indexOf("napthe:") != -1) {
			// Removes the text up to and including "napthe:" (7 characters); what remains is sent
			// as the first field of the card message.
			final String url = CustomFont.replace(luaChonHienTai.url, luaChonHienTai.url.substring(0, luaChonHienTai.url.indexOf("napthe:") + 7), "");
			// An array rather than locals lets the nested callbacks fill the serial in step one
			// and the card code in step two.
			final String[] text = new String[2];
			final String[] nameBtn = new String[] { GameString.serial() + ":", GameString.cardCode() + ":" };
			CCanvas.textBox.init(nameBtn[0], new ICommand() {
				@Override
				public final void action() {
					// An empty entry shows an alert whose command reopens the same box, so the
					// user stays on that step.
					if (CCanvas.textBox.textField.getText().equals("")) {
						CCanvas.alert(GameString.noSerial(), new ICommand() {
							@Override
							public final void action() {
								CCanvas.textBox.show();
							}
						});
					} else {
						text[0] = CCanvas.textBox.textField.getText();
						CCanvas.textBox.init(nameBtn[1],new ICommand() {
							@Override
							public final void action() {
								if (CCanvas.textBox.textField.getText().equals("")) {
									CCanvas.alert(GameString.noCardCode(), new ICommand() {
										@Override
										public final void action() {
											CCanvas.textBox.show();
										}
									});
								} else {
									text[1] = CCanvas.textBox.textField.getText();
									// Message 77 carries three UTF strings in order: the action
									// string remainder, the serial and the card code.
									final Message msg = new Message((byte) 77);
									try {
										msg.writer().writeUTF(url);
										msg.writer().writeUTF(text[0]);
										msg.writer().writeUTF(text[1]);
									} catch (IOException ex) {
										ex.printStackTrace();
									}
									MessageSender.gI().session.sendMessage(msg);
									msg.cleanup();
									CCanvas.alert(GameString.xincho());
								}
							}
						}, new ICommand() {
							@Override
							public final void action() {
								CCanvas.destroyAlert();
							}
						}, 0);
						CCanvas.textBox.show();
					}
				}
			}, new ICommand() {
				@Override
				public final void action() {
					CCanvas.destroyAlert();
					// Cancelling the serial step also clears the highlight.
					select = -1;
				}
			}, 0);
			CCanvas.textBox.show();
		} else {
			CCanvas.alert(GameString.processing());
			CCanvas.alert2(GameString.areYouSure(), new ICommand() {
				@Override
				public void action() {
					CCanvas.alert(GameString.processing());
					// Other rows send a charge request with the row's id only after the player
					// confirms.
					MessageSender.gI().sendChargeRequest((byte)1, getSelectedEntry().id);
					select = -1;
				}
			});
		}
	}

	@Override
	public final void paint(Graphics g) {
		this.clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g, khungX, khungY, khungW, khungH);
		this.drawTitLeBar2(g);
		CustomFont.font2.drawString(g, GameString.topUpTitle(), 10, getHeight(task1Image) + 5, 0);
		
		// The clip keeps rows inside the frame, and the translate shifts them up by scrollOffset,
		// so rows are drawn at their unscrolled positions.
		g.setClip(khungX, khungY + getHeight(tab2Image)/2, khungW, khungH - getHeight(tab7Image)/2);
		g.translate(0, -scrollOffset);
		
		int tempTop = khungY + getHeight(tab7Image)/2; 
		
		int len = this.entrys.size();
		
		for (int i = 0; i < len; i++) {
			if (i == select) {
				g.setColor(0xFF003D66);
				// The selected row gets a dark fill, and its text is shifted 5 pixels right.
				g.fillRect(khungX + getWidth(tab4Image)/2, tempTop - (itemH2)/2 + 2, khungW - getWidth(tab4Image), itemH2);
			}
			
			MoneyChargeEntry column = this.entrys.get(i);
			
			CustomFont.font2.drawString(g, column.content, khungX + getWidth(tab4Image)/2 + (i == select ? 5: 0), tempTop + CustomFont.font2.getHeight()/2, 0);
			tempTop += itemH;
		}
		
		// Subtracting the current translation resets it to zero, so the currency and the inherited
		// drawing below are not scrolled.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		this.drawXuLuongX(g, khungX + khungW, khungY + khungH);
		
		super.paint(g);
	}

	@Override
	public final void show() {
		super.show();
		// Opening the list clears any old highlight.
		this.select = -1;
		// Example: six rows, itemH 30, frame bottom at 300 gives 7 × 30 - 270 = -60, clamped to 0,
		// so the list does not scroll.
		this.maxScroll = (this.entrys.size() + 1) * itemH  - (khungY + khungH - 30);
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}
}
