/*
 * Gives each boss kind its own setup, per-frame motion and drawing, chosen by gunId (11 to 26), on
 * top of the Player base class. The constructor sets per-kind flags (blocked, isRemote) and
 * one-time effects. update() first runs Player.update and then advances per-kind counters and
 * positions: bobbing, swaying, rising, a falling box, a rope descent. draw() reads those same
 * fields (bobOffset, swayX/swayY, yOffset, boxY, bongY, maFrame) to place its bitmaps. Some kinds
 * reach shared state: gun 17 moves elements with gunId 18 to 21 every update, and guns 22 to 26
 * notify MessageHandler.obj or set CCanvas.isNetWait so waiting network code can go on. initImage
 * must run before a gun 23 or 24 boss draws.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

public final class Boss extends Player
{
    /**
     * Passes null for one Player parameter, then applies setup for the given gunId, which fixes
     * the boss kind for every later update and draw.
     */
    public Boss(int iddb,byte playerIndex, int x, int y, boolean isAi, int facing, byte gunId,int hpMax)
    {
        super(iddb,playerIndex, x, y, isAi, facing, gunId,null,hpMax);
        // Guns 11, 25 and 26 spawn effect type 1 at their spawn point once, when created.
        if(gunId==11)
            new Effect(X,Y,(byte)1);
        // blocked also stops the AI walk in Player.update.
        if(gunId==13||gunId==14)blocked=true;
        // The listed ids are 16 to 22 and 24 to 26, so guns 11 to 15 and 23 stay non-remote.
        if(gunId==16||gunId==17||gunId==19||gunId==18||gunId==21||gunId==20||gunId==22||gunId==24||gunId==25||gunId==26) isRemote=true;
        // The first web's x lies between 20 and a third of the canvas width. Each later web sits
        // at least 25 px right of the one before, plus up to MapManage.W/3-20 more. For example,
        // webX[0]=50 with a random 10 gives webX[1]=85. Every y lies within 44 px above Y.
        if(gunId==22){
        	for(int i=0;i<6;i++){ 
        		if(i==0){
        			webX[i]=Until.nextInt(20,CCanvas.width/3);
        			webY[i]=Until.nextInt(Y-44,Y);
        		}else{
        			webX[i]=webX[i-1]+25+Until.nextInt(0,MapManage.W/3-20);
        			webY[i]=Until.nextInt(Y-44,Y);
        		}
        	}
        }
        // Field initialisers have already run, so boxY is still 0 here and the effect appears at
        // the top of the map, not at Y.
        if(gunId==23)
            new Effect(X,boxY,(byte)1);
        if(gunId==25||gunId==26)
            new Effect(X,Y,(byte)1);
    }
    
    /**
     * Shared by every Boss; fire() compares it with this boss's X to pick a frame and facing.
     */
    public static int targetX;
    /**
     * maTimer, maFrame and maAttackTimer drive guns 25 and 26. maFrame picks one of four rows in
     * the sheet drawn by drawMa.
     */
    private int maTimer;
    private int maFrame;
    private int maAttackTimer;
    /**
     * Six web positions, filled only for gun 22 in the constructor.
     */
    private int[] webX = new int[6];
    private int[] webY = new int[6];
    /**
     * fireFrame picks one of two flame rows for guns 14 and 15. animTimer cycles 0 to 9 for
     * two-frame animations.
     */
    private int fireFrame;
    private int animTimer;
    private int bobTimer;
    private int bobOffset;
    /**
     * Static, so one value is shared by all bosses. Gun 17 writes it each update, and guns 17 to
     * 21 add it when drawing, so attached parts bob together.
     */
    private static int yOffset;
    /**
     * swayX/swayY are gun 16's hover offsets, added to every gun 16 draw and to its HP bar.
     */
    private int swayY;
    private int swayX;
    private int swayTimer;
    private int bobCounter;
    /**
     * Gun 24's hover direction. Exactly one of the two is set at a time, and they flip at Y-3 and
     * Y+3.
     */
    private boolean bobUp=true,bobDown=false;
    /**
     * Static camera offset that grows 2 px per update while gun 17 flies with bullet 43; it is
     * reset to 0 when not flying.
     */
    public static int camOffset;
    /**
     * Laser beam width for gun 16. It counts from 8 down to 0 and back on every second frame.
     */
    private int beamWidth=8;
    private boolean beamFading;
    private int fireTimer;
    /**
     * Gun 23 box speed: it grows by 1 each update, giving a gravity-like fall.
     */
    private int fallSpeed;
    private int boxY=0;
    private boolean boxLanded=false;
    private boolean effectSpawned;
    /**
     * Gun 24 starts 30 px below the map bottom and rises into view.
     */
    private int bongY=MapManage.H+30;
    private int bongTimer;
    private int bongFrame;
    private boolean arrived=false;
    /**
     * Starting rise speed for guns 14 and 15; set back to 18 when a jump ends.
     */
    private int riseSpeed=18;
    private int fanFrame;
    /**
     * Draw-time offsets for guns 13 and 15. They keep their last value when no frame case sets
     * them.
     */
    private int bodyDx = 0, spriteDx = 0, spriteDy = 0;
    private boolean attacking = false;
    /**
     * Guns 14 and 15 rise 171 px while set; the server starts the jump.
     */
    public boolean jumping;
    /**
     * One-shot flag: set when gun 15 lands and consumed later in the same update.
     */
    private boolean landImpact;
    /**
     * Row of bugBodyImage for gun 13; it becomes 1 once the boss reaches state 5.
     */
    private int bodyFrame;
    /**
     * Gun 22 sheet row: 0 and 1 alternate in flight, 2 in state 8, 3 in state 5.
     */
    private int animRow;
    /**
     * True while gun 22's rope climbs back carrying its target element.
     */
    private boolean naReturning;

    /**
     * boxImage is public while the other two are private. All three are static and shared, set by
     * initImage.
     */
    public static Bitmap boxImage;
    private static Bitmap box2Image,bongBongImage;

    /**
     * Aims gun 18 at targetX with a 50 px dead zone. Inside X±50, frame 1 is shown and facing is
     * kept. With X=200 and targetX=260, frame 0 is shown with facing 0. With targetX=140, frame 0
     * is shown with facing 2.
     */
    private void fire(){
        if(Boss.targetX<=X+50&&Boss.targetX>=X-50)
            nvFrame=1;
        else if ((Boss.targetX>X+50)){
            nvFrame=0;
            facing=0;
        }
        else if ((Boss.targetX<X-50)){
            nvFrame=0;
            facing=2;
        }
    }
    /**
     * Loads the gun 23 and 24 bitmaps through GameResource; their draw branches use them directly.
     */
    public static void initImage(){
        boxImage=GameResource.getBitmap("box");
        bongBongImage=GameResource.getBitmap("bongbong");
        box2Image=GameResource.getBitmap("box2");
    }

    /**
     * Draws a 25 px HP bar d px above Y, or below it when d is negative, shifted by the sway
     * offsets. Nothing is drawn in state 5 or once hp is 0 or less.
     */
    private void drawHPBar(Graphics g,int d){
        if(state!=5&&hp>0){
            g.setColor(0xFFFFFFFF);
            g.fillRect((X-15+this.swayX)*CCanvas.screenScale2, (Y+5-d+this.swayY)*CCanvas.screenScale2, 25*CCanvas.screenScale2, 4*CCanvas.screenScale2);
            // Fill colour is green above 16, orange from 9 to 16, and red otherwise. For example,
            // pixel 12 gives an orange fill 12 px wide.
            if(pixel> 16){
            g.setColor(0xFF00FF00);
            }else if(pixel>8){
               g.setColor(0xFFFF8040);
            }else{
            	g.setColor(0xFFFF0000);
            }
            // Writes the clamp back into the pixel field, so the fill never overruns the 25 px
            // frame.
            if(pixel>25)
                pixel=25;
            g.fillRect((X-15+this.swayX)*CCanvas.screenScale2, (Y+5-d+this.swayY)*CCanvas.screenScale2, pixel*CCanvas.screenScale2, 4*CCanvas.screenScale2);
            g.setColor(0);
            g.drawRect((X-15+this.swayX)*CCanvas.screenScale2, (Y+5-d+this.swayY)*CCanvas.screenScale2, 25*CCanvas.screenScale2, 4*CCanvas.screenScale2);
            // The HP text ignores sway and sits 22 px above the bar.
            CustomFont.font4.drawString(g,"HP: "+hp+"/"+hpMax,X *CCanvas.screenScale2, (Y-17-d)*CCanvas.screenScale2,2);
        }
    }

    /**
     * Ten-update cycle: nvFrame 1 for counts 0 to 4 and 2 for counts 5 to 9. Guns 11 and 12 use it
     * while the AI walks.
     */
    private void clampAimNormal(){
    	this.animTimer++;
        if(this.animTimer==10)
        	this.animTimer=0;
        if(this.animTimer<5)
            this.nvFrame=1;
        else
            this.nvFrame=2;
    }

    @Override
	public final void keyAction() {
    	super.keyAction();
	}

	@Override
    public final void update() {
		super.update();
        switch (gunId) {
            case 13:
                // In state 5, gun 13 is frozen in a fixed pose and its recoil decay is skipped.
                if (state == 5) {
                    flyState = 2;
                    bodyFrame = 1;
                    nvFrame = 0;
                } else {
                    // Negative motionX recovers 2 px per update and is clipped at 0, so -5 becomes
                    // -3, -1, then 0. Positive motionY drops 1 per update down to 0.
                    if (motionX < 0)
                        motionX += 2;
                    if (motionX > 0)
                        motionX = 0;
                    if (motionY > 0)
                        motionY--;
                    if (motionY < 0)
                        motionY = 0;
                    // bobOffset is 1 for counts 5 to 9 and 0 for counts 0 to 4, a one-pixel bob
                    // every ten updates. State 4 stops it flat.
                    if (state != 4) {
                        bobCounter++;
                        if (bobCounter == 10)
                            bobCounter = 0;
                        if (bobCounter == 5)
                            bobOffset = 1;
                        if (bobCounter == 0)
                            bobOffset = 0;
                    }
                    if (state == 4) {
                        bobCounter = 0;
                        bobOffset = 0;
                    }
                    // Faces destX while flying: facing 2 when destX is to the right, 0 otherwise.
                    if (flyState != 0) {
                        if (X < destX)
                            facing = 2;
                        else facing = 0;
                    }
                }
                break;
            case 12:
            case 11:
                // State 5 shows frame 3 and leaves the switch, so no walking or shooting animation
                // runs.
                if (state == 5) {
                    nvFrame = 3;
                    break;
                }
                // While the AI walks toward nextX on the ground, each update moves one step and
                // breaks, which skips the shooting frame. When X already matches, a pending Y
                // change in state 0 is snapped.
                if (isAi && !blocked) {
                    if (nextX < X && !airborne) {
                        this.move(0);
                        clampAimNormal();
                        break;
                    } else if (nextX > X && !airborne) {
                    	move(2);
                        clampAimNormal();
                        break;
                    } else if (nextX == X && nextY != Y && state == 0 && !airborne)
                        Y = nextY;
                }
                // Only gun 12 ever sets attacking. Gun 11 keeps its idle frames even with a shot
                // pending.
                if (this.shotPending) {
                    if (gunId == 12)
                        attacking = true;
                } else
                    attacking = false;
                // Idle frames 0 and 1 alternate every five updates.
                if (attacking)
                    nvFrame = 4;
                else {
                    animTimer++;
                    if (animTimer == 10)
                        animTimer = 0;
                    if (animTimer < 5)
                        nvFrame = 0;
                    else
                        nvFrame = 1;
                }
                break;
            case 16:
                // Flying uses Player.flyStep with step 10. Otherwise the craft sways, and states 4
                // and 5 reset the sway to rest.
                if (this.isFly)
                    super.flyStep(10);
                else {
                    if (state == 4 || state == 5) {
                        swayX = 0;
                        swayY = 0;
                    } else if (CCanvas.nRun % 2 == 0) {
                        swayTimer++;
                        if (swayTimer == 20)
                            swayTimer = 0;
                        if (swayTimer < 10)
                            swayX++;
                        else
                            swayX--;
                        bobTimer++;
                        if (bobTimer == 10)
                            bobTimer = 0;
                        if (bobTimer < 5)
                            swayY--;
                        else
                            swayY++;
                    }
                }
                break;
            case 15:  //VC
                // Same one-pixel, ten-update bob as gun 13; state 4 pauses it without resetting
                // it.
                if (state != 4) {
                    bobCounter++;
                    if (bobCounter == 10)
                        bobCounter = 0;
                    if (bobCounter == 5)
                        bobOffset = 1;
                    if (bobCounter == 0)
                        bobOffset = 0;
                }
                // Rise speed drops by 1 each update, so a full rise is 18+17+...+1 = 171 px. After
                // speed reaches 0, jumping stays set, so riseSpeed goes negative and Y grows
                // faster each update until isVC reports ground.
                if (jumping) {
                    Y -= riseSpeed;
                    riseSpeed--;
                    if (riseSpeed == 0) {
                        airborne = true;
                    }
                }
                // The landing check only runs mid-jump, and landing rearms riseSpeed for the next
                // server-started jump.
                if (jumping && FightDisplay.mapMNG.isVC(X, Y)) {
                    landImpact = true;
                    riseSpeed = 18;
                    jumping = false;
                }
                // Spawns eight particles, four on each side 20 px apart, with speeds scaled by
                // currForce. With currForce 30, x speed is up to 14 and y speed lies between -18
                // and -15. The camera then vibrates.
                if (landImpact) {
                    landImpact = false;
                    for (int i = 0; i < 4; i++) {
                        FightDisplay.bullEffMNG.addParticle(X - i * 20, Y, Until.nextInt(currForce / 3 + 4), Until.nextInt(-8 - currForce / 3, -5 - currForce / 3), (byte) 3);
                        FightDisplay.bullEffMNG.addParticle(X + i * 20, Y, Until.nextInt(currForce / 3 + 4), Until.nextInt(-8 - currForce / 3, -5 - currForce / 3), (byte) 3);
                    }
                    CamRec.vibrate = 3;
                }
                break;
            case 17: /*Khi cau*/
                // In state 5, gun 17 sinks 1 px per update and spawns smoke every fifth nRun
                // within 50 px sideways and 40 px above.
                if (state == 5) {
                    Y += 1;
                    airborne = false;
                    if (CCanvas.nRun % 5 == 0)
                        new Effect(Until.nextInt(X - 50, X + 50), Until.nextInt(Y - 40, Y), (byte) 0);
                }
                // In flight, yOffset is 0 so attached parts don't bob mid-flight. For bullet 43,
                // the camera trails the craft further down each update.
                if (this.isFly) {
                    super.flyStep(10);
                    yOffset = 0;
                    if (this.bullId == 43) {
                        camOffset += 2;
                        FightDisplay.camRecMNG.moveTo(X, Y + camOffset);
                    }
                } else {
                    camOffset = 0;
                    yOffset = FightManage.bounceOffset;
                }
                // Pins the attached parts to this craft. Parts with gunId 18, 19 and 20 follow
                // only while not in state 5; part 21 always follows. With X=300 and Y=100, part 18
                // sits at (351,110) and part 20 at (240,87).
                for (int i = 0; i < FightManage.elements.length; i++) {
                    if (FightManage.elements[i] != null) {
                        if (FightManage.elements[i].state != 5) {
                            if (FightManage.elements[i].gunId == 18) {
                                FightManage.elements[i].X = X + 51;
                                FightManage.elements[i].Y = Y + 10;
                            }
                            if (FightManage.elements[i].gunId == 19) {
                                FightManage.elements[i].X = X - 10;
                                FightManage.elements[i].Y = Y + 30;
                            }
                            if (FightManage.elements[i].gunId == 20) {
                                FightManage.elements[i].X = X - 60;
                                FightManage.elements[i].Y = Y - 13;
                            }
                        }
                        if (FightManage.elements[i].gunId == 21) {
                            FightManage.elements[i].X = X + 53;
                            FightManage.elements[i].Y = Y - 24;
                        }
                    }
                }
                break;
            // Guns 18, 19 and 21 have no own motion; gun 17's loop moves them.
            case 19:
                break;
            case 18:
                break;
            case 21:
                break;
            case 14:
                // Unlike gun 15, the jump stops after exactly 18 updates and 171 px. airborne is
                // then set and riseSpeed rearmed.
                if (jumping) {
                    Y -= riseSpeed;
                    riseSpeed--;
                    if (riseSpeed == 0) {
                        jumping = false;
                        riseSpeed = 18;
                        airborne = true;
                    }
                }
                break;
            case 22:
                // diStep is forced to 5 every update. In flight, animRow cycles 0,0,1,1 over four
                // updates.
                diStep=5;
                if(isFly){
                	animTimer++;
                	if(animTimer==4)
                		animTimer=0;
                	if(animTimer>=2)
                		animRow=1;
                	else animRow=0;
                }else{
                	if(state==5)
                		animRow=3;
                	else if(state==8)
                		animRow=2;
                	else animRow=0;
                }
                if(isFly)
                    super.flyStep(8);
                // The rope first descends 6 px per update to 24 px above element naKind. It then
                // climbs back carrying that element 24 px below it. At naStartY it stops and
                // raises the net-wait flag. naKind must index a non-null element.
                if(naTriggered){
                	airborne=false;
                	shotDir=3;
                	if(naActive){
                		Y+=6;
                		if(Y>=FightManage.elements[naKind].Y-24){
                			Y=FightManage.elements[naKind].Y-24;
                			naActive=false;
                			naReturning=true;
                		}
                	}
                	if(naReturning){
                		Y-=6;
                		FightManage.elements[naKind].Y=Y+24;
                		FightManage.elements[naKind].nextY=Y+24;
                		if(Y<=naStartY){
                			Y=naStartY;
                			nextY=naStartY;
                			naReturning=false;
                			naTriggered=false;
                			CCanvas.isNetWait=true;
                		}
                	}
                }
                break;
            case 23:
                // Skipping the effect snaps the box to rest and wakes the thread waiting on
                // MessageHandler.obj. The countdown bonus and net-wait below are then not applied,
                // because boxLanded is already set.
                if (FightWaitDisplay.roomType == 7 && MessageHandler.skipEffect) {
                    boxY = Y;
                    boxLanded = true;
                    synchronized (MessageHandler.obj) {
                        MessageHandler.obj.notify();
                    }
                }
                // The box speeds up 1 per update from boxY 0, so after n updates boxY is n(n+1)/2.
                // With Y=120, boxY is 120 after 15 updates, which is not yet past Y, and 136 after
                // 16, so it lands on the 16th. The camera follows it down.
                if (!boxLanded) {
                    fallSpeed++;
                    boxY += fallSpeed;
                    FightDisplay.camRecMNG.moveTo(X, boxY);
                    // boxLanded makes this branch run once, so the 2 seconds and the net-wait are
                    // added only once per drop.
                    if (boxY > Y) {
                        boxLanded = true;
                        boxY = Y;
                        FightDisplay.countDownMNG.second += 2;
                        CCanvas.nNetWait = 0;
                        CCanvas.isNetWait = true;
                    }
                }
                // effectSpawned makes the state-5 effect spawn only once, however many updates
                // stay in state 5.
                if (this.state == 5) {
                    if (!effectSpawned) {
                        effectSpawned = true;
                        new Effect(X, Y, (byte) 1);
                    }
                }
                break;
            case 24:
                // Skipping the effect puts the gun 24 sprite at rest and wakes the waiting thread.
                // As with gun 23, arriving this way skips the countdown bonus.
                if (FightWaitDisplay.roomType == 7 && MessageHandler.skipEffect) {
                    bongY = Y;
                    arrived = true;
                    synchronized (MessageHandler.obj) {
                        MessageHandler.obj.notify();
                    }
                }
                // Rises 9 px per update, with the camera following. From a map height of 300 and
                // Y=200, it starts at 330 and passes Y after 15 updates, then snaps to Y once.
                if (!arrived) {
                    bongY -= 9;
                    FightDisplay.camRecMNG.moveTo(X, bongY);
                    if (bongY < Y) {
                        arrived = true;
                        bongY = Y;
                        FightDisplay.countDownMNG.second += 2;
                        CCanvas.nNetWait = 0;
                        CCanvas.isNetWait = true;
                    }
                } else {
                    // Hovers 1 px per update, starting upward. Direction flips once bongY passes
                    // Y-3 or Y+3, so it swings between Y-4 and Y+4.
                    if (bobUp)
                        bongY--;
                    if (bobDown)
                        bongY++;
                    if (bongY < Y - 3) {
                        bobDown = true;
                        bobUp = false;
                    }
                    if (bongY > Y + 3) {
                        bobDown = false;
                        bobUp = true;
                    }
                }

                if (this.state == 5) {
                    if (!effectSpawned) {
                        effectSpawned = true;
                        new Effect(X, Y, (byte) 1);
                    }
                }
                break;
            case 25:
            case 26:{
            // Before aimReady is set, maFrame alternates 0 and 1 every five updates and the attack
            // counter stays at 0.
            if (!aimReady) {
	                this.maTimer++;
	                if (this.maTimer == 10)
	                	this.maTimer = 0;
	                if (this.maTimer < 5)
	                    this.maFrame = 0;
	                else
	                    this.maFrame = 1;
	                    this.maAttackTimer = 0;
            } else{
                // Attack timeline: at count 5, frame 2. At count 10, frame 3 turns element
                // arrivalIndex (pose 0 if facing is 2, else 2) and plays effect 22 on it. At count
                // 18, aimReady is cleared and the waiting thread is notified. arrivalIndex must
                // index a non-null element.
                this.maAttackTimer++;
                if(this.maAttackTimer==5){
                    this.maFrame = 2;
                }
                if(this.maAttackTimer==10){
                    this.maFrame = 3;
                    FightManage.elements[arrivalIndex].
                            setPose(facing == 2 ? 0 : 2);

					FightDisplay.bullEffMNG.addEffect(FightManage.elements[arrivalIndex].X, FightManage.elements[arrivalIndex].Y, (byte) 22);                            
                }
                if(this.maAttackTimer==18) {
                    this.aimReady = false;
					synchronized (MessageHandler.obj) {
						MessageHandler.obj.notify();
					}
                }
            }
            if(this.isFly){
                super.flyStep(10);
            }
        }
    }
    }
    
    @Override
	public final void draw(Graphics g) {
		// Invisible bosses draw nothing, HP bar included. Any gunId without its own branch falls
		// back to Player.draw.
		if (!visible)
			return;
		if (gunId == 13) {
            int transform;
            // Facing 2 draws unmirrored with positive offsets; other facings use transform 2 and
            // negated offsets. nvFrame values 1 to 3 each have their own sprite offset.
            if (this.facing == 2) {
                if (this.nvFrame == 1) {
                    spriteDx = 15;
                    spriteDy = 0;
                }
                if (this.nvFrame == 2) {
                    spriteDx = 15;
                    spriteDy = -5;
                }
                if (this.nvFrame == 3) {
                    spriteDx = 7;
                    spriteDy = -12;
                }
                bodyDx = 4;
                transform = 0;
            } else {
                if (this.nvFrame == 1) {
                    spriteDx = -15;
                    spriteDy = 0;
                }
                if (this.nvFrame == 2) {
                    spriteDx = -15;
                    spriteDy = -5;
                }
                if (this.nvFrame == 3) {
                    spriteDx = -7;
                    spriteDy = -12;
                }
                bodyDx = -4;
                transform = 2;
            }
            // Recoil is mirrored for facing 0. It shifts the sprite sideways only on frames 1 and
            // 2, and vertically (motionY) only on frames 2 and 3.
            int recoilX = this.facing == 0 ? -motionX : motionX;
			// Body rows are 30 px tall, picked by bodyFrame. Leg rows are 25 px tall, picked by
			// flyState.
			g.drawRegion(bugBodyImage, 0, bodyFrame * 30 * CCanvas.screenScale2, 42 * CCanvas.screenScale2, 30 * CCanvas.screenScale2,
                    transform, (X - bodyDx + (this.nvFrame == 1 || this.nvFrame == 2 ? recoilX : 0)) * CCanvas.screenScale2, (Y - 10 + bobOffset + (this.nvFrame == 2 || this.nvFrame == 3 ? motionY : 0)) * CCanvas.screenScale2, Graphics.BOTTOM | Graphics.VCENTER);
            g.drawRegion(bugLegImage, 0, flyState * 25 * CCanvas.screenScale2, 44 * CCanvas.screenScale2, 25 * CCanvas.screenScale2, transform, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, Graphics.BOTTOM | Graphics.VCENTER);
            // Frames 0 and 6 are stored back as 1, so the change outlasts this draw.
            if (this.nvFrame == 0 || this.nvFrame == 6) {
                this.nvFrame = 1;
            }
            nvSprite.draw(nvFrame, (X + spriteDx + (this.nvFrame == 1 || this.nvFrame == 2 ? recoilX : 0)) * CCanvas.screenScale2,
                    (Y + spriteDy - 15 + bobOffset + (this.nvFrame == 2 || this.nvFrame == 3 ? motionY : 0)) * CCanvas.screenScale2, facing, Graphics.BOTTOM | Graphics.VCENTER, g);
            drawHPBar(g,50);
            super.drawUpHP(g);
		} else if (gunId == 11) {
            super.draw(g);
        } else if (gunId == 12) {
			super.draw(g);
		} else if (gunId == 15) {  //VC
            // In state 5, only the injured body is drawn, with no legs, gun sprites or flames.
            if (this.state == 5)
                g.drawBitmap(bodyInjuredImage, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, 33);
            else {
                // Frames above 3 are folded back to 1, and the fold is stored. spriteDx depends on
                // the frame.
                if (this.nvFrame > 3)
                    this.nvFrame = 1;
                g.drawBitmap(legImage, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, 33);
                if ((this.nvFrame == 2 || this.nvFrame == 3))
                    this.spriteDx = -15;
                else
                    this.spriteDx = -20;
                this.nvSprite.draw(nvFrame, (X + spriteDx) * CCanvas.screenScale2, (Y - 22 + bobOffset) * CCanvas.screenScale2, 0, (nvFrame == 3 ? 33 : 3), g);
                //Body
                g.drawBitmap(bodyImage, (X - 1) * CCanvas.screenScale2, (Y - 10 + bobOffset) * CCanvas.screenScale2, 33);
                this.nvSprite.draw(nvFrame, X * CCanvas.screenScale2, (Y - 20 + bobOffset) * CCanvas.screenScale2, 0, (nvFrame == 3 ? 33 : 3), g);
                // Fire
                if (jumping) {
                    // Four flames sit 10 and 15 px to each side under the body. Frame 0 shows for
                    // counts 0 to 5 and frame 1 for 6 to 9.
                    fireTimer++;
                    if (fireTimer == 10)
                        fireTimer = 0;
                    if (fireTimer <= 5)
                        fireFrame = 0;
                    else
                        fireFrame = 1;
                    g.drawRegion(fireImage, 0, fireFrame * 10 * CCanvas.screenScale2, 5 * CCanvas.screenScale2, 10 * CCanvas.screenScale2, 0, (X - 10) * CCanvas.screenScale2, Y * CCanvas.screenScale2, 17);
                    g.drawRegion(fireImage, 0, fireFrame * 10 * CCanvas.screenScale2, 5 * CCanvas.screenScale2, 10 * CCanvas.screenScale2, 0, (X + 10) * CCanvas.screenScale2, Y * CCanvas.screenScale2, 17);
                    g.drawRegion(fireImage, 0, fireFrame * 10 * CCanvas.screenScale2, 5 * CCanvas.screenScale2, 10 * CCanvas.screenScale2, 0, (X - 15) * CCanvas.screenScale2, Y * CCanvas.screenScale2, 17);
                    g.drawRegion(fireImage, 0, fireFrame * 10 * CCanvas.screenScale2, 5 * CCanvas.screenScale2, 10 * CCanvas.screenScale2, 0, (X + 15) * CCanvas.screenScale2, Y * CCanvas.screenScale2, 17);                    }
            }
            drawHPBar(g,60);
            super.drawUpHP(g);
        } else if (gunId == 16) {  //Ufo
            // ufoImage rows are 46 px tall: row 1 for state 8, row 2 for state 5, row 0 otherwise.
            // Sway offsets move every layer together.
            if(this.state==8)
            	g.drawRegion(ufoImage, 0, 46*CCanvas.screenScale2, 51*CCanvas.screenScale2, 46*CCanvas.screenScale2, 0, (X + swayX) * CCanvas.screenScale2, (Y + swayY) * CCanvas.screenScale2, 33);
            else if(this.state==5)
            	g.drawRegion(ufoImage, 0, 92*CCanvas.screenScale2, 51*CCanvas.screenScale2, 46*CCanvas.screenScale2, 0, (X + swayX) * CCanvas.screenScale2, (Y + swayY) * CCanvas.screenScale2, 33);
            else g.drawRegion(ufoImage, 0, 0, 51*CCanvas.screenScale2, 46*CCanvas.screenScale2, 0, (X + swayX) * CCanvas.screenScale2, (Y + swayY) * CCanvas.screenScale2, 33);
            if(state!=5){
                // The exhaust frame depends on nRun, showing the first row on every third frame.
                if(CCanvas.nRun%3==0)
                    g.drawRegion(ufoFireImage,0,0,16*CCanvas.screenScale2,11*CCanvas.screenScale2,0,(X+swayX)*CCanvas.screenScale2,(Y+swayY-5)*CCanvas.screenScale2,17);
                else
                    g.drawRegion(ufoFireImage,0,11*CCanvas.screenScale2,16*CCanvas.screenScale2,11*CCanvas.screenScale2,0,(X+swayX)*CCanvas.screenScale2,(Y+swayY-5)*CCanvas.screenScale2,17);

                //Tia laze
                if (landed) {
                    g.setColor(0xFF024991);
                    for (int i = 0; i < beamWidth; i++) {
                        if (i < beamWidth / 2 + beamWidth / 3 && i > beamWidth / 2 - beamWidth / 3)
                            g.setColor(0xFFffffff);
                        else
                            g.setColor(0xFF59BBBB);
                        g.drawLine((X - beamWidth / 2 + i + swayX) * CCanvas.screenScale2, (Y + swayY) * CCanvas.screenScale2, (X - beamWidth / 2 + i + swayX) * CCanvas.screenScale2, landY * CCanvas.screenScale2);
                    }
                    // Reaching 0 starts growth and reaching 8 starts shrinking; width changes only
                    // on even nRun frames.
                    if (beamWidth == 0)
                        beamFading = true;
                    if (beamWidth == 8)
                        beamFading = false;
                    if (CCanvas.nRun % 2 == 0) {
                        if (!beamFading)
                            beamWidth--;
                        else
                            beamWidth++;
                    }
                }
            }
            drawHPBar(g,55);
            super.drawUpHP(g);
        } else if (gunId == 17) {  //Khi cau
            // Every layer adds yOffset, matching the offset gun 17's update gives to its attached
            // parts.
            g.drawBitmap(khiCauImage, X * CCanvas.screenScale2, (Y + yOffset) * CCanvas.screenScale2, 33);
            g.drawRegion(fan1Image, 0, fanFrame * 23 * CCanvas.screenScale2, 4 * CCanvas.screenScale2, 23 * CCanvas.screenScale2, 0, (X - 8) * CCanvas.screenScale2, (Y - 18 + yOffset) * CCanvas.screenScale2, 33);
            // The small fan frame toggles on every draw, and the back fans show only on even nRun
            // frames.
            if (fanFrame == 0)
                fanFrame = 1;
            else if (fanFrame == 1)
                fanFrame = 0;
            if (CCanvas.nRun % 2 == 0) {
                g.drawBitmap(fan2Image, (X + 10) * CCanvas.screenScale2, (Y - 35 + yOffset) * CCanvas.screenScale2, 33);
                g.drawBitmap(fan2Image, (X + 34) * CCanvas.screenScale2, (Y - 35 + yOffset) * CCanvas.screenScale2, 33);
            }
            g.drawBitmap(fronFanImage, (X - 5) * CCanvas.screenScale2, (Y - 43 + yOffset) * CCanvas.screenScale2, 33);
            g.drawRegion(fan1Image, 0, fanFrame * 23 * CCanvas.screenScale2, 4 * CCanvas.screenScale2, 23 * CCanvas.screenScale2, 0, X * CCanvas.screenScale2, (Y - 46 + yOffset) * CCanvas.screenScale2, 33);
            // Injured
            if (this.state == 5) {
                // In state 5, three injury sprites are drawn at fixed offsets, each from its own
                // 12 px row.
                int[] xPos = {X, X - 30, X + 20};
                int[] yPos = {Y - 20, Y - 35, Y - 25};
                for (int i = 0; i < 3; i++)
                    g.drawRegion(injuredImage, 0, i * 12 * CCanvas.screenScale2, 14 * CCanvas.screenScale2, 12 * CCanvas.screenScale2, 0, xPos[i] * CCanvas.screenScale2, (yPos[i] + yOffset) * CCanvas.screenScale2, 0);
            }
        } else if (gunId == 18) {
            // Aims at targetX on every draw. Frames above 1 fall to 0.
            fire();
            if (nvFrame > 1)
                nvFrame = 0;
            // In state 5, yOffset is dropped so the part stays put.
            if (this.state == 5)
                g.drawBitmap(gunImage, X * CCanvas.screenScale2, (Y - 7) * CCanvas.screenScale2, Graphics.BOTTOM | Graphics.VCENTER);
            else
                g.drawBitmap(gunImage, X * CCanvas.screenScale2, (Y - 7 + yOffset) * CCanvas.screenScale2, Graphics.BOTTOM | Graphics.VCENTER);
            if (this.state == 5)
                nvSprite.draw(this.nvFrame, (X + 2) * CCanvas.screenScale2, (Y - 7) * CCanvas.screenScale2, this.facing, 3, g);
            else
                nvSprite.draw(this.nvFrame, (X + 2) * CCanvas.screenScale2, (Y - 7 + yOffset) * CCanvas.screenScale2, this.facing, 3, g);
            // A negative d places the bar 12 px below Y.
            drawHPBar(g,-7);
            super.drawUpHP(g);
        } else if (gunId == 19) {
            if (this.state == 5)
                g.drawBitmap(gunBigImage, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, 33);
            else
                g.drawBitmap(gunBigImage, X * CCanvas.screenScale2, (Y + yOffset) * CCanvas.screenScale2, 33);
            drawHPBar(g,-7);
            super.drawUpHP(g);
        } else if (gunId == 20) { //Quat Da ngoai
            if (this.state == 5)
                g.drawBitmap(backFanImage, X * CCanvas.screenScale2, Y * CCanvas.screenScale2, 33);
            else
                g.drawBitmap(backFanImage, X * CCanvas.screenScale2, (Y + yOffset) * CCanvas.screenScale2, 33);
            drawHPBar(g,30);
            super.drawUpHP(g);
        }else if(gunId == 21){
        	// In state 5, frame 2 is shown; otherwise frames 0 and 1 alternate on nRun parity.
        	if(this.state==5)
        		nvSprite.draw(2,(X+2)* CCanvas.screenScale2, (Y+yOffset-1)* CCanvas.screenScale2, 0,33, g);
        	else{
                if(CCanvas.nRun%2==0)
                    nvSprite.draw(0,(X+2)* CCanvas.screenScale2, (Y+yOffset-1)* CCanvas.screenScale2, 0,33, g);
                else
                    nvSprite.draw(1,(X+2)* CCanvas.screenScale2, (Y+yOffset-1)* CCanvas.screenScale2, 0,33, g);
        	}
            drawHPBar(g,15);
            super.drawUpHP(g);
        }else if(gunId==22){
        	g.setColor(0xFF7A7A7A);
            // Three rope lines are drawn at naStartY-44, naStartY-22 and naStartY.
            for(int i=0;i<3;i++)
                g.drawLine(0,(naStartY+i*22-44)*CCanvas.screenScale2,MapManage.W*CCanvas.screenScale2,(naStartY+i*22-44)*CCanvas.screenScale2);
            // Only the first three of the six web slots are drawn.
            for(int i=0;i<3;i++)
                g.drawBitmap(webIcon,webX[i]*CCanvas.screenScale2,webY[i]*CCanvas.screenScale2,3);
            // shotDir picks the sheet and mirroring: nhenLRImage for 0 and 1, nhenUDImage for 2
            // and 3. Transform 2 is used for 1 and 2. animRow picks the 44 px row.
            if(shotDir==0)
                g.drawRegion(nhenLRImage,0,animRow*44*CCanvas.screenScale2,44*CCanvas.screenScale2,44*CCanvas.screenScale2,0,(X+1)*CCanvas.screenScale2,Y*CCanvas.screenScale2,33);
            if(shotDir==1)
                g.drawRegion(nhenLRImage,0,animRow*44*CCanvas.screenScale2,44*CCanvas.screenScale2,44*CCanvas.screenScale2,2,X*CCanvas.screenScale2,Y*CCanvas.screenScale2,33);
            if(shotDir==2)
                g.drawRegion(nhenUDImage,0,animRow*44*CCanvas.screenScale2,44*CCanvas.screenScale2,44*CCanvas.screenScale2,2,X*CCanvas.screenScale2,Y*CCanvas.screenScale2,33);
            if(shotDir==3)
                g.drawRegion(nhenUDImage,0,animRow*44*CCanvas.screenScale2,44*CCanvas.screenScale2,44*CCanvas.screenScale2,0,X*CCanvas.screenScale2,Y*CCanvas.screenScale2,33);
	        if(naTriggered)
	        {
	        	g.setColor(0xFF525252);
	        	// A 1 px wide strand runs from 41 px above naStartY down to the boss's Y.
	        	g.fillRect(naStartX*CCanvas.screenScale2, (naStartY-41)*CCanvas.screenScale2, 1*CCanvas.screenScale2, (Y-naStartY)*CCanvas.screenScale2);
	        }
            drawHPBar(g,48);
            super.drawUpHP(g);
        }
        else if(gunId==14){
            // Two flames are drawn 5 px to each side below the body while travelling or jumping;
            // then Player draws the body over them.
            if((this.isTravelling||this.jumping)){
                fireTimer++;
                if(fireTimer==10)
                    fireTimer=0;
                if(fireTimer<=5)
                    fireFrame=0;
                else
                    fireFrame=1;
                g.drawRegion(fireImage, 0, fireFrame*10*CCanvas.screenScale2, 5*CCanvas.screenScale2, 10*CCanvas.screenScale2, 0, (X-5)*CCanvas.screenScale2, (Y+2)*CCanvas.screenScale2, Graphics.TOP | Graphics.VCENTER);
                g.drawRegion(fireImage, 0, fireFrame*10*CCanvas.screenScale2, 5*CCanvas.screenScale2, 10*CCanvas.screenScale2, 0, (X+5)*CCanvas.screenScale2, (Y+2)*CCanvas.screenScale2, Graphics.TOP | Graphics.VCENTER);
            }
            super.draw(g);
        }else if(gunId ==25){
        	// Guns 25 and 26 differ only in sheet; both get the same bar height.
        	drawMa(g,0);
            drawHPBar(g,40);
        	super.drawUpHP(g);
        }else if(gunId ==26){
        	drawMa(g,1);
            drawHPBar(g,40);
        	super.drawUpHP(g);
        } else if (gunId == 23) {//Hop
            // The box is drawn at boxY, not Y, and disappears in state 5 or when hp is 0 or less.
            // This branch draws no HP bar.
            if (state != 5 && hp > 0)
                g.drawBitmap(boxImage, X * CCanvas.screenScale2, boxY * CCanvas.screenScale2, 33);
        } else if (gunId == 24) {//Gong Bong
            if (state != 5) {
                // The frame alternates every five draws. The box2 image sits 8 px above bongY, so
                // both layers move with the rise and hover.
                bongTimer++;
                if (bongTimer == 10)
                    bongTimer = 0;
                if (bongTimer < 5)
                    bongFrame = 0;
                else
                    bongFrame = 1;
                g.drawBitmap(box2Image, X * CCanvas.screenScale2, (bongY - 8) * CCanvas.screenScale2, 33);
                // The source region uses half the bitmap's own height per frame, without
                // screenScale2.
                g.drawRegion(bongBongImage, 0, bongFrame * bongBongImage.getHeight() / 2, bongBongImage.getWidth(), bongBongImage.getHeight() / 2, 0, X * CCanvas.screenScale2, bongY * CCanvas.screenScale2, 33);
            }
        } else
			super.draw(g);
	}
    
    /**
     * sheet 0 draws maImage and sheet 1 draws ma2Image. Frame size is always taken from maImage,
     * so ma2Image is cut with the same four-row layout. facing is passed as the transform.
     */
    private void drawMa(Graphics g, int sheet){
    	g.drawRegion(sheet==0?maImage:ma2Image, 0, maFrame*maImage.getHeight()/4, maImage.getWidth(), maImage.getHeight()/4, facing
    			, X*CCanvas.screenScale2, Y*CCanvas.screenScale2, 33);
    }
}
