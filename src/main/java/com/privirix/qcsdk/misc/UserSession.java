/*
 * Holds the logged-in user's state in one shared instance: token and expiry, identity, age, login
 * type and payment figures. Every accessor is synchronized on that instance, so single reads and
 * writes don't interleave. reset restores the defaults by copying from a fresh object, and toJson
 * exports part of the state.
 */
package com.privirix.qcsdk.misc;

import android.text.TextUtils;

import com.privirix.qcsdk.login.BaseTask;

import org.json.JSONObject;

public class UserSession {
    /**
     * Created eagerly and never reassigned in this class, so getInstance never returns null.
     */
    private static UserSession INSTANCE = new UserSession();

    private int verifyStatus = 0;
    private int loginType = 0;
    private String  nickname = "";
    private String accessToken = "";
    /**
     * Compared against epoch seconds in isTokenExpired, so it is read as seconds. The default 0
     * counts as expired.
     */
    private long tokenExpire = 0;
    private long playTime = 0;
    private int age = 0;
    private boolean realNamed = false;
    private boolean isNew = false;
    private int member = 0;
    private String userId = "";
    private String userLevel = "";
    private int vipLevel = 0;
    /**
     * Defaults to None, and reset restores that.
     */
    private BaseTask.TaskType pendingTask = BaseTask.TaskType.None;
    private long loginTime = 0;
    private long singlePay = 0;
    private long monthPay = 0;
    private long remainderPay = 0;
    private long playDuration = 0;

    public static UserSession getInstance(){
        return INSTANCE;
    }

    public synchronized String getNickname() {
        return nickname;
    }

    public synchronized void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public synchronized void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Copies all 19 fields one by one. References such as the strings and the enum are shared, not
     * cloned.
     */
    public synchronized void copyFrom(UserSession u) {
        // Copying onto itself does nothing.
        if (this == u) return;

        verifyStatus = u.verifyStatus;
        loginType = u.loginType;
        nickname = u.nickname;
        accessToken = u.accessToken;
        tokenExpire = u.tokenExpire;
        playTime = u.playTime;
        age = u.age;
        realNamed = u.realNamed;
        isNew = u.isNew;
        member = u.member;
        userId = u.userId;
        userLevel = u.userLevel;
        vipLevel = u.vipLevel;
        pendingTask = u.pendingTask;
        loginTime = u.loginTime;
        singlePay = u.singlePay;
        monthPay = u.monthPay;
        remainderPay = u.remainderPay;
        playDuration = u.playDuration;
    }

    public synchronized void setPendingTask(BaseTask.TaskType pendingTask) {
        this.pendingTask = pendingTask;
    }

    public synchronized void setNickname(String nickname) {
        // Null and empty both become the empty string, so nickname never holds null.
        this.nickname = TextUtils.isEmpty(nickname) ? "" : nickname;
    }

    public synchronized void setAccessToken(String accessToken, long tokenExpire) {
        // No check is made here: the token may be null, and both values are replaced in one
        // synchronized call.
        this.accessToken = accessToken;
        this.tokenExpire = tokenExpire;
    }

    public synchronized void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public synchronized int getLoginType() {
        return loginType;
    }

    public synchronized void setAge(int age) {
        this.age = age;
    }

    public synchronized void setRemainderPay(long remainderPay) {
        this.remainderPay = remainderPay;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setRealNamed(boolean realNamed) {
        this.realNamed = realNamed;
    }

    public synchronized int getAge() {
        return age;
    }

    public synchronized void setMember(int member) {
        this.member = member;
    }

    public synchronized void setMonthPay(long monthPay) {
        this.monthPay = monthPay;
    }

    public synchronized void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public synchronized String getAuthHeader() {
        // Never returns null; a null token yields the text Bearer null.
        return "Bearer " + accessToken;
    }

    public synchronized void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public synchronized void setSinglePay(long singlePay) {
        this.singlePay = singlePay;
    }

    public synchronized void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public synchronized void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized long getTokenExpire() {
        return tokenExpire;
    }

    public synchronized int getVerifyStatus() {
        return verifyStatus;
    }

    public synchronized String getUserId() {
        // setUserId allows null, and this getter maps it to the empty string.
        return userId == null ? "" : userId;
    }

    public synchronized BaseTask.TaskType getPendingTask() {
        return pendingTask;
    }

    public synchronized String getUserLevel() {
        return userLevel;
    }

    public synchronized int getVipLevel() {
        return vipLevel;
    }

    public synchronized boolean isTokenExpired() {
        // Current millis divided by 1000 gives seconds. For example, tokenExpire 1700 at 1700999
        // ms gives 1700 < 1700, so not expired. At 1701000 ms it is expired.
        return tokenExpire < System.currentTimeMillis() / 1000;
    }

    public synchronized boolean isRealNamed() {
        return realNamed;
    }

    public synchronized void reset() {
        // A new UserSession carries every default, so this clears all 19 fields in one locked
        // call.
        copyFrom(new UserSession());
    }

    /**
     * Covers only the fields below; nickname, userLevel, vipLevel, pendingTask, verifyStatus, realNamed,
     * playTime and loginTime are left out.
     */
    public synchronized JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null token or user id leaves
            // that key out instead of writing null.
            obj.put("access_token", accessToken);
            obj.put("token_expire", tokenExpire);
            obj.put("user_id", userId);
            obj.put("age", age);
            // loginType 2 maps to guest and 1 to account. Any other value, including the default
            // 0, maps to none.
            obj.put("type", 2 == loginType ? "guest" :
                            1 == loginType ? "account" : "none");
            obj.put("is_new", isNew);
            obj.put("is_member", member);
            obj.put("single_pay", singlePay);
            obj.put("month_pay", monthPay);
            obj.put("remainder_pay", remainderPay);
            obj.put("play_duration", playDuration);
            return obj;
        } catch (Exception e) {
            // If any put throws, the stack trace is printed and null is returned, so callers must
            // handle a null result.
            e.printStackTrace();
        }
        return null;
    }
}
