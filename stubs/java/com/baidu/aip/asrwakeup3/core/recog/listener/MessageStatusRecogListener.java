package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.aip.asrwakeup3.core.recog.RecogResult;

/**
 * Stand-in for the speech sample's MessageStatusRecogListener: keeps the recognizer status and
 * sends each event to the handler as a Message (what = status, obj = a short text).
 */
public class MessageStatusRecogListener implements IRecogListener {
    public static final int STATUS_SPEAKING = 1;
    public static final int STATUS_RECOGNITION = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_EXIT = 4;

    private final Handler handler;
    protected int status;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrBegin() {
        send(STATUS_SPEAKING, "speaking");
    }

    @Override
    public void onAsrEnd() {
        send(STATUS_RECOGNITION, "recognizing");
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        send(STATUS_FINISHED, results != null && results.length > 0 ? results[0] : "");
    }

    @Override
    public void onAsrExit() {
        send(STATUS_EXIT, "exit");
    }

    private void send(int newStatus, String text) {
        status = newStatus;
        if (handler != null) {
            Message message = Message.obtain(handler, newStatus, text);
            handler.sendMessage(message);
        }
    }
}
