/*
 * Shows the room list grouped by room type, scrolls it like the region list and, when a room is
 * picked, asks the server for its regions. setRooms sorts the entries, inserts a header before
 * each type and orders rooms by id within a type. paint draws the headers from roomTypeNames and
 * the rooms with a state icon. Here flingSpeed is the fling and scrollVelocity is the easing
 * carry. When actionDelay runs out, selectAction passes the room number to regionSelectDisplay.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

public final class RoomSelectDisplay extends CustomMapDisplay {
   /**
    * Indexed by roomType; it must cover every type before paint draws a header.
    */
   public static String[] roomTypeNames = null;
   private static int khungX = 5;
   private static int khungY = getHeight(task1Image) + 5;
   private static int khungW = CCanvas.width - 10;
   private static int khungH = CCanvas.height - 44 - getHeight(task1Image);
   private int scrollVelocity;
   private int firstPointY;
   private int scrollForce;
   private boolean wasMoving;
   private boolean isPointKhung;
   private int dragFrames;
   private int actionDelay;
   private int flingSpeed;
   /**
    * pageAdd is the target within 0..pageH; pageAdd2 is the drawn offset, which may overshoot.
    */
   private int pageAdd;
   private int pageAdd2;
   private int pageH;
   private boolean dragging;
   public Vector<RoomEntry> rooms;
   public int select;
   private int[] pointY = new int[3];
   private int itemH2;
   private int itemH;

   public RoomSelectDisplay() {
      ownCaption = true;
      this.buttons2[1] = new GameButton(refreshImage,new ICommand(){
		@Override
		public void action() {
			RoomSelectDisplay.refreshRoomList();
		}
      });
      this.buttons2[1].imageSelect = refreshfImage;
      this.buttons2[1].x = CCanvas.width - getWidth(refreshImage) / 2 - 5;
      this.buttons2[1].y = backBtnY;
      this.buttons2[0] = new GameButton(backImage,new ICommand(){
		@Override
		public void action() {
			CCanvas.gameMenuDisplay.show();
		}
      });
      this.buttons2[0].imageSelect = backfImage;
      this.buttons2[0].x = backBtnX;
      this.buttons2[0].y = backBtnY;
      this.right = this.buttons2[0];
      this.itemH2 = (int)(30.0F * CCanvas.screenScale);
      this.itemH = (int)(40.0F * CCanvas.screenScale);
   }

   /**
    * In-place sort by roomType with the last element as pivot. The left index skips smaller types,
    * and the right index scans down to a type not above the pivot. When they cross, the pivot is
    * swapped to left. It recurses on the lower part and loops on the upper part. Equal types may
    * be reordered.
    */
   private static void quickSort(Vector<RoomEntry> vector, int low, int high) {
	      while(high - low > 0) {
	         byte pivot = vector.elementAt(high).roomType;
	         int left = low - 1;
	         int right = high;

	         while(true) {
	            ++left;
	            if (vector.elementAt(left).roomType < pivot) {
	               continue;
	            }

	            // Stops the downward scan at index 0.
	            while(right > 0) {
	               --right;
	               if (vector.elementAt(right).roomType <= pivot) {
	                  break;
	               }
	            }

	            if (left >= right) {
	               exChange(vector, left, high);
	               quickSort(vector, low, left - 1);
	               low = left + 1;
	               break;
	            }

	            exChange(vector, left, right);
	         }
	      }

	   }

   public static void refreshRoomList() {
      MessageSender.gI().requestRoomList();
      CCanvas.alertCancel(GameString.xincho());
   }

   private static void exChange(Vector<RoomEntry> vector, int i, int j) {
      RoomEntry entry = vector.elementAt(j);
      vector.setElementAt(vector.elementAt(i), j);
      vector.setElementAt(entry, i);
   }

   public final void setRoomName(int i, String roomName) {
      if (i >= 0 && i < this.rooms.size()) {
         this.rooms.elementAt(i).roomName = roomName;
      }

   }

   /**
    * Example: (type 1, id 5), (type 0, id 2), (type 1, id 3) become header 0, 2, header 1, 3, 5.
    * lastType starts at -1, so the first type gets a header.
    */
   public final void setRooms(Vector<RoomEntry> vector) {
	      this.rooms = new Vector<RoomEntry>();
	      quickSort(vector, 0, vector.size() - 1);
	      byte lastType = -1;

	      for(int i = 0; i < vector.size(); ++i) {
	         RoomEntry entry = vector.elementAt(i);
	         byte type = entry.roomType;
	         // A header entry (id -1) starts each new room type
	         if (lastType < type) {
	            this.rooms.addElement(new RoomEntry((byte)-1, (byte)0, (byte)0, type));
	         } else {
	            type = lastType;
	         }

	         lastType = type;

	         int at;
	         // Scans back past rooms with a larger id, stopping at the header or at an id that is
	         // not larger, so equal ids keep their input order.
	         for(at = this.rooms.size() - 1; at > 0; --at) {
	            RoomEntry prev = this.rooms.elementAt(at);
	            if (prev.id == -1 || prev.id <= entry.id) {
	               break;
	            }
	         }

	         this.rooms.insertElementAt(entry, at + 1);
	      }

	      // Row indices changed, so scroll and selection restart.
	      this.pageAdd2 = 0;
	      this.pageAdd = 0;
	      select = -1;
	      // Height of all rows minus the frame bottom less two title bar heights, floored at 0; 20
	      // rows at itemH 40 make 800 px.
	      this.pageH = this.rooms.size() * this.itemH - (khungY + khungH - getHeight(task1Image) * 2);
	      if (this.pageH < 0) {
	         this.pageH = 0;
	      }

	   }

   public final void keyAction() {
      if (!this.isPointKhung) {
         super.keyAction();
      }

      if (CCanvas.isPointPress) {
         if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
            this.isPointKhung = true;
         }

         if (!this.dragging && CCanvas.pointY < CCanvas.height
               && this.rooms != null) {
            this.pointY[0] = CCanvas.pointY;
            this.firstPointY = CCanvas.pointY;
            this.dragging = true;
            // A press during a fling only stops it and never counts as a tap.
            this.wasMoving = this.flingSpeed != 0;
         } else if (this.dragging && this.isPointKhung) {
            ++this.dragFrames;
            // More than 5 samples without moving picks the row under the finger.
            if (this.dragFrames > 5 && this.firstPointY == CCanvas.pointY
                  && !this.wasMoving) {
               this.firstPointY = -1000;
               select = (this.pageAdd2 + CCanvas.pointY - khungY) / this.itemH;
            }

            int dy = CCanvas.pointY - this.pointY[0];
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

               if (this.pageAdd > this.pageH) {
                  this.pageAdd = this.pageH;
               }

               // The drawn offset moves at half speed past either end; update eases it back.
               this.pageAdd2 -= this.pageAdd2 >= 0 && this.pageAdd2 <= this.pageH ? dy : dy / 2;
            }
         }
      }

      if (CCanvas.isPointRelease && this.dragging) {
         CCanvas.isPointRelease = false;
         this.isPointKhung = false;
         if (Until.abs(CCanvas.pointY - this.pointY[0]) < 20
               && Until.abs(CCanvas.pointY - this.firstPointY) < 20
               && !this.wasMoving) {
            this.flingSpeed = 0;
            this.pageAdd = this.pageAdd2;
            this.firstPointY = -1000;
            if (CCanvas.pointY < CCanvas.height - 40) {
               select = (this.pageAdd2 + CCanvas.pointY - khungY) / this.itemH;
            }

            this.dragFrames = 0;
            // Set even when the tap is in the bottom 40 px, so selectAction then uses the existing
            // select.
            this.actionDelay = 10;
         } else if (select != -1 && this.dragFrames > 5) {
            this.dragFrames = 0;
            this.actionDelay = 1;
         } else if (select == -1) {
            if (this.pageAdd2 < 0) {
               this.pageAdd = 0;
            } else if (this.pageAdd2 > this.pageH) {
               this.pageAdd = this.pageH;
            } else {
               int dy = CCanvas.pointY - this.pointY[0]
                     + (this.pointY[0] - this.pointY[1])
                     + (this.pointY[1] - this.pointY[2]);
               // The sum is the movement from the oldest sample; more than 10 px down gives -2000.
               this.flingSpeed = -(dy > 10 ? 20 : (dy < -10 ? -20 : 0)) * 100;
            }
         }

         this.dragging = false;
         this.dragFrames = 0;
      }

   }

   public final void paint(Graphics graphics) {
      graphics.translate(this.pageAddY, 0);
      clearScreen(graphics);
      drawXuLuongX(graphics, khungX + khungW, khungY + khungH);
      GameMenuDisplay.drawCloudsMid(graphics);
      drawTitleBar(graphics, khungX, khungY, khungW, khungH);
      drawTitLeBar2(graphics);
      CustomFont.font14.drawString(graphics, "DANH SÁCH PHÒNG", 
    		  CCanvas.width / 2, 
    		  getHeight(task1Image)/2 -CustomFont.font14.getHeight()/2 - CustomFont.font14.getHeight()/4, 2);
      graphics.setClip(khungX, khungY + getHeight(goc7Image2) / 2, khungW,
            khungH - getHeight(goc7Image2));
      graphics.translate(0, -this.pageAdd2);
      int y = khungY + getHeight(goc7Image2) / 2 + 3;

      for(int i = 0; i < this.rooms.size(); y += this.itemH) {
         RoomEntry entry = this.rooms.elementAt(i);
         // Header rows are never highlighted.
         if (i == select && entry.id != -1) {
            graphics.setColor(-16761498);
            graphics.fillRect(khungX + getWidth(tab4Image) / 2, y
                  + CustomFont.font2.getHeight() / 2 - this.itemH2 / 2, khungW
                  - getWidth(tab4Image), this.itemH2);
         }

         if (entry.id == -1) {
            CustomFont.font3.drawString(graphics,
                  roomTypeNames[entry.roomType], khungX + 20, y, 0);
         } else {
            // Named rooms show the name and id; unnamed rooms show the phongLo text and id.
            if (entry.roomName != null && !entry.roomName.equals("")) {
               if (i != select) {
                  CustomFont.font5.drawString(graphics,
                        entry.roomName + " " + entry.id,
                        khungX + 35, y, 0);
               } else {
                  CustomFont.font2.drawString(graphics,
                        entry.roomName + " " + entry.id,
                        khungX + 35 + 2, y, 0);
               }
            } else if (i != select) {
               CustomFont.font5.drawString(graphics,
                     GameString.phongLo() + " " + entry.id,
                     khungX + 35, y, 0);
            } else {
               CustomFont.font2.drawString(graphics,
                     GameString.phongLo() + " " + entry.id,
                     khungX + 35 + 2, y, 0);
            }

            // stateImage is a vertical strip of frames stateFrameH tall, and stateIndex picks the
            // frame.
            graphics.drawRegion(stateImage, 0, entry.stateIndex * stateFrameH,
                  stateW, stateFrameH, 0, khungW - getWidth(tab4Image) / 2
                        - getWidth(stateImage), y, 1);
         }

         ++i;
      }

      graphics.translate(0, -graphics.getTranslateY());
      super.paint(graphics);
   }

   /**
    * Header rows and out-of-range selects do nothing. Otherwise it stores the room number,
    * requests its regions, and sets RegionSelectDisplay.select to 0 and the room type for
    * FightWaitDisplay.
    */
   protected final void selectAction() {
      if (select >= 0 && select <= this.rooms.size() - 1) {
         byte id = this.rooms.elementAt(select).id;
         if (id != -1) {
            CCanvas.regionSelectDisplay.roomNumber = id;
            MessageSender.gI().requestRegions(id);
            CCanvas.alertCancel(GameString.xincho());
            RegionSelectDisplay.select = 0;
            FightWaitDisplay.roomType = this.rooms.elementAt(select).roomType;
         }

      }
   }

   public final void show() {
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
      // The fling loses a tenth each update and stops under 1 px; at an end it clamps pageAdd and
      // lets easing move pageAdd2.
      if (this.flingSpeed != 0 && !this.dragging) {
         this.pageAdd += this.flingSpeed / 100;
         if (this.pageAdd < 0) {
            this.pageAdd = 0;
         } else if (this.pageAdd > this.pageH) {
            this.pageAdd = this.pageH;
         } else {
            this.pageAdd2 = this.pageAdd;
         }

         this.flingSpeed = this.flingSpeed * 9 / 10;
         if (this.flingSpeed < 100 && this.flingSpeed > -100) {
            this.flingSpeed = 0;
         }
      }

      if (this.pageAdd2 != this.pageAdd && !this.dragging) {
         // Moves pageAdd2 by about a quarter of the gap each update, and the low 4 bits carry the
         // fraction.
         this.scrollForce = this.pageAdd - this.pageAdd2 << 2;
         this.scrollVelocity += this.scrollForce;
         this.pageAdd2 += this.scrollVelocity >> 4;
         this.scrollVelocity &= 15;
      }

      // A tap runs selectAction ten updates after release.
      if (this.actionDelay > 0) {
         --this.actionDelay;
         if (this.actionDelay == 0) {
            this.selectAction();
         }
      }

   }
}
