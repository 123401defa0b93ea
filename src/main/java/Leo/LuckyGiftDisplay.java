/*
 * Shows a grid of twelve gift boxes, four per row, where the player picks boxes to open. Each pick
 * sends openGift with the box index, and a reveal button sends openGift(-2). show() must run
 * before update() or paint(), since it creates entrys and boxIds and resets the shared effect
 * vector that both of them walk. Result mode, set through showResult and rebuildButtons(), stops
 * selection and leaves only a back button.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

public final class LuckyGiftDisplay extends CustomDisplay
{
	public LuckyGiftEntry[] entrys;
	public boolean showResult;
	public static String[] messages;
	public static CountDown countDown;
	public int select;
	private GameButton selectBtn;
	private int lent = 12;
	/**
	 * A 0 means the box is still closed and -1 that it was opened; show() replaces the array, so
	 * each box can be opened once per showing.
	 */
	public int[] boxIds = new int[lent];
	private int nRowItem = 4;
	/**
	 * Positions are fixed at construction from the screen size; itemX is the centre of the first
	 * column. For a 480-wide screen and a 40-pixel box, itemW is 60 and itemX is (480-240)/2+30 =
	 * 150.
	 */
	private int itemW = Boss.boxImage.getWidth() + 20;
	private int itemX = (CCanvas.width - itemW * nRowItem) / 2 + itemW / 2;
	private int itemY = CCanvas.height / 2 - Boss.boxImage.getHeight() * 2;
	int nBoxOpened;
	public LuckyGiftDisplay()
	{
		rebuildButtons();
	}
		
	/**
	 * Linear search by slot rather than by array index; returns null when no entry matches.
	 */
	public LuckyGiftEntry findEntry(int id)
	{
		for(int i = 0; i < entrys.length; i++)
		{
			if(entrys[i] != null && entrys[i].slot == id)
				return entrys[i];
		}
		return null;
	}

	public void rebuildButtons()
	{
		if(showResult)
		{
			buttons2[0] = new GameButton(backImage, new ICommand()		{			
				public void action()			
				{				
					// In result mode, this goes back to the previous display, or to room select if
					// there is none. Otherwise it sends openGift(-2).
					if(showResult)				
					{
						if (preDisplay != null)
							preDisplay.show(CCanvas.luckyGiftDisplay);
						else
							CCanvas.roomSelectDisplay.show();					
					}
					else				
					{	
						MessageSender.gI().openGift((byte) -2);
					}				
				}			
			});
			buttons2[0].imageSelect = backfImage;
			buttons2[0].x = getWidth(backImage) / 2 + 5;
			buttons2[0].y = CustomMapDisplay.backBtnY;
			right = buttons2[0];
			// the reveal-all button goes once the result is shown
			buttons2[1] = null;
		}
		else
		{
			selectBtn = new GameButton(GameString.chon(), new ICommand()			
					{				
				
						// selectBtn is not put into buttons2; its command runs only when an
						// already selected cell is tapped.
						public void action()			
						{		Until.log("gift thu "+ select+" = "+boxIds[select]);		
							// An opened box is not sent again, but nBoxOpened still counts the
							// press.
							if(boxIds[select] != -1)				
							{	
								Until.log("toi day");					
								boxIds[select] = -1;					
								entrys[select] = new LuckyGiftEntry();					
								entrys[select].active = true;
								MessageSender.gI().openGift((byte) select);				
							}				
							nBoxOpened++;			
						}			
					});
			buttons2[1] = new GameButton("Lật quà", new ICommand()		
					{			
						public void action()			
						{				
							MessageSender.gI().openGift((byte) -2);			
							// Clearing left and mid removes those soft buttons once the reveal is
							// requested.
							left = null;			
							mid = null;			
						}			
					});
			buttons2[1].x = CCanvas.width / 2;
			buttons2[1].y = CCanvas.height - 5;
			// Clears the first slot of the buttons array (not buttons2).
			buttons[0] = null;
		}
	}
	
	public final void keyAction()
	{
		super.keyAction();
		if(!showResult)
		{
			// Left and right wrap around all 12 boxes; up and down clamp instead, so from 10,
			// moving down gives 14, which is clamped to 11.
			if(keyState[4])			
			{	keyState[4] = false;		
				select--;			
				if(select < 0)
					select = lent - 1;		
			}			
			if(keyState[6 ])			
			{	keyState[6] = false;		
				select++;			
				if(select > lent - 1)				
					select = 0;			
			}			
			if(keyState[8])			
			{	keyState[8] = false;		
				select += nRowItem;			
				if(select > lent - 1)				
					select = lent - 1;			
			}			
			if(keyState[2])			
			{	keyState[2] = false;		
				select -= nRowItem;			
				if(select < 0)				
					select = 0;			
			}
			// With itemX 150, itemY 100 and itemW 60, a touch at (200,165) gives row
			// (165-100+30)/60 = 1 and column (200-150+30)/60 = 1, so cell 1*4+1 = 5; the bounds
			// check accepts x from 120 to 359 and y from 70 to 249.
			if(CCanvas.isPointPress)
			{
				// grid cell under the touch point
				int cell = (CCanvas.pointY - itemY + itemW/2) / itemW * nRowItem + (CCanvas.pointX - itemX + itemW/2) / itemW ;
				// touches outside the grid select nothing
				if(cell != -1 && CCanvas.pointX >= itemX - itemW/2 && CCanvas.pointX < itemX - itemW/2 + itemW * nRowItem
						&& CCanvas.pointY >= itemY - itemW/2 && CCanvas.pointY < itemY - itemW/2 + itemW * (lent / nRowItem))
				{
					// Tapping the already selected cell acts as pressing select.
					if(cell == select && selectBtn != null)
						selectBtn.command.action();
					// Clamped to 0..11 as a last guard before it indexes entrys and boxIds.
					select = cell;
					if(select < 0)				
						select = 0;		
					if(select > lent - 1)			
						select = lent - 1;		
				}
			}
		}
	}
		
	public final void paint(Graphics g)
	{ 
		int row = 0;
		int col = 0;
		Background.paintMenuBackground(g);
		// The static messages array must be set before the first paint, one line every 20 pixels
		// from the top.
		for(int i = 0; i < messages.length; i++)
		{
			CustomFont.font2.drawString(g, messages[i], CCanvas.width/2, 5+(20*i), 2);
		}
		// row and col advance with i, wrapping every nRowItem boxes to match the cell math in
		// keyAction.
		for(int i = 0; i < lent; i++)
		{
			int itemPX = itemX + itemW * col;
			int itemPy = itemY + itemW * row;
			// The highlight is a square sized from the box width for both sides, and it is hidden
			// in result mode.
			if(i == select && !showResult)
			{
				g.setColor(-13402625);
				g.fillRoundRect(itemPX - 2 - getWidth(Boss.boxImage) / 2, itemPy - 2 - getWidth(Boss.boxImage) / 2, getWidth(Boss.boxImage) + 4, getWidth(Boss.boxImage) + 4, 4, 4);
			}
			// An opened slot draws its entry; an empty slot draws the closed box image.
			if(entrys[i] != null)
			{	
				entrys[i].draw(g, itemPX, itemPy);
			}	
			else
				g.drawBitmap(Boss.boxImage, itemPX, itemPy, 3);
			col++;
			if(col == nRowItem)
			{
				row++;
				col = 0;
			}
		}
		for(int i = 0; i < FightDisplay.effShowerVector.size(); i++)
		{
			FightDisplay.effShowerVector.elementAt(i).draw(g);
		}
		super.paint(g);
	}

	public final void show()
	{
		// A new vector is made per showing, so effects from an earlier screen are not drawn here.
		FightDisplay.effShowerVector = new Vector<>();
        boxIds = new int[lent];
        
		entrys = new LuckyGiftEntry[12];
		showResult = false;
		nBoxOpened = 0;		
		rebuildButtons();	
		super.show();
	}

	public final void update()
	{
		if(countDown != null)
		{
			countDown.update();
			// The countdown is dropped once its seconds fall below zero, which stops further
			// updates.
			if(countDown.second < 0)
				countDown = null;
		}
		for(int i = 0; i < 12; i++)
		{
			if(entrys[i] != null)
			{
				entrys[i].update();
			}
		}
		for(int i = 0; i < FightDisplay.effShowerVector.size(); i++)
		{
			FightDisplay.effShowerVector.elementAt(i).update();
		}
		super.update();
	}
}
