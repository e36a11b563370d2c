/*
 * A holder filled field by field from a parsed response. Success is decided by status alone, and
 * callers read the message and the raw data.
 */
package cc.the6.fitness.module;

/**
 * One parsed server answer: {"code", "status", "message", "data"}. A body that did not parse
 * leaves every field null and counts as a failure.
 */
public class ServiceInfo {

    /**
     * Stored through setCode but never read back.
     */
    private String mCode;

    private String mStatus;

    private String mMsg;

    /**
     * The "data" value as parsed: a JSONObject, a JSONArray or null.
     */
    private Object mDataResponse;

    public void setCode(String code) {
        mCode = code;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public Object getDataResponse() {
        return mDataResponse;
    }

    public void setDataResponse(Object dataResponse) {
        mDataResponse = dataResponse;
    }

    /**
     * The server marks success with status "1".
     */
    public boolean isSuccess() {
        // The literal comes first, so a null status gives false instead of throwing. The code
        // field plays no part in this test.
        return "1".equals(mStatus);
    }
}
