/*
 * Event wrapping one Guild object; the no-arg constructor leaves mGuild null, so subscribers must
 * check it before use.
 */
package com.tencent.zb.event;

import com.tencent.zb.models.guild.Guild;

public class GuildInfoEvent {
    public
    Guild mGuild;

    public GuildInfoEvent() {
    }

    public GuildInfoEvent(Guild guild) {
        mGuild = guild;
    }

    @Override
    public String toString() {
        return "GuildInfoEvent{" +
                "mGuild=" + mGuild +
                '}';
    }
}
