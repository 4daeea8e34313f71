package com.evtavio.ljsc.events;

/**
 * 
 * 极光推送收到消息
 * 
 */
public class ReceiveMessageEvent {
}
