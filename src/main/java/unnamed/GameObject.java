package unnamed;

/**
 * Base of every object in a barrier: the hero, enemies, the door, shots and traps. A rect has the
 * layout {x, top, width, height, posY, depth reach}, as General.getAttackArea builds it.
 */
public class GameObject {
    /** World x. */
    int posX;
    /** Ground line, also the draw depth. */
    int posY;
    /** Height above the ground, negative in the air. */
    int airHeight;
    int width;
    int height;
    int facing;
    int level;
    /** -1 free, the value of a new object; 0 or more in play. */
    int lifeState = -1;
    /** Index of this object in its array. */
    int drawIndex;
    boolean visible;
    boolean beingHit;

    boolean isActive() {
        return lifeState != -1;
    }

    void removeFromScene() {
        lifeState = -1;
    }

    /**
     * The body: width centred on posX, standing on posY + airHeight; it reaches half its height
     * in depth.
     */
    int[] getBodyRect() {
        return new int[] {posX - (width >> 1), posY + airHeight - height, width, height, posY, height >> 1};
    }

    /**
     * True when the boxes overlap and the depths lie within the reach of a, the reaching one
     * (attack box, door, shot).
     */
    static boolean rectsOverlap(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3]
                && Math.abs(a[4] - b[4]) <= a[5];
    }
}
