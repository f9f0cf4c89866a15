package learn.draw.free.util;

import java.util.Random;

/**
 * Random orders of indices.
 */
public class ShuffleUtil {
    /**
     * Returns 0..n-1 in a random order.
     */
    public static int[] shuffledIndices(int n) {
        int[] indices = new int[n];
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            int j = random.nextInt(i + 1);
            indices[i] = indices[j];
            indices[j] = i;
        }
        return indices;
    }
}
