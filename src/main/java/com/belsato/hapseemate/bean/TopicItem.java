package com.belsato.hapseemate.bean;

/**
 * The person page's name for a topic: the same topic the image viewer reads (device.TopicItem).
 */
public class TopicItem extends com.belsato.hapseemate.device.TopicItem {
}
