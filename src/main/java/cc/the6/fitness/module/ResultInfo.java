/*
 * A plain holder filled through setters. Only the total page, list and detail object have getters,
 * so the message and total count are stored but never read back.
 */
package cc.the6.fitness.module;

import java.util.List;

/**
 * The result of a paged or detail request: the server's message, the totals and the list
 * entries, or the single detail object. A list left unset stays null.
 */
public class ResultInfo<T> {

    private String mMessage;

    private int mTotalCount;

    private int mTotalPage;

    private List<T> mInfoList;

    /**
     * Set for detail requests instead of the list; a list request leaves it null.
     */
    private T mInfo;

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
    }

    public List<T> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<T> infoList) {
        mInfoList = infoList;
    }

    public T getInfo() {
        return mInfo;
    }

    public void setInfo(T info) {
        mInfo = info;
    }
}
