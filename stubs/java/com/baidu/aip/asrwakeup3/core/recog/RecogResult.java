package com.baidu.aip.asrwakeup3.core.recog;

/**
 * Stand-in for the speech sample's RecogResult: the candidate texts of one recognition and its
 * error code (0 when none).
 */
public class RecogResult {
    private final String[] resultsRecognition;
    private final int error;

    public RecogResult(String[] resultsRecognition, int error) {
        this.resultsRecognition = resultsRecognition;
        this.error = error;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public int getError() {
        return error;
    }
}
