package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shot, from the pool of 10 that BattleScene.createEffects makes; General.fireBullet spawns it.
 * It flies along facing and hurts the first fighter of the other side that it overlaps.
 */
public class Effect extends GameObject {
    /** One image per bullet type 0 to 5, the values General.bulletTypes holds. */
    static Image[] images = new Image[6];
    /** Px per tick, per bullet type. */
    static final int[] SPEEDS = {12, 10, 14, 12, 10, 14};
    /** Damage per bullet type. */
    static final int[] DAMAGES = {30, 20, 30, 40, 20, 40};
    /** Reaction per bullet type, as hitInfo[1]: 0 is a plain flinch. */
    static final int[] REACTIONS = {0, 0, 0, 0, 0, 0};
    /** {width, height} per bullet type, used while its image is missing. */
    static final int[][] SIZES = {{30, 12}, {30, 8}, {24, 24}, {24, 24}, {16, 8}, {32, 32}};
    /** How far past a view edge a shot flies before it is freed. */
    static final int MARGIN = 40;
    /** Depth reach of a shot's box. */
    static final int REACH = 10;
    /** A shot flies this far above its firer's feet, at the height of the fighters' attack boxes. */
    static final int LIFT = 30;

    int bulletType;
    /** 0 the hero fired it, 1 an enemy. */
    int side;

    /** Run by BattleScene's loader thread; a missing image stays null and is not drawn. */
    static void loadEffectImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = GameUtil.loadImage("/game/bullet/" + i);
        }
    }

    /**
     * Starts the shot from pool slot slot at x, LIFT above height (the firer's), y. shotLevel is
     * the firer's bullet argument, kept as level; side is 0 for the hero, 1 for an enemy.
     */
    void spawn(int slot, int bulletType, int x, int height, int y, int facing, int shotLevel, int side) {
        drawIndex = slot;
        this.bulletType = bulletType;
        posX = x;
        airHeight = height - LIFT;
        posY = y;
        this.facing = facing;
        level = shotLevel;
        this.side = side;
        Image img = images[bulletType];
        width = img != null ? img.getWidth() : SIZES[bulletType][0];
        this.height = img != null ? img.getHeight() : SIZES[bulletType][1];
        beingHit = false;
        visible = true;
        lifeState = 0;
    }

    /**
     * One tick: an enemy shot struck by the hero's attack is freed; otherwise the shot moves, is
     * freed off screen, and hurts the first target it overlaps. The hero's own attack box does
     * not free the hero's shots.
     */
    void updateEffect() {
        if (beingHit) {
            beingHit = false;
            if (side == 1) {
                removeFromScene();
                return;
            }
        }
        posX += facing == 0 ? -SPEEDS[bulletType] : SPEEDS[bulletType];
        if (posX < BattleScene.cameraX - MARGIN || posX > BattleScene.cameraX + 320 + MARGIN) {
            removeFromScene();
            return;
        }
        int[] box = getBodyRect();
        if (side == 0) {
            for (int i = 0; i < BattleScene.enemies.length; i++) {
                Enemy e = BattleScene.enemies[i];
                if (e.isActive() && e.canAct() && rectsOverlap(box, e.getBodyRect())) {
                    strike(e);
                    return;
                }
            }
        } else {
            Actor hero = BattleScene.hero;
            if (hero.isActive() && hero.canInterrupt() && rectsOverlap(box, hero.getBodyRect())) {
                strike(hero);
            }
        }
    }

    /** Hurts target with this type's damage and reaction, then frees the shot. */
    void strike(Actor2 target) {
        target.hurt(new int[] {DAMAGES[bulletType], REACTIONS[bulletType], 0, 0, posX, facing});
        target.beingHit = true;
        removeFromScene();
    }

    /** The image bottom-centred on the shot, mirrored when it flies toward smaller x. */
    void drawEffect(Graphics g) {
        Image img = images[bulletType];
        if (img == null || !visible) {
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        GameUtil.drawRegion(g, 0, 0, w, h, posX - BattleScene.cameraX - (w >> 1),
                posY + airHeight - BattleScene.cameraY - h, facing == 0 ? 1 : 0, img);
    }

    /** Its box: width centred on posX, standing on posY + airHeight; depth reach REACH. */
    int[] getBodyRect() {
        return new int[] {posX - (width >> 1), posY + airHeight - height, width, height, posY, REACH};
    }
}
