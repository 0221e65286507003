// Stand-in for the GDT SDK interface com.qq.e.comm.pi.AdData (data behind a template ad).
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    <T> T getProperty(Class<T> clazz);

    boolean equalsAdData(AdData adData);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
