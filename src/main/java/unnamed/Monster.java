package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map trap placed from a BattleScene.trapTable row once the camera comes within 100 px of it.
 * It hurts the hero on contact and frees itself then or when its lifetime runs out;
 * BattleScene.updateMonsters places it again while it is still in range.
 */
public class Monster extends GameObject {
    /** One image per trap kind, "/game/trap/" + kind; loaded on the first activate. */
    static Image[] images;

    int kind;
    int damage;
    int reaction;
    /** Frames it stays; 0 or less stays until it touches the hero. */
    int lifetime;

    /** Loads an image for every kind in BattleScene.trapInfo; a missing one stays null. */
    static void loadTrapImages() {
        images = new Image[BattleScene.trapInfo.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = GameUtil.loadImage("/game/trap/" + i);
        }
    }

    /**
     * Places the trap index of the map: x world x, y airHeight, z ground line. Its kind's row of
     * BattleScene.trapInfo is {width, height, damage, reaction, lifetime frames}.
     */
    void activate(int index, int kind, int x, int y, int z) {
        if (images == null) {
            loadTrapImages();
        }
        short[] info = BattleScene.trapInfo[kind][0];
        drawIndex = index;
        this.kind = kind;
        posX = x;
        airHeight = y;
        posY = z;
        width = info[0];
        height = info[1];
        damage = info[2];
        reaction = info[3];
        lifetime = info[4];
        beingHit = false;
        visible = true;
        lifeState = 0;
    }

    /**
     * One tick: lifeState counts the frames in play. Touching an active, interruptible hero hurts
     * it and frees the trap; so does running out of lifetime.
     */
    void updateMonster() {
        lifeState++;
        Actor hero = BattleScene.hero;
        if (hero.isActive() && hero.canInterrupt() && rectsOverlap(getBodyRect(), hero.getBodyRect())) {
            // it strikes toward the hero
            facing = hero.posX < posX ? 0 : 1;
            hero.hurt(new int[] {damage, reaction, 0, 0, posX, facing});
            hero.beingHit = true;
            removeFromScene();
        } else if (lifetime > 0 && lifeState >= lifetime) {
            removeFromScene();
        }
    }

    /** The kind's image bottom-centred on the trap. */
    void drawMonster(Graphics g) {
        Image img = images == null || kind >= images.length ? null : images[kind];
        if (img == null || !visible) {
            return;
        }
        g.drawImage(img, posX - BattleScene.cameraX, posY + airHeight - BattleScene.cameraY,
                Graphics.BOTTOM | Graphics.HCENTER);
    }
}
