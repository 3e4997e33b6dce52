/*
 * Status values a connection reports, and the callback through which each change and a message
 * reach its listener.
 */
package cc.quarovo.tdfutures.tdpush.connection;

public class ConnectionChangeListener {
	public static enum ConnectionStatus {
		CONNECTED, CONNECTING, DISCONNECT, CANNOT_CONNECT, PROTOCOL_ERROR, INTERNAL_ERROR, CONNECTION_LOST,ACTIVE_DISCONNECTED, UNKNOW
	};

	public interface IConnectionChangeListener {
		public void Connection_Changed_Response(ConnectionStatus iStatus, String String);
	}
}
