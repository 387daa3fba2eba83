package app.account;

public final class AppFlags {
    /**
     * appex enable or not.
     */
    public static final Boolean appexEnabled = false;
}
