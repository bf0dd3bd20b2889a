package app.permission;

// Handed to the permission dialog when it is shown; the dialog only checks that it was set.
public final class PermissionDelegate {
}
