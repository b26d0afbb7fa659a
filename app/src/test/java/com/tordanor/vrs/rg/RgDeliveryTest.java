/*
 * Tests report delivery against servers started on this machine. renderedReport queues and renders
 * one report and caches it for the whole class. That report is mailed through RgBD to a GreenMail
 * SMTP server, and sent by FTP through the Rg remote view and through CustomTaskHelper to an FTP
 * server whose home is a fresh temporary directory. Each delivery test starts its own server and
 * stops it in finally, so the port is released even when an assertion fails. The listing and
 * translation tests write rows with RgJobsTest.execute and read them back through beans looked up
 * with RgJobsTest.Remote, all in tenancy 1.
 */
package com.tordanor.vrs.rg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.datamart.LocalServers;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.FTPDataVO;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;
import com.tordanor.vrs.rg.biz.data.ViewFTPListData;
import com.tordanor.vrs.rg.biz.data.ViewUserListData;
import com.tordanor.vrs.rg.biz.ejb.MailUser;
import com.tordanor.vrs.rg.biz.ejb.MailUserHome;
import com.tordanor.vrs.rg.biz.ejb.ReportFTP;
import com.tordanor.vrs.rg.biz.ejb.ReportFTPHome;
import com.tordanor.vrs.rg.biz.ejb.Translation;
import com.tordanor.vrs.rg.biz.ejb.TranslationHome;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.wf.util.tasks.CustomTaskHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.Test;

/**
 * Delivery of a generated report (rendered by the RG server and the renderer stand-in) by e-mail
 * (to GreenMail, an SMTP server on this machine) and by FTP (to Apache MINA FtpServer on this
 * machine), the lists of mail users and FTP targets, and the translation texts.
 */
public class RgDeliveryTest extends VRSServerTestCase {

	/**
	 * Tenancy id passed to every delegate and bean call; the SQL in these tests hard-codes TID = 1
	 * to match it.
	 */
	static final int TID = 1;

	@Test
	public void reportIsMailedWithItsAttachment() throws Exception {
		// EmailBean leaves mail.smtp.port in the system properties for every later mail of the JVM,
		// so this test uses the port the other mail tests and the settings use
		GreenMail smtp = LocalServers.startSmtp();
		// The SMTP server is stopped in finally, so a failing assertion still releases it for the
		// other mail tests.
		try {
			File report = renderedReport();
			EmailBean email = new EmailBean();
			email.setMailHost("localhost");
			// Must be the port startSmtp listens on, or sendMailData cannot reach GreenMail.
			email.setMailSMTPPort(25);
			email.setStrSendEmailAdd("vrs@localhost");
			// Two recipients joined by the delimiter set on the next line. GreenMail keeps one
			// received copy per recipient, which is why two messages are expected below.
			email.setStrDestEmailAdd("alice@localhost;bob@localhost");
			email.setAddressDelimiter(";");
			email.setStrEmailSub("Monthly report");
			email.setStrEmailText("Please find the report attached.");
			// The attachment is read from the rendered file's path but is sent under the friendly
			// name, which the check on body part 1 expects.
			email.setStrAttachFileName(report.getPath());
			email.setFriendlyFileName("Monthly.pdf");
			RgBD.sendMailData(TID, email);

			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(2, received.length);
			assertEquals("Monthly report", received[0].getSubject());
			// Body part 1 is expected to be the attachment. Its bytes must equal the rendered file
			// exactly, so any change to the content on the way fails the byte comparison.
			Multipart content = (Multipart) received[0].getContent();
			assertEquals("Monthly.pdf", content.getBodyPart(1).getFileName());
			assertArrayEquals(Files.readAllBytes(report.toPath()), content.getBodyPart(1).getInputStream().readAllBytes());

			// An unusable destination must raise VermilionNonFatalException with the bad address
			// in its message; any other exception type fails the test.
			email.setStrDestEmailAdd("not an address");
			try {
				RgBD.sendMailData(TID, email);
				fail("an invalid address was sent to");
			} catch (VermilionNonFatalException e) {
				assertTrue(e.getMessage().contains("not an address"));
			}
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void reportIsSentByFtpAndTargetsAreListed() throws Exception {
		// A new home for each test, so the file found below can only come from this test's upload.
		File home = Files.createTempDirectory("ftphome").toFile();
		// The user and password given here must match the ones set on FTPDataVO.
		FtpServer server = LocalServers.startFtp(21, "reports", "secret", home);
		try {
			File report = renderedReport();
			FTPDataVO ftp = new FTPDataVO();
			ftp.setHostName("localhost");
			ftp.setUserName("reports");
			ftp.setPassword("secret");
			ftp.setDirectory("monthly");
			// The home starts empty, so the upload only lands at home/monthly/Monthly.pdf if the
			// monthly directory is created on the server.
			ftp.setChkCreateDir(1);
			ftp.setFileName("Monthly.pdf");
			ftp.setLocalFileName(report.getPath());
			// FTP sending is called on the Rg remote view directly rather than through a delegate
			// method.
			RgJobsTest.Remote.rg().sendFTPData(TID, ftp);
			assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(home, "monthly/Monthly.pdf").toPath()));

			// A second send of the same name must be refused rather than overwrite the file, with
			// a message containing 'exists already'.
			try {
				RgJobsTest.Remote.rg().sendFTPData(TID, ftp);
				fail("an existing file was overwritten");
			} catch (VermilionNonFatalException e) {
				assertTrue(e.getMessage().contains("exists already"));
			}
		} finally {
			server.stop();
		}

		// The server has already stopped here: listing FTP targets only reads TBL_RG_FTP and its
		// destination directory table.
		RgJobsTest.execute("INSERT INTO TBL_RG_FTP (TID, FTP_ID, HOST_NM, USER_NM) VALUES (1, 71, 'localhost', 'reports')");
		RgJobsTest.execute("INSERT INTO TBL_RG_FTP_DEST_DIR (TID, FTP_ID, DEST_DIR_TX) VALUES (1, 71, 'monthly')");
		ViewFTPListData targets = ((ReportFTP) RgJobsTest.Remote.of("ReportFTP", ReportFTPHome.class)).viewFTPListData(TID);
		assertEquals("localhost", targets.getUserAt(0).getHostName());
	}

	@Test
	public void taskSendsAFileByFtpAndEndsEachSession() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		FtpServer server = LocalServers.startFtp(21, "reports", "secret", home);
		try {
			// The file gets its own temporary directory, so the sibling named in the failure case
			// below cannot exist.
			File file = new File(Files.createTempDirectory("taskout").toFile(), "Task.txt");
			Files.write(file.toPath(), "task output".getBytes(StandardCharsets.UTF_8));
			// No remote directory is passed, and the file is found at the root of the FTP home
			// under its own name.
			CustomTaskHelper.ftpFileToServer(file, "localhost", "reports", "secret");
			assertEquals("task output", new String(Files.readAllBytes(new File(home, "Task.txt").toPath()), StandardCharsets.UTF_8));
			// a file that can't be read fails after the connection is made
			try {
				CustomTaskHelper.ftpFileToServer(new File(file.getParentFile(), "Missing.txt"), "localhost", "reports", "secret");
				fail("a missing file was sent");
			} catch (VermilionFatalException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Missing.txt"));
			}
			// both sessions were logged out and disconnected
			FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
			// The server may close sessions after the client returns, so the connection count is
			// polled every 100 ms for up to 10 seconds rather than checked once. The loop ends as
			// soon as the count reaches 0.
			for (long deadline = System.currentTimeMillis() + 10000; statistics.getCurrentConnectionNumber() > 0 && System.currentTimeMillis() < deadline;) {
				Thread.sleep(100);
			}
			assertEquals(0, statistics.getCurrentConnectionNumber());
		} finally {
			server.stop();
		}
	}

	/**
	 * Rendered report shared by every test of the class; null until renderedReport first runs.
	 */
	private static File report;

	/** A report queued through the program and rendered by the RG server and the renderer stand-in (once for the class). */
	static File renderedReport() throws Exception {
		// Only the first call queues and renders the report; later calls return the same file, so
		// no test may change it.
		if (report == null) {
			// render returns an array of files, and the first is taken as the report.
			report = RgServerTest.render(RgBD.generateReport(TID, RgJobsTest.request(RgJobsTest.createReport("RGDELIVER"), "Delivered report"))
					.getRepInstData().getReportInstID())[0];
		}
		return report;
	}

	@Test
	public void mailUsersAreListedByAddress() throws Exception {
		// Gives user 1 a mail address; the listing is expected to show this user first.
		RgJobsTest.execute("UPDATE TBL_USER SET EMAIL_NM = 'admin@localhost' WHERE USER_ID = 1");
		ViewUserListData users = ((MailUser) RgJobsTest.Remote.of("MailUser", MailUserHome.class)).viewUserListData(TID);
		assertEquals("admin@localhost", users.getUserAt(0).getUserMail());
	}

	@Test
	public void translationsAreStoredAndLookedUp() throws Exception {
		Translation translation = (Translation) RgJobsTest.Remote.of("Translation", TranslationHome.class);
		// One en-gb to fr-fr pair, stored for user 1 in a single insert.
		TranslationListData pairs = new TranslationListData();
		TranslationData pair = new TranslationData();
		pair.setInputLanguage("en-gb");
		pair.setInputText("Grand total");
		pair.setOutputLanguage("fr-fr");
		pair.setOutputText("Total général");
		pairs.add(pair);
		pairs.setUserId(1);
		translation.InsertTranslationText(TID, pairs);

		TranslationData lookup = new TranslationData();
		lookup.setInputLanguage("en-gb");
		lookup.setInputText("Grand total");
		lookup.setOutputLanguage("fr-fr");
		assertEquals("Total général", RgBD.getOutputText(TID, lookup).getTranslationDataAt(0).getOutputText());
		// getAllTranslations returns a map, and its first value is expected to hold two entries
		// after this insert.
		assertEquals(2, translation.getAllTranslations(TID).values().iterator().next().size());
		// the generation's translation step reads the pairs through the EJB 3 service
		assertEquals("Total général", RemoteEJB3ServiceLocator.getInstance().getTranslationService()
				.findTranslationsByLanguagePair(TID, "en-gb", "fr-fr").getTranslation("Grand total"));

		// a text holding '_' is looked up as itself, not as a pattern that "Grand total" matches too
		pair.setInputText("Grand_total");
		// The same list and pair object is inserted again with new texts, so a second pair now
		// sits beside 'Grand total'.
		pair.setOutputText("Total (code)");
		translation.InsertTranslationText(TID, pairs);
		lookup.setInputText("Grand_total");
		TranslationListData found = RgBD.getOutputText(TID, lookup);
		// Exactly one match is expected. If '_' were treated as a single-character wildcard,
		// 'Grand total' would match as well and the size would be 2.
		assertEquals(1, found.getSize());
		assertEquals("Total (code)", found.getTranslationDataAt(0).getOutputText());
	}
}
