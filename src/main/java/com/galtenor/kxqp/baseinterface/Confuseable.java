package com.galtenor.kxqp.baseinterface;

/** Turns an obscured asset jar at src into a plain one at dst. */
public interface Confuseable {
    void decode(String src, String dst);
}
