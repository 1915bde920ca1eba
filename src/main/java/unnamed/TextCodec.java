package unnamed;

/**
 * Exists only so that Unscrambler compiles. Unscrambler un-hides the code's own scrambled
 * strings, and no working decoder is written for them: both members refuse.
 */
final class TextCodec {
    static int hexValue(char c) {
        throw new UnsupportedOperationException("TextCodec: no decoder is provided");
    }

    static String decode(String s) {
        throw new UnsupportedOperationException("TextCodec: no decoder is provided");
    }
}
