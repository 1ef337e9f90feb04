package com.qiyukf.unicorn.api.event.entry;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's staff request event (the SDK is not a
 * served package; see com.qiyukf.unicorn.api.Unicorn).
 */
public class RequestStaffEntry {
    private boolean robotFirst;
    private boolean humanOnly;

    public boolean isRobotFirst() {
        return robotFirst;
    }

    public void setRobotFirst(boolean robotFirst) {
        this.robotFirst = robotFirst;
    }

    public boolean isHumanOnly() {
        return humanOnly;
    }

    @Override
    public String toString() {
        return "RequestStaffEntry{robotFirst=" + robotFirst + ", humanOnly=" + humanOnly + "}";
    }
}
