/*
 * Moves one projectile along a trajectory that the caller computes in advance and stores in XArray
 * and YArray. Each update call reads one point of it, and draw renders the bullet with whichever
 * of img, sprite, bullImage or the bar beam initBullet chose for its bullId and the manager's
 * power. A constructor sets the defaults and calls initBullet, which picks the art and the
 * behaviour flags and may explode the bullet at once. update reads those flags every tick to spawn
 * trail effects, run mechanics for particular ids and detect the end of flight; explode then
 * applies terrain collision, effects and side effects on the shooter before asking
 * FightDisplay.bullMNG to remove the bullet. All bullets share the static images and beamStepX/Y,
 * and bullet 49 ends its flight inside draw rather than in update.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Final class, so every difference between bullet kinds is expressed by the bullId branches in
 * initBullet, update, explode and draw rather than by subclasses.
 */
public final class Bullet

{
    
    /**
     * Selects almost all behaviour: initBullet's switch, the per-id checks in update, explode's
     * effect chain and the drawing path all branch on it; getBullId maps gun ids onto some of
     * these values.
     */
    public byte bullId;
    /**
     * Written only by update, for bullet 37, from the heading of its last step; explode passes it
     * to startCharge for bullet 17.
     */
    public int angle;
    /**
     * Row or colour index for the art, passed to getBitmapSprite and drawVariant and used as the
     * frame row of bullImage; only the five-argument constructor sets it before initBullet reads
     * it, the other constructors leave it 0.
     */
    private int variant;
    /**
     * Set for ids 17, 18 and 22; update then recomputes direction every tick from the bullet's x
     * against the player from getPlayerLuot.
     */
    private boolean hasAnim = false;
    
    /**
     * Passed to sprite.draw: updateDirection stores 0 or 2, and bullet 37 stores 0 when heading up
     * and 1 when heading down.
     */
    private int direction;
    /**
     * Single rotatable image; when non-null, draw renders only this, turned by lastAngle, and
     * ignores sprite and bullImage.
     */
    private Bitmap img;
    /**
     * Plain image drawn only when img and sprite are both null.
     */
    private Bitmap bullImage = null;
    /**
     * Index of the trajectory point used this tick; update reads that point first and then
     * advances the index by one while it is below the last index.
     */
    public int frameIndex = 0;
    private SpriteGraphic sprite = null;
    /**
     * Frame passed to sprite.draw; depending on the flags it is stepped by advanceFrame, derived
     * from the heading when rotating, or forced by bullet 48's laser points.
     */
    private int spriteFrame = 0;
    
    /**
     * Current position in map coordinates, compared with MapManage.W and H; draw multiplies it by
     * CCanvas.screenScale2 to get drawing coordinates.
     */
    private int xPos;
    private int yPos;
    /**
     * Written only on update's out-of-bounds path, just before removal, and set equal to xPos and
     * yPos there; on every other removal they are passed to removeBullet still holding 0.
     */
    private int lastX;
    private int lastY;
    
    /**
     * Index into FightManage.elements of the element that fired; bullets 5 and 36 move that
     * element to the impact point, and bullet 45 starts its line effect there.
     */
    private byte elementIndex;

    /**
     * Static, so shared by every bullet: the per-frame x and y growth of bullet 49's beam in draw;
     * update treats the beam as enabled only when both are nonzero.
     */
    public static int beamStepX;
    public static int beamStepY;

    public static byte[] msgioNV;

    /**
     * Trajectory points, one pair per tick; initBullet stores the caller's arrays themselves
     * rather than copies, reads index 0 at once, and update indexes both with one frameIndex, so
     * they must be non-empty and of equal length.
     */
    public short[] XArray;
    public short[] YArray;
    
    /**
     * Loaded once by the static block and shared by every bullet; initBullet picks among them by
     * bullId and power.
     */
    private static Bitmap bombImage, speBullImage, grenadeImage, webImage;
    private static Bitmap chuoi2Image, gaBullImage, trungVangImage, trung2Image;
    public static Bitmap rocket2Image, gunIconImage;
    private static Bitmap chuotBullImage, thienThachImage, danImage, missile13Image,boomerangBigImage;
    private static Bitmap khoangImage, daoDatImage, daoDat2Image, saoBangImage;
    private static Bitmap bigMissileImage, bigMissileDownImage, laserImage, cannonImage, chatLongImage;
    private static Bitmap noImage;
    
    
    /**
     * Runs once when the class is first used; all bullets share these images. bigMissileDownImage
     * comes from GameResource and is kept separate from bigMissileImage.
     */
    static
    {
        TeamImage effectImg = new TeamImage("item");
        bombImage = effectImg.getImage("bomb.png");
        speBullImage = effectImg.getImage("specialbullet.png");
        grenadeImage = effectImg.getImage("grenade.png");
        webImage = effectImg.getImage("web.png");
        chuoi2Image = effectImg.getImage("chuoi2.png");
        gaBullImage = effectImg.getImage("gaBull2.png");
        rocket2Image = effectImg.getImage("rocket2.png");
        trungVangImage = effectImg.getImage("trungvang.png");
        trung2Image = effectImg.getImage("trung2.png");
        chuotBullImage = effectImg.getImage("chuotBull.png");
        thienThachImage = effectImg.getImage("thienthach.png");
        danImage = effectImg.getImage("dan.png");
        missile13Image = effectImg.getImage("13Missile.png");
        khoangImage = effectImg.getImage("khoang.png");
        daoDatImage = effectImg.getImage("daodat.png");
        daoDat2Image = effectImg.getImage("daodat2.png");
        saoBangImage = effectImg.getImage("saobang.png");
        gunIconImage = effectImg.getImage("gunIcon.png");
        bigMissileImage = effectImg.getImage("bigMissile.png");
        bigMissileDownImage = GameResource.getBitmap("bigmissile");
        laserImage = effectImg.getImage("laser.png");
        cannonImage = effectImg.getImage("cannon.png");
        chatLongImage = effectImg.getImage("chatlong.png");
        boomerangBigImage = effectImg.getImage("boomerang-big.png");
        noImage =GameResource.getBitmap("no.png");
        msgioNV = null;
    }
    
    /**
     * Counts addEffect calls so that only every fourth call spawns an effect.
     */
    private int effectCounter;
    /**
     * Trail flags read each tick by update: hasTrail adds effect type 0 and effectAlt adds type 1
     * through addEffect, smoke adds type 19 puffs, shake adds type 21 sparks, and fireTrail adds a
     * moving type 8 effect on every tenth nRun.
     */
    private boolean hasTrail;
    private boolean smoke;
    private boolean shake;
    private boolean effectAlt;
    /**
     * Chooses how frames step in update: when true, advanceFrame(false) steps forward every tick;
     * when false, frames step backward only if reverse is set, and otherwise stay put.
     */
    private boolean animated;
    private boolean reverse;
    /**
     * For bullet 15, makes the next update call explode once and then clears itself; initBullet
     * sets it, so the first update of bullet 15 already explodes.
     */
    public boolean pendingRemove;
    /**
     * False only for bullet 15: update then runs its stage counter, and draw, with no image set,
     * falls through to the vertical bar beam.
     */
    private boolean isBar;
    
    /**
     * Set for ids 14 and 40; update then calls updateLaser every tick, with mode 0 for 14 and mode
     * 1 for 40.
     */
    private boolean isLaser;
    /**
     * Set for ids 13, 34 and 57, which have no image; update adds an effect of type 1 at the
     * bullet every tick instead.
     */
    private boolean showEffect;
    private boolean fireTrail;
    
    /**
     * State for updateLaser's oscillation: laserLength moves by laserStep every tick, and
     * laserExpanding flips direction every third tick, counted by laserTick.
     */
    private boolean laserExpanding;
    private int laserLength;
    private int laserTick;
    private int laserStep;
    
    /**
     * Tick counter reused by several helpers for particular ids: updateWallHit (25), checkTimeout
     * (28), updateFall (30) and the shotTag check for 17 and 19; a bullet has one id, so only one
     * of them uses it.
     */
    private int lifeTicks;
    /**
     * Ticks of bullet 15's bar; it times that bullet's explosions, its removal at 26 and the
     * narrowing of the beam in draw.
     */
    private int stage;
    /**
     * True while bullet 48 shows the short frame burst started at a laser point; animTick ends it
     * after three ticks.
     */
    private boolean animating;
    /**
     * Endpoints computed by updateLaser; they are only inputs to addEffect and are not read
     * anywhere else.
     */
    private int laserX1, laserY1, laserX2, laserY2, laserX3, laserY3, laserX4, laserY4;
    /**
     * Tip offsets of bullet 49's two beam legs: the first pair is measured from the launch point
     * XArray[0], YArray[0], and the second pair from targetX, targetY.
     */
    private int beamOffsetX1;
    private int beamOffsetY1;
    private int beamOffsetX2;
    private int beamOffsetY2;
    private int animTick;
    /**
     * Set by update once bullet 49 has waited 10 ticks at its second-to-last point; draw starts
     * the beam only after that.
     */
    private boolean beamReady;
    private int beamTicks;
    /**
     * False while the first beam leg climbs toward the target; true once it has reached the target
     * and the second leg runs.
     */
    private boolean beamReturning;
    /**
     * Turning point of bullet 49's beam: initBullet sets it to the highest trajectory point, and
     * update overwrites it with the second-to-last point while the bullet waits there.
     */
    private int targetX;
    private int targetY;
    /**
     * Outer colour of bullet 49's beam at any power other than 1, sampled once in initBullet by
     * samplePixel from the variant's image.
     */
    private int beamColor;
    /**
     * Points that bullet 48 must pass through, consumed in order through laserIndex; it stays null
     * unless the six-argument constructor built the bullet.
     */
    private ArrayList<LaserBullet> laserBullets;
    private int laserIndex;
    /**
     * Frame parts for bullet 48's burst: during the burst spriteFrame is frameBase + frameStep +
     * frameOffset, and frameOffset grows by 4 at each laser point reached, so each point uses the
     * next group of four frames.
     */
    private int frameBase;
    private int frameStep;
    private int frameOffset;
    /**
     * Set when the bullet lands exactly on Player.XSuper, Player.YSuper; from then on draw plays
     * the five-row noImage strip at the bullet on every frame.
     */
    private boolean showNoImage;
    /**
     * Set by update for bullet 26 at the end of its path when BulletManager.nBullet is not 1, so
     * that explode calls BulletManager.setDirection; resetFlags clears it.
     */
    private boolean missileActive;
    /**
     * Set for bullet 17 when its lifeTicks reaches BulletManager.shotTag, so that the explode that
     * follows calls startCharge; resetFlags clears it.
     */
    private boolean chicActive;
    /**
     * Makes MapManage.outMapEff fire at most once per bullet: it is set the first time outMapEff
     * returns true.
     */
    private boolean downMapEffShown;
    /**
     * When true, update derives spriteFrame and lastAngle from the heading of each step.
     */
    private boolean rotating;
    
    /**
     * Number of parallel lines, one per map unit across, drawn for each leg of bullet 49's beam.
     */
    private int lineWidth;
    /**
     * Set by initBullet for bullet 36 when the getPlayerLuot player's gun is 13 or 14; draw then
     * returns without drawing anything.
     */
    private boolean teleport;
    /**
     * Id for the next MapEntry added by web bullets 8 and 56; it starts at 200 and is
     * post-incremented, so a bullet's first entry gets 200.
     */
    private int entryId;
    /**
     * Scratch top-left corner of an element's body, recomputed in explode for each element tested.
     */
    private int elemPosX;
    private int elemPosY;
    /**
     * Row of the noImage strip being drawn, cycling 0 to 4.
     */
    private int noImageFrame;
    /**
     * Heading of the last step of a rotating bullet; draw turns img by it, and it stays 0 for
     * bullets that never rotate.
     */
    private int lastAngle;
    /**
     * Reads the pixel at x = screenScale2 * 5 on the top row, that is five map units in, so the
     * bitmap must be wider than that; bullet 49 uses the result as its beam colour.
     */
    private static int samplePixel( Bitmap bitmap )
    {
        return bitmap.getPixel( CCanvas.screenScale2 * 5, 0 );
    }
    /**
     * Set in update's over-the-end branch for bullet 28, which is held there instead of exploding;
     * checkTimeout then counts 20 ticks before it explodes.
     */
    private boolean stopped;
    
    /**
     * Faces the sprite by comparing the bullet's x with the X of the getPlayerLuot player: 0 when
     * the bullet is strictly to the right, 2 otherwise, including equal x.
     */
    private void updateDirection()
    {
        if ( xPos > FightManage.getPlayerLuot().X )
        {
            direction = 0;
        }
        else
        {
            direction = 2;
        }
    }
    
    /**
     * Rate-limits trail effects with the shared effectCounter: calls raise it to 1, 2, 3, 4, and
     * the fourth call spawns the effect at the current position and resets it, so one call per
     * tick gives a trail mark every fourth tick.
     */
    private void addEffect( byte effectType )
    {
        effectCounter++;
        if ( effectCounter > 3 )
        {
            FightDisplay.bullEffMNG.addEffect( xPos, yPos, effectType );
            effectCounter = 0;
        }
    }
    
    // Returns the highest point of the trajectory (smallest y)
    private static int[] findMinPoint( short[] xArray, short[] yArray )
    {
        // First pass finds the minimum y; yArray[0] is read without a check, so an empty array
        // throws here.
        short minY = yArray[0];
        for ( int i = 1; i < yArray.length; i++ )
        {
            if ( yArray[i] < minY )
            {
                minY = yArray[i];
            }
        }
        // Second pass returns the first index that holds that minimum, so on a flat top the
        // earliest point wins; for example y values 50, 20, 20 give index 1.
        for ( int i = 0; i < yArray.length; i++ )
        {
            if ( yArray[i] == minY )
            {
                return new int[] { xArray[i], yArray[i] };
            }
        }
        return null;
    }
    
    /**
     * Sets exactly one of animated or reverse, using the launch x (xPos is already XArray[0])
     * against the getPlayerLuot player's X: right of the player steps frames forward, otherwise
     * update steps them backward through advanceFrame(true).
     */
    private void initMoveFlags()
    {
        if ( xPos > FightManage.getPlayerLuot().X )
        {
            animated = true;
        }
        else
        {
            reverse = true;
        }
    }
    
    /**
     * Spawns mirrored effect pairs around the bullet at a distance that swings back and forth; the
     * angle comes from the static BulletManager.angle, not from this bullet's angle field, and
     * renderMode 1 adds a second pair twice as far out.
     */
    private void updateLaser( int renderMode )
    {
        // Mode 1 draws the inner pair with type 13 and the outer pair with type 7; mode 0 uses
        // type 7 for its one pair.
        byte effectType = 13;
        if ( laserExpanding )
        {
            // laserExpanding starts false and the first call uses the constructor's laserStep of
            // 4, so length goes 0 to -4, then -6, -8 (flip), -6, -4, -2 (flip), -4 and so on,
            // swinging between -2 and -8; a negative length puts each point on the opposite side.
            laserLength += laserStep;
        }
        else
        {
            laserLength -= laserStep;
        }
        // After the first call every step is 2.
        laserStep = 2;
        // Multiplication happens before the shift, so the offset is cos * laserLength >> 10, with
        // the result from Until.cos taken as is.
        laserX3 = xPos + ( Until.cos( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 10 );
        laserY3 = yPos - ( Until.sin( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 10 );
        // Point 4 mirrors point 3 through the bullet: the x offset is subtracted, and the double
        // minus on the y line adds the offset instead.
        laserX4 = xPos - ( Until.cos( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 10 );
        laserY4 = yPos - -( Until.sin( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 10 );
        FightDisplay.bullEffMNG.addEffect( laserX3, laserY3, ( renderMode == 0 ? 7 : effectType ) );
        FightDisplay.bullEffMNG.addEffect( laserX4, laserY4, ( renderMode == 0 ? 7 : effectType ) );
        if ( renderMode == 1 )
        {
            // Shifting by 9 instead of 10 doubles the offset, so this outer pair sits twice as far
            // from the bullet as points 3 and 4.
            laserX1 = xPos + ( Until.cos( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 9 );
            laserY1 = yPos - ( Until.sin( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 9 );
            laserX2 = xPos - ( Until.cos( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 9 );
            laserY2 = yPos - -( Until.sin( Until.toArg0_360( BulletManager.angle ) ) * laserLength >> 9 );
            FightDisplay.bullEffMNG.addEffect( laserX1, laserY1, (byte) 7 );
            FightDisplay.bullEffMNG.addEffect( laserX2, laserY2, (byte) 7 );
        }
        // Direction flips every third call, so the length grows for three ticks and shrinks for
        // three.
        laserTick++;
        if ( laserTick == 3 )
        {
            laserTick = 0;
            laserExpanding = !laserExpanding;
        }
    }
    
    /**
     * Bullet 25 ploughs through terrain: each tick on terrain (isVC true) it sprays a moving
     * effect and carves the map with collision, and it explodes only on leaving bounds, not on
     * impact.
     */
    private void updateWallHit()
    {
        lifeTicks++;
        if ( FightDisplay.mapMNG.isVC( xPos, yPos ) )
        {
            FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8, -5 ),
                (byte) 2 );
            FightDisplay.mapMNG.collision( xPos, yPos, bullId );
        }
        // The upper bound is y 100, not 0, so the bullet explodes once it rises above y 100, and
        // also when it leaves either side of the map or goes below MapManage.H.
        if ( xPos < 0 || xPos > MapManage.W || yPos > MapManage.H || yPos < 100 )
        {
            explode();
        }
    }
    
    /**
     * Bullet 28 stays alive after its path ends: once stopped is set, it explodes on the 20th tick
     * counted here, and lifeTicks goes back to 0.
     */
    private void checkTimeout()
    {
        if ( stopped )
        {
            lifeTicks++;
            if ( lifeTicks == 20 )
            {
                lifeTicks = 0;
                explode();
            }
        }
    }
    
    /**
     * Bullet 30 sinks while on its path, carving terrain and spraying two mirrored moving effects
     * whenever its lowered point is inside terrain.
     */
    private void updateFall()
    {
        // Adds 2 to the y that update just read from YArray, so this check and the rest of the
        // tick use a point 2 below the path; the next tick reloads y from the array, so the offset
        // never builds up.
        yPos += 2;
        if ( FightDisplay.mapMNG.isVC( xPos, yPos ) )
        {
            // The carve is centred 5 above the tested point, so the hole also covers the bullet's
            // own position.
            FightDisplay.mapMNG.collision( xPos, yPos - 5, bullId );
            FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 5 ), Until.nextInt( 5 ),
                (byte) 2 );
            FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, -Until.nextInt( 5 ), Until.nextInt( 5 ),
                (byte) 2 );
        }
        lifeTicks++;
        if ( lifeTicks == 0 )
        {
            explode();
        }
    }
    
    /**
     * Clears the follow-up flags of bullets 26 and 17 and sets the manager's nBull back to 1;
     * update calls it before an end-of-path explode and before an out-of-bounds removal.
     */
    private void resetFlags()
    {
        if ( bullId == 26 )
        {
            missileActive = false;
            FightDisplay.bullMNG.nBull = 1;
        }
        if ( bullId == 17 )
        {
            chicActive = false;
            FightDisplay.bullMNG.nBull = 1;
        }
    }
    
    /**
     * Builds an ordinary bullet: variant stays 0 and laserBullets stays null, so it must not be
     * used for bullet 48.
     */
    public Bullet( byte bullId, short[] xArray, short[] yArray, byte elementIndex )
    {
        elemPosY = 0;
        elemPosX  = 0;
        noImageFrame = 0;
        effectCounter = 0;
        hasTrail = false;
        smoke = false;
        shake = false;
        effectAlt = false;
        animated = false;
        isLaser = false;
        reverse = false;
        pendingRemove = false;
        isBar = true;
        showEffect = false;
        fireTrail = false;
        lastAngle = 0;
        laserExpanding = false;
        laserLength = 0;
        laserTick = 0;
        laserStep = 4;
        lifeTicks = 0;
        animating = false;
        entryId = 200;
        teleport = false;
        lineWidth = 10;
        stopped = false;
        rotating = false;
        // initBullet runs last because it sets per-id flags such as animated, reverse, isBar and
        // pendingRemove, which the defaults above would otherwise overwrite, and because it may
        // call explode, which reads entryId.
        this.initBullet( bullId, xArray, yArray, elementIndex );
    }
    
    /**
     * Same defaults as the four-argument form, plus the art variant that initBullet needs.
     */
    public Bullet( byte bullId, short[] xArray, short[] yArray, byte elementIndex, int variant )
    {
        elemPosY = 0;
        elemPosX  = 0;
        noImageFrame = 0;
        effectCounter = 0;
        hasTrail = false;
        smoke = false;
        shake = false;
        effectAlt = false;
        animated = false;
        isLaser = false;
        reverse = false;
        pendingRemove = false;
        isBar = true;
        showEffect = false;
        fireTrail = false;
        lastAngle = 0;
        laserExpanding = false;
        laserLength = 0;
        laserTick = 0;
        laserStep = 4;
        lifeTicks = 0;
        animating = false;
        entryId = 200;
        teleport = false;
        lineWidth = 10;
        stopped = false;
        rotating = false;
        // Must be stored before initBullet, which passes variant to getBitmapSprite and
        // samplePixel; case 11 at power 1 then overrides it to 0.
        this.variant = variant;
        this.initBullet( bullId, xArray, yArray, elementIndex );
    }
    
    /**
     * Bullet 48 must be built with this constructor: update reads laserBullets for it, and only
     * this path creates the list. initLaserBullets runs after initBullet because it tests bullId, and
     * other ids get an empty list.
     */
    public Bullet( byte bullId, short[] xArray, short[] yArray, byte elementIndex, short[] laserX,
        short[] laserY )
    {
        elemPosY = 0;
        elemPosX  = 0;
        noImageFrame = 0;
        effectCounter = 0;
        hasTrail = false;
        smoke = false;
        shake = false;
        effectAlt = false;
        animated = false;
        isLaser = false;
        reverse = false;
        pendingRemove = false;
        isBar = true;
        showEffect = false;
        fireTrail = false;
        lastAngle = 0;
        laserExpanding = false;
        laserLength = 0;
        laserTick = 0;
        laserStep = 4;
        lifeTicks = 0;
        animating = false;
        entryId = 200;
        teleport = false;
        lineWidth = 10;
        stopped = false;
        rotating = false;
        this.initBullet( bullId, xArray, yArray, elementIndex );
        this.initLaserBullets( laserX, laserY );
    }
    
    /**
     * Maps a gun id to the bullet id it fires; for example gun 10 gives 48, which needs the laser
     * constructor, and gun 9 gives 49.
     */
    public static byte getBullId( byte gunId )
    {
        int convertedId;
        switch ( gunId )
        {
            case 1:
                convertedId = 1;
                break;
            case 2:
                convertedId = 2;
                break;
            case 8:
                convertedId = 17;
                break;
            case 3:
                convertedId = 9;
                break;
            case 4:
                convertedId = 10;
                break;
            case 5:
                convertedId = 11;
                break;
            case 6:
                convertedId = 19;
                break;
            case 7:
                convertedId = 21;
                break;
            case 10:
                convertedId = 48;
                break;
            case 9:
                convertedId = 49;
                break;
            case 14:
                convertedId = 33;
                break;
            case 15:
                convertedId = 37;
                break;
            // Any gun id not listed, including 11, 12 and 13, maps to bullet 0.
            default:
                convertedId = 0;
                break;
        }
        return (byte) convertedId;
    }
    
    // Walks the line with Bresenham's algorithm and returns the first point that hits terrain
    public static int[] getVCPoint( int startX, int startY, int endX, int endY )
    {
        // Signed spans decide the step signs: xInc1 and yInc1 are the diagonal step, xInc2 and
        // yInc2 the straight step along the longer axis.
        int width = endX - startX;
        int height = endY - startY;
        int xInc1, xInc2;
        if ( width < 0 )
        {
            xInc1 = -1;
            xInc2 = -1;
        }
        else if ( width > 0 )
        {
            xInc1 = 1;
            xInc2 = 1;
        }
        else
        {
            xInc1 = 0;
            xInc2 = 0;
        }
        int yInc1;
        if ( height < 0 )
        {
            yInc1 = -1;
        }
        else if ( height > 0 )
        {
            yInc1 = 1;
        }
        else
        {
            yInc1 = 0;
        }
        // When the line is at least as steep as it is wide, the axes swap roles: the straight step
        // moves only y (xInc2 becomes 0) and x changes only on diagonal steps; an exact 45-degree
        // line takes this branch and steps diagonally every time.
        int longest = Math.abs( width );
        int shortest = Math.abs( height );
        int yInc2;
        if ( longest <= shortest )
        {
            longest = Math.abs( height );
            shortest = Math.abs( width );
            if ( height >= 0 )
            {
                yInc2 = ( height > 0 ) ? 1 : 0;
            }
            else
            {
                yInc2 = -1;
            }
            xInc2 = 0;
        }
        else
        {
            yInc2 = 0;
        }
        // Starting the error term at half the long span centres the rounding, so the side steps
        // fall evenly along the line.
        int numerator = longest >> 1;
        // Tests longest + 1 points, both ends included, and checks terrain before each move; from
        // (0,0) to (4,2) the points tested are (0,0), (1,1), (2,1), (3,2), (4,2).
        for ( int i = 0; i <= longest; i++ )
        {
            if ( FightDisplay.mapMNG.isVC( startX, startY ) )
            {
                return new int[] { startX, startY };
            }
            numerator += shortest;
            if ( numerator >= longest )
            {
                numerator -= longest;
                startX += xInc1;
                startY += yInc1;
            }
            else
            {
                startX += xInc2;
                startY += yInc2;
            }
        }
        // Null means no point on the segment, the end point included, is terrain.
        return null;
    }
    
    /**
     * Ends the flight: it poses a struck element, runs the effect chosen by bullId, carves terrain
     * where that branch does, and asks the manager to remove the bullet, except for bullet 15,
     * which update removes at stage 26.
     */
    private void explode()
    {
        // Ids 5, 6, 22 and 30 skip the hit-pose check; every other id looks for an element body
        // around the impact point.
        if ( ( this.bullId == 6 || this.bullId == 5 || this.bullId == 22 || this.bullId == 30 ) ? false
            : true )
        {
            for ( int i = 0; i < FightManage.elements.length; i++ )
            {
                if ( FightManage.elements[i] != null )
                {
                    // Body box anchored at the element's feet: X is its horizontal centre and Y
                    // its bottom, so the box spans bodyWidth centred on X and bodyHeight upward
                    // from Y.
                    elemPosX = FightManage.elements[i].X - Player.bodyWidth / 2;
                    elemPosY = FightManage.elements[i].Y - Player.bodyHeight;
                    Until.log( "px= " + elemPosX + "py= " + elemPosY + "x= " + xPos + " y=" + yPos );
                    // The box is widened by 5 on every side; with a bodyWidth of 20 and bodyHeight
                    // of 30 and an element at (100, 200), it covers x from 85 over 30 units and y
                    // from 165 over 40 units.
                    if ( Until.inRegion( xPos, yPos, elemPosX - 5, elemPosY - 5, Player.bodyWidth + 10,
                        Player.bodyHeight + 10 ) )
                    {
                        // The pose depends only on facing: facing 0 gives pose 0, any other facing
                        // gives pose 2.
                        FightManage.elements[i].setPose( FightManage.elements[i].facing == 0 ? 0
                                : 2 );
                        // Only the first matching element, in array order, is posed.
                        break;
                    }
                }
            }
        }
        // Ids 34, 4, 14, 13, 23, 16, 17, 26, 28, 30, 5, 36, 8, 56, 57 and 53 take their own branch
        // here and, apart from 26, do not carve terrain in explode; 47 goes to the last else, and
        // every other id goes to the shared debris path.
        if ( bullId == 34 )
        {
            new Effect( xPos, yPos, (byte) 1 );
        }
        else if ( bullId == 4 )
        {
            // Ids 4, 14, 13 and 23 hand their impact point to a BulletManager follow-up and spawn
            // nothing here.
            BulletManager.startFighterEntry( xPos, yPos );
        }
        else if ( bullId == 14 )
        {
            BulletManager.startBeam( xPos, yPos );
        }
        else if ( bullId == 13 )
        {
            BulletManager.addLocEffect( xPos, yPos );
        }
        else if ( bullId == 23 )
        {
            BulletManager.startWave( xPos, yPos );
        }
        else if ( bullId == 16 )
        {
            // Bullet 16 spawns an effect and has the manager shoot at the impact point.
            new Effect( xPos, yPos, (byte) 0 );
            FightDisplay.bullMNG.shootAt( xPos, yPos );
        }
        else if ( bullId == 17 )
        {
            // chicActive is set only by the shotTag check in update, so startCharge runs only for
            // a 17 that exploded that way.
            if ( chicActive )
            {
                FightDisplay.bullMNG.startCharge( xPos, yPos, 0, angle );
            }
            new Effect( xPos, yPos, (byte) 0 );
        }
        else if ( bullId == 26 )
        {
            System.out.println( "VY= 0" );
            if ( missileActive )
                BulletManager.setDirection( 0, 0 , 0, 0 );
            new Effect( xPos, yPos, (byte) 0 );
            FightDisplay.mapMNG.collision( xPos, yPos, bullId );
        }
        else if ( bullId == 28 )
        {
            BulletManager.startSweep( xPos, yPos );
            new Effect( xPos, yPos, (byte) 0 );
        }
        else if ( bullId == 30 )
        {
            new Effect( xPos, yPos, (byte) 1 );
        }
        else if ( bullId == 5 || bullId == 36 )
        {
            // Teleport bullets 5 and 36 move the firing element to the impact point and mark it
            // teleported with isLuot cleared.
            FightManage.setXY( elementIndex, (short) xPos, (short) yPos );
            FightManage.elements[elementIndex].teleported = true;
            FightManage.elements[elementIndex].isLuot = false;
            // If the getPlayerLuot player does not ride the bullet, only an effect is shown; a
            // rider with gun 13 or 14 has its flight or travel state ended instead.
            if ( !FightManage.getPlayerLuot().followsBullet )
            {
                new Effect( xPos, yPos, (byte) 1 );
            }
            else
            {
                if ( FightManage.getPlayerLuot().gunId == 13 )
                {
                    // Ends gun 13's flight: flyState goes to 0 and motionY to 8, with three moving
                    // effects of type 3 thrown upward.
                    FightManage.getPlayerLuot().flyState = 0;
                    FightManage.getPlayerLuot().motionY = 8;
                    FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8,
                        -5 ), (byte) 3 );
                    FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 3 ), Until.nextInt( -8,
                        -4 ), (byte) 3 );
                    FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 2 ), Until.nextInt( -8,
                        -4 ), (byte) 3 );
                }
                if ( FightManage.getPlayerLuot().gunId == 14 )
                {
                    // Gun 14 stops travelling, matching isTravelling being set for 36 in
                    // initBullet.
                    FightManage.getPlayerLuot().travelEffect = false;
                    FightManage.getPlayerLuot().isTravelling = false;
                }
            }
        }
        else if ( bullId == 8 || bullId == 56 )
        {
            // Web bullets leave a MapEntry with mangNhenImage, offset by -21 and -20 from the
            // impact.
            MapManage.addEntry( new MapEntry( entryId++, xPos - 21, yPos - 20, MapEntry.mangNhenImage, true ) );
            new Effect( xPos, yPos, (byte) 1 );
        }
        else if ( bullId == 57 )
        {
            new Effect( xPos, yPos, (byte) 1 );
        }
        else if ( bullId == 53 )
        {
        }
        else if ( bullId != 47 )
        {
            // Shared path for every id not handled above except 47: it carves terrain, throws
            // debris, adds the effect chosen by id and power, and sets TerrainMidlet vibration.
            Until.log( "x Last= " + xPos + " y Last= " + yPos );
            FightDisplay.mapMNG.collision( xPos, yPos, bullId );
            
            // divisor sets the odds of the debris type below: ids 0, 7, 3, 31 and 32 use 2, all
            // others 3.
            int divisor;
            if ( bullId == 0 || bullId == 7 || bullId == 3 || bullId == 31 || bullId == 32 )
            {
                divisor = 2;
                if ( bullId == 31 || bullId == 32 )
                {
                    // Bullets 31 and 32 end the getPlayerLuot player's throwing state when they
                    // explode.
                    FightManage.getPlayerLuot().isThrowing = false;
                }
            }
            else
            {
                divisor = 3;
            }
            // Bullet 31 makes three blasts 30 apart, the side ones 5 lower, plus three upward
            // moving effects.
            if ( bullId == 31 )
            {
                new Effect( xPos - 30, yPos + 5, (byte) 0 );
                new Effect( xPos, yPos, (byte) 0 );
                new Effect( xPos + 30, yPos + 5, (byte) 0 );
                FightDisplay.bullEffMNG.addEffect( xPos - 30, yPos + 5, (byte) 4 );
                FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 4 );
                FightDisplay.bullEffMNG.addEffect( xPos + 30, yPos + 5, (byte) 4 );
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8, -5 ),
                    (byte) 3 );
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 3 ), Until.nextInt( -8, -4 ),
                    (byte) 3 );
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 2 ), Until.nextInt( -8, -4 ),
                    (byte) 3 );
            }
            // Two passes, each throwing a mirrored pair with the same horizontal speed range and
            // upward speed from the range 8 to 10, so four debris effects in all.
            for ( int i = 0; i < 2; i++ )
            {
                byte effectType;
                // Type 3 is chosen when the draw from rand.nextInt(divisor) is 0 or less,
                // otherwise type 2; bullet 19 then always uses type 8.
                effectType = ( ( Until.rand.nextInt( divisor ) <= 0 ) ? (byte) 3 : 2 );
                if ( bullId == 19 )
                {
                    effectType = (byte) 8;
                }
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Math.abs( Until.nextInt( 4 ) ),
                    -Until.nextInt( 8, 10 ), effectType );
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, -Math.abs( Until.nextInt( 4 ) ),
                    -Until.nextInt( 8, 10 ), effectType );
            }
            // Bullet 3 shows the same three-blast spread as 31, without the extra upward effects.
            if ( bullId == 3 )
            {
                new Effect( xPos - 30, yPos + 5, (byte) 0 );
                new Effect( xPos, yPos, (byte) 0 );
                new Effect( xPos + 30, yPos + 5, (byte) 0 );
                FightDisplay.bullEffMNG.addEffect( xPos - 30, yPos + 5, (byte) 4 );
                FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 4 );
                FightDisplay.bullEffMNG.addEffect( xPos + 30, yPos + 5, (byte) 4 );
            }
            else if ( bullId == 15 )
            {
                // Bullet 15's blast sits 20 below the impact point.
                new Effect( xPos, yPos + 20, (byte) 0 );
                FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 4 );
            }
            else if ( bullId == 13 )
            {
            }
            else if ( bullId == 19 )
            {
                // Bullet 19 adds one more moving effect, of type 10.
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8, -5 ),
                    (byte) 10 );
            }
            else if ( bullId == 22 )
            {
                // Bullet 22 makes the three-blast spread and one moving effect of type 9.
                new Effect( xPos - 30, yPos + 5, (byte) 0 );
                new Effect( xPos, yPos, (byte) 0 );
                new Effect( xPos + 30, yPos + 5, (byte) 0 );
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8, -5 ),
                    (byte) 9 );
            }
            else if ( bullId == 35 )
            {
                // Bullet 35 adds its two lower side blasts only when the getPlayerLuot player's
                // gun is not 15.
                if ( FightManage.getPlayerLuot().gunId != 15 )
                {
                    new Effect( xPos - 15, yPos + 15, (byte) 0 );
                    new Effect( xPos + 15, yPos + 15, (byte) 0 );
                }
            }
            else if ( bullId == 37 )
            {
                // Ids 37, 40, 54, 50 and 55 set a FightDisplay flag and store the impact point,
                // leaving that effect to FightDisplay; 50 also sets CamRec.vibrate to 2.
                FightDisplay.ringActive = true;
                FightDisplay.explodeX = xPos;
                FightDisplay.explodeY = yPos;
            }
            else if ( bullId == 40 )
            {
                FightDisplay.sparkleActive = true;
                FightDisplay.sparkleX = xPos;
                FightDisplay.sparkleY = yPos;
            }
            else if ( bullId == 54 )
            {
                FightDisplay.flashActive = true;
                FightDisplay.flashX = xPos;
                FightDisplay.flashY = yPos;
            }
            else if ( bullId == 50 )
            {
                FightDisplay.smokeActive = true;
                FightDisplay.smokeX = xPos;
                FightDisplay.smokeY = yPos;
                CamRec.vibrate = 2;
            }
            else if ( bullId == 55 )
            {
                FightDisplay.glowActive = true;
                FightDisplay.glowX = xPos;
                FightDisplay.glowY = yPos;
            }
            else if ( bullId == 55 )
            {
                new Effect( xPos, yPos, (byte) 15 );
            }
            else if ( bullId == 54 )
            {
                new Effect( xPos, yPos, (byte) 14 );
            }
            else if ( bullId == 42 )
            {
                // Bullet 42 sends a LaserBullet from every element with gunId 16 whose state is
                // not 5 to the impact point, then sets laserActive.
                for ( int i = 0; i < FightManage.elements.length; i++ )
                {
                    Player element = FightManage.elements[i];
                    if ( element != null && element.gunId == 16 && element.state != 5 )
                    {
                        BulletManager.lasers.add( new LaserBullet( element.X, element.Y, xPos, yPos ) );
                    }
                }
                BulletManager.laserActive = true;
            }
            else if ( bullId == 45 )
            {
                // Bullet 45 draws a line effect from the firing element to the impact point and
                // also sets the sparkle flag at the impact.
                FightDisplay.bullEffMNG.addLineEffect( FightManage.elements[elementIndex].X,
                    FightManage.elements[elementIndex].Y, xPos, yPos, 0 );
                FightDisplay.sparkleActive = true;
                FightDisplay.sparkleX = xPos;
                FightDisplay.sparkleY = yPos;
            }
            else if ( bullId == 43 )
            {
                new Effect( xPos, yPos, (byte) 7 );
            }
            else if ( bullId == 44 )
            {
                new Effect( xPos, yPos, (byte) 9 );
            }
            else if ( bullId == 48 )
            {
                new Effect( xPos, yPos, (byte) 7 );
            }
            else if ( bullId == 51 )
            {
                new Effect( xPos, yPos, (byte) 12 );
            }
            else if ( bullId == 53 )
            {
            }
            else
            {
                // Remaining ids depend on the manager's power: at power 0 they get one effect
                // (type 9 for 49, type 0 plus type 4 otherwise), and at power 1 they get stronger
                // variants and camera shake.
                if ( FightDisplay.bullMNG.power == 0 )
                {
                    if ( bullId == 49 )
                    {
                        new Effect( xPos, yPos, (byte) 9 );
                    }
                    else
                    {
                        new Effect( xPos, yPos, (byte) 0 );
                        FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 4 );
                    }
                }
                else
                {
                    if ( bullId == 0 )
                    {
                        // Bullet 0 at power 1 makes three blasts in a row, 35 apart.
                        new Effect( xPos, yPos, (byte) 0 );
                        new Effect( xPos - 35, yPos, (byte) 0 );
                        new Effect( xPos + 35, yPos, (byte) 0 );
                    }
                    else if ( bullId == 10 )
                    {
                        new Effect( xPos, yPos, (byte) 7 );
                    }
                    else if ( bullId == 49 )
                    {
                        // Bullet 49 at power 1 drops three lasers from random x positions across
                        // the visible screen (CamRec is in screen px), at y 0, onto the impact.
                        for ( int i = 0; i < 3; i++ )
                        {
                            BulletManager.lasers.add( new LaserBullet( Until.nextInt( CamRec.x / CCanvas.screenScale2,
                                ( CCanvas.width + CamRec.x ) / CCanvas.screenScale2 ), 0, xPos, yPos ) );
                        }
                        BulletManager.laserActive = true;
                        new Effect( xPos, yPos, (byte) 0 );
                    }
                    else if ( bullId == 20 || bullId == 9 )
                    {
                        new Effect( xPos, yPos, (byte) 7 );
                    }
                    else
                    {
                        new Effect( xPos, yPos, (byte) 0 );
                        FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 4 );
                    }
                    CamRec.vibrate = 2;
                }
            }
            // Every id on this shared path calls setVibrate, whatever its power.
            TerrainMidlet.setVibrate();
        }
        else
        {
            // Bullet 47 gets effect type 10 and carves terrain, without the debris.
            new Effect( xPos, yPos, (byte) 10 );
            FightDisplay.mapMNG.collision( xPos, yPos, bullId );
        }
        // Bullet 15 explodes several times in its life, so it is not removed here; update removes
        // it at stage 26.
        if ( bullId != 15 )
        {
            // The true flag marks removal after an explosion; update's out-of-bounds removal
            // passes false.
            FightDisplay.bullMNG.removeBullet( this, true, xPos, yPos, lastX, lastY, elementIndex );
        }
        // If Player.anyShot is set, the fight's element positions are reset and the flag cleared,
        // once per explosion.
        if ( Player.anyShot )
        {
            FightManage.resetXY();
            Player.anyShot = false;
        }
    }
    /**
     * Stores the trajectory, picks the art and behaviour flags for bullId at the manager's current
     * power, then applies launch side effects; ids 31, 32 and 35 explode here, before any update.
     */
    private void initBullet( byte bullId, short[] xArray, short[] yArray, byte elementIndex )
    {
        this.bullId = bullId;
        this.elementIndex = elementIndex;
        XArray = xArray;
        YArray = yArray;
        // Position starts at the first trajectory point, so both arrays need at least one element.
        xPos = XArray[0];
        yPos = YArray[0];
        img = null;
        // Most cases test only power 0 and 1, so for any other power those cases leave sprite, img
        // and the related flags unset.
        byte gunMode = FightDisplay.bullMNG.power;
        switch ( bullId )
        {
            // Bullet 0 at power 0 is a bullImage frame with smoke; at power 1 it becomes an
            // animated cannon sprite with shake sparks.
            case 0:
                if ( gunMode == 0 )
                {
                    bullImage = NVData.bulletImage[0];
                    smoke = true;
                    sprite = null;
                }
                if ( gunMode == 1 )
                {
                    shake = true;
                    sprite = new SpriteGraphic( cannonImage, 14 * CCanvas.screenScale2, 14 * CCanvas.screenScale2 );
                    animated = true;
                    bullImage = null;
                }
                break;
            case 1:
                // img takes the variant's frame of bulletImage[1] and is rotated to the heading in
                // draw.
                img = CCanvas.getBitmapSprite( NVData.bulletImage[1],variant );
                rotating = true;
                hasTrail = true;
                break;
            case 2:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic( NVData.bulletImage[2], 16 * CCanvas.screenScale2, 16 * CCanvas.screenScale2 );
                    // Two frames, which matches drawVariant's count of 2 for bullet 2 in draw.
                    sprite.frameCount = 2;
                    animated = true;
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic(NVData.bulletImage[2],
                        16 * CCanvas.screenScale2, 16 * CCanvas.screenScale2 );
                    sprite.frameCount = 2;
                    animated = true;
                }
                break;
            case 3:
                sprite = new SpriteGraphic(bombImage,
                    24 * CCanvas.screenScale2, 24 * CCanvas.screenScale2 );
                animated = true;
                effectAlt = true;
                break;
            case 4:
                sprite = new SpriteGraphic(speBullImage,
                    32 * CCanvas.screenScale2, 32 * CCanvas.screenScale2 );
                hasTrail = true;
                animated = true;
                break;
            case 16:
                sprite = new SpriteGraphic(speBullImage,
                    32 * CCanvas.screenScale2, 32 * CCanvas.screenScale2 );
                hasTrail = true;
                animated = true;
                break;
            case 31:
                // Grenade-style sprites built with a single count argument (8 for 31 and 7, 4 for
                // 9 and 21) get their frame direction from initMoveFlags or updateDirection.
                sprite = new SpriteGraphic(grenadeImage, 8 );
                initMoveFlags();
                hasTrail = true;
                break;
            case 36:
                sprite = new SpriteGraphic( speBullImage, 32 * CCanvas.screenScale2, 32 * CCanvas.screenScale2 );
                // For teleport bullets 36 and 5 the trail is shown only when the getPlayerLuot
                // player does not ride the bullet.
                if ( !FightManage.getPlayerLuot().followsBullet )
                {
                    hasTrail = true;
                }
                break;
            case 5:
                sprite = new SpriteGraphic( speBullImage, 32 * CCanvas.screenScale2, 32 * CCanvas.screenScale2 );
                if ( !FightManage.getPlayerLuot().followsBullet )
                {
                    hasTrail = true;
                }
                break;
            case 6:
                sprite = new SpriteGraphic(NVData.bulletImage[5],
                    20 * CCanvas.screenScale2, 20 * CCanvas.screenScale2 );
                sprite.frameCount = 4;
                animated = true;
                break;
            case 7:
                sprite = new SpriteGraphic(grenadeImage, 8 );
                initMoveFlags();
                hasTrail = true;
                break;
            case 8:
                sprite = new SpriteGraphic( webImage, 12 * CCanvas.screenScale2, 12 * CCanvas.screenScale2 );
                initMoveFlags();
                hasTrail = true;
                break;
            case 56:
                sprite = new SpriteGraphic( webImage, 12 * CCanvas.screenScale2, 12 * CCanvas.screenScale2 );
                initMoveFlags();
                hasTrail = true;
                break;
            case 9:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic( CCanvas.getBitmapSprite( NVData.bulletImage[3],variant ), 4 );
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic( chuoi2Image,
                        4 );
                }
                updateDirection();
                animated = true;
                break;
            case 10:
                if ( gunMode == 0 )
                {
                    img = CCanvas.getBitmapSprite( NVData.bulletImage[4],variant );
                    rotating = true;
                }
                if ( gunMode == 1 )
                {
                    img = CCanvas.getBitmapSprite( NVData.bulletImage[4],variant );
                    rotating = true;
                    shake = true;
                }
                break;
            case 11:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic(NVData.bulletImage[5],
                        20 * CCanvas.screenScale2, 20 * CCanvas.screenScale2 );
                    sprite.frameCount = 4;
                    effectAlt = true;
                    animated = true;
                }
                if ( gunMode == 1 )
                {
                    // Variant is forced to 0 at power 1, so draw's drawVariant for bullet 11 uses
                    // the first variant whatever the caller passed.
                    variant = 0;
                    sprite = new SpriteGraphic( danImage, 18 * CCanvas.screenScale2, 18 * CCanvas.screenScale2 );
                    hasTrail = true;
                    animated = true;
                }
                break;
            case 12:
                sprite = new SpriteGraphic(NVData.bulletImage[5],
                    20 * CCanvas.screenScale2, 20 * CCanvas.screenScale2 );
                sprite.frameCount = 4;
                effectAlt = true;
                animated = true;
                break;
            case 13:
                // Ids 13, 34 and 57 have no image; they show only the per-tick effect of type 1.
                showEffect = true;
                break;
            case 14:
                // Ids 14 and 40 have no image; they show only updateLaser's effects.
                isLaser = true;
                break;
            case 40:
                isLaser = true;
                break;
            case 15:
                // Bullet 15 is the bar: the first update explodes at once, and draw paints the
                // vertical beam because no image is set.
                pendingRemove = true;
                isBar = false;
                break;
            case 18:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic(
                        CCanvas.getBitmapSprite( NVData.bulletImage[8],variant ), 8 );
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic(
                        CCanvas.getBitmapSprite( NVData.bulletImage[8],variant ), 8 );
                    shake = true;
                }
                animated = true;
                // hasAnim keeps facing the getPlayerLuot player on every tick.
                hasAnim = true;
                break;
            case 17:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic(
                        CCanvas.getBitmapSprite( NVData.bulletImage[8],variant ), 8 );
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic( CCanvas.getBitmapSprite( NVData.bulletImage[8],variant ), 8 );
                    shake = true;
                }
                animated = true;
                hasAnim = true;
                break;
            case 19:
                if ( gunMode == 0 )
                {
                    img = CCanvas.getBitmapSprite( NVData.bulletImage[6],variant );
                }
                if ( gunMode == 1 )
                {
                    img = gaBullImage;
                    fireTrail = true;
                    smoke = true;
                }
                rotating = true;
                break;
            case 20:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic(
                        trungVangImage, 12 * CCanvas.screenScale2, 11 * CCanvas.screenScale2 );
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic(
                        trung2Image, 20 * CCanvas.screenScale2, 20 * CCanvas.screenScale2 );
                }
                animated = true;
                break;
            case 21:
                if ( gunMode == 0 )
                {
                    sprite = new SpriteGraphic(
                        CCanvas.getBitmapSprite( NVData.bulletImage[7],variant ), 4 );
                    animated = true;
                }
                if ( gunMode == 1 )
                {
                    sprite = new SpriteGraphic( boomerangBigImage, 4 );
                    animated = true;
                    shake = true;
                }
                break;
            case 22:
                sprite = new SpriteGraphic(
                    chuotBullImage, 25 * CCanvas.screenScale2, 13 * CCanvas.screenScale2 );
                animated = true;
                hasAnim = true;
                break;
            case 23:
                sprite = new SpriteGraphic(
                    saoBangImage, 15 * CCanvas.screenScale2, 15 * CCanvas.screenScale2 );
                animated = true;
                rotating = true;
                break;
            case 24:
                sprite = new SpriteGraphic(
                   thienThachImage, 27 * CCanvas.screenScale2, 28 * CCanvas.screenScale2 );
                animated = true;
                break;
            case 25:
                sprite = new SpriteGraphic( daoDatImage,
                    16 * CCanvas.screenScale2, 16 * CCanvas.screenScale2 );
                animated = true;
                break;
            case 26:
                img = rocket2Image;
                rotating = true;
                hasTrail = true;
                break;
            case 33:
                img = rocket2Image;
                rotating = true;
                hasTrail = true;
                break;
            case 27:
                img = rocket2Image;
                rotating = true;
                hasTrail = true;
                break;
            case 28:
                sprite = new SpriteGraphic(missile13Image, 23 * CCanvas.screenScale2, 23 * CCanvas.screenScale2 );
                // Bullet 28 starts without frame stepping; update turns animated on when it stops
                // at the end of its path.
                animated = false;
                break;
            case 29:
                img = rocket2Image;
                rotating = true;
                break;
            case 30:
                sprite = new SpriteGraphic( khoangImage, 32 * CCanvas.screenScale2, 32 * CCanvas.screenScale2 );
                animated = true;
                break;
            case 32:
                // Ids 32 and 41 set no image, so draw paints nothing for them and only their trail
                // shows.
                bullImage = null;
                hasTrail = true;
                break;
            case 41:
                bullImage = null;
                hasTrail = true;
                break;
            case 34:
                showEffect = true;
                break;
               case 37:
                sprite = new SpriteGraphic( bigMissileImage, 18 * CCanvas.screenScale2, 39 * CCanvas.screenScale2 );
                animated = true;
                break;
            case 43:
                bullImage = Player.bombImage;
                break;
            case 44:
                sprite = new SpriteGraphic( laserImage, 19 * CCanvas.screenScale2, 19 * CCanvas.screenScale2 );
                rotating = true;
                break;
            case 47:
                // Ids 47 and 48 get sprites built with a null image and only frame sizes.
                sprite = new SpriteGraphic( null,
                    15 * CCanvas.screenScale2, 15 * CCanvas.screenScale2 );
                rotating = true;
                break;
            case 48:
                sprite = new SpriteGraphic( null,
                    14 * CCanvas.screenScale2, 14 * CCanvas.screenScale2 );
                break;
            case 49:
                Until.log( "ID BULLET= " + variant );
                bullImage = NVData.bulletImage[9];
                smoke = true;
                // The beam colour is sampled once here from the variant frame of bulletImage[9].
                beamColor = samplePixel( CCanvas.getBitmapSprite( bullImage, variant ) );
                break;
            case 51:
                smoke = true;
                break;
            case 53:
                smoke = true;
                break;
            case 52:
                sprite = new SpriteGraphic(
                    daoDat2Image, 24 * CCanvas.screenScale2, 24 * CCanvas.screenScale2 );
                animated = true;
                break;
            case 54:
                sprite = new SpriteGraphic(
                   saoBangImage, 15 * CCanvas.screenScale2, 15 * CCanvas.screenScale2 );
                animated = true;
                rotating = true;
                break;
            case 55:
                sprite = new SpriteGraphic(
                   chatLongImage, 20 * CCanvas.screenScale2, 20 * CCanvas.screenScale2 );
                animated = true;
                bullImage = null;
                break;
            case 57:
                showEffect = true;
                break;
        }
        // Every sprite starts at its base frame height.
        if ( sprite != null )
        {
            sprite.frameHeight = sprite.baseFrameHeight;
        }
        if ( bullId == 49 )
        {
            // findMinPoint scans twice here, once for each coordinate; the point also goes to
            // Player.beamTargetX and Y with hasBeamTarget set.
            targetX = findMinPoint( xArray, yArray )[0];
            targetY = findMinPoint( xArray, yArray )[1];
            Player.beamTargetX = targetX;
            Player.beamTargetY = targetY;
            Player.hasBeamTarget = true;
        }
        // Camera vibration is cleared for each new bullet; only the immediate explosions of 31, 32
        // and 35 can set it to 2 here, and only when the gun is not 15.
        CamRec.vibrate = 0;
        if ( this.bullId == 31 || this.bullId == 32 || this.bullId == 35 )
        {
            explode();
            if ( FightManage.getPlayerLuot().gunId != 15 )
                CamRec.vibrate = 2;
        }
        // Gun 13 pushes the getPlayerLuot player with motionX -5 and motionY 5 on every shot;
        // firing 36 also starts its flight toward the last path x and hides the bullet.
        if ( FightManage.getPlayerLuot().gunId == 13 )
        {
            FightManage.getPlayerLuot().motionX = -5;
            FightManage.getPlayerLuot().motionY = 5;
            if ( this.bullId == 36 )
            {
                FightManage.getPlayerLuot().flyState = 1;
                FightManage.getPlayerLuot().destX = XArray[XArray.length - 1];
                teleport = true;
            }
        }
        // Gun 14 firing 36 starts a travel toward the last path x and hides the bullet.
        if ( FightManage.getPlayerLuot().gunId == 14 && this.bullId == 36 )
        {
            FightManage.getPlayerLuot().destX = XArray[XArray.length - 1];
            FightManage.getPlayerLuot().isTravelling = true;
            teleport = true;
        }
        // Launch flash: at power 1 an Effect at the first point except for 11 and 18; at other
        // powers a type 0 effect except for 42 and 47.
        if ( FightDisplay.bullMNG.power == 1 )
        {
            if ( this.bullId != 11 && this.bullId != 18 )
            {
                new Effect( XArray[0], YArray[0], (byte) 0 );
            }
        }
        else if ( ( this.bullId != 42 && this.bullId != 47 ) ? true : false )
        {
            FightDisplay.bullEffMNG.addEffect( XArray[0], YArray[0], (byte) 0 );
        }
        // Bullet 45 sets CCanvas.isNetWait and restarts the nNetWait count.
        if ( this.bullId == 45 )
        {
            CCanvas.isNetWait = true;
            CCanvas.nNetWait = 0;
        }
        System.out.println( "create bullet......" + bullId );
    }
    
    /**
     * Always creates the list, so update can call size on it; only bullet 48 fills it, one
     * LaserBullet per point pair, so yArray needs at least as many entries as xArray.
     */
    private void initLaserBullets( short[] xArray, short[] yArray )
    {
        laserBullets = new ArrayList<LaserBullet>();
        if ( bullId == 48 )
        {
            for ( int i = 0; i < xArray.length; i++ )
            {
                laserBullets.add( new LaserBullet( xArray[i], yArray[i] ) );
            }
        }
        Until.log( "POSTION LENGHT= " + laserBullets.size() );
    }
    
    /**
     * Ids 17 and 19 get the timed shotTag split check in update.
     */
    public static boolean isChicApa( int bulletId )
    {
        return bulletId == 17 || bulletId == 19;
    }
    
    /**
     * False only for ids 4, 14, 16, 23 and 28, whose explosions hand off to BulletManager effects.
     */
    public static boolean isItem( int bulletId )
    {
        return ( bulletId != 4 && bulletId != 14 && bulletId != 16 && bulletId != 23 && bulletId != 28 );
    }
    
    /**
     * Steps spriteFrame by one tick, forward or backward, wrapping within sprite.frameCount; some
     * ids instead take the frame from a global clock so that they blink between frames 0 and 1.
     */
    private void advanceFrame( boolean reverse )
    {
        if ( !reverse )
        {
            if ( bullId == 3 )
            {
                // shakeFrame values 0 and 1 give frame 0, 2 and 3 give frame 1, 4 and 5 give 0
                // again, so the frame changes every two shakeFrame counts.
                spriteFrame = FightDisplay.shakeFrame / 2 % 2;
            }
            else if ( bullId == 4 )
            {
                spriteFrame = FightDisplay.shakeFrame / 2 % 2;
            }
            else if ( bullId == 20 )
            {
                spriteFrame = FightDisplay.shakeFrame / 2 % 2;
            }
            else if ( bullId == 55 )
            {
                // Bullet 55 advances only on even nRun ticks, at half speed.
                if ( CCanvas.nRun % 2 == 0 )
                    spriteFrame++;
            }
            else
            {
                spriteFrame++;
            }
            // The wrap test is for equality only, so a frame set above frameCount elsewhere is not
            // brought back into range.
            if ( spriteFrame == sprite.frameCount )
            {
                spriteFrame = 0;
            }
        }
        else if ( spriteFrame < 0 )
        {
            // In the backward branch a negative frame wraps to the last one before any stepping.
            spriteFrame = sprite.frameCount - 1;
        }
        else if ( bullId == 4 )
        {
            spriteFrame = FightDisplay.shakeFrame / 2 % 2;
        }
        else
        {
            // Backward step: with four frames, 0 becomes -1 and then 3.
            spriteFrame--;
            if ( spriteFrame < 0 )
            {
                spriteFrame = sprite.frameCount - 1;
            }
        }
    }
    
    /**
     * Runs one tick of the bullet: it takes the next trajectory point, applies trail and
     * id-specific effects, picks the sprite frame, and either advances the index, explodes at the
     * end of the path, or removes the bullet once it leaves bounds.
     */
    public final void update()
    {
        // The previous position gives this tick's step, used for heading, midpoint puffs and
        // bullet 48's direction.
        int prevX = xPos;
        int prevY = yPos;
        xPos = XArray[frameIndex];
        yPos = YArray[frameIndex];
        // When both beamStepX and beamStepY are nonzero, bullet 49 stops at the second-to-last
        // trajectory point and returns early every tick after that, so none of the rest of update
        // runs for it. After 10 held ticks beamReady is set, and draw takes over the flight and
        // the explosion. If either value is zero, the bullet explodes on reaching the last point
        // instead.
        if ( bullId == 49 )
        {
            if ( beamStepX != 0 && beamStepY != 0 )
            {
                if ( frameIndex == XArray.length - 2 )
                {
                    targetX = XArray[frameIndex];
                    targetY = YArray[frameIndex];
                    // A wait point outside the map's x range explodes at once, but the method
                    // still counts ticks and returns.
                    if ( targetX < 0 || targetX > MapManage.W )
                    {
                        explode();
                    }
                    beamTicks++;
                    if ( beamTicks == 10 )
                    {
                        beamTicks = 0;
                        beamReady = true;
                    }
                    return;
                }
            }
            else if ( frameIndex == XArray.length - 1 )
            {
                // With the beam off, bullet 49 explodes at its last point before any trail, frame
                // or bounds handling.
                explode();
                return;
            }
        }
        Until.log( "longsmoke value:" + smoke );
        if ( smoke )
        {
            FightDisplay.bullEffMNG.addEffect( xPos + Until.nextInt( -3, 3 ), yPos + Until.nextInt( -3, 3 ),
                (byte) 19 );
        }
        // Bullet 36 uses at least index 1, so a rider can stand on the previous point.
        if ( bullId == 36 )
        {
            if ( frameIndex <= 0 )
            {
                frameIndex = 1;
            }
            if ( FightManage.getPlayerLuot().followsBullet )
            {
                // A rider is placed one trajectory point behind the bullet.
                FightManage.getPlayerLuot().X = XArray[frameIndex - 1];
                FightManage.getPlayerLuot().Y = YArray[frameIndex - 1];
            }
        }
        // Over-the-end branch: the index is clamped to the last point and position reloaded from
        // it, then the bullet explodes, except 28, which is held as stopped.
        if ( frameIndex > XArray.length - 1 )
        {
            frameIndex = XArray.length - 1;
            if ( bullId == 27 )
            {
                new Effect( xPos, yPos, (byte) 0 );
            }
            resetFlags();
            xPos = XArray[frameIndex];
            yPos = YArray[frameIndex];
            if ( bullId != 28 )
            {
                explode();
            }
            if ( bullId == 28 )
            {
                stopped = true;
                animated = true;
            }
        }
        if ( hasTrail )
        {
            addEffect( (byte) 0 );
        }
        if ( effectAlt )
        {
            addEffect( (byte) 1 );
        }
        if ( shake )
        {
            final int rx = Until.nextInt( -7, 7 );
            final int ry = Until.nextInt( -7, 7 );
            FightDisplay.bullEffMNG.addEffect( rx + xPos, ry + yPos, (byte) 21 );
        }
        // Landing exactly on Player.XSuper, Player.YSuper spawns an effect and turns on the
        // noImage animation in draw; exact equality is required.
        if ( xPos == Player.XSuper && yPos == Player.YSuper )
        {
            new Effect( xPos, yPos, (byte) 0 );
            showNoImage = true;
        }
        // Bullet 48 plays a frame burst whenever it lands exactly on its next laser point, then
        // waits for the following one.
        if ( bullId == 48 && laserIndex < laserBullets.size() )
        {
            final LaserBullet laserBullet = laserBullets.get( laserIndex );
            int x = laserBullet.x;
            int y = laserBullet.y;
            // Step direction from getDirection: 0 and 1 use a frame step of 3, all others 1.
            int dir = BulletEffectEntry.getDirection( prevX, prevY, xPos, yPos );
            byte step;
            if ( dir == 0 || dir == 1 )
                step = 3;
            else
                step = 1;
            if ( xPos == x && yPos == y )
            {
                frameBase = 0;
                frameStep = step;
                animating = true;
                laserIndex++;
                // frameOffset grows before the burst below reads it, so at the first point the
                // frame shows 4 plus the step, for example 7 for direction 0.
                frameOffset += 4;
            }
        }
        if ( animating )
        {
            // The burst frame shows on the first two ticks, and on the third the frame settles on
            // frameOffset, for example 4 after the first point.
            spriteFrame = frameBase + frameStep + frameOffset;
            animTick++;
            if ( animTick == 3 )
            {
                animTick = 0;
                animating = false;
                spriteFrame = frameOffset;
            }
            Until.log( "CURR FRAME= " + spriteFrame );
        }
        // A step of 10 or more on either axis gets an extra smoke puff near the midpoint; from
        // (100, 50) to (112, 50) it lands near (106, 50).
        if ( smoke && ( Math.abs( xPos - prevX ) >= 10 || Math.abs( yPos - prevY ) >= 10 ) )
        {
            FightDisplay.bullEffMNG.addEffect( ( xPos + prevX ) / 2 + Until.nextInt( -3, 3 ),
                Until.nextInt( -3, 3 ) + ( yPos + prevY ) / 2 , (byte) 19 );
        }
        // Fire trail appears only on ticks where CCanvas.nRun is a multiple of 10.
        if ( fireTrail && CCanvas.nRun % 10 == 0 )
        {
            FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8, -5 ), (byte) 8 );
        }
        // Second shake spark for long steps, placed near the midpoint, in the same way as the
        // smoke above.
        if ( shake )
        {
            final int rx = Until.nextInt( -7, 7 );
            final int ry = Until.nextInt( -7, 7 );
            if ( Math.abs( xPos - prevX ) >= 10 || Math.abs( yPos - prevY ) >= 10 )
            {
                FightDisplay.bullEffMNG.addEffect( rx + ( xPos + prevX ) / 2, ry + ( yPos + prevY ) / 2,
                    (byte) 21 );
            }
        }
        // Ids 17 and 19 count ticks, and with more than one bullet in play they act when the count
        // equals BulletManager.shotTag: 17 explodes and raises the manager's nBull by 3, while 19
        // starts a salvo and keeps flying.
        if ( isChicApa( bullId ) )
        {
            lifeTicks++;
            if ( BulletManager.nBullet > 1 )
            {
                if ( lifeTicks == BulletManager.shotTag && bullId == 17 )
                {
                    chicActive = true;
                    FightDisplay.bullMNG.nBull += 3;
                    explode();
                }
                if ( lifeTicks == BulletManager.shotTag && bullId == 19 )
                {
                    BulletManager.startSalvo( xPos, yPos );
                }
            }
        }
        if ( isLaser )
        {
            if ( bullId == 14 )
            {
                updateLaser( 0 );
            }
            if ( bullId == 40 )
            {
                updateLaser( 1 );
            }
        }
        if ( bullId == 25 )
        {
            updateWallHit();
        }
        // Bullet 52 carves terrain and spawns an effect on every tick it is inside terrain, and
        // flies on.
        if ( bullId == 52 )
        {
            if ( FightDisplay.mapMNG.isVC( xPos, yPos ) )
            {
                FightDisplay.bullEffMNG.addMovingEffect( xPos, yPos, Until.nextInt( 4 ), Until.nextInt( -8,
                    -5 ), (byte) 2 );
                new Effect( xPos, yPos, (byte) 0 );
                FightDisplay.mapMNG.collision( xPos, yPos, bullId );
            }
        }
        if ( bullId == 28 )
        {
            checkTimeout();
        }
        if ( bullId == 30 )
        {
            updateFall();
        }
        if ( showEffect )
        {
            FightDisplay.bullEffMNG.addEffect( xPos, yPos, (byte) 1 );
        }
        // The frame is the heading times 2 divided by 45, about one frame per 22.5 degrees:
        // heading 90 gives frame 4 and heading 180 gives frame 8.
        if ( rotating )
        {
            final int arg = Until.getArg( xPos - prevX, yPos - prevY );
            spriteFrame = ( arg << 1 ) / 45;
            lastAngle = arg;
            // Bullet 44 has eight frames and folds the upper half back: frame 8 becomes 7 and 15
            // becomes 0.
            if ( bullId == 44 && spriteFrame > 7 )
            {
                spriteFrame = 15 - spriteFrame;
            }
        }
        if ( hasAnim )
        {
            updateDirection();
        }
        // A non-animated bullet changes frame only if reverse is set, stepping backward; otherwise
        // spriteFrame stays where rotation or the laser burst put it.
        if ( !animated )
        {
            if ( reverse )
            {
                advanceFrame( true );
            }
        }
        else
        {
            // Bullet 37 checks whether it is heading straight up (-90 or 270) or straight down
            // (90). Up uses direction 0 with exhaust below it. Down uses direction 1, switches to
            // bigMissileDownImage and puts exhaust above. Exhaust appears on even nRun ticks only. A
            // new sprite is built on every tick the heading is 90.
            if ( bullId == 37 )
            {
                angle = Until.getArg( xPos - prevX, yPos - prevY );
                if ( angle == -90 || angle == 270 )
                {
                    direction = 0;
                    if ( CCanvas.nRun % 2 == 0 )
                    {
                        FightDisplay.bullEffMNG.addEffect( xPos, yPos + 15, (byte) 15 );
                    }
                }
                if ( angle == 90 )
                {
                    direction = 1;
                    sprite = new SpriteGraphic( bigMissileDownImage, 18 * CCanvas.screenScale2, 39 * CCanvas.screenScale2 );
                    if ( CCanvas.nRun % 2 == 0 )
                    {
                        FightDisplay.bullEffMNG.addEffect( xPos, yPos - 15, (byte) 15 );
                    }
                }
            }
            // Runs for every animated bullet, 37 included, after its direction and sprite have
            // been updated.
            advanceFrame( false );
        }
        if ( bullId == 4 )
        {
            // Bullet 4 keeps FightDisplay.fightOver set on every tick of its flight; the
            // out-of-bounds path clears it.
            FightDisplay.fightOver = true;
        }
        // Ids 23 and 54 scatter three type 11 sparkles within 5 of the bullet every tick.
        if ( bullId == 23 || bullId == 54 )
        {
            FightDisplay.bullEffMNG.addEffect( xPos - Until.nextInt( 5 ), yPos - Until.nextInt( 5 ),
                (byte) 11 );
            FightDisplay.bullEffMNG.addEffect( xPos + Until.nextInt( 5 ), yPos + Until.nextInt( 5 ),
                (byte) 11 );
            FightDisplay.bullEffMNG.addEffect( xPos + Until.nextInt( 5 ), yPos - Until.nextInt( 5 ),
                (byte) 11 );
        }
        // Bullet 15's bar counts stages; with pendingRemove set at creation, it explodes at stage
        // 1, then again at 5 and 8, and is removed at 26 without a further explosion.
        if ( bullId == 15 )
        {
            if ( !isBar )
            {
                stage++;
                if ( stage == 26 )
                {
                    FightDisplay.bullMNG.removeBullet( this, true, xPos, yPos, lastX, lastY, elementIndex );
                    return;
                }
                if ( stage == 5 || stage == 8 )
                {
                    pendingRemove = true;
                }
            }
            if ( pendingRemove )
            {
                pendingRemove = false;
                explode();
            }
        }
        // On maps with a down map, outMapEff is tried each tick until it reports success, using
        // type 1 for bullet 0 and type 0 for others.
        if ( MapManage.haveDownMap && !downMapEffShown )
        {
            int mapEffType;
            if ( bullId == 0 )
            {
                mapEffType = 1;
            }
            else
            {
                mapEffType = 0;
            }
            if ( MapManage.outMapEff( xPos, yPos, (byte) mapEffType ) )
            {
                downMapEffShown = true;
            }
        }
        // Horizontal margin beyond the map: 100, or 500 for bullet 19; with a map width W of 1000,
        // x may range from -100 to 1100. There is no upper limit on y, only yPos at most
        // MapManage.H + 100.
        int bulletLimit = 100;
        if ( bullId == 19 )
        {
            bulletLimit = 500;
        }
        if ( xPos >= -bulletLimit && xPos <= bulletLimit + MapManage.W
                && yPos <= MapManage.H + 100 )
        {
            // Inside bounds the index moves on, so a three-point path is read at indices 0, 1 and
            // 2 and explodes on its third update, at the last point.
            if ( frameIndex < XArray.length - 1 )
            {
                frameIndex++;
            }
            else
            {
                // At the end of its path, bullet 26 sets nBull to 4 and arms missileActive when
                // more than one bullet is in play, and to 1 otherwise, before exploding.
                if ( bullId == 26 )
                {
                    if ( BulletManager.nBullet != 1 )
                    {
                        Until.log( "isActive Missile = true" );
                        missileActive = true;
                        FightDisplay.bullMNG.nBull = 4;
                    }
                    else
                    {
                        FightDisplay.bullMNG.nBull = 1;
                    }
                }
                explode();
            }
        }
        else
        {
            // Leaving bounds removes the bullet without an explosion: fightOver is cleared, the
            // exit point is recorded, and the follow-up flags are reset.
            if ( FightDisplay.fightOver )
            {
                FightDisplay.fightOver = false;
            }
            lastX = xPos;
            lastY = yPos;
            resetFlags();
            FightDisplay.bullMNG.removeBullet( this, false, xPos, yPos, lastX, lastY, elementIndex );
        }
    }
    
    /**
     * Paints the bullet at its position scaled by CCanvas.screenScale2, using the first that is
     * set among img, sprite and bullImage, or the bar beam for bullet 15; bullet 49's beam is
     * drawn on top, and that code also moves the camera and finishes the flight.
     */
    public final void draw( final Graphics g )
    {
        // Teleport flights and bullet 31, which exploded at creation, draw nothing.
        if ( teleport || bullId == 31 )
        {
            return;
        }
        // Drawn in addition to the bullet's own art: noImage is a strip of five equal rows, and
        // one row is shown per frame.
        if ( showNoImage )
        {
            noImageFrame++;
            if ( noImageFrame == 5 )
            {
                noImageFrame = 0;
            }
            g.drawRegion( noImage, 0,
                noImageFrame * ( noImage.getHeight() / 5 ), noImage.getWidth(), noImage.getHeight()
                        / 5, 0, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, 3 );
        }
        if ( img != null )
        {
        	CCanvas.getImageSprite( img, lastAngle, g, xPos * CCanvas.screenScale2, yPos* CCanvas.screenScale2, true );
        }
        else if ( sprite != null )
        {
            // All sprites except ids 2 and 11 draw with direction; those two draw variant frames
            // through drawVariant, with 2 and 4 frames matching their frameCount.
            if ( ( bullId != 2 && bullId != 11 ) ? true : false )
            {
                sprite.draw( spriteFrame, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, direction, 3, g );
            }
            else if ( bullId == 2 )
            {
                sprite.drawVariant( spriteFrame, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, 0, 3, g, variant, 2 );
            }
            else if ( bullId == 11 )
            {
                sprite.drawVariant( spriteFrame, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, 0, 3, g, variant, 4 );
            }
        }
        else if ( bullImage != null )
        {
            // Ids 0 to 8 and 49 treat bullImage as a vertical strip of square frames and cut row
            // variant: with a width of 10 and variant 2, the source square starts at y 20.
            if ( bullId >= 0 && bullId <= 8 || bullId == 49 )
            {
                g.drawRegion( bullImage, 0, variant
                        * bullImage.getWidth(), bullImage.getWidth(), bullImage.getWidth(), 0, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, Graphics.VCENTER
                        | Graphics.HCENTER );
            }
            else
            {
                // Other bullImage ids, such as 43 with Player.bombImage, are drawn whole and
                // centred.
                g.drawBitmap( bullImage, xPos * CCanvas.screenScale2, yPos * CCanvas.screenScale2, Graphics.HCENTER | Graphics.VCENTER );
            }
        }
        else if ( !isBar )
        {
            // Vertical beam from the top of the map down to the target, narrowing as stage advances
            int laserX = xPos - 10;
            int laserY = -500;
            int laserHeight = yPos + 20 + 500;
            // Four centred layers of widths 20, 16, 10 and 4 (offsets 0, 2, 5 and 8 from laserX);
            // stages 15 to 16 drop the layer of width 16 and shrink the outer one to 14, stages 17
            // to 19 keep widths 8 and 4, stages 20 to 22 keep one strip of width 4, and from 23
            // nothing is painted.
            if ( stage < 15 )
            {
                g.setColor( -5395 );
                g.fillRect( laserX * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 20 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -20809 );
                g.fillRect( ( laserX + 2 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 16 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -39309 );
                g.fillRect( ( laserX + 5 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 10 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -1031601 );
                g.fillRect( ( laserX + 8 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 4 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
            }
            if ( stage >= 15 && stage < 17 )
            {
                g.setColor( -5395 );
                g.fillRect( ( laserX + 3 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 14 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -39309 );
                g.fillRect( ( laserX + 5 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 10 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -1031601 );
                g.fillRect( ( laserX + 8 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 4 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
            }
            if ( stage >= 17 && stage < 20 )
            {
                g.setColor( -5395 );
                g.fillRect( ( laserX + 6 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 8 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
                g.setColor( -1031601 );
                g.fillRect( ( laserX + 8 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 4 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
            }
            if ( stage >= 20 && stage < 23 )
            {
                g.setColor( -5395 );
                g.fillRect( ( laserX + 8 ) * CCanvas.screenScale2, laserY * CCanvas.screenScale2, 4 * CCanvas.screenScale2, laserHeight * CCanvas.screenScale2 );
            }
        }
        // Once update has held bullet 49 for 10 ticks, its beam is drawn here in two legs. The
        // first leg grows from the launch point by beamStepX and beamStepY per frame, with the camera
        // on its tip, until the tip passes above targetY. The offsets are then clamped so the tip
        // sits exactly on the target, and the second leg begins. The second leg grows from the
        // target, its y taken as targetY - beamOffsetY2, until it reaches the y of the last
        // trajectory point. At that moment the bullet jumps to that point and explodes. Both legs
        // are redrawn every frame.
        if ( bullId == 49 && beamReady )
        {
            // Power 1 uses a fixed outer colour; other powers use the colour sampled by
            // samplePixel.
            int color1;
            if ( FightDisplay.bullMNG.power == 1 )
            {
                color1 = -16059054;
            }
            else
            {
                color1 = beamColor;
            }
            if ( !beamReturning )
            {
                beamOffsetX1 += beamStepX;
                beamOffsetY1 += beamStepY;
                FightDisplay.camRecMNG.moveTo( XArray[0] + beamOffsetX1, YArray[0] + beamOffsetY1 );
                // The first leg ends when its tip y drops below targetY, so beamStepY must be
                // negative for it to climb; with YArray[0] 300, targetY 100 and a step of -8, the
                // tip passes at offset -208 and is clamped to -200.
                if ( YArray[0] + beamOffsetY1 < targetY )
                {
                    beamOffsetY1 = targetY - YArray[0];
                    beamOffsetX1 = targetX - XArray[0];
                    beamReturning = true;
                }
            }
            else
            {
                beamOffsetX2 += beamStepX;
                beamOffsetY2 += beamStepY;
                // Because beamOffsetY2 also grows by the negative beamStepY, targetY -
                // beamOffsetY2 increases and the second leg moves down; with targetY 100, a step
                // of -8 and a last y of 300, it arrives after 25 frames.
                FightDisplay.camRecMNG.moveTo( targetX + beamOffsetX2, targetY - beamOffsetY2 );
                if ( targetY - beamOffsetY2 >= YArray[YArray.length - 1] )
                {
                    // The bullet jumps to the last trajectory point so that explode acts there and
                    // not at the last wait point.
                    xPos = XArray[XArray.length - 1];
                    yPos = YArray[YArray.length - 1];
                    explode();
                }
            }
            // Ten one-unit lines side by side, from 5 left of the start x to 4 right; with
            // lineWidth 10, the lines d = 4, 5 and 6 (above 3 and below 7) take colour -1 and the
            // other seven take color1.
            for ( int d = 0; d < lineWidth; d++ )
            {
                if ( d < lineWidth / 2 + lineWidth / 4 && d > lineWidth / 2 - lineWidth / 4 )
                {
                    g.setColor( -1 );
                }
                else
                {
                    g.setColor( color1 );
                }
                g.drawLine( ( XArray[0] - lineWidth / 2 + d ) * CCanvas.screenScale2, YArray[0] * CCanvas.screenScale2, ( XArray[0] - lineWidth / 2 + d + beamOffsetX1 ) * CCanvas.screenScale2, ( YArray[0] + beamOffsetY1 ) * CCanvas.screenScale2 );
            }
            for ( int d = 0; d < lineWidth; d++ )
            {
                if ( d < lineWidth / 2 + lineWidth / 4 && d > lineWidth / 2 - lineWidth / 4 )
                {
                    g.setColor( -1 );
                }
                else
                {
                    g.setColor( color1 );
                }
                // The second leg uses the same band layout, starting from the target and reaching
                // to targetX + beamOffsetX2, targetY - beamOffsetY2.
                g.drawLine( ( targetX - lineWidth / 2 + d ) * CCanvas.screenScale2, targetY * CCanvas.screenScale2, ( targetX - lineWidth / 2 + d + beamOffsetX2 ) * CCanvas.screenScale2, ( targetY - beamOffsetY2 ) * CCanvas.screenScale2 );
            }
        }
    }
}
