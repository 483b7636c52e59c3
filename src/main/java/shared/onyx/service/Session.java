/*
 * Enabled session with a lifecycle that takes user info and can be released.
 */
package shared.onyx.service;

public interface Session extends Enabled, Lifecycle {

    void setUser(String userInfo);

    void release();
}
