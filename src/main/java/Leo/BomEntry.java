package Leo;

/**
 * Represents a bomb entry with position, state
 * and update logic.
 */
public final class BomEntry
{
    public int id;
	public int X;
	public int Y;
	private boolean isUpdateY;
	public  boolean isAction;
	public  boolean needUpdateY;
	private int nYRoi;

	/**
     * Creates a bomb with position and creates an effect at it.
     * @param id bomb id
     * @param x X position of the bomb
     * @param y Y position of the bomb
     */
	public BomEntry(int id,int x,int y)
	{
        this.id=id;
		X=x;
		Y=y;
        new Effect(x,y,(byte)1);
	}

    /**
     * Updates bomb state by creating explosion effects
     * and applying falling physics until the bomb lands.
     */
	public final void update()
	{
		if(isAction)
		{
			CamRec.vibrate=2;
            int[][]points=FightDisplay.getBomNguyenTuXY(X,Y,7);
            for(int i=0;i<7;i++)
            {
                new Effect(points[0][i],points[1][i],(byte)7);
            }
			FightDisplay.bomVector.removeElement(this);
		}
		if(needUpdateY)
		{
			isUpdateY=true;
			// Falling starts only if isVC is false for all 14 columns, X-7 to X+6.
			for(int i=0;i<14;i++)
			{	
				if(FightDisplay.mapMNG.isVC(X-7+i,Y))
				{	
					isUpdateY=false;
					nYRoi=0;
					break;
				}
			}	
			needUpdateY=false;
		}
		if(isUpdateY)
		{
            int oldX=X;
            int oldY=Y;
            // Fall speed grows by one each update, so moves of 1, 2, 3 put Y 6 lower after three
            // calls.
            nYRoi++;
            Y+=nYRoi;
			for(int i=0;i<14;i++)
			{
				if(FightDisplay.mapMNG.isVC(X-7+i,Y))
				{
					isUpdateY=false;
					nYRoi=0;
					// A step can pass through terrain, so Y snaps to the point getVCPoint finds
					// between old and new position.
					int[]p=Bullet.getVCPoint(oldX,oldY,X,Y);
                    if(p!=null)Y=p[1];
					return;
				}
			}
		}
	}
}
