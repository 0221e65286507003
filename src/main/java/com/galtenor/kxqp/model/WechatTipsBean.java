package com.galtenor.kxqp.model;

import java.util.HashMap;

/** The WeChat start tips config, kept whole as the server sent it. */
public class WechatTipsBean extends HashMap<String, Object> {
}
