package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fighter base shared by the hero (Actor) and Enemy: motion, animation and the hits it takes.
 */
public class Actor2 extends GameObject {
    /** 0 plain, 1 strong, 2 critical: the last roll of getAttackProperty. */
    static int hitType;
    int type;
    int actionState;
    int frameIndex;
    /** Frame keys of the running animation. */
    short[] cartoonList;
    /** Direction of motion; facing is where the sprite looks. */
    int actionFacing;
    int speedX;
    int speedY;
    int speedZ;
    int gravity;
    /** 0 loops the animation, 1 plays it once and returns to idle, 2 plays it once and holds. */
    int motionMode;
    boolean returnToIdle;
    int[] hitInfo;
    int hp;
    int maxHp;
    int rage;
    int maxRage;
    int attack;
    int defense;
    int minDamage;
    int maxDamage;
    int critChance;
    int strongChance;
    boolean critical;
    boolean heavyHit;
    int criticalTimer;
    int heavyTimer;
    int exp;

    /**
     * turn false keeps the sprite looking the same way, as when pushed or backing off.
     */
    void setFacing(int dir, boolean turn) {
        actionFacing = dir;
        if (turn) {
            facing = dir;
        }
    }

    void setSpeed(int x, int y, int z) {
        speedX = x;
        speedY = y;
        speedZ = z;
    }

    /**
     * One step: x along actionFacing (0 toward smaller x), y into airHeight, z into posY, kept
     * inside the walk band and the stage.
     */
    void move() {
        autoMove();
        posX = Math.max(BattleScene.cameraMinX, Math.min(BattleScene.cameraMaxX, posX));
        posY = Math.max(BattleScene.spawnYTop, Math.min(BattleScene.spawnYBottom, posY));
    }

    /** The same step with no bounds, for entering and fleeing. */
    void autoMove() {
        posX += actionFacing == 0 ? -speedX : speedX;
        airHeight += speedY;
        posY += speedZ;
    }

    void setMotionMode(int mode) {
        motionMode = mode;
        returnToIdle = mode == 1;
    }

    void updateAnimation() {
        if (frameIndex < cartoonList.length - 1) {
            frameIndex++;
        } else if (motionMode == 0) {
            frameIndex = 0;
        }
    }

    boolean isAnimationEnd() {
        return frameIndex >= cartoonList.length - 1;
    }

    void setCartoon(short[][] anims, int state, byte[] map) {
        cartoonList = anims[map[state]];
    }

    /**
     * The upward start speed (negative) that rises height px when gravity is added each step.
     */
    int calcJumpSpeed(int gravity, int height) {
        int speed = 0;
        for (int rise = 0; rise < height; rise += speed) {
            speed += gravity;
        }
        return -speed;
    }

    /** An outline on the ground under the fighter, in the current colour. */
    void drawShadow(Graphics g, int width) {
        g.drawArc(posX - BattleScene.cameraX - (width >> 1), posY - BattleScene.cameraY - (width >> 3), width, width >> 2, 0, 360);
    }

    /** Keeps the hit, {damage, reaction, spare, strong, attacker x, attacker facing}. */
    void hurt(int[] info) {
        hitInfo = info;
    }

    void takeDamage(int damage) {
        hp = Math.max(0, hp - damage);
    }

    /** A knock-up reaction needs the attacker within this fighter's width. */
    boolean canKnockUp() {
        return Math.abs(posX - hitInfo[4]) <= width;
    }

    void onDeath() {
        hp = 0;
    }
}
