/*
 * Holds one UserAccountMessage describing the signed-in account. The constructor creates it and
 * fills the account name from SharedPrefsManager and the app type as "0", and getUserAccount hands
 * out that same instance.
 */
package cc.quarovo.tdfutures.tdpush.entity;

import cc.quarovo.tdfutures.SharedPrefsManager;

public class Account
{
    private UserAccountMessage userAccount;

    public Account() {
        this.userAccount = new UserAccountMessage();
        this.loadingInfo();
    }

    private void loadingInfo()
    {
        this.loadDeviceId();
        this.loadAccountName();
        this.loadAppType();
    }

    public UserAccountMessage getUserAccount() {
        return this.userAccount;
    }

    private void loadDeviceId()
    {
    }

    private void loadAccountName()
    {
        final String accountName = SharedPrefsManager.GetInstance().GetAccountNameByPrefs();
        this.userAccount.setAccountName(accountName);
    }

    /**
     * Re-reads the stored name into the existing message, so anyone holding the object from
     * getUserAccount sees the new value.
     */
    public void forceReloadAccountName() {
        this.loadAccountName();
    }

    private void loadAppType()
    {
        this.userAccount.setAppType("0");
    }
}
