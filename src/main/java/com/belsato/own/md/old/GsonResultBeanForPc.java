/*
 * Wraps a response: a result code, error text, a count, a total count and a payload of any type T.
 * Counts are boxed Integers, so any count a constructor does not set stays null rather than 0.
 */
package com.belsato.own.md.old;

public class GsonResultBeanForPc<T> {
    private Integer code;

    private String error;

    private Integer cnt;

    private Integer totalCnt;

    private T data;

    /**
     * Leaves every field null until the setters fill them.
     */
    public GsonResultBeanForPc() {
    }


    public GsonResultBeanForPc(int code, String error, T data) {
        this.code = code;
        this.error = error;
        this.data = data;
    }

    public GsonResultBeanForPc(int code, String error, int cnt, T data, int totalCnt) {
        this.code = code;
        this.error = error;
        this.data = data;
        this.cnt=cnt;
        this.totalCnt=totalCnt;

    }

    /**
     * Sets totalCnt but leaves cnt null, while the next constructor does the reverse; note that
     * cnt comes before data in the other forms, but totalCnt comes after data.
     */
    public GsonResultBeanForPc(int code, String error, T data, int totalCnt) {
        this.code = code;
        this.error = error;
        this.data = data;

        this.totalCnt=totalCnt;

    }

    public GsonResultBeanForPc(int code, String error, int cnt, T data) {
        this.code = code;
        this.error = error;
        this.cnt=cnt;
        this.data = data;
    }




    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Integer getCnt() {
        return cnt;
    }

    public void setCnt(Integer cnt) {
        this.cnt = cnt;
    }

    public Integer getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(Integer totalCnt) {
        this.totalCnt = totalCnt;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
