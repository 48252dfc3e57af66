/*
 * Serializable record of one cash-out request: the payee name, the amount in amout, the audit
 * status, and the time of each outcome.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * A cash-out request.
 */
public class CashoutRecordBean implements Serializable {
    public String payUserName;
    public String failReason;
    public long applyTime;
    public long passTime;
    public long failTime;
    /** 1 auditing, 2 passed, 3 failed. */
    public int status;
    public String amout;
}
