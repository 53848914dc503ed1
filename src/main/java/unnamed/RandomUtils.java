package unnamed;

import java.security.SecureRandom;

/** The throws of the game stickers. */
public class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A die: 1 to 6. */
    public static int nextDice() {
        return 1 + RANDOM.nextInt(6);
    }

    /** Rock, paper or scissors: 1 to 3. */
    public static int nextRockPaperScissors() {
        return 1 + RANDOM.nextInt(3);
    }
}
