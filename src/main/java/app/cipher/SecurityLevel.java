/*
 * Security level whose constructor maps a level number to key and block word counts: 2 gives 3 and
 * 10, 3 gives 4 and 8, and any other number gives 6 and 6. The nine constants cover levels 2, 3
 * and 4 three times each.
 */
package app.cipher;

public final class SecurityLevel {
    public static final SecurityLevel lowA = new SecurityLevel(2);
    public static final SecurityLevel midA = new SecurityLevel(3);
    public static final SecurityLevel highA = new SecurityLevel(4);
    public static final SecurityLevel lowB = new SecurityLevel(2);
    public static final SecurityLevel midB = new SecurityLevel(3);
    public static final SecurityLevel highB = new SecurityLevel(4);
    public static final SecurityLevel lowC = new SecurityLevel(2);
    public static final SecurityLevel midC = new SecurityLevel(3);
    public static final SecurityLevel highC = new SecurityLevel(4);


    public SecurityLevel(final int level) {
        int keyWords = 3;
        int blockWords;
        if (level == 2) {
            blockWords = 10;
        } else if (level == 3) {
            keyWords = 4;
            blockWords = 8;
        } else {
            keyWords = 6;
            blockWords = 6;
        }
        // the derived sizes are computed but not kept
        int blockBytes = blockWords * 256 / 8;
        // At 256 bits per word, level 2 gives 10*256/8 = 320 block bytes and 3*256/8 = 96 key
        // bytes; level 3 gives 256 and 128, others 192 and 192.
        int keyBytes = keyWords * 256 / 8;
    }
}
