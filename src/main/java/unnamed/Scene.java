package unnamed;

/**
 * A screen of the game. StoryText implements it and uses none of it, so it has no members.
 */
interface Scene {
}
