/*
 * Stand-in for the phone network's SMS centre, loaded by MicroEmulator with "--impl SmsCentre".
 * It serves "sms://NUMBER" connections; every text sent is kept in {@link #sent} as
 * {number, text} and printed as "SMS to NUMBER: TEXT". A number without any digit fails.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsCentre implements ImplementationInitialization {
	public static final Vector sent = new Vector();

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", new Gateway());
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	static final class Gateway extends ConnectorAdapter {
		public Connection open(String name, int mode, boolean timeouts) {
			return new Link(name);
		}
	}

	static final class Link implements MessageConnection {
		private final String address;

		Link(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		/**
		 * The type argument is ignored and a text message is always returned, unlike the Wireless
		 * Messaging API, where a binary type gives a binary message.
		 */
		public Message newMessage(String type, String to) {
			Text message = new Text();
			message.setAddress(to);
			return message;
		}

		public int numberOfSegments(Message message) {
			return 1;
		}

		public Message receive() throws IOException {
			// Throws at once, whereas the Wireless Messaging API's receive blocks until a message
			// arrives.
			throw new IOException("no incoming messages");
		}

		public void send(Message message) throws IOException {
			String number = message.getAddress();
			if (number != null && number.startsWith("sms://"))
				number = number.substring(6);
			boolean digit = false;
			for (int i = 0; number != null && i < number.length(); i++) {
				if (Character.isDigit(number.charAt(i)))
					digit = true;
			}
			if (!digit)
				throw new IOException("invalid number: " + message.getAddress());
			String text = ((TextMessage) message).getPayloadText();
			sent.addElement(new String[] { number, text });
			System.out.println("SMS to " + number + ": " + text);
		}

		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
