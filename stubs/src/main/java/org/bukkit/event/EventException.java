// Stand-in for the Bukkit API type org.bukkit.event.EventException (host stand-in, see README).
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) { super(cause); }
}
