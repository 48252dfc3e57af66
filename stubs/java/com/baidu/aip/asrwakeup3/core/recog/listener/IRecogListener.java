package com.baidu.aip.asrwakeup3.core.recog.listener;

import com.baidu.aip.asrwakeup3.core.recog.RecogResult;

/**
 * Stand-in for the speech sample's recognizer listener, with the events the stand-in recognizer
 * reports.
 */
public interface IRecogListener {
    void onAsrBegin();

    void onAsrEnd();

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrExit();
}
