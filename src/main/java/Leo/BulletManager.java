/*
 * Manages a single shot in a turn-based fight. The public addBullet loads the path tables and shot
 * settings. update, called once per frame, then spawns bullets from those paths, staggers
 * multi-bullet volleys with a frame delay, and runs several one-off effects: a fighter pass, a
 * beam, a charge, a salvo, a wave, a volley, a sweep and lasers. As bullets end, removeBullet
 * records impact points in fixed static arrays and moves the camera to the next bullet. Once the
 * expected bullet count and the remaining shots are both spent, it calls endShoot and sends the
 * boom positions. Most state is static, so the static start methods only raise flags that the next
 * update call consumes. draw renders bullets, the fighter sprite, the beam column and the loc
 * effects.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class BulletManager {

    /**
     * Each row k of XArray and YArray is one bullet's point sequence. addBullet(byte) consumes
     * rows by advancing currFrame, while some types read row 0, row 1 or a fixed range of rows
     * directly.
     */
    private short[][] XArray,
            YArray;
    /**
     * A second pair of path rows, read only by type 48, which passes the row at currFrame to
     * Bullet alongside the main row.
     */
    private short[][] extraXArray, extraYArray;
    /**
     * idle is true while update may start a new shot, and it is set back to true once a staggered
     * volley has spawned its bullets. It is false while the delay counts down between bullets.
     * stopped is set by endShoot and cleared by the public addBullet; type 18 spawns nothing while
     * it is set.
     */
    private boolean idle = true, stopped;
    /**
     * Type id of the current shot. It chooses the sound, the spawn shape in addBullet(byte), and
     * the nBull count set in update.
     */
    private byte bullId;
    /**
     * Shot power. Types 1, 2 and 10 read it to decide how many bullets one shot holds.
     */
    public byte power;
    public static byte shotTag;
    public static byte nc;
    public static int nBullet;

    private int ownerId;
    /**
     * elementIndex is the shooter's index into FightManage.elements and is passed to every Bullet.
     * nshoot counts the shots still to start. delay and interval form the frame countdown between
     * bullets of a staggered volley.
     */
    private byte elementIndex,
            nshoot = 0,
            delay = -1,
            interval = -1;
    /**
     * Bullets still to spawn in the current staggered volley; it is set from nBull when a shot
     * starts.
     */
    private int remaining = 1;

    /**
     * Capacity of the boom arrays. removeBullet uses nBoom as a 1-based count into them.
     */
    private static int maxBooms = 20;
    /**
     * Impact point and last position for each counted removal. removeBullet fills them, and they
     * are reset to -1 when a shot starts; -1 marks a bullet removed without a boom.
     */
    private static int[] boomX = new int[maxBooms],
            boomY = new int[maxBooms],
            boomLastX = new int[maxBooms],
            boomLastY = new int[maxBooms];
    /**
     * Position of the fighter sprite drawn during a type 4 shot; update advances fighterX by
     * fighterStep each frame.
     */
    public static int fighterX, fighterY;
    private static int fighterStep = 20;
    /**
     * fighterShown turns on fighter movement and drawing. shotFired makes sure type 3 is spawned
     * at most once per pass.
     */
    private static boolean fighterShown, shotFired;
    /**
     * Anchor point compared against by the fighter pass. shootAt sets it, removeBullet moves it to
     * the impact point of an item bullet, and it is restored from savedX and savedY for type 19.
     */
    private int posX, posY;
    /**
     * shooting marks a shot in progress. roundOver stops update from starting another shot after
     * the local player's shot has ended.
     */
    public static boolean shooting = false, roundOver = false;
    /**
     * Next unused row in XArray and YArray. Each spawn that reads currFrame advances it, and the
     * public addBullet resets it to 0.
     */
    private int currFrame = 0;
    /**
     * Bullets still expected to end before the shot can finish. removeBullet decrements it and
     * ends the shot once both it and nshoot are at or below zero.
     */
    public int nBull;
    public static int nBoom = 0;

    /**
     * setDirection reads angle: a value strictly between -90 and 90 gives shotIndex 1, anything
     * else gives -1.
     */
    public static int angle;
    /**
     * shotIndex counts started shots and wraps to 0 when it equals nshoot. savedX and savedY
     * snapshot posX and posY at load time so that type 19 can restore them.
     */
    private static int shotIndex, savedX, savedY;
    /**
     * Set only for id 43. It makes update spawn the next bullet when the path row lines up with
     * the target player, rather than on a timer.
     */
    private static boolean trackingPlayer;
    /**
     * Beam state set by startBeam. beamTimer counts frames while the beam is active; the column is
     * drawn from frame 6 to 19, and type 15 spawns at frame 20.
     */
    private static boolean beamActive;
    private static int beamX, beamY;
    private int beamTimer = 0;
    /**
     * One-shot request flags raised by the static start methods. The next update clears each
     * raised flag and spawns the matching bullet type.
     */
    private static boolean pendingCharge;
    private static boolean pendingFire;
    private static int targetX;
    private static int targetY;
    private static boolean pendingWave;
    private int waveTimer = 0;
    private static boolean pendingVolley;
    private static boolean pendingSweep;
    public static boolean hasVoiRong;

    /**
     * Shared loc effects. endShoot decrements each one's turnsLeft, and update refreshes
     * hasVoiRong from whether this list is empty.
     */
    public static ArrayList<LocXoay> locEffects = new ArrayList<LocXoay>();

    /**
     * Copied from FightDisplay.fighterImage when the class initialises, so it keeps whatever that
     * field held at that moment.
     */
    private static Bitmap fighterImage = FightDisplay.fighterImage;

    /**
     * Resets the static shooting flag as well as this instance's counters, so constructing a
     * manager marks any shot in progress as not shooting.
     */
    public BulletManager() {
        shooting = false;
        nBull = 0;
        nshoot = 0;
    }

    /**
     * Spawns one step of the current shot. It first plays a sound chosen by bullId, with index 13
     * as the default, then adds Bullet objects for bullType. The sound follows bullId rather than
     * bullType, so helper spawns of types 3, 15, 18 and others play the current shot's sound.
     * Types that read currFrame consume rows in order and advance it by the number of bullets
     * added, so repeated calls walk down the path table.
     */
    private void addBullet(byte bullType) {
        switch (bullId) {
            case 9:
                SoundPlayer.start(4);
                break;
            case 10:
                SoundPlayer.start(5);
                break;
            case 11:
                SoundPlayer.start(6);
                break;
            case 19:
                SoundPlayer.start(7);
                break;
            case 21:
                SoundPlayer.start(8);
                break;
            case 17:
                SoundPlayer.start(9);
                break;
            case 49:
                SoundPlayer.start(10);
                break;
            case 20:
                SoundPlayer.start(12);
                break;
            case 0:
                SoundPlayer.start(1);
                break;
            case 1:
                SoundPlayer.start(2);
                break;
            case 2:
                SoundPlayer.start(3);
                break;
            default:
                SoundPlayer.start(13);
        }
        switch (bullType) {
            case 0:
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;

            case 1: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;
            }
            case 2: {
                // Example: with power 0, rows currFrame to currFrame+2 are used. Any other power
                // uses seven rows, so currFrame 0 at power 1 adds rows 0 to 6 and leaves currFrame
                // at 7.
                int nb = 3;
                if (power != 0) {
                    nb = 7;
                }
                for (int j = 0; j < nb; j++) {
                    bullets.add(new Bullet(bullType, XArray[currFrame + j], YArray[currFrame + j], elementIndex, ownerId));
                }
                currFrame += nb;
                break;
            }

            case 3:
                bullets.add(new Bullet(bullType, XArray[1], YArray[1], elementIndex));
                // Releasing the fighter-pass bullet clears FightDisplay.fightOver, as
                // startFighterEntry also does.
                FightDisplay.fightOver = false;
                break;
            case 4:
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            case 5:
            case 36: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }

            case 6: {
                int nb = 3;
                for (int j = 0; j < nb; j++) {
                    // Type 6 always reads rows 0 to 2, whatever currFrame holds, and leaves
                    // currFrame unchanged.
                    bullets.add(new Bullet(bullType, XArray[j], YArray[j], elementIndex, ownerId));
                }
                break;
            }

            case 7:
            case 31: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }

            case 8: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }

            case 9: {
                // Four consecutive rows starting at currFrame, matching the nBull of 4 that update
                // sets for this id.
                int nb = 4;
                for (int j = 0; j < nb; j++) {
                    bullets.add(new Bullet(bullType, XArray[currFrame + j], YArray[currFrame + j], elementIndex, ownerId));

                }
                currFrame += 4;
                break;
            }
            case 10: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;
            }
            case 11:
                Until.log("ID BULLET= " + ownerId);
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;

            case 12: {
                // Fixed rows 1 to 6, so the table needs at least seven rows; this type never reads
                // row 0.
                for (int i = 1; i <= 6; i++) {
                    bullets.add(new Bullet(bullType, XArray[i], YArray[i], elementIndex));
                }
                break;
            }
            case 49:
            case 17:
            case 13: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;
            }
            case 16: {
                bullets.add(new Bullet((byte) 16, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 40:
            case 14: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }

            case 15: {
                bullets.add(new Bullet(bullType, XArray[1], YArray[1], elementIndex));
                break;
            }

            case 18: {
                // Type 18 adds three bullets from consecutive rows unless endShoot has already set
                // stopped. A charge request that arrives after the shot has ended therefore spawns
                // nothing.
                if (!stopped) {
                    int nb = 3;
                    for (int i = 0; i < nb; i++) {
                        bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                        currFrame++;
                    }
                }
                break;
            }
            case 19: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;
            }
            case 20: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                // Only type 20 raises nBull when it spawns, so each salvo bullet adds one to the
                // count that removeBullet must wind down.
                nBull++;
                currFrame++;
                break;
            }
            case 21:
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, ownerId));
                currFrame++;
                break;
            case 22: {
                // Type 22 reads the row at currFrame without advancing it, so repeated calls reuse
                // the same row.
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                break;
            }
            case 23: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 24: {
                // Fixed rows 1 to 7. Type 27 uses rows 1 to 4 and type 29 uses rows 1 to 13, so
                // the loaded tables must be at least that long.
                for (int i = 1; i <= 7; i++) {
                    bullets.add(new Bullet(bullType, XArray[i], YArray[i], elementIndex));
                }
                break;
            }
            case 25: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 26: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 27: {
                for (int i = 1; i <= 4; i++) {
                    bullets.add(new Bullet(bullType, XArray[i], YArray[i], elementIndex));
                }
                break;
            }
            case 28: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 29: {
                for (int i = 1; i <= 13; i++) {
                    bullets.add(new Bullet(bullType, XArray[i], YArray[i], elementIndex));
                }
                break;
            }
            case 30: {
                bullets.add(new Bullet(bullType, XArray[0], YArray[0], elementIndex));
                break;
            }
            case 32:
            case 35:
            case 50:
            case 51:
            case 37:
            case 42:
            case 41:
            case 52:
            case 55:
            case 54:
            case 57:
            case 34: {
                // Each of these ids takes one row at currFrame and advances by one, without
                // passing an owner id.
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                currFrame++;
                break;
            }

            case 33: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                currFrame++;
                break;
            }
            case 47: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                currFrame++;
                break;
            }
            case 44:
            case 43: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                currFrame++;
                break;
            }
            case 48: {
                // The extra tables must hold a row at the same index as the main tables for every
                // type 48 spawn.
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex, extraXArray[currFrame], extraYArray[currFrame]));
                currFrame++;
                break;
            }
            case 45: {
                bullets.add(new Bullet(bullType, XArray[currFrame], YArray[currFrame], elementIndex));
                currFrame++;
                break;
            }
            case 56: {
                // Three rows from currFrame, advancing by 3, which matches the nBull of 3 that
                // update sets for type 56.
                for (int i = 0; i < 3; i++) {
                    bullets.add(new Bullet(bullType, XArray[currFrame + i], YArray[currFrame + i], elementIndex));

                }
                currFrame += 3;
                break;
            }
        }
    }

    /**
     * Ends the current shot. It clears the counters, sets stopped, unlocks player input, takes one
     * turn off each loc effect, and puts the canvas into network wait with its counter at zero.
     * removeBullet calls it when the counts run out or a type 45 bullet is removed, and update
     * calls it when an exception is caught.
     */
    private void endShoot() {
        shooting = false;
        nBull = 0;
        nshoot = 0;
        stopped = true;
        Player.inputLocked = false;
        if (hasVoiRong) {
            for (int i = 0; i < locEffects.size(); i++) {
                locEffects.get(i).turnsLeft--;
            }
        }
        Until.log("END SHOOT");
        CCanvas.isNetWait = true;
        CCanvas.nNetWait = 0;
        Player.hitFlashing = true;
    }

    public final void startCharge(int x, int y, int ex, int ey) {
        // Consumed by the next update, which spawns type 18 and points the camera at
        // bullets.get(0).
        pendingCharge = true;
        Until.getArg(this.posX - x, this.posY - y);

    }

    /**
     * Loads a shot without spawning anything. It stores the path tables, power, owner, type id and
     * shot count, snapshots posX and posY, and resets currFrame, roundOver and stopped. The next
     * update finds nshoot above zero with no bullets in flight and starts the shot from these
     * values.
     */
    public final void addBullet(byte power, byte ord, byte id, short[][] xArr, short[][] yArr, byte n, byte lockNum, short[][] extraX, short[][] extraY, int ownerId) {
        this.bullId = id;
        XArray = xArr;
        YArray = yArr;
        extraXArray = extraX;
        extraYArray = extraY;
        this.power = power;
        this.ownerId = ownerId;
        savedX = this.posX;
        savedY = this.posY;
        elementIndex = ord;
        // Kept static so that other code can read the lock number of the latest shot.
        shotTag = lockNum;
        // more than one path row means the shot can split (17, 19) or follow up (26)
        nBullet = xArr.length;
        shooting = true;
        nshoot = n;
        currFrame = 0;
        roundOver = false;
        stopped = false;
        trackingPlayer = false;
        switch (id) {
            case 43:
                trackingPlayer = true;
                break;
        }
    }

    /**
     * Draws every bullet, then the fighter sprite while it is shown, bobbing it vertically by
     * CCanvas.nRun % 3. All coordinates are multiplied by screenScale2. The loc effects are drawn
     * last, only while hasVoiRong is set.
     */
    public final void draw(Graphics graphics) {
        for (int i = 0; i < bullets.size(); i++) {
            bullets.get(i).draw(graphics);
        }
        if (fighterShown) {
            graphics.drawBitmap(fighterImage, fighterX * CCanvas.screenScale2, (fighterY + CCanvas.nRun % 3) * CCanvas.screenScale2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        if (beamActive && beamTimer > 5 && beamTimer < 20) {
            graphics.setColor(-5395);
            // The beam is a column 4 units wide whose height of beamY + 100 makes it span from y
            // -100 down to beamY before scaling.
            graphics.fillRect((beamX - 2) * CCanvas.screenScale2, CCanvas.screenScale2 * -100, CCanvas.screenScale2 * 4,
                    (beamY + 100) * CCanvas.screenScale2);
        }
        if (hasVoiRong) {
            for (int i = 0; i < locEffects.size(); i++) {
                locEffects.get(i).draw(graphics);
            }
        }
    }

    /**
     * Sets the anchor 500 units above y and spawns type 12 at once, outside update's shot start.
     * Type 12 reads fixed rows 1 to 6 of whatever tables are currently loaded.
     */
    public final void shootAt(int x, int y) {
        this.posX = x;
        this.posY = y - 500;
        addBullet((byte) 12);
    }

    /**
     * Starts the beam countdown and moves the camera to the target. update then moves the camera
     * to (beamX, 100) at frame 10 and spawns type 15 at frame 20.
     */
    public static void startBeam(int x, int y) {
        beamActive = true;
        beamX = x;
        beamY = y;
        FightDisplay.camRecMNG.moveTo(x, y);
    }

    /**
     * Places the fighter 400 units left of x and 320 units above y. Example: if x and posX are
     * both 600, fighterX starts at 200 and first reaches posX - 165 = 435 on the twelfth update
     * (200 + 12 * 20 = 440), when type 3 spawns.
     */
    public static void startFighterEntry(int x, int y) {
        fighterShown = true;
        fighterX = x - 400;
        fighterY = y - 320;
        FightDisplay.camRecMNG.moveTo(x - 180, y - 320);
        FightDisplay.fightOver = false;
    }

    /**
     * The next update spawns type 20 and makes the camera follow the newest bullet only when both
     * targetX and targetY are above -500.
     */
    public static void startSalvo(int x, int y) {
        pendingFire = true;
        targetX = x;
        targetY = y;
    }

    /**
     * Besides setting the sign of shotIndex, this raises the flag that makes the next update spawn
     * type 27 from rows 1 to 4.
     */
    public static void setDirection(int x, int y, int svrX, int svrY) {
        pendingVolley = true;
        shotIndex = (angle < 90 && angle > -90) ? 1 : -1;
    }

    public static void startWave(int x,
            int y) {
        // update counts waveTimer up to 20 frames before it spawns type 24 and calls followSpread
        // on bullets.get(0).
        pendingWave = true;
    }

    public static void startSweep(int x,
            int y) {
        // The next update spawns type 29 and has the camera follow it with followSweep.
        pendingSweep = true;
    }

    public static void addLocEffect(int x, int y) {
        // Each effect is built with 3 as its third argument. endShoot then decrements its
        // turnsLeft once per finished shot.
        locEffects.add(new LocXoay(x, y, 3));
    }

    /**
     * Called when a bullet ends. Removing a type 45 bullet ends the shot at once. Otherwise the
     * camera moves to the first bullet still in flight; ids 19 and 43 are not followed, and id 29
     * uses followSweep. A boom slot is recorded for a non-item bullet, or for any bullet while the
     * current shot is id 14. nBull then drops by one, and when both nBull and nshoot are spent the
     * shot ends and the booms are sent.
     */
    public final void removeBullet(Bullet b, boolean createBoom, int x, int y, int x0, int y0, byte shooterIndex) {
        bullets.remove(b);
        if (b.bullId == 45) {
            endShoot();
        } else {
            if (bullets.size() > 0) {
                Bullet b0 = bullets.get(0);
                switch (b0.bullId) {
                    case 19:
                    case 43:
                        break;
                    case 29:
                        FightDisplay.camRecMNG.followSweep(b0);
                        break;
                    default:
                        FightDisplay.camRecMNG.followBullet(b0);
                        break;
                }
            }
            if (!Bullet.isItem(b.bullId) || this.bullId == 14) {
                nBoom++;
                if (createBoom) {
                    boomX[nBoom - 1] = x;
                    boomY[nBoom - 1] = y;
                    boomLastX[nBoom - 1] = x0;
                    boomLastY[nBoom - 1] = y0;
                } else {
                    boomX[nBoom - 1] = -1;
                    boomY[nBoom - 1] = -1;
                    boomLastX[nBoom - 1] = -1;
                    boomLastY[nBoom - 1] = -1;
                }

            }
            if (Bullet.isItem(b.bullId)) {
                if (createBoom) {
                    posX = x;
                    posY = y;
                } else {
                    // An item bullet removed without a boom sets nBull to 1 so that the decrement
                    // below brings it to 0. Example: with nBull at 3, a lost item makes it 1 and
                    // then 0, and the shot ends if nshoot is also spent.
                    nBull = 1;
                }
            }
            if (bullId == 19) {
                // Type 19 puts the anchor back where it was when the shot was loaded.
                posX = savedX;
                posY = savedY;
            }
            nBull--;
            if (nBull <= 0 && nshoot <= 0) {
                // roundOver is raised only when the local player fired this shot (shooterIndex is the
                // shooter), which stops the idle branch in update from firing again.
                if (shooterIndex == FightDisplay.myIndex) {
                    roundOver = true;
                }
                endShoot();
                // The boom positions are sent with the boom count (-1 for a bullet that left the
                // map).
                MessageSender.gI().sendBoomPositions((byte) nBoom, boomX, boomY);
            }
            System.out.println("[o] REMOVE " + bullets.size() + " nBull= " + nBull + " nBoom= " + nBoom
                    + " X= " + x + " Y= " + y + " lastX= " + x0 + " lastY= " + y0);
        }
    }

    /**
     * Bullets currently in flight for this manager. Many spawns make the camera follow
     * bullets.get(0), which is the oldest entry and is the new bullet only when the list was empty
     * before the spawn.
     */
    public ArrayList<Bullet> bullets = new ArrayList<Bullet>();

    /**
     * Clears only the shared loc-effect list; each instance's bullets list is left unchanged.
     */
    public static void removeAllBullet() {
        locEffects.clear();
    }

    /**
     * Runs once per frame. It first advances every bullet. When idle, it may start the next shot.
     * When not idle, it spawns the remaining bullets of a volley, either on a timer or, for id 43,
     * when a path row lines up with the target player. It then runs the fighter, beam, loc,
     * pending-request and laser steps in that order. Any exception in this sequence ends the shot.
     */
    public final void update() {
        try {
            for (int i = 0; i < bullets.size(); i++) {
                bullets.get(i).update();
            }
            if (idle) {
                // A shot starts only when no bullets are in flight or expected, at least one shot
                // remains and the round is not over. In every other case the empty branch does
                // nothing.
                if (!bullets.isEmpty() || nBull > 0 || nshoot <= 0 || roundOver) {
                } else {
                    System.out.println("[co] CReateBullet nShoot: " + nshoot);
                    idle = true;
                    nBoom = 0;
                    // All 20 slots are reset so that points left over from an earlier shot are not
                    // sent with this one.
                    for (byte i = 0; i < maxBooms; i++) {
                        boomX[i] = -1;
                        boomY[i] = -1;
                        boomLastX[i] = -1;
                        boomLastY[i] = -1;
                    }
                    addBullet(bullId);
                    // Add to camera recorder
                    int bulletIndex = 0;

                    // nBull is the number of removals removeBullet must see before the shot can
                    // end. Types that set interval and clear idle spawn the rest of their bullets
                    // later through the delay countdown.
                    switch (bullId) {
                        case 6:
                            nBull = 3;
                            bulletIndex = 1;
                            break;
                        case 7:
                        case 31:
                            nBull = 1;
                            break;
                        case 23:
                            nBull = 8;
                            break;
                        case 8:
                            nBull = 1;
                            break;
                        case 14:
                            nBull = 2;
                            break;
                        case 9:
                            nBull = 4;
                            break;
                        case 13:
                            nBull = 1;
                            break;
                        case 16:
                            nBull = 7;
                            break;
                        case 19:
                            nBull = 1;
                            break;
                        case 17:
                            nBull = 1;
                            break;
                        case 21:
                            nBull = 1;
                            break;
                        case 22:
                            nBull = 1;
                            break;
                        case 11:
                            nBull = 5;
                            interval = 5;
                            idle = false;
                            break;
                        case 10:
                            // Type 10 staggers only at power 0 or 1. At any other power, nBull and
                            // interval are left as they were.
                            if (power == 0 || power == 1) {
                                interval = 3;
                                nBull = 3;
                                idle = false;
                            }
                            break;
                        case 47:
                            interval = 2;
                            idle = false;
                            nBull = 5;
                            break;
                        case 44:
                            interval = 3;
                            idle = false;
                            nBull = 15;
                            break;
                        case 25:
                            nBull = 1;
                            break;
                        case 0:
                        case 40:
                        case 48:
                        case 49:
                        case 41:
                        case 32:
                            nBull = 1;
                            break;
                        case 26:
                            nBull = 5;
                            break;
                        case 1:
                            interval = 5;
                            // Type 1 expects 2 bullets at power 0 and 6 otherwise, spawned 5
                            // frames apart.
                            if (power == 0) {
                                nBull = 2;
                            }
                            if (power != 0) {
                                nBull = 6;
                            }
                            idle = false;
                            break;
                        case 2:
                            if (power == 0) {
                                nBull = 3;
                            }
                            if (power == 1) {
                                nBull = 7;
                                bulletIndex = 1;
                            }
                            bulletIndex = 1;
                            break;
                        case 28:
                            nBull = 14;
                            break;
                        case 33:
                            interval = 5;
                            idle = false;
                            nBull = 5;
                            break;
                        case 4:
                            // Type 4 resets the fighter pass to a hidden fighter at (400,
                            // fighterStep) that has not fired yet. startFighterEntry then shows it
                            // and repositions it.
                            shotFired = false;
                            fighterShown = false;
                            fighterY = fighterStep;
                            fighterX = 400;
                            nBull = 2;
                            break;
                        case 5:
                        case 36: {
                            nBull = 1;
                            break;
                        }
                        case 30:
                            nBull = 1;
                            break;
                        case 34: {
                            nBull = 1;
                            break;
                        }
                        case 35: {
                            nBull = 1;
                            break;
                        }
                        case 37:
                        case 42: {
                            nBull = 1;
                            break;
                        }
                        case 43: {
                            interval = 11;
                            idle = false;
                            nBull = 10;
                            break;
                        }
                        case 45:
                            nBull = 1;
                            break;
                        case 56:
                            nBull = 3;
                            break;
                        case 57:
                            nBull = 1;
                            break;
                        case 50:
                            nBull = 1;
                            break;
                        case 51:
                            nBull = 1;
                            break;
                        case 52:
                            nBull = 1;
                            break;
                        case 54:
                            nBull = 1;
                            break;
                        case 55:
                            nBull = 1;
                            break;
                    }
                    // For types 6 and 2, bulletIndex 1 makes the camera follow the second spawned
                    // bullet. Id 43 is not followed here.
                    if (bullId != 43) {
                        FightDisplay.camRecMNG.followBullet(bullets.get(bulletIndex));
                    }
                    // Example: for type 11, nBull 5 and interval 5 give a first bullet now and
                    // then one every 5 frames, with remaining going 5, 4, 3, 2, 1. idle comes back
                    // only after the fifth bullet, so the total spawned equals nBull.
                    remaining = nBull;
                    delay = interval;
                    nshoot--;
                    shotIndex++;
                    // shotIndex wraps to 0 when it equals the remaining shot count, which has just
                    // been decremented.
                    if (shotIndex == nshoot) {
                        shotIndex = 0;
                    }
                }
            } else if (!trackingPlayer) {
                // delay drops once per frame and a bullet spawns when it reaches exactly zero,
                // after which it is reloaded from interval.
                delay--;
                if (delay == 0 && remaining > 0) {
                    addBullet(bullId);
                    delay = interval;
                    remaining--;

                    if (remaining <= 1) {
                        idle = true;
                    }
                }
            } else {
                Player p = FightManage.elements[this.elementIndex];
                // There is no timer in this branch. Example: with the target at p.X 300, the next
                // bullet spawns on the first frame the row's first x lies in 290 to 310.
                if (XArray[currFrame][0] <= p.X + 10 && XArray[currFrame][0] >= p.X - 10) {
                    addBullet(bullId);
                    remaining--;
                    if (remaining <= 1) {
                        idle = true;
                    }
                }
            }
            if (fighterShown) {
                fighterX += fighterStep;
                // The fighter fires once, when it comes within 165 units of this manager's posX,
                // and the camera then follows bullets.get(0).
                if (!shotFired && fighterX >= this.posX - 165) {
                    addBullet((byte) 3);
                    FightDisplay.camRecMNG.followBullet(bullets.get(0));
                    shotFired = true;
                }
                if (fighterX >= MapManage.W) {
                    fighterShown = false;
                }
            }
            if (beamActive) {
                beamTimer++;
                // Halfway through the beam countdown, the camera moves to the column's top at y
                // 100.
                if (beamTimer == 10) {
                    FightDisplay.camRecMNG.moveTo(beamX, 100);
                }
                if (beamTimer == 20) {
                    beamTimer = 0;
                    beamActive = false;
                    addBullet((byte) 15);
                    FightDisplay.camRecMNG.followBeam(bullets.get(0));

                }
            }
            if (locEffects.size() != 0) {
                // hasVoiRong mirrors whether the list is non-empty, which gates both the aging in
                // endShoot and the drawing in draw.
                hasVoiRong = true;
                for (int i = 0; i < locEffects.size(); i++) {
                    locEffects.get(i).update();
                }
            } else {
                hasVoiRong = false;
            }
            if (pendingCharge) {
                pendingCharge = false;
                addBullet((byte) 18);
                FightDisplay.camRecMNG.followBullet(bullets.get(0));
            }
            if (pendingFire) {
                pendingFire = false;
                addBullet((byte) 20);
                // Coordinates at or below -500 make the salvo spawn without moving the camera.
                if (targetX > -500 && targetY > -500) {
                    FightDisplay.camRecMNG.followBullet(bullets.get(bullets.size() - 1));
                }
            }
            if (pendingWave) {
                waveTimer++;
                // The wave request waits 20 update calls before spawning. waveTimer is only reset
                // when it reaches 20.
                if (waveTimer == 20) {
                    waveTimer = 0;
                    pendingWave = false;
                    addBullet((byte) 24);
                    FightDisplay.camRecMNG.followSpread(bullets.get(0));

                }
            }
            if (pendingVolley) {
                pendingVolley = false;
                addBullet((byte) 27);
                FightDisplay.camRecMNG.followBullet(bullets.get(0));
            }
            if (pendingSweep) {
                pendingSweep = false;
                addBullet((byte) 29);
                FightDisplay.camRecMNG.followSweep(bullets.get(0));
            }
            // On every third frame, one laser is taken from the front of the shared list and drawn
            // as a laser effect. Three type 9 effects are also spawned: one at its end point, one
            // offset by Until.nextInt(-35, 35) in x and (-10, 10) in y, and one offset again by
            // (-30, 30) and (-10, 10). When the list is empty, the flag clears.
            if (laserActive && CCanvas.nRun % 3 == 0) {
                if (lasers.size() != 0) {
                    LaserBullet laser = lasers.get(0);
                    FightDisplay.bullEffMNG.addLaserEffect(laser.startX, laser.startY, laser.endX, laser.endY, 1);
                    int offsetX = laser.endX + Until.nextInt(-35, 35);
                    int offsetY = laser.endY + Until.nextInt(-10, 10);
                    new Effect(laser.endX, laser.endY, (byte) 9);
                    new Effect(offsetX, offsetY, (byte) 9);
                    new Effect(offsetX + Until.nextInt(-30, 30), offsetY + Until.nextInt(-10, 10), (byte) 9);
                    lasers.remove(laser);
                } else {
                    laserActive = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during a frame ends the shot, so input is unlocked and the canvas goes
            // into network wait instead of the shot stalling.
            this.endShoot();
        }
    }

    /**
     * While this is true, update consumes one entry of lasers every third frame until the list is
     * empty.
     */
    public static boolean laserActive;

    public static ArrayList<LaserBullet> lasers = new ArrayList<LaserBullet>();
}
