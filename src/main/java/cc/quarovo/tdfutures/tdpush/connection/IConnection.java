/*
 * Operations a push connection exposes: connect, disconnect, network loss, login and logout.
 */
package cc.quarovo.tdfutures.tdpush.connection;

public interface IConnection {
	public void connect();

	public void connected();

	public void disconnect();

	public void notNetwork();

	public void login();

	public void logout();
}
