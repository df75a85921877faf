// Stands in for the SMTP server that receives the app's mails (new beaches, recovery keys): keeps each in MAILS, prints it and writes it to target/mails/.
package stubservers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.subethamail.smtp.server.SMTPServer;

public class SmtpServer {
	public static class Mail {
		/** Envelope sender and recipient, and the whole message as received (headers and body). */
		public final String from, to, data;

		Mail(String from, String to, String data) {
			this.from = from;
			this.to = to;
			this.data = data;
		}
	}

	/** Every mail received since the start, oldest first, one per recipient; tests may clear it. */
	public static final List<Mail> MAILS = new CopyOnWriteArrayList<Mail>();

	private static SMTPServer server;

	/** Down: the server stops and connections are refused; up again: a new one starts. For tests of a failed send. */
	public static synchronized void setDown(boolean down) throws Exception {
		if (down)
			server.stop();
		else
			start();
	}

	static void start() throws Exception {
		Path dir = Paths.get("target/mails");
		// Any sender and recipient are accepted and nothing is relayed onward, unlike a real mail
		// server, which hands mail on toward the recipient's mailbox.
		server = SMTPServer.port(2525).bindAddress(InetAddress.getByName("127.0.0.1")).messageHandler((context, from, to, data) -> {
			Mail m = new Mail(from, to, new String(data, StandardCharsets.UTF_8));
			MAILS.add(m);
			System.out.println("SMTP mail from " + from + " to " + to + ":\n" + m.data);
			try {
				Files.createDirectories(dir);
				Files.write(dir.resolve(System.currentTimeMillis() + "-" + to + ".eml"), data);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).build();
		server.start();
	}
}
