/*
 * Checks api.Mail by pointing the host's mailer at a temporary outbox folder through system
 * properties, sending from a script, and then reading the written files. With mail enabled, two
 * messages land there. With it disabled, none do and every send answers false. Both properties are
 * put back after each test.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A script sends mail through the host's mailer, which writes it into the outbox. */
class MailApiTest {

	@TempDir
	Path outbox;

	/**
	 * Captured when JUnit creates the test instance, which by default happens once per test, so
	 * restore can put back the value seen before that test.
	 */
	private final String enabled = System.getProperty("host.mail.enabled");

	private final String folder = System.getProperty("host.mail.outbox");

	@AfterEach
	void restore() {
		restore("host.mail.enabled", enabled);
		restore("host.mail.outbox", folder);
	}

	/**
	 * A property that was unset beforehand is cleared rather than set, because System.setProperty
	 * rejects a null value.
	 */
	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	@Test
	void sentMailLandsInTheOutboxWithItsRecipientsSubjectAndBody() throws Exception {
		System.setProperty("host.mail.enabled", "true");
		System.setProperty("host.mail.outbox", outbox.toString());
		// The third send, to an empty recipient list, fails with a message naming the empty
		// address and the subject, so only two mails reach the outbox.
		check("eq(api.Mail.sendMailAsDefaultSender('bob@example.org, alice@example.org', 'Review', 'Please review.', 'carol@example.org'), true, 'default sender');\n"
				+ "eq(api.Mail.sendMail('me@example.org', 'Me', 'reply@example.org', 'bob@example.org', 'Done', 'All done.', null), true, 'own sender');\n"
				+ "fails(function() { api.Mail.sendMailAsDefaultSender('', 'Nobody', 'x', null); }, \"Failed to send e-mail to '': Nobody\");");
		List<String> mails = new ArrayList<>();
		try (Stream<Path> files = Files.list(outbox)) {
			// Sorted for a stable order; the checks below still pick each mail by its subject.
			for (Path file : files.sorted().collect(Collectors.toList())) {
				mails.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			}
		}
		assertEquals(2, mails.size(), mails.toString());
		String review = mails.stream().filter(m -> m.contains("Subject: Review")).findFirst().orElse("");
		// The Review mail keeps both To addresses in the given order and puts the third address in
		// Cc.
		assertTrue(review.contains("To: bob@example.org, alice@example.org\n") && review.contains("Cc: carol@example.org\n")
				&& review.contains("\nPlease review.\n"), review);
		String done = mails.stream().filter(m -> m.contains("Subject: Done")).findFirst().orElse("");
		assertTrue(done.contains("From: Me <me@example.org>\n") && done.contains("Reply-To: reply@example.org\n")
				&& done.contains("To: bob@example.org\n") && done.contains("\nAll done.\n"), done);
	}

	@Test
	void withMailOffNothingIsSentAndTheAnswerIsFalse() throws Exception {
		System.setProperty("host.mail.enabled", "false");
		System.setProperty("host.mail.outbox", outbox.toString());
		// With mail off there is no default sender, and both send methods answer false instead of
		// failing.
		check("eq(api.Mail.isMailEnabled(), false, 'enabled');\n"
				+ "eq(api.Mail.getDefaultSender(), null, 'default sender');\n"
				+ "eq(api.Mail.sendMailAsDefaultSender('bob@example.org', 'S', 'B', null), false, 'default sender');\n"
				+ "eq(api.Mail.sendMail('me@example.org', 'Me', 'me@example.org', 'bob@example.org', 'S', 'B', null), false, 'own sender');");
		try (Stream<Path> files = Files.list(outbox)) {
			assertEquals(0, files.count());
		}
	}
}
