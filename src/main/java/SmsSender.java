import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS sender. Keeps only the digits and a leading plus of the supplied
 * destination number, opens an {@code sms://} connection on a background
 * thread, sends the body and shows a toast with the result.
 */
public final class SmsSender implements Runnable {

    /** The {@code sms://} destination URL assembled by the constructor. */
    private String destination = null;

    /** Plain-text body of the SMS that {@link #run()} posts to {@link #destination}. */
    private String message     = null;

    /**
     * @param phoneNumber raw phone number: any character that isn't a digit or
     *                    a leading plus is dropped.
     * @param body        message body.
     */
    public SmsSender(String phoneNumber, String body) {
        StringBuffer digits = new StringBuffer();
        if (phoneNumber != null) {
            for (int i = 0; i < phoneNumber.length(); i++) {
                if (Character.isDigit(phoneNumber.charAt(i))
                        || (phoneNumber.charAt(i) == '+' && i == 0)) {
                    digits.append(phoneNumber.charAt(i));
                }
            }
        }
        this.destination = Util.concat2("sms://", digits.toString());
        this.message     = body;
    }

    /**
     * Posts the message on a background thread via
     * {@link Util#startThread(Runnable)}.
     */
    public final void sendAsync() {
        Util.startThread(this);
    }

    /**
     * Worker body. Opens a {@code MessageConnection} to {@link #destination},
     * sends the plain-text {@link #message}, and shows string 71 on success or
     * string 55 on failure. The connection is closed in the {@code finally} block.
     */
    public final void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) javax.microedition.io.Connector.open(destination);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.send(msg);
            ColorUi.showToast("SMS", Util.getString(71));
        } catch (Throwable ex) {
            ColorUi.showToast("SMS", Util.getString(55));
        } finally {
            // conn is still null when open() failed.
            Util.close(conn);
        }
    }

}
