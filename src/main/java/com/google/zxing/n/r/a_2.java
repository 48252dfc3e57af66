/*
 * An abstract OneDReader base that gives subclasses static helpers and per-instance scratch
 * arrays. parseFinderValue matches measured counters against candidate patterns, and
 * isFinderPattern tests width ratios. increment and decrement adjust one count chosen by rounding
 * error, and count sums an array. The accessors return the same arrays on every call, so
 * subclasses reuse and overwrite them from one decode to the next.
 */
package com.google.zxing.n.r;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

/**
 * Shared scratch buffers for subclasses, reached through the accessors below; oddCounts and
 * evenCounts take half of dataCharacterCounters' eight entries, so every other array holds four.
 */
public abstract class a_2 extends OneDReader {
    private final int[] dataCharacterCounters = new int[8];
    private final int[] decodeFinderCounters = new int[4];
    private final float[] oddRoundingErrors = new float[4];
    private final int[] oddCounts = new int[dataCharacterCounters.length / 2];
    private final float[] evenRoundingErrors = new float[4];
    private final int[] evenCounts = new int[dataCharacterCounters.length / 2];

    protected a_2() {
    }

    // Index of the first pattern whose variance against the counters is within the limit.
    protected static int parseFinderValue(int[] counters, int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            // Each element may vary by at most 115/256, and the total variance must stay below
            // 51/256. Patterns are tried in order, so the first one that fits wins.
            if (OneDReader.patternMatchVariance(counters, patterns[i], 115 / 256f) < 51 / 256f) {
                return i;
            }
        }
        // No pattern fitted, so the shared not-found instance is thrown.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Lowers the count with the smallest rounding error; ties go to the lowest index. Errors {0.3,
     * -0.2, 0.1} lower index 1.
     */
    protected static void decrement(int[] counts, float[] roundingErrors) {
        float bestError = roundingErrors[0];
        int bestIndex = 0;
        for (int i = 1; i < counts.length; i++) {
            if (roundingErrors[i] < bestError) {
                bestError = roundingErrors[i];
                bestIndex = i;
            }
        }
        counts[bestIndex] = counts[bestIndex] - 1;
    }

    /**
     * Raises the count with the largest rounding error; ties go to the lowest index.
     */
    protected static void increment(int[] counts, float[] roundingErrors) {
        float bestError = roundingErrors[0];
        int bestIndex = 0;
        for (int i = 1; i < counts.length; i++) {
            if (roundingErrors[i] > bestError) {
                bestError = roundingErrors[i];
                bestIndex = i;
            }
        }
        counts[bestIndex] = counts[bestIndex] + 1;
    }

    // Checks the finder width ratio and that no element is ten times wider than the narrowest.
    protected static boolean isFinderPattern(int[] counts) {
        // Needs at least four entries: the first two form the finder and the next two are added
        // for the ratio.
        int totalFinderWidth = counts[0] + counts[1];
        int totalFinderAndQuietWidth = totalFinderWidth + counts[2] + counts[3];
        float totalFinderAndQuietModuleWidth = (float) totalFinderWidth / totalFinderAndQuietWidth;
        // Counts {12, 10, 2, 2} give 22 / 26 = 0.846, which is in range. Their max 12 is below 2 ×
        // 10, so they pass.
        if (totalFinderAndQuietModuleWidth < 0.7916667f || totalFinderAndQuietModuleWidth > 0.89285713f) {
            return false;
        }
        int min = counts[0];
        int max = min;
        for (int size : counts) {
            if (size > max) {
                max = size;
            }
            if (size < min) {
                min = size;
            }
        }
        if (max < min * 10) {
            return true;
        }
        return false;
    }

    protected static int count(int[] counts) {
        int sum = 0;
        for (int count : counts) {
            sum += count;
        }
        return sum;
    }

    /**
     * The same array is returned each call, so callers share it and must refill it before use.
     */
    protected final int[] getDataCharacterCounters() {
        return dataCharacterCounters;
    }

    protected final int[] getDecodeFinderCounters() {
        return decodeFinderCounters;
    }

    protected final float[] getOddRoundingErrors() {
        return oddRoundingErrors;
    }

    protected final int[] getOddCounts() {
        return oddCounts;
    }

    protected final float[] getEvenRoundingErrors() {
        return evenRoundingErrors;
    }

    protected final int[] getEvenCounts() {
        return evenCounts;
    }
}
