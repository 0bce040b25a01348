package com.selnelix.jsonstuff;

/**
 * Base of the parse results: the return code and message of the feed. Results read back from the
 * cache carry "0" and "".
 */
public abstract class SGJSONResult {

    private final String rc;
    private final String rm;

    public SGJSONResult(String rc, String rm) {
        this.rc = rc;
        this.rm = rm;
    }

    /**
     * True only for return code "0"; the message is not looked at.
     */
    public boolean isSuccess() {
        return "0".equals(rc);
    }
}
