/*
 * Builds random codes by picking characters one at a time, each uniformly and independently, from
 * a fixed 35-character pool of capital letters and digits; generateRandomString yields two
 * characters, generateRandomStringWithLength any count, and main prints seven samples.
 */
package info.infinity.shps.utility;

import java.util.Random;

public class MyStringRandomGen {

    /**
     * With 35 characters, a two-character code has 35 × 35 = 1225 possible values.
     */
    private static final int RANDOM_STRING_LENGTH = 2;

    private static final String CHAR_LIST = "ABCDEFGHIJKLMNPQRSTUVWXYZ0123456789";

    public static void main(String[] args) {
        MyStringRandomGen rg = new MyStringRandomGen();
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
        System.out.println(rg.generateRandomString());
    }

    /**
     * nextInt gives 0 to 34, plus one 1 to 35. Subtracting one gives an index from 0 to 34, each
     * as likely, so charAt never goes out of range.
     */
    private int getRandomNumber() {

        int randomInt;

        // A new Random, with its own seed, is made for every character drawn.
        Random random = new Random();

        randomInt = random.nextInt(CHAR_LIST.length()) + 1;

        if (randomInt - 1 == -1) {
            return randomInt;
        } else {
            return randomInt - 1;
        }

    }

    public String generateRandomString() {

        StringBuffer str = new StringBuffer();

        for (int i = 0; i < RANDOM_STRING_LENGTH; i++) {
            str.append(CHAR_LIST.charAt(getRandomNumber()));
        }

        return str.toString();

    }

    public String generateRandomStringWithLength(int length) {

        StringBuffer str = new StringBuffer();

        // A length of zero or below skips the loop and returns a string with no characters.
        for (int i = 0; i < length; i++) {
            str.append(CHAR_LIST.charAt(getRandomNumber()));
        }

        return str.toString();
    }
}
