package com.galtenor.kxqp.model;

/** The app servers' answer envelope: a result code and the data. */
public class ResponseData<T> {
    public int code;
    public T data;

    public boolean dataOk() {
        return data != null;
    }

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", data=" + data + '}';
    }
}
