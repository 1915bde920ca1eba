/*
 * Places a level exit door using a per-level table and watches for the hero touching it. Each
 * update compares the hero's body rectangle with the door's. On overlap, if BattleScene reports a
 * next stage, it raises the shared static doorOpened flag and resets BattleScene.frameCount.
 * initDoor must run before updates, since it sets lifeState, position and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoorSprite extends GameObject
{

	static final byte DIR_NONE = 0;
	static final byte DIR_LEFT = 1;
	static final byte DIR_RIGHT = 2;
	static final byte DIR_UP = 3;
	static Image[] wordPages = new Image[7];
	BattleScene owner;

	int status;
	static boolean doorOpened;
	/**
	 * Each row is indexed by level and holds posX then width.
	 */
	static final short[][] doorPositions =
		{
		{
			0, 40
		},
		{
			160 * 2 + 80, 40
		},
		{
			160 * 2 + 80, 40
		},
		{
			160 * 4 + 160, 40
		},
	};


	public DoorSprite(BattleScene owner)
	{
		this.owner = owner;

		// lifeState stays -1 until initDoor sets it to 0.
		lifeState = -1;

	}

	public void initDoor(int aDoorStatus, int aLevelNo)
	{
		try {
			status = aDoorStatus;
			lifeState = 0;
			level = aLevelNo;
			// Row index is the level, so only levels 0 to 3 are valid; level 3 gives posX 800 (160
			// * 4 + 160) and width 40. A higher level throws, is caught and printed, and leaves
			// status and level already assigned.
			posX = doorPositions[level][0];
			posY = 180;
			airHeight = 0;
			// Static, so one flag is shared by every door and cleared on each init.
			doorOpened = false;
			width = doorPositions[level][1];
			height = 200;
		} catch (Exception e) {
			System.out.println("  init door " + e);
		}
	}

	void updateDoor()
	{
		checkDoorOpen();
	}

	private void checkDoorOpen()
	{
		int doorFrmBlock[] = getBodyRect();
		// getBodyRect may give null, in which case no overlap test is made.
		if (doorFrmBlock != null)
		{
			if (rectsOverlap(doorFrmBlock, BattleScene.hero.getBodyRect())) {
				if (BattleScene.hasNextStage()) {
					doorOpened = true;
					BattleScene.frameCount = 0;
				}

			}
		}

	}

	void setDoorStage(int aStatus)
	{
	}

	void drawDoor(Graphics g)
	{
		try {
			if (lifeState != 2) {
				g.setClip(0, 0, 320, 240);
				g.setColor(0xff0000);
			}

		} catch (Exception e) {
			System.out.println("door draw ===" + e);
		}
	}
}
