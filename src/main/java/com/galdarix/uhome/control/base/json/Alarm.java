package com.galdarix.uhome.control.base.json;

/**
 * 告警通知中的告警，名称-值对
 */
public class Alarm extends Attr {
}
