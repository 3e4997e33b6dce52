/*
 * Wraps one WebSocketClient behind a version switch. Construction builds the client with the
 * IAllWebSocket callbacks and installs the platform's default trust managers. connect() starts the
 * client and stamps the connect time, while send, close, reset and the idle-count methods forward
 * to the client only while version is 2.
 */
package cc.quarovo.tdfutures.Tools.websocket;

import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.net.ssl.TrustManagerFactory;

public class AllWebSocket {
    protected WebSocketClient infoSocketV2 = null;
    int version = 2;

    private long timeConnect;
    public long TimeConnect() { return timeConnect;}

    public AllWebSocket(IAllWebSocket handler, URI serverURI) throws NoSuchAlgorithmException, KeyStoreException{
        infoSocketV2 = new WebSocketClient(serverURI, handler, null);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the platform's default trust
        // store; the result goes through a static call on WebSocketClient rather than to this
        // instance.
        trustManagerFactory.init((KeyStore) null);
        WebSocketClient.setTrustManagers(
        trustManagerFactory.getTrustManagers());        //platform default CA validation
    }

    /*
        WebSocket open
     */
    public void connect() {
        if(version==2) infoSocketV2.connect();
        // The stamp is wall-clock milliseconds taken right after connect() is called, not when
        // onOpen fires.
        Date theDate = new Date();
        timeConnect = theDate.getTime();
    }

    /*
        WebSocket close
     */
    public void close(){
        if(version==2){
            try {
                infoSocketV2.disconnect();
            } catch (Exception ex) { }
        }
    }
    public void reset(){
        if(version==2) {
            infoSocketV2.reset();
            infoSocketV2 = null;
        }
    }

    /*
        WebSocket send string
     */
    public boolean send(String message){
        boolean isSent = false;

        if(version==2) isSent = infoSocketV2.send(message);

        return isSent;
    }

    /*
        WebSocket IDLE count
     */
    public int GetIdleCount(){
        int idleCount = 0;
        if(version==2) idleCount = infoSocketV2.GetIdleCount();
        return idleCount;
    }
    public void AddIdleCount(int count){
        if(version==2)  infoSocketV2.AddIdleCount(count);
    }



    public interface IAllWebSocket {    //call-back class
        void onMessage(String message);
        void onOpen();
        void onError(Throwable error);
        void onDisconnect(int code, String reason);
    }
}
