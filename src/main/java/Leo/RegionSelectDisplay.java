/*
 * Lists the regions of one room, scrolls them by drag and fling, and joins the region the user
 * picks, asking for a password when it has one. keyAction turns pointer samples into a target
 * offset pageAdd, a drawn offset pageAdd2 and a selected row. update flings pageAdd and eases
 * pageAdd2 toward it, and when actionDelay runs out it fires selectBtn, which calls
 * enterSelectedRegion. setRegions must run before paint, because paint walks regions and pageH
 * bounds every scroll. regions, select and pageH are static, so all instances share them.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

public final class RegionSelectDisplay extends CustomMapDisplay {
   /**
    * Easing state: scrollForce is four times the gap between pageAdd and pageAdd2, and scrollSpeed
    * carries the sixteenths of a pixel not yet applied.
    */
   private static int scrollForce;
   static boolean isRequesting;
   private static int scrollSpeed;
   private static int pageH;
   public static String regionName;
   public static Vector<RegionEntry> regions;
   public static int select;
   /**
    * The list frame sits below the task1Image title bar and leaves 44 px at the bottom; hit tests,
    * the paint clip and row picking all use these four values.
    */
   private static int khungX = 5;
   private static int khungY = getHeight(task1Image) + 5;
   private static int khungW = CCanvas.width - 10;
   private static int khungH = CCanvas.height - 44 - getHeight(task1Image);
   /**
    * Press start, set to -1000 once a tap or long press has picked a row, so that press cannot
    * pick again.
    */
   private int firstPointY;
   private boolean wasMoving;
   private boolean isPointKhung;
   private int dragFrames;
   public byte roomNumber;
   private int actionDelay;
   /**
    * Fling speed in hundredths of a pixel per update, set to ±2000 on release.
    */
   private int scrollVelocity;
   /**
    * pageAdd is the scroll target and stays within 0..pageH; pageAdd2 is the drawn offset, which
    * may overshoot during a drag and then eases back.
    */
   public int pageAdd;
   public int pageAdd2;
   private boolean dragging;
   /**
    * Last three pointer Y samples, newest first.
    */
   private int[] pointY = new int[3];
   private GameButton selectBtn = new GameButton(GameString.select(), new ICommand() {
      public final void action() {
         CCanvas.regionSelectDisplay.enterSelectedRegion();
      }
   });
   private int itemH;
   private int itemH2;

   /**
    * Row heights scale with the screen: at screenScale 1.5, itemH is 75 and the highlight height
    * itemH2 is 60. The back button is also stored in right.
    */
   public RegionSelectDisplay() {
      ownCaption = true;
      this.buttons2[1] = new GameButton(CustomDisplay.refreshImage, new ICommand() {
         public final void action() {
            CCanvas.regionSelectDisplay.refreshRegions();
         }
      });
      this.buttons2[1].imageSelect = refreshfImage;
      this.buttons2[1].x = CCanvas.width - 5 - getWidth(refreshImage) / 2;
      this.buttons2[1].y = backBtnY;
      this.buttons2[0] = new GameButton(backImage, new ICommand() {
         public final void action() {
            RegionSelectDisplay.leaveRegion();
            RegionSelectDisplay.isRequesting = false;
         }
      });
      this.buttons2[0].imageSelect = backfImage;
      this.buttons2[0].x = backBtnX;
      this.buttons2[0].y = backBtnY;
      this.right = this.buttons2[0];
      this.itemH = (int)(50.0F * CCanvas.screenScale);
      this.itemH2 = (int)(40.0F * CCanvas.screenScale);
   }

   /**
    * A null or empty name falls back to the id, so id 3 gives the khuVuc text followed by ": 3".
    */
   public static void setRegionName(int id, String name) {
      if (name != null && !name.equals("")) {
         regionName = GameString.khuVuc() + ": " + name;
      } else {
         regionName = GameString.khuVuc() + ": " + id;
      }

   }

   /**
    * Resets the tile bar, asks the server for the room list and shows a wait alert with a cancel
    * button.
    */
   public static void leaveRegion() {
      CustomMapDisplay.initTileBar(5);
      MessageSender.gI().requestRoomList();
      CCanvas.alertCancel(GameString.xincho());
   }

   public final void setRegions(Vector<RegionEntry> regions) {
      // Height of size + 1 rows, minus the screen height less two tab7Image heights, floored at 0
      // so a short list cannot scroll.
      this.pageH = (regions.size() + 1) * this.itemH - (CCanvas.height - getHeight(tab7Image) * 2);
      if (this.pageH < 0) {
         this.pageH = 0;
      }
      this.regions = regions;
   }

   /**
    * A select outside the list (including -1) or a null entry returns to the room list instead of
    * joining.
    */
   public final void enterSelectedRegion() {
      if (select >= 0 && select <= this.regions.size() - 1) {
         RegionEntry region = this.regions.elementAt(select);
         if (region == null) {
            preDisplay = CCanvas.roomSelectDisplay;
            CCanvas.roomSelectDisplay.show();
         } else {
            setRegionName(region.id, region.name);
            // The room number is stored for the wait screen before the join request.
            FightWaitDisplay.roomNumber = this.roomNumber;
            // The OK action sends the typed password and shows a wait alert; cancel closes the
            // alert and shows this list again.
            if (region.isPassSet) {
               CCanvas.textBox.init(GameString.password() + ":", new ICommand() {
                  public final void action() {
                     MessageSender.gI().joinRegion(CCanvas.regionSelectDisplay.roomNumber, region.id, CCanvas.textBox.textField.getText());
                     CCanvas.alertCancel(GameString.xincho());
                  }
               }, new ICommand() {
                  public final void action() {
                     CCanvas.destroyAlert();
                     CCanvas.regionSelectDisplay.show();
                  }
               }, 0);
               CCanvas.textBox.show();
            } else {
               // Open regions join with an empty password.
               MessageSender.gI().joinRegion(this.roomNumber, region.id, "");
            }
         }

      } else {
         preDisplay = CCanvas.roomSelectDisplay;
         CCanvas.roomSelectDisplay.show();
      }
   }

   public final void refreshRegions() {
      CCanvas.alertNoButton(GameString.xincho());
      MessageSender.gI().requestRegions(this.roomNumber);
   }

   public final void keyAction() {
      // While a press is inside the list frame, the base key handling is skipped.
      if (!this.isPointKhung) {
         super.keyAction();
      }

      if (CCanvas.isPointPress) {
         if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
            this.isPointKhung = true;
         }

         // The first press sample starts a drag. A press while a fling is running sets
         // wasMoving, so it only stops the fling and is not taken as a tap.
         if (!this.dragging && CCanvas.pointY < CCanvas.height && regions != null) {
            this.pointY[0] = CCanvas.pointY;
            this.firstPointY = CCanvas.pointY;
            this.dragging = true;
            this.wasMoving = this.scrollVelocity != 0;
         } else if (this.dragging && this.isPointKhung) {
            ++this.dragFrames;
            // Long press: more than 5 samples with the finger still where it went down picks the
            // row under it. With itemH 50, pageAdd2 100 and the finger 30 px below khungY, the row
            // is (100 + 30) / 50 = 2.
            if (this.dragFrames > 5 && this.firstPointY == CCanvas.pointY && !this.wasMoving) {
               this.firstPointY = -1000;
               select = (this.pageAdd2 + CCanvas.pointY - khungY) / this.itemH;
            }

            int dy = CCanvas.pointY - this.pointY[0];
            // Any movement drops a picked row.
            if (dy != 0 && select != -1) {
               select = -1;
            }

            for(int idx = this.pointY.length - 1; idx > 0; --idx) {
               this.pointY[idx] = this.pointY[idx - 1];
            }

            this.pointY[0] = CCanvas.pointY;
            if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
               this.pageAdd -= dy;
               if (this.pageAdd < 0) {
                  this.pageAdd = 0;
               }

               if (this.pageAdd > pageH) {
                  this.pageAdd = pageH;
               }

               // pageAdd is clamped, but outside 0..pageH the drawn offset follows the finger at
               // half speed, giving a rubber band that update pulls back.
               this.pageAdd2 -= this.pageAdd2 >= 0 && this.pageAdd2 <= pageH ? dy : dy / 2;
            }
         }
      }

      if (CCanvas.isPointRelease && this.dragging) {
         CCanvas.isPointRelease = false;
         this.isPointKhung = false;
         // A tap is a release within 20 px of both the last sample and the press point, without
         // stopping a fling. It halts motion and picks the row. actionDelay = 10 runs the select
         // button ten updates later.
         if (Until.abs(CCanvas.pointY - this.pointY[0]) < 20 && Until.abs(CCanvas.pointY - this.firstPointY) < 20 && !this.wasMoving) {
            this.scrollVelocity = 0;
            this.pageAdd = this.pageAdd2;
            this.firstPointY = -1000;
            if (CCanvas.pointY < CCanvas.height - 40) {
               select = (this.pageAdd2 + CCanvas.pointY - khungY) / this.itemH;
               this.dragFrames = 0;
               this.actionDelay = 10;
            }
         } else if (select != -1 && this.dragFrames > 5) {
            this.dragFrames = 0;
            this.actionDelay = 1;
         } else if (select == -1) {
            if (this.pageAdd2 < 0) {
               this.pageAdd = 0;
            } else if (this.pageAdd2 > pageH) {
               this.pageAdd = pageH;
            } else {
               // The three terms add up to the movement from the oldest sample to the release
               // point. A 15 px move down gives -2000, scrolling toward the top; a move of 10 px
               // or less gives no fling.
               int dy = CCanvas.pointY - this.pointY[0] + (this.pointY[0] - this.pointY[1]) + (this.pointY[1] - this.pointY[2]);
               this.scrollVelocity = -(dy > 10 ? 20 : (dy < -10 ? -20 : 0)) * 100;
            }
         }

         this.dragging = false;
         this.dragFrames = 0;
      }
   }

   public final void paint(Graphics graphics) {
      // pageAddY shifts the whole screen sideways; only the rows below are scrolled vertically.
      graphics.translate(this.pageAddY, 0);
      clearScreen(graphics);
      drawXuLuongX(graphics, khungX + khungW, khungY + khungH);
      GameMenuDisplay.drawCloudsMid(graphics);
      drawTitleBar(graphics, khungX, khungY, khungW, khungH);
      drawTitLeBar2(graphics);
      CustomFont.font2.drawString(graphics, GameString.phong() + " " + this.roomNumber,
    		  CCanvas.width / 2, getHeight(task1Image)/2 -CustomFont.font14.getHeight()/2, 2);
      graphics.setClip(khungX, khungY + getHeight(goc7Image2) / 2, khungW,
             khungH - getHeight(goc7Image2));
      graphics.translate(0, -this.pageAdd2);
      // Rows start just inside the frame's corner image; rowY advances in the loop header and row
      // at the end of the body.
      int rowY = khungY + getHeight(goc7Image2) / 2 + 3;

      for(int row = 0; row < this.regions.size(); rowY += this.itemH) {
         if (row == select) {
            graphics.setColor(-16761498);
            graphics.fillRect(khungX + getWidth(tab4Image) / 2, rowY
                  + CustomFont.font2.getHeight() / 2 - this.itemH2 / 2, khungW
                  - getWidth(tab4Image), this.itemH2);
         }

         RegionEntry region = this.regions.elementAt(row);
         String s = GameString.khuVuc() + " " + region.id;
         if (!region.name.equals("")) {
            s = region.name;
         }

         if (row != select) {
            CustomFont.font5.drawString(graphics, s, khungX + 20, rowY
                  + getHeight(lockImage) / 2, 0);
         } else {
            CustomFont.font2.drawString(graphics, s, khungX + 20 + 2, rowY
                  + getHeight(lockImage) / 2, 0);
         }

         // Shows players over capacity, money with the xu suffix, and a lock icon when the region
         // has a password.
         CustomFont.font3.drawString(graphics, region.nPlayer + "/"
               + region.nMaxPlayer, khungW - getWidth(tab4Image) - 100, rowY + getHeight(lockImage) / 2, 1);
         CustomFont.font3.drawString(graphics, region.money + GameString.xu(),
               cM + khungW - getWidth(tab4Image), rowY + getHeight(lockImage) / 2, 1);
         if (region.isPassSet) {
            graphics.drawBitmap(lockImage, cM + CCanvas.width - 160, rowY + getHeight(lockImage) / 2, 3);
         }

         ++row;
      }

      // Removes the vertical scroll so the base class draws unscrolled.
      graphics.translate(0, -graphics.getTranslateY());
      super.paint(graphics);
   }

   /**
    * Resets scroll, samples and selection, and points preDisplay at the room list.
    */
   public final void show() {
      preDisplay = CCanvas.roomSelectDisplay;
      ChatBox.draw = false;
      this.pageAdd = 0;
      this.pageAdd2 = 0;
      select = -1;

      for(int i = 0; i < this.pointY.length; ++i) {
         this.pointY[i] = -1;
      }

      this.firstPointY = -1;
      this.dragging = false;
      this.isPointKhung = false;
      CCanvas.fightDisplay = null;
      MapManage.entrys.removeAllElements();
      super.show();
   }

   public final void update() {
      super.update2();
      SunManager.update();
      // Fling: scrollVelocity is in hundredths of a pixel per update and loses a tenth each update,
      // stopping once under 1 px. From 2000 it moves 20, 18, 16, ... px and stops after about 29
      // updates. At an end it clamps and leaves pageAdd2 to ease there.
      if (this.scrollVelocity != 0 && !this.dragging) {
         this.pageAdd += this.scrollVelocity / 100;
         if (this.pageAdd < 0) {
            this.pageAdd = 0;
         } else if (this.pageAdd > pageH) {
            this.pageAdd = pageH;
         } else {
            this.pageAdd2 = this.pageAdd;
         }

         this.scrollVelocity = this.scrollVelocity * 9 / 10;
         if (this.scrollVelocity < 100 && this.scrollVelocity > -100) {
            this.scrollVelocity = 0;
         }
      }

      // Ease the drawn offset toward the target offset in fixed point
      if (this.pageAdd2 != this.pageAdd && !this.dragging) {
         // Adds four times the gap to scrollSpeed, moves by scrollSpeed >> 4 and keeps the low 4
         // bits as carry. With a gap of 40 and no carry, 160 >> 4 moves 10 px, a quarter of the
         // gap. Because >> floors and & 15 keeps a non-negative remainder, negative gaps carry
         // correctly too.
         scrollForce = this.pageAdd - this.pageAdd2 << 2;
         scrollSpeed += scrollForce;
         this.pageAdd2 += scrollSpeed >> 4;
         scrollSpeed &= 15;
      }

      // A tap therefore runs enterSelectedRegion ten updates after release.
      if (this.actionDelay > 0) {
         --this.actionDelay;
         if (this.actionDelay == 0) {
            this.selectBtn.command.action();
         }
      }

   }
}
