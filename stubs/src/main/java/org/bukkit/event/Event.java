// Stand-in for the Bukkit API type org.bukkit.event.Event (host stand-in, see README).
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
