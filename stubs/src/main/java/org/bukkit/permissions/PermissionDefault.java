// Stand-in for the Bukkit API type org.bukkit.permissions.PermissionDefault (host stand-in, see README).
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) { return this == TRUE || this == OP && op || this == NOT_OP && !op; }

    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
