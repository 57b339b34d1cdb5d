/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;

/** Writes each mail as one text file into the outbox folder (Settings.outbox()) when mail is on. */
public final class Mailer implements IMailerService {

    private static final MailSender DEFAULT_SENDER = new MailSender("noreply@localhost", "Host", "noreply@localhost");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    private static final AtomicLong COUNTER = new AtomicLong();

    @Override
    public MailSender getDefaultSender() {
        return DEFAULT_SENDER;
    }

    @Override
    public boolean isMailEnabled() {
        return Settings.mailEnabled();
    }

    /** Does nothing when mail is off. */
    @Override
    public void sendMail(MailSender sender, String to, String subject, String message, String cc) throws TeamRepositoryException {
        if (!isMailEnabled()) {
            return;
        }
        if (to == null || to.trim().isEmpty()) {
            throw new TeamRepositoryException("No recipient given");
        }
        MailSender from = sender == null ? DEFAULT_SENDER : sender;
        StringBuilder mail = new StringBuilder();
        mail.append("From: ").append(from).append('\n');
        if (from.getReplyToAddress() != null) {
            mail.append("Reply-To: ").append(from.getReplyToAddress()).append('\n');
        }
        mail.append("To: ").append(to).append('\n');
        if (cc != null && !cc.trim().isEmpty()) {
            mail.append("Cc: ").append(cc).append('\n');
        }
        mail.append("Subject: ").append(subject == null ? "" : subject).append('\n');
        mail.append('\n').append(message == null ? "" : message).append('\n');
        // Instead of sending the mail, this stub writes it as one text file into the outbox
        // folder, unlike the host server, which hands it to its configured mail server.
        File outbox = Settings.outbox();
        String name = "mail-" + LocalDateTime.now().format(STAMP) + "-" + COUNTER.incrementAndGet() + ".txt";
        try {
            Files.createDirectories(outbox.toPath());
            Files.write(new File(outbox, name).toPath(), mail.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE_NEW);
        } catch (IOException e) {
            throw new TeamRepositoryException("Failed to write mail to " + outbox + ": " + e.getMessage(), e);
        }
    }
}
