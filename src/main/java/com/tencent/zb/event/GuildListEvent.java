/*
 * Empty marker event; posting it conveys only its type, not data.
 */
package com.tencent.zb.event;

public class GuildListEvent {
}
