/*
 * Pairs a title string with a JrttChannelFragment through two public fields.
 */
package com.galtenor.kxqp.stream.bean;

import com.mibelor.multiaid.support.JrttChannelFragment;

public class StreamChannelBean {
    public String title;
    public JrttChannelFragment jrttChannelFragment;
}
