/*
 * Shows a splash screen, the logo icon centred on a solid fill, then after a fixed count of update
 * calls hands over to the server display.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

public final class LogoDisplay extends CustomDisplay
{
	private boolean show;
	private int nRun = 0;
	private boolean init = true;
	private Bitmap lgIcon;
	public LogoDisplay()
	{
		lgIcon =  GameResource.getBitmap("logo_icon");
	}
	
	@Override
	public void paint(Graphics g)
	{
		g.setColor(-8924417);
		g.fillRect(0, 0, CCanvas.width, CCanvas.height);
		g.drawBitmap(lgIcon, CCanvas.width/2, CCanvas.height/2, Graphics.HCENTER  |Graphics.VCENTER);
	}
	public void update() 
	{
		if (show)
			if (nRun < 50) {
			} else {
				show = false;
			}
		// The first call only sets show; nRun then counts up once per call, so on the 56th call it
		// equals 55 and the icon is dropped.
		if (init) {
			init = false;
			show = true;
		} else
			if (nRun == 55) {
				lgIcon = null;
				CCanvas.serverDisplay.show();
				return;
			}
		nRun ++;
	}
	
}
