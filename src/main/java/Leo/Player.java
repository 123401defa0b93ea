/*
 * Models one combatant in a turn-based artillery fight: its map position, hit points, aim angle
 * argPem, one- or two-stage shot charge and a state byte that the rest of the game reads. Each
 * frame the game calls update() for animation timers, gravity, AI walking and stuck timeouts,
 * keyAction() for the local turn owner's keys, and draw() for the sprite, bars, floating numbers
 * and trajectory preview. A shot leaves through fire() and newShoot(), which send a network
 * message, and the server's answers come back through useItem(..., true), createBullet,
 * flyTo/flyStep and updateHP, updateEXP and updateCUP. Bitmaps loaded by initImage and settings
 * kept by loadV9/saveV9 are static and shared by every player.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import network.Message;

public class Player
{

    /**
     * Static, so they hold the bossX and bossY arguments of the latest createBullet call made on
     * any player.
     */
    public static int XSuper;
    public static int YSuper;
    /**
     * Static and shared by all players: keyAction sets it right after a full charge fires on its
     * own, and while it is true keyAction returns before reading any key.
     */
    public static boolean inputLocked;
    /**
     * Static flag shared by every player: each drawBody call of any drawn player advances the
     * shared hitFlashFrame, so it clears after ten body draws in total, not ten per player.
     */
    public static boolean hitFlashing;
    private static Bitmap armImage;
    private static int hitFlashFrame;
    public static Bitmap backFanImage;
    public static Bitmap bodyImage;
    public static Bitmap bodyInjuredImage;
    public static Bitmap bombImage;
    public static Bitmap bugBodyImage;
    private static Bitmap bugGunImage;
    public static Bitmap bugLegImage;
    private static int bugBob;
    private static int animTick;
    private static int armOffsetX;
    private static int balloonTick;
    private static int balloonOffset;
    private static Bitmap eyeImage;
    public static Bitmap fan1Image;
    public static Bitmap fan2Image;
    public static Bitmap fireImage;
    public static Bitmap fronFanImage;
    /**
     * Indexed by gunId: the lowest aim angle in degrees from the horizontal. Facing right the
     * angle may not drop below it; facing left it may not rise above 180 minus it. The
     * constructor, update and clampAimNormal index it with no bounds check, so it must cover every
     * gunId that aims.
     */
    public static short[] gocminNV;
    public static Bitmap gunBigImage;
    public static Bitmap gunImage;
    private static Bitmap hongTamImage;
    public static Bitmap injuredImage;
    public static Bitmap khiCauImage;
    public static Bitmap legImage;
    public static Bitmap ma2Image;
    public static Bitmap maImage;
    public static boolean inFlight;
    public static Bitmap nhenLRImage;
    public static Bitmap nhenUDImage;
    public static Bitmap ufoFireImage;
    public static Bitmap ufoImage;
    public static Bitmap webIcon;
    /**
     * Only cellHeight is read here: useItem places item effects half a cell above the feet.
     */
    public static int cellWidth = 24;
    public static int cellHeight = 24;
    /**
     * Hit box of a body for Bullet.explode, with X,Y at its bottom centre.
     */
    public static int bodyWidth = 20;
    public static int bodyHeight = 30;
    public static int beamTargetX;
    public static int beamTargetY;
    public static boolean hasBeamTarget;
    public static boolean inputLatch1;
    public static boolean inputLatch2;
    public static boolean anyShot = false;
    /**
     * Indexed by gunId, 25 slots. initImage fills slots 0 to 15, 18 and 21. The constructor builds
     * no sprite for ids 16, 17, 19, 20 and 22 to 26.
     */
    public static Bitmap[] nvImage = new Bitmap[25];
    /**
     * Kept by saveV9 and loadV9: veHP shows the HP text, veCanGoc turns on the trajectory preview,
     * nFrameMax limits preview steps (negative means draw until the path leaves the view) and
     * nFrame2 is the step interval of the numeric labels on preview types 6 and 8.
     */
    public static boolean veHP = true;
    public static boolean veCanGoc = true;
    public static boolean loaLon = true;
    public static short nFrameMax = -1;
    public static short nFrame2 = 1;
    /**
     * maxForce caps the first charge currForce and sets the launch speed of every preview line.
     * maxForce2 caps the second charge and marks the preview step where types 6 and 8 branch off.
     */
    public static byte maxForce = 30;
    public static byte maxForce2 = 30;
    public boolean aimReady;
    public boolean blocked;
    /**
     * Position when flyTo was called; after X wraps past the right map edge, flyStep makes this
     * the new target.
     */
    private int flyStartX;
    public int Xlast;
    private int flyStartY;
    public int Ylast;
    public boolean isFlyItem;
    private boolean mapEffShown;
    int arrivalIndex;
    boolean landed;
    public int landY;
    /**
     * Counts update frames while stuckWait is set; at 200 the player is moved straight to Xlast,
     * Ylast.
     */
    int stuckFrame;
    boolean naActive;
    public boolean justLanded;
    public boolean fallPending;
    /**
     * Angle change per held frame in addARG/subARG: keyAction resets it to 1 when neither aim key
     * is held, and each held frame adds 2 up to 15.
     */
    private int argUpdate;
    /**
     * setMoveSpeed treats 100 as the switch for bugMode; on the local player's turn update moves
     * moveSpeed toward this value.
     */
    public byte targetSpeed;
    public byte moveSpeed;
    public boolean bugMode;
    public boolean shielded;
    public boolean speedBoost;
    public boolean zapping;
    /**
     * Number of shots newShoot sends for the gun's own bullet: fire() sets 1 and item 2 doubles it
     * to 2.
     */
    private byte shotCount;
    private int laserDX;
    private int laserDY;
    /**
     * Paths saved from a bullet 43 in createBullet; a later bullet 47 reads entry [2][3] to choose
     * shotDir.
     */
    private short[][] pathXs;
    private short[][] pathYs;
    /**
     * Toggles between 0 and 1 on every other frame, only for the local player while the bullet
     * manager's power is 0.
     */
    private int powerFrame;
    private int bugFrameTick;
    private int bugFrame;
    public int slotX;
    public int slotY;
    private int frameTick;
    public int rankIcon;
    private int azTick;
    public boolean cantSee;
    public Bitmap clanIcon;
    private String cupUpdate;
    private String expUpdate;
    public boolean shotPending;
    private int flyX;
    private int flyY;
    public boolean frozen;
    public boolean isUseItem;
    public boolean isRemote;
    public String name;
    private boolean guiMoved;
    public boolean ringLanded;
    public int scoreBonus;
    private int upCUPFrame;
    private int upEXPFrame;
    private int upHPFrame;
    /**
     * Aim marker offset, recomputed every update as maxForce along argPem (the trig products are
     * shifted right by 10, so they act as values scaled by 1024); draw puts hongTamImage there
     * with vy pointing up.
     */
    private int vx;
    private int vy;
    /**
     * -1 means no item. useItem stores the id the server confirms, and fire() turns most ids into
     * a fixed bullet and resets this to -1 before sending.
     */
    public int itemUsed = -1;
    public int oldForce = 0;
    public int oldForce2 = 0;
    /**
     * Steps walked by a human player; move refuses further steps once it passes 60 and gives a
     * step back when a wall undoes it.
     */
    public int buocDi = 0;
    public byte gunId = 0;
    public boolean isChicApa = false;
    /**
     * currForce is the first charge and currForce2 the second one used by two-stage bullets; both
     * are written to the fire message as bytes and capped by maxForce and maxForce2.
     */
    public short currForce = 0;
    public short currForce2 = 0;
    /**
     * Two-stage charge latch: false while the first force fills, true once it is full or the key
     * was released once, after which holding the key fills currForce2.
     */
    private boolean chargeHeld = false;
    public boolean visible = true;
    public boolean beamOn = false;
    /**
     * Aim angle in degrees: about 0 to 90 aims right and 90 to 180 aims left, and turning mirrors
     * it as 180 minus the angle. Items 20 and 23 let it go below the horizontal or negative.
     */
    public int argPem = 0;
    /**
     * Sprite frame: 0 to 3 are aim poses chosen by updateFacing, 4 and 5 walk, 6 is the setPose
     * frame, 7 dead and 8 to 9 the flying cycle.
     */
    int nvFrame = 5;
    /**
     * 0 or 2. 2 goes with shooting toward larger X and 0 toward smaller X; the value is also
     * passed as the draw direction to the sprite code.
     */
    public int facing = 2;
    /**
     * Direction given to setPose; drawBody draws with it instead of facing while state is 8.
     */
    private int savedDir = facing;
    /**
     * States used here: 0 idle, 1 walking (set by move), 2 after a release fires, 3 charging, 4
     * after createBullet, 5 dead, 7 flying pose, 8 the setPose pose that update ends after 26
     * frames.
     */
    public byte state = 0;
    public int shotDir = 1;
    public boolean isLuot = false;
    /**
     * Makes sure the local player reports falling off the map only once.
     */
    private boolean fallSent = false;
    private String hpUpdate = "";
    public byte bullId = 0;
    /**
     * Fall speed in pixels per frame; each airborne frame adds fallStep, and landing resets it, so
     * a fall speeds up by one pixel per frame.
     */
    private int fallCounter = 0;
    private int fallStep = 1;
    boolean stuckWait = false;
    /**
     * Frames until the next smoke puff over a dead body; reloading to 100 gives one puff every 101
     * frames.
     */
    private int deadSmokeDelay = 100;
    boolean naTriggered = false;
    byte naKind = -1;
    boolean isFly = false;
    /**
     * Filled width of the 25 px HP bar as sent by the server in updateHP; drawHPBar picks its
     * colour from it.
     */
    public int pixel = 25;
    private boolean showUpHP = false;
    private boolean showUpEXP = false;
    private boolean showUpCUP = false;
    /**
     * Pixels per walking step; move uses 2 instead while speedBoost is on.
     */
    byte diStep = 1;
    public int iddb;
    byte playerIndex;
    public boolean isAi;
    private NVData nvData;
    public boolean team;
    private int bullFrame;
    SpriteGraphic nvSprite;
    /**
     * While true update applies gravity and keyAction ignores aim, walk and fire keys.
     */
    public boolean airborne;
    /**
     * Asks update to make the player fall again, but only once no bullet is in flight.
     */
    public boolean resetFall;
    public boolean syncPos;
    public int X;
    public int Y;
    int naStartX;
    int naStartY;
    /**
     * Position buffered by setXY for the local player only; refreshXY snaps X and Y to it.
     */
    private int nextSetX;
    private int nextSetY;
    /**
     * Walking target: update moves an AI player toward nextX, and several paths copy Y here after
     * landing.
     */
    int nextX;
    int nextY;
    /**
     * Last X reported to the server; keyAction compares X with it when walking stops, to decide
     * whether to send a move message.
     */
    int fixX;
    /**
     * Item slots, one per FightWaitDisplay.itemCount; a local useItem writes -1 into the used slot
     * outside room type 7.
     */
    public int[] item;
    public int hpMax;
    public int hp;
    public boolean sparkling;
    /**
     * Set by Bullet for guns 13 and 14: recoil (motionX, motionY), leg frame while flying
     * (flyState), target x of bullet 36 (destX) and the rocket travel (isTravelling).
     */
    public int motionX;
    public int motionY;
    public int flyState;
    public int destX;
    public boolean isTravelling;
    public boolean travelEffect;
    public boolean isThrowing;
    public boolean teleported;
    /**
     * The turn owner rides its bullet 5 or 36.
     */
    public boolean followsBullet;
    public boolean held;
    public boolean ready;
    public boolean waiting;
    public boolean groundChanged;
    /**
     * Special gauge from the server: pemValue is 0..100 percent.
     */
    public int pemValue;
    public int pemCount;
    public boolean hasSpecialItem;

    /**
     * nvImage and gocminNV must already be filled, since both are indexed here by gunId.
     */
    public Player(int iddb, byte playerIndex, int x, int y, boolean isAi, int facing, byte gunId, NVData nvData, int hpMax)
    {
        this.iddb = iddb;
        this.playerIndex = playerIndex;
        this.isAi = isAi;
        this.facing = facing;
        this.gunId = gunId;
        this.nvData = nvData;
        stuckWait = false;
        // Guns 11 and above start at 0. Facing right starts at the gun's minimum angle (negative
        // values become 0); facing left starts at 180 minus it, so a minimum of 30 gives 150.
        argPem = gunId >= 11 ? 0 : facing == 2 ? gocminNV[this.gunId] < 0 ? 0 : gocminNV[this.gunId] : 180 - gocminNV[this.gunId];
        // Even indices form one team and odd indices the other; drawName, drawHide and draw
        // compare this flag.
        team = this.playerIndex % 2 == 0;
        if(nvData != null)
            bullFrame = nvData.entrys[0].bullFrame;
        // Frame sizes differ by gun and are multiplied by screenScale2 because the sheets are
        // stored at screen scale. Ids not listed use 24 by 24, and the ids given an empty
        // statement leave nvSprite null.
        if(this.gunId == 3)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 30, CCanvas.screenScale2 * 32);
        else
        if(this.gunId == 6)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 29, CCanvas.screenScale2 * 24);
        else
        if(this.gunId == 7)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 32, CCanvas.screenScale2 * 32);
        else
        if(this.gunId == 11)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 18, CCanvas.screenScale2 * 19);
        else
        if(this.gunId == 12)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 30, CCanvas.screenScale2 * 28);
        else
        if(this.gunId == 14)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 24, CCanvas.screenScale2 * 30);
        else
        if(this.gunId == 13)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 15, CCanvas.screenScale2 * 15);
        else
        if(this.gunId == 15)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 35, CCanvas.screenScale2 * 40);
        else
        if(this.gunId == 9)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 24, CCanvas.screenScale2 * 24);
        else
        if(this.gunId == 10)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 32, CCanvas.screenScale2 * 32);
        else
        if(this.gunId == 16)
            ;
        else
        if(this.gunId == 18)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 21, CCanvas.screenScale2 * 20);
        else
        if(this.gunId == 17 || this.gunId == 19)
            ;
        else
        if(this.gunId == 21)
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 12, CCanvas.screenScale2 * 12);
        else
        if(this.gunId == 20 || this.gunId == 22 || this.gunId == 23 || this.gunId == 24 || this.gunId == 25 || this.gunId == 26)
            ;
        else
            nvSprite = new SpriteGraphic(nvImage[this.gunId], CCanvas.screenScale2 * 24, CCanvas.screenScale2 * 24);
        // Starting airborne makes the first update frames drop the player onto the terrain below
        // its spawn point.
        airborne = true;
        resetFall = false;
        syncPos = true;
        X = x;
        Y = y;
        naStartX = x;
        naStartY = y;
        nextSetX = x;
        nextSetY = y;
        nextX = X;
        nextY = Y;
        // The first position counts as already reported, so keyAction sends a move message only
        // after the player has moved.
        fixX = (short)X;
        itemUsed = -1;
        // The fixed maxForce and maxForce2 limits that keyAction enforces are not applied to hp;
        // it simply starts full at hpMax.
        item = new int[FightWaitDisplay.itemCount];
        this.hpMax = hpMax;
        hp = this.hpMax;
        sparkling = false;
    }

    /**
     * Runs on every keyAction frame where the fire key is not held on its own, so when no charge
     * is under way it keeps the charges at 0. A one-stage bullet fires at release if it was
     * charging with more than 1 force. A two-stage bullet needs two releases: the first only sets
     * chargeHeld so that the next press fills currForce2, and the second fires if currForce2 is
     * above 1.
     */
    private void releaseCharge()
    {
        if(!isChicApa)
        {
            // A charge of 1 or less, or a release before state 3 was reached, drops the force
            // without firing.
            if(currForce > 1 && state == 3)
            {
                state = 2;
                fire();
                FightDisplay.refresh();
            } else
            {
                currForce = 0;
            }
            return;
        }
        if(state == 3)
        {
            if(!chargeHeld)
            {
                chargeHeld = true;
                return;
            }
            if(currForce2 > 1)
            {
                state = 2;
                // The first force gets one extra step, capped at maxForce, before the shot goes
                // out.
                currForce++;
                if(currForce >= maxForce)
                    currForce = maxForce;
                fire();
                chargeHeld = false;
                FightDisplay.refresh();
            }
        } else
        {
            currForce = 0;
            currForce2 = 0;
        }
    }

    /**
     * Turns the aim by argUpdate and speeds up the next turn: holding the key for three frames
     * moves the angle 1 + 3 + 5 = 9 degrees. Blocked while walking (state 1). The clamp runs
     * before updateFacing so that the frame matches the clamped angle.
     */
    private void addARG()
    {
        if(state == 1)
            return;
        argPem += argUpdate;
        if(argUpdate < 15)
            argUpdate += 2;
        clampAimItem();
        updateFacing();
    }

    /**
     * Besides marking the body dead, it clears shield and speed boost. Remote players with gun 21
     * or 17 return early; other remote players are made airborne so the fall code in update drops
     * the body. Every other path wakes a thread waiting on MessageHandler.obj.
     */
    private void die()
    {
        state = 5;
        hp = 0;
        nvFrame = 7;
        if(shielded)
            shielded = false;
        if(speedBoost)
            speedBoost = false;
        if(isRemote)
        {
            if(gunId == 21 || gunId == 17)
                return;
            airborne = true;
        }
        synchronized(MessageHandler.obj)
        {
            MessageHandler.obj.notify();
        }
    }

    /**
     * Only visual counters change here: the bug overlay frame, the shared hit flash, sparkle
     * effects and powerFrame. Position and state are left alone.
     */
    private void drawBody(Graphics g)
    {
        if(state != 5)
            if(gunId < 11)
                if(bugMode)
                {
                    // luaIcon holds four frames stacked vertically, and the frame moves on every
                    // second call, giving 0,0,1,1,2,2,3,3 and back to 0.
                    bugFrameTick++;
                    if(bugFrameTick == 2)
                    {
                        bugFrameTick = 0;
                        bugFrame++;
                        if(bugFrame > 3)
                            bugFrame = 0;
                    }
                    g.drawRegion(BulletEffectEntry.luaIcon, 0, (bugFrame * BulletEffectEntry.luaIcon.getHeight()) / 4, BulletEffectEntry.luaIcon.getWidth(), BulletEffectEntry.luaIcon.getHeight() / 4, 0, CCanvas.screenScale2 * X, CCanvas.screenScale2 * Y, 33);
                }
        // While posing (state 8) the body faces the direction given to setPose, not the current
        // aim.
        int tempFacing = facing;
        if(state == 8)
            tempFacing = savedDir;
        // These gun ids do not get the body, clan icon or effects drawn here.
        if(gunId != 15 && gunId != 16 && gunId != 17 && gunId != 19 && gunId != 21 && gunId != 22 && gunId != 23 && gunId != 24)
        {
            if(nvData != null)
                nvData.drawEquipment(g, tempFacing, nvFrame, X * CCanvas.screenScale2, Y * CCanvas.screenScale2);
            else
                nvSprite.draw(nvFrame, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, tempFacing, Graphics.VCENTER | Graphics.BOTTOM, g);
            if(clanIcon != null && FightDisplay.teamIconDraw)
                g.drawBitmap(clanIcon, X * CCanvas.screenScale2, (Y - 53) * CCanvas.screenScale2, 33);
            // hitFlashFrame is static, so every drawn player advances the same ten-frame flash.
            if(hitFlashing)
            {
                hitFlashFrame++;
                if(hitFlashFrame == 10)
                {
                    hitFlashFrame = 0;
                    hitFlashing = false;
                }
            }
            // One sparkle effect on every fifth global frame, placed at random within 10 px
            // sideways and from 20 above to 2 below the feet.
            if(sparkling && CCanvas.nRun % 5 == 0)
                new Effect(Until.nextInt(X - 10, X + 10), Until.nextInt(Y - 20, Y + 2), (byte)10);
            if(FightDisplay.bullMNG.power == 0 && playerIndex == FightDisplay.myIndex && CCanvas.nRun % 2 == 0)
            {
                powerFrame++;
                if(powerFrame == 2)
                    powerFrame = 0;
            }
        }
    }

    /**
     * Chooses the preview style: an active item picks its own wind share, gravity and colour;
     * otherwise the gun id picks them. Guns above 9 and a switched-off veCanGoc get no preview.
     */
    private void drawCanGoc(Graphics g)
    {
        if(gunId > 9 || !veCanGoc)
            return;
        // The line starts 20 px out along the aim from a point 12 px above the feet.
        int x = X + (Until.cos(argPem) * 20 >> 10);
        int y = Y - 12 - (Until.sin(argPem) * 20 >> 10);
        // The preview always uses full force maxForce, not the current charge; screen y grows
        // downward, so the vertical speed is negated to aim up.
        int vX = (maxForce * Until.cos(argPem)) >> 10;
        int vY = -((maxForce * Until.sin(argPem)) >> 10);
        // An item case returns after drawing, so the gun's own preview does not draw as well;
        // items 18 and 23 draw nothing, and ids not listed fall through to the gun preview.
        if(isUseItem)
            switch(itemUsed)
            {
            case 1:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 80, 0xff00ff00);
                return;

            case 6:
                drawCanGoc(g, 0, x, y, vX, vY, 70, 90, 0xffff0000);
                return;

            case 7:
                drawCanGoc(g, 0, x, y, vX, vY, 70, 80, 0xffff0000);
                return;

            case 8:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 80, 0xffff0000);
                return;

            case 9:
                drawCanGoc(g, 0, x, y, vX, vY, 70, 70, 0xffffff00);
                return;

            case 11:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 100, 0xffff0000);
                return;

            case 16:
                drawCanGoc(g, 0, x, y, vX, vY, 10, 50, 0xffff0000);
                return;

            case 17:
                drawCanGoc(g, 0, x, y, vX, vY, 50, 120, 0xffffff00);
                return;

            case 18:
            case 23:
                return;

            case 19:
                drawCanGoc(g, 0, x, y, vX, vY, 30, 60, 0xffffff00);
                return;

            case 20:
                // Item 20 takes sin(-argPem) without negating it, and its weight of -50 makes the
                // accumulated gravity push the path upward.
                drawCanGoc(g, 0, x, y, vX, (maxForce * Until.sin(-argPem)) >> 10, 0, -50, 0xffff0000);
                return;

            case 21:
                drawCanGoc(g, 0, x, y, vX, vY, 20, 100, 0xffffff00);
                return;

            case 22:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 20, 0xffffff00);
                return;

            case 25:
                drawCanGoc(g, 0, x, y, vX, vY, 5, 60, 0xffffff00);
                return;

            case 26:
                drawCanGoc(g, 0, x, y, vX, vY, 10, 100, 0xffff0000);
                return;

            case 28:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 80, 0xffffff00);
                return;

            case 29:
                drawCanGoc(g, 0, x, y, vX, vY, 6, 60, 0xffffff00);
                return;

            case 30:
            {
                // Three lines spread at argPem - 5, argPem and argPem + 5 degrees, each from its
                // own start point.
                int arg = argPem - 5;
                for(int i = 0; i < 3; i++)
                {
                    drawCanGoc(g, 0, X + (Until.cos(arg) * 20 >> 10), Y - 12 - (Until.sin(arg) * 20 >> 10), (maxForce * Until.cos(arg)) >> 10, -((maxForce * Until.sin(arg)) >> 10), 70, 70, 0xffffff00);
                    arg += 5;
                }
                return;
            }

            case 31:
                drawCanGoc(g, 0, x, y, vX, vY, 0, 120, 0xffffff00);
                return;

            default:
                break;
            }
        // The first argument sets the extra behaviour in the path drawer (types 6, 7, 8 and 9);
        // the others are the wind share in percent, gravity in hundredths of a pixel per step and
        // the colour.
        switch(gunId)
        {
        case 0:
            drawCanGoc(g, 0, x, y, vX, vY, 80, 100, 0xff0000ff);
            break;

        case 1:
            drawCanGoc(g, 1, x, y, vX, vY, 50, 50, 0xff0000ff);
            break;

        case 2:
        {
            int angle = argPem - 5;
            for(int i = 0; i < 3; i++)
            {
                drawCanGoc(g, 2, X + (Until.cos(angle) * 20 >> 10), Y - 12 - (Until.sin(angle) * 20 >> 10), (maxForce * Until.cos(angle)) >> 10, -((maxForce * Until.sin(angle)) >> 10), 80, 60, 0xff0000ff);
                angle += 5;
            }
            break;
        }

        case 3:
        {
            int angle = argPem - 6;
            for(int i = 0; i < 4; i++)
            {
                drawCanGoc(g, 3, X + (Until.cos(angle) * 20 >> 10), Y - 12 - (Until.sin(angle) * 20 >> 10), (maxForce * Until.cos(angle)) >> 10, -((maxForce * Until.sin(angle)) >> 10), 40, 90, 0xff0000ff);
                angle += 4;
            }
            break;
        }

        case 4:
            drawCanGoc(g, 4, x, y, vX, vY, 50, 80, 0xff0000ff);
            break;

        case 5:
            drawCanGoc(g, 5, x, y, vX, vY, 30, 90, 0xff0000ff);
            break;

        case 6:
            drawCanGoc(g, 6, x, y, vX, vY, 20, 50, 0xff0000ff);
            break;

        case 7:
            drawCanGoc(g, 7, x, y, vX, vY, 10, 50, 0xff0000ff);
            break;

        case 8:
            drawCanGoc(g, 8, x, y, vX, vY, 30, 100, 0xff0000ff);
            break;

        case 9:
            // Outside isLtap the gun-9 preview adds 5 to the force, and the type-9 re-aim step
            // below uses the same +5.
            if(!FightDisplay.isLtap)
            {
                vX = ((maxForce + 5) * Until.cos(argPem)) >> 10;
                vY = -(((maxForce + 5) * Until.sin(argPem)) >> 10);
            }
            drawCanGoc(g, 9, x, y, vX, vY, 40, 70, 0xff0000ff);
            break;

        default:
            break;
        }
    }

    // Draws the predicted flight path segment by segment, applying wind and gravity.
    private void drawCanGoc(Graphics g, int type, int x, int y, int vX, int vY,
            int percentWind, int weight, int color)
    {
        // Only percentWind percent of the wind applies, using integer division: a wind of 7 at 80
        // percent gives 5.
        int wX = (FightDisplay.windVx * percentWind) / 100;
        int wY = (FightDisplay.windVy * percentWind) / 100;
        g.setColor(color);
        // Remembers whether the launch heads up or level; type 7 uses it to choose which way to
        // bend vX.
        boolean upper = false;
        if(vY <= 0)
            upper = true;
        int count = 1;
        int wprX = 0;
        int wprY = 0;
        byte glength = -1;
        int line = 0;
        int tx = x;
        int ty = y;
        // One segment per step from the current point by the current velocity; with a negative
        // nFrameMax the loop runs until the break below.
        for(; nFrameMax < 0 || count < nFrameMax;)
        {
            int tx1 = tx + vX;
            int ty1 = ty + vY;
            g.drawLine(CCanvas.screenScale2 * tx, CCanvas.screenScale2 * ty, CCanvas.screenScale2 * tx1, CCanvas.screenScale2 * ty1);
            // Types 6 and 8 label the first 30 steps every nFrame2 steps; the maxForce2 step uses
            // font16 and the rest font17. The colour is set again afterwards in case the font
            // drawing changed it.
            if((type == 6 || type == 8) && count <= 30 && count % nFrame2 == 0)
            {
                (count != maxForce2 ? CustomFont.font17 : CustomFont.font16).drawString(g, String.valueOf(count), tx1 * CCanvas.screenScale2, (CCanvas.screenScale2 * ty1) - CustomFont.font16.getHeight() / 2, 2);
                g.setColor(color);
            }
            // Wind and gravity build up in hundredths and only whole units reach the velocity.
            // With weight 80, line runs 80, 160→60, 140→40, 120→20, 100→0, so vY grows on four of
            // every five steps. The % keeps the sign, so negative wind and weight work the same
            // way.
            wprX += wX;
            wprY += wY;
            line += weight;
            if(Math.abs(wprX) >= 100)
            {
                vX += wprX / 100;
                wprX %= 100;
            }
            if(Math.abs(wprY) >= 100)
            {
                vY += wprY / 100;
                wprY %= 100;
            }
            if(Math.abs(line) >= 100)
            {
                vY += line / 100;
                line %= 100;
            }
            // Stops once the path is falling and below the bottom of the camera, or more than 100
            // px past either side of the map; the nested preview calls stop under the same test.
            if((vY > 0 && ty1 * CCanvas.screenScale2 > CamRec.y + CCanvas.height) || tx1 < -100 || tx1 > MapManage.W + 100)
                break;
            // Type 6, at step maxForce2, starts a second preview 8 px lower with no launch speed,
            // so it simply falls from there.
            if(type == 6)
            {
                if(count == maxForce2)
                    drawCanGoc(g, 0, tx1, ty1 + 8, 0, 0, 10, 30, 0xffff0000);
                g.setColor(color);
            } else
            if(type == 7)
            {
                // Type 7: glength stays -1 until vY turns positive (past the top), then gives one
                // step of 1 and after that 2 per step. An upward launch increases vX and a
                // downward one decreases it.
                if(glength == 0)
                {
                    glength++;
                    if(upper)
                        vX++;
                    else
                        vX--;
                } else
                if(glength > 0)
                {
                    if(upper)
                        vX += 2;
                    else
                        vX -= 2;
                } else
                if(vY > 0)
                    glength++;
            } else
            if(type == 8)
            {
                // Type 8, at step maxForce2, draws three half-force lines (>> 11 instead of >> 10)
                // spread 15 degrees around an angle built from the aim and the direction back to
                // the player, then ends the preview.
                if(count == maxForce2)
                {
                    int arg = argPem + Until.toArg0_360(Until.getArg(X - tx, Y - ty));
                    if(argPem < 90)
                        arg = 180 - arg;
                    int angle = arg - 15;
                    for(int i = 0; i < 3; i++)
                    {
                        drawCanGoc(g, 0, tx + (Until.cos(angle) * 20 >> 10), ty - 12 - (Until.sin(angle) * 20 >> 10), (Player.maxForce * Until.cos(angle)) >> 11, -((Player.maxForce * Until.sin(angle)) >> 11), 30, 100, 0xffff0000);
                        angle += 15;
                    }

                    return;
                }
            } else
            if(type == 9 && glength < 0)
                if(vY >= 0)
                {
                    // Type 9 acts once, at the first step where vY is no longer negative: it
                    // re-aims along the line from the start to this point with full force (plus 5
                    // outside isLtap).
                    int arg = Until.getArg(tx1 - x, y - ty1);
                    if(FightDisplay.isLtap)
                    {
                        vX = (maxForce * Until.cos(arg)) >> 10;
                        vY = (maxForce * Until.sin(arg)) >> 10;
                    } else
                    {
                        vX = ((maxForce + 5) * Until.cos(arg)) >> 10;
                        vY = ((maxForce + 5) * Until.sin(arg)) >> 10;
                    }
                    // Doubling keeps the direction but makes each drawn segment at least 15 px
                    // wide, e.g. vX 4 becomes 8 and then 16 with vY doubled as well.
                    if(vX != 0)
                        while(Math.abs(vX) < 15)
                        {
                            vX += vX;
                            vY += vY;
                        }

                    // Turning off gravity and wind and setting glength to 0 makes the rest of the
                    // type-9 preview a straight red line, and the type-9 test does not match
                    // again.
                    weight = 0;
                    g.setColor(0xffff0000);
                    wprX = 0;
                    glength = 0;
                    wY = 0;
                    wX = 0;
                    line = 0;
                    wprY = 0;
                }
            count++;
            ty = ty1;
            tx = tx1;
        }

    }

    private void drawHPBar(Graphics g)
    {
        // Nothing is drawn once a fight result is set, for gun 15, or for dead or zero-HP players.
        if(FightDisplay.resultFight.equals(""))
        {
            if(gunId == 15 || state == 5)
                return;
            if(hp <= 0)
                return;
            // The bar sits 40 px above the feet, or 46 for the taller gun 10, shifted down 5 px.
            byte barRise = 40;
            if(gunId == 10)
                barRise = 46;
            g.setColor(0xffffffff);
            g.fillRect((X - 15) * CCanvas.screenScale2, ((Y + 5) - barRise) * CCanvas.screenScale2, 25 * CCanvas.screenScale2, 4 * CCanvas.screenScale2);
            // The colour comes from the filled width out of 25: above 16 green, 9 to 16 orange, 8
            // or less red; a width of 12 is drawn orange.
            if(pixel > 16)
                g.setColor(0xff00ff00);
            else
            if(pixel > 8)
                g.setColor(0xffff8040);
            else
                g.setColor(0xffff0000);
            // A width above 25 is cut back only after the colour is chosen, so an oversized value
            // still reads as green.
            if(pixel > 25)
                pixel = 25;
            g.fillRect((X - 15) * CCanvas.screenScale2, ((Y + 5) - barRise) * CCanvas.screenScale2, pixel * CCanvas.screenScale2, 4 * CCanvas.screenScale2);
            g.setColor(0);
            g.drawRect((X - 15) * CCanvas.screenScale2, ((Y + 5) - barRise) * CCanvas.screenScale2, 25 * CCanvas.screenScale2, 4 * CCanvas.screenScale2);
            // The veHP setting controls only the number text; the bar is drawn regardless.
            if(veHP)
            {
                CustomFont.font4.drawString(g, "HP: " + hp + "/" + hpMax, X * CCanvas.screenScale2, ((Y - barRise) - 18) * CCanvas.screenScale2, 2);
            }
        }
    }

    // Marks an off-screen enemy with a blinking dot at the screen edge.
    private void drawHide(Graphics g)
    {
        // Marks only players of the other team from the turn owner, and never the turn owner
        // itself.
        if(playerIndex != FightManage.luot && FightManage.getPlayerLuot().team != team)
        {
            int myX = X * CCanvas.screenScale2;
            int myY = (Y - 12) * CCanvas.screenScale2;
            int x = myX;
            int y = myY;
            // Works in screen-scaled pixels against the camera rectangle; the margins (5 left, 10
            // right, 20 top, 30 bottom) keep the marker inside the visible area.
            if(x <= CamRec.x + 5 || x >= (CamRec.x + CCanvas.width) - 10 || y <= CamRec.y + 20 || y >= (CamRec.y + CCanvas.height) - 30)
            {
                if(x < CamRec.x + 5)
                    x = CamRec.x + 5;
                else
                if(x > (CamRec.x + CCanvas.width) - 10)
                    x = (CamRec.x + CCanvas.width) - 10;
                if(y < CamRec.y + 20)
                    y = CamRec.y + 20;
                else
                if(y > (CamRec.y + CCanvas.height) - 30)
                    y = (CamRec.y + CCanvas.height) - 30;
                g.setColor(0xff0000);
                g.fillRect(x, y, 2, 2);
                // The 2 px dot is drawn every call; the 5 px square around it shows only on frames
                // where nRun % 10 is 6 to 9, which gives the blink.
                if(CCanvas.nRun % 10 > 5)
                {
                    g.drawRect(x - 2, y - 2, 5, 5);
                }
            }
        }
    }

    /**
     * animTick, bugBob and balloonTick are static, so every call advances the same animation. The
     * fallback image stacks frames pHeight px tall before scaling.
     */
    public static void drawNV(int nv, int nvFrame, int x, int y, int facing, NVData nVData, Graphics g)
    {
        // Frame heights are in unscaled pixels per gun; id 14 always uses frame 0. Ids 13, 15, 16
        // and 17 are built from part images. The fallback cuts frame nvFrame from a vertical strip
        // stored at screen scale, so id 3, frame 2 at scale 2 reads from y 128 with height 64.
        int pHeight = 24;
        if(nv == 3)
            pHeight = 32;
        if(nv == 7)
            pHeight = 32;
        if(nv == 12)
            pHeight = 28;
        if(nv == 14)
        {
            pHeight = 30;
            nvFrame = 0;
        }
        if(nv == 10)
            pHeight = 32;
        // animTick counts 0 to 9, and the parts move down 1 px from tick 5 to tick 9, giving a
        // ten-frame bob.
        if(nv == 13)
        {
            animTick++;
            if(animTick == 10)
                animTick = 0;
            if(animTick == 5)
                bugBob = 1;
            if(animTick == 0)
                bugBob = 0;
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, (y - 10) + bugBob, Graphics.VCENTER | Graphics.BOTTOM);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, Graphics.BOTTOM | Graphics.VCENTER);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x - 15, (y - 15) + bugBob, Graphics.VCENTER | Graphics.BOTTOM);
        } else
        if(nv == 15)
        {
            animTick++;
            if(animTick == 10)
                animTick = 0;
            if(animTick == 5)
                bugBob = 1;
            if(animTick == 0)
                bugBob = 0;
            g.drawBitmap(legImage, x, y, Graphics.BOTTOM | Graphics.VCENTER);
            armOffsetX = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x + armOffsetX, (y - 22) + bugBob, Graphics.VCENTER | Graphics.HCENTER);
            g.drawBitmap(bodyImage, x - 1, (y - 10) + bugBob, Graphics.BOTTOM | Graphics.VCENTER);
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x, (y - 20) + bugBob, Graphics.HCENTER | Graphics.VCENTER);
        } else
        if(nv == 16)
        {
            g.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            if(CCanvas.nRun % 3 == 0)
                g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
            else
                g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
        } else
        if(nv == 17)
        {
            // The balloon sits 1 px higher on ticks 0 to 10 of each 20-tick cycle.
            balloonTick++;
            if(balloonTick == 20)
                balloonTick = 0;
            if(balloonTick <= 10)
                balloonOffset = -1;
            else
                balloonOffset = 0;
            g.drawBitmap(Background.miniBalloonImage, x, y + balloonOffset, 33);
        } else
        if(nVData != null)
            nVData.drawEquipment(g, facing, nvFrame, x, y);
        else
            g.drawRegion(nvImage[nv], 0, nvFrame * pHeight * CCanvas.screenScale2, nvImage[nv].getWidth(), pHeight * CCanvas.screenScale2, facing, x, y, Graphics.BOTTOM | Graphics.VCENTER);
    }

    private void drawName(Graphics g)
    {
        // Boss objects and finished fights draw no name or rank icon; the name font is chosen by
        // team.
        if(FightDisplay.resultFight.equals("") && !(this instanceof Boss))
        {
            if(FightManage.luot == playerIndex)
            {
                // the name of the player whose turn it is blinks
                if(CCanvas.nRun % 10 > 5)
                {
                    CustomFont font = team ? CustomFont.font10 : CustomFont.font7;
                    font.drawString(g, name, X * CCanvas.screenScale2, (Y - 50) * CCanvas.screenScale2, 2);
                }
            } else
            {
                CustomFont font = team ? CustomFont.font10 : CustomFont.font7;
                font.drawString(g, name, X * CCanvas.screenScale2, (Y - 50) * CCanvas.screenScale2, 2);
            }
            // The rank icon sits 27 px above the feet, or 35 for gun 10, and appears only when
            // team icons are turned on.
            int iconHeight = 27;
            if(gunId == 10)
                iconHeight = 35;
            if(FightDisplay.teamIconDraw)
                FightWaitDisplay.drawQuanHam(rankIcon, X * CCanvas.screenScale2, (Y - iconHeight) * CCanvas.screenScale2, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    /**
     * Ends the turn locally and marks a shot as under way before the server is told. Item 2
     * doubles the shot count of the gun's own bullet. Each other item listed maps to one fixed
     * bullet id with a single shot and is used up here. Ids not listed keep itemUsed and fire the
     * gun's bullet once.
     */
    private void fire()
    {
        isLuot = false;
        inFlight = true;
        shotPending = true;
        // Reset on every shot, so a double shot from item 2 does not carry over to the next turn.
        shotCount = 1;
        anyShot = true;
        Until.log("GUN= " + gunId);
        // The gun's bullet id is looked up even when an item replaces it, and it is kept in the
        // bullId field.
        bullId = Bullet.getBullId(gunId);
        if(itemUsed == 2)
        {
            shotCount <<= 1;
            itemUsed = -1;
        } else
        {
            if(itemUsed == 1)
            {
                itemUsed = -1;
                newShoot((byte)5, (byte)1);
                return;
            }
            if(itemUsed == 8)
            {
                itemUsed = -1;
                newShoot((byte)4, (byte)1);
                return;
            }
            if(itemUsed == 11)
            {
                itemUsed = -1;
                newShoot((byte)16, (byte)1);
                return;
            }
            if(itemUsed == 6)
            {
                itemUsed = -1;
                newShoot((byte)6, (byte)1);
                return;
            }
            if(itemUsed == 7)
            {
                itemUsed = -1;
                newShoot((byte)7, (byte)1);
                return;
            }
            if(itemUsed == 8)
            {
                itemUsed = -1;
                newShoot((byte)4, (byte)1);
                return;
            }
            if(itemUsed == 9)
            {
                itemUsed = -1;
                newShoot((byte)8, (byte)1);
                return;
            }
            if(itemUsed == 30)
            {
                itemUsed = -1;
                newShoot((byte)56, (byte)1);
                return;
            }
            if(itemUsed == 16)
            {
                itemUsed = -1;
                newShoot((byte)14, (byte)1);
                return;
            }
            if(itemUsed == 17)
            {
                itemUsed = -1;
                newShoot((byte)13, (byte)1);
                return;
            }
            if(itemUsed == 18)
            {
                itemUsed = -1;
                newShoot((byte)22, (byte)1);
                return;
            }
            if(itemUsed == 19)
            {
                itemUsed = -1;
                newShoot((byte)26, (byte)1);
                return;
            }
            if(itemUsed == 20)
            {
                itemUsed = -1;
                newShoot((byte)25, (byte)1);
                return;
            }
            if(itemUsed == 21)
            {
                itemUsed = -1;
                newShoot((byte)23, (byte)1);
                return;
            }
            if(itemUsed == 22)
            {
                itemUsed = -1;
                newShoot((byte)28, (byte)1);
                return;
            }
            if(itemUsed == 23)
            {
                itemUsed = -1;
                newShoot((byte)30, (byte)1);
                return;
            }
            if(itemUsed == 24)
            {
                itemUsed = -1;
                newShoot((byte)50, (byte)1);
                return;
            }
            if(itemUsed == 25)
            {
                itemUsed = -1;
                newShoot((byte)51, (byte)1);
                return;
            }
            if(itemUsed == 26)
            {
                itemUsed = -1;
                newShoot((byte)52, (byte)1);
                return;
            }
            if(itemUsed == 27)
            {
                itemUsed = -1;
                newShoot((byte)53, (byte)1);
                return;
            }
            if(itemUsed == 28)
            {
                itemUsed = -1;
                newShoot((byte)54, (byte)1);
                return;
            }
            if(itemUsed == 29)
            {
                itemUsed = -1;
                newShoot((byte)55, (byte)1);
                return;
            }
            if(itemUsed == 31)
            {
                itemUsed = -1;
                newShoot((byte)57, (byte)1);
                return;
            }
        }
        // Reached only for no item, item 2 or ids with no mapping.
        newShoot(bullId, shotCount);
    }

    /**
     * Must run after FightDisplay.hongTamImage and MapEntry.mangNhenImage exist, since both are
     * copied here. Parts come from the packed player data by name, except a few read through
     * GameResource.
     */
    public static void initImage(byte data[])
    {
        TeamImage teamimage = new TeamImage(data);
        Until.log("PLAYER DATA FILE SIZE= " + data.length);
        hongTamImage = FightDisplay.hongTamImage;
        nvImage[0] = teamimage.getBitmap("yellowP");
        nvImage[1] = teamimage.getBitmap("cuteGirl");
        nvImage[2] = teamimage.getBitmap("greenP");
        nvImage[3] = teamimage.getBitmap("conKhiP");
        nvImage[4] = teamimage.getBitmap("rocketer");
        nvImage[5] = teamimage.getBitmap("robot");
        nvImage[6] = teamimage.getBitmap("ga");
        nvImage[7] = teamimage.getBitmap("tazz");
        nvImage[8] = teamimage.getBitmap("apache");
        nvImage[9] = teamimage.getBitmap("cowg");
        nvImage[10] = teamimage.getBitmap("magenta");
        nvImage[11] = teamimage.getBitmap("bosssmall");
        nvImage[12] = teamimage.getBitmap("bossbig");
        bugGunImage = teamimage.getBitmap("bug_gun");
        bugBodyImage = teamimage.getBitmap("bug_body");
        bugLegImage = teamimage.getBitmap("bug_leg");
        fireImage = teamimage.getBitmap("fire");
        armImage = teamimage.getBitmap("arm");
        legImage = teamimage.getBitmap("leg");
        bodyImage = teamimage.getBitmap("body");
        bodyInjuredImage = teamimage.getBitmap("body_injured");
        nvImage[14] = teamimage.getBitmap("bossrobot");
        ufoImage = teamimage.getBitmap("UFO");
        ufoFireImage = teamimage.getBitmap("UFOFire");
        khiCauImage = teamimage.getBitmap("khicau");
        gunImage = teamimage.getBitmap("gun");
        bombImage = teamimage.getBitmap("bomb");
        fan1Image = teamimage.getBitmap("fan1");
        fan2Image = teamimage.getBitmap("fan2");
        gunBigImage = teamimage.getBitmap("gunbig");
        teamimage.getBitmap("mainGun");
        eyeImage = GameResource.getBitmap("/eye");
        maImage = GameResource.getBitmap("/ma");
        ma2Image = GameResource.getBitmap("/ma2");
        backFanImage = teamimage.getBitmap("back_fan");
        fronFanImage = teamimage.getBitmap("front_fan");
        injuredImage = teamimage.getBitmap("injured");
        nhenLRImage = GameResource.getBitmap("nhenlr");
        nhenUDImage = GameResource.getBitmap("nhenud");
        webIcon = MapEntry.mangNhenImage;
        teamimage.getBitmap("diamond");
        // Slots 13, 15, 18 and 21 reuse part images, so these lines must stay below the loads they
        // copy.
        nvImage[18] = teamimage.getBitmap("mainGun");
        nvImage[21] = eyeImage;
        nvImage[13] = bugGunImage;
        nvImage[15] = armImage;
    }

    /**
     * Keeps the aim in the allowed range for the facing: with a gun minimum of 20, facing left
     * allows 91 to 160 and facing right 20 to 89. 90 itself is outside both ranges, and any facing
     * other than 0 or 2 is left unclamped.
     */
    private void clampAimNormal()
    {
        if(facing == 0)
        {
            if(argPem > 180 - gocminNV[gunId])
                argPem = 180 - gocminNV[gunId];
            if(argPem < 91)
                argPem = 91;
        }
        if(facing == 2)
        {
            if(argPem < gocminNV[gunId])
                argPem = gocminNV[gunId];
            if(argPem > 89)
                argPem = 89;
        }
    }

    /**
     * Items 20, 22 and 23 replace the normal range while an item is active; all other cases fall
     * back to clampAimNormal.
     */
    private void clampAimItem()
    {
        if(isUseItem)
        {
            // Facing left: item 20 allows 180 to 225 (below the horizontal), item 22 fixes 91 and
            // the steep frame 3, item 23 fixes -269.
            if(facing == 0)
                if(itemUsed == 20)
                {
                    if(argPem > 225)
                        argPem = 225;
                    if(argPem < 180)
                        argPem = 180;
                } else
                if(itemUsed == 22)
                {
                    if(argPem != 91)
                    {
                        argPem = 91;
                        nvFrame = 3;
                    }
                } else
                if(itemUsed == 23)
                    argPem = -269;
                else
                    clampAimNormal();
            // Facing right mirrors the left-hand rules: item 20 allows -45 to 0, item 22 fixes 89
            // and item 23 fixes -89.
            if(facing == 2)
                if(itemUsed == 20)
                {
                    if(argPem > 0)
                        argPem = 0;
                    if(argPem < -45)
                        argPem = -45;
                } else
                if(itemUsed == 22)
                {
                    if(argPem != 89)
                    {
                        argPem = 89;
                        nvFrame = 3;
                    }
                } else
                if(itemUsed == 23)
                    argPem = -89;
                else
                    clampAimNormal();
        } else
        {
            clampAimNormal();
        }
    }

    /**
     * Reads the settings record in the same order saveV9 writes it: three booleans, then nFrameMax
     * and nFrame2 as shorts. With no record the defaults stay.
     */
    public static void loadV9()
    {
        try
        {
            byte temp_data[] = Until.getRecord("V9Data", CCanvas.activity);
            if(temp_data != null)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(temp_data);
                DataInputStream dis = new DataInputStream(bais);
                veHP = dis.readBoolean();
                veCanGoc = dis.readBoolean();
                loaLon = dis.readBoolean();
                nFrameMax = dis.readShort();
                nFrame2 = dis.readShort();
                // nFrame2 is used with % in the preview labels, so a stored 0 or negative value
                // would break drawing; it is raised to 1.
                if(nFrame2 < 1)
                    nFrame2 = 1;
                dis.close();
                bais.close();
            }
        }
        catch(Exception e)
        {
            // A failed or short read is only printed, and any fields read before the failure keep
            // their new values.
            e.printStackTrace();
        }
    }

    /**
     * Builds a LaserBullet only to get an (x, y) step of length f at angle arg, with y negated for
     * screen coordinates; callers read its vx and vy.
     */
    private static LaserBullet newLaserBullet(int arg, int f)
    {
        return new LaserBullet((Until.cos(Until.toArg0_360(arg)) * f) >> 10, -(Until.sin(Until.toArg0_360(arg)) * f) >> 10);
    }

    /**
     * Same payload in both modes: bullet id, X, Y and angle, force, the second force only for
     * bullets where Bullet.isChicApa holds, then the shot count. isLtap sends type 84 and
     * otherwise type 22. Forces are written as bytes, which the caps of 30 keep in range.
     */
    private void newShoot(byte bullId, byte nShoot)
    {
        if(FightDisplay.isLtap)
        {
            Message m = new Message((byte)84);
            try
            {
                m.writer().writeByte(bullId);
                m.writer().writeShort(X);
                m.writer().writeShort(Y);
                m.writer().writeShort(argPem);
                m.writer().writeByte(currForce);
                if(Bullet.isChicApa(bullId))
                    m.writer().writeByte(currForce2);
                m.writer().writeByte(nShoot);
            }
            catch(Exception e) { }
            // A write error is ignored and the partly filled message is still sent.
            MessageSender.gI().session.sendMessage(m);
            m.cleanup();
            Until.log("SendWait_Fire bull: " + bullId + " nShoot: " + nShoot + " force= " + currForce + " X= " + X + " Y= " + Y);
        } else
        {
            Message m = new Message((byte)22);
            try
            {
                m.writer().writeByte(bullId);
                m.writer().writeShort(X);
                m.writer().writeShort(Y);
                m.writer().writeShort(argPem);
                m.writer().writeByte(currForce);
                if(Bullet.isChicApa(bullId))
                    m.writer().writeByte(currForce2);
                m.writer().writeByte(nShoot);
            }
            catch(Exception e) { }
            MessageSender.gI().session.sendMessage(m);
            m.cleanup();
            Until.log("SendWait_Fire bull: " + bullId + " nShoot: " + nShoot + " force= " + currForce + " X= " + X + " Y= " + Y);
        }
        // Keeps the forces of this shot after sending; the fields are public for other code to
        // read.
        oldForce = currForce;
        oldForce2 = currForce2;
    }

    /**
     * Must write fields in the order loadV9 reads them. Errors are only printed, leaving any
     * earlier record as it was.
     */
    public static void saveV9()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(veHP);
            dos.writeBoolean(veCanGoc);
            dos.writeBoolean(loaLon);
            dos.writeShort(nFrameMax);
            dos.writeShort(nFrame2);
            dos.flush();
            byte temp_data[] = baos.toByteArray();
            Until.saveRecord(temp_data, "V9Data", CCanvas.activity);
            dos.close();
            baos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addARG, turning the other way with the same speed-up and the same walking block.
     */
    private void subARG()
    {
        if(state == 1)
            return;
        argPem -= argUpdate;
        if(argUpdate < 15)
            argUpdate += 2;
        clampAimItem();
        updateFacing();
    }

    /**
     * Also sets aimReady together with the index.
     */
    public final void setArrivalIndex(int arrivalIndex)
    {
        aimReady = true;
        this.arrivalIndex = arrivalIndex;
    }

    /**
     * Runs twice for one item. A local request (server false) sends the use to the server, clears
     * the inventory slot except in room type 7 and sets isUseItem, which refuses a second item for
     * this player. The server echo (server true) applies the effects, stores itemUsed and resets
     * the charge.
     */
    public final void useItem(int id, boolean server, int pos)
    {
        if(!server)
        {
            if(isUseItem)
            {
                Until.log("ISUSEDITEM");
                return;
            }
            MessageSender.gI().sendUseItem((byte)id);
            if(FightWaitDisplay.roomType != 7)
                item[pos] = -1;
            isUseItem = true;
            return;
        }
        // Each case shows the item effect over the head; isFlyItem records whether the item lets
        // keyAction's charge logic follow the bullet's two-stage flag.
        switch(id)
        {
        case 0:
        case 2:
        case 32:
        case 33:
            isFlyItem = true;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        case 1:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 16:
        case 17:
        case 18:
        case 19:
        case 21:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            Until.log("fly");
            isFlyItem = false;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        // Item 3 turns on speedBoost (two-pixel steps in move); its ring effect is skipped if a
        // shield is already up.
        case 3:
            isFlyItem = true;
            speedBoost = true;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            if(!shielded)
                new Effect(X, Y, (byte)4, playerIndex, (byte)id);
            break;

        // Items 4 and 34 raise the shield, which draw uses to hide this player from enemies during
        // the fight.
        case 4:
        case 34:
            isFlyItem = true;
            shielded = true;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            new Effect(X, Y, (byte)4, playerIndex, (byte)id);
            break;

        case 5:
            isFlyItem = true;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        case 10:
            isFlyItem = true;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        // Item 20 starts at a horizontal aim for the current facing, and clampAimItem then allows
        // it to tip below the horizontal.
        case 20:
            if(facing == 2)
                argPem = 0;
            if(facing == 0)
                argPem = 180;
            isFlyItem = false;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        case 22:
            argPem = 89;
            isFlyItem = false;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        case 23:
            argPem = -89;
            isFlyItem = false;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            break;

        case 35:
            isFlyItem = false;
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)id);
            new Effect(X, Y, (byte)4, playerIndex, (byte)id);
            break;

        // Id 100 shows effect 38 and is not taken from the local shop count.
        case 100:
            new Effect(X, Y - cellHeight / 2, (byte)5, playerIndex, (byte)38);
            break;

        default:
            break;
        }
        // Stored after the switch, so clampAimItem, drawCanGoc and fire see the new item from the
        // next frame.
        itemUsed = id;
        Until.log("ITEM USE= " + itemUsed);
        state = 0;
        // The shield cases above set shielded first, so shield items skip this second effect.
        if(!shielded)
            new Effect(X, Y - cellHeight / 2, (byte)3, playerIndex, (byte)id);
        // Only the local player's shop stock goes down, and only for real item ids.
        if(playerIndex == FightDisplay.myIndex && id != 100)
            ItemShopDisplay.getItem(id).num--;
        currForce = 0;
        currForce2 = 0;
        // Resetting the latch lets a new charge start from the first stage; id 100 keeps a charge
        // already under way.
        if(itemUsed != 100 && chargeHeld)
            chargeHeld = false;
    }

    /**
     * Only 100 turns bugMode on, and any other value turns it off; moveSpeed then follows
     * targetSpeed in update.
     */
    public final void setMoveSpeed(byte speed)
    {
        targetSpeed = speed;
        if(targetSpeed == 100)
            bugMode = true;
        if(targetSpeed != 100)
            bugMode = false;
    }

    /**
     * One frame of travel set up by flyTo, moving flyStep px toward (flyX, flyY). On arrival it
     * also finds the ground below the target, clears the bullet and flying flags, sets landed and
     * asks the canvas to wait for the network.
     */
    public final void flyStep(int flyStep)
    {
        // Passing the right edge wraps the player to x -100 and makes the start point the new
        // target, resetting the boss camera offset.
        if(X >= MapManage.W)
        {
            X = -100;
            flyX = flyStartX;
            flyY = flyStartY;
            Boss.camOffset = 0;
        }
        // The y difference is reversed because screen y grows downward while the angle helper
        // works with y up.
        int arg = Until.getArg(flyX - X, Y - flyY);
        laserDX = newLaserBullet(arg, flyStep).vx;
        laserDY = newLaserBullet(arg, flyStep).vy;
        X += laserDX;
        Y += laserDY;
        // Arrival test: inside a square of side flyStep centred on the target, so a large step
        // cannot overshoot and bounce around the point; the position then snaps exactly to it.
        if(X < flyX + flyStep / 2 && X >= flyX - flyStep / 2 && Y < flyY + flyStep / 2 && Y >= flyY - flyStep / 2)
        {
            X = flyX;
            Y = flyY;
            landY = flyY;
            // Scans down one pixel at a time from the target until a solid pixel or the map
            // bottom; landY is the result and Y stays at the target.
            while(!FightDisplay.mapMNG.isVC(X, landY) && landY < MapManage.H)
                landY++;
            bullId = -1;
            landed = true;
            isFly = false;
            CCanvas.isNetWait = true;
        }
    }

    /**
     * x1 greater than x2 faces 2 and any other case faces 0.
     */
    public final void setFacingByX(int x1, int x2)
    {
        if(x1 > x2)
            facing = 2;
        else
            facing = 0;
    }

    /**
     * Applies a shot the server announced: places the shooter at (nX, nY), aims and faces it, and
     * passes the paths to the bullet manager. Then state 4 marks the shot as under way and a few
     * bullet ids start their own side effects.
     */
    public final void createBullet(byte owner, byte targetIdUpdate, short nX, short nY, byte bullId, short moveX[][], short moveY[][], byte posX, byte posY,
            short angle, short range[][], short length[][], int bossX, int bossY)
    {
        shotPending = true;
        inFlight = true;
        landed = false;
        // Only the local player's own turn ends here; other players' turn flags are left alone.
        if(FightManage.isMyLuot() && playerIndex == FightDisplay.myIndex)
            isLuot = false;
        nextX = nX;
        fixX = nX;
        X = nX;
        nextY = nY;
        Y = nY;
        XSuper = bossX;
        YSuper = bossY;

        System.out.println("[co] ASDASDASD=" + moveX.length);
        setXY(nX, nY);
        // The shooter turns toward the first path point, except for bullet 36.
        if(bullId != 36)
            if(moveX[0][0] > nX)
                facing = 2;
            else
                facing = 0;
        this.bullId = bullId;
        argPem = angle;
        // The angle is copied to BulletManager's static field for the bullets to read.
        BulletManager.angle = angle;
        updateFacing();
        FightDisplay.bullMNG.addBullet(owner, targetIdUpdate, bullId, moveX, moveY, posX, posY, range, length, bullFrame);
        state = 4;
        if(bullId == 35)
            beamOn = true;
        // Bullet 43 keeps its paths for a later bullet 47 and sends the target player flying to
        // 100 px past the right edge at the path's first height.
        if(bullId == 43)
        {
            pathXs = moveX;
            pathYs = moveY;
            FightManage.flyTo(targetIdUpdate, (short)(MapManage.W + 100), moveY[0][0]);
        }
        // Bullet 44 sends the boss toward the last x of the first path.
        if(bullId == 44)
            Boss.targetX = moveX[0][moveX[0].length - 1];
        // Reads the path saved by an earlier bullet 43; if it is absent or too short the exception
        // is printed and shotDir keeps its old value.
        if(bullId == 47)
            try
            {
                switch(BulletEffectEntry.getDirection(X, Y, pathXs[2][3], pathYs[2][3]))
                {
                case 0:
                    shotDir = 0;
                    break;

                case 1:
                    shotDir = 1;
                    break;

                case 2:
                    shotDir = 2;
                    break;

                case 3:
                    shotDir = 3;
                    break;

                default:
                    break;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    public void draw(Graphics g)
    {
        if(visible)
        {
            int screenX = X * CCanvas.screenScale2;
            // Enemies during whiteScreen, and players more than 75 px outside the camera
            // horizontally, get only the edge marker. Room type 7 skips dead players entirely.
            if(playerIndex != FightDisplay.myIndex && FightDisplay.whiteScreen || screenX <= CamRec.x - 75 || screenX - 75 >= CamRec.x + CCanvas.width)
            {
                drawHide(g);
            } else
            if(FightWaitDisplay.roomType != 7 || FightWaitDisplay.roomType == 7 && state != 5 && hp != 0)
            {
                // shielded enemies stay hidden during the fight
                if(!FightDisplay.resultFight.equals("") || !shielded || playerIndex == FightDisplay.myIndex || team == FightManage.elements[FightDisplay.myIndex].team)
                {
                    // Body, HP bar and name go together, so a hidden shielded enemy shows none of
                    // them; floating numbers still show.
                    drawBody(g);
                    drawHPBar(g);
                    drawName(g);
                }
                drawUpHP(g);
                // Floating texts rise one pixel per frame from their start height (30 for EXP, 35
                // for cups) and disappear after 200, so they last about 170 frames.
                if(showUpEXP)
                {
                    g.setColor(0xffff0000);
                    CustomFont.font3.drawString(g, expUpdate, screenX, (Y - upEXPFrame) * CCanvas.screenScale2, Graphics.HCENTER | Graphics.VCENTER);
                    upEXPFrame++;
                    if(upEXPFrame > 200)
                    {
                        showUpEXP = false;
                        expUpdate = "";
                    }
                }
                if(showUpCUP)
                {
                    CustomFont.font3.drawString(g, cupUpdate, screenX, (Y - upCUPFrame) * CCanvas.screenScale2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawBitmap(CustomDisplay.cupImage, CCanvas.screenScale2 * 20 + screenX, (Y - upCUPFrame) * CCanvas.screenScale2, 2);
                    upCUPFrame++;
                    if(upCUPFrame > 200)
                    {
                        showUpCUP = false;
                        cupUpdate = "";
                    }
                }
                // The aim marker shows only for the local player on its own turn, not while posing
                // and never for a Boss.
                if(FightManage.isMyLuot() && FightDisplay.myIndex == playerIndex && state != 8 && !(this instanceof Boss))
                    g.drawBitmap(hongTamImage, vx * CCanvas.screenScale2 + screenX, ((Y - vy) - 12) * CCanvas.screenScale2, Graphics.VCENTER | Graphics.HCENTER);
            }
            if(frozen)
                g.drawBitmap(Effect.dongBangImage, screenX, (Y - 12) * CCanvas.screenScale2, 3);
            // The trajectory preview is drawn only on the local player's turn and only for the
            // turn owner, even if the body was hidden above.
            if(FightManage.isMyLuot() && FightManage.luot == playerIndex)
            {
                drawCanGoc(g);
            }
        }
    }

    /**
     * The HP change text starts 25 px up and rises a pixel per frame until 100, so it shows for 76
     * frames.
     */
    protected void drawUpHP(Graphics g)
    {
        if(showUpHP)
        {
            CustomFont.font3.drawString(g, hpUpdate, X * CCanvas.screenScale2, (Y - upHPFrame) * CCanvas.screenScale2, 2);
            upHPFrame++;
            if(upHPFrame > 100)
            {
                showUpHP = false;
                hpUpdate = "";
            }
        }
    }

    /**
     * Four particles, two on each side, rise from 12 px above the feet; the canvas net wait then
     * restarts.
     */
    public final void emitSparks()
    {
        FightDisplay.bullEffMNG.addParticle(X, Y - 12, Until.nextInt(4), Until.nextInt(-8, -5), (byte)20);
        FightDisplay.bullEffMNG.addParticle(X, Y - 12, Until.nextInt(3), Until.nextInt(-8, -4), (byte)20);
        FightDisplay.bullEffMNG.addParticle(X, Y - 12, -Until.nextInt(4), Until.nextInt(-8, -5), (byte)20);
        FightDisplay.bullEffMNG.addParticle(X, Y - 12, -Until.nextInt(3), Until.nextInt(-8, -4), (byte)20);
        CCanvas.nNetWait = 0;
        CCanvas.isNetWait = true;
    }

    // Picks facing and aiming frame from the current angle.
    public final void updateFacing()
    {
        // Left-facing band is 91 to 254: above 165 up to 195 gives frame 1, 116 to 165 frame 2, 91
        // to 115 frame 3, and 196 to 254 falls through to frame 0. Every other angle faces right:
        // above 65 gives frame 3 (this includes 255 and above), 16 to 65 frame 2, -14 to 15 frame
        // 1 and the rest frame 0. So 150 faces left with frame 2, and -30 faces right with frame
        // 0.
        if(argPem < 255 && argPem > 90)
        {
            facing = 0;
            if(argPem <= 195)
            {
                if(argPem > 165)
                {
                    nvFrame = 1;
                    return;
                }
                if(argPem > 115)
                {
                    nvFrame = 2;
                    return;
                }
                nvFrame = 3;
                return;
            }
        } else
        {
            facing = 2;
            if(argPem > 65)
            {
                nvFrame = 3;
                return;
            }
            if(argPem > 15)
            {
                nvFrame = 2;
                return;
            }
            if(argPem > -15)
            {
                nvFrame = 1;
                return;
            }
        }
        nvFrame = 0;
    }

    /**
     * Ignored while already posing or dead; update ends the pose after 26 frames, either back to
     * idle or into die() if hp has run out.
     */
    public final void setPose(int poseDir)
    {
        if(state != 8 && state != 5)
        {
            state = 8;
            frameTick = 0;
            nvFrame = 6;
            savedDir = poseDir;
        }
    }

    /**
     * Records start and target for flyStep; the start point is also where flyStep sends the player
     * after a wrap at the right edge.
     */
    public final void flyTo(int x, int y)
    {
        isFly = true;
        flyX = x;
        flyY = y;
        flyStartX = X;
        flyStartY = Y;
        if(flyX > flyStartX)
        {
            shotDir = 1;
            facing = 2;
        } else
        {
            shotDir = 0;
            facing = 0;
        }
    }

    /**
     * update then cycles frames 8 and 9, changing every fifth frame.
     */
    public final void startFlyPose()
    {
        nvFrame = 8;
        state = 7;
    }

    /**
     * Runs every frame for the player. Keys 2 and 8 change the aim, 4 and 6 walk (each only alone
     * with the other walk key and fire), and 5 charges and fires; releasing the fire key goes to
     * releaseCharge. Example: holding 5 from idle with a one-stage bullet raises currForce to 1,
     * then 2, enters state 3 on the third frame and keeps adding 1 per frame, firing on its own at
     * maxForce.
     */
    public void keyAction()
    {
        // AI players and players who do not hold the turn are handled only in isLtap mode.
        if(isAi || !isLuot)
            if(!FightDisplay.isLtap)
                return;
        if(inputLocked || CCanvas.activeBox != null)
            return;
        // Key 2 raises the aim: with facing right that means adding to the angle, facing left
        // subtracting. Key 8 below does the opposite.
        if(CustomDisplay.keyState1[2] && !airborne)
        {
            if(facing == 2)
                addARG();
            else
                subARG();
        } else
        if(!CustomDisplay.keyState1[8])
            argUpdate = 1;
        // A walk key is ignored while the opposite walk key or the fire key is held, so pressing
        // both does nothing.
        if(CustomDisplay.keyState1[4] && !airborne && !CustomDisplay.keyState1[6] && !CustomDisplay.keyState1[5])
            move(0);
        if(CustomDisplay.keyState1[6] && !airborne && !CustomDisplay.keyState1[4] && !CustomDisplay.keyState1[5])
            move(2);
        if(CustomDisplay.keyState1[8] && !airborne)
        {
            if(facing == 0)
                addARG();
            else
                subARG();
        } else
        if(!CustomDisplay.keyState1[2])
            argUpdate = 1;
        // Walking ends once the key for the current facing is released; the aim frame is restored
        // from the angle.
        if(state == 1 && (!CustomDisplay.keyState1[4] && facing == 0 || !CustomDisplay.keyState1[6] && facing == 2))
        {
            state = 0;
            updateFacing();
            // The new position is sent once per walk (guiMoved) and only if X changed since the
            // last report and no pointer is pressed; outside isLtap it goes as message 21 with X
            // and Y as shorts.
            if(fixX != X && !CCanvas.isPointPress)
            {
                Until.log("INPUT x= " + (short)X + " y= " + (short)Y);
                if(!guiMoved)
                {
                    short x = (short)X;
                    short y = (short)Y;
                    if(!FightDisplay.isLtap)
                    {
                        Message m = new Message((byte)21);
                        try
                        {
                            m.writer().writeShort(x);
                            m.writer().writeShort(y);
                        }
                        catch(Exception e) { }
                        MessageSender.gI().session.sendMessage(m);
                        m.cleanup();
                        Until.log("GUI MOVE: ");
                    }
                    guiMoved = true;
                }
                fixX = (short)X;
            } else
            if(guiMoved)
                fixX = (short)X;
        }
        // Clearing keyState 12 and 13 while the fire key is held stops those keys acting during a
        // charge.
        if(CustomDisplay.keyState1[5] && !airborne && !CustomDisplay.keyState1[4] && !CustomDisplay.keyState1[6])
        {
            CustomDisplay.keyState[12] = false;
            CustomDisplay.keyState[13] = false;
            // Entering state 3 needs more than 1 force, which the increment branches below give on
            // the first two held frames. The two-stage flag comes from the bullet, except that an
            // active item that is not a fly item forces one-stage charging.
            if(state != 3 && currForce > 1)
            {
                state = 3;
                bullId = Bullet.getBullId(gunId);
                if(Bullet.isChicApa(bullId) && !isUseItem)
                    isChicApa = true;
                else
                if(isFlyItem)
                    isChicApa = Bullet.isChicApa(bullId);
                else
                    isChicApa = false;
                FightDisplay.countDownMNG.startCount = false;
                Until.log("READY SHOOT");
            } else
            if(!isChicApa)
            {
                // One-stage: a full charge fires at once and locks input until something else
                // clears inputLocked.
                currForce++;
                if(currForce >= maxForce)
                {
                    currForce = maxForce;
                    fire();
                    if(Bullet.isChicApa(bullId))
                        isChicApa = true;
                    FightDisplay.refresh();
                    inputLocked = true;
                }
            } else
            if(!chargeHeld)
            {
                // Two-stage, first part: a full first force latches chargeHeld, and the next
                // frames fill currForce2.
                currForce++;
                if(currForce >= maxForce)
                {
                    currForce = maxForce;
                    chargeHeld = true;
                }
            } else
            {
                // Two-stage, second part: a full second force fires, clears the latch and locks
                // input.
                currForce2++;
                if(currForce2 >= maxForce2)
                {
                    currForce2 = maxForce2;
                    fire();
                    chargeHeld = false;
                    FightDisplay.refresh();
                    inputLocked = true;
                }
            }
        } else
        {
            releaseCharge();
        }
    }

    /**
     * Walks one step in a direction (0 left, 2 right), turning first if needed. A human player may
     * take at most 61 steps. The step climbs slopes of up to 4 px, leaves the player airborne over
     * a drop, and is undone against a wall.
     */
    public final void move(int dir)
    {
        // Any movement makes the next stop send a new position report.
        guiMoved = false;
        if(state == 0 || state == 2 || state == 8)
        {
            state = 1;
            nvFrame = 4;
        }
        // Turning mirrors the aim, so 30 facing right becomes 150 facing left; while charging
        // (state 3) the facing does not change.
        if(state != 3)
            if(dir == 0)
            {
                if(facing != 0)
                    argPem = 180 - argPem;
                facing = 0;
            } else
            if(dir == 2)
            {
                if(facing != 2)
                    argPem = 180 - argPem;
                facing = 2;
            }
        // A frozen player can turn but cannot take the step.
        if(frozen)
            return;
        if(state != 1)
            return;
        if(!fallPending)
            fallPending = true;
        if(MapManage.haveDownMap && FightDisplay.effShowerVector.size() == 0)
            MapManage.outMapEff(X, Y, (byte)0);
        byte xStep = diStep;
        if(speedBoost)
            xStep = 2;
        // buocDi is counted only for human players; after 60 a further step returns without
        // moving.
        if(!isAi)
            if(buocDi > 60)
                return;
            else
                buocDi++;
        // Walk frames alternate 4 and 5, changing every third call.
        frameTick++;
        if(frameTick > 2)
        {
            nvFrame++;
            if(nvFrame == 6)
                nvFrame = 4;
            frameTick = 0;
        }
        int dirX = 0;
        if(dir == 0)
        {
            X -= xStep;
            dirX = -1;
        } else
        if(dir == 2)
        {
            X += xStep;
            dirX = 1;
        }
        airborne = true;
        // Tests for a wall 5 px above the feet. When the turn owner is not the local player, the
        // test point sits one pixel behind the new X.
        if(!FightDisplay.mapMNG.isVC(X - (FightManage.getPlayerLuot() == FightManage.elements[FightDisplay.myIndex] ? 0 : dirX), Y - 5))
        {
            // step up slopes of at most 4 pixels
            for(int i = 4; i >= 0; i--)
            {
                if(!FightDisplay.mapMNG.isVC(X, Y - i))
                    continue;
                Y -= i;
                nextY = Y;
                airborne = false;
                if(isAi && X == nextX && Y != nextY)
                    Y = nextY;
                return;
            }

        } else
        {
            // The step is undone and the counter refunded, so walking into a wall does not use up
            // the step allowance.
            if(!isAi)
                buocDi--;
            if(dir == 0)
            {
                X += xStep;
            } else
            if(dir == 2)
            {
                X -= xStep;
            }
            airborne = false;
            if(isAi && X == nextX && Y != nextY)
                Y = nextY;
        }
    }

    /**
     * While naTriggered is set, update skips gravity for a living player; the start position is
     * kept in naStartX/naStartY.
     */
    public final void startNaTrigger(byte naKind)
    {
        naTriggered = true;
        this.naKind = naKind;
        naActive = true;
        naStartX = X;
        naStartY = Y;
    }

    /**
     * Moves the player to the position setXY buffered; for other players nextSetX/Y keep their
     * constructor values.
     */
    public final void refreshXY()
    {
        if(X != nextSetX)
            X = nextSetX;
        if(Y != nextSetY)
            Y = nextSetY;
    }

    /**
     * Only the local player's position is buffered; calls for other players do nothing.
     */
    public final void setXY(int x, int y)
    {
        if(playerIndex == FightDisplay.myIndex)
        {
            nextSetX = x;
            nextSetY = y;
        }
    }

    public void update()
    {
        // On the local player's turn moveSpeed rises by 2 per frame and is cut back to
        // targetSpeed, e.g. target 5 gives 0, 2, 4, 5.
        if(FightManage.luot == FightDisplay.myIndex)
        {
            if(moveSpeed < targetSpeed)
                moveSpeed += 2;
            if(moveSpeed > targetSpeed)
                moveSpeed = targetSpeed;
        }
        switch(state)
        {
        // Dead bodies puff smoke every 101 frames, except guns 23 and 24.
        case 5:
            if(gunId != 23 && gunId != 24)
            {
                if(deadSmokeDelay <= 0)
                {
                    FightDisplay.bullEffMNG.addEffect(X, Y - 8, (byte)5);
                    deadSmokeDelay = 100;
                } else
                {
                    deadSmokeDelay--;
                }
            }
            break;

        case 7:
            frameTick++;
            if(frameTick > 4)
            {
                nvFrame++;
                if(nvFrame == 10)
                    nvFrame = 8;
                frameTick = 0;
            }
            break;

        // A pose lasts 26 frames; it ends in death if hp ran out during it, otherwise back to idle
        // with the aim frame restored.
        case 8:
            frameTick++;
            if(frameTick > 25)
                if(hp <= 0)
                {
                    die();
                } else
                {
                    state = 0;
                    updateFacing();
                    frameTick = 0;
                }
            break;

        default:
            break;
        }
        // Recomputed every frame, so the aim marker follows argPem and maxForce without other
        // calls.
        vx = (maxForce * Until.cos(argPem)) >> 10;
        vy = (maxForce * Until.sin(argPem)) >> 10;
        // AI players that are local and not blocked walk one step per frame toward nextX while on
        // the ground; at the target column they snap to nextY only when idle.
        if(isAi && !isRemote && !blocked)
        {
            if(nextX < X && !airborne)
                move(0);
            else if(nextX > X && !airborne)
                move(2);
            if(nextX == X && nextY != Y && state == 0 && !airborne)
                Y = nextY;
        }
        // The delayed fall waits until no bullet is being shot, so the ground under the player is
        // settled first.
        if(resetFall && !BulletManager.shooting)
        {
            airborne = true;
            resetFall = false;
            fallPending = true;
        }
        fall:
        if(airborne)
        {
            // Remote and naTriggered players do not fall by themselves while alive, because their
            // position comes from elsewhere; dead ones fall so the body drops. Guns 25 and 26
            // never fall, and when dead they vanish with an effect.
            if(isRemote || naTriggered)
            {
                if(gunId == 25 || gunId == 26)
                {
                    airborne = false;
                    fallPending = false;
                    if(state == 5)
                    {
                        new Effect(X, Y, (byte)1);
                        visible = false;
                    }
                    break fall;
                }
                if(state != 5)
                {
                    airborne = false;
                    fallPending = false;
                    break fall;
                }
            }
            // Gravity works only down to 200 px below the map; further down the player counts as
            // fallen out.
            if(Y <= MapManage.H + 200)
            {
                // fallCounter grows by fallStep each airborne frame, and the loop checks
                // fallCounter + 1 pixels from the current Y, stopping on the first solid one. On
                // the third frame of a fall it checks Y to Y+3 and moves 4 px if all are empty.
                fallCounter += fallStep;
                int drop = Math.abs((Y + fallCounter) - Y);
                for(int i = 0; i <= drop; i++)
                {
                    if(FightDisplay.mapMNG.isVC(X, Y))
                    {
                        fallCounter = 0;
                        airborne = false;
                        if(fallPending)
                        {
                            justLanded = true;
                            fallPending = false;
                            // A landing that ends a pending fall sets justLanded once; when the
                            // turn owner uses gun 15 it also sets ringLanded.
                            if(FightManage.getPlayerLuot().gunId == 15)
                                ringLanded = true;
                        }
                        nextY = Y;
                        if(state != 1)
                            setXY(X, Y);
                        // Only with item 23 active and no shot in flight does the local player
                        // report its landing position through FightManage.setXY.
                        if(playerIndex == FightDisplay.myIndex && state != 1 && !BulletManager.shooting && syncPos && itemUsed == 23)
                            FightManage.setXY(playerIndex, (short)X, (short)Y);
                        break fall;
                    }
                    Y++;
                }
            } else
            {
                System.out.println(" fall die map height " + (MapManage.H + 200));
                inFlight = false;
                if(fallPending)
                {
                    justLanded = true;
                    fallPending = false;
                    // The local player reports a fall out only once (fallSent) and only while
                    // alive; the player stays below the map.
                    if(state != 5 && FightDisplay.myIndex == playerIndex && !fallSent)
                    {
                        MessageSender.gI().sendFallOut((short)X, (short)Y);
                        fallSent = true;
                        System.out.println(" fall die player  Y: " + Y);
                    }
                    airborne = false;
                }
                nextY = Y;
                if(state != 1)
                    setXY(X, Y);
            }
            if(MapManage.haveDownMap && !mapEffShown && MapManage.outMapEff(X, Y, (byte)2))
                mapEffShown = true;
        }
        // Without an item, guns up to 9 have the minimum angle applied again each frame. Only the
        // lower limit for the facing is enforced here, unlike clampAimNormal.
        if(!isUseItem)
            if(gunId <= 9 && gunId != 15 && gunId != 17)
            {
                if(facing == 0 && argPem > 180 - gocminNV[gunId])
                    argPem = 180 - gocminNV[gunId];
                if(facing == 2 && argPem < gocminNV[gunId])
                    argPem = gocminNV[gunId];
            }
        // A zap lasts 20 frames with sparkle effects on even frames, then asks the canvas to wait
        // for the network.
        if(zapping)
        {
            azTick++;
            if(azTick == 20)
            {
                azTick = 0;
                zapping = false;
                CCanvas.isNetWait = true;
            }
            if(CCanvas.nRun % 2 == 0)
                new Effect(Until.nextInt(X - 10, X + 10), Until.nextInt(Y - 20, Y + 2), (byte)10);
        }
        // stuckWait marks a walk that another thread waits on; reaching Xlast, Ylast while walking
        // wakes it at once.
        if(state == 1 && X == Xlast && Y == Ylast && stuckWait)
        {
            stuckWait = false;
            Until.log("DA TOI NOI DA TOI NOI DA TOI NOI");
            synchronized(MessageHandler.obj)
            {
                MessageHandler.obj.notify();
            }
        }
        if(stuckWait)
        {
            // give up waiting after 200 frames and jump to the target position
            stuckFrame++;
            // After 200 frames the player is moved straight to the target and the waiting thread
            // is woken anyway, so it cannot wait forever.
            if(stuckFrame == 200)
            {
                stuckFrame = 0;
                X = Xlast;
                Y = Ylast;
                stuckFrame = 0;
                stuckWait = false;
                synchronized(MessageHandler.obj)
                {
                    MessageHandler.obj.notify();
                }
            }
        }
    }

    public final void updateCUP(int cupAdd)
    {
        showUpCUP = true;
        upCUPFrame = 35;
        // Non-negative values get a plus sign and leading space, e.g. 5 shows " +5" and -3 shows
        // "-3"; the camera moves to the player and the display waits for the network.
        if(cupAdd >= 0)
            cupUpdate = " +" + cupAdd;
        else
            cupUpdate = "" + cupAdd;
        FightDisplay.camRecMNG.moveTo(X, Y);
        FightDisplay.netWait();
    }

    /**
     * Same pattern as updateCUP with an "exp:" prefix, starting 30 px up.
     */
    public final void updateEXP(int expAdd)
    {
        showUpEXP = true;
        upEXPFrame = 30;
        if(expAdd >= 0)
            expUpdate = "exp: +" + expAdd;
        else
            expUpdate = "exp: " + expAdd;
        FightDisplay.camRecMNG.moveTo(X, Y);
        FightDisplay.netWait();
    }

    /**
     * The bar width comes from the server as is, and the text is the difference from the old hp:
     * 100 to 80 shows "- 20", moves the camera and waits for the network. A rise or no change
     * shows "+ n" with no wait. Reaching 0 or less calls die(), which wakes the waiting message
     * thread.
     */
    public final void updateHP(int nextHp, byte hppixel)
    {
        boolean damaged = true;
        Until.log("UPDATE HP");
        showUpHP = true;
        pixel = hppixel;
        Until.log("hp value:" + hp + ", next hp: " + nextHp);
        if(nextHp < hp)
        {
            hpUpdate = "- " + (hp - nextHp);
            FightDisplay.camRecMNG.moveTo(X, Y);
        } else
        {
            hpUpdate = "+ " + (nextHp - hp);
            damaged = false;
        }
        upHPFrame = 25;
        hp = nextHp;
        if(hp <= 0)
            die();
        if(damaged)
            FightDisplay.netWait();
    }

    /**
     * Loads the saved display settings when the class is first used, before any preview or HP bar
     * is drawn.
     */
    static
    {
        loadV9();
    }
}
