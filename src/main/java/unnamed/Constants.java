/*
 * Declares shared int constants as an interface: a 320 by 240 size pair, powers of two from 1 to
 * 8192 that combine as bit flags, and the mode values 1, 2 and 4.
 */
package unnamed;

interface Constants {
  static final int WIDTH = 320;
  static final int HEIGHT = 240;
  static final int FLAG_1 = 1;
  static final int FLAG_2 = 2;
  static final int FLAG_4 = 4;
  static final int FLAG_8 = 8;
  static final int FLAG_32 = 32;
  static final int FLAG_64 = 64;
  static final int MODE_1 = 1;
  static final int FLAG_128 = 128;
  static final int MODE_4 = 4;
  static final int FLAG_16 = 16;
  static final int FLAG_8_ALT = 8;
  static final int FLAG_256 = 256;
  static final int MODE_2 = 2;
  static final int FLAG_512 = 512;
  static final int FLAG_1024 = 1024;
  static final int FLAG_2048 = 2048;
  static final int FLAG_4096 = 4096;
  static final int FLAG_8192 = 8192;
}
